/*
 * Logs this module's version fields through FunLog and ignores any error that the call throws.
 */
package com.obterex.sdk.file_upload;

import com.milavia.sdk.base.log.FunLog;

public final class Version {
    public static void print() {
        try {
           FunLog.logVersion("fp.file-upload", BuildConfig.FPX_VERSION, BuildConfig.SDK_VERSION, BuildConfig.GCID);
        } catch (Throwable t) {
            //
        }
    }
}

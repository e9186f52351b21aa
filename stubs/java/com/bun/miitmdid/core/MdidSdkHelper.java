/*
 * Stand-in for the MSA OAID SDK: this host has no OAID service, so InitSdk reports no support
 * (OnSupport(false, null)) and returns the "device not supported" code; InitCert accepts any
 * non-empty certificate text.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    private static final String TAG = "MdidSdkHelper";
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static boolean InitCert(Context context, String pem) {
        Log.i(TAG, "InitCert " + (pem == null ? 0 : pem.length()) + " chars");
        return pem != null && !pem.isEmpty();
    }

    public static int InitSdk(Context context, boolean isLogEnabled, IIdentifierListener listener) {
        Log.i(TAG, "InitSdk: OAID not supported on this device");
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}

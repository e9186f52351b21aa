/*
 * Closes each given resource in turn, skipping nulls and ignoring exceptions, so one failing close
 * does not stop the ones after it.
 */
package com.milavia.sdk.base.utils;

import java.io.Closeable;

/** Quiet close. */
public final class FunIOUtil {
    private FunIOUtil() {
    }

    public static void close(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            try {
                if (closeable != null) {
                    closeable.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}

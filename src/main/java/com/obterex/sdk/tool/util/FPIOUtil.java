/*
 * Stream helpers. copyStreamToFile drains an InputStream into an OutputStream through an 8 KB
 * buffer, and both streams are closed on every path. close shuts any number of Closeables, skips
 * nulls and logs failures, so one failing close does not stop the rest.
 */
package com.obterex.sdk.tool.util;

import com.milavia.sdk.base.log.FunLog;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;

public final class FPIOUtil {

    private FPIOUtil() {
    }

    /** Copies the whole stream and closes both; false when a stream is missing or IO fails. */
    public static boolean copyStreamToFile(InputStream in, OutputStream out) {
        if (in == null || out == null) {
            // A stream that was passed is still closed even when the other one is null.
            close(in, out);
            return false;
        }
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The output is flushed inside the try, so a flush failure returns false.
            out.flush();
            return true;
        } catch (Exception e) {
            FunLog.w("[FPIOUtil|copyStreamToFile]==> copy failed", e);
            return false;
        } finally {
            // Runs on success and on failure, so callers must not reuse either stream.
            close(in, out);
        }
    }

    public static void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (Exception e) {
                FunLog.w("[FPIOUtil|close]==> close failed", e);
            }
        }
    }
}

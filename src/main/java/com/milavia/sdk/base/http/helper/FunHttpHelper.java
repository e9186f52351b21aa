/*
 * Sends FunRequest objects over HttpURLConnection. send() logs the URL unless told not to, runs
 * sendSync() through ThreadUtil.exec, and hands either the response or the FunHttpException to the
 * callback, either through ThreadUtil.runOnUI or on the thread that ran the request. sendSync()
 * blocks until done, and an HTTP error status comes back as a response, not an exception.
 */
package com.milavia.sdk.base.http.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** HTTP client over HttpURLConnection. */
public final class FunHttpHelper {
    private FunHttpHelper() {
    }

    public static void send(FunRequest request, FunCallback callback) {
        send(true, request, callback);
    }

    /** Sends on a worker thread; logRequest=false keeps the request out of the log. */
    public static void send(boolean logRequest, FunRequest request, FunCallback callback) {
        if (logRequest) {
            FunLog.d("[FunHttpHelper] send: {0}", request.url());
        }
        ThreadUtil.exec(() -> {
            FunResponse response = null;
            FunHttpException error = null;
            try {
                response = sendSync(request);
            } catch (FunHttpException e) {
                error = e;
            }
            final FunResponse r = response;
            final FunHttpException err = error;
            Runnable deliver = () -> {
                // A null callback is allowed: the request is still sent and its outcome is
                // dropped.
                if (callback == null) {
                    return;
                }
                if (err != null) {
                    callback.onFailure(err);
                } else {
                    callback.onResponse(r);
                }
            };
            if (request.isToUIThread()) {
                ThreadUtil.runOnUI(deliver);
            } else {
                deliver.run();
            }
        });
    }

    public static FunResponse sendSync(FunRequest request) throws FunHttpException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.url()).openConnection();
            conn.setConnectTimeout(request.timeout());
            conn.setReadTimeout(request.timeout());
            for (Map.Entry<String, String> header : request.headers().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            FunRequestBody body = request.body();
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // A caller-set Content-Type takes precedence over the body's type; the check uses
                // the exact key, so a differently cased header name is not matched.
                if (!request.headers().containsKey("Content-Type")) {
                    conn.setRequestProperty("Content-Type", body.contentType());
                }
                // Fixed-length mode declares the body size up front, which must equal the bytes
                // written next.
                conn.setFixedLengthStreamingMode(body.content().length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.content());
                }
            }
            int code = conn.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which can be null when the
            // server sent no body; the response body is then empty.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream input = in) {
                    byte[] buf = new byte[8192];
                    // Reads 8 KB at a time until end of stream, keeping the whole body in memory.
                    for (int n; (n = input.read(buf)) > 0; ) {
                        bytes.write(buf, 0, n);
                    }
                }
            }
            return new FunResponse(code, conn.getResponseMessage(), bytes.toByteArray());
        } catch (Exception e) {
            // Any failure becomes a FunHttpException with code -1, including a bad URL, a timeout,
            // or a multipart body whose content() throws; a null message becomes the text "null".
            throw new FunHttpException(-1, String.valueOf(e.getMessage()), e);
        } finally {
            if (conn != null) {
                // Runs on both paths, after the body has been read in full.
                conn.disconnect();
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

/*
 * Stand-in for the Shumei device-fingerprint SDK (SmAntiFraud): create() derives a device token from
 * the app id and the device's ANDROID_ID (SHA-256, hex) and delivers it on the main thread to the
 * callback given to registerServerIdCallback. No network.
 */
package com.ishumei.smantifraud;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SmAntiFraud {
    private static final String TAG = "SmAntiFraud";
    private static volatile IServerSmidCallback serverIdCallback;

    public interface IServerSmidCallback {
        void onSuccess(String deviceToken);

        void onError(int code);
    }

    public static class SmOption {
        private String organization;
        private String appId;
        private String publicKey;
        private String url;
        private String confUrl;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setConfUrl(String confUrl) {
            this.confUrl = confUrl;
        }
    }

    public static void registerServerIdCallback(IServerSmidCallback callback) {
        serverIdCallback = callback;
    }

    public static boolean create(Context context, SmOption option) {
        String deviceId = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            deviceId = Build.FINGERPRINT;
        }
        final String token = "SM" + sha256(option.appId + "/" + deviceId).substring(0, 40);
        Log.i(TAG, "create organization=" + option.organization + " appId=" + option.appId
                + " url=" + option.url + " token=" + token);
        new Handler(Looper.getMainLooper()).post(() -> {
            IServerSmidCallback callback = serverIdCallback;
            if (callback != null) {
                callback.onSuccess(token);
            }
        });
        return true;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

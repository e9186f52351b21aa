/*
 * Holds the settings for plain image uploads and the shape of the callback they report through.
 * The config builds the upload URL from baseUrl and signs requests from appId, appKey and a
 * timestamp.
 */
package com.obterex.sdk.upload.image;

import androidx.annotation.NonNull;

import com.milavia.sdk.base.utils.FunEncrypt;

import org.json.JSONObject;

public final class Image {

    public static class Config {
        public String baseUrl;
        public String appId;
        public String appKey;

        public String uploadImage() {
            StringBuilder sb = new StringBuilder(baseUrl);
            // 避免baseUrl尾部漏掉/
            if (baseUrl != null && baseUrl.endsWith("/")) {
                sb.append("api/upload/img");
            } else {
                sb.append("/api/upload/img");
            }
            return sb.toString();
        }

        public String author(long timestamp) {
            // MD5 of the three fields in this fixed order; appId a1, appKey k and timestamp 100
            // hash the string app_id=a1&timestamp=100&app_key=k.
            return FunEncrypt.md5("app_id=" + appId + "&timestamp=" + timestamp + "&app_key=" + appKey);
        }

        @NonNull
        @Override
        public String toString() {
            // appKey is masked because this string is written to logs
            return "Config{" +
                    "baseUrl='" + baseUrl + '\'' +
                    ", appId='" + appId + '\'' +
                    ", appKey='" + (appKey == null ? null : "***") + '\'' +
                    '}';
        }
    }

    public interface Callback {
        void onResult(boolean result, int code, String msg, JSONObject data);
    }
}

package com.obterex.sdk.upload.avatar;

import androidx.annotation.NonNull;

import com.milavia.sdk.base.utils.FunEncrypt;

public final class Avatar {

    public static class Config {
        public String baseUrl;
        public String appId;
        public String appKey;
        public String accountId;
        public String channelId;
        public String roleId;
        public String serverId;

        public String uploadAvatar() {
            StringBuilder sb = new StringBuilder(baseUrl);
            if (baseUrl != null && baseUrl.endsWith("/")) {
                sb.append("api/upload/avatar");
            } else {
                sb.append("/api/upload/avatar");
            }
            return sb.toString();
        }

        /**
         * Same signature as Image.Config: MD5 over app_id, timestamp and app_key.
         */
        public String author(long timestamp) {
            return FunEncrypt.md5("app_id=" + appId + "&timestamp=" + timestamp + "&app_key=" + appKey);
        }

        /**
         * MD5 over the role fields and app_key, so the server can tell the fields were not
         * changed on the way.
         */
        public String payload() {
            return FunEncrypt.md5("account_id=" + accountId + "&channel_id=" + channelId
                    + "&role_id=" + roleId + "&server_id=" + serverId + "&app_key=" + appKey);
        }

        @NonNull
        @Override
        public String toString() {
            return "Config{" +
                    "baseUrl='" + baseUrl + '\'' +
                    ", appId='" + appId + '\'' +
                    ", appKey='" + (appKey == null ? null : "***") + '\'' +
                    ", accountId='" + accountId + '\'' +
                    ", channelId='" + channelId + '\'' +
                    ", roleId='" + roleId + '\'' +
                    ", serverId='" + serverId + '\'' +
                    '}';
        }
    }

    public interface Callback {
        void onResult(boolean result, int code, String msg);
    }
}

package com.obterex.sdk.upload.avatar;

import androidx.annotation.NonNull;

import com.milavia.sdk.base.utils.FunEncrypt;
import com.obterex.sdk.upload.image.Image;

public final class Avatar {

    /** The upload server settings and signature of Image.Config, plus the role fields. */
    public static class Config extends Image.Config {
        public String accountId;
        public String channelId;
        public String roleId;
        public String serverId;

        /** The avatar path beside Image.Config's upload path, with the same single slash. */
        public String uploadAvatar() {
            return uploadImage().replaceFirst("img$", "avatar");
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

package com.obterex.sdk.plugin.social.share;

/**
 * Result of one share. code is one of Constant.ErrCode, or an FPShareSDK error code.
 */
public interface ShareCallback {
    void callback(int code, String message);
}

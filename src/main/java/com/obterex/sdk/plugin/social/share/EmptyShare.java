/*
 * Null implementation of IShare that getShare hands out for unregistered types. init does nothing.
 * Each share method reports ErrCode.FAIL with an empty message to a non-null callback, so callers
 * get a definite failure instead of silence. name() reports UNKNOWN.
 */
package com.obterex.sdk.plugin.social.share;

import com.obterex.sdk.plugin.social.Constant;

import org.json.JSONObject;

public class EmptyShare implements IShare {

    private static EmptyShare share;

    public static IShare getInstance() {
        if (share == null) {
            share = new EmptyShare();
        }
        return share;
    }

    @Override
    public Constant.ShareType name() {
        return Constant.ShareType.UNKNOWN;
    }

    @Override
    public void init(JSONObject config) {

    }

    @Override
    public void shareText(ShareInfo shareInfo, ShareCallback callback) {
        if (callback != null) {
            callback.callback(Constant.ErrCode.FAIL, "");
        }
    }

    @Override
    public void shareUrl(ShareInfo shareInfo, ShareCallback callback) {
        if (callback != null) {
            callback.callback(Constant.ErrCode.FAIL, "");
        }
    }

    @Override
    public void shareImages(ShareInfo shareInfo, ShareCallback callback) {
        if (callback != null) {
            callback.callback(Constant.ErrCode.FAIL, "");
        }
    }

    @Override
    public void shareVideo(ShareInfo shareInfo, ShareCallback callback) {
        if (callback != null) {
            callback.callback(Constant.ErrCode.FAIL, "");
        }
    }

}

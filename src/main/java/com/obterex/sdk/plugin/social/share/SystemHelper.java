/*
 * IShare for the SYSTEM type, reached through SocialManager's class-name lookup. It forwards every
 * call to the FPShareSDK singleton and passes its config section to FPShareSDK's init. Each share
 * method registers the callback on the SDK right before triggering, so the SDK holds the callback
 * of the latest request.
 */
package com.obterex.sdk.plugin.social.share;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.fpsharesdk.FPShareSDK;
import com.obterex.sdk.plugin.social.Constant;

import org.json.JSONObject;

public class SystemHelper implements IShare {

    private static SystemHelper helper;

    public synchronized static SystemHelper getInstance() {
        if (helper == null) {
            helper = new SystemHelper();
        }
        return helper;
    }

    @Override
    public Constant.ShareType name() {
        return Constant.ShareType.SYSTEM;
    }

    @Override
    public void init(JSONObject config) {
        FPShareSDK.Instance().init(config);
    }

    @Override
    public void shareText(ShareInfo shareInfo, ShareCallback callback) {
        FPShareSDK.Instance().setShareCallback(callback);
        FPShareSDK.Instance().shareText(shareInfo);
    }

    @Override
    public void shareUrl(ShareInfo shareInfo, ShareCallback callback) {
        FPShareSDK.Instance().setShareCallback(callback);
        FPShareSDK.Instance().shareUrl(shareInfo);
    }

    @Override
    public void shareImages(ShareInfo shareInfo, ShareCallback callback) {
        FPShareSDK.Instance().setShareCallback(callback);
        JSONObject json = new JSONObject();
        FunJson.put(json, "title", shareInfo.getTitle());
        FunJson.put(json, "description", shareInfo.getContent());
        // Only the first image is sent. An empty or null list throws here, and SocialManager's
        // catch logs it.
        FunJson.put(json, "imageFilePath", shareInfo.getImages().get(0));
        FunJson.put(json, "linkURL", shareInfo.getUrl());
        // ext must be non-null, or this throws. A missing "shareType" key gives a null value.
        FunJson.put(json, "shareType", shareInfo.getExt().get("shareType"));
        FPShareSDK.Instance().shareImage(json);
    }

    @Override
    public void shareVideo(ShareInfo shareInfo, ShareCallback callback) {
        // Only logs; the callback is never called for video.
        FunLog.d("system is not support video");
    }
}

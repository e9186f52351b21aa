/*
 * Connects wrapper calls to SocialManager. init starts the social SDK straight away. When a
 * "System" entry is configured, it instead waits for the platform login event and first fills that
 * entry with server, app, session, channel and locale values. share turns a call's data map into a
 * ShareInfo and picks a URL, image or text share. It reports the outcome asynchronously through
 * BaseWrapperManager's wrapperCallback.
 */
package com.obterex.sdk.fpx.share;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.share.util.MapUtil;
import com.obterex.sdk.plugin.social.Constant;
import com.obterex.sdk.plugin.social.SocialManager;
import com.obterex.sdk.plugin.social.share.ShareCallback;
import com.obterex.sdk.plugin.social.share.ShareInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class WrapperInternal {

    public void init(JSONObject args, OnWrapperListener listener) {
        // optString returns the text form of a nested object, so any present System value, even an
        // empty object, takes the deferred path.
        if (!TextUtils.isEmpty(args.optString("System"))) {
            // the social SDK is initialized once the platform login has completed
            FPXEventHandler.register(event -> {
                if (event.tag().equals("platform_login")) {
                    try {
                        JSONObject jSystem = FunJson.optJObject(args, "System");
                        // The session key exists only after login, so these fields are filled when
                        // the login event arrives rather than at init.
                        jSystem.put("baseUrl", args.opt("uploadURL"));
                        jSystem.put("appId", BaseWrapperManager.getInstance().getFpxConfig("app_id"));
                        jSystem.put("authToken", FPXData.getInstance().getUserData().sessionKey);
                        jSystem.put("channel", BaseWrapperManager.getInstance().getFpxConfig("sub_channel_id"));
                        jSystem.put("lang", FunLanguageUtils.getLocale().getLanguage());
                        // isCN is 0 for a global app and 1 otherwise.
                        jSystem.put("isCN", FunLanguageUtils.isAPPGlobal() ? 0 : 1);
                        args.put("System", jSystem);
                        SocialManager.getInstance().init(args);
                    } catch (Exception e) {
                        FunLog.w("WrapperInternal init ", e);
                    }
                }
            });
        } else {
            SocialManager.getInstance().init(args);
        }
    }

    public Object share(String functionName, Map<String, Object> data) {
        int type = MapUtil.getInt(data, "type", 0);
        // An absent or empty image list becomes null in ShareInfo, which steers the dispatch below
        // away from the image branch.
        List images = MapUtil.getString(data, "imagePaths", new ArrayList());

        ShareInfo info = new ShareInfo.Build()
                .setTitle(MapUtil.getString(data, "title", null))
                .setContent(MapUtil.getString(data, "content", null))
                .setUrl(MapUtil.getString(data, "url", null))
                .setImages((images == null || images.isEmpty()) ? null : images)
                .setFilePaths(MapUtil.getString(data, "thumbImagePath", null))
                .setExt(data).build();

        // Forwards the SDK's code and message under module "share" with the original function
        // name, so the caller can match the result to its request.
        ShareCallback callback = (code, message) -> {
            BaseWrapperManager.getInstance().wrapperCallback("share", functionName, (code == 1) ? 1 : code, message, null);
        };

        // URL comes first, then images, then text: data holding both a url and imagePaths is
        // shared as a URL. Every branch maps the numeric type, default 0, through
        // Constant.ShareType.findByCode.
        if (!TextUtils.isEmpty(info.getUrl())) {

            SocialManager.getInstance().shareUrl(Constant.ShareType.findByCode(type), info, callback);

        } else if (info.getImages() != null && !info.getImages().isEmpty()) {

            SocialManager.getInstance().shareImages(Constant.ShareType.findByCode(type), info, callback);

        } else {

            SocialManager.getInstance().shareText(Constant.ShareType.findByCode(type), info, callback);

        }
        // Always returns null; the result arrives only through the callback.
        return null;
    }
}

/*
 * Singleton that routes share requests to platform share implementations. init walks each
 * top-level key of a config object and maps it to share types through findByBaseName. For each
 * type it calls a static getInstance by class name, initialises the result with that key's
 * sub-object and stores it in SHARE_MAP. Each share call looks up its implementation, falling back
 * to EmptyShare, and posts the work through ThreadUtil.runOnUI. Registration is posted through
 * runOnUI as well, so a type resolves to its helper only after that task has run; before then,
 * getShare yields EmptyShare.
 */
package com.obterex.sdk.plugin.social;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunReflect;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.plugin.social.share.EmptyShare;
import com.obterex.sdk.plugin.social.share.IShare;
import com.obterex.sdk.plugin.social.share.ShareCallback;
import com.obterex.sdk.plugin.social.share.ShareInfo;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SocialManager {

    private static SocialManager manager;
    /**
     * %1$s takes ShareType.getName(): WECHAT_TIMELINE gives
     * "com.obterex.sdk.plugin.social.share.WeChatTimelineHelper".
     */
    private static final String SHARE_IMP_NAME = "com.obterex.sdk.plugin.social.share.%1$sHelper";
    /**
     * One implementation per type. A later init for the same type replaces the earlier entry.
     */
    private static final Map<Constant.ShareType, IShare> SHARE_MAP = new ConcurrentHashMap<>();

    static {
        FunLog.logVersion("fp.social.core", "1.17.0", "2.12.3", "9324d56de553878a28d0c85af109f0f4ac8180b0");
    }

    public synchronized static SocialManager getInstance() {
        if (manager == null) {
            manager = new SocialManager();
        }
        return manager;
    }

    private SocialManager() {
    }

    public void init(JSONObject config) {
        if (config == null) {
            return;
        }
        ThreadUtil.runOnUI(() -> {
            Iterator<String> iterator = config.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                // One key can register several types, because "WeChat" and "QQ" each cover two.
                // Each of those types gets the same sub-object.
                for (Constant.ShareType type : Constant.ShareType.findByBaseName(key)) {
                    // Share implementations are resolved by class name, e.g. SystemHelper
                    IShare share = (IShare) FunReflect.callStatic(String.format(SHARE_IMP_NAME, type.getName()), "getInstance");
                    if (share == null) {
                        continue;
                    }
                    try {
                        // The map entry is written only after init returns. A helper whose init
                        // throws is logged and left unregistered.
                        share.init(FunJson.optJObject(config, key));
                        SHARE_MAP.put(type, share);
                    } catch (Exception e) {
                        FunLog.w("SocialManager init " + key + ",err:" + e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * Exceptions thrown by the implementation are only logged; the catch does not call the
     * caller's callback.
     */
    public void shareText(Constant.ShareType shareType, ShareInfo shareInfo, ShareCallback callback) {
        ThreadUtil.runOnUI(() -> {
            try {
                getShare(shareType).shareText(shareInfo, getCallback(callback));
            } catch (Exception e) {
                FunLog.w("SocialManager shareText shareType:" + shareType.getName() + ",err:" + e.getMessage());
            }
        });
    }

    public void shareUrl(Constant.ShareType shareType, ShareInfo shareInfo, ShareCallback callback) {
        ThreadUtil.runOnUI(() -> {
            try {
                getShare(shareType).shareUrl(shareInfo, getCallback(callback));
            } catch (Exception e) {
                FunLog.w("SocialManager shareUrl shareType:" + shareType.getName() + ",err:" + e.getMessage());
            }
        });
    }

    public void shareImages(Constant.ShareType shareType, ShareInfo shareInfo, ShareCallback callback) {
        ThreadUtil.runOnUI(() -> {
            try {
                getShare(shareType).shareImages(shareInfo, getCallback(callback));
            } catch (Exception e) {
                FunLog.w("SocialManager shareImages shareType:" + shareType.getName() + ",err:" + e.getMessage());
            }
        });
    }

    @Deprecated
    public void shareVideo(Constant.ShareType shareType, ShareInfo shareInfo, ShareCallback callback) {
        ThreadUtil.runOnUI(() -> {
            try {
                getShare(shareType).shareVideo(shareInfo, getCallback(callback));
            } catch (Exception e) {
                FunLog.w("SocialManager shareVideo shareType:" + shareType.getName() + ",err:" + e.getMessage());
            }
        });
    }

    /**
     * Never returns null: unregistered types get EmptyShare, which answers with FAIL.
     */
    public IShare getShare(Constant.ShareType shareType) {
        IShare share = SHARE_MAP.get(shareType);
        return share == null ? EmptyShare.getInstance() : share;
    }

    /**
     * Always returns a non-null wrapper. A null caller callback makes results silently dropped,
     * and a non-null one receives them reposted through runOnUI, whatever thread the
     * implementation answered on.
     */
    private ShareCallback getCallback(ShareCallback callback) {
        return (code, message) -> {
            if (callback == null) {
                return;
            }
            ThreadUtil.runOnUI(() -> callback.callback(code, message));
        };
    }
}

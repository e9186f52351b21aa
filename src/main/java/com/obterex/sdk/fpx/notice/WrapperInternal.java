/*
 * Loads the notice plugin from the module config and forwards lifecycle and open calls to it.
 * attachBaseContext must run first, because init and open log an error and do nothing while no
 * plugin is held.
 */
package com.obterex.sdk.fpx.notice;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WrapperInternal {

    private NoticeTemplate mImpl;

    /**
     * Each sdk_list entry whose plugin_class_name passes ClassUtils.checkClass against
     * NoticeTemplate is created and attached with its own JSON entry. Entries that are not
     * objects, or that fail the check or creation, are skipped.
     */
    void attachBaseContext(Application application, Context base, String config) {
        JSONObject configJson = JsonUtils.parseObject(config);
        if (null == configJson) {
            FunLog.e("notice module init failed, please check config file");
            return;
        }
        JSONArray jsonArray = configJson.optJSONArray("sdk_list");
        if (jsonArray == null || jsonArray.length() == 0) {
            FunLog.e("notice module init failed, please check config file");
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject pluginJson = jsonArray.optJSONObject(i);
            if (pluginJson == null) continue;
            String className = pluginJson.optString("plugin_class_name");
            NoticeTemplate noticeImpl = null;
            if (ClassUtils.checkClass(className, NoticeTemplate.class)) {
                noticeImpl = ClassUtils.getInstance(className, NoticeTemplate.class);
            }
            if (noticeImpl != null) {
                noticeImpl.attachBaseContext(base, pluginJson.toString());
                // Every successful entry overwrites mImpl, so with several valid plugins only the
                // last one receives init and open calls, although each one was attached.
                mImpl = noticeImpl;
            }
        }
    }

    void appOnCreate(Context context) {
    }

    void init(Map<String, String> config, OnWrapperListener listener) {
        if (mImpl != null) {
            // init ignores the config map and listener; the plugin works only from what it read in
            // attachBaseContext.
            mImpl.init();
        } else {
            FunLog.e("notice module init failed, please check config file");
        }
    }

    public NoticeTemplate getTemplateImpl() {
        return mImpl;
    }

    public void open(Map<String, Object> params) {
        if (mImpl != null) {
            // open is posted to the UI thread through ThreadUtil.runOnUI, and mImpl is read when
            // the posted task runs, not when open was called.
            ThreadUtil.runOnUI(() -> mImpl.open(params));
        } else {
            FunLog.e("notice module init failed, please check config file");
        }
    }
}

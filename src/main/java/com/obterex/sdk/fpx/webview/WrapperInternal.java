/*
 * Chooses and holds the webview implementation described by the module config. attachBaseContext
 * parses the config JSON and walks its "sdk_list" entries. For each "plugin_class_name" that
 * ClassUtils accepts as a WebViewTemplate, it creates an instance and passes it the context plus
 * that entry's own JSON text. init later calls init on the chosen implementation, or logs an error
 * when none was chosen.
 */
package com.obterex.sdk.fpx.webview;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WrapperInternal {
    private WebViewTemplate mImpl;

    void attachBaseContext(Application application, Context context, String moduleConfig) {
        JSONObject moduleConfigJson = JsonUtils.parseObject(moduleConfig);
        if (moduleConfigJson == null) {
            FunLog.e("webview module init failed, please check config file");
            return;
        }

        // A missing or empty list leaves mImpl null, so init later logs the same error.
        JSONArray implArr = moduleConfigJson.optJSONArray("sdk_list");
        if (implArr == null || implArr.length() == 0) {
            FunLog.e("webview module init failed, please check config file");
            return;
        }

        WebViewTemplate impl = null;
        for (int index = 0; index < implArr.length(); index++) {
            JSONObject item = implArr.optJSONObject(index);
            if (item == null) {
                continue;
            }

            String pluginClassName = item.optString("plugin_class_name");
            // Reset for each entry so that a class which fails the check is skipped, rather than
            // attaching the previous entry's instance a second time.
            impl = null;
            if (ClassUtils.checkClass(pluginClassName, WebViewTemplate.class)) {
                impl = ClassUtils.getInstance(pluginClassName, WebViewTemplate.class);
            }
            if (impl == null) {
                continue;
            }

            // attachBaseContext
            impl.attachBaseContext(context, item.toString());
            // Each successful entry overwrites mImpl. With several valid entries every one
            // receives attachBaseContext, but only the last is kept.
            mImpl = impl;
        }
    }

    void appOnCreate(Context context) {

    }

    void init(Map<String, String> initConfig, OnWrapperListener listener) {
        if (mImpl != null) {
            mImpl.init();
        } else {
            FunLog.e("webview module init failed, please check config file");
        }
    }

    public WebViewTemplate getTemplateImpl() {
        return mImpl;
    }

}

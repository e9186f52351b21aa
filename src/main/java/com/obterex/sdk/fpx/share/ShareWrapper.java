/*
 * Adapts the social-share module to the wrapper framework as a single shared instance.
 * attachBaseContext condenses the raw config into one object keyed by each sdk_list entry's
 * ShareName. init hands that object to WrapperInternal only if it was built. callFunction routes
 * calls to WrapperInternal by name, so attachBaseContext must run before init for sharing to
 * start.
 */
package com.obterex.sdk.fpx.share;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareWrapper extends BaseCoreWrapper {

    static {
        // Registers this module's name and version strings with the logger when the class loads.
        FunLog.logVersion("fpx.wrapper.share", "1.16.0", "2.16.0", "eb00ff934703523505013bbf5f9198a100c1c240");
    }

    private static final ShareWrapper INSTANCE = new ShareWrapper();

    public static ShareWrapper getInstance() {
        return INSTANCE;
    }

    private JSONObject config;

    private ShareWrapper(){}

    private final WrapperInternal mInternal = new WrapperInternal();

    @Override
    public String getWrapperName() {
        return getClass().getName();
    }

    @Override
    public String getWrapperVersion() {
        return "0.0.1";
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        // This wrapper supplies no lifecycle template.
        return null;
    }

    @Override
    public void attachBaseContext(Application app, Context base, String config) {
        super.attachBaseContext(app, base, config);
        JSONObject json = FunJson.toJObject(config);
        JSONArray array = json.optJSONArray("sdk_list");
        // An absent or empty sdk_list leaves config null, which makes init skip WrapperInternal
        // entirely.
        if (array == null || array.length() == 0) {
            FunLog.e("Share module init failed, please check config file");
            return;
        }

        this.config = new JSONObject();
        // WrapperInternal reads the upload server from the top level of this object.
        FunJson.put(this.config, "uploadURL", json.opt("uploadURL"));

        // For example, an entry {"extr":{"ShareName":"System", …}} stores that extr object under
        // "System", the key WrapperInternal checks. Entries without an extr ShareName are skipped.
        for (int i=0; i<array.length(); i++) {
            JSONObject entryJson = array.optJSONObject(i);
            if (entryJson != null) {
                JSONObject extrJson = FunJson.optJObject(entryJson, "extr");
                String shareName = FunJson.optString(extrJson, "ShareName");
                if (!TextUtils.isEmpty(shareName)) {
                    FunJson.put(this.config, shareName, extrJson);
                }
            }
        }
    }

    @Override
    public void init(Map<String, String> metaData, OnWrapperListener listener) {
        super.init(metaData, listener);
        if (config != null) {
            mInternal.init(config, listener);
        }
    }

    @Override
    public Object callFunction(String functionName, Map<String, Object> data) {
        // Matches every name that begins with "share". Every other name is passed to
        // ClassUtils.invoke on mInternal.
        if (functionName.startsWith("share")) {
            return mInternal.share(functionName, data);
        }
        return ClassUtils.invoke(mInternal, "tools", functionName, data);
    }
}

/*
 * Abstract base for a pluggable webview implementation within the wrapper lifecycle. Subclasses
 * supply a name key, a version and context attachment. init only logs those two values, and show
 * and close do nothing unless a subclass overrides them.
 */
package com.obterex.sdk.fpx.webview;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public abstract class WebViewTemplate extends WrapperLifecycleTemplate {
    public abstract String getNameKey();

    public abstract String getVersion();

    public abstract void attachBaseContext(Context context, String moduleConfig);

    public void init() {
        FunLog.v("init notice name:[{0}], version:[{1}]", getNameKey(), getVersion());
    }

    public void show(Map<String, Object> args) {

    }

    public void close(Map<String, Object> args) {

    }
}

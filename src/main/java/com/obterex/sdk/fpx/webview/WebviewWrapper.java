/*
 * Singleton wrapper for the webview module. For attachBaseContext, appOnCreate and init it first
 * lets the base class handle the call and then forwards it to a WrapperInternal. Function calls
 * and the lifecycle template go to the WebViewTemplate that the internal object chose during
 * attachBaseContext. That call must therefore come before callFunction or
 * getWrapperLifecycleTemplate. Until then, or when the module config yielded no implementation,
 * the template they use is null.
 */
package com.obterex.sdk.fpx.webview;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public class WebviewWrapper extends BaseCoreWrapper {
    static {
        FunLog.logVersion("fpx.wrapper.webview", "1.7.0", "2.0.0", "8d6b636500a1330a76b679c133a3c842f25ba949");
    }

    private static WebviewWrapper sInstance;
    private final WrapperInternal mInternal;

    /**
     * Lazily created, with the null check repeated under a lock on the class so that only one
     * instance is built.
     */
    public static WebviewWrapper getInstance() {
        if (sInstance == null) {
            synchronized (WebviewWrapper.class) {
                if (sInstance == null) {
                    sInstance = new WebviewWrapper();
                }
            }
        }
        return sInstance;
    }

    private WebviewWrapper() {
        mInternal = new WrapperInternal();
    }

    @Override
    public void attachBaseContext(Application application, Context context, String moduleConfig) {
        super.attachBaseContext(application, context, moduleConfig);
        mInternal.attachBaseContext(application, context, moduleConfig);
    }

    @Override
    public void appOnCreate(Context context) {
        super.appOnCreate(context);
        mInternal.appOnCreate(context);
    }

    @Override
    public void init(Map<String, String> initConfig, OnWrapperListener listener) {
        super.init(initConfig, listener);
        mInternal.init(initConfig, listener);
    }

    @Override
    public String getWrapperName() {
        return this.getClass().getName();
    }

    @Override
    public Object callFunction(String funcName, Map<String, Object> params) {
        // Calls go under the "webview" group to the selected implementation, not to mInternal
        // itself.
        return ClassUtils.invoke(mInternal.getTemplateImpl(), "webview", funcName, params);
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return mInternal.getTemplateImpl();
    }

    @Override
    public String getWrapperVersion() {
        // A fixed version string, separate from the values logged in the static block.
        return "1.0.0";
    }
}

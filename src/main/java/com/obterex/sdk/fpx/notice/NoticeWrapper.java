/*
 * Exposes the notice module to the core wrapper framework as a singleton. Each lifecycle call goes
 * first to BaseCoreWrapper and then to a WrapperInternal, which loads and holds the actual
 * NoticeTemplate plugin. callFunction sends "open" through WrapperInternal, which moves it to the
 * UI thread, and hands every other function id to ClassUtils.invoke along with the loaded
 * template.
 */
package com.obterex.sdk.fpx.notice;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public class NoticeWrapper extends BaseCoreWrapper {

    static {
        FunLog.logVersion("fpx.wrapper.notice", "1.13.0", "2.13.0", "2ae84e4c9baca4166173f9f23d4f4fa0c9f64af8");
    }

    private static final NoticeWrapper sInstance = new NoticeWrapper();

    /**
     * Owns the loaded plugin; every lifecycle call is forwarded to it after the superclass has
     * run.
     */
    private final WrapperInternal mInternal = new WrapperInternal();

    public static NoticeWrapper getInstance() {
        return sInstance;
    }

    private NoticeWrapper() {
    }

    @Override
    public void attachBaseContext(Application application, Context base, String config) {
        super.attachBaseContext(application, base, config);
        mInternal.attachBaseContext(application, base, config);
    }

    @Override
    public void appOnCreate(Context context) {
        super.appOnCreate(context);
        mInternal.appOnCreate(context);
    }

    @Override
    public void init(Map<String, String> config, OnWrapperListener listener) {
        super.init(config, listener);
        mInternal.init(config, listener);
    }

    @Override
    public String getWrapperName() {
        return this.getClass().getName();
    }

    @Override
    public Object callFunction(String functionId, Map<String, Object> params) {
        if ("open".equals(functionId)) {
            mInternal.open(params);
            return null;
        } else {
            return ClassUtils.invoke(mInternal.getTemplateImpl(), "notice", functionId, params);
        }
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        // Null until WrapperInternal.attachBaseContext has created a plugin, so callers must
        // handle a null template before that point or after a bad config.
        return mInternal.getTemplateImpl();
    }

    @Override
    public String getWrapperVersion() {
        // This fixed string is what getWrapperVersion reports, separate from the values passed to
        // FunLog.logVersion in the static block.
        return "0.0.1-beta";
    }
}

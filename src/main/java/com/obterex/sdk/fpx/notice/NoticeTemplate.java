/*
 * Defines what a notice plugin must implement so that WrapperInternal can create it by class name
 * and drive it. attachBaseContext receives the plugin's own JSON entry, init starts the plugin,
 * and open and isNewData take the caller's parameter map.
 */
package com.obterex.sdk.fpx.notice;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public abstract class NoticeTemplate extends WrapperLifecycleTemplate {

    /**
     * The base init only logs the plugin's name and version. ObterexNotice calls it first from its
     * own init.
     */
    public void init() {
        FunLog.v("init notice name:[{0}], version:[{1}]", getName(), getVersion());
    }

    public abstract String getName();

    public abstract String getVersion();

    public abstract void attachBaseContext(Context base, String config);

    public abstract void preLoadNotice();

    public abstract void open(Map<String, Object> params);

    public abstract void isNewData(Map<String, Object> params);
}

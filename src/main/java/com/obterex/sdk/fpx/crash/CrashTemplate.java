package com.obterex.sdk.fpx.crash;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;

/**
 * Contract for a crash-reporting plugin. The base init only logs name and version, so overrides
 * call super.init() to keep that log.
 */
public abstract class CrashTemplate {

    public abstract String getName();

    public abstract String getVersion();

    public abstract void attachBaseContext(Context context, String config);

    public void init() {
        FunLog.v("init crash name:[{0}], version:[{1}]", getName(), getVersion());
    }
}

/*
 * Sets the SDK up as the process starts. In attachBaseContext, before any activity exists, FunSdk
 * and the module wrappers receive the base context. onCreate then registers one set of activity
 * callbacks and lets the wrappers run their application-level setup. The callbacks keep the
 * activity stack and FunSdk's current activity in step, and they forward resume and stop to
 * FunLifecycle.
 */
package com.obterex.sdk.fpx.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

/**
 * The app's Application: attaches the modules of fpx_config.json, and keeps the SDK's current
 * activity, the activity stack and the FunLifecycle callbacks up to date.
 */
public class FPXApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // FunSdk is initialised first, ahead of the wrappers' attachBaseContext; each wrapper gets
        // both this Application and the raw base context.
        FunSdk.init(this);
        BaseWrapperManager.getInstance().attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the wrappers' appOnCreate below, so the callbacks are already in place
        // when wrapper application code runs.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // push drops any existing entry for the same instance and any cleared reference,
                // then appends this one as the newest.
                ActivityStackManager.getInstance().push(activity);
                FunSdk.setActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Also set on resume, because returning to an older activity does not fire
                // onActivityCreated again.
                FunSdk.setActivity(activity);
                // Fires for every activity of the app, not only the game one.
                FunLifecycle.dispatchResumed();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                FunLifecycle.dispatchStopped();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStackManager.getInstance().remove(activity);
                // Only replaces the current activity when it is the one going away; getTopActivity
                // skips finishing activities and gives null when none are left.
                if (FunSdk.getActivity() == activity) {
                    FunSdk.setActivity(ActivityStackManager.getInstance().getTopActivity());
                }
            }
        });
        BaseWrapperManager.getInstance().appOnCreate(this);
    }
}

/*
 * Holds SDK-wide static state: the application Context set by init, and a weak reference to the
 * current Activity, replaced on each setActivity. If init has not run, the first non-null activity
 * passed to setActivity supplies the application context. getActivity returns null before any
 * activity is set or once it has been collected.
 */
package com.milavia.sdk.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.utils.FunLanguageUtils;

import java.lang.ref.WeakReference;

/** SDK-wide holder of the current Activity and the app Context. */
public final class FunSdk {
    private static Context sAppContext;
    /**
     * Starts as an empty reference, so getActivity returns null instead of throwing before
     * setActivity.
     */
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);

    private FunSdk() {
    }

    public static void init(Application application) {
        // Overwrites any context setActivity stored earlier.
        sAppContext = application;
    }

    public static void setActivity(Activity activity) {
        sActivity = new WeakReference<>(activity);
        if (sAppContext == null && activity != null) {
            sAppContext = activity.getApplicationContext();
        }
    }

    public static Activity getActivity() {
        return sActivity.get();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static boolean isGlobal() {
        return FunLanguageUtils.isAPPGlobal();
    }

    public static void registerLifecycleCallback(String key, FunLifecycle.LifecycleCallback callback) {
        FunLifecycle.register(key, callback);
    }
}

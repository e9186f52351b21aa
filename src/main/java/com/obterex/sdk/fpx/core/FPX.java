/*
 * Static facade that forwards initialization, generic calls and Activity lifecycle events to the
 * FPXInternal singleton. The call variants log the type, name and params, delegate to
 * FPXInternal.call, and then coerce the Object result to int, boolean or String, falling back to
 * 0, false or "". The nested lifecycle class mirrors the host Activity's callbacks one-to-one.
 * callGoogleSplash runs a splash class through reflection only when that class can be loaded.
 */
package com.obterex.sdk.fpx.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.fpx.core.base.OnFPXListener;
import com.obterex.sdk.fpx.core.utils.StringUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

public final class FPX {
    static {
        // Runs once, when FPX is first loaded, and logs this module's version data.
        FunLog.logVersion("fpx.wrapper.core", "1.16.0",
                "2.17.0",
                "6c6ff28af0654ed23b06846957c873e1c334102b");
    }

    public static void init(Map<String, Object> params, OnFPXListener callback) {
        FPXInternal.getInstance().init(params, callback);
    }

    /**
     * Any result from FPXInternal.call is discarded here; use the typed variants to read it.
     */
    public static void call(String type, String name, Map<String, ? extends Object> params) {
        FunLog.v("call: " + type + ", " + name);
        FunLog.v("params：" + StringUtil.toString(params));

        FPXInternal.getInstance().call(type, name, params);
    }

    public static int callInt(String type, String name, Map<String, ? extends Object> params) {
        FunLog.v("callInt: " + type + ", " + name);
        FunLog.v("params：" + StringUtil.toString(params));

        // An Integer is returned as is; anything else is parsed from toString, e.g. Long 42 gives
        // 42, while "4.5" or a value beyond int range throws NumberFormatException, is swallowed,
        // and gives 0.
        Object o = FPXInternal.getInstance().call(type, name, params);
        FunLog.i("callback: " + type + ", " + name);
        FunLog.v("result: " + o);

        if (o == null) {
            return 0;
        }

        if (o instanceof Integer) {
            return (int) o;
        } else {
            int value = 0;
            try {
                value = Integer.parseInt(o.toString());
            } catch (Exception ignored) {
            }
            return value;
        }
    }

    public static boolean callBool(String type, String name, Map<String, ? extends Object> params) {
        FunLog.v("callBoolean: " + type + ", " + name);
        FunLog.v("params：" + StringUtil.toString(params));

        // Non-Boolean results count as true only when their text equals "true" ignoring case, so
        // "TRUE" gives true and Integer 1 gives false.
        Object o = FPXInternal.getInstance().call(type, name, params);
        FunLog.i("callback: " + type + ", " + name);
        FunLog.v("result: " + o);

        if (o == null) {
            return false;
        }

        if (o instanceof Boolean) {
            return (boolean) o;
        } else {
            boolean value = false;
            try {
                value = Boolean.parseBoolean(o.toString());
            } catch (Exception ignored) {
            }
            return value;
        }
    }

    public static String callString(String type, String name, Map<String, ? extends Object> params) {
        FunLog.v("callString: " + type + ", " + name);
        FunLog.v("params：" + StringUtil.toString(params));

        // Non-String results are rendered with toString, e.g. Integer 5 gives "5"; if toString
        // throws, the result is "".
        Object o = FPXInternal.getInstance().call(type, name, params);
        FunLog.i("callback: " + type + ", " + name);
        FunLog.v("result: " + o);

        if (o == null) {
            return "";
        }

        if (o instanceof String) {
            return (String) o;
        } else {
            String value = "";
            try {
                value = o.toString();
            } catch (Exception ignored) {
            }
            return value;
        }
    }

    /**
     * Unlike lifecycle.onKeyDown, this neither logs nor consults FPXInternal: it returns true only
     * for the back key while FunViewManager reports that the back press is consumed.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && FunViewManager.isConsumeBackPressed();
    }

    /**
     * Needs a public no-arg constructor and a public onCreated(Activity); a missing class or
     * method, or an exception thrown inside onCreated, is logged as a warning and never rethrown.
     */
    public static void callGoogleSplash(Activity activity) {
        try {
            Class<?> cls = Class.forName("com.obterex.sdk.fpx.Splash");
            Object instance = cls.getConstructor().newInstance();
            Method method = cls.getMethod("onCreated", Activity.class);
            method.invoke(instance, activity);
        } catch (Exception e) {
            FunLog.w("[callGoogleSplash|callGoogleSplash] failed: " + e);
        }
    }

    /**
     * Each method forwards the Activity callback of the same name to FPXInternal, so the host
     * should call them from its matching callbacks.
     */
    public final static class lifecycle {
        public static void onCreated(Activity activity, Bundle savedInstanceState) {
            FPXInternal.getInstance().onCreate(activity, savedInstanceState);
        }

        public static void onStart() {
            FunLog.v("call onStart");
            FPXInternal.getInstance().onStart();
        }

        public static void onResume() {
            FunLog.v("call onResume");
            FPXInternal.getInstance().onResume();
        }

        public static void onPause() {
            FunLog.v("call onPause");
            FPXInternal.getInstance().onPause();
        }

        public static void onStop() {
            FunLog.v("call onStop");
            FPXInternal.getInstance().onStop();
        }

        public static void onRestart() {
            FunLog.v("call onRestart");
            FPXInternal.getInstance().onRestart();
        }

        public static void onNewIntent(Intent intent) {
            FunLog.v("call onNewIntent");
            FPXInternal.getInstance().onNewIntent(intent);
        }

        public static void onActivityResult(int requestCode, int resultCode, Intent data) {
            FunLog.v("call onActivityResult");
            FunLog.v(requestCode + ", " + resultCode + ", " + data);
            FPXInternal.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            FunLog.v("call onRequestPermissionsResult");
            FunLog.v(requestCode + ", " + Arrays.toString(permissions) + ", " + Arrays.toString(grantResults));
            FPXInternal.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        public static void onConfigurationChanged(Configuration newConfig) {
            FunLog.v("call onConfigurationChanged");
            FunLog.v("" + newConfig);
            FPXInternal.getInstance().onConfigurationChanged(newConfig);
        }

        public static void onDestroy() {
            FunLog.v("call onDestroy");
            FPXInternal.getInstance().onDestroy();
        }

        /**
         * Returns FPXInternal's decision, which can differ from the top-level FPX.onKeyDown.
         */
        public static boolean onKeyDown(int keyCode, KeyEvent event) {
            FunLog.v("call onKeyDown");
            return FPXInternal.getInstance().onKeyDown(keyCode, event);
        }
    }
}

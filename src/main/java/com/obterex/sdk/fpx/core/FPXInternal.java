/*
 * Routes the FPX facade to the modules held in BaseWrapperManager's ordered wrapper cache. init
 * gives every module the game's params and a per-module listener, then reports the outcome. call
 * looks up one module by type. Each lifecycle hook goes to every wrapper in cache order. onCreate
 * records the game activity for ActivityStackManager and FunSdk, and the back key is offered to
 * FunViewManager.
 */
package com.obterex.sdk.fpx.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.base.OnFPXListener;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** What the FPX facade does: init and calls routed to the wrappers, lifecycle passed to all. */
final class FPXInternal {
    private static final FPXInternal sInstance = new FPXInternal();

    static FPXInternal getInstance() {
        return sInstance;
    }

    /**
     * Takes a fresh array snapshot of the cache on each call, so the hooks never iterate the live
     * map; with no cache the array is empty and the hooks do nothing.
     */
    private BaseCoreWrapper[] wrappers() {
        LinkedHashMap<String, BaseCoreWrapper> cache = BaseWrapperManager.getInstance().getWrappersCache();
        return cache == null ? new BaseCoreWrapper[0] : cache.values().toArray(new BaseCoreWrapper[0]);
    }

    /**
     * Initialises every attached module with the params (as strings) and a listener that reports
     * its results under its type, then reports "core"/"init" with the list of modules.
     */
    void init(Map<String, Object> params, OnFPXListener listener) {
        BaseWrapperManager manager = BaseWrapperManager.getInstance();
        // The game listener is set before any module init and before any listenerFor call below.
        manager.setListener(listener);
        Map<String, String> initParams = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Every value becomes a string: 42 gives "42" and Boolean.TRUE gives "true"; a
                // null value stays a null entry.
                initParams.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        JSONArray modules = new JSONArray();
        LinkedHashMap<String, BaseCoreWrapper> cache = manager.getWrappersCache();
        if (cache != null) {
            // Iterates a copy, so a wrapper that changes the cache while it initialises cannot
            // break this loop with a concurrent modification.
            for (Map.Entry<String, BaseCoreWrapper> e : new LinkedHashMap<>(cache).entrySet()) {
                // Each module is isolated. A Throwable from one module is logged and the rest
                // still init, and a module whose init threw is left out of the modules list.
                try {
                    e.getValue().init(initParams, manager.listenerFor(e.getKey()));
                    modules.put(e.getKey());
                } catch (Throwable t) {
                    FunLog.e("[FPX] module " + e.getKey() + " failed to init", t);
                }
            }
        }
        JSONObject data = new JSONObject();
        try {
            data.put("modules", modules);
        } catch (Exception ignored) {
        }
        // Sent once every module has been tried, with code 1. Example: three modules where one
        // throws give a "modules" array holding the two names that finished.
        manager.wrapperCallback("core", "init", 1, "init finished", data);
    }

    /** The named function of the module of that type; null (logged) for an unknown type. */
    Object call(String type, String name, Map<String, ? extends Object> params) {
        LinkedHashMap<String, BaseCoreWrapper> cache = BaseWrapperManager.getInstance().getWrappersCache();
        BaseCoreWrapper wrapper = cache == null ? null : cache.get(type);
        if (wrapper == null) {
            FunLog.w("[FPX] unknown module: " + type + " (function " + name + ")");
            return null;
        }
        // A fresh mutable map is handed to the wrapper, so its changes never reach the caller's
        // map; null params become an empty map.
        Map<String, Object> args = params == null ? new HashMap<>() : new HashMap<>(params);
        return wrapper.callFunction(name, args);
    }

    void onCreate(Activity activity, Bundle savedInstanceState) {
        // Records the activity that runs the game; getGameActivity prefers it over the top of the
        // stack while it is not destroyed.
        ActivityStackManager.getInstance().setGameActivity(activity);
        FunSdk.setActivity(activity);
    }

    void onStart() {
        for (BaseCoreWrapper w : wrappers()) w.onStart();
    }

    void onResume() {
        for (BaseCoreWrapper w : wrappers()) w.onResume();
    }

    void onPause() {
        for (BaseCoreWrapper w : wrappers()) w.onPause();
    }

    void onStop() {
        for (BaseCoreWrapper w : wrappers()) w.onStop();
    }

    void onRestart() {
        for (BaseCoreWrapper w : wrappers()) w.onRestart();
    }

    void onNewIntent(Intent intent) {
        for (BaseCoreWrapper w : wrappers()) w.onNewIntent(intent);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseCoreWrapper w : wrappers()) w.onActivityResult(requestCode, resultCode, data);
    }

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BaseCoreWrapper w : wrappers()) w.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    void onConfigurationChanged(Configuration newConfig) {
        for (BaseCoreWrapper w : wrappers()) w.onConfigurationChanged(newConfig);
    }

    void onDestroy() {
        for (BaseCoreWrapper w : wrappers()) w.onDestroy();
    }

    /** The back key closes the top cancelable SDK view, if any. */
    boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is considered. True tells the caller the key was consumed; false
        // leaves it to the activity.
        return keyCode == KeyEvent.KEYCODE_BACK && FunViewManager.isConsumeBackPressed();
    }
}

/*
 * Holds the context, config text and result listener that the setup calls hand a module wrapper.
 * Subclasses supply the name, the version, a by-name function entry point and an optional
 * lifecycle template. Each default lifecycle hook here forwards to that template, so a wrapper
 * without one ignores lifecycle events.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the per-module wrappers that BaseWrapperManager creates from the config. The lifecycle
 * hooks pass on to the wrapper's WrapperLifecycleTemplate when it has one.
 */
public abstract class BaseCoreWrapper {
    /**
     * appOnCreate overwrites this, so from then on it holds the context passed there rather than
     * the base context.
     */
    protected Context mContext;
    /**
     * The module's config as text, stored at attach time.
     */
    protected String mConfig;
    /**
     * Set only by init and null before it, so a result reported earlier has nowhere to go.
     */
    protected OnWrapperListener mListener;

    public void attachBaseContext(Application app, Context context, String config) {
        mContext = context;
        mConfig = config;
    }

    public void appOnCreate(Context context) {
        mContext = context;
    }

    public void init(Map<String, String> params, OnWrapperListener listener) {
        // A subclass that overrides init must call super or store the listener itself, or
        // mListener stays null.
        mListener = listener;
    }

    /**
     * Empty by default; a module that needs an early step overrides it.
     */
    public void preInit() {
    }

    /**
     * May return null, in which case every forwarding hook below does nothing.
     */
    public abstract WrapperLifecycleTemplate getWrapperLifecycleTemplate();

    public abstract String getWrapperName();

    public abstract String getWrapperVersion();

    /**
     * FPXInternal.call passes a fresh mutable copy of the game's params here and returns this
     * result to the game unchanged.
     */
    public abstract Object callFunction(String name, Map<String, Object> params);

    /**
     * Empty default for messages between modules; overriding it is optional.
     */
    public void innerCommunication(String eventId, Map<String, Object> eventInfo) {
    }

    public void onStart() {
        // The template is fetched on every call rather than cached, so a subclass can create or
        // replace it lazily.
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onStart();
    }

    public void onResume() {
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onResume();
    }

    public void onPause() {
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onPause();
    }

    public void onStop() {
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onStop();
    }

    public void onRestart() {
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onRestart();
    }

    public void onNewIntent(Intent intent) {
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onDestroy() {
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        if (t != null) t.onDestroy();
    }

    public List<PermissionInfo> providerPermission() {
        WrapperLifecycleTemplate t = getWrapperLifecycleTemplate();
        // With no template this returns a new empty list each time, so a caller can add to it.
        return t != null ? t.providerPermission() : new ArrayList<>();
    }
}

/*
 * Keeps app-wide lifecycle listeners under string keys in registration order and passes resumed
 * and stopped events to them; registering an existing key replaces its listener.
 */
package com.milavia.sdk.base.lifecycle;

import java.util.LinkedHashMap;
import java.util.Map;

/** App-wide activity lifecycle callbacks, kept by key. */
public final class FunLifecycle {
    private static final Map<String, LifecycleCallback> CALLBACKS = new LinkedHashMap<>();

    private FunLifecycle() {
    }

    public static synchronized void register(String key, LifecycleCallback callback) {
        CALLBACKS.put(key, callback);
    }

    public static void dispatchResumed() {
        // Iterates over an array copied under the lock, so callbacks run outside the lock and may
        // call register without breaking the loop.
        for (LifecycleCallback callback : snapshot()) {
            callback.onResumed();
        }
    }

    public static void dispatchStopped() {
        for (LifecycleCallback callback : snapshot()) {
            callback.onStopped();
        }
    }

    private static synchronized LifecycleCallback[] snapshot() {
        return CALLBACKS.values().toArray(new LifecycleCallback[0]);
    }

    public static class LifecycleCallback {
        public void onResumed() {
        }

        public void onStopped() {
        }
    }
}

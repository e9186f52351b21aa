/*
 * Loads the SDK's module list from a JSON config, turns each entry into a live wrapper, sends
 * lifecycle calls out to those wrappers and forwards their results to the game. attachBaseContext
 * reads the asset text and hands it to attachConfig. attachConfig replaces the shared "fpx_config"
 * and "http_domain" objects and rebuilds the type-to-wrapper map, and appOnCreate then walks that
 * map in config order. Module results come in through listenerFor or wrapperCallback and reach the
 * game's listener on the UI thread, so setListener has to run before any result arrives or that
 * result is only logged.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.fpx.core.base.OnFPXListener;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

/**
 * Reads assets/fpx_config.json, creates and attaches each module's wrapper (keyed by "type", in
 * file order), and passes module results on to the game's OnFPXListener.
 */
public class BaseWrapperManager {
    public static final String CONFIG_FILE = "fpx_config.json";

    private static final BaseWrapperManager sInstance = new BaseWrapperManager();

    /**
     * These start as empty objects, so lookups made before any config is attached give null or ""
     * instead of failing.
     */
    private JSONObject mFpxConfig = new JSONObject();
    private JSONObject mHttpDomain = new JSONObject();
    private LinkedHashMap<String, BaseCoreWrapper> mWrappersCache;
    /**
     * Volatile, so a listener set on one thread is seen by wrapperCallback running on another.
     */
    private volatile OnFPXListener mListener;

    public static BaseWrapperManager getInstance() {
        return sInstance;
    }

    /** Reads the config asset and attaches every module it names. */
    public void attachBaseContext(Application app, Context context) {
        String text = null;
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // With a non-empty buffer, read returns at least one byte or -1 at the end of the
            // stream, so the loop stops only at the end.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            FunLog.e("[BaseWrapperManager] cannot read " + CONFIG_FILE, e);
        }
        // This runs even when reading failed: text is then null, the JSON parser throws on it, and
        // attachConfig logs a bad config and attaches no module.
        attachConfig(app, context, text);
    }

    /** Attaches the modules of the given config text (the content of fpx_config.json). */
    public synchronized void attachConfig(Application app, Context context, String configText) {
        LinkedHashMap<String, BaseCoreWrapper> cache = new LinkedHashMap<>();
        JSONObject config;
        try {
            config = new JSONObject(configText);
        } catch (Exception e) {
            FunLog.e("[BaseWrapperManager] bad config, no module attached", e);
            // On a parse error the cache becomes empty, but mFpxConfig and mHttpDomain keep
            // whatever an earlier call left in them.
            mWrappersCache = cache;
            return;
        }
        JSONObject fpx = config.optJSONObject("fpx_config");
        JSONObject domain = config.optJSONObject("http_domain");
        // A missing section becomes an empty object, so getFpxConfig then gives null and
        // getHttpDomainUrl gives "".
        mFpxConfig = fpx != null ? fpx : new JSONObject();
        mHttpDomain = domain != null ? domain : new JSONObject();
        // The new map is made visible before the loop and filled entry by entry; a module that
        // fails a check or throws while attaching gets no entry.
        mWrappersCache = cache;
        JSONArray wrappers = config.optJSONArray("wrappers");
        // A missing "wrappers" array attaches nothing, and elements that are not objects are
        // skipped.
        for (int i = 0; wrappers != null && i < wrappers.length(); i++) {
            JSONObject entry = wrappers.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            String type = entry.optString("type");
            String className = entry.optString("wrapper_class_name");
            // A blank type or a class that ClassUtils rejects against BaseCoreWrapper skips the
            // entry; the instance is created only after this check passes.
            if (TextUtils.isEmpty(type) || !ClassUtils.checkClass(className, BaseCoreWrapper.class)) {
                FunLog.w("[BaseWrapperManager] module skipped: " + type + " (" + className + ")");
                continue;
            }
            BaseCoreWrapper wrapper = ClassUtils.getInstance(className, BaseCoreWrapper.class);
            if (wrapper == null) {
                FunLog.w("[BaseWrapperManager] module skipped: " + type + " (" + className + ")");
                continue;
            }
            try {
                // The wrapper receives its own whole entry as JSON text, so its settings sit next
                // to "type" and "wrapper_class_name".
                wrapper.attachBaseContext(app, context, entry.toString());
                // The wrapper is stored only after a successful attach. If two entries both have
                // type "pay", the second wrapper replaces the first, but it keeps the first
                // entry's position because LinkedHashMap keeps the original insertion order.
                cache.put(type, wrapper);
                FunLog.i("[BaseWrapperManager] module attached: " + type + " " + wrapper.getWrapperName()
                        + " " + wrapper.getWrapperVersion());
            } catch (Throwable e) {
                FunLog.e("[BaseWrapperManager] module " + type + " failed to attach", e);
            }
        }
    }

    public void appOnCreate(Context context) {
        // Iterates the copy made by wrappers(), so a concurrent swap of the map does not disturb
        // it; before any config it does nothing.
        for (BaseCoreWrapper wrapper : wrappers()) {
            wrapper.appOnCreate(context);
        }
    }

    public void setListener(OnFPXListener listener) {
        mListener = listener;
    }

    /** A listener that reports the given module's results to the game. */
    public OnWrapperListener listenerFor(final String module) {
        // Each call makes a new listener bound to module; for example, listenerFor("pay") reports
        // onCallback("pay", function, code, message, data).
        return (function, code, message, data) -> wrapperCallback(module, function, code, message, data);
    }

    public Object getFpxConfig(String key) {
        return mFpxConfig.opt(key);
    }

    /** The module's server address from "http_domain", or "" when it has none. */
    public String getHttpDomainUrl(String key) {
        return mHttpDomain.optString(key, "");
    }

    /** The attached wrappers by type, in config order; null before the config is read. */
    public LinkedHashMap<String, BaseCoreWrapper> getWrappersCache() {
        return mWrappersCache;
    }

    /** Passes a module result to the game's listener on the UI thread; dropped (logged) without one. */
    public void wrapperCallback(final String module, final String function, final int code,
                                final String message, final JSONObject data) {
        FunLog.i("[wrapperCallback] " + module + "." + function + " code=" + code + " msg=" + message + " data=" + data);
        // The field is read once into a local, so the posted task uses the same listener that
        // passed the null check even if setListener runs meanwhile.
        final OnFPXListener listener = mListener;
        if (listener == null) {
            FunLog.w("[wrapperCallback] no OnFPXListener, FPX.init not called yet");
            return;
        }
        ThreadUtil.runOnUI(() -> listener.onCallback(module, function, code, message, data));
    }

    private BaseCoreWrapper[] wrappers() {
        LinkedHashMap<String, BaseCoreWrapper> cache = mWrappersCache;
        // Reads the field once and copies its values in map order; before any config is attached
        // it gives an empty array.
        return cache == null ? new BaseCoreWrapper[0] : cache.values().toArray(new BaseCoreWrapper[0]);
    }
}

/*
 * Lazily created singleton that opens and closes an in-app web page from map-based requests. show
 * first hands the map to the superclass, then, on the UI thread, reads "url", "frame" and
 * "parameters" and opens the page either in an explicit rectangle or with the default layout.
 * close removes the page through cleanFunH5Web, also on the UI thread. Values are read through an
 * unchecked generic helper that falls back to defaults.
 */
package com.obterex.sdk.fpx.commons.webView;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.fpx.webview.WebViewTemplate;
import com.obterex.sdk.webView.FunWebSDK;
import com.obterex.sdk.webView.interfaces.WebViewCallback;

import java.util.HashMap;
import java.util.Map;

public final class FunWebView extends WebViewTemplate {
    /**
     * 唯一单例实例对象
     */
    private static FunWebView sInstance;

    static {
        FunLog.logVersion("fpx.webview.webview", "1.7.0",
                "2.0.0", "8d6b636500a1330a76b679c133a3c842f25ba949");
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static FunWebView getInstance() {
        if (sInstance == null) {
            sInstance = new FunWebView();
        }
        return sInstance;
    }

    @Override
    public void attachBaseContext(Context base, String appId) {
        FunLog.v("---------- attachBaseContext  FunWebView ----------");
    }

    @Override
    public void show(final Map<String, Object> params) {
        super.show(params);
        // The null and empty checks sit inside the posted task, so super.show always runs even
        // when params is null or empty.
        ThreadUtil.runOnUI(() -> {
            if (params == null || params.isEmpty()) {
                return;
            }

            // The cast happens at this assignment, so a non-String "url" or a non-Map "frame"
            // throws ClassCastException inside the UI task.
            final String url = getValueByMap(params, "url", "");
            final Map<String, Object> frame = getValueByMap(params, "frame", new HashMap<>());
            // Defaults to null, and null is passed straight on to showWebView.
            final Map<String, Object> parameters = getValueByMap(params, "parameters", null);

            if (TextUtils.isEmpty(url)) {
                return;
            }

            // Events and close notifications are ignored; inside getViewKey, hashCode() resolves
            // to this anonymous callback object, not to the FunWebView singleton.
            final WebViewCallback callback = new WebViewCallback() {
                @Override
                public void callback(final String event, final Map<String, Object> data) {

                }

                @Override
                public void onClosed() {

                }

                @Override
                public String getViewKey() {
                    return "FPX_WebView_" + hashCode();
                }
            };

            if (frame != null && !frame.isEmpty()) {
                // The defaults are Integer, so frame values must be boxed Integers; a Double such
                // as 10.0 throws ClassCastException when unboxed.
                int pX = getValueByMap(frame, "x", 0);
                int pY = getValueByMap(frame, "y", 0);
                int pWidth = getValueByMap(frame, "width", 0);
                int pHeight = getValueByMap(frame, "height", 0);

                // Example: {x:0, y:0, width:300, height:200} opens a sized page; width 0 or x -1
                // falls through to the default-layout call below.
                if (pWidth > 0 && pHeight > 0 && pX >= 0 && pY >= 0) {
                    FunWebSDK.showWebView(FunSdk.getActivity(), url, parameters, pX, pY, pWidth, pHeight, callback);
                    return;
                }
            }

            FunWebSDK.showWebView(FunSdk.getActivity(), url, parameters, callback);
        });
    }

    @Override
    public void close(final Map<String, Object> params) {
        super.close(params);
        ThreadUtil.runOnUI(FunWebSDK::cleanFunH5Web);
    }

    /**
     * Returns defaultValue when the map is null or empty, the key is absent or the value is null;
     * otherwise it returns the raw value with no type check.
     */
    private <T> T getValueByMap(final Map<String, Object> map, final String key, final T defaultValue) {
        if (map == null || map.isEmpty()) {
            return defaultValue;
        }
        final T value = (T) map.get(key);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    @Override
    public String getNameKey() {
        return "webView";
    }

    @Override
    public String getVersion() {
        //依赖库版本---非插件版本（SDK版本）
        return "2.0.0";
    }
}

/*
 * Keeps one live web layout per view key in a static concurrent map. The show methods reuse the
 * layout already registered under the callback's key, or make a new one, show it full-screen or
 * floating, then register it. The close methods take entries out of the map before closing them.
 */
package com.obterex.sdk.webView;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.webView.interfaces.WebViewCallback;
import com.obterex.sdk.webView.widget.FunH5Layout;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FunWebSDK {


    private static final String INJECTION_TOKEN="android_asset_font/";

    static {
        FunLog.logVersion("fp.webview", "1.7.0", "2.0.0", "8d9dcf74526a32c11dab99fd624bfb91adb7eea4");
    }

    private static final Map<String, FunH5Layout> webViews = new ConcurrentHashMap<>();

    public static void showWebView(Context context, String url, Map<String, Object> params, WebViewCallback webViewCallback) {
        // A null context or callback makes this a no-op; the callback's key must not be null,
        // since ConcurrentHashMap rejects null keys.
        FunH5Layout h5Layout = getView(context,webViewCallback);
        if (h5Layout != null) {
            h5Layout.show(url, params);
            webViews.put(webViewCallback.getViewKey(), h5Layout);
        }
    }

    public static void showWebView(Context context, String url, Map<String, Object> params, float x, float y, float width, float height, WebViewCallback webViewCallback) {
        FunH5Layout h5Layout = getView(context,webViewCallback);
        if (h5Layout != null) {
            // The casts truncate toward zero, so 10.7 becomes 10.
            h5Layout.showFloat(url,params,(int)x,(int)y,(int)width,(int)height);
            webViews.put(webViewCallback.getViewKey(), h5Layout);
        }
    }

    public static void closeWebView(String key){
        // Removing before closing means a second call for the same key finds nothing and closes
        // nothing.
        FunH5Layout h5Layout=webViews.remove(key);
        if (h5Layout!=null)
        h5Layout.close();
    }

    public static void cleanFunH5Web(){
        for (FunH5Layout h5Layout:webViews.values()){
            if (h5Layout!=null)
                h5Layout.close();
        }
        webViews.clear();
    }

    private static FunH5Layout getView(Context context,WebViewCallback webViewCallback){
        if (context==null||webViewCallback==null)
            return null;
        FunH5Layout layout=webViews.get(webViewCallback.getViewKey());
        if (layout!=null){
            return layout;
        }else {
            return  new FunH5Layout(context,webViewCallback);
        }

    }
}

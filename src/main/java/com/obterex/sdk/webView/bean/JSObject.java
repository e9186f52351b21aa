/*
 * Bridges page script to the host for one web layout. Its JavaScript-exposed methods open http(s)
 * links in the system browser, forward a method name and JSON parameters to the WebViewCallback as
 * a map, and close the layout through FunWebSDK, which also drops its registry entry.
 */
package com.obterex.sdk.webView.bean;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.webView.FunWebSDK;
import com.obterex.sdk.webView.interfaces.WebViewCallback;
import com.obterex.sdk.webView.util.Tools;
import com.obterex.sdk.webView.widget.FunH5Layout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JSObject {

    private final Context context;
    private final WebViewCallback webViewCallback;
    private final FunH5Layout webView;

    public JSObject(Context context, FunH5Layout webView,WebViewCallback webViewCallback){
        this.context=context;
        this.webViewCallback=webViewCallback;
        this.webView=webView;
    }

    @JavascriptInterface
    public void openSystemBrowser(String url){
        if (!TextUtils.isEmpty(url) && isWebUrl(url))
            Tools.openBrowser(context, url);
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @JavascriptInterface
    public void commonProtocol(String method, String param){
        // With no callback, the param string is never parsed.
        if (webViewCallback!=null){
            JSONObject object= FunJson.toJObject(param);
            // Only top-level keys are copied; nested objects and arrays stay as JSONObject or
            // JSONArray values.
            Map<String,Object> paramMap=new HashMap<>(object.length());
            Iterator<String> keys=object.keys();
            while (keys.hasNext()){
                String key=keys.next();
                paramMap.put(key,object.opt(key));
            }
            webViewCallback.callback(method,paramMap);
        }
    }

    //关闭webview
    @JavascriptInterface
    public void closeWebView() {
        if (webView!=null)
          FunWebSDK.closeWebView(webView.getKey());
    }




}

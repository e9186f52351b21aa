/*
 * Provides a WebView that configures itself on construction for script-driven pages and loads
 * every navigation inside the view. Native code calls page functions through callJSApi, which
 * builds a javascript: call, logs it with the current URL, and runs it with evaluateJavascript or
 * loadUrl depending on the API level. destroyWebView is the matching teardown: it queues clearing
 * of the host layout and a full shutdown of the view on the UI thread, then returns null so the
 * caller can drop its reference in the same statement.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

/** @Description kg统一的webview */
public class FunWebView extends WebView {

    public FunWebView(Context context) {
        super(context);
        setClickable(true);
        initWebViewSettings();
    }

    private void initWebViewSettings() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        // Pinning text zoom at 100 keeps the system font size from rescaling page text.
        webSettings.setTextZoom(100);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // This second setCacheMode replaces the LOAD_NO_CACHE set above, so the view runs with the
        // default cache mode.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The setter exists from API 21 on; it blocks plain-HTTP subresources on HTTPS pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        setWebViewClient(
                new WebViewClient() {

                    // Returning false lets the WebView load each URL itself instead of handing it
                    // to the app; below API 24 this String overload is the one called.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }

                    // API 24 and up call this request overload instead, with the same result.
                    @Override
                    public boolean shouldOverrideUrlLoading(
                            WebView view, WebResourceRequest request) {
                        return false;
                    }
                });
    }

    // call js
    public void callJSApi(String methodName, String param) {
        // 拼接成“javascript:JS方法名（参数）”
        int capacity =
                FunStrUtil.length(getUrl())
                        + FunStrUtil.length(methodName)
                        + FunStrUtil.length(param)
                        + 64;
        // The extra 64 characters cover the fixed labels, prefix and brackets, so the buffer
        // normally doesn't need to grow.
        StringBuilder loggable = new StringBuilder(capacity);
        loggable.append("[KGWebView|callJSApi]==> url: ");
        loggable.append(getUrl());
        loggable.append("\n[Call_JS] --> ");
        // The log text and the script share one buffer, and this offset marks where the script
        // starts so it can be cut out afterwards.
        int scriptStart = loggable.length();
        loggable.append("javascript:");
        loggable.append(methodName);
        loggable.append('(');
        // A non-empty param is passed as one single-quoted string: method onPay with param ok
        // gives javascript:onPay('ok'), while an empty or null param gives javascript:onPay().
        if (!TextUtils.isEmpty(param)) {
            loggable.append('\'');
            loggable.append(param);
            loggable.append('\'');
        }
        loggable.append(')');
        CharSequence script = loggable.subSequence(scriptStart, loggable.length());
        FunLog.i("F+Sdk", loggable.toString());
        // evaluateJavascript 需要 API 19 及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A null callback discards whatever value the script returns.
            evaluateJavascript(script.toString(), null);
        } else {
            loadUrl(script.toString());
        }
    }

    /**
     * Exceptions from the platform are logged and dropped, so a failure here does not propagate,
     * including during construction.
     */
    @Override
    public void setOverScrollMode(int mode) {
        try {
            super.setOverScrollMode(mode);
        } catch (Exception e) {
            FunLog.w("F+Sdk", "[KGWebView|setOverScrollMode]", e);
        }
    }

    public static FunWebView destroyWebView(
            final ViewGroup contentLayout, final FunWebView webView) {
        // 清除掉webView
        try {
            if (contentLayout != null) {
                // Clearing the layout is queued before the view's shutdown, so the view is
                // detached from its parent first.
                ThreadUtil.runOnUI(contentLayout::removeAllViews);
            }
            if (webView != null) {
                ThreadUtil.runOnUI(
                        () -> {
                            webView.clearCache(true);
                            webView.loadUrl("about:blank");
                            webView.freeMemory();
                            webView.stopLoading();
                            webView.onPause();
                            webView.clearHistory();
                            webView.destroyDrawingCache();
                            webView.removeAllViews();
                            // destroy comes last because the WebView cannot be used after it.
                            webView.destroy();
                        });
            }
        } catch (Exception e) {
            FunLog.w("F+Sdk", "[FunLog | destroyWebView] ==> destroy webview failed", e);
        }
        // Always null, for use as webView = destroyWebView(layout, webView).
        return null;
    }
}

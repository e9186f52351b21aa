package com.obterex.sdk.h5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunWebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Creates the SDK's H5 web views and joins them to a {@link FunWebViewClient}: page events go to
 * its WebViewClient methods, and page scripts reach {@link FunWebViewClient#onJavaScriptCall}
 * through the JS object {@link #JS_NAME}: {@code FunH5SDK.commonProtocol("cmd", "{\"k\":\"v\"}")}.
 */
public final class FunH5SDK {

    /** Name under which the bridge object is visible to page scripts. */
    public static final String JS_NAME = "FunH5SDK";

    private static final FunH5SDK sInstance = new FunH5SDK();

    private Context mContext;

    public static FunH5SDK getInstance() {
        return sInstance;
    }

    private FunH5SDK() {
    }

    /** Keeps the app context, used by {@link #create()} when no activity is current. */
    public void init(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        FunLog.d("[FunH5SDK|init] context: {0}", context);
    }

    /** A new web view on the current activity (else the init or app context). Call on the UI thread. */
    public FunWebView create() {
        Context context = FunSdk.getActivity() != null ? FunSdk.getActivity() : mContext;
        return new FunWebView(context != null ? context : FunSdk.getAppContext());
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void setWebViewClient(FunWebView webView, final FunWebViewClient client) {
        if (webView == null || client == null) {
            return;
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                client.onReceivedSslError(view, handler, error);
                // The page is not trusted: the load stops.
                super.onReceivedSslError(view, handler, error);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                client.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                return client.onRenderProcessGone(view, detail);
            }
        });
        webView.addJavascriptInterface(new JsBridge(client), JS_NAME);
    }

    /** The object page scripts call; calls arrive on a WebView thread and go on on the UI thread. */
    static final class JsBridge {
        private final FunWebViewClient mClient;

        JsBridge(FunWebViewClient client) {
            mClient = client;
        }

        @JavascriptInterface
        public void commonProtocol(String cmd, String json) {
            FunLog.d("[FunH5SDK|commonProtocol] cmd: {0}, data: {1}", cmd, json);
            final Map<String, String> data = new HashMap<>();
            JSONObject object = FunJson.toJObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                data.put(key, object.optString(key));
            }
            ThreadUtil.runOnUI(() -> mClient.onJavaScriptCall(cmd, data));
        }
    }

    /** What an H5 view gets from its web view. */
    public abstract static class FunWebViewClient {
        public abstract boolean shouldOverrideUrlLoading(WebView view, String url);

        public abstract boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);

        public abstract void onPageStarted(WebView view, String url, Bitmap favicon);

        public abstract void onPageFinished(WebView view, String url);

        public abstract void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error);

        public abstract void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl);

        public abstract boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail);

        public abstract void onJavaScriptCall(String cmd, Map<String, String> data);
    }
}

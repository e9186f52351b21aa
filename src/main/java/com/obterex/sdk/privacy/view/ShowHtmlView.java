/*
 * Hosts a web page in a cancelable view of the privacy group. show builds a ShowHtmlViewImpl on
 * the UI thread with the title and path packed into an Object array. The constructor unpacks them,
 * calls setSizeAdapter and setRootBackground, creates the FunWebView through FunH5SDK and hands it
 * to initView. Navigation is checked for two marker strings, one that records a successful
 * deletion and one that closes the view. Each closeCurrentView call then fires
 * DeleteCallbackManager's callback, and onDetached destroys the web view.
 */
package com.obterex.sdk.privacy.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.privacy.FPPrivacy;
import com.obterex.sdk.privacy.delete_account.DeleteCallbackManager;

import java.util.Map;

public abstract class ShowHtmlView extends FunViewGroup<ShowHtmlView> {

    public static void show(Activity activity, String titleText, String htmlPath) {
        ThreadUtil.runOnUI(() -> FunViewManager.showView(new ShowHtmlViewImpl(activity, new Object[]{titleText, htmlPath})));
    }

    protected final String mTitleText;
    protected final String mHtmlPath;

    protected ShowHtmlView(Context context, Object[] params) {
        super(context);
        // params must hold two Strings in this order; a shorter array or another type fails here
        // with an exception.
        mTitleText = (String) params[0];
        mHtmlPath = (String) params[1];

        setCancelable(true);
        setGroupAndViewId(FPPrivacy.VIEW_GROUP, ShowHtmlView.class.getName());
        setSizeAdapter();
        setRootBackground(this);

        // initWebView must run first so that initView receives the created web view rather than
        // null.
        initWebView();
        initView(context, webView);
    }

    /**
     * No initializer, so the value assigned during construction is not overwritten afterwards.
     */
    private FunWebView webView;

    private void initWebView() {
        webView = FunH5SDK.getInstance().create();
        FunH5SDK.getInstance().setWebViewClient(webView, new FunH5SDK.FunWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return processOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = null;
                // Before Lollipop the request's URL is not read, so url stays null and the load is
                // left to the WebView.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    url = request.getUrl();
                }
                if (url != null) {
                    return processOverrideUrlLoading(view, url.toString());
                }
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                return false;
            }

            @Override
            public void onJavaScriptCall(String functionName, Map<String, String> dataMap) {
            }
        });
    }

    private boolean processOverrideUrlLoading(WebView view, String url) {
        // The markers are checked in this order, so a URL holding both only records the deletion.
        // Either match returns true and the WebView does not load the URL; anything else returns
        // false and loads normally.
        if (url.contains("deleteAccountSuccess")) {
            //删除账号成功
            DeleteCallbackManager.getInstance().setDeleteAccountSuccess();
            return true;
        } else if (url.contains("fp_closeH5View")) {
            closeCurrentView();
            return true;
        }
        return false;
    }

    @Override
    public void closeCurrentView() {
        // The callback runs after every close through this method, including the fp_closeH5View
        // marker, whether or not a success was recorded.
        super.closeCurrentView();
        //执行callback回调
        DeleteCallbackManager.getInstance().callback();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Keeps whatever destroyWebView returns, so the field may no longer point at the destroyed
        // view.
        webView = FunWebView.destroyWebView(this, webView);
    }

    /**
     * Override
     */
    protected abstract void setSizeAdapter();

    /**
     * Override
     */
    protected void setRootBackground(View root) {
    }

    /**
     * Override
     */
    protected void initView(Context context, FunWebView contentFunWeb) {
    }
}

/*
 * An abstract full-screen notice overlay that shows a web page over a translucent backdrop, where
 * a tap on the backdrop closes the overlay. The constructor creates two web views, a main one that
 * loads the given URL and an error one that later loads a bundled asset page. It lets subclass
 * hooks size and style them, keeps both hidden, and starts a 10-second timeout. When the page
 * finishes, the main view is revealed and the timeout is disarmed; a load error, an SSL error or
 * the timeout switches to the error page instead. Navigations to the fp_closeH5View,
 * fp_reloadH5View and fp_closeLoading paths are handled here, and page JavaScript calls go to the
 * callback. onDetached cancels pending tasks, destroys both web views and reports onClosed.
 */
package com.obterex.fpsdk.notice.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.fpsdk.notice.FPNoticeCallback;
import com.obterex.sdk.h5.FunH5SDK;

import java.util.HashMap;
import java.util.Map;

/**
 * h5窗口
 */
public abstract class FPH5View extends FunViewGroup<FPH5View> {

    /**
     * 10 s, used both as the load timeout and as the delay before the loading overlay is dismissed
     * after a page finishes.
     */
    private static final long TIME_OUT = 10 * 1000L;
    /**
     * Static, so the most recent create or createPreLoad call sets it for every instance; it is
     * only read for the log line in onDetached.
     */
    private static boolean preload = false;
    protected final FunSizeAdapter mSizeAdapter;
    private final Runnable webViewTimeout;//页面无法打开的回调
    /**
     * Created with no looper argument, so it posts to the thread that ran the constructor; that
     * thread must have a Looper.
     */
    private final Handler mHandler;
    protected final View mRootView;//半透明背景，点击关闭窗口
    protected FunWebView mWebView;
    protected FunWebView mErrorWebView;
    protected Map<String, String> mTmpData = new HashMap<>();
    protected FPNoticeCallback fpNoticeCmsCallback;
    //    拼装后的打开地址
    private String openUrl;
    /**
     * Stays true until the page sends fp_closeLoading; while it is true, the delayed task
     * scheduled in onPageFinished dismisses the loading overlay.
     */
    private volatile boolean isLoadingTimeOut = true;
    /**
     * Set by startTimeout and cleared in onPageFinished; the timeout runnable shows the error page
     * only while it is still true.
     */
    private volatile boolean isTimeOut;//页面是否仍在等待加载完成


    protected FPH5View(final Context context, String url, FPNoticeCallback callback) {
        super(context);
        mHandler = new Handler();
        isLoadingTimeOut = true;
        /**
         * 当webview连接超时的时候
         */
        webViewTimeout = new Runnable() {
            @Override
            public void run() {
                // Checking the flag here makes a timeout that fires after the page has already
                // finished do nothing.
                if (isTimeOut) { // 超时
                    /**
                     * 链接超时 之后加载错误页面并关闭加载动画
                     */
                    loadErrorPage();
                }
            }
        };

        // This runs from the base constructor before subclass fields are initialized, so
        // initRealSize must not depend on them.
        mSizeAdapter = initRealSize();
        fpNoticeCmsCallback = callback; // 回调
        openUrl = url;
        /**
         * 设置webview的跟布局大小全屏显示
         */
        mRootView = new View(context); // 根布局的内部控件
        mRootView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams rlpRootView = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, // 全屏
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // 将背景添加到窗口中并全屏显示
        addView(mRootView, rlpRootView);
        // 内部View
        mRootView.setOnClickListener(v -> {
            // 内部view的点击函数用于将web窗口关闭
            closeCurrentView();
        });

        RelativeLayout.LayoutParams rlpLoadingView =
                new RelativeLayout.LayoutParams(mSizeAdapter.realSize(50),
                        mSizeAdapter.realSize(50));
        rlpLoadingView.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Any failure while creating or wiring the web views closes the overlay, and the web view
        // fields may then be left null.
        try {
            /*
             * 显示本地错误页面的WebView
             */
            mErrorWebView = FunH5SDK.getInstance().create();
            mErrorWebView.setBackgroundColor(Color.TRANSPARENT);
            mErrorWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // The error view never caches, while the main view uses the default cache mode.
            mErrorWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            mWebView = FunH5SDK.getInstance().create();
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            // The error view's client handles special URLs and JavaScript calls but ignores page
            // errors, so a failure on the error page does not trigger loadErrorPage again.
            FunH5SDK.getInstance().setWebViewClient(mErrorWebView,
                    new FunH5SDK.FunWebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return processOverrideUrlLoading(view, url);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view,
                                WebResourceRequest request) {
                            Uri uri = null;
                            // When the request yields no URL, the callback returns false and the
                            // WebView handles the navigation itself.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                uri = request.getUrl();
                            }
                            String requestUrl = null;
                            if (uri != null) {
                                requestUrl = uri.toString();
                            }
                            if (requestUrl != null) {
                                return processOverrideUrlLoading(view, requestUrl);
                            }
                            return false;
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {

                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                        }

                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                SslError error) {
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
                        }

                        @Override
                        public boolean onRenderProcessGone(WebView view,
                                RenderProcessGoneDetail detail) {
                            return false;
                        }

                        @Override
                        public void onJavaScriptCall(String cmd, Map<String, String> data) {
                            // This uses the constructor argument, not the field, so
                            // setFpNoticeCmsCallback does not change where JavaScript calls are
                            // sent.
                            if (callback != null) {
                                callback.onJavaScriptCallback(cmd, data);
                            }
                        }
                    });
            FunH5SDK.getInstance().setWebViewClient(mWebView,
                    new FunH5SDK.FunWebViewClient() {

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {

                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            FunLog.v("---------- ObterexNotice | test ----------finish=="
                                    + System.currentTimeMillis());
                            // The view is revealed only here, because the constructor hides it
                            // until the first page finishes.
                            if (mWebView != null && mWebView.getVisibility() != View.VISIBLE) {
                                mWebView.setVisibility(View.VISIBLE);
                            }
                            // Disarms the pending timeout runnable without removing it from the
                            // handler.
                            isTimeOut = false;
                            /**
                             * 链接完成之后 调用这个方法显示weview，然后刷新布局
                             */
                            onWebViewPageFinished(view, url);
                            /**
                             * 链接完成之后 10秒之后关闭加载动画
                             */
                            mHandler.postDelayed(() -> {
                                // If the page already sent fp_closeLoading, the overlay is already
                                // gone and this delayed dismissal is skipped.
                                if (isLoadingTimeOut) {
                                    FPLoadingView.dismissView();
                                }
                            }, TIME_OUT);

                        }

                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                SslError error) {
                            // Any SSL error drops the page and shows the error page; the handler
                            // is not used.
                            loadErrorPage();

                        }


                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
                            loadErrorPage();
                        }

                        @Override
                        public boolean onRenderProcessGone(WebView view,
                                RenderProcessGoneDetail detail) {
                            return false;
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return processOverrideUrlLoading(view, url);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view,
                                WebResourceRequest request) {
                            Uri uri = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                uri = request.getUrl();
                            }
                            String requestUrl = null;
                            if (uri != null) {
                                requestUrl = uri.toString();
                            }
                            if (requestUrl != null) {
                                return processOverrideUrlLoading(view, requestUrl);
                            }
                            return false;
                        }

                        @Override
                        public void onJavaScriptCall(String cmd, Map<String, String> data) {
                            if (callback != null) {
                                callback.onJavaScriptCallback(cmd, data);
                            }
                        }
                    });
            // The subclass hooks run before the web views are attached; layout params set there
            // are kept.
            setWebViewLayoutParams(mWebView);
            setWebViewBackground(mWebView);
            // Falls back to MATCH_PARENT when the subclass hook left the layout params null.
            addView(mWebView, mWebView.getLayoutParams() != null ? mWebView.getLayoutParams()
                    : new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            // The error view is added last, so it is drawn on top of the backdrop and the main
            // view.
            addView(mErrorWebView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            FunLog.d("[FP Notice url:]" + url);
            // Loading starts while both views are hidden; the load result decides which one
            // becomes visible.
            mWebView.loadUrl(url);
            mErrorWebView.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
            setRootViewBackground(mRootView);
            // The timeout is armed only after the load has been started.
            startTimeout(); // 开启计时

        } catch (Throwable e) { // 错误
            closeCurrentView();
            FunLog.e("FPNotice Error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * @return 创建普通模式窗口
     */
    public static FPH5View create(Context context, String url, FPNoticeCallback callback) {
        // Sets the static flag before construction, so it applies to this and every existing
        // instance.
        preload = false; // 准备窗口是否预加载
        return new FPH5ViewImpl(context, url, callback);
    }

    /**
     * @return 创建预加载模式窗口
     */
    public static FPH5View createPreLoad(Context context, String url) {
        preload = true; // 预加模式
        // A preloaded overlay gets no callback, so it forwards no JavaScript calls and reports no
        // onClosed.
        return new FPH5ViewImpl(context, url, null);
    }

    protected abstract FunSizeAdapter initRealSize();


    protected abstract void setWebViewLayoutParams(FunWebView webView);

    protected abstract void setWebViewBackground(FunWebView webView);

    protected abstract void setRootViewBackground(View view);

    protected abstract void onWebViewPageFinished(WebView view, String url);

    /**
     * 窗口移除时释放WebView并通知回调
     */
    @Override
    protected void onDetached() {
        FunLog.d("FPNotice onDetached prelaod:" + preload);
        // Removes the pending timeout, error-page and loading-dismiss tasks so none of them touch
        // the web views after they are destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mWebView = FunWebView.destroyWebView(this, mWebView);
        mErrorWebView = FunWebView.destroyWebView(this, mErrorWebView);
        if (null != fpNoticeCmsCallback) {
            fpNoticeCmsCallback.onClosed();
        }
    }

    // 当webView页面不能打开的时候加载本地错误页面
    private void loadErrorPage() {
        if (mErrorWebView != null) {
            mWebView.setVisibility(View.GONE);
            // Loading about:blank clears the failed page from the main view.
            mWebView.loadUrl("about:blank");
            // The error page is revealed after a 1000 ms delay on the handler.
            mHandler.postDelayed(() -> {
                mErrorWebView.setVisibility(View.VISIBLE);
                // 分离url中的查询参数
                String[] urlArr = openUrl.split("[?]");
                if (urlArr.length == 2) { // url带有查询参数时一并传给本地页面
                    // The page is loaded only if the error view has no URL yet, so repeated errors
                    // do not reload it.
                    if (mErrorWebView.getUrl() == null
                            || mErrorWebView.getUrl().isEmpty()) {

                        mErrorWebView.loadUrl("file:///android_asset/fp_cms/index.html"
                                + "?" + urlArr[1]);

                    }
                } else if (mErrorWebView.getUrl() == null
                        || mErrorWebView.getUrl().isEmpty()) {

                    mErrorWebView.loadUrl("file:///android_asset/fp_cms/index.html");

                }
                // 关闭加载框
                FPLoadingView.dismissView();
            }, 1000);
        }
    }

    // 开启计时
    private void startTimeout() {
        isTimeOut = true;
        // Removing any earlier runnable first makes a reload restart the full 10 s window instead
        // of stacking timeouts.
        mHandler.removeCallbacks(webViewTimeout);
        mHandler.postDelayed(webViewTimeout, TIME_OUT);
    }

    // 关闭当前窗口
    protected boolean closeView() {
        closeCurrentView();
        // Returning true tells the WebView the navigation was consumed.
        return true;
    }

    /**
     * 处理页面发出的跳转指令
     */
    private boolean processOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http")) { // 当链接以http 或者 https 开头的时候按路径处理
            String path = Uri.parse(url).getPath();
            switch (path) {
                case "/fp_closeH5View": { // 关闭h5view
                    return closeView();
                }
                // Both views are hidden again, so the reloaded page is only revealed by
                // onPageFinished or an error. The navigation is consumed even when mWebView is
                // null.
                case "/fp_reloadH5View": { // 重新刷新
                    FPLoadingView.showView(); // 加载框
                    if (mWebView != null) {
                        mWebView.setVisibility(View.GONE);
                        mErrorWebView.setVisibility(View.GONE);
                        mWebView.loadUrl(openUrl); // 重新加载
                        startTimeout(); // 开启加载时间
                    }
                    return true;
                }
                case "/fp_closeLoading": { // 关闭Loading动画
                    // Clearing the flag makes the delayed dismissal from onPageFinished do
                    // nothing; the overlay is closed right away instead.
                    isLoadingTimeOut = false;
                    FPLoadingView.dismissView();
                    return true;
                }
                default: {
                    // An unknown path returns false, so the WebView loads it normally.
                    return false;
                }

            }
        } else {
            /**
             * 其他协议下的跳转 并做了一些兼容
             */
            if (url.contains("/fp_closeH5View")) {
                return closeView();
            } else if (url.contains("fp_reloadH5View")) {
                if (mWebView != null) {
                    FPLoadingView.showView();
                    mWebView.setVisibility(View.GONE);
                    mErrorWebView.setVisibility(View.GONE);
                    mWebView.loadUrl(openUrl);
                    startTimeout();
                }
                return true;
            } else if (url.contains("/fp_closeLoading")) {
                isLoadingTimeOut = false;
                FPLoadingView.dismissView();
                return true;
            }
        }
        // A URL with another scheme and none of the markers is left to the WebView.
        return false;
    }

    public FPNoticeCallback getFpNoticeCmsCallback() {
        return fpNoticeCmsCallback;
    }

    /**
     * Only affects the onClosed notification; JavaScript forwarding keeps the callback given to
     * the constructor.
     */
    public void setFpNoticeCmsCallback(FPNoticeCallback fpNoticeCmsCallback) {
        this.fpNoticeCmsCallback = fpNoticeCmsCallback;
    }
}

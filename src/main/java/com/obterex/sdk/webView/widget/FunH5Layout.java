/*
 * Hosts a FunH5WebView in a full-screen or floating view group, with an optional bottom navigation
 * bar, a spinning loading indicator and an error overlay. show or showFloat builds the layout and
 * installs a WebViewClient. That client drives the loading and error states, routes special URLs
 * and serves marked requests from assets; both entry points then append safe-area parameters to
 * http URLs and load them. Links with a /fp_commonProtocol path and calls from the page through
 * the JSObject reach the WebViewCallback, and detaching reports onClosed to the same callback. The
 * tab bar has to exist before initWebView runs so the web view can be placed above it.
 */
package com.obterex.sdk.webView.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.sdk.webView.FunWebSDK;
import com.obterex.sdk.webView.bean.JSObject;
import com.obterex.sdk.webView.interfaces.WebViewCallback;
import com.obterex.sdk.webView.util.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Also the click listener for the four navigation buttons created in initTabView.
 */
public class FunH5Layout extends FunViewGroup<FunH5Layout> implements View.OnClickListener {

    private static final String TAG = "FunH5SDK:{0}";
    private static final String INJECTION_TOKEN = "android_asset_font/";

    /**
     * One web view is created per layout and reused by every later show call; close destroys it.
     */
    private final FunH5WebView webView;
    private final WebViewCallback callback;

    /**
     * These views are created lazily. tabView stays null unless navigationType is 1 or 2.
     */
    private LinearLayout errorView;
    private ImageView loadingView;
    private ViewGroup tabView;

    private ImageButton closeBtn, refreshBtn, forwardBtn, backoffBtn;

    /**
     * Picks a landscape reference size of 1334x750, replaced by 750x1334 when the size adapter
     * reports a screen taller than it is wide.
     */
    public FunH5Layout(Context context, WebViewCallback callback) {
        super(context);
        this.callback = callback;
        webView = new FunH5WebView(context);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // A generated id is required because the error overlay's RelativeLayout rules align to
        // webView.getId().
        webView.setId(FunResUtil.generateViewId());

        setAxureSize(1334, 750);
        if (getSizeAdapter().scHeight() > getSizeAdapter().scWidth()) {
            setAxureSize(750, 1334);
        }

        setCancelable(true);
        // The page reaches the callback through this JS object (window.FunWebSDK).
        setJSObject("FunWebSDK", new JSObject(context, this, callback));
    }

    @SuppressLint("JavascriptInterface")
    public void setJSObject(String jsCallName, JSObject jsObject) {
        // Ignores an empty name or a null object. Otherwise the name becomes the global JavaScript
        // identifier through which the page calls the object's exposed methods.
        if (TextUtils.isEmpty(jsCallName) || jsObject == null) return;
        if (webView != null) {
            webView.addJavascriptInterface(jsObject, jsCallName);
        }
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        if (callback != null) {
            callback.onClosed();
        }
    }

    /**
     * Hides the layout at once. It destroys the web view and removes this view only while the
     * layout still has a ViewGroup parent, so a call on a detached layout just hides it.
     */
    public void close() {
        setVisibility(View.GONE);
        if (getParent() instanceof ViewGroup) {
            FunWebView.destroyWebView(this, webView);
            closeCurrentView();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void show(String url, Map<String, Object> map) {
        if (getParent() == null) {
            // Falls back to black when the map has no backgroundColor.
            int background = Tools.getValueInMap(map, "backgroundColor", Color.parseColor("#000000"));
            setBackgroundColor(background);

            int type = Tools.getValueInMap(map, "navigationType", 0); // 0不显示，1浮标模式, 2跟随模式
            if (type == 1 || type == 2) {
                // The tab bar is built before initWebView so the web view's ABOVE rule can refer
                // to its id.
                initTabView(map);
            }
            initWebView(map);
            // In follow mode the bar hides while scrolling and returns once scrolling pauses. Each
            // scroll event cancels a pending show, posts a hide after 100 ms and a show after 400
            // ms, so a steady stream of events keeps it hidden.
            if (type == 2) {
                final Runnable visible = () -> {
                    if (tabView != null) {
                        tabView.setVisibility(VISIBLE);
                    }
                };
                final Runnable gone = () -> {
                    // Leaves a bar that onPageEnd made INVISIBLE alone, so it keeps its space
                    // instead of collapsing to GONE.
                    if (tabView != null && tabView.getVisibility() != INVISIBLE) {
                        tabView.setVisibility(GONE);
                    }
                };
                webView.setScrollChangeListener(new FunH5WebView.OnScrollChangeListener() {
                    @Override
                    public void onPageEnd(int l, int t, int oldl, int oldt) {
                        // At the bottom, a pending hide is cancelled and the bar is made INVISIBLE
                        // so it keeps its space. If it was showing, the web view scrolls to the
                        // very bottom. The bar becomes visible again 800 ms later.
                        removeCallbacks(gone);
                        if (tabView != null) {
                            boolean wasVisible = tabView.getVisibility() == VISIBLE;
                            tabView.setVisibility(INVISIBLE);
                            if (wasVisible) {
                                webView.pageDown(true);
                            }
                            postDelayed(visible, 800);
                        }
                    }

                    @Override
                    public void onPageTop(int l, int t, int oldl, int oldt) {
                    }

                    @Override
                    public void onScrollChanged(int l, int t, int oldl, int oldt) {
                        removeCallbacks(visible);
                        postDelayed(gone, 100);
                        postDelayed(visible, 400);
                    }
                });
            }
            // Reached only on the first setup, because a layout that already has a parent skips
            // this block.
            FunViewManager.showView(this);
        }
        url = addCommonParams(url);
        webView.loadUrl(url);
        setVisibility(View.VISIBLE);
    }

    /**
     * Floating variant with no tab bar. The layout is placed at (x, y) with the given size through
     * margin params; unlike show, there is no parent check and no visibility change here.
     */
    public void showFloat(String url, Map<String, Object> map, int x, int y, int width, int height) {
        initWebView(map);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, height);
        params.setMargins(x, y, 0, 0);
        setLayoutParams(params);
        url = addCommonParams(url);
        webView.loadUrl(url);
        FunViewManager.showView(this);
    }

    @Override
    public void onClick(View v) {
        FunLog.d(TAG, "[onClick]");
        // Close goes through FunWebSDK with this layout's key rather than calling close()
        // directly.
        if (v == closeBtn) {
            FunWebSDK.closeWebView(getKey());

        } else if (v == refreshBtn) {
            // Refresh also hides the error overlay, so the web view shows again while reloading.
            if (errorView != null) {
                errorView.setVisibility(GONE);
            }
            webView.reload();
        } else if (v == forwardBtn) {
            // When history cannot move, the tap only disables the button. onPageFinished enables
            // it again from canGoForward or canGoBack.
            if (webView.canGoForward()) {
                webView.goForward();
            } else {
                forwardBtn.setEnabled(false);
            }
        } else if (v == backoffBtn) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                backoffBtn.setEnabled(false);
            }
        }
    }

    /**
     * Makes the web view fill the layout, above the tab bar when one exists; an already attached
     * web view only gets new params. It then makes sure the error overlay exists, starts the
     * spinner and installs a fresh WebViewClient, replacing any earlier one.
     */
    private void initWebView(Map<String, Object> map) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (tabView != null) {
            params.addRule(RelativeLayout.ABOVE, tabView.getId());
        }

        if (webView.getParent() != null) {
            webView.setLayoutParams(params);
        } else {
            addView(webView, params);
        }

        // Runs after the web view is added, so the overlay's alignment rules refer to a sibling in
        // this RelativeLayout.
        initErrorView();

        showLoading();

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                FunLog.d(TAG, "[onPageStarted|]" + url);
                super.onPageStarted(view, url, favicon);
                // Every new navigation restarts the spinner; showLoading ignores the call if the
                // spinner is already running.
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                FunLog.d(TAG, "[onPageFinished|]" + url);
                super.onPageFinished(view, url);
                // Stops the spinner, clears or hides the error overlay, reveals the tab bar and
                // syncs the back and forward buttons with the history.
                hideLoading();
                hideErrorView(url);
                if (tabView != null) {
                    tabView.setVisibility(VISIBLE);
                }
                if (forwardBtn != null) {
                    forwardBtn.setEnabled(webView.canGoForward());
                }
                if (backoffBtn != null) {
                    backoffBtn.setEnabled(webView.canGoBack());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errCode, String description, String url) {
                FunLog.d(TAG, "[onReceivedError old|]" + url);
                super.onReceivedError(view, errCode, description, url);

                showErrorView(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // isForMainFrame needs API 21. Only main-frame failures show the overlay, so a
                // broken sub-resource such as an image leaves the page visible.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.isForMainFrame()) {
                        FunLog.d(TAG, "[onReceivedError new|]" + request.getUrl());
                        showErrorView(request.getUrl().toString());
                    }
                }


            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.isForMainFrame()) {
                        FunLog.d(TAG, "[onReceivedHttpError new|]" + request.getUrl());
                        showErrorView(request.getUrl().toString());
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                FunLog.d(TAG, "[onReceivedSslError|]");
                // The base implementation cancels the load through the handler, and the overlay is
                // then shown for the failing URL.
                super.onReceivedSslError(view, handler, error);

                showErrorView(error.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                FunLog.d(TAG, "[setWebViewClient|shouldOverrideUrlLoading] url:" + url);
                // Special paths come first. Other http URLs take the default result and load in
                // this web view. Every other scheme is consumed here, and only URLs starting with
                // fp are handed to the system as an ACTION_VIEW intent.
                if (overrideUrlLoading(null, url)) {
                    return true;
                }
                if (url.startsWith("http")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    if (url.startsWith("fp")){
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            FunSdk.getActivity().startActivity(intent);
                            // About 300 ms after the intent is started, the host activity's task
                            // is moved to the background.
                            postDelayed(() -> FunSdk.getActivity().moveTaskToBack(true), 300);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                    // Returning true stops the web view from trying to load a non-http scheme
                    // itself.
                    return true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // getUrl needs API 21. Only the special paths are consumed here; everything else
                // goes to the base implementation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    FunLog.d(TAG, "[setWebViewClient|new shouldOverrideUrlLoading] url:" + request.getUrl());
                    if (overrideUrlLoading(request.getUrl(), request.getUrl().toString())) {
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    // On any failure, such as a missing asset, the exception is logged and the
                    // request falls through to the normal load. Found assets are served with a
                    // generic binary MIME type.
                    if (url.contains(INJECTION_TOKEN)) {
                        try {
                            int index = url.indexOf(INJECTION_TOKEN);
                            String assetUrl = url.substring(index + INJECTION_TOKEN.length());
                            InputStream inputStream = view.getContext().getAssets().open(assetUrl);
                            return new WebResourceResponse("application/octet-stream", "UTF8", inputStream);
                        } catch (Exception e) {
                            FunLog.w("[FPWebViewClient|shouldInterceptRequest]", e);
                        }
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Same asset lookup for the request overload, but only IOException is caught, and
                // the layout's context opens the assets.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    if (url.contains(INJECTION_TOKEN)) {
                        try {
                            int index = url.indexOf(INJECTION_TOKEN);
                            String assetUrl = url.substring(index + INJECTION_TOKEN.length());
                            InputStream inputStream = getContext().getAssets().open(assetUrl);
                            return new WebResourceResponse("application/octet-stream", "UTF8", inputStream);
                        } catch (IOException e) {
                            FunLog.e("KGNoticeView|shouldInterceptRequest Exception ==> ", "", e);
                        }
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        });
    }

    private boolean overrideUrlLoading(Uri uri, String urlData) {
        FunLog.i(TAG, "[overrideUrlLoading]==> url: ", urlData);
        if (uri == null) {
            // The String overload passes no Uri, so it is parsed here.
            uri = Uri.parse(urlData);
        }
        String path = uri.getPath();
        // opaque URIs such as mailto: or tel: have no path
        if (path == null) {
            return false;
        }
        if (path.contains("/fp_systemBrowser")) {
            String url = uri.getQueryParameter("fp_url");
            Tools.openBrowser(getContext(), url);
            return true;
        } else if (path.contains("/fp_commonProtocol")) {
            Set<String> names = uri.getQueryParameterNames();
            String function = "";
            Map<String, Object> paramMap = new HashMap<>();
            for (String key : names) {
                if ("fp_func".equals(key)) {
                    function = uri.getQueryParameter(key);
                } else {
                    // getQueryParameter returns the first value, so a repeated key keeps only its
                    // first value.
                    paramMap.put(key, uri.getQueryParameter(key));
                }
            }

            if (callback != null) {
                callback.callback(function, paramMap);
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the bar only once: a 72-unit strip at the bottom with 50-unit square buttons. Back
     * sits at the start with a 24 margin, forward 78 after back, refresh in the centre and close
     * at the end with a 24 margin.
     */
    private void initTabView(Map<String, Object> map) {
        if (tabView == null) {
            RelativeLayout contentView = new RelativeLayout(getContext());
            contentView.setId(FunResUtil.generateViewId());
            contentView.setBackgroundColor(Color.parseColor("#232323"));

            int size = realSize(50);
            // 回退按钮
            backoffBtn = new ImageButton(getContext());
            backoffBtn.setId(FunResUtil.generateViewId());
            backoffBtn.setOnClickListener(this);
            Drawable backoffBg = Tools.getClickDrawable(
                    FunResUtil.getDrawable("fun_h5_backoff"),
                    FunResUtil.getDrawable("fun_h5_backoff_pressed"),
                    FunResUtil.getDrawable("fun_h5_backoff_un_enable")
            );
            backoffBtn.setBackground(backoffBg);
            // Back and forward start disabled until onPageFinished reports history.
            backoffBtn.setEnabled(false);
            RelativeLayout.LayoutParams backoffParams = new RelativeLayout.LayoutParams(size, size);
            backoffParams.addRule(RelativeLayout.CENTER_VERTICAL);
            int margin = realSize(24);
            // From API 17 the start and end rules follow layout direction; older versions use left
            // and right.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                backoffParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                backoffParams.setMarginStart(margin);
            } else {
                backoffParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                backoffParams.setMargins(margin, 0, 0, 0);
            }
            contentView.addView(backoffBtn, backoffParams);

            forwardBtn = new ImageButton(getContext());
            forwardBtn.setId(FunResUtil.generateViewId());
            forwardBtn.setOnClickListener(this);
            Drawable forwardBg = Tools.getClickDrawable(
                    FunResUtil.getDrawable("fun_h5_forward"),
                    FunResUtil.getDrawable("fun_h5_forward_pressed"),
                    FunResUtil.getDrawable("fun_h5_forward_un_enable")
            );
            forwardBtn.setBackground(forwardBg);
            forwardBtn.setEnabled(false);
            RelativeLayout.LayoutParams forwardParams = new RelativeLayout.LayoutParams(size, size);
            forwardParams.addRule(RelativeLayout.CENTER_VERTICAL);
            int forwardMargin = realSize(78);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                forwardParams.addRule(RelativeLayout.END_OF, backoffBtn.getId());
                forwardParams.setMarginStart(forwardMargin);
            } else {
                forwardParams.addRule(RelativeLayout.RIGHT_OF, backoffBtn.getId());
                forwardParams.setMargins(forwardMargin, 0, 0, 0);
            }

            contentView.addView(forwardBtn, forwardParams);

            refreshBtn = new ImageButton(getContext());
            refreshBtn.setId(FunResUtil.generateViewId());
            refreshBtn.setOnClickListener(this);
            Drawable refreshBg = Tools.getClickDrawable(
                    FunResUtil.getDrawable("fun_h5_refresh"),
                    FunResUtil.getDrawable("fun_h5_refresh_pressed"),
                    0
            );
            refreshBtn.setBackground(refreshBg);
            RelativeLayout.LayoutParams refreshParams = new RelativeLayout.LayoutParams(size, size);
            refreshParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentView.addView(refreshBtn, refreshParams);

            closeBtn = new ImageButton(getContext());
            closeBtn.setId(FunResUtil.generateViewId());
            closeBtn.setOnClickListener(this);
            Drawable closeBg = Tools.getClickDrawable(
                    FunResUtil.getDrawable("fun_h5_close"),
                    FunResUtil.getDrawable("fun_h5_close_pressed"),
                    0
            );
            closeBtn.setBackground(closeBg);
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(size, size);
            closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                closeParams.setMarginEnd(margin);
            } else {
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                closeParams.setMargins(0, 0, margin, 0);
            }
            contentView.addView(closeBtn, closeParams);

            // Assigned before the bar is added, because initWebView reads tabView to place the web
            // view above it.
            tabView = contentView;

            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, realSize(72));
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(contentView, contentParams);
        }
    }

    /**
     * Created once and hidden. It is a translucent layer with a centred error image, aligned to
     * the web view's four edges so it covers the web view but not the tab bar.
     */
    private void initErrorView() {
        if (errorView == null) {
            errorView = new LinearLayout(getContext());
            errorView.setVisibility(GONE);
            errorView.setGravity(Gravity.CENTER);
            errorView.setBackgroundColor(Color.parseColor("#30000000"));
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(FunResUtil.getDrawable("fun_h5_err"));
            errorView.addView(imageView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                errorParams.addRule(RelativeLayout.ALIGN_START, webView.getId());
                errorParams.addRule(RelativeLayout.ALIGN_END, webView.getId());
            } else {
                errorParams.addRule(RelativeLayout.ALIGN_LEFT, webView.getId());
                errorParams.addRule(RelativeLayout.ALIGN_RIGHT, webView.getId());
            }
            errorParams.addRule(RelativeLayout.ALIGN_TOP, webView.getId());
            errorParams.addRule(RelativeLayout.ALIGN_BOTTOM, webView.getId());
            addView(errorView, errorParams);
        }
    }

    private void showLoading() {
        // Added lazily after the web view, so it draws above it, centred in the layout.
        if (loadingView == null) {
            loadingView = new ImageView(getContext());
            loadingView.setImageResource(FunResUtil.getDrawable("fun_h5_loading"));
            int size = realSize(64);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(loadingView, params);
        }
        // An attached animation means the spinner is already running, so repeated onPageStarted
        // calls do not restart it. hideLoading clears the animation so the next call starts
        // afresh.
        if (loadingView.getAnimation() != null) {
            return;
        }
        loadingView.setVisibility(VISIBLE);
        // One counter-clockwise turn about the centre every 2000 ms, repeated without end.
        RotateAnimation animation = new RotateAnimation(
                0, -360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        );
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new DecelerateInterpolator());
        loadingView.setAnimation(animation);
        animation.start();
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.clearAnimation();
            loadingView.setVisibility(GONE);
        }
    }

    private void showErrorView(final String url) {
        initErrorView();
        // The failing URL is stored as the tag for hideErrorView. INVISIBLE rather than GONE keeps
        // the web view's bounds, which the overlay is aligned to.
        errorView.setTag(url);
        errorView.setVisibility(VISIBLE);
        webView.setVisibility(INVISIBLE);
    }

    /**
     * onPageFinished also fires for a page that failed. If the finished URL equals the tagged one,
     * the overlay stays and only the tag is cleared. Example: a.html fails and is tagged,
     * finishing a.html clears the tag, and then finishing b.html hides the overlay and shows the
     * web view.
     */
    private void hideErrorView(String url) {
        if (errorView != null) {
            if (url.equals(errorView.getTag())) {
                errorView.setTag(null);
            } else {
                errorView.setVisibility(GONE);
                webView.setVisibility(VISIBLE);
            }
        }
    }

    private String addCommonParams(String url) {
        if (url.startsWith("http")) {
            String join = url.contains("?") ? "&" : "?";
            Rect rect = Tools.getMaxNotchWidth();
            url += join + "topSafe=" + rect.top + "&bottomSafe=" + rect.bottom +
                    "&leftSafe=" + rect.left + "&rightSafe=" + rect.right;
        }
        return url;
    }

    /**
     * Prefers the callback's view key and falls back to getViewId when there is no callback.
     */
    public String getKey() {
        if (callback != null) {
            return callback.getViewKey();
        }
        return getViewId();
    }

    @Override
    public String getGroupId() {
        return "FunH5Layout";
    }

}

/*
 * Concrete notice overlay used by both factory methods of FPH5View. It keeps the web view
 * full-size, darkens the backdrop, and makes itself visible and re-laid-out once the page finishes
 * loading.
 */
package com.obterex.fpsdk.notice.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.fpsdk.notice.FPNoticeCallback;

/**
 * 告示窗口
 */
public class FPH5ViewImpl extends FPH5View {
    FPH5ViewImpl(Context context, String url, FPNoticeCallback callback) {
        super(context, url, callback);
    }

    /**
     * 控件大小
     */
    @Override
    protected FunSizeAdapter initRealSize() {
        // Passes the values 750 and 1334 to FunSizeAdapter.obtain; the base class stores the
        // result as mSizeAdapter.
        return FunSizeAdapter.obtain(750, 1334);
    }

    /**
     * Leaving the layout params unset makes the base class add the web view as MATCH_PARENT.
     */
    @Override
    protected void setWebViewLayoutParams(FunWebView webView) { // 不调整WebView布局

    }

    @Override
    protected void setWebViewBackground(FunWebView webView) {

    }

    @Override
    protected void setRootViewBackground(View view) { // 设置告示面板背景
        // ARGB 0x50 alpha is about 31% opaque black.
        view.setBackgroundColor(Color.parseColor("#50000000"));
    }

    @Override
    protected void onWebViewPageFinished(WebView view, String url) { // 页面完全加载之后重新调用布局方法
        // Runs on every page finish, including after reloads.
        this.setVisibility(View.VISIBLE);
        this.requestLayout();
    }
}

/*
 * Full-screen page that hands the pending delete account callback over when it is shown. Title and
 * link come from the inherited mTitleText and mHtmlPath. The layout is an 88-unit title bar with a
 * right-aligned Close, over a web view that fills the rest. Close only calls closeCurrentView.
 */
package com.obterex.sdk.privacy.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.sdk.privacy.delete_account.DeleteCallbackManager;

/**
 * Full-screen page: a title bar with a close button over the web view that loads the link.
 */
final class ShowHtmlViewImpl extends ShowHtmlView {

    ShowHtmlViewImpl(Context context, Object[] params) {
        super(context, params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The pending callback takes effect only once the page is attached to a window. Any close
        // reported before this goes to the previous callback.
        DeleteCallbackManager.getInstance().onPageShown();
    }

    @Override
    protected void setSizeAdapter() {
        // The design canvas follows the orientation at the time this runs; it is not updated
        // afterwards.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setAxureSize(750, 1334);
        } else {
            setAxureSize(1334, 750);
        }
    }

    @Override
    protected void setRootBackground(View root) {
        root.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void initView(Context context, FunWebView contentFunWeb) {
        RelativeLayout titleBar = new RelativeLayout(context);
        titleBar.setId(FunResUtil.generateViewId());
        titleBar.setBackgroundColor(Color.rgb(245, 245, 245));
        // The bar needs an id because the web view is placed BELOW it.
        addView(titleBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realSize(88)));

        TextView title = new TextView(context);
        title.setTextColor(Color.parseColor("#111111")); // ignoreI18N
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        title.setText(mTitleText);
        RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        titleLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The title is centred in the whole bar, so it does not move for the Close button.
        titleBar.addView(title, titleLayout);

        TextView close = new TextView(context);
        close.setTextColor(Color.parseColor("#FF5A00")); // ignoreI18N
        close.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30));
        close.setGravity(Gravity.CENTER);
        close.setPadding(realSize(30), 0, realSize(30), 0);
        close.setText(FunResUtil.getString("fp_privacy_policy__close"));
        RelativeLayout.LayoutParams closeLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        closeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleBar.addView(close, closeLayout);
        // Close reports nothing itself; the delete result goes through DeleteCallbackManager.
        close.setOnClickListener(v -> closeCurrentView());

        RelativeLayout.LayoutParams webLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webLayout.addRule(RelativeLayout.BELOW, titleBar.getId());
        // The web view fills all the space under the bar.
        addView(contentFunWeb, webLayout);
        // With a null or empty path the web view stays blank.
        if (mHtmlPath != null && !mHtmlPath.isEmpty()) {
            contentFunWeb.loadUrl(mHtmlPath);
        }
    }
}

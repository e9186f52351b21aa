/*
 * Displays a small badge with fixed text in the bottom end corner of the current activity. One
 * static instance is created lazily from FunSdk's activity. It is sized against a 750×1334 design
 * grid, swapped for landscape, and takes its layout direction from the app language. showView adds
 * the badge through FunViewManager on the UI thread only when it isn't already shown.
 * closeCurrentView detaches it from its parent, but the static instance is kept for reuse.
 */
package com.obterex.sdk.fpx.platform.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

public class PlatformIsDebugTipsView extends FunViewGroup<PlatformIsDebugTipsView> {

    public static PlatformIsDebugTipsView view;

    /**
     * Not synchronized; showView calls it only from the UI thread through ThreadUtil.runOnUI.
     */
    public static PlatformIsDebugTipsView getInstance() {
        if (view == null) {
            view = new PlatformIsDebugTipsView(FunSdk.getActivity());
        }
        return view;
    }

    private Configuration configuration;

    private PlatformIsDebugTipsView(Context context) {
        super(context);
        if (configuration == null) {
            configuration = FunSdk.getActivity().getResources().getConfiguration();
        }
        // The orientation is read only once, so the badge keeps the design size chosen here after
        // a later rotation.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) { //纵屏
            super.setAxureSize(750, 1334);
        } else {
            super.setAxureSize(1334, 750);
        }
        setGroupAndViewId("platform", "debugTipsView");

        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        setCancelable(false);
        initView();
    }

    public static void showView() {
        ThreadUtil.runOnUI(() -> {
            PlatformIsDebugTipsView view = getInstance();
            // isShown is false once the badge has been removed from its parent, so the next call
            // shows a closed badge again.
            if (!view.isShown()) {
                FunViewManager.showView(view);
            }
        });
    }

    private void initView() {
        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout layout = new LinearLayout(getContext());
        // Anchors the badge to the bottom and end edges, with a 20-unit design margin converted
        // through getSizeAdapter.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginEnd(getSizeAdapter().realSize(20.f));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(getSizeAdapter().realSize(5f));
        // This ARGB value has alpha 0x88, giving a semi-transparent black behind the white text.
        gradientDrawable.setColor(Color.parseColor("#88000000"));
        layout.setBackground(gradientDrawable);
        addView(layout);


        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        textView.setText("sndbox:2.17.1");
        layout.addView(textView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void closeCurrentView() {
        // Posting runs the removal on the UI thread after pending work. A badge whose parent isn't
        // a ViewGroup is left in place.
        post(() -> {
            ViewParent viewParent = getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(viewImpl());
            }
        });
    }
}

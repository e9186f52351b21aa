/*
 * A full-screen loading overlay with a spinning icon and a label. Its static methods do their UI
 * work on the main thread: showView builds a new instance, shows it through FunViewManager and
 * fades it in, while dismissView closes the view registered under the "cms" group and PAGE_ID.
 * Because closing goes by id rather than by instance, any dismiss call closes whichever loading
 * overlay is showing at that time.
 */
package com.obterex.fpsdk.notice.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.fpsdk.notice.utils.AnimationUtils;
import com.obterex.sdk.img_loader.ImgLoader;

public class FPLoadingView extends FunViewGroup<FPLoadingView> {
    /**
     * Used both to register the view and to close it, so the two must match.
     */
    private static final String PAGE_ID = "fp_usercenter_loading";

    public FPLoadingView(Context context) {
        super(context);
        // 设置设计稿尺寸
        super.setAxureSize(1332, 750);
        setGroupAndViewId("cms", PAGE_ID);
        setCancelable(true);
        initView();
    }

    // 显示加载 框
    public static void showView() {
        // 主线程操作UI
        ThreadUtil.runOnUI(() -> {
            // Each call builds a fresh instance from the SDK's current activity.
            FPLoadingView loading = new FPLoadingView(FunSdk.getActivity());
            // 展示窗口
            FunViewManager.showView(loading);
            // 设置动画
            loading.startAnimation(AnimationUtils.setAlphaAnimation(0,
                    1));
        });
    }

    // Shows the overlay and closes it after millis, if nothing has closed it before.
    public static void showViewAutoClose(long millis) {
        showView();
        // The delayed dismissal goes by id, so it also closes an overlay that a later showView
        // call put up.
        ThreadUtil.runOnUI(FPLoadingView::dismissView, millis);
    }

    //  关闭
    public static void dismissView() {
        ThreadUtil.runOnUI(() -> FunViewManager.closeView("cms",
                PAGE_ID));
    }

    // 初始化布局
    private void initView() {
        // ARGB 0x30 alpha is about 19% opaque black.
        setBackgroundColor(Color.parseColor("#30000000"));
        LinearLayout l = new LinearLayout(getContext());
        l.setOrientation(LinearLayout.VERTICAL);// 垂直布局
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        l.setLayoutParams(layoutParams);
        l.setGravity(Gravity.CENTER);
        addView(l); // 添加

        ImageView iv = new ImageView(getContext());
        ImgLoader.load("android_asset://fp_cms/fp__cms_loading.png").asDrawable().into(iv); // 加载本地图标
        // The spin repeats endlessly until the view is removed.
        iv.startAnimation(AnimationUtils.setRotateAnimation());
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                getSizeAdapter().realSize(80),
                getSizeAdapter().realSize(80));// 设置ImgView的布局方式

        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11); // 字号，单位dp
        // Shows the English label when FunSdk.isGlobal() is true, and the Chinese one otherwise.
        if (FunSdk.isGlobal()) {
            text.setText("loading...");
        } else {
            text.setText("加载中...");
        }
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, getSizeAdapter().realSize(20), 0, 0);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                getSizeAdapter().realSize(200),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        l.addView(iv, iconParams);
        l.addView(text, textParams);
        // A tap anywhere on the overlay closes every view in the "cms" group, not just this one.
        setOnClickListener(v -> FunViewManager.closeAllView("cms"));
    }
}

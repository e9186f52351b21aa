/*
 * Builds a toolbar row in code with a centered logo, a close button on the end side and, when
 * showBack is true, a back arrow on the start side. Every size goes through sz.realSize, so the
 * design units scale to the device. The logo prefers a custom image whose path is stored in shared
 * preferences, and falls back to one of two bundled assets chosen by
 * FunLanguageUtils.isAPPGlobal(). The click lambdas read the listener fields at click time, so the
 * listeners can be set after construction.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.upload.utils.ImageFactory;

public class ToolbarViewNew extends RelativeLayout {
    /**
     * Read inside the close button's click lambda; while it is null, a close click only hides the
     * keyboard.
     */
    private View.OnClickListener closedListener;
    private View.OnClickListener backListener;

    public ToolbarViewNew(Context context, FunSizeAdapter sz, boolean showBack) {
        super(context);
        init(context, sz, showBack);
    }

    /**
     * Each call adds a new set of child views with addView; the constructor calls it once.
     */
    public void init(Context context, FunSizeAdapter sz, boolean showBack) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sz.realSize(90)));

        ImageView titleLogoIV = new ImageView(context);
        LayoutParams layoutParamsLogoIV = new LayoutParams(sz.realSize(268), sz.realSize(90));
        layoutParamsLogoIV.addRule(CENTER_HORIZONTAL);
        // The 90-unit side margins equal the 90-unit width of the close button, so the logo stays
        // clear of it.
        layoutParamsLogoIV.setMargins(sz.realSize(90), sz.realSize(20), sz.realSize(90), 0);

        Bitmap bitmap = null;

        // The empty default means no custom icon is stored; bitmap then stays null and the bundled
        // asset is used.
        String customIconPath = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.USER_CENTER_ICON_PATH, "");
        if (!TextUtils.isEmpty(customIconPath)) {
            try {
                // The size passed here is in raw pixels, not scaled by sz; any exception is only
                // logged and leaves bitmap null, which triggers the fallback below.
                bitmap = ImageFactory.getSmallBitmap(customIconPath, 536, 170);
            } catch (Exception e) {
                FunLog.w("ToolbarViewNew==" + e);
            }
        }
        String ICON_LOGO;
        if (!FunLanguageUtils.isAPPGlobal()) {
            ICON_LOGO = "android_asset://fp_res/fp__logo_default_cn.png";
        } else {
            ICON_LOGO = "android_asset://fp_res/fp__logo_default.png";
        }
        if (bitmap != null) {
            titleLogoIV.setImageBitmap(bitmap);
        } else {
            ImgLoader.load(ICON_LOGO).into(titleLogoIV);
        }
        addView(titleLogoIV, layoutParamsLogoIV);

        ImageView closeBtnIV = new ImageView(context);
        String ICON_CLOSE = "android_asset://fp_res/fp__toolbar_close.png";
        ImgLoader.load(ICON_CLOSE).into(closeBtnIV);
        LayoutParams layoutParamsCloseIV = new LayoutParams(sz.realSize(90), sz.realSize(90));
        // With 33 units of padding on every side of the 90-unit square, the icon is drawn in the
        // inner 24 units (90 - 2 * 33).
        closeBtnIV.setPadding(sz.realSize(33), sz.realSize(33), sz.realSize(33), sz.realSize(33));
        layoutParamsCloseIV.addRule(CENTER_VERTICAL);
        // ALIGN_PARENT_END puts the button on the right in left-to-right layouts and on the left
        // in right-to-left layouts.
        layoutParamsCloseIV.addRule(ALIGN_PARENT_END);
        closeBtnIV.setOnClickListener(v -> {
            if (closedListener != null) {
                closedListener.onClick(v);
            }
            // Runs after the listener and also when no listener is set.
            hideKeyBoard(closeBtnIV);
        });
        addView(closeBtnIV, layoutParamsCloseIV);

        if (showBack) {
            String ICON_BACK = "android_asset://fp_res/fp__back.png";
            ImageView backIV = new ImageView(context);
            ImgLoader.load(ICON_BACK).autoMirrored().into(backIV);
            LayoutParams layoutParamsBackIV = new LayoutParams(sz.realSize(20), sz.realSize(33));
            layoutParamsBackIV.addRule(CENTER_VERTICAL);
            layoutParamsBackIV.addRule(ALIGN_START);
            // Keeps the 20x33 arrow 33 units in from the start edge.
            layoutParamsBackIV.setMarginStart(sz.realSize(33));
            backIV.setOnClickListener(v -> {
                if (backListener != null) {
                    backListener.onClick(v);
                }
            });
            addView(backIV, layoutParamsBackIV);
        }

    }

    private void hideKeyBoard(View v) {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, so the call is guarded; HIDE_NOT_ALWAYS leaves the
        // keyboard open if the user opened it explicitly.
        if (manager != null)
            manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void setOnBackListener(View.OnClickListener backListener) {
        this.backListener = backListener;
    }

    public void setOnClosedListener(View.OnClickListener closedListener) {
        this.closedListener = closedListener;
    }
}

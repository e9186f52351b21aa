/*
 * Static helpers for the web view UI: launching the system browser, building pressed and disabled
 * state drawables, reading an int from a loosely typed map, measuring display cutout insets,
 * fitting a design size to the content view, and greying out a disabled view. The helpers that
 * need an Activity look up the current one through FunSdk and fall back to null, 0 or an empty
 * Rect when there is none.
 */
package com.obterex.sdk.webView.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;

import java.util.List;
import java.util.Map;

public class Tools {

    public static void openBrowser(Context context,String url) {
        try {
            // 跳系统浏览器
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets a non-Activity context start the browser; any failure, such as no app
            // handling the link, is logged and swallowed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            FunLog.e("Webview Tools ", e);
        }
    }

    public static Drawable getClickDrawable(int normalId, int pressedId, int disableId) {
        if (FunSdk.getActivity() == null || FunSdk.getActivity().getResources() == null) {
            return null;
        }
        Resources resources = FunSdk.getActivity().getResources();
        return getClickDrawable(resources.getDrawable(normalId), resources.getDrawable(pressedId),
                disableId != 0 ? resources.getDrawable(disableId) : null);
    }

    public static Drawable getClickDrawable(Drawable normal, Drawable pressed, Drawable disable) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first matching state in insertion order, so pressed wins even
        // on a disabled view.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        if (disable != null) {
            drawable.addState(new int[]{android.R.attr.state_enabled}, normal);
            drawable.addState(new int[]{-android.R.attr.state_enabled}, disable);
        } else {
            drawable.addState(new int[]{-android.R.attr.state_pressed}, normal);
        }
        return drawable;
    }


    /**
     * 7 or "7" gives 7; 3.5 or "abc" fail to parse and give defaultVal.
     */
    public static int getValueInMap(Map<String, Object> map, String key, int defaultVal) {
        if (map == null || map.isEmpty()) {
            return defaultVal;
        }
        Object value = map.get(key);
        if (value != null) {
            try {
                if (value instanceof Integer) {
                    return ((Integer) value).intValue();
                } else {
                    return Integer.parseInt(value.toString());
                }
            } catch (Exception e) {
            }
        }
        return defaultVal;
    }

    public static Rect getMaxNotchWidth() {
        Activity activity = FunSdk.getActivity();
        Rect offsetRect = new Rect();

        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // Below API 28, without an Activity, or before the decor view is attached (root
                // insets are null, and the resulting exception is caught here), the Rect stays all
                // zero; its fields are per-side safe insets, not a width.
                DisplayCutout cutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                if (cutout != null) {
                    offsetRect.top = cutout.getSafeInsetTop();
                    offsetRect.bottom = cutout.getSafeInsetBottom();
                    offsetRect.left = cutout.getSafeInsetLeft();
                    offsetRect.right = cutout.getSafeInsetRight();
                }
            } catch (Exception e) {
            }
        }
        return offsetRect;
    }

    private static int findMaxCutout(List<Integer> list) {
        int max = 0;
        // [-3, 5, 2] gives 5; an empty list or one of all negatives gives 0.
        for (int val : list) {
            if (val > max) {
                max = val;
            }
        }
        return max;
    }

    public static float calculateScale(int[] dimens) {
        if (FunSdk.getActivity() == null) {
            return 0;
        }
        ViewGroup content = FunSdk.getActivity().findViewById(android.R.id.content);
        // dimens holds the design width, then the height; content of 1080x1600 with 720x1280 gives
        // min(1.5, 1.25) = 1.25, and an unmeasured content view gives 0.
        return Math.min(1.0f * content.getWidth() / dimens[0], 1.0f * content.getHeight() / dimens[1]);
    }

    public static void setEnabled(View view, boolean enabled) {
        Drawable drawable = view.getBackground();
        // With no background the method returns before view.setEnabled, leaving the enabled state
        // unchanged.
        if (drawable == null) {
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        if (enabled) {
            matrix.setSaturation(1f);
        } else {
            // Saturation 0 renders the background in greyscale; 1 leaves its colors as drawn.
            matrix.setSaturation(0f);
        }
        view.setEnabled(enabled);
        drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}

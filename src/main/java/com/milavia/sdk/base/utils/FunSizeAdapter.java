/*
 * Scales design-draft sizes to the screen by one uniform factor, the smaller of the width and
 * height ratios, so scaled content fits both dimensions. Metrics come from the app context, or
 * from system resources when there is none, and are captured once per obtain() call.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.milavia.sdk.base.FunSdk;

/** Scales design-draft sizes (designWidth x designHeight) to the screen's pixels. */
public final class FunSizeAdapter {
    private final int mScWidth;
    private final int mScHeight;
    private final float mScale;

    private FunSizeAdapter(int designWidth, int designHeight) {
        Context context = FunSdk.getAppContext();
        DisplayMetrics dm = context == null ? Resources.getSystem().getDisplayMetrics() : context.getResources().getDisplayMetrics();
        mScWidth = dm.widthPixels;
        mScHeight = dm.heightPixels;
        // Example: a 750x1334 design on a 1080x1920 screen gives min(1.44, 1.4393) = 1.4393, so
        // realSize(100) returns 144.
        mScale = Math.min(mScWidth / (float) designWidth, mScHeight / (float) designHeight);
    }

    public static FunSizeAdapter obtain(int designWidth, int designHeight) {
        return new FunSizeAdapter(designWidth, designHeight);
    }

    public int realSize(int size) {
        return Math.round(size * mScale);
    }

    public int realSize(float size) {
        return Math.round(size * mScale);
    }

    public float realSizeF(int size) {
        return size * mScale;
    }

    public int scWidth() {
        return mScWidth;
    }

    public int scHeight() {
        return mScHeight;
    }
}

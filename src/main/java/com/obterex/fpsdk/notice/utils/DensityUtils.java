package com.obterex.fpsdk.notice.utils;

import android.content.Context;

/**
 * Screen size helper for the notice animations.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /** The current screen height in pixels (follows the orientation). */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

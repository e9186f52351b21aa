package com.obterex.fpsharesdk.utils;

import android.os.SystemClock;

public final class ClickDelayUtil {
    private static final long MIN_DELAY_MILLIS = 1000;
    private static long lastClickTime;

    private ClickDelayUtil() {
    }

    /**
     * True when the previous accepted click was less than a second ago; such a click is not
     * counted as the new last one.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_DELAY_MILLIS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}

/*
 * Fits text into a box by measuring it with a StaticLayout at decreasing sizes.
 */
package com.milavia.sdk.base.utils;

import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/** Text fitting. */
public final class FunTvUtil {
    private FunTvUtil() {
    }

    /** Sets the text and shrinks its size until it fits width x height (pixels). */
    public static void autoFitText(TextView tv, String text, int width, int height) {
        tv.setText(text);
        // Without a usable box the text is set but its size is left unchanged.
        if (width <= 0 || height <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(tv.getPaint());
        float size = tv.getTextSize();
        // Steps down 1 px per try until the layout height fits or the size is no longer above 8,
        // so very long text ends near 8 px even if it still overflows.
        while (size > 8) {
            paint.setTextSize(size);
            StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).build();
            if (layout.getHeight() <= height) {
                break;
            }
            size -= 1;
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}

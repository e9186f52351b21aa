/*
 * Blurs a snapshot of one view and sets the result as another view's background. The View overload
 * waits for the lower view's next pre-draw so its drawing cache holds real content, then passes
 * that bitmap to the Bitmap overload with downscaling on. The Bitmap overload crops and scales the
 * source into a bitmap the size of the target view, blurs it with the RenderScript blur intrinsic,
 * and sets it as the target's background.
 */
package com.obterex.fpsdk.notice.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewTreeObserver;

public class RSBlur {

    /**
     * @param context   上下文
     * @param lowerView 底层被模糊的View  获取到 bitmap
     * @param upperView 设置背景
     **/
    public static void doBlur(Context context, View lowerView, View upperView) {
        final Context finalContext = context;
        final View finalLowerView = lowerView;
        final View finalUpperView = upperView;
        lowerView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    public boolean onPreDraw() {
                        // The listener removes itself on its first call, so the snapshot and blur
                        // happen only once per doBlur call.
                        finalLowerView.getViewTreeObserver()
                                .removeOnPreDrawListener(this);
                        finalLowerView.buildDrawingCache();
                        Bitmap finalLowerViewBM = finalLowerView
                                .getDrawingCache();
                        doBlur(finalContext, finalLowerViewBM, finalUpperView,
                                true);
                        // Returning true lets the current frame go on drawing.
                        return true;
                    }
                });
    }

    // blur the part of the source image below the view and set it as the view's background;
    // with isDownScale the image is shrunk first to limit the memory use
    public static void doBlur(Context context, Bitmap sentBitmap,
                              View viewToSetBackground, boolean isDownScale) {

        // When downscaled, the bitmap is 1/8 of the view size, so a small radius of 2 blurs about
        // as strongly as a larger radius would at full size; without downscaling, the radius is
        // 20. Both values lie within the intrinsic's allowed range of up to 25.
        float scaleFactor = 8;
        float radius = 2;
        if (!isDownScale) {
            scaleFactor = 1;
            radius = 20;
        }
        // Example: a 800x1200 target gives a 100x150 overlay. A target narrower or shorter than 8
        // pixels truncates to 0, and Bitmap.createBitmap throws for a zero size.
        Bitmap overlay = Bitmap.createBitmap(
                (int) (viewToSetBackground.getMeasuredWidth() / scaleFactor),
                (int) (viewToSetBackground.getMeasuredHeight() / scaleFactor),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // The translate comes before the scale, so the source's pixel (left, top) lands at the
        // overlay origin; only the part of the source behind the target's left/top position is
        // drawn.
        canvas.translate(-viewToSetBackground.getLeft() / scaleFactor,
                -viewToSetBackground.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        // 设置画笔
        Paint paint = new Paint();
        // Bitmap filtering smooths the 1/8 down-sampling instead of picking single pixels.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(sentBitmap, 0, 0, paint);
        RenderScript rs = RenderScript.create(context);
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, overlay);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());
        blur.setInput(overlayAlloc);
        blur.setRadius(radius);
        // The blur reads from and writes to the same allocation, and copyTo then brings the result
        // back into the overlay bitmap.
        blur.forEach(overlayAlloc);
        overlayAlloc.copyTo(overlay);
        viewToSetBackground.setBackground(new BitmapDrawable(
                context.getResources(), overlay));
        // The RenderScript context is created and destroyed on every call.
        rs.destroy();
    }
}

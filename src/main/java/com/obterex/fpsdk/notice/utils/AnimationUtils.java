/*
 * Static factories for the view animations used by the notice UI: a fade, an endlessly repeating
 * spin, and slide-in and slide-out moves. Each call builds a new Animation object, so two views
 * never share one instance. The vertical slides move by the full screen height in absolute pixels,
 * read from DensityUtils at call time, and keep their end position when they finish. The
 * horizontal slides move by one parent width, and the right-hand pair flips direction when
 * FunLanguageUtils.isLTR() is false.
 */
package com.obterex.fpsdk.notice.utils;

import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.milavia.sdk.base.utils.FunLanguageUtils;

/**
 * 视图动画工具类
 */
public class AnimationUtils {
    /**
     * 透明度动画
     *
     * @param start 开始透明度
     * @param end   结束透明度
     */
    public static Animation setAlphaAnimation(float start, float end) {
        // Runs for 400 ms with the default interpolator; for example, (0, 1) fades a view in from
        // invisible to opaque.
        Animation alphaAnimation = new AlphaAnimation(start, end);
        alphaAnimation.setDuration(400);//设置一个渐变所需要的时间
        return alphaAnimation;
    }

    /**
     * 设置旋转动画
     */
    public static Animation setRotateAnimation() {

        // The pivot is 0.5 of the view's own width and height, so the view spins about its centre;
        // one full turn takes 1000 ms.
        Animation rotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        // A constant speed keeps the join between repeated turns from showing a slowdown.
        LinearInterpolator lin = new LinearInterpolator();//LinearInterpolator 匀速
        rotateAnimation.setInterpolator(lin);//设置插值器
        // An INFINITE repeat count keeps the spin going until the animation is cleared or the
        // view is removed.
        rotateAnimation.setRepeatCount(Animation.INFINITE);//设置重复次数
        return rotateAnimation;
    }

    /**
     * 自上而下弹出
     *
     * @param context 上下文
     * @return 位移动画
     */
    public static Animation inFromTopAnimation(Context context) {
        // Y starts one screen height above the resting position (negative offset) and ends at 0,
        // so the view drops in from off screen.
        TranslateAnimation inFromTop = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, -DensityUtils.getScreenHeight(context),
                Animation.ABSOLUTE, 0.0f);
        // Fill-after keeps the final offset once the 500 ms run ends, instead of snapping back to
        // the start.
        inFromTop.setFillAfter(true);
        inFromTop.setDuration(500);
        inFromTop.setRepeatMode(Animation.RESTART);
        return inFromTop;
    }

    /**
     * 自下而上消失
     *
     * @param context 上下文
     * @return 位移动画
     */
    public static Animation outToTopAnimation(Context context) {
        // Y goes from 0 to minus the screen height; with fill-after the view stays drawn off the
        // top until the animation is cleared.
        TranslateAnimation outToTop = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                -DensityUtils.getScreenHeight(context));
        outToTop.setFillAfter(true);
        outToTop.setDuration(500);
        outToTop.setRepeatMode(Animation.RESTART);
        return outToTop;
    }

    /**
     * 自下而上弹出
     *
     * @param context 上下文
     * @return 位移动画
     */
    public static Animation inFromBottomAnimation(Context context) {
        // Starts one screen height below (positive offset) and rises to 0.
        TranslateAnimation inFromBottom = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, DensityUtils.getScreenHeight(context),
                Animation.ABSOLUTE, 0.0f);
        inFromBottom.setFillAfter(true);
        inFromBottom.setDuration(500);
        inFromBottom.setRepeatMode(Animation.RESTART);
        return inFromBottom;
    }

    /**
     * 自上而下消失
     *
     * @param context 上下文
     * @return 位移动画
     */
    public static Animation outToBottomAnimation(Context context) {
        // Moves from 0 down by one screen height and, with fill-after, stays below the screen.
        TranslateAnimation outToBottom = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                DensityUtils.getScreenHeight(context));
        outToBottom.setFillAfter(true);
        outToBottom.setDuration(500);
        outToBottom.setRepeatMode(0);
        return outToBottom;
    }

    /**
     * 自左向右弹出
     */
    public static Animation inFromLeftAnimation() {
        // -1.0 of the parent width places the view one full width to the left, and it slides to
        // its resting X of 0.
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(500);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    /**
     * 自右向左消失
     */
    public static Animation outToLeftAnimation() {
        // The reverse of the slide-in, but over 1000 ms, twice as long.
        Animation outToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outToLeft.setDuration(1000);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
    }

    /**
     * 自右向左弹出
     */
    public static Animation inFromRightAnimation() {
        Animation animation = null;
        // In left-to-right layouts the view enters from +1 parent width, the right edge; otherwise
        // the start is mirrored to -1, so it always enters from the end side of the reading
        // direction.
        if (FunLanguageUtils.isLTR()) {
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
        } else {
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
        }
        // Runs for 500 ms and eases in and out at both ends.
        animation.setDuration(500);
        animation
                .setInterpolator(new AccelerateDecelerateInterpolator());
        return animation;
    }

    /**
     * 自左向右消失
     */
    public static Animation outToRightAnimation() {
        Animation animation = null;
        // The mirror of the slide-in: it exits to +1 parent width in left-to-right layouts and to
        // -1 otherwise, over a short 300 ms with acceleration.
        if (FunLanguageUtils.isLTR()) {
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
        } else {
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
        }
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }
}

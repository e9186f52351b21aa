package com.obterex.fpsdk.notice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.h5.FunH5SDK;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** What the notice and image loader tests share: a current activity, waiting, views on screen. */
public final class NoticeTestSupport {
    private NoticeTestSupport() {
    }

    /** A resumed activity made current, with no SDK view left from an earlier test. */
    public static Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(activity);
        FunViewManager.snapshot().forEach(FunViewManager::closeView);
        return activity;
    }

    /** Runs the main looper until done (workers and the HTTP server run meanwhile). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The top view of the group on screen, or null. */
    public static FunViewGroup<?> shown(String group) {
        FunViewGroup<?> found = null;
        for (FunViewGroup<?> v : FunViewManager.snapshot()) {
            if (v.getGroupId().equals(group)) {
                found = v;
            }
        }
        return found;
    }

    /** The page script call {@code FunH5SDK.commonProtocol(cmd, json)} in the given web view. */
    public static void jsCall(WebView web, String cmd, String json) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface(FunH5SDK.JS_NAME);
        Method call = bridge.getClass().getMethod("commonProtocol", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, cmd, json);
        idle();
    }
}

package com.obterex.sdk.crash.test;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Floating "Crash test" button laid over the game; a tap throws the test crash. Placed at the right
 * edge, a third down the given screen size.
 */
public class FPCrashView extends TextView {

    private static final List<WeakReference<FPCrashView>> views = new ArrayList<>();

    public FPCrashView(Activity activity, int width, int height) {
        super(activity);
        setText("Crash test");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.parseColor("#C0D03030"));
        setGravity(Gravity.CENTER);
        int padding = Math.max(Math.min(width, height) / 40, 8);
        setPadding(padding * 2, padding, padding * 2, padding);
        setTranslationX(Math.max(width * 0.8f, 0));
        setTranslationY(height / 3f);
        setOnClickListener(v -> FPCrashActivity.doCrash());
        views.add(new WeakReference<>(this));
    }

    /**
     * Takes every crash view off its parent.
     */
    public static void removeAll() {
        for (WeakReference<FPCrashView> ref : views) {
            FPCrashView view = ref.get();
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        views.clear();
    }
}

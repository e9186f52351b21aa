/*
 * Builds a modal message box in code: a dimmed full-screen layer with a white rounded box that
 * holds the text and an OK button, shown through FunViewManager. Only showView creates it, and it
 * does so on the UI thread and only when FunSdk has a current activity.
 */
package com.obterex.sdk.fpx.platform.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

/**
 * A pay-failure message box over the game: the message and an OK button that closes it. The back
 * key closes it too.
 */
public class PlatformPayErrorView extends FunViewGroup<PlatformPayErrorView> {

    private PlatformPayErrorView(Context context, String message) {
        super(context);
        // The design size follows the orientation: portrait uses 750 by 1334, and any other
        // orientation uses 1334 by 750.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setAxureSize(750, 1334);
        } else {
            setAxureSize(1334, 750);
        }
        setGroupAndViewId("platform", "payErrorView");
        setCancelable(true);
        // Half-transparent black (alpha 0x88) dims the game behind the box.
        setBackgroundColor(Color.parseColor("#88000000"));
        // Touches outside the box do not reach the game.
        setClickable(true);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = realSize(30);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(realSize(12));
        box.setBackground(background);
        // The box has a fixed width, takes its height from its content, and is centred in the
        // full-screen layer.
        RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(realSize(560), ViewGroup.LayoutParams.WRAP_CONTENT);
        boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(box, boxParams);

        TextView text = new TextView(context);
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        text.setGravity(Gravity.CENTER);
        text.setText(message);
        box.addView(text);

        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        // The button only closes the box; nothing is reported back to the game.
        ok.setOnClickListener(v -> closeCurrentView());
        box.addView(ok);
    }

    /** Shows the message over the current activity, on the UI thread. */
    public static void showView(String message) {
        // Posting to the UI thread lets pay code call this from a worker thread, such as a
        // PlatformApi callback.
        ThreadUtil.runOnUI(() -> {
            // Without a current activity, the message is only logged and no box appears.
            if (FunSdk.getActivity() == null) {
                FunLog.w("[PlatformPayErrorView] no activity for: {0}", message);
                return;
            }
            FunViewManager.showView(new PlatformPayErrorView(FunSdk.getActivity(), message));
        });
    }
}

/*
 * Builds the decline confirmation dialog: a white box centred on a dimmed screen, with a message
 * over a Cancel button on the left and a Confirm button on the right. The base constructor calls
 * initView, which creates the buttons. The two setters can therefore attach listeners as soon as
 * the constructor returns. Each listener runs only after closeCurrentView has removed the dialog.
 */
package com.obterex.sdk.privacy.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.DensityUtil;
import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.privacy.listener.FPClickListener;

/**
 * Second dialog after the privacy prompt is declined: Agree or Exit. Either button closes the
 * dialog, then calls its listener.
 */
final class FPDialogViewImpl extends FPDialogView {
    // No initializers: initView assigns these from the base constructor.
    private TextView mConfirmBtn;
    private TextView mCancelBtn;

    /**
     * The dialog always uses the SDK's current activity as its context.
     */
    FPDialogViewImpl() {
        super(FunSdk.getActivity());
    }

    @Override
    protected void initView() {
        setCancelable(false);
        setBackgroundColor(Color.argb(76, 0, 0, 0));
        // The box is 800 by 400 units, whatever the orientation. This class sets no design canvas
        // of its own.
        int dialogWidth = realSize(800);
        int dialogHeight = realSize(400);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(DensityUtil.dip2px(getContext(), 2));
        background.setColor(Color.WHITE);
        // A plain View acts as the box, and the text and buttons are aligned to it by id, so the
        // id must be set before those rules are added.
        View dialog = new View(getContext());
        dialog.setId(FunResUtil.generateViewId());
        dialog.setBackground(background);
        RelativeLayout.LayoutParams dialogLayout = new RelativeLayout.LayoutParams(dialogWidth, dialogHeight);
        dialogLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(dialog, dialogLayout);

        TextView content = new TextView(getContext());
        content.setTextColor(Color.rgb(102, 102, 102));
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32));
        content.setGravity(Gravity.CENTER);
        content.setPadding(realSize(50), 0, realSize(50), 0);
        content.setText(FunResUtil.getString("fp_privacy_policy__dialog_content"));
        // The text area is the box minus the 109-unit button row, 400 - 109 = 291 units. It is
        // centred vertically, with 50-unit side padding.
        RelativeLayout.LayoutParams contentLayout = new RelativeLayout.LayoutParams(dialogWidth, dialogHeight - realSize(109));
        contentLayout.addRule(RelativeLayout.ALIGN_TOP, dialog.getId());
        contentLayout.addRule(RelativeLayout.ALIGN_LEFT, dialog.getId());
        addView(content, contentLayout);

        // Cancel is the left half of the bottom row.
        mCancelBtn = button(FunResUtil.getString("fp_privacy_policy__dialog_cancel"), "#666666"); // ignoreI18N
        RelativeLayout.LayoutParams cancelLayout = new RelativeLayout.LayoutParams(dialogWidth / 2, realSize(109));
        cancelLayout.addRule(RelativeLayout.ALIGN_LEFT, dialog.getId());
        cancelLayout.addRule(RelativeLayout.ALIGN_BOTTOM, dialog.getId());
        addView(mCancelBtn, cancelLayout);

        // Confirm is the right half of the bottom row.
        mConfirmBtn = button(FunResUtil.getString("fp_privacy_policy__dialog_confirm"), "#FF5A00"); // ignoreI18N
        RelativeLayout.LayoutParams confirmLayout = new RelativeLayout.LayoutParams(dialogWidth / 2, realSize(109));
        confirmLayout.addRule(RelativeLayout.ALIGN_RIGHT, dialog.getId());
        confirmLayout.addRule(RelativeLayout.ALIGN_BOTTOM, dialog.getId());
        addView(mConfirmBtn, confirmLayout);
    }

    private TextView button(String text, String color) {
        TextView btn = new TextView(getContext());
        btn.setTextColor(Color.parseColor(color));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(34));
        btn.setGravity(Gravity.CENTER);
        btn.setText(text);
        return btn;
    }

    @Override
    public void setOnConfirmClickListener(FPClickListener<FPDialogView> listener) {
        // Each call replaces any earlier listener on this button. The listener gets this dialog
        // and the clicked view after the dialog has been closed.
        mConfirmBtn.setOnClickListener(v -> {
            closeCurrentView();
            listener.onClick(this, v);
        });
    }

    @Override
    public void setOnCancelClickListener(FPClickListener<FPDialogView> listener) {
        // Same order as Confirm: the dialog closes first, then the listener runs.
        mCancelBtn.setOnClickListener(v -> {
            closeCurrentView();
            listener.onClick(this, v);
        });
    }
}

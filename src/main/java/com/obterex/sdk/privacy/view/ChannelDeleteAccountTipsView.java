/*
 * Shows a non-cancelable notice about deleting an account. The notice is a white rounded card
 * centred on screen, with a bold title above a top divider, body text between the top and bottom
 * dividers, and one confirm button below the bottom divider that closes the view. The constructor
 * reads the orientation from FunSdk's activity and picks a portrait or landscape grid with
 * setAxureSize. Only then does it call initView, which sizes each piece with realSize and places
 * it against the card through RelativeLayout rules keyed on generated ids.
 */
package com.obterex.sdk.privacy.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.DensityUtil;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.privacy.FPPrivacy;

public class ChannelDeleteAccountTipsView extends FunViewGroup<ChannelDeleteAccountTipsView> {

    /**
     * Read from FunSdk.getActivity() rather than from the constructor's context, so the
     * orientation is that of the SDK's activity.
     */
    private Configuration configuration;

    public ChannelDeleteAccountTipsView(Context context) {
        super(context);
        setCancelable(false);
        setGroupAndViewId(FPPrivacy.VIEW_GROUP, ChannelDeleteAccountTipsView.class.getName());
        // Must be assigned before initView runs, because initView reads the orientation again
        // without a null check.
        configuration = FunSdk.getActivity().getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setAxureSize(750, 1334);
        } else {
            setAxureSize(1334, 750);
        }
        initView(context);
    }

    protected void initView(Context context) {
        int dialogWidth, dialogHeight;
        // Portrait gives a 640 x 720 card on the 750-wide grid and landscape gives 920 x 600 on
        // the 1334-wide grid; the dividers and the body take their width from dialogWidth.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialogWidth = realSize(640);
            dialogHeight = realSize(720);
        } else {
            dialogWidth = realSize(920);
            dialogHeight = realSize(600);
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        //设置为矩形
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        //设置圆角
        gradientDrawable.setCornerRadius(DensityUtil.dip2px(getContext(), 2));
        //设置背景色
        int color = Color.parseColor("#FFFFFF"); // ignoreI18N
        gradientDrawable.setColor(color);
        // A plain View that carries only the rounded white background; its id is the anchor that
        // the title, dividers, button and body align to.
        View dialogTemp = new View(context);
        dialogTemp.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams dialogTempLayout = new RelativeLayout.LayoutParams(dialogWidth, dialogHeight);
        dialogTempLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        dialogTemp.setBackground(gradientDrawable);
        addView(dialogTemp, dialogTempLayout);

        TextView titleTxt = new TextView(context);
        titleTxt.setId(FunResUtil.generateViewId());
        titleTxt.setIncludeFontPadding(false);
        titleTxt.setTextColor(Color.parseColor("#111111")); // ignoreI18N
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTxt.setTypeface(Typeface.DEFAULT_BOLD);
        titleTxt.setGravity(Gravity.CENTER);
        // A height of 80 matches the top divider's topMargin, so the title fills the strip above
        // it. Unlike the button and body, its text size is in dip rather than scaled by realSize.
        RelativeLayout.LayoutParams titleTxtLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, realSize(80));
        titleTxtLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleTxtLayout.addRule(RelativeLayout.ALIGN_TOP, dialogTemp.getId());
        addView(titleTxt, titleTxtLayout);
        titleTxt.setText(FunResUtil.getString("fp_privacy_policy__delete_account_tips"));

        View lineTemp1 = new View(context);
        lineTemp1.setId(FunResUtil.generateViewId());
        lineTemp1.setBackgroundColor(Color.rgb(225, 225, 225));
        RelativeLayout.LayoutParams lineTempLayout1 = new RelativeLayout.LayoutParams(dialogWidth, realSize(1));
        lineTempLayout1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lineTempLayout1.addRule(RelativeLayout.ALIGN_TOP, dialogTemp.getId());
        lineTempLayout1.topMargin = realSize(80);
        addView(lineTemp1, lineTempLayout1);

        View lineTemp = new View(context);
        lineTemp.setId(FunResUtil.generateViewId());
        lineTemp.setBackgroundColor(Color.rgb(225, 225, 225));
        RelativeLayout.LayoutParams lineTempLayout = new RelativeLayout.LayoutParams(dialogWidth, realSize(1));
        lineTempLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lineTempLayout.addRule(RelativeLayout.ALIGN_BOTTOM, dialogTemp.getId());
        // 109 above the card's bottom equals the confirm button's height, so the button fills
        // exactly the strip below this divider.
        lineTempLayout.bottomMargin = realSize(109);
        addView(lineTemp, lineTempLayout);

        TextView confirmBtn = new TextView(context);
        confirmBtn.setId(FunResUtil.generateViewId());
        confirmBtn.setIncludeFontPadding(false);
        confirmBtn.setTextColor(Color.parseColor("#FF5A00")); // ignoreI18N
        confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(34));
        confirmBtn.setGravity(Gravity.CENTER);
        // The (dialogWidth - 1) / 2 width is the same half-width that PrivacyTipsViewImpl gives
        // its paired buttons; here the single button is centred instead.
        RelativeLayout.LayoutParams confirmBtnLayout = new RelativeLayout.LayoutParams((dialogWidth - realSize(1)) / 2, realSize(109));
        confirmBtnLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        confirmBtnLayout.addRule(RelativeLayout.ALIGN_BOTTOM, dialogTemp.getId());
        addView(confirmBtn, confirmBtnLayout);
        confirmBtn.setText(FunResUtil.getString("fp_privacy_policy__confirm"));
        TextView contentTxt = new TextView(context);
        contentTxt.setId(FunResUtil.generateViewId());
        contentTxt.setIncludeFontPadding(false);
        contentTxt.setTextColor(Color.rgb(102, 102, 102));
        contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32));
        // The body fills the space between the two dividers through BELOW and ABOVE.
        // LinkMovementMethod with a transparent highlight lets link spans react to taps without a
        // coloured flash, if the text carries any.
        contentTxt.setLineSpacing(realSize(15), 1.0f);
        contentTxt.setLinkTextColor(Color.rgb(102, 142, 206));
        contentTxt.setHighlightColor(Color.TRANSPARENT);
        contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
        contentTxt.setPadding(realSize(50), realSize(50), realSize(50), 0);
        RelativeLayout.LayoutParams contentTxtLayout = new RelativeLayout.LayoutParams(dialogWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentTxtLayout.addRule(RelativeLayout.ALIGN_LEFT, dialogTemp.getId());
        contentTxtLayout.addRule(RelativeLayout.BELOW, lineTemp1.getId());
        contentTxtLayout.addRule(RelativeLayout.ABOVE, lineTemp.getId());
        addView(contentTxt, contentTxtLayout);
        setPrivacyText(contentTxt);


        // confirm
        confirmBtn.setOnClickListener(v -> closeCurrentView());
    }

    /**
     * Puts the localized body string onto the given view as it is; no spans are added here.
     */
    private void setPrivacyText(TextView textview) {
        textview.setText(FunResUtil.getString("fp_privacy_policy__delete_account_tips_content"));
    }
}

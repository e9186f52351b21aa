/*
 * Builds the privacy prompt: a dimmed backdrop and a centred white card holding a title, a
 * scrolling body and Disagree and Agree buttons. The body mixes grey text with links to the
 * privacy policy and the user agreement, followed by three check boxes shown only under a Korean
 * locale. Agree stores the not-first flag, reports true to mSelectedCallback and closes the view.
 * Disagree hides this view and opens an FPDialogView whose two buttons either agree in the same
 * way or report false, and both then close this view. The stored flag chooses between the
 * first-time and the update wording of the body.
 */
package com.obterex.sdk.privacy.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.DensityUtil;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.privacy.FPPrivacy;

import java.util.Locale;

final class PrivacyTipsViewImpl extends PrivacyTipsView {
    /**
     * Read with a default of true, so the first showing uses the first-time text; each path that
     * agrees stores false.
     */
    private static final String Key_Sp_Is_Privacy_First = "Key_Sp_Is_Privacy_First"; //是否是第一次弹出政策，有个别字的区别。
    /**
     * Set and read only inside initView. This initializer runs after the superclass constructor
     * has returned, so it resets the field to false once construction ends.
     */
    private boolean isKo = false;
    /**
     * Field initializers run only after PrivacyTipsView's constructor has returned, yet that
     * constructor already calls setSizeAdapter and initView. This field is therefore still null
     * there, and setSizeAdapter fetches it itself.
     */
    private Configuration configuration = FunSdk.getActivity().getResources().getConfiguration();

    protected PrivacyTipsViewImpl(Context context) {
        super(context);
    }

    @Override
    protected void setSizeAdapter() {
        if (configuration == null) {
            configuration = FunSdk.getActivity().getResources().getConfiguration();
        }
        // Choosing the grid here, before initView, means every realSize call in initView uses the
        // grid that matches the orientation.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setAxureSize(750, 1334);
        } else {
            setAxureSize(1334, 750);
        }
    }

    @Override
    protected void setRootBackground(View root) {
        // An alpha of 76 out of 255 over black, about 30 percent, dims whatever lies behind the
        // card.
        root.setBackgroundColor(Color.argb(76, 0, 0, 0));
    }

    @Override
    protected void initView(Context context) {
        // Only the language code is compared, so Korean in any region matches. This decides
        // whether the check boxes show and which delimiter splits the body.
        if ("ko".equals(Locale.getDefault().getLanguage())) {
            isKo = true;
        }
        int dialogWidth, dialogHeight;
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialogWidth = realSize(640);
            dialogHeight = realSize(640);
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
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32));
        titleTxt.setTypeface(Typeface.DEFAULT_BOLD);
        titleTxt.setGravity(Gravity.CENTER);
        // The width subtracts a raw 100 rather than realSize(100). autoFitText is given the same
        // width and height, so the title is fitted inside that box.
        RelativeLayout.LayoutParams titleTxtLayout = new RelativeLayout.LayoutParams(dialogWidth - 100, realSize(80));
        titleTxtLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleTxtLayout.addRule(RelativeLayout.ALIGN_TOP, dialogTemp.getId());
        addView(titleTxt, titleTxtLayout);
        FunTvUtil.autoFitText(titleTxt, FunResUtil.getString("fp_privacy_policy__user_agreement_and_privacy_policy_tips"), dialogWidth - 100, realSize(80));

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
        lineTempLayout.bottomMargin = realSize(109);
        addView(lineTemp, lineTempLayout);

        TextView cancelBtn = new TextView(context);
        cancelBtn.setId(FunResUtil.generateViewId());
        cancelBtn.setIncludeFontPadding(false);
        cancelBtn.setTextColor(Color.parseColor("#666666")); // ignoreI18N
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        cancelBtn.setGravity(Gravity.CENTER);
        // Each button is (dialogWidth - 1) / 2 wide, which leaves room for the 1-wide vertical
        // divider between them. With dialogWidth 640 and realSize(1) equal to 1, each button is
        // 319 wide.
        RelativeLayout.LayoutParams cancelBtnLayout = new RelativeLayout.LayoutParams((dialogWidth - realSize(1)) / 2, realSize(109));
        cancelBtnLayout.addRule(RelativeLayout.ALIGN_LEFT, dialogTemp.getId());
        cancelBtnLayout.addRule(RelativeLayout.ALIGN_BOTTOM, dialogTemp.getId());
        addView(cancelBtn, cancelBtnLayout);
        cancelBtn.setText(FunResUtil.getString("fp_privacy_policy__disagree"));

        TextView confirmBtn = new TextView(context);
        confirmBtn.setId(FunResUtil.generateViewId());
        confirmBtn.setIncludeFontPadding(false);
        confirmBtn.setTextColor(Color.parseColor("#FF5A00")); // ignoreI18N
        confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(34));
        confirmBtn.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams confirmBtnLayout = new RelativeLayout.LayoutParams((dialogWidth - realSize(1)) / 2, realSize(109));
        confirmBtnLayout.addRule(RelativeLayout.ALIGN_RIGHT, dialogTemp.getId());
        confirmBtnLayout.addRule(RelativeLayout.ALIGN_BOTTOM, dialogTemp.getId());
        addView(confirmBtn, confirmBtnLayout);
        confirmBtn.setText(FunResUtil.getString("fp_privacy_policy__agreed_and_continued"));

        View lineTemp2 = new View(context);
        lineTemp2.setId(FunResUtil.generateViewId());
        lineTemp2.setBackgroundColor(Color.rgb(225, 225, 225));
        RelativeLayout.LayoutParams lineTemp2Layout = new RelativeLayout.LayoutParams(realSize(1), realSize(50));
        lineTemp2Layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lineTemp2Layout.addRule(RelativeLayout.ALIGN_BOTTOM, dialogTemp.getId());
        // A bottomMargin of 29.5 centres this 50-tall divider in the 109-tall button row: (109 -
        // 50) / 2 = 29.5.
        lineTemp2Layout.bottomMargin = realSize(29.5f);
        addView(lineTemp2, lineTemp2Layout);


        ScrollView scrollView = new ScrollView(context);
        scrollView.setId(FunResUtil.generateViewId());
        // The height is fixed at 355 below the top divider, so its bottom lands at 80 + 1 + 355 =
        // 436 grid units. That is above the bottom divider at 640 - 109 = 531 in portrait and 600
        // - 109 = 491 in landscape.
        RelativeLayout.LayoutParams scrollViewLayout = new RelativeLayout.LayoutParams(dialogWidth, realSize(355));
        scrollViewLayout.addRule(RelativeLayout.BELOW, lineTemp1.getId());
        scrollViewLayout.addRule(RelativeLayout.ALIGN_LEFT, dialogTemp.getId());
        addView(scrollView, scrollViewLayout);


        // A ScrollView takes a single child, so the body text and the check boxes are stacked
        // inside this vertical LinearLayout.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setId(FunResUtil.generateViewId());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(dialogWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollView.addView(linearLayout, linearLayoutParams);


        TextView contentTxt = new TextView(context);
        contentTxt.setId(FunResUtil.generateViewId());
        contentTxt.setIncludeFontPadding(false);
        contentTxt.setTextColor(Color.rgb(102, 102, 102));
        contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32));
        contentTxt.setLineSpacing(realSize(10), 1.0f);
        contentTxt.setLinkTextColor(Color.rgb(102, 142, 206));
        contentTxt.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is what lets the ClickableSpans below receive taps; the transparent
        // highlight keeps a tapped link from flashing a background.
        contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
        contentTxt.setPadding(realSize(50), realSize(50), realSize(50), 0);
        LinearLayout.LayoutParams contentTxtLayout = new LinearLayout.LayoutParams(dialogWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(contentTxt, contentTxtLayout);

        // One LayoutParams object is shared by all three boxes, so any change to it moves all of
        // them.
        LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(dialogWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        checkBoxParams.leftMargin = realSize(50);
        checkBoxParams.topMargin = realSize(8);

        // All three boxes are always created and added; outside a Korean locale they are set to
        // GONE and take no space.
        FPCheckBox ko_check1 = createCheckBox(FunResUtil.getString("fp_privacy_policy__ko_check1"));
        FPCheckBox ko_check2 = createCheckBox(FunResUtil.getString("fp_privacy_policy__ko_check2"));
        FPCheckBox ko_check3 = createCheckBox(FunResUtil.getString("fp_privacy_policy__ko_check3"));
        linearLayout.addView(ko_check1, checkBoxParams);
        linearLayout.addView(ko_check2, checkBoxParams);
        linearLayout.addView(ko_check3, checkBoxParams);

        if (!isKo) {
            ko_check1.setVisibility(GONE);
            ko_check2.setVisibility(GONE);
            ko_check3.setVisibility(GONE);
        }

        String textStr;
        if (FunSPref.getBool(getContext(), Key_Sp_Is_Privacy_First, true)) {
            textStr = FunResUtil.getString("fp_privacy_policy__tips_content");
        } else {
            textStr = FunResUtil.getString("fp_privacy_policy__tips_content_update");
        }
        // The body must split into at least five pieces: grey text, the privacy-policy link, grey
        // text, the user-agreement link and grey text. For example, "A#B#C#D#E" gives A to E, and
        // any pieces past the fifth are dropped. Under Korean, "##" is the delimiter instead.
        String[] split = textStr.split("#");
        if (isKo) {
            split = textStr.split("##");
        }
        // With fewer than five pieces, an index exception ends this block before setText, so the
        // body stays empty and the stack trace is only printed.
        try {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(split[0]);
            ssb.setSpan(new ForegroundColorSpan(Color.rgb(153 , 153, 153)), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int start = ssb.length();
            ssb.append(split[1]);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    FPPrivacy.openPrivacyPolicy();
                }

                // Only the colour is set and super is not called, so the link is drawn in the link
                // colour set above without the default underline.
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ds.linkColor);
                }
            }, start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int start1 = ssb.length();
            ssb.append(split[2]);
            ssb.setSpan(new ForegroundColorSpan(Color.rgb(153 , 153, 153)), start1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int start2 = ssb.length();
            ssb.append(split[3]);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    FPPrivacy.openUserAgreement();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ds.linkColor);
                }
            }, start2, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int start3 = ssb.length();
            ssb.append(split[4]);
            ssb.setSpan(new ForegroundColorSpan(Color.rgb(153 , 153, 153)), start3, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentTxt.setText(ssb);
        } catch (Exception e) {
            e.printStackTrace();
        }


        //cancel
        cancelBtn.setOnClickListener(v -> {
            // The view is hidden rather than closed; both follow-up listeners close it later.
            hideInvisible();

            // The dialog's confirm counts as agreement. The unqualified closeCurrentView in both
            // lambdas closes this tips view, and the dialog argument is not used.
            FPDialogView.show((dialog, v1) -> {
                FunSPref.putBool(getContext(), Key_Sp_Is_Privacy_First, false);
                mSelectedCallback.onSelected(true);
                closeCurrentView();
            }, (dialog, v1) -> {
                // Declining leaves the first-time flag untouched, so the next showing still uses
                // the first-time wording.
                mSelectedCallback.onSelected(false);
                closeCurrentView();
            });
        });
        // confirm
        confirmBtn.setOnClickListener(v -> {
            // Disabled at once, so a second tap before the view closes is not taken.
            v.setEnabled(false);
            // The flag is written before the callback, so it is already stored when the caller
            // reacts.
            FunSPref.putBool(getContext(), Key_Sp_Is_Privacy_First, false);
            mSelectedCallback.onSelected(true);
            // The boxes are ticked only here, on agreement; no shown code reads their state.
            ko_check1.setChecked(true);
            ko_check2.setChecked(true);
            ko_check3.setChecked(true);
            // Closing is posted through runOnUI with 100 as its delay argument instead of
            // happening inside this click.
            ThreadUtil.runOnUI(this::closeCurrentView, 100);
        });
    }

    /**
     * Builds a box with the given label, grey text and the body's 32-unit text size, passing in
     * this view's size adapter.
     */
    private FPCheckBox createCheckBox(String text) {
        FPCheckBox checkBox = new FPCheckBox(false, getContext(), getSizeAdapter());
        checkBox.setText(text);
        checkBox.setTextColor(Color.rgb(153, 153, 153));
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32));
        return checkBox;
    }
}

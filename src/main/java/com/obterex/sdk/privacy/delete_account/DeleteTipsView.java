/*
 * Builds and shows a modal dialog that tells the user the account is pending deletion and offers
 * Close or Keep. Keep posts the app id, account id, session key and os to the relieve path through
 * DeleteAccountAPI. The server's code and msg, or -1000 with the exception message when the
 * request fails, are moved onto the UI thread and handed to finish. finish closes the view before
 * it calls the optional callback, so every answer arrives after the view is gone. mRequesting lets
 * only the first Keep tap send a request.
 */
package com.obterex.sdk.privacy.delete_account;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DensityUtil;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.privacy.FPPrivacy;
import com.obterex.sdk.privacy.PrivacyInternal;

import org.json.JSONObject;

/**
 * Tells the user that the account is pending deletion and lets them cancel the deletion on the
 * privacy server. Keep reports the server's answer, Close reports -1; both close the view.
 */
public final class DeleteTipsView extends FunViewGroup<DeleteTipsView> {

    /**
     * The view is built on the UI thread with FunSdk.getActivity() as its context. count is used
     * only to fill the message text.
     */
    public static void showView(String accountId, String sessionKey, String count, OnDeleteCallback callback) {
        ThreadUtil.runOnUI(() -> FunViewManager.showView(
                new DeleteTipsView(FunSdk.getActivity(), accountId, sessionKey, count, callback)));
    }

    private final String mAccountId;
    private final String mSessionKey;
    private final OnDeleteCallback mCallback;
    /**
     * Set on the first Keep tap and never cleared. The view closes once the answer arrives, so
     * later taps are ignored instead of sending a second relieve request.
     */
    private boolean mRequesting;

    private DeleteTipsView(Context context, String accountId, String sessionKey, String count,
                           OnDeleteCallback callback) {
        super(context);
        mAccountId = accountId;
        mSessionKey = sessionKey;
        mCallback = callback;
        setCancelable(false);
        setGroupAndViewId(FPPrivacy.VIEW_GROUP, DeleteTipsView.class.getName());
        // Orientation is read once, here. It picks the design canvas and the box size: 640 by 640
        // units in portrait, 920 by 520 in landscape.
        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (portrait) {
            setAxureSize(750, 1334);
        } else {
            setAxureSize(1334, 750);
        }
        initView(context, portrait, count);
    }

    private void initView(Context context, boolean portrait, String count) {
        setBackgroundColor(Color.argb(76, 0, 0, 0));
        int dialogWidth = realSize(portrait ? 640 : 920);
        int dialogHeight = realSize(portrait ? 640 : 520);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(DensityUtil.dip2px(getContext(), 2));
        background.setColor(Color.WHITE);
        // The white box is a bare View. The title, text and buttons are its siblings and are
        // placed with ALIGN rules against its id, so the generated id is needed before any of them
        // are added.
        View dialog = new View(context);
        dialog.setId(FunResUtil.generateViewId());
        dialog.setBackground(background);
        RelativeLayout.LayoutParams dialogLayout = new RelativeLayout.LayoutParams(dialogWidth, dialogHeight);
        dialogLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(dialog, dialogLayout);

        TextView title = new TextView(context);
        title.setTextColor(Color.parseColor("#111111")); // ignoreI18N
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        title.setText(FunResUtil.getString("fp_privacy_policy__delete_account_tips"));
        // The title fills the top 80 units of the box, across its full width.
        RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(dialogWidth, realSize(80));
        titleLayout.addRule(RelativeLayout.ALIGN_TOP, dialog.getId());
        titleLayout.addRule(RelativeLayout.ALIGN_LEFT, dialog.getId());
        addView(title, titleLayout);

        TextView content = new TextView(context);
        content.setTextColor(Color.rgb(102, 102, 102));
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30));
        // The 100-unit top padding starts the text below the 80-unit title. The height leaves the
        // bottom 109 units for the buttons; in portrait that is 640 - 109 = 531 units.
        content.setPadding(realSize(50), realSize(100), realSize(50), 0);
        // The format string is filled positionally, account id first and count second.
        content.setText(String.format(FunResUtil.getString("fp_privacy_policy__relieve_account_content"),
                mAccountId, count));
        RelativeLayout.LayoutParams contentLayout = new RelativeLayout.LayoutParams(dialogWidth, dialogHeight - realSize(109));
        contentLayout.addRule(RelativeLayout.ALIGN_TOP, dialog.getId());
        contentLayout.addRule(RelativeLayout.ALIGN_LEFT, dialog.getId());
        addView(content, contentLayout);

        TextView closeBtn = button(context, FunResUtil.getString("fp_privacy_policy__close"), "#666666"); // ignoreI18N
        // Each button is half the box width and 109 units high. Close sits at the bottom left and
        // Keep at the bottom right.
        RelativeLayout.LayoutParams closeLayout = new RelativeLayout.LayoutParams(dialogWidth / 2, realSize(109));
        closeLayout.addRule(RelativeLayout.ALIGN_LEFT, dialog.getId());
        closeLayout.addRule(RelativeLayout.ALIGN_BOTTOM, dialog.getId());
        addView(closeBtn, closeLayout);

        TextView keepBtn = button(context, FunResUtil.getString("fp_privacy_policy__relieve_account"), "#FF5A00"); // ignoreI18N
        RelativeLayout.LayoutParams keepLayout = new RelativeLayout.LayoutParams(dialogWidth / 2, realSize(109));
        keepLayout.addRule(RelativeLayout.ALIGN_RIGHT, dialog.getId());
        keepLayout.addRule(RelativeLayout.ALIGN_BOTTOM, dialog.getId());
        addView(keepBtn, keepLayout);

        // Close never contacts the server; it reports -1.
        closeBtn.setOnClickListener(v -> finish(-1, "relieve account closed"));
        keepBtn.setOnClickListener(v -> relieveAccount());
    }

    private TextView button(Context context, String text, String color) {
        TextView btn = new TextView(context);
        btn.setTextColor(Color.parseColor(color));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(34));
        btn.setGravity(Gravity.CENTER);
        btn.setText(text);
        return btn;
    }

    private void relieveAccount() {
        if (mRequesting) {
            return;
        }
        mRequesting = true;
        // Only the first tap reaches this point. The session key goes in the body, which
        // DeleteAccountAPI does not log.
        JSONObject params = new JSONObject();
        FunJson.put(params, "app_id", PrivacyInternal.Impl.mAppId);
        FunJson.put(params, "account_id", mAccountId);
        FunJson.put(params, "session_key", mSessionKey);
        FunJson.put(params, "os", "android");
        FunHttpHelper.send(DeleteAccountAPI.buildAccountRequest(DeleteAccountAPI.RELIEVE_ACCOUNT, params),
                new FunCallback() {
                    @Override
                    public void onResponse(FunResponse response) {
                        // When the body has no code, -1 is reported, the same code as Close.
                        JSONObject json = response.bodyJson();
                        int code = FunJson.optInt(json, "code", -1);
                        String msg = FunJson.optString(json, "msg");
                        FunLog.i("[DeleteTipsView] relieve account: {0} {1}", code, msg);
                        // The HTTP callback may run off the UI thread, and finish touches the
                        // view, so the call is posted to the UI thread.
                        ThreadUtil.runOnUI(() -> finish(code, msg));
                    }

                    @Override
                    public void onFailure(FunHttpException exception) {
                        FunLog.w("[DeleteTipsView] relieve account failed, {0}", exception.httpInfo(), exception);
                        // -1000 marks a transport failure. Its message is the exception's, not the
                        // server's.
                        ThreadUtil.runOnUI(() -> finish(-1000, exception.getMessage()));
                    }
                });
    }

    /**
     * The view is closed first, so the callback always runs after it is gone. With a null callback
     * the result is only logged.
     */
    private void finish(int code, String msg) {
        closeCurrentView();
        if (mCallback != null) {
            mCallback.onResult(code, msg);
        }
    }
}

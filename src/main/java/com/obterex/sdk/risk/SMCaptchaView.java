/*
 * Shows a full-screen overlay that hosts a slide captcha web view and reports its outcome through
 * OnRiskCallback. showView builds the overlay on the UI thread and hands it to the view manager.
 * The constructor sizes the overlay and builds the captcha options and listener. Closing the view,
 * whether after a pass, a captcha error or a failed init, is where the callback fires: 1 with the
 * rid on a pass, -1 otherwise.
 */
package com.obterex.sdk.risk;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.ishumei.sdk.captcha.SmCaptchaWebView;

import java.util.HashMap;

public class SMCaptchaView extends FunViewGroup<SMCaptchaView> {
    private final OnRiskCallback callback;
    /**
     * Stays empty until a passing result arrives, and its emptiness alone decides which outcome
     * closeCurrentView reports.
     */
    private String smCode = "";
    public SMCaptchaView(Context context,String organization,String smAppId,OnRiskCallback callback) {
        super(context);
        super.setAxureSize(1332, 750);
        setGroupAndViewId("fp-risk", "sm-captcha");
        setCancelable(false);
        // Assigned before initView, because every close path started there ends in
        // closeCurrentView, which reads this field.
        this.callback = callback;
        initView(organization,smAppId);
    }

    public static void showView (final String organization,final String smAppId,final OnRiskCallback callback) {
        ThreadUtil.runOnUI(() -> FunViewManager.showView(new SMCaptchaView(FunSdk.getActivity(),organization,smAppId,callback)));
    }

    private void initView(String organization,String smAppId) {
        RelativeLayout rootView = new RelativeLayout(FunSdk.getActivity());
        // The backdrop is semi-transparent black and is focusable and clickable, so touches
        // outside the captcha are consumed instead of reaching views underneath.
        rootView.setBackgroundColor(Color.parseColor("#90000000"));
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setFocusable(true);
        rootView.setClickable(true);
        int captchaWidth = realSize(500.0f);
        // The height keeps a fixed ratio to the scaled width: for a width of 500 px, 500 / 2.9 * 2
        // is about 344.8, which truncates to 344.
        int captchaHeight = (int) (captchaWidth / 2.9f *2 );

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(captchaWidth, captchaHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        SmCaptchaWebView smCaptchaWebView = new SmCaptchaWebView(FunSdk.getActivity());
        SmCaptchaWebView.SmOption smOption = new SmCaptchaWebView.SmOption();
        smOption.setOrganization(organization);
        smOption.setAppId(smAppId);
        smOption.setMode("slide"); //设置验证码模式 不传默认popup 模式
        smOption.setTipMessage(FunResUtil.getString("fp_risk__sm_verify_tips"));
        HashMap<String, Object> extOption = new HashMap<>();
        // The captcha language follows the app edition, English for the global build and
        // simplified Chinese otherwise.
        if (FunLanguageUtils.isAPPGlobal()){ //国际版
            extOption.put("lang", "en");
        }else{
            extOption.put("lang", "zh-cn");
        }
        smOption.setExtOption(extOption);

        // A failed init or a captcha error closes the view, so the caller hears -1 "verify
        // cancel".
        int result = smCaptchaWebView.initWithOption(smOption, new SmCaptchaWebView.ResultListener() {
            @Override
            public void onReady() {
                FunLog.d("SMCaptchaManager", "showSmCaptcha | onReady");
            }

            @Override
            public void onError(int code) {
                FunLog.d("SMCaptchaManager", "showSmCaptcha | onError: " + code);
                closeCurrentView();
            }

            @Override
            public void onSuccess(CharSequence rid, boolean pass) {
                FunLog.d("SMCaptchaManager", "showSmCaptcha | onSuccess charSequence:" + rid + "   isPass:" + pass);
                // A result with pass false is only logged, so the overlay stays open and smCode
                // stays empty.
                if (pass){ //成功
                    smCode = rid.toString();
                    closeCurrentView();
                }
            }
        });
        if (SmCaptchaWebView.SMCAPTCHA_SUCCESS != result) {
            Log.e("Risk-SMCaptchaView", "init failed:" + result);
            // Posted, so it runs after showView has put the view on screen.
            ThreadUtil.runOnUI(this::closeCurrentView, 0);
        }

        // The captcha is centred inside the backdrop at the computed size.
        rootView.addView(smCaptchaWebView,layoutParams);
        addView(rootView);
    }

    @Override
    public void closeCurrentView() {
        // The parent closes the view before the outcome is reported. Each call reports once, and a
        // null callback is skipped.
        super.closeCurrentView();
        if (callback!=null){
            if (TextUtils.isEmpty(smCode)){
                callback.callback(-1,"verify cancel");
            }else{
                callback.callback(1,smCode);
            }
        }
    }
}

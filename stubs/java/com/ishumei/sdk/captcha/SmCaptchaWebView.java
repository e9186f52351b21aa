/*
 * Stand-in for the Shumei captcha SDK (SmCaptchaWebView): a plain view with the tip message and a
 * "Verify" button instead of the web captcha. initWithOption builds it and reports onReady; a tap
 * on "Verify" reports onSuccess with a code made from the organization, app id and time, and pass
 * = true. No network.
 */
package com.ishumei.sdk.captcha;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

public class SmCaptchaWebView extends LinearLayout {
    public static int SMCAPTCHA_SUCCESS = 0;
    private static final int SMCAPTCHA_PARAMS_ERROR = 1001;
    private static final String TAG = "SmCaptchaWebView";

    public interface ResultListener {
        void onReady();

        void onError(int code);

        void onSuccess(CharSequence rid, boolean pass);
    }

    public static class SmOption {
        private String organization;
        private String appId;
        private String mode;
        private String tipMessage;
        private Map<String, Object> extOption;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setTipMessage(String tipMessage) {
            this.tipMessage = tipMessage;
        }

        public void setExtOption(Map<String, Object> extOption) {
            this.extOption = extOption;
        }
    }

    public SmCaptchaWebView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
    }

    public int initWithOption(final SmOption option, final ResultListener listener) {
        Log.i(TAG, "initWithOption organization=" + option.organization + " appId=" + option.appId
                + " mode=" + option.mode + " ext=" + option.extOption);
        if (option.organization == null || option.organization.isEmpty()
                || option.appId == null || option.appId.isEmpty()) {
            return SMCAPTCHA_PARAMS_ERROR;
        }
        removeAllViews();
        TextView tip = new TextView(getContext());
        tip.setText(option.tipMessage);
        tip.setGravity(Gravity.CENTER);
        addView(tip);
        Button verify = new Button(getContext());
        verify.setText("Verify");
        verify.setOnClickListener(v -> {
            String rid = Long.toHexString(System.currentTimeMillis())
                    + Integer.toHexString((option.organization + "/" + option.appId).hashCode());
            Log.i(TAG, "verify passed rid=" + rid);
            listener.onSuccess(rid, true);
        });
        addView(verify);
        new Handler(Looper.getMainLooper()).post(listener::onReady);
        return SMCAPTCHA_SUCCESS;
    }
}

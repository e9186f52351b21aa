/*
 * Routes a risk level to a user-facing response once initWithOrganization has stored the two
 * captcha credentials. Level 2 opens the slide captcha overlay, and level 3 shows a short
 * high-risk toast on the UI thread.
 */
package com.obterex.sdk.risk;

import android.widget.Toast;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

public class FPRiskSDK {
    static{
        FunLog.logVersion("fp.risk", BuildConfig.FPX_VERSION, BuildConfig.SDK_VERSION, BuildConfig.GCID);
    }
    /**
     * Lazily creates one shared instance on first call, so credentials set through it persist for
     * later calls.
     */
    public static FPRiskSDK getInstance() {
        if (instance ==null){
            instance = new FPRiskSDK();
        }
        return instance;
    }
    private static FPRiskSDK instance;
    private String organization;
    private String smAppId;
    public void initWithOrganization(String organization,String smAppId){
        this.organization = organization;
        this.smAppId = smAppId;
    }

    /**
     * 1：无风险
     * 2：轻风险
     * 3：高风险
     * @param riskLevel risk level
     * @param callback result callback
     */
    public void showRiskWithLever(int riskLevel, OnRiskCallback callback) {
        // Both credentials must be non-empty, so calling before initWithOrganization reports -1 at
        // once; callback must be non-null here.
        if (organization == null || organization.isEmpty() ||smAppId == null || smAppId.isEmpty()  ){
            callback.callback(-1,"risk check fail[-1009]");
            return;
        }
        // Only level 2 leads to a callback, sent later by the captcha view when it closes.
        if (riskLevel == 2){
            SMCaptchaView.showView(organization,smAppId,callback);
        }else if (riskLevel ==3){
            // Level 3 only shows the tip and never invokes callback, and level 1 or any other
            // value does nothing at all.
            ThreadUtil.runOnUI(() -> Toast.makeText(FunSdk.getActivity(),
                    FunResUtil.getString("fp_risk__level_high_tips"), Toast.LENGTH_SHORT).show());
        }
    }
}

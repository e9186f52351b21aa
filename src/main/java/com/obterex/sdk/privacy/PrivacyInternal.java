/*
 * Keeps the privacy configuration and drives consent. attach stores app and server identifiers.
 * setDefaultUrl and the server response write agreement links to shared preferences under five
 * keys, and the goto methods read those keys to show pages in ShowHtmlView. checkPrivacy answers
 * the caller from a cached consent flag, then at most once a day asks the server for the current
 * policy version and links. A newer version clears the consent flag, so the next check shows the
 * tips view again; the single Impl instance holds all state.
 */
package com.obterex.sdk.privacy;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.privacy.delete_account.DeleteAccountAPI;
import com.obterex.sdk.privacy.listener.FPCallback;
import com.obterex.sdk.privacy.view.PrivacyTipsView;
import com.obterex.sdk.privacy.view.ShowHtmlView;

import java.util.Map;

import org.json.JSONObject;

public class PrivacyInternal {

    /**
     * Preference keys for the five agreement links; setDefaultUrl and the server response write
     * the same keys, so whichever runs last wins.
     */
    private static final String Key_Sp_Privacy_Policy = "Key_Sp_Privacy_Policy";
    private static final String Key_Sp_User_Agreement = "Key_Sp_User_Agreement";
    private static final String Key_Sp_Children_Agreement = "Key_Sp_Children_Agreement";
    private static final String Key_Sp_ThirdSDK_Agreement = "Key_Sp_ThirdSDK_Agreement";
    private static final String Key_Sp_Secrecy_Agreement  = "Key_Sp_Secrecy_Agreement";

    /**
     * Consent flag, last server version seen and time of the last version request, all stored in
     * app-context preferences.
     */
    private static final String KEY_CACHE_PRIVACY_RESULT = "FP__CACHE_PRIVACY_RESULT";
    private static final String KEY_CACHE_PRIVACY_VERSION = "FP__CACHE_PRIVACY_VERSION";
    private static final String KEY_CACHE_PRIVACY_DATE = "FP__CACHE_PRIVACY_DATE";

    /**
     * Sole shared instance; the constructor is package-private, so code outside the package uses
     * this field.
     */
    public static final PrivacyInternal Impl = new PrivacyInternal();

    public String mAppId;
    public String mCompanyId;
    /**
     * Always set to the same fixed text by each attach overload and sent as pkg_channel in the
     * version request.
     */
    public String mPkgChannel;
    public String mBaseUrl;

    public String mChannelId;
    public String mSubChannelId;
    public String mPackageId;

    PrivacyInternal() {

    }

    /**
     * Each overload sets only the fields it takes, so values from an earlier, longer call stay in
     * place; channel, sub-channel, package and company ids start as null.
     */
    public void attach(String appId, String serverUrl) {
        this.mAppId = appId;
        this.mBaseUrl = serverUrl;
        mPkgChannel = "golbal_android";
    }

    public void attach(String appId, String serverUrl, String channelId, String subChannelId, String packageId) {
        this.mAppId = appId;
        this.mBaseUrl = serverUrl;
        mPkgChannel = "golbal_android";
        mChannelId = channelId;
        mSubChannelId = subChannelId;
        mPackageId = packageId;
    }

    public void attach(String appId, String serverUrl, String channelId, String subChannelId, String packageId, String companyId) {
        this.mAppId = appId;
        this.mBaseUrl = serverUrl;
        mPkgChannel = "golbal_android";
        mChannelId = channelId;
        mSubChannelId = subChannelId;
        mPackageId = packageId;
        // Only this overload sets the company id, which is sent with the version request.
        this.mCompanyId = companyId;
    }

    /**
     * Writes both links unconditionally, overwriting any links the server supplied earlier.
     */
    public void setDefaultUrl(String default_privacy_policy_url, String default_user_agreement_url) {
        FunSPref.putStr(FunSdk.getActivity(), Key_Sp_Privacy_Policy, default_privacy_policy_url);
        FunSPref.putStr(FunSdk.getActivity(), Key_Sp_User_Agreement, default_user_agreement_url);
    }

    public void setDefaultUrl(String default_privacy_policy_url, String default_user_agreement_url, String default_children_url, String default_thirdSDK_url, String default_secrecy_url) {
        FunSPref.putStr(FunSdk.getActivity(), Key_Sp_Privacy_Policy, default_privacy_policy_url);
        FunSPref.putStr(FunSdk.getActivity(), Key_Sp_User_Agreement, default_user_agreement_url);
        FunSPref.putStr(FunSdk.getActivity(), Key_Sp_Children_Agreement, default_children_url);
        FunSPref.putStr(FunSdk.getActivity(), Key_Sp_ThirdSDK_Agreement, default_thirdSDK_url);
        FunSPref.putStr(FunSdk.getActivity(), Key_Sp_Secrecy_Agreement, default_secrecy_url);
    }

    /**
     * 1，如果本地缓存中有'已同意'的记录，则直接同意，否则弹出协议
     * 2，距上次校验超过一天时，请求服务端版本
     * 3，如果服务端版本比缓存版本新，则重置同意记录
     */
    void checkPrivacy(final FPCallback callback) {
        boolean hasAgree = FunSPref.getBool(FunSdk.getAppContext(), KEY_CACHE_PRIVACY_RESULT);
        if (!hasAgree) {
            // The callback is answered right away from the cache; the remote check below only
            // updates stored state and never calls the callback.
            showPrivacyTipsView(callback);
        } else {
            backResult(callback,true);
        }

        // update, check remote version
        final long lastCheckTime = FunSPref.getLong(FunSdk.getAppContext(), KEY_CACHE_PRIVACY_DATE);
        final long currentTimeMillis = System.currentTimeMillis();
        // A zero timestamp means no check has been made yet; otherwise the limit is 86,400,000 ms,
        // so after a check at time T the next one happens from T plus one day.
        if (0L == lastCheckTime || (currentTimeMillis - lastCheckTime) >= 24 * 60 * 60 * 1000) {
            checkRemoteVersion(result -> {
                // The time is saved in the response handler after any result, including a failure
                // with code -1000, so a failed request is not retried until a day later.
                FunSPref.putLong(FunSdk.getAppContext(), KEY_CACHE_PRIVACY_DATE, currentTimeMillis);
                int cacheVersion = FunSPref.getInt(FunSdk.getAppContext(), KEY_CACHE_PRIVACY_VERSION);
                if (result.code == 0
                        && result.data != null
                        && result.data > cacheVersion) {
                    // A stored version of zero means none was recorded yet, so the first version
                    // seen is stored without clearing consent. For example, stored 3 and server 4
                    // clears consent and stores 4; stored 0 and server 4 only stores 4.
                    if (cacheVersion != 0) {
                        // 发现版本更新，需要重新同意更新后的隐私协议
                        FunSPref.putBool(FunSdk.getAppContext(), KEY_CACHE_PRIVACY_RESULT, false);
                    }
                    FunSPref.putInt(FunSdk.getAppContext(), KEY_CACHE_PRIVACY_VERSION, result.data);
                }
            });
        }
    }

    void checkPrivacy(final FPCallback callback, Map<String, Object> params) {
        // A null or empty map, or a type not listed below, falls back to the plain consent flow.
        if (params == null || params.isEmpty()) {
            checkPrivacy(callback);
            return;
        }
        FunLog.d("params.get(\"type\"):" + params.get("type"));
        String url,title;
        if ("privacy_policy".equals(params.get("type"))){
            title = FunResUtil.getString("fp_privacy_policy__privacy_policy");
            url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_Privacy_Policy);
        }else if("user_agreement".equals(params.get("type"))){
            title = FunResUtil.getString("fp_privacy_policy__user_agreement");
            url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_User_Agreement);
        }else if("children_agreement".equals(params.get("type"))){
            title = FunResUtil.getString("fp_privacy_policy__child_agreement");
            url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_Children_Agreement);
        }else if("third_agreement".equals(params.get("type"))){
            title = FunResUtil.getString("fp_privacy_policy__third_agreement");
            url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_ThirdSDK_Agreement);
        }else if("secrecy_agreement".equals(params.get("type"))){
            title = FunResUtil.getString("fp_privacy_policy__secrecy_agreement");
            url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_Secrecy_Agreement);
        }else { // other
            checkPrivacy(callback);
            return;
        }
        FunLog.d("PrivacyUrl:" + url);
        // Opens the stored link for the named type; unlike the no-argument goto methods, no
        // built-in address replaces a missing link.
        gotoPrivacyPolicy(url,title);
    }

    private void showPrivacyTipsView(FPCallback callback) {
        // The user's answer is stored as the consent flag before the caller hears it.
        PrivacyTipsView.show(FunSdk.getActivity(), isAgree -> backResult(callback,isAgree));
    }

    private void backResult(FPCallback callback, boolean isAgree) {
        // Both accept and decline are persisted, so a decline is stored as false and the tips view
        // shows again next time.
        FunSPref.putBool(FunSdk.getAppContext(), KEY_CACHE_PRIVACY_RESULT, isAgree);
        // The caller's callback always runs on the UI thread, whichever thread produced the
        // answer.
        ThreadUtil.runOnUI(() -> callback.onResult(isAgree));
    }

    /**
     * Requests the latest privacy version and agreement links from the server.
     * The result code is -1000 (local) when the request fails.
     */
    private void checkRemoteVersion(final ResultCallback callback) {
        JSONObject request = new JSONObject();
        FunJson.put(request, "app_id", mAppId);
        FunJson.put(request, "pkg_channel", mPkgChannel);
        FunJson.put(request, "os", "android");
        FunJson.put(request, "lang", FunLanguageUtils.getLocaleLang());
        FunJson.put(request, "company_id", mCompanyId);
        FunHttpHelper.send(DeleteAccountAPI.buildAccountRequest("/api/privacy/privacy", request),
                new FunCallback() {
                    @Override
                    public void onResponse(FunResponse response) {
                        // 解析数据入库
                        FunLog.i("[PrivacyController] response: [{0}]", response.bodyString());
                        JSONObject json = response.bodyJson();
                        // A missing code reads as -1, so a body without one never counts as
                        // success in checkPrivacy.
                        int code = FunJson.optInt(json, "code", -1);
                        String msg = FunJson.optString(json, "msg");
                        JSONObject data = FunJson.optJObject(json, "data");
                        int version = FunJson.optInt(data, "id");

                        String userAgreementLink = FunJson.optString(data, "user_agreement_link");
                        String privacyPolicyLink = FunJson.optString(data, "privacy_agreement_link");
                        String childrenLink = FunJson.optString(data, "children_agreement_link");
                        String thirdSdkLink = FunJson.optString(data, "third_agreement_link");
                        String secrecyLink = FunJson.optString(data, "secrecy_agreement_link");
                        // Empty links are skipped, so stored defaults survive a response that
                        // lacks them; non-empty ones replace the stored link.
                        if (!userAgreementLink.isEmpty()){
                            FunSPref.putStr(FunSdk.getActivity(),Key_Sp_User_Agreement,userAgreementLink);
                        }
                        if (!privacyPolicyLink.isEmpty()){
                            FunSPref.putStr(FunSdk.getActivity(),Key_Sp_Privacy_Policy,privacyPolicyLink);
                        }
                        if (!childrenLink.isEmpty()){
                            FunSPref.putStr(FunSdk.getActivity(),Key_Sp_Children_Agreement,childrenLink);
                        }
                        if (!thirdSdkLink.isEmpty()){
                            FunSPref.putStr(FunSdk.getActivity(),Key_Sp_ThirdSDK_Agreement,thirdSdkLink);
                        }
                        if (!secrecyLink.isEmpty()){
                            FunSPref.putStr(FunSdk.getActivity(),Key_Sp_Secrecy_Agreement,secrecyLink);
                        }
                        FPPrivacyResult<Integer> result = new FPPrivacyResult<>(code, msg);
                        // The version comes from the "id" field of data; checkPrivacy compares it
                        // with the stored version.
                        result.setData(version);
                        callback.onResult(result);
                    }

                    @Override
                    public void onFailure(FunHttpException exception) {
                        FunLog.w("[PrivacyController] get remote version failed, {0}", exception.httpInfo(), exception);
                        // A failure carries code -1000 and is never given data here, so
                        // checkPrivacy's code check rejects it.
                        FPPrivacyResult<Integer> result = new FPPrivacyResult<>(-1000, exception.getMessage());
                        callback.onResult(result);
                    }
                }
        );
    }
    void gotoPrivacyPolicy(String url, String title){
        if (TextUtils.isEmpty(url)) {
            FunLog.e("gotoPrivacyPolicy url is null");
        }
        ShowHtmlView.show(FunSdk.getActivity(), title, url);
    }
    void gotoPrivacyPolicy() {
        String title = FunResUtil.getString("fp_privacy_policy__privacy_policy");
        String url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_Privacy_Policy, "");
        FunLog.d("gotoPrivacyPolicy:" + url);
        // With no stored link a built-in address is shown instead; the user agreement, children
        // and third-party methods below follow the same pattern.
        if (url.isEmpty()){
            url = "https://www.company.example/privacy-policy.html?lang=cn";
        }
        ShowHtmlView.show(FunSdk.getActivity(), title, url);
    }
    void gotoUserAgreement() {
        String title = FunResUtil.getString("fp_privacy_policy__user_agreement");
        String url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_User_Agreement, "");
        FunLog.d("gotoUserAgreement:" + url);
        if (url.isEmpty()){
            url = "https://www.company.example/terms-conditions.html?lang=cn";
        }
        ShowHtmlView.show(FunSdk.getActivity(), title, url);
    }

    void gotoChildren(){
        String title = FunResUtil.getString("fp_privacy_policy__child_agreement");
        String url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_Children_Agreement, "");
        if (url.isEmpty()) {
            url = "https://www.company.example/children-policy.html?lang=cn";
        }
        ShowHtmlView.show(FunSdk.getActivity(), title, url);
    }

    void gotoThirdSDK(){
        String title = FunResUtil.getString("fp_privacy_policy__third_agreement");
        String url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_ThirdSDK_Agreement, "");
        if (url.isEmpty()) {
            url = "https://www.company.example/information-list.html?lang=cn";
        }
        ShowHtmlView.show(FunSdk.getActivity(), title, url);
    }

    void gotoSecrecyAgree(){
        String title = FunResUtil.getString("fp_privacy_policy__secrecy_agreement");
        String url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_Secrecy_Agreement, "");
        if (url.isEmpty()) {
            // The secrecy page has no built-in address, so with no stored link nothing is shown.
            return;
        }
        ShowHtmlView.show(FunSdk.getActivity(), title, url);
    }

    public boolean hasSecrecy(){
        // Returns true exactly when a non-empty secrecy link is stored, which is also when
        // gotoSecrecyAgree shows a page.
        String url = FunSPref.getStr(FunSdk.getActivity(), Key_Sp_Secrecy_Agreement, "");
        if (url.isEmpty()) {
            return false;
        }
        return true;
    }


    /**
     * Receives the server version result from checkRemoteVersion; checkPrivacy supplies it as a
     * lambda.
     */
    interface ResultCallback {
        void onResult(FPPrivacyResult<Integer> result);
    }
}

/*
 * Public entry point of the privacy module; every call forwards to the shared PrivacyInternal.Impl
 * instance, which holds the configuration and the stored links. attach must run first: it stores
 * the app id and server URL and initialises the H5 SDK with the current activity. The account
 * deletion calls depend on that server URL. setDefaultUrl seeds the stored links that the open and
 * goto calls display until a server response replaces them.
 */
package com.obterex.sdk.privacy;

import android.net.Uri;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.privacy.delete_account.DeleteCallbackManager;
import com.obterex.sdk.privacy.delete_account.DeleteTipsView;
import com.obterex.sdk.privacy.delete_account.OnDeleteCallback;
import com.obterex.sdk.privacy.listener.FPCallback;
import com.obterex.sdk.privacy.view.ShowHtmlView;

import java.util.Locale;
import java.util.Map;

/**
 * 隐私协议
 */
public final class FPPrivacy {
    /**
     * Holds the fully qualified class name, set once in the static block.
     */
    public static final String VIEW_GROUP;

    static {
        // Runs once, when the class is first loaded, and records this module's identifiers in the
        // log.
        FunLog.logVersion("fp.privacy", "1.16.0", "2.17.0", "9324d56de553878a28d0c85af109f0f4ac8180b0");
        VIEW_GROUP = FPPrivacy.class.getName();
    }

    /**
     * @param appId 必填
     * @param serverUrl 必填
     */
    public static void attach(String appId, String serverUrl) {
        PrivacyInternal.Impl.attach(appId, serverUrl);
        // Each attach overload ends this way, so FunSdk must already have a current activity when
        // attach is called.
        FunH5SDK.getInstance().init(FunSdk.getActivity());
    }

    public static void attach(String appId, String serverUrl,
                              String channelId, String subChannelId, String packageId) {
        PrivacyInternal.Impl.attach(appId, serverUrl, channelId, subChannelId, packageId);
        FunH5SDK.getInstance().init(FunSdk.getActivity());
    }

    public static void attach(String appId, String serverUrl,
                              String channelId, String subChannelId, String packageId, String companyId) {
        PrivacyInternal.Impl.attach(appId, serverUrl, channelId, subChannelId, packageId, companyId);
        FunH5SDK.getInstance().init(FunSdk.getActivity());
    }

    /**
     * 两个url必填，最好是链接请用纯文本格式。
     * 如果接口拿不到最新链接，默认情况下是这两个链接
     */
    public static void setDefaultUrl(String default_privacy_policy_url,
                                     String default_user_agreement_url) {
        PrivacyInternal.Impl.setDefaultUrl(default_privacy_policy_url, default_user_agreement_url);
    }
    /**
     * 这里的链接都是必填。
     * 1、第2参数是用户协议
     * 2、第1参数是隐私政策
     * 3、第3.4参数是儿童协议和第三方SDK协议
     */
    public static void setDefaultUrl(String default_privacy_policy_url,
                                     String default_user_agreement_url,
                                     String default_children_url,
                                     String default_thirdSDK_url) {
        // The secrecy link is stored as an empty string, which replaces any earlier one;
        // gotoSecrecyAgree then shows nothing and hasSecrecy returns false until the server
        // supplies a secrecy link.
        PrivacyInternal.Impl.setDefaultUrl(default_privacy_policy_url, default_user_agreement_url, default_children_url, default_thirdSDK_url,"");
    }

    public static void setDefaultUrl(String default_privacy_policy_url,
                                     String default_user_agreement_url,
                                     String default_children_url,
                                     String default_thirdSDK_url,
                                     String default_secrecy_agree_url
    ) {
        PrivacyInternal.Impl.setDefaultUrl(default_privacy_policy_url, default_user_agreement_url,
                default_children_url, default_thirdSDK_url,default_secrecy_agree_url);
    }




    public static void openPrivacy(FPCallback callback) {
        // If consent is cached, the callback fires at once; otherwise it fires after the user
        // answers the tips view.
        PrivacyInternal.Impl.checkPrivacy(callback);
    }
    public static void openPrivacy(FPCallback callback, Map<String, Object> params) {
        // A params map whose "type" names one document opens that document instead of running the
        // consent flow.
        PrivacyInternal.Impl.checkPrivacy(callback,params);
    }

    public static void openPrivacyPolicy() {
        PrivacyInternal.Impl.gotoPrivacyPolicy();
    }

    public static void gotoChildren() {
        PrivacyInternal.Impl.gotoChildren();
    }

    public static void gotoThirdSDK() {
        PrivacyInternal.Impl.gotoThirdSDK();
    }

    public static void gotoSecrecyAgree() {
        PrivacyInternal.Impl.gotoSecrecyAgree();
    }

    public static void openUserAgreement() {
        PrivacyInternal.Impl.gotoUserAgreement();
    }

    /**
     * Open delete account Url
     * @param sessionKey
     * @param callback
     */
    public static void deleteAccountWithAccount(String sessionKey, OnDeleteCallback callback) {
        String baseUrl = PrivacyInternal.Impl.mBaseUrl;
        // Returns silently when attach was given an empty server URL.
        if (baseUrl.isEmpty()) {
            return;
        }
        // Values are appended as they are, but the session key is URL-encoded. After the two
        // argument attach, the channel, sub-channel and package ids are null and appear as the
        // text "null".
        String url = baseUrl + "?app_id=" + PrivacyInternal.Impl.mAppId;
        url += "&channel_id=" + PrivacyInternal.Impl.mChannelId;
        url += "&sub_channel_id=" + PrivacyInternal.Impl.mSubChannelId;
        url += "&package_id=" + PrivacyInternal.Impl.mPackageId;
        url += "&session_key=" + Uri.encode(sessionKey);
        url += "&country_code=" + Locale.getDefault().getCountry();
        url += "&device_id=" + FunDevice.getDeviceId();
        url += "&lang=" + FunLanguageUtils.getLocaleLang();
        url += "&os=android";


        // The callback is registered before the page opens, so the delete flow can report back
        // through the manager.
        DeleteCallbackManager.getInstance().setDeleteCallback(callback);

        // session key is masked in the log
        FunLog.d("[DeleteAccount] url:" + url.replace("&session_key=" + Uri.encode(sessionKey), "&session_key=***"));
        // Opens the assembled URL in an HTML view titled from a string resource; for base URL B
        // and app id 7 it reads B?app_id=7&channel_id=…&os=android.
        ShowHtmlView.show(FunSdk.getActivity(), FunResUtil.getString("fp_privacy_policy__delete_account_action_title"), url);
    }


    public static void showRelieveAccountWithAccountId(String accountId, String sessionKey,
                                                   String count, OnDeleteCallback callback) {
        // A null server URL is checked here as well as an empty one; either case only logs and
        // returns.
        if (PrivacyInternal.Impl.mBaseUrl == null || PrivacyInternal.Impl.mBaseUrl.isEmpty()) {
            FunLog.d("[FPPrivacy] must init!");
            return;
        }

        // All four arguments are passed to the tips view unchanged.
        DeleteTipsView.showView(accountId, sessionKey, count, callback);
    }
}

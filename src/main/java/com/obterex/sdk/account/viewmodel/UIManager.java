/*
 * Opens the account screens. Each show method builds a fresh view model for the activity returned
 * by FunSdk.getActivity() and posts its onCreate to the UI thread through ThreadUtil.runOnUI. The
 * model is constructed on the caller's thread; only onCreate is posted. showLoginView reads the
 * default login type from ConfigManager and routes to the email or phone screen. The manager keeps
 * no reference to the models it creates.
 */
package com.obterex.sdk.account.viewmodel;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.viewmodel.login.FPEmailLoginModel;
import com.obterex.sdk.account.viewmodel.login.FPGuestLoginErrorModel;
import com.obterex.sdk.account.viewmodel.login.FPHistoryLoginModel;
import com.obterex.sdk.account.viewmodel.login.FPPhoneLoginModel;
import com.obterex.sdk.account.viewmodel.other.FPAccountBlockModel;
import com.obterex.sdk.account.viewmodel.other.FPActivationModel;
import com.obterex.sdk.account.viewmodel.user_center.FPAccountManageModel;
import com.obterex.sdk.account.viewmodel.user_center.FPAccountPrivacyModel;
import com.obterex.sdk.account.viewmodel.user_center.FPBindEmailModel;
import com.obterex.sdk.account.viewmodel.user_center.FPBindPhoneModel;
import com.obterex.sdk.account.viewmodel.user_center.FPUserCenterModel;

public class UIManager {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static UIManager uiManager;

    public static UIManager getInstance() {
        if (uiManager == null) {
            uiManager = new UIManager();
        }
        return uiManager;
    }

    public void showLoginView() {
        // Only the email and phone types open a screen; any other value, null included, is logged
        // and nothing is shown.
        ConstantInternal.LoginType type = ConfigManager.getInstance().getDefaultLoginType();
        FunLog.e("showLoginView type = " + type);
        if (type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL) { //email
            // The default entry point always asks for the slogan and the default view type.
            showEmailLoginView(true, ConstantInternal.VIEW_TYPE_DEFAULT);
        } else if (type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {//phone
            showPhoneLoginView(true, ConstantInternal.VIEW_TYPE_DEFAULT);
        }
    }

    public void showEmailLoginView(Boolean showSlogan, int loginViewType) {
        FPEmailLoginModel emailLoginModel = new FPEmailLoginModel(FunSdk.getActivity(), showSlogan, loginViewType);
        // The model is built here on the calling thread; only its onCreate runs on the UI thread.
        ThreadUtil.runOnUI(emailLoginModel::onCreate);
    }

    public void showPhoneLoginView(Boolean showSlogan, int loginViewType) {
        FPPhoneLoginModel phoneLoginModel = new FPPhoneLoginModel(FunSdk.getActivity(), showSlogan, loginViewType);
        ThreadUtil.runOnUI(phoneLoginModel::onCreate);
    }


    public void showGuestLoginErrorView() {
        FPGuestLoginErrorModel model = new FPGuestLoginErrorModel(FunSdk.getActivity());
        ThreadUtil.runOnUI(model::onCreate);
    }

    @Deprecated
    public void showActivationView() {
        FPActivationModel model = new FPActivationModel(FunSdk.getActivity());
        ThreadUtil.runOnUI(model::onCreate);
    }

    /**
     * Unlike the show methods, closedView is called directly on the calling thread, on a newly
     * built model rather than one kept from an earlier show call.
     */
    public void closeActivationView() {
        FPActivationModel model = new FPActivationModel(FunSdk.getActivity());
        model.closedView();
    }

    public void showHistoryLoginView() {
        FPHistoryLoginModel model = new FPHistoryLoginModel(FunSdk.getActivity());
        ThreadUtil.runOnUI(model::onCreate);
    }

    public void showUserCenterView() {
        FPUserCenterModel model = new FPUserCenterModel(FunSdk.getActivity());
        ThreadUtil.runOnUI(model::onCreate);
    }

    public void showAccountManagerView() {
        FPAccountManageModel model = new FPAccountManageModel(FunSdk.getActivity());
        ThreadUtil.runOnUI(model::onCreate);
    }

    public void showAccountPrivacyView() {
        FPAccountPrivacyModel model = new FPAccountPrivacyModel(FunSdk.getActivity());
        ThreadUtil.runOnUI(model::onCreate);
    }

    /**
     * bindType is passed to the model unchanged.
     */
    public void showBindEmailView(int bindType) {
        FPBindEmailModel model = new FPBindEmailModel(FunSdk.getActivity(), bindType);
        ThreadUtil.runOnUI(model::onCreate);
    }

    public void showBindPhoneView(int bindType) {
        FPBindPhoneModel model = new FPBindPhoneModel(FunSdk.getActivity(), bindType);
        ThreadUtil.runOnUI(model::onCreate);
    }

    /**
     * The message is passed to the block screen model unchanged.
     */
    public void showAccountBlockView(String message) {
        FPAccountBlockModel model = new FPAccountBlockModel(FunSdk.getActivity(), message);
        ThreadUtil.runOnUI(model::onCreate);
    }

}

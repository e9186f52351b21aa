/*
 * Shows buttons on an FPAccountView that hand off to FPPrivacy: the policy, user, child and
 * third-party agreements, the secrecy agreement when PrivacyInternal has one, and account
 * deletion. Deletion passes the current FPXData user's session key. On result code 0 it closes
 * this view and tells CallbackManager to log out; other codes leave the screen as it is.
 */
package com.obterex.sdk.account.viewmodel.user_center;

import android.content.Context;

import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.view.FPAccountView;
import com.obterex.sdk.account.viewmodel.UIManager;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.privacy.FPPrivacy;
import com.obterex.sdk.privacy.PrivacyInternal;

/**
 * Links to the privacy documents and to the account deletion of FPPrivacy. A deleted account is
 * logged out.
 */
public class FPAccountPrivacyModel {
    private final Context context;

    public FPAccountPrivacyModel(Context context) {
        this.context = context;
    }

    public void onCreate() {
        FPAccountView view = new FPAccountView(context, "fp_account_privacy", true);
        view.setOnBackListener(v -> {
            view.closeCurrentView();
            UIManager.getInstance().showUserCenterView();
        });
        view.addButton("fp_privacy_policy__privacy_policy", v -> FPPrivacy.openPrivacyPolicy());
        view.addButton("fp_privacy_policy__user_agreement", v -> FPPrivacy.openUserAgreement());
        view.addButton("fp_privacy_policy__child_agreement", v -> FPPrivacy.gotoChildren());
        view.addButton("fp_privacy_policy__third_agreement", v -> FPPrivacy.gotoThirdSDK());
        // The secrecy button exists only when hasSecrecy() is true, so the screen shows four or
        // five agreement buttons.
        if (PrivacyInternal.Impl.hasSecrecy()) {
            view.addButton("fp_privacy_policy__secrecy_agreement", v -> FPPrivacy.gotoSecrecyAgree());
        }
        view.addButton("fp_privacy_policy__delete_account_action_title", v ->
                FPPrivacy.deleteAccountWithAccount(FPXData.getInstance().getUserData().sessionKey, (code, msg) -> {
                    if (code == 0) {
                        view.closeCurrentView();
                        CallbackManager.getInstance().callLogout();
                    }
                }));
        view.show();
    }
}

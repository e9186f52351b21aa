/*
 * Chooses between two layouts by whether the FPXData user has an account id. Without one, it shows
 * a login button. With one, it shows the id and login type, with buttons for account management,
 * privacy, switching account and logout. Each navigation button goes through open, so this view
 * closes before UIManager shows the next screen; logout instead closes it and calls
 * AccountManager.logout.
 */
package com.obterex.sdk.account.viewmodel.user_center;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.view.FPAccountView;
import com.obterex.sdk.account.viewmodel.UIManager;
import com.obterex.sdk.fpx.core.data.FPXData;

/**
 * The logged-in account (id, login type) with the account management, privacy, switch account
 * and log out; a login button when nobody is logged in.
 */
public class FPUserCenterModel {
    private final Context context;

    public FPUserCenterModel(Context context) {
        this.context = context;
    }

    public void onCreate() {
        FPAccountView view = new FPAccountView(context, "fp_user_center", false);
        FPXUserData user = FPXData.getInstance().getUserData();
        // An empty or null accountId counts as not logged in, whatever else the user data holds.
        if (TextUtils.isEmpty(user.accountId)) {
            view.addText(FunResUtil.getString("fp_account__not_logged_in"));
            view.addButton("fp_account__login", v -> open(view, () -> UIManager.getInstance().showLoginView()));
        } else {
            view.addText(String.format(FunResUtil.getString("fp_account__account_id"), user.accountId));
            view.addText(String.format(FunResUtil.getString("fp_account__login_type"), user.loginType));
            view.addButton("fp_account__account_manage", v -> open(view, () -> UIManager.getInstance().showAccountManagerView()));
            view.addButton("fp_account__privacy", v -> open(view, () -> UIManager.getInstance().showAccountPrivacyView()));
            // Switching account opens the same login screen as the logged-out case.
            view.addButton("fp_account__switch_account", v -> open(view, () -> UIManager.getInstance().showLoginView()));
            view.addButton("fp_account__logout", v -> {
                view.closeCurrentView();
                AccountManager.getInstance().logout();
            });
        }
        view.show();
    }

    /** One account screen at a time: this one closes before the next opens. */
    private void open(FPAccountView view, Runnable next) {
        view.closeCurrentView();
        next.run();
    }
}

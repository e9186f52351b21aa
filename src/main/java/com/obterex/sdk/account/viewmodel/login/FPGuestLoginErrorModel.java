/*
 * Builds a small FPAccountView with a failure text and two buttons. Retry calls the inherited
 * guestLogin again without closing this view first. The other button closes this view and asks
 * UIManager for the login screen.
 */
package com.obterex.sdk.account.viewmodel.login;

import android.content.Context;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.view.FPAccountView;
import com.obterex.sdk.account.viewmodel.UIManager;

/**
 * Shown when the guest login fails: retry it, or choose another way to log in.
 */
public class FPGuestLoginErrorModel extends FPBaseLoginModel {
    private final Context context;

    public FPGuestLoginErrorModel(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate() {
        // setPageId runs before the next line reads PAGE_ID.
        setPageId("fp_guest_login_error");
        FPAccountView view = new FPAccountView(context, PAGE_ID, false);
        view.addText(FunResUtil.getString("fp_account__guest_login_failed"));
        view.addButton("fp_account__retry", v -> guestLogin());
        view.addButton("fp_account__other_login", v -> {
            view.closeCurrentView();
            UIManager.getInstance().showLoginView();
        });
        view.show();
    }
}

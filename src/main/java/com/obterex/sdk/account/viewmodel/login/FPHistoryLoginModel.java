/*
 * Lists the accounts from AccountManager's history on an FPAccountView, one button each. A tap
 * records the way with BIUtils and calls AccountManager.historyLogin with that account and the
 * view's login callback. A last button closes the view and returns to the login screen through
 * UIManager.
 */
package com.obterex.sdk.account.viewmodel.login;

import android.content.Context;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.view.FPAccountView;
import com.obterex.sdk.account.viewmodel.UIManager;

import java.util.List;

/**
 * The accounts that logged in before on this device, most recent first: a tap logs in with that
 * account again.
 */
public class FPHistoryLoginModel extends FPBaseLoginModel {
    private final Context context;

    public FPHistoryLoginModel(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate() {
        setPageId("fp_history_login");
        FPAccountView view = new FPAccountView(context, PAGE_ID, false);
        List<FPXUserData> history = AccountManager.getInstance().getHistory();
        // An empty history still shows the screen, with the empty text instead of the title and
        // only the other-login button.
        view.addText(FunResUtil.getString(history.isEmpty() ? "fp_account__history_empty" : "fp_account__history_title"));
        for (FPXUserData user : history) {
            // Each lambda captures its own user, so a tap logs in the account its button shows.
            view.addButtonText(user.userName, v -> {
                BIUtils.selectLoginWay("history_login");
                AccountManager.getInstance().historyLogin(user, view.loginCallBack());
            });
        }
        view.addButton("fp_account__other_login", v -> {
            view.closeCurrentView();
            UIManager.getInstance().showLoginView();
        });
        view.show();
    }
}

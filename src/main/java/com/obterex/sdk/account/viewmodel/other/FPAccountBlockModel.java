/*
 * Shows a fixed title and the caller's message on an FPAccountView, with one button that only
 * closes the view. Unlike the login screens, it extends no base class and passes its page id as a
 * literal.
 */
package com.obterex.sdk.account.viewmodel.other;

import android.content.Context;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.view.FPAccountView;

/**
 * Tells the user the account is blocked, with the given message.
 */
public class FPAccountBlockModel {
    private final Context context;
    private final String message;

    public FPAccountBlockModel(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public void onCreate() {
        FPAccountView view = new FPAccountView(context, "fp_account_block", false);
        view.addText(FunResUtil.getString("fp_account__blocked_title"));
        view.addText(message);
        view.addButton("fp_account__ok", v -> view.closeCurrentView());
        view.show();
    }
}

/*
 * Shows a code field on an FPAccountView. The button trims the code and stops with a tip when it
 * is blank. Otherwise it passes the code to AccountManager.activate with the view's change
 * callback.
 */
package com.obterex.sdk.account.viewmodel.other;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.view.FPAccountView;

/**
 * Activation of the logged-in account with a code: a code field and an activate button.
 */
public class FPActivationModel {
    private static final String PAGE_ID = "fp_activation";
    private final Context context;

    public FPActivationModel(Context context) {
        this.context = context;
    }

    public void onCreate() {
        FPAccountView view = new FPAccountView(context, PAGE_ID, false);
        view.addText(FunResUtil.getString("fp_account__activation_title"));
        EditText codeET = view.addInput("fp_account__activation_hint", InputType.TYPE_CLASS_TEXT);
        view.addButton("fp_account__activate", v -> {
            String code = codeET.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                view.showTips(FunResUtil.getString("fp_account__activation_empty"));
                return;
            }
            // The success action given to changeCallBack is empty, so after activation this model
            // opens no other screen itself.
            AccountManager.getInstance().activate(code, view.changeCallBack("activate", () -> {
            }));
        });
        view.show();
    }

    /**
     * Closes the activation screen on screen, from any thread.
     */
    public void closedView() {
        // Closing by view group and the constant PAGE_ID finds the screen without a reference to
        // the view built in onCreate.
        ThreadUtil.runOnUI(() -> FunViewManager.closeView(ConstantInternal.VIEW_GROUP, PAGE_ID));
    }
}

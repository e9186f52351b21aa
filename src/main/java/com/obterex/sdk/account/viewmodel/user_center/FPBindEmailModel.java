/*
 * Builds the bind-email form on an FPAccountView, checks the two fields and passes them to
 * AccountManager.bindEmail with the view's change callback. fromUserCenter, fixed in the
 * constructor, decides the view's third argument. It also decides whether success returns to the
 * account management screen.
 */
package com.obterex.sdk.account.viewmodel.user_center;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.view.FPAccountView;
import com.obterex.sdk.account.viewmodel.UIManager;

/**
 * Binds an email and its password to the logged-in account. From the user center (bindType 1)
 * it has a back button and returns to the account management.
 */
public class FPBindEmailModel {
    private final Context context;
    private final boolean fromUserCenter;

    public FPBindEmailModel(Context context, int bindType) {
        this.context = context;
        // Any bindType other than VIEW_TYPE_FROM_USER_CENTER counts as not from the user center.
        this.fromUserCenter = bindType == ConstantInternal.VIEW_TYPE_FROM_USER_CENTER;
    }

    public void onCreate() {
        FPAccountView view = new FPAccountView(context, "fp_bind_email", fromUserCenter);
        // Back leads to the account management screen rather than to the user center.
        view.setOnBackListener(v -> {
            view.closeCurrentView();
            UIManager.getInstance().showAccountManagerView();
        });
        view.addText(FunResUtil.getString("fp_account__bind_email_title"));
        EditText emailET = view.addInput("fp_account__email_hint", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText passwordET = view.addPasswordInput();
        view.addButton("fp_account__bind", v -> {
            // The email is trimmed and the password is sent as typed; if either is blank, a tip
            // shows and no request is made.
            String email = emailET.getText().toString().trim();
            String password = passwordET.getText().toString();
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                view.showTips(FunResUtil.getString("fp_account__email_empty"));
                return;
            }
            AccountManager.getInstance().bindEmail(email, password, view.changeCallBack("bind", () -> {
                // Outside the user center, success opens no further screen from here.
                if (fromUserCenter) {
                    UIManager.getInstance().showAccountManagerView();
                }
            }));
        });
        view.show();
    }
}

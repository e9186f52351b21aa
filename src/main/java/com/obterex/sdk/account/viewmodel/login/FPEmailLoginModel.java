/*
 * Builds the email login screen on an FPAccountView and wires its buttons. Login reads both
 * fields, checks them, records the way with BIUtils and passes them to AccountManager.emailLogin
 * with the view's login callback. The other buttons close this view and ask UIManager for the
 * phone, history or user-center screen. view and the two fields are set in onCreate, so login runs
 * only after it.
 */
package com.obterex.sdk.account.viewmodel.login;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.view.FPAccountView;
import com.obterex.sdk.account.viewmodel.UIManager;

/**
 * Email login: email and password fields, a login button, a switch to the phone login, the
 * accounts used before, and the guest login.
 */
public class FPEmailLoginModel extends FPBaseLoginModel {
    private final Context context;
    private final Boolean showSlogan;
    private final int loginViewType;
    private FPAccountView view;
    private EditText emailET;
    private EditText passwordET;

    public FPEmailLoginModel(Context context, Boolean showSlogan, int loginViewType) {
        super(context);
        this.context = context;
        this.showSlogan = showSlogan;
        this.loginViewType = loginViewType;
    }

    @Override
    public void onCreate() {
        setPageId("fp_email_login");
        view = new FPAccountView(context, PAGE_ID, loginViewType == ConstantInternal.VIEW_TYPE_FROM_USER_CENTER);
        view.setOnBackListener(v -> {
            view.closeCurrentView();
            UIManager.getInstance().showUserCenterView();
        });
        // showSlogan is boxed, and comparing with Boolean.TRUE treats null as false rather than
        // failing on unboxing.
        if (Boolean.TRUE.equals(showSlogan)) {
            view.addText(FunResUtil.getString("fp_account__slogan"));
        }
        emailET = view.addInput("fp_account__email_hint", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordET = view.addPasswordInput();
        view.addButton("fp_account__login", v -> login());
        view.addButton("fp_account__use_phone", v -> {
            view.closeCurrentView();
            // The phone screen gets the same showSlogan and loginViewType, so switching keeps the
            // slogan choice and the view type.
            UIManager.getInstance().showPhoneLoginView(showSlogan, loginViewType);
        });
        // The history button appears only when AccountManager holds at least one earlier account.
        if (!AccountManager.getInstance().getHistory().isEmpty()) {
            view.addButton("fp_account__history", v -> {
                view.closeCurrentView();
                UIManager.getInstance().showHistoryLoginView();
            });
        }
        view.addButton("fp_account__guest_login", v -> guestLogin());
        view.show();
    }

    private void login() {
        // Only the email is trimmed; the password goes out exactly as typed.
        String email = emailET.getText().toString().trim();
        String password = passwordET.getText().toString();
        // A blank email or an empty password stops here with a tip, before anything is recorded or
        // sent.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            view.showTips(FunResUtil.getString("fp_account__email_empty"));
            return;
        }
        BIUtils.selectLoginWay("email_login");
        AccountManager.getInstance().emailLogin(email, password, view.loginCallBack());
    }
}

/*
 * Reads the current user from FPXData and shows its email and phone through format strings on an
 * FPAccountView. Two bind buttons close this view and open the bind screens through UIManager,
 * marked as coming from the user center. Back returns to the user center.
 */
package com.obterex.sdk.account.viewmodel.user_center;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.view.FPAccountView;
import com.obterex.sdk.account.viewmodel.UIManager;
import com.obterex.sdk.fpx.core.data.FPXData;

/**
 * The email and phone bound to the logged-in account, with buttons to bind them.
 */
public class FPAccountManageModel {
    private final Context context;

    public FPAccountManageModel(Context context) {
        this.context = context;
    }

    public void onCreate() {
        FPAccountView view = new FPAccountView(context, "fp_account_manage", true);
        view.setOnBackListener(v -> {
            view.closeCurrentView();
            UIManager.getInstance().showUserCenterView();
        });
        FPXUserData user = FPXData.getInstance().getUserData();
        // Each format string gets either the bound value or the not-bound text from bound(), so an
        // unset field shows that text instead of a blank.
        view.addText(String.format(FunResUtil.getString("fp_account__email_bound"), bound(user.email)));
        view.addText(String.format(FunResUtil.getString("fp_account__phone_bound"), bound(user.phone)));
        view.addButton("fp_account__bind_email", v -> {
            view.closeCurrentView();
            UIManager.getInstance().showBindEmailView(ConstantInternal.VIEW_TYPE_FROM_USER_CENTER);
        });
        view.addButton("fp_account__bind_phone", v -> {
            view.closeCurrentView();
            UIManager.getInstance().showBindPhoneView(ConstantInternal.VIEW_TYPE_FROM_USER_CENTER);
        });
        view.show();
    }

    private String bound(String name) {
        // TextUtils.isEmpty treats null and an empty string alike, so both read as not bound.
        return TextUtils.isEmpty(name) ? FunResUtil.getString("fp_account__not_bound") : name;
    }
}

/*
 * Base class for the login screen models. It holds the context and a page id and leaves onCreate
 * empty for subclasses. Its guest login shows a loading view and calls AccountManager. On success
 * it closes the "fp-user-center" view registered under PAGE_ID and hands the user data to
 * CallbackManager.
 */
package com.obterex.sdk.account.viewmodel.login;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.callback.FPEventCallBack;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.fpsdk.notice.view.FPLoadingView;

public class FPBaseLoginModel {
    /**
     * Stays empty until setPageId is called; it is the id under which the guest login closes the
     * "fp-user-center" view.
     */
    public String PAGE_ID = "";
    private Context context;
    private long lastClickTime = 0;

    public FPBaseLoginModel(Context context) {
        this.context = context;
    }

    public void setPageId(String pageId) {
        this.PAGE_ID = pageId;
    }

    public void onCreate() {

    }

    public void guestLogin() {
        long now = System.currentTimeMillis();
        // Debounce: a call within 2000 ms of the last accepted one is dropped. For example, if a
        // call is accepted at t=10000, calls at 11500 and 12000 return early and a call at 12001
        // proceeds.
        if (now - lastClickTime > 2000) {
            lastClickTime = now;
        } else {
            FunLog.d("FPBaseLoginModel login too fast");
            return;
        }
        BIUtils.selectLoginWay("tourist_login");

        FPLoadingView.showView();
        AccountManager.getInstance().guestLogin(new FPEventCallBack<FPXUserData>() {
            @Override
            public void onFail(int errorCode) {
                // On failure only the loading view is dismissed and the screen stays open.
                FPLoadingView.dismissView();
            }

            @Override
            public void onSuccess(int httpCode, FPResult<FPXUserData> data) {
                FunViewManager.closeView("fp-user-center", FPBaseLoginModel.this.PAGE_ID);
                CallbackManager.getInstance().callGuestLoginSuccess(data.data);
                FPLoadingView.dismissView();
            }

            @Override
            public void closeView() {
                FPLoadingView.dismissView();
                FunViewManager.closeView("fp-user-center", FPBaseLoginModel.this.PAGE_ID);
            }
        });
    }

}

package com.obterex.sdk.account.impl;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the account results to the SDK (FPXData, FPXEventHandler) and to the game (module
 * "account" of the FPX listener).
 */
public class CallbackManager {
    public static final String MODULE = "account";
    private static final CallbackManager instance = new CallbackManager();

    public static CallbackManager getInstance() {
        return instance;
    }

    public void callGuestLoginSuccess(FPXUserData user) {
        callLoginSuccess(user);
    }

    /**
     * Stores the user, remembers it in the login history, posts platform_login and reports
     * "login" to the game.
     */
    public void callLoginSuccess(FPXUserData user) {
        FunLog.i("[account] login {0} ({1})", user.accountId, user.loginType);
        FPXData.getInstance().setUserData(user);
        AccountManager.getInstance().addHistory(user);
        FPXEventHandler.buildEvent().setTag("platform_login").putAll(eventData(user)).post();
        BaseWrapperManager.getInstance().wrapperCallback(MODULE, "login", 0, "ok", AccountManager.toJson(user));
    }

    /**
     * The user with a new binding (or activation): stored, remembered and reported under name.
     */
    public void callUserChanged(String name, FPXUserData user) {
        FPXData.getInstance().setUserData(user);
        AccountManager.getInstance().addHistory(user);
        BaseWrapperManager.getInstance().wrapperCallback(MODULE, name, 0, "ok", AccountManager.toJson(user));
    }

    /**
     * Clears the user, posts platform_logout and reports "logout" to the game.
     */
    public void callLogout() {
        FPXUserData user = FPXData.getInstance().getUserData();
        FunLog.i("[account] logout {0}", user.accountId);
        FPXData.getInstance().setUserData(null);
        FPXEventHandler.buildEvent().setTag("platform_logout").putAll(eventData(user)).post();
        BaseWrapperManager.getInstance().wrapperCallback(MODULE, "logout", 0, "ok", null);
    }

    private Map<String, Object> eventData(FPXUserData user) {
        Map<String, Object> data = new HashMap<>();
        data.put("accountId", user.accountId);
        data.put("loginType", user.loginType);
        return data;
    }
}

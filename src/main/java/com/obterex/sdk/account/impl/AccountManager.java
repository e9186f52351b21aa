/*
 * Singleton that builds the account server's JSON requests and keeps this device's login history
 * in shared preferences. Each public request method fills a params object and hands it to send;
 * methods that act on the current account start from sessionParams. send posts the request and
 * maps the reply to onFail or onSuccess, with the user parsed by toUser. guestLogin wraps the
 * caller's callback so that a failure closes the screen and opens the guest error view instead of
 * reporting the code. getHistory reads the history as a JSON array, and addHistory rewrites that
 * array whole.
 */
package com.obterex.sdk.account.impl;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.callback.FPEventCallBack;
import com.obterex.sdk.account.viewmodel.UIManager;
import com.obterex.sdk.fpx.core.data.FPXData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The account server's requests, and the accounts that logged in on this device. Every answer
 * reaches the callback on the UI thread.
 */
public class AccountManager {
    /**
     * The instance is created eagerly, so getInstance needs no locking.
     */
    private static final AccountManager instance = new AccountManager();

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * Logs in as the guest of this device. When it fails the login screen is closed and the guest
     * login error screen opens.
     */
    public void guestLogin(FPEventCallBack<FPXUserData> callBack) {
        JSONObject params = new JSONObject();
        // deviceId may create and save an install id on the first call, so later guest logins on
        // this install send the same id.
        FunJson.put(params, "device_id", deviceId());
        send("guest", params, new FPEventCallBack<FPXUserData>() {
            @Override
            public void onFail(int errorCode) {
                // The caller's onFail is never reached from here: its screen is closed and the
                // guest error screen takes over, so the caller never sees the error code.
                callBack.closeView();
                UIManager.getInstance().showGuestLoginErrorView();
            }

            @Override
            public void onSuccess(int httpCode, FPResult<FPXUserData> data) {
                callBack.onSuccess(httpCode, data);
            }

            @Override
            public void closeView() {
                callBack.closeView();
            }
        });
    }

    public void emailLogin(String email, String password, FPEventCallBack<FPXUserData> callBack) {
        JSONObject params = new JSONObject();
        FunJson.put(params, "email", email);
        FunJson.put(params, "password", password);
        send("email/login", params, callBack);
    }

    public void phoneLogin(String phone, String password, FPEventCallBack<FPXUserData> callBack) {
        JSONObject params = new JSONObject();
        FunJson.put(params, "phone", phone);
        FunJson.put(params, "password", password);
        send("phone/login", params, callBack);
    }

    /**
     * Logs in again with an account of the history, by its last session key.
     */
    public void historyLogin(FPXUserData user, FPEventCallBack<FPXUserData> callBack) {
        // Only the account id and the session key saved in the history are sent; no password is
        // involved.
        JSONObject params = new JSONObject();
        FunJson.put(params, "account_id", user.accountId);
        FunJson.put(params, "session_key", user.sessionKey);
        send("token/login", params, callBack);
    }

    public void bindEmail(String email, String password, FPEventCallBack<FPXUserData> callBack) {
        // Binding acts on the logged-in user: sessionParams reads the session key of FPXData's
        // current user to name the account being bound.
        JSONObject params = sessionParams();
        FunJson.put(params, "email", email);
        FunJson.put(params, "password", password);
        send("bind/email", params, callBack);
    }

    public void bindPhone(String phone, String password, FPEventCallBack<FPXUserData> callBack) {
        JSONObject params = sessionParams();
        FunJson.put(params, "phone", phone);
        FunJson.put(params, "password", password);
        send("bind/phone", params, callBack);
    }

    public void activate(String code, FPEventCallBack<FPXUserData> callBack) {
        JSONObject params = sessionParams();
        FunJson.put(params, "code", code);
        send("activate", params, callBack);
    }

    /**
     * Logs the user out of the game. The session stays open on the server: the login history
     * keeps its key and logs this account in again with it.
     */
    public void logout() {
        CallbackManager.getInstance().callLogout();
    }

    /**
     * The accounts that logged in on this device, most recent first.
     */
    public List<FPXUserData> getHistory() {
        List<FPXUserData> list = new ArrayList<>();
        // A missing preference reads as "[]", so a fresh install gives an empty list. Each element
        // goes through toUser, which also fills in a display name.
        for (JSONObject json : FunJson.toArrayList(FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY, "[]"))) {
            list.add(toUser(json));
        }
        return list;
    }

    /**
     * Puts the account first in the history (once).
     */
    public void addHistory(FPXUserData user) {
        // The new account goes first, then the old entries in their order, skipping any with the
        // same account id. Logging in again therefore moves an account to the front instead of
        // duplicating it: history [B, A] plus A gives [A, B].
        JSONArray array = new JSONArray();
        array.put(toJson(user));
        for (FPXUserData old : getHistory()) {
            if (!TextUtils.equals(old.accountId, user.accountId)) {
                array.put(toJson(old));
            }
        }
        // The whole array replaces the stored one on each call.
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY, array.toString());
    }

    /**
     * The keys here must match the ones toUser reads, because history entries round-trip through
     * both methods.
     */
    public static JSONObject toJson(FPXUserData user) {
        JSONObject json = new JSONObject();
        FunJson.put(json, "account_id", user.accountId);
        FunJson.put(json, "session_key", user.sessionKey);
        FunJson.put(json, "user_name", user.userName);
        FunJson.put(json, "login_type", user.loginType);
        FunJson.put(json, "email", user.email);
        FunJson.put(json, "phone", user.phone);
        return json;
    }

    static FPXUserData toUser(JSONObject json) {
        FPXUserData user = new FPXUserData();
        user.accountId = FunJson.optString(json, "account_id");
        user.sessionKey = FunJson.optString(json, "session_key");
        user.loginType = FunJson.optString(json, "login_type");
        user.email = FunJson.optString(json, "email");
        user.phone = FunJson.optString(json, "phone");
        user.userName = FunJson.optString(json, "user_name");
        // The display name falls back to email, then phone, then "Guest " plus the account id. For
        // example, no name and no email with phone 555 gives the name 555.
        if (TextUtils.isEmpty(user.userName)) {
            user.userName = !TextUtils.isEmpty(user.email) ? user.email
                    : !TextUtils.isEmpty(user.phone) ? user.phone : "Guest " + user.accountId;
        }
        return user;
    }

    private JSONObject sessionParams() {
        JSONObject params = new JSONObject();
        FunJson.put(params, "session_key", FPXData.getInstance().getUserData().sessionKey);
        return params;
    }

    /**
     * The device id, or an id made once for this install when the device has none.
     */
    private String deviceId() {
        // Only an empty id moves on to the next source: the device id first, then the saved
        // install id, then a new random UUID saved for next time.
        String id = FunDevice.getDeviceId();
        if (TextUtils.isEmpty(id)) {
            id = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.INSTALL_ID, "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.INSTALL_ID, id);
            }
        }
        return id;
    }

    private void send(String api, JSONObject params, FPEventCallBack<FPXUserData> callBack) {
        // Every api path is placed under /account/ of the configured server URL, and toUIThread
        // asks for the callbacks to be delivered on the UI thread.
        FunRequest request = new FunRequest.Builder()
                .url(ConfigManager.getInstance().getServerUrl() + "/account/" + api)
                .post(FunRequestBody.createJsonBody(params.toString()))
                .timeout(10000)
                .toUIThread()
                .build();
        FunHttpHelper.send(false, request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject body = response.bodyJson();
                // A body without a code field reads as -1, which is not CODE_OK, so such a reply
                // fails.
                int code = FunJson.optInt(body, "code", -1);
                FunLog.i("[account] {0}: http {1}, code {2}, {3}", api, response.httpCode(), code, FunJson.optString(body, "msg"));
                // The HTTP status is checked before the server code. HTTP 500 reports 500 whatever
                // the body holds, while HTTP 200 with code 3 reports 3.
                if (!response.isSuccessful()) {
                    callBack.onFail(response.httpCode());
                } else if (code != ConstantInternal.CODE_OK) {
                    callBack.onFail(code);
                } else {
                    // The data object goes through toUser, so the display-name fallback also
                    // applies to fresh logins.
                    callBack.onSuccess(response.httpCode(), new FPResult<>(code, FunJson.optString(body, "msg"), toUser(FunJson.optJObject(body, "data"))));
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.w("[account] {0} failed: {1}", api, e.getMessage());
                // Transport failures report e.httpCode(), so onFail receives HTTP and server codes
                // through the same int parameter.
                callBack.onFail(e.httpCode());
            }
        });
    }
}

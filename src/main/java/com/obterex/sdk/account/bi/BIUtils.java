package com.obterex.sdk.account.bi;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunSPref;

/**
 * Records the account actions the user chooses.
 */
public class BIUtils {
    public static final String KEY_LOGIN_WAY = "fp_account_login_way";

    /**
     * Keeps the login way last chosen (e.g. "tourist_login", "email_login") in the preferences.
     */
    public static void selectLoginWay(String way) {
        FunLog.i("[account-bi] select_login_way: {0}", way);
        FunSPref.putStr(FunSdk.getAppContext(), KEY_LOGIN_WAY, way);
    }
}

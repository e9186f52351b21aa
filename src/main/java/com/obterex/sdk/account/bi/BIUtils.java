package com.obterex.sdk.account.bi;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;

import java.util.Collections;

/**
 * Reports the account actions the user chooses as BI events.
 */
public class BIUtils {
    /**
     * Reports the login way chosen (e.g. "tourist_login", "email_login") as the event
     * "select_login_way".
     */
    public static void selectLoginWay(String way) {
        FunLog.i("[account-bi] select_login_way: {0}", way);
        FPXLogAgent.getInstance().traceEvent("select_login_way", "account", Collections.singletonMap("login_way", way));
    }
}

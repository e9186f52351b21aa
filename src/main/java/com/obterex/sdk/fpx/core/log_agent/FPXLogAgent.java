package com.obterex.sdk.fpx.core.log_agent;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.bi.BIReport;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.bi.bean.ReportEvent;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import org.json.JSONObject;

import java.util.Map;

/**
 * The SDK's own trace events, sent at once through BIReport. On first use it sets FunLogAgent from
 * fpx_config.json ("http_domain" key "bi"; "fpx_config" keys "app_id", "app_key", and optionally
 * "log_agent_report_size" and "log_agent_report_time" in ms) and starts BIReport.
 */
public class FPXLogAgent {
    private static final FPXLogAgent sInstance = new FPXLogAgent();
    private static final int DEFAULT_REPORT_SIZE = 50;
    private static final long DEFAULT_REPORT_TIME = 30_000L;

    private boolean mStarted;

    public static FPXLogAgent getInstance() {
        return sInstance;
    }

    /** Sets the log agent from the config and starts BIReport, once; false when the config names no log agent. */
    public synchronized boolean init(Context context) {
        if (mStarted) {
            return true;
        }
        BaseWrapperManager manager = BaseWrapperManager.getInstance();
        String url = manager.getHttpDomainUrl("bi");
        Object appId = manager.getFpxConfig("app_id");
        Object appKey = manager.getFpxConfig("app_key");
        if (context == null || TextUtils.isEmpty(url) || appId == null || appKey == null) {
            FunLog.w("[FPXLogAgent] no log agent in the config or no context; trace events are dropped");
            return false;
        }
        Object size = manager.getFpxConfig("log_agent_report_size");
        Object time = manager.getFpxConfig("log_agent_report_time");
        FunLogAgent.getInstance().init(context, new FunLogAgent.Config(url, appId.toString(), appKey.toString(),
                size instanceof Number ? ((Number) size).intValue() : DEFAULT_REPORT_SIZE,
                time instanceof Number ? ((Number) time).longValue() : DEFAULT_REPORT_TIME));
        BIReport.getInstance().init(context);
        mStarted = true;
        return true;
    }

    /** Sends one event: its name, tag, the app, user and role it happened to, and the details. */
    public void traceEvent(String eventName, String tag, Map<String, Object> details) {
        if (!init(FunSdk.getAppContext())) {
            return;
        }
        BaseWrapperManager manager = BaseWrapperManager.getInstance();
        FPXUserData user = FPXData.getInstance().getUserData();
        FPXGameData game = FPXData.getInstance().getGameData();
        JSONObject data = new JSONObject();
        FunJson.put(data, "event", eventName);
        FunJson.put(data, "tag", tag);
        FunJson.put(data, "time", System.currentTimeMillis());
        FunJson.put(data, "app_id", manager.getFpxConfig("app_id"));
        FunJson.put(data, "channel_id", manager.getFpxConfig("channel_id"));
        FunJson.put(data, "account_id", user.accountId);
        FunJson.put(data, "server_id", game.serverId);
        FunJson.put(data, "role_id", game.roleId);
        FunJson.put(data, "details", details == null ? new JSONObject() : new JSONObject(details));
        BIReport.getInstance().report(new ReportEvent(eventName, data.toString(), true));
    }
}

package com.obterex.sdk.bi;

import android.content.Context;

import com.obterex.sdk.bi.bean.ReportEvent;

import java.util.List;

/**
 * The log agent's settings (server url, app id and key, batch size, period) and context, and the
 * optional callback that sees each batch BIReport sends. BIReport drops events until a config is
 * set.
 */
public class FunLogAgent {
    private static final FunLogAgent sInstance = new FunLogAgent();

    private volatile Config mConfig;
    private volatile Context mContext;
    private volatile ReportCallback mReportCallback;

    public static FunLogAgent getInstance() {
        return sInstance;
    }

    public void init(Context context, Config config) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mConfig = config;
    }

    public Config getConfig() {
        return mConfig;
    }

    public Context getContext() {
        return mContext;
    }

    public ReportCallback getReportCallback() {
        return mReportCallback;
    }

    public void setReportCallback(ReportCallback callback) {
        mReportCallback = callback;
    }

    public interface ReportCallback {
        void onCallback(List<ReportEvent> events);
    }

    public static class Config {
        private final String logAgentUrl;
        private final String logAgentAppId;
        private final String logAgentAppKey;
        private final int logAgentReportSize;
        private final long logAgentReportTime;

        /**
         * @param url        the log server, to which "/log?..." is appended
         * @param reportSize the most events one periodic round sends
         * @param reportTime the time between periodic rounds, in ms
         */
        public Config(String url, String appId, String appKey, int reportSize, long reportTime) {
            this.logAgentUrl = url;
            this.logAgentAppId = appId;
            this.logAgentAppKey = appKey;
            this.logAgentReportSize = reportSize;
            this.logAgentReportTime = reportTime;
        }

        public String getLogAgentUrl() {
            return logAgentUrl;
        }

        public String getLogAgentAppId() {
            return logAgentAppId;
        }

        public String getLogAgentAppKey() {
            return logAgentAppKey;
        }

        public int getLogAgentReportSize() {
            return logAgentReportSize;
        }

        public long getLogAgentReportTime() {
            return logAgentReportTime;
        }
    }
}

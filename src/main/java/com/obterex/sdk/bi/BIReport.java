/*
 * Reporting channel "bi". Normal events are stored through ReportDBHelper and uploaded in batches;
 * immediate events are stored and also sent at once in a request of their own. All upload work
 * runs in ReportRunnable on one background thread behind taskLimiter. The runnable that init
 * starts with a null event is a periodic loop. Each round it reads up to the configured batch size
 * from the database, posts the batch, and deletes it when the server answers "ok". It then
 * schedules the next round through the main-looper handler after the configured interval.
 */
package com.obterex.sdk.bi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.bi.bean.ReportCacheEvent;
import com.obterex.sdk.bi.bean.ReportEvent;
import com.obterex.sdk.bi.interfaces.IReportChannel;
import com.obterex.sdk.bi.internal.db.CacheDBHelper;
import com.obterex.sdk.bi.internal.db.ReportDBHelper;
import com.obterex.sdk.core.orm.DbManagerImpl;
import com.obterex.sdk.tool.thread.limiter.FunTaskLimiter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BIReport implements IReportChannel {

    public static final String REPORT_BI = "bi";
    /**
     * The placeholders, in order, are the base URL, pid, app id, timestamp, signature and event
     * count.
     */
    private static final String URL_FORMAT = "%s/log?pid=%d&app_id=%s&timestamp=%s&signature=%s&num=%d";
    private static final int PID = 0;
    private static BIReport report;
    private final FunTaskLimiter taskLimiter;
    /**
     * Used only to delay the next periodic round; the round itself goes back through taskLimiter
     * onto the BI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private Boolean isInit = false;
    private BIReport() {
        // A core and maximum size of 1 with an unbounded LinkedBlockingQueue runs all report work
        // one task at a time on the thread named "BI-Thread".
        taskLimiter = new FunTaskLimiter(1, new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
            FunLog.d("[BIThread|newThread] name: {0}", "BI-Thread");
            return new Thread(r, "BI-Thread");
        }));
    }

    /**
     * Double-checked locking, so only the first caller to pass the synchronized block creates the
     * instance.
     */
    public static BIReport getInstance() {
        if (report == null) {
            synchronized (BIReport.class) {
                if (report == null) {
                    report = new BIReport();
                }
            }
        }
        return report;
    }

    @Override
    public void init(Context context) {
        // A second init returns early, so only one periodic upload loop is started.
        if (isInit) {
            FunLog.d("[BIReport|init]: BIReport already init");
            return;
        }
        DbManagerImpl.initDB(context);
        this.mContext = context;
        DbManagerImpl.initDB(mContext);
        taskLimiter.exec(() -> new ReportRunnable(null).run());
        isInit = true;
    }

    @Override
    public void report(ReportEvent event) {
        // Events are dropped without a log while FunLogAgent has no config, and null events are
        // ignored.
        if (FunLogAgent.getInstance().getConfig() != null) {
            if (event != null) {
                if (event.isImmediately()) {
                    FunLog.i("[BIReport] Event event", event.getEventName());
                    // An immediate event is sent alone in its own request; other events are only
                    // stored and wait for the next periodic batch.
                    taskLimiter.firstExec(new ReportRunnable(event));
                } else {
                    pushEvent(event);
                }
            }
        }
    }

    /**
     * Cached events go through CacheDBHelper's own executor into a separate store; a failed insert
     * is logged and the event is lost.
     */
    public void preEvent(ReportCacheEvent event) {
        if(event != null){
            CacheDBHelper.getInstance().exec(() -> {
                try {
                    CacheDBHelper.getInstance().insert(event);
                } catch (Exception e) {
                    FunLog.e("[BIReport] preEvent error", e);
                }
            });
        }
    }

    /**
     * Joins the data of each event with newlines into one compressed text body. For example,
     * events "a" and "b" give "a\nb" with num=2 in the URL.
     */
    public FunRequest getRequest(List<ReportEvent> eventList) {
        // gzip data
        StringBuilder data = new StringBuilder();
        for (ReportEvent event : eventList) {
            if (data.length() + event.getEventData().length() >= Integer.MAX_VALUE) {
                break;
            }
            data.append(event.getEventData());
            data.append("\n");
        }
        // Removes the newline appended after the last event; an empty list leaves the body empty.
        if (data.length() > 0) {
            data.deleteCharAt(data.length() - 1);
        }
        String dataJson = data.toString();

        FunLog.i("[BIReport] FPRequest:[{0}]", dataJson);

        // 生成sign
        long timestamp = System.currentTimeMillis();
        // The signature is the MD5 of "appId:appKey:timestamp", and the same timestamp value is
        // placed in the URL.
        String sign = FunEncrypt.md5(FunLogAgent.getInstance().getConfig().getLogAgentAppId() + ":" + FunLogAgent.getInstance().getConfig().getLogAgentAppKey() + ":" + timestamp);
        // Locale.ENGLISH keeps the formatted numbers in ASCII digits whatever the device locale.
        String url = String.format(Locale.ENGLISH, URL_FORMAT, FunLogAgent.getInstance().getConfig().getLogAgentUrl(), PID, FunLogAgent.getInstance().getConfig().getLogAgentAppId(), timestamp, sign, eventList.size());
        // prepare request
        return new FunRequest.Builder()
                .url(url)
                .addHeader("Content-Type", "text/plain")
                .addHeader("Content-Encoding", "deflate")
                .post(FunRequestBody.createGzipBody(dataJson)).build();
    }

    /**
     * Runs on ReportDBHelper's executor. After a successful insert, a stored session_end or
     * launch_end event resets the matching cached values in shared preferences to empty or 0. If
     * the insert throws, the exception is logged and no values are reset.
     */
    private void pushEvent(final ReportEvent event) {
        ReportDBHelper.getInstance().exec(() -> {
            try {
                ReportDBHelper.getInstance().insert(event);
                if (event.getEventData().contains("session_end")) {
                    FunLog.d("tracking tracking clear session end");
                    FunSPref.putStr(FunLogAgent.getInstance().getContext(), "SP_SESSION_END_CACHE", "");
                    FunSPref.putLong(FunLogAgent.getInstance().getContext(), "SP_SESSION_END_CACHE_TS", 0);
                    FunSPref.putLong(FunLogAgent.getInstance().getContext(), "SP_SESSION_END_CACHE_LENGTH_TS", 0);
                }
                if (event.getEventData().contains("launch_end")) {
                    FunLog.d("tracking tracking clear launch end");
                    FunSPref.putStr(FunLogAgent.getInstance().getContext(), "SP_LAUNCH_END_CACHE", "");
                    FunSPref.putLong(FunLogAgent.getInstance().getContext(), "SP_LAUNCH_END_CACHE_TS", 0);
                }
            } catch (Exception e) {
                FunLog.e("[BIReport] pushEvent error", e);
            }
        });
    }

    @Override
    public String getReportChannel() {
        return REPORT_BI;
    }

    /**
     * A null event marks the periodic batch runner; a non-null event marks a one-off immediate
     * send.
     */
    private class ReportRunnable implements Runnable {
        private final ReportEvent event;

        public ReportRunnable(ReportEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            try {
                if (event != null) {
                    // The immediate event is stored before sending. If the send fails, it stays in
                    // the database where a later periodic batch can pick it up.
                    ReportDBHelper.getInstance().insert(event);
                }
                // Without network nothing is sent, but the finally block still reschedules the
                // periodic runner.
                if (FunHttpHelper.isNetworkAvailable(mContext)) {
                    List<ReportEvent> reportList;
                    if (event == null) {
                        reportList = ReportDBHelper.getInstance()
                                .getLastEvent(FunLogAgent.getInstance().getConfig().getLogAgentReportSize());
                        if (reportList == null || reportList.isEmpty()) {
                            // This return still goes through finally, so an empty database does
                            // not stop the periodic loop.
                            return;
                        }
                    } else {
                        reportList = new ArrayList<>();
                        reportList.add(event);
                    }
                    FunResponse response = FunHttpHelper.sendSync(getRequest(reportList));
                    FunLog.i("[BIReport] httpCode:[{0}], msg:[{1}]", response.httpCode(), response.msg());
                    // Stored events are deleted only when the HTTP call succeeds and the message
                    // is "ok" in any letter case; otherwise they stay for a later batch.
                    if (response.isSuccessful()) {
                        if ("ok".equalsIgnoreCase(response.msg())) {
                            ReportDBHelper.getInstance().delete(reportList);
                        }
                    }

                    // The callback receives the list whether or not the upload succeeded.
                    if (FunLogAgent.getInstance().getReportCallback() != null) {
                        FunLogAgent.getInstance().getReportCallback().onCallback(reportList);
                    }
                }
            } catch (Exception e) {
                FunLog.e("[BIReport] ReportRunnable err", e);
            } finally {
                // the periodic runner schedules its next round
                if (event == null) {
                    handler.postDelayed(() -> taskLimiter.exec(new ReportRunnable(null)), FunLogAgent.getInstance().getConfig().getLogAgentReportTime());
                }
            }
        }
    }
}

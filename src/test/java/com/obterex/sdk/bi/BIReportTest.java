/*
 * Checks BI reporting end to end. Events are written to the bi_report and bi_cache tables, sent in
 * batches through FunLogAgent to a stub server, and their rows deleted only after the server
 * accepts them. The stub starts once, on a free port, and is shared by all tests through the
 * static base URL. setUp clears the BIReport singleton, configures the agent with a batch size of
 * 3 and a 1000 ms period, records the event names of every batch sent, and initialises the report.
 * It waits until the first round has scheduled the next one. awaitRounds advances the main
 * looper's clock, which drives the periodic rounds.
 */
package com.obterex.sdk.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.obterex.sdk.bi.bean.ReportCacheEvent;
import com.obterex.sdk.bi.bean.ReportEvent;
import com.obterex.sdk.core.orm.DbManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.InflaterInputStream;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BIReportTest {
    /**
     * Round period in milliseconds; awaitRounds steps the looper clock by a quarter of it, 250 ms
     * per poll.
     */
    private static final long PERIOD = 1000;
    /**
     * Set on the first setUp only, so later tests reuse the same running stub.
     */
    private static String base;

    /**
     * One entry per batch the agent tried to send, holding its event names in order; refused
     * batches are recorded too.
     */
    private final List<List<String>> batches = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (base == null) {
            int port;
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            StubServer.start(port);
            base = "http://127.0.0.1:" + port;
        }
        Field report = BIReport.class.getDeclaredField("report");
        report.setAccessible(true);
        // Clearing the singleton makes init build a new report on this test's application.
        report.set(null, null);
        configure("example-app-key");
        FunLogAgent.getInstance().setReportCallback(list -> batches.add(list.stream().map(ReportEvent::getEventName).toList()));
        BIReport.getInstance().init(app);
        // The first round runs at once on the empty table and then schedules the next one.
        await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
    }

    @Test
    public void immediateEventIsStoredAndSentAtOnce() {
        // The true flag sends the event right away, without waiting for a periodic round.
        BIReport.getInstance().report(new ReportEvent("login", "{\"event\":\"login\"}", true));
        await(() -> batches.size() == 1);
        assertEquals(List.of("login"), batches.get(0));
        await(() -> rows("bi_report") == 0);
    }

    @Test
    public void deferredEventsGoOutInBatchesOfTheConfiguredSize() {
        // Deferred events (false) are stored but not sent until a round runs.
        for (int i = 1; i <= 5; i++) {
            BIReport.getInstance().report(new ReportEvent("e" + i, "{\"n\":" + i + "}", false));
        }
        await(() -> rows("bi_report") == 5);
        assertTrue(batches.isEmpty());
        awaitRounds(() -> batches.size() == 1);
        // With a batch size of 3, the first round takes the three oldest rows and leaves two for
        // the next.
        assertEquals(List.of("e1", "e2", "e3"), batches.get(0));
        await(() -> rows("bi_report") == 2);
        awaitRounds(() -> batches.size() == 2);
        assertEquals(List.of("e4", "e5"), batches.get(1));
        await(() -> rows("bi_report") == 0);
    }

    @Test
    public void rowsAreDeletedOnlyWhenTheServerSaysOk() {
        // A wrong key fails the server's signature check (403): the batch is reported, the row kept.
        configure("wrong-key");
        BIReport.getInstance().report(new ReportEvent("pay", "{\"event\":\"pay\"}", true));
        await(() -> batches.size() == 1);
        // Gives any deletion about 300 ms of real time to happen before the row is counted.
        idle(300);
        assertEquals(1, rows("bi_report"));
        // With the right key the next periodic round sends the kept row and deletes it.
        configure("example-app-key");
        awaitRounds(() -> batches.size() == 2);
        assertEquals(List.of("pay"), batches.get(1));
        await(() -> rows("bi_report") == 0);
    }

    @Test
    public void preEventWritesTheCacheTable() {
        BIReport.getInstance().preEvent(new ReportCacheEvent("session_end", "{\"duration\":30}"));
        await(() -> rows("bi_cache") == 1);
    }

    @Test
    public void requestUrlIsSigned() throws Exception {
        // Builds the request without sending it, so its URL, headers and body can be checked.
        FunRequest request = BIReport.getInstance().getRequest(Arrays.asList(
                new ReportEvent("a", "line-a", false), new ReportEvent("b", "line-b", false)));
        Uri url = Uri.parse(request.url());
        assertTrue(request.url().startsWith(base + "/log?"));
        assertEquals("0", url.getQueryParameter("pid"));
        assertEquals("10001", url.getQueryParameter("app_id"));
        assertEquals("2", url.getQueryParameter("num"));
        // The signature is the MD5 of "appId:appKey:timestamp", using the timestamp sent in the
        // same URL.
        assertEquals(FunEncrypt.md5("10001:example-app-key:" + url.getQueryParameter("timestamp")),
                url.getQueryParameter("signature"));
        assertEquals("deflate", request.headers().get("Content-Encoding"));
        byte[] text = new InflaterInputStream(new ByteArrayInputStream(request.body().content())).readAllBytes();
        // The body is the events' data joined with newlines and deflate-compressed.
        assertEquals("line-a\nline-b", new String(text, StandardCharsets.UTF_8));
    }

    private void configure(String key) {
        // The arguments are base URL, app id, key, a batch size of 3, and the period.
        FunLogAgent.getInstance().init(app, new FunLogAgent.Config(base, "10001", key, 3, PERIOD));
    }

    private static int rows(String table) {
        // The table name is joined into the SQL; only the fixed names bi_report and bi_cache are
        // passed.
        try (Cursor c = DbManagerImpl.getDB().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Lets the periodic rounds come (their clock is the main looper's) until the condition holds. */
    private static void awaitRounds(BooleanSupplier condition) {
        await(() -> {
            // A round due at 1000 ms therefore fires after about four polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PERIOD / 4));
            return condition.getAsBoolean();
        });
    }

    /**
     * Waits about the given real time in 20 ms sleeps.
     */
    private static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            await(() -> true);
            sleep();
        }
    }

    /**
     * Checks the condition before each idle, then sleeps 20 ms; it fails after 10 s of real time.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

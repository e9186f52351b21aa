/*
 * Tests FPNoticeSDK's announce queries and its notice window. It covers the request body and its
 * signature header, the monitoring broadcast, the stored announce md5 that decides whether a
 * notice counts as new, the query string the window loads, and reuse of a preloaded view. Each
 * test starts with a fresh activity, reset NoticeRoutes and a new StubServer. The singleton's
 * stored md5 values and view are cleared as well, because the instance outlives every test.
 */
package com.obterex.fpsdk.notice;

import static com.obterex.fpsdk.notice.NoticeTestSupport.shown;
import static com.obterex.fpsdk.notice.NoticeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.obterex.fpsdk.notice.api.FPRequestHelper;
import com.obterex.fpsdk.notice.view.FPH5View;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.NoticeRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FPNoticeSDKTest {
    /**
     * The same singleton serves every test, hence the resets in setUp.
     */
    private final FPNoticeSDK sdk = FPNoticeSDK.getInstance();
    /**
     * Records callback calls in order, with each onClosed logged as "closed".
     */
    private final List<String> events = new ArrayList<>();
    private final FPNoticeCallback callback = new FPNoticeCallback() {
        @Override
        public void onJavaScriptCallback(String funcName, Map<String, String> params) {
            events.add(funcName);
        }

        @Override
        public void onClosed() {
            events.add("closed");
        }
    };
    private Activity activity;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        activity = NoticeTestSupport.activity();
        NoticeRoutes.reset();
        server = StubServer.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The singleton keeps a preloaded view and the last md5 seen for each of the login and
        // game slots, so these are cleared to keep one test from changing the next.
        sdk.h5View = null;
        sdk.announceMd5Login = "";
        sdk.announceMd5Game = "";
        sdk.initWithBaseUrl(activity, base, base, "app1", "ch1", "sub1", new HashMap<>());
    }

    @After
    public void tearDown() {
        server.stop(0);
        NoticeRoutes.reset();
    }

    /**
     * Uses the long query form with empty account fields and waits on the main looper until the
     * callback has set a value. A callback that never fires fails the wait instead of returning.
     */
    private boolean isNew(String type) throws InterruptedException {
        AtomicReference<Boolean> result = new AtomicReference<>();
        sdk.noticeIsNetData(type, "en", "", "", "", "", result::set);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /**
     * The short form of the show query, waited on the same way.
     */
    private boolean isShow(String type) throws InterruptedException {
        AtomicReference<Boolean> result = new AtomicReference<>();
        sdk.noticeIsShowWithType(type, "en", result::set);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /**
     * The notice view's second child is the web view that loads the notice page.
     */
    private static String loadedUrl(ViewGroup view) {
        return shadowOf((WebView) view.getChildAt(1)).getLastLoadedUrl();
    }

    @Test
    public void queryBodyAndSignature() throws Exception {
        // Replaces the StubServer with a recording server. For each request it stores "method path
        // AUTH-header" and then the raw body, so seen holds two entries per request.
        server.stop(0);
        server = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        List<String> seen = new ArrayList<>();
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("AUTH"));
            seen.add(body);
            byte[] reply = "{\"code\":0,\"data\":{\"open\":true,\"announce_md5\":\"m2\"}}".getBytes(StandardCharsets.UTF_8);
            // A body with type 3 gets a 500 status, which lets the second query exercise the
            // failure path.
            ex.sendResponseHeaders(body.contains("\"type\":3") ? 500 : 200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        sdk.initWithBaseUrl(activity, base, base, "app1", "ch1", "sub1", new HashMap<>());

        AtomicReference<Boolean> shown = new AtomicReference<>();
        sdk.noticeIsShowWithType("2", "ko", "acc", "srv", "role", "9", shown::set);
        waitFor(() -> shown.get() != null);
        assertTrue(shown.get());
        assertEquals("m2", sdk.announceMd5Game);
        // The AUTH header must equal FunEncrypt's HMAC-SHA256 of exactly the body bytes sent,
        // computed here with the same key string.
        assertEquals("POST /sdk/announce " + FunEncrypt.hmacSHA256Encrypt("YOUR_HMAC_KEY", seen.get(1)), seen.get(0));
        JSONObject body = new JSONObject(seen.get(1));
        // The timestamp is in seconds, so it is allowed five seconds of drift. It is then removed,
        // and the rest is compared as one string, which also fixes the order of the fields.
        assertTrue(Math.abs(body.getLong("timestamp") - System.currentTimeMillis() / 1000) < 5);
        body.remove("timestamp");
        assertEquals("{\"country\":\"US\",\"os\":\"android\",\"game_project\":\"app1\",\"channel\":\"ch1\","
                + "\"sub_channel\":\"sub1\",\"lang\":\"ko\",\"version\":\"" + AppUtils.getVersionName(activity)
                + "\",\"type\":2,\"account_id\":\"acc\",\"server_id\":\"srv\",\"role_id\":\"role\","
                + "\"role_level\":\"9\",\"sdk_version\":\"1.0.0\"}", body.toString());
        // The host JVM drops "Sec-" request headers (Android sends them): read from the request built.
        assertEquals("app1-v1", FPRequestHelper.buildAesRequestBuilder(base, body).build().headers().get("Sec-Tag"));
        // The query also broadcasts a service_monitoring event for notice-announce with an action
        // ending in ".traceRum". The first broadcast sent is the one checked.
        Intent rum = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertTrue(rum.getAction().endsWith(".traceRum"));
        assertEquals("service_monitoring", rum.getStringExtra("eventName"));
        assertTrue(rum.getStringExtra("details").contains("service_name=notice-announce"));

        // An HTTP failure answers false; an empty lang is sent as the locale language.
        AtomicReference<Boolean> failed = new AtomicReference<>();
        sdk.noticeIsShowWithType("3", "", failed::set);
        waitFor(() -> failed.get() != null);
        assertFalse(failed.get());
        // Entries 2 and 3 belong to the second request, so entry 3 is its body.
        assertEquals(FunLanguageUtils.getLocaleLang(), new JSONObject(seen.get(3)).getString("lang"));
    }

    @Test
    public void md5SeenCheck() throws Exception {
        // With fresh routes and no stored md5, the login notice (type 1) is both shown and new.
        assertTrue(isShow("1"));
        assertTrue(isNew("1"));
        sdk.open("1", "", "", "", "k", true, callback);
        assertNotNull(shown("fp-notice"));
        sdk.close();
        // Seen now: not new, and a checked open closes at once without a window.
        assertFalse(isNew("1"));
        sdk.open("1", "", "", "", "k", true, callback);
        assertNull(shown("fp-notice"));
        // Each of the two opens ends in exactly one closed event: the first through close(), the
        // second from the open that showed no window.
        assertEquals("[closed, closed]", events.toString());
        // The game slot is apart; new content makes the login notice new again.
        assertTrue(isNew("2"));
        // Replacing the type 1 content changes its md5, so the stored value no longer matches.
        NoticeRoutes.setNotice("*", 1, "Maintenance tonight.", true);
        assertTrue(isNew("1"));
        // A notice that is not live is not shown; a channel can have its own.
        NoticeRoutes.setNotice("*", 1, "Old notice.", false);
        assertFalse(isShow("1"));
        // The ch1 notice is shown although the "*" one is not live, because the SDK was
        // initialised with channel ch1.
        NoticeRoutes.setNotice("ch1", 1, "Channel notice.", true);
        assertTrue(isShow("1"));
    }

    @Test
    public void openFormsAndGetUrlQuery() {
        sdk.open("2", "acc", "srv", "role", "track9", false, "ko", "12", callback);
        // Opening also brings up the loading view in group "cms".
        assertNotNull(shown("cms"));
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The loaded query carries, in this order: the SDK ids, the language, zero safe-area
        // insets, the track key, the role fields, the app version, the type and the display size
        // in pixels.
        assertEquals(base + "?game_project=app1&os=android&channel=ch1&sub_channel=sub1&country=US&lang=ko"
                + "&topSafe=0&bottomSafe=0&track_key=track9&account_id=acc&server_id=srv&role_id=role"
                + "&role_level=12&version=" + AppUtils.getVersionName(activity) + "&type=2"
                + "&screen_width=" + dm.widthPixels + "&screen_height=" + dm.heightPixels, loadedUrl(shown("fp-notice")));
        sdk.close();
        assertNull(shown("fp-notice"));
        // The short form leaves the ids empty and takes the locale language.
        sdk.open("1", "t", callback);
        assertTrue(loadedUrl(shown("fp-notice")).contains("&lang=" + FunLanguageUtils.getLocaleLang()
                + "&topSafe=0&bottomSafe=0&track_key=t&account_id=&server_id=&role_id=&role_level=&"));
        sdk.close();
        // Without a notice URL nothing opens.
        sdk.initWithBaseUrl(activity, base, "", "app1", "ch1", "sub1", new HashMap<>());
        sdk.open("1", "t", callback);
        assertNull(shown("fp-notice"));
        assertEquals("[closed, closed, closed]", events.toString());
    }

    @Test
    public void preloadedViewIsReusedOnce() {
        // Preloading builds the view with the short-form query and keeps it in h5View without
        // putting it on screen.
        sdk.preLoadNoticeNoLogin("1", "pre");
        FPH5View preloaded = sdk.h5View;
        assertTrue(loadedUrl(preloaded).contains("&track_key=pre&account_id=&"));
        sdk.open("1", "later", callback);
        // open shows the preloaded instance itself, and no loading view appears.
        assertSame(preloaded, shown("fp-notice"));
        assertNull(shown("cms"));
        sdk.close();
        // close clears h5View, so a preloaded view serves a single open only.
        assertNull(sdk.h5View);
        assertEquals("[closed]", events.toString());
    }
}

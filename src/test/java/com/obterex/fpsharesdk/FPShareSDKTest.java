/*
 * Runs the share SDK under Robolectric against a local stub HTTP server and checks the chooser
 * intents it starts and the results it reports. setUp clears static state that would leak between
 * tests: the FileProvider root cache and the click-delay timestamp. It then starts the stub on a
 * free port, points the SDK at it and records every share callback in order as "code message".
 * Each test calls a share method and reads the started chooser, unwrapping the inner share intent.
 * Uploads finish off the main thread, so waitFor polls while idling the main looper until the
 * callback arrives.
 */
package com.obterex.fpsharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.fpsdk.notice.view.FPLoadingView;
import com.obterex.fpsharesdk.utils.ClickDelayUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FPShareSDKTest {
    /**
     * The stub server accepts this key; the result-code test switches to another key and expects
     * the upload to be refused with "authorization failed".
     */
    static final String APP_KEY = "fpx-demo-upload-key";
    /**
     * Each entry is the callback's code, a space and its message, for example "0
     * {"platform":"system","code":1}".
     */
    private final List<String> results = new ArrayList<>();
    private Activity activity;
    private HttpServer server;
    private String image;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FunSdk.init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(activity);
        // FileProvider keeps each authority's roots statically; every test has new app dirs.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Zeroing the static last-click time keeps a tap from an earlier test from making this
        // test's first share count as a fast repeat.
        Field last = ClickDelayUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        // Binds port 0 to let the OS pick a free port, closes the socket, then hands that number
        // to the stub server.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = StubServer.start(port);
        init(APP_KEY);
        FPShareSDK.Instance().setShareCallback((code, message) -> results.add(code + " " + message));
        // The nanoTime suffix gives each test its own path; the upload test shows the shared page
        // link is stored in preferences under this path.
        File file = new File(app.getFilesDir(), "shot-" + System.nanoTime() + ".png");
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        image = file.getPath();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The base URL is read from the running server's address, so calling this again after
     * replacing the server points the SDK at the new one.
     */
    private void init(String appKey) throws Exception {
        FPShareSDK.Instance().init(new JSONObject().put("baseUrl", "http://127.0.0.1:" + server.getAddress().getPort())
                .put("appId", "10001").put("appKey", appKey));
    }

    /**
     * In these tests shareType 0 shares the local file directly, while 1 uploads it and shares a
     * page link.
     */
    private JSONObject imageShare(int shareType) throws Exception {
        return new JSONObject().put("imageFilePath", image).put("shareType", shareType).put("title", "My score");
    }

    /**
     * The started activity is a chooser whose EXTRA_INTENT holds the real share intent; returns
     * null when nothing was started.
     */
    private Intent nextShared() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return chooser == null ? null : chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Polls every 10 ms for up to 10 s, idling the main looper each time so work posted back from
     * the upload runs; the condition is checked once more after the loop so a timeout fails with
     * "timed out".
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void shareImageLocalFileGoesThroughTheFileProvider() throws Exception {
        FPShareSDK.Instance().shareImage(imageShare(0));

        Intent shared = nextShared();
        assertEquals("image/*", shared.getType());
        Uri uri = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.obterex.sdk.fpx.system.share.fileprovider", uri.getAuthority());
        // The stream URI ends in a fixed name, not the shot-… file name, so the shared file is
        // exposed under a different name.
        assertTrue(uri.getPath().endsWith("share_image_.png"));
        assertEquals("0 {\"platform\":\"system\",\"code\":1}", results.get(0));
    }

    @Test
    public void shareImageUploadsSharesThePageLinkAndCachesIt() throws Exception {
        FPShareSDK.Instance().shareImage(imageShare(1));
        // A fast repeat tap is dropped: no second upload, chooser or callback.
        FPShareSDK.Instance().shareImage(imageShare(1));
        waitFor(() -> !results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        String text = nextShared().getStringExtra(Intent.EXTRA_TEXT);
        // Expected text is the title, a space, then the stub's base URL with /share/ and 12 hex
        // digits.
        assertTrue(text, text.matches("My score http://127\\.0\\.0\\.1:\\d+/share/[0-9a-f]{12}"));
        // No second chooser was started, so the repeated tap produced nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("[0 {\"platform\":\"system\",\"code\":1}]", results.toString());
        String pageUrl = text.substring("My score ".length());
        assertEquals(pageUrl, FunSPref.getStr(activity, image));

        // Later, the cached page is shared again without the servers.
        server.stop(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // No waitFor follows: with the link cached under this path, the chooser starts at once
        // without contacting the stopped server.
        FPShareSDK.Instance().shareImage(imageShare(1));
        assertEquals("My score " + pageUrl, nextShared().getStringExtra(Intent.EXTRA_TEXT));
        // Two callbacks in all: the first upload and this cached share.
        assertEquals(2, results.size());
    }

    @Test
    public void shareImageWithoutTitleOrContentSharesOnlyTheLink() throws Exception {
        // JSONObject.NULL in title and description leaves the text as just the link and sets no
        // subject.
        FPShareSDK.Instance().shareImage(imageShare(1).put("title", JSONObject.NULL).put("description", JSONObject.NULL));
        waitFor(() -> !results.isEmpty());
        Intent shared = nextShared();
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.matches("http://127\\.0\\.0\\.1:\\d+/share/[0-9a-f]{12}"));
        assertNull(shared.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void loadingOverlayClosesItselfWhenTheServerHangs() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        server.stop(0);
        // Replaces the stub with a server whose handler blocks on the latch, so the upload request
        // never gets an answer.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            ex.close();
        });
        server.start();
        init(APP_KEY);

        FPShareSDK.Instance().shareImage(imageShare(1));
        // The loading overlay is already open when shareImage returns.
        assertTrue(FunViewManager.snapshot().stream().anyMatch(v -> v instanceof FPLoadingView));
        // Only looper time advances here; after 15 s of it the overlay has closed even though the
        // request is still blocked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
        assertTrue(FunViewManager.snapshot().stream().noneMatch(v -> v instanceof FPLoadingView));
        // Releasing the latch lets the blocked handler close its exchange.
        release.countDown();
    }

    @Test
    public void resultCodesMapToZero2001Or1002() throws Exception {
        com.obterex.sdk.plugin.social.share.ShareInfo link = new com.obterex.sdk.plugin.social.share.ShareInfo.Build()
                .setTitle("Join").setUrl("http://example.test/j").build();
        // shareUrl sends "title url" as text, while shareText below sends only the title.
        FPShareSDK.Instance().shareUrl(link);
        assertEquals("Join http://example.test/j", nextShared().getStringExtra(Intent.EXTRA_TEXT));
        FPShareSDK.Instance().shareText(link);
        assertEquals("Join", nextShared().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("0 {\"platform\":\"system\",\"code\":1}", results.get(0));
        assertEquals("0 {\"platform\":\"system\",\"code\":1}", results.get(1));

        // No activity: the panel cannot open (result 0), reported as 2001.
        FunSdk.setActivity(null);
        FPShareSDK.Instance().shareUrl(link);
        assertEquals("2001 {\"platform\":\"system\",\"code\":0}", results.get(2));

        // An upload the server refuses (wrong app key) is reported as 1002 with the reason.
        FunSdk.setActivity(activity);
        // The callback message carries the server's own code and reason after the 1002 prefix.
        init("wrong-key");
        FPShareSDK.Instance().shareImage(imageShare(1));
        // Waits for the fourth result, because the refused upload reports asynchronously.
        waitFor(() -> results.size() == 4);
        assertEquals("1002 upload failed, code: 1001, msg: authorization failed", results.get(3));
    }
}

/*
 * Tests FPH5View's page handling with Robolectric's shadow web views and looper clock. It covers a
 * load timeout that switches to a bundled error page, the URL markers that close the view, reload
 * it or hide the loading view, and page script calls passed to the callback. It also covers
 * FPLoadingView's show, dismiss and tap-to-close. setUp shows a fresh view in group "fp-notice",
 * with the loading view in "cms" already on top.
 */
package com.obterex.fpsdk.notice.view;

import static com.obterex.fpsdk.notice.NoticeTestSupport.idle;
import static com.obterex.fpsdk.notice.NoticeTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.fpsdk.notice.FPNoticeCallback;
import com.obterex.fpsdk.notice.NoticeTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FPH5ViewTest {
    /**
     * The shadow web view only records this URL. Its type and lang query reappear on the error
     * page's URL.
     */
    private static final String URL = "http://127.0.0.1:1/?type=1&lang=en";
    private final List<String> events = new ArrayList<>();
    private FPH5View view;

    @Before
    public void setUp() {
        Activity activity = NoticeTestSupport.activity();
        view = FPH5View.create(activity, URL, new FPNoticeCallback() {
            @Override
            public void onJavaScriptCallback(String funcName, Map<String, String> params) {
                events.add(funcName + params);
            }

            @Override
            public void onClosed() {
                events.add("closed");
            }
        }).setGroupAndViewId("fp-notice", "notice-h5");
        FunViewManager.showView(view);
        // The loading view is shown on its own, so the tests can watch each path that removes it.
        FPLoadingView.showView();
    }

    /**
     * Advances the main looper's clock, which runs delayed tasks such as the load timeout without
     * any real waiting.
     */
    private static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void loadTimeoutShowsLocalErrorPageWhoseLinksReloadAndClose() {
        assertEquals(URL, shadowOf(view.mWebView).getLastLoadedUrl());
        // Ten seconds without a finished page fires the timeout, which blanks the main web view.
        // One more second shows the error web view loading the bundled page with the same query,
        // and the loading view is gone by then.
        idleFor(10);
        assertEquals("about:blank", shadowOf(view.mWebView).getLastLoadedUrl());
        idleFor(1);
        assertEquals(View.VISIBLE, view.mErrorWebView.getVisibility());
        assertEquals("file:///android_asset/fp_cms/index.html?type=1&lang=en",
                shadowOf(view.mErrorWebView).getLastLoadedUrl());
        assertNull(shown("cms"));

        // The error page's links, as the web view resolves them against the page.
        WebViewClient errorClient = shadowOf(view.mErrorWebView).getWebViewClient();
        // The reload marker is handled and returns true. It loads the original URL again and hides
        // the error view, and the loading view returns once the looper runs.
        assertTrue(errorClient.shouldOverrideUrlLoading(view.mErrorWebView, "file:///android_asset/fp_cms/fp_reloadH5View"));
        assertEquals(URL, shadowOf(view.mWebView).getLastLoadedUrl());
        assertEquals(View.GONE, view.mErrorWebView.getVisibility());
        idle();
        assertNotNull(shown("cms"));
        // The close marker detaches the view and reports onClosed exactly once.
        assertTrue(errorClient.shouldOverrideUrlLoading(view.mErrorWebView, "file:///android_asset/fp_cms/fp_closeH5View"));
        assertNull(view.getParent());
        assertEquals("[closed]", events.toString());
    }

    @Test
    public void processOverrideUrlLoadingAndJavaScriptCalls() throws Exception {
        WebView web = view.mWebView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A finished page shows and stops the timeout.
        client.onPageFinished(web, URL);
        assertEquals(View.VISIBLE, web.getVisibility());
        idleFor(11);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());

        // Ordinary links and other schemes return false, which leaves them to the web view.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/news"));
        assertFalse(client.shouldOverrideUrlLoading(web, "mailto:help@example.com"));
        FPLoadingView.showView();
        // Markers are recognised by the final path segment under any of the schemes shown, and
        // each returns true. The looper must run before the loading view is hidden or shown again.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/fp_closeLoading"));
        idle();
        assertNull(shown("cms"));
        assertTrue(client.shouldOverrideUrlLoading(web, "fpgame://x/fp_reloadH5View"));
        idle();
        assertNotNull(shown("cms"));
        assertTrue(client.shouldOverrideUrlLoading(web, "game://x/fp_closeLoading"));
        idle();
        assertNull(shown("cms"));

        // A page script call reaches onJavaScriptCallback with the command name and its JSON
        // turned into a string map.
        NoticeTestSupport.jsCall(web, "openUrl", "{\"url\":\"https://example.com\"}");
        assertEquals("[openUrl{url=https://example.com}]", events.toString());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/fp_closeH5View"));
        assertNull(view.getParent());
        assertEquals("closed", events.get(1));
    }

    @Test
    public void loadingViewShowsDismissesAndClosesOnTap() throws Exception {
        // The loading view that setUp left on top of group "cms".
        FPLoadingView loading = (FPLoadingView) shown("cms");
        LinearLayout box = (LinearLayout) loading.getChildAt(0);
        // Its layout is a box with the icon as the first child and the text as the second.
        assertEquals("loading...", ((TextView) box.getChildAt(1)).getText().toString());
        ImageView icon = (ImageView) box.getChildAt(0);
        // The icon's drawable arrives later, so the test waits for it on the looper.
        NoticeTestSupport.waitFor(() -> icon.getDrawable() != null);
        // A tap on the loading view removes it.
        loading.performClick();
        assertNull(loading.getParent());

        FPLoadingView.showView();
        assertNotNull(shown("cms"));
        // dismissView removes the loading view without a tap.
        FPLoadingView.dismissView();
        assertNull(shown("cms"));
    }
}

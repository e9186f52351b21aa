/*
 * Robolectric tests of the privacy SDK entry points, checked through the views it shows and the
 * answers its callbacks give. Before each test the SDK gets a fresh activity and a stub HTTP
 * server on a free port, whose address becomes the base for document links. Callback outcomes are
 * added as strings to one list that the asserts compare. The helpers read the view manager's
 * stack: top() returns its last entry, tap() clicks a visible text from the upper views down, and
 * texts() returns the visible texts in sorted order. await() polls a condition while it drains the
 * main looper, so posted and background work can finish.
 */
package com.obterex.sdk.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.privacy.delete_account.DeleteTipsView;
import com.obterex.sdk.privacy.view.ChannelDeleteAccountTipsView;
import com.obterex.sdk.privacy.view.PrivacyTipsView;
import com.obterex.sdk.privacy.view.ShowHtmlView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FPPrivacyTest {
    private Activity activity;
    private HttpServer server;
    private String base;
    /**
     * A synchronized list, so callbacks that run on other threads can append while the test thread
     * reads it.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        FunSdk.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(activity);
        // Port 0 lets the system choose a free port; the URL base below is built from the port
        // actually bound.
        server = StubServer.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Each test starts from this attach state, with an empty delete-account link; the delete
        // and relieve tests depend on it to show nothing until they attach a real link.
        PrivacyInternal.Impl.attach("10001", "", null, null, null, null);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Closes every view in the privacy group so none is left on the manager's stack and seen
        // by top() in the next test.
        FunViewManager.closeAllView(FPPrivacy.VIEW_GROUP);
    }

    @Test
    public void consentIsCachedAndANewerServerVersionAsksAgain() throws Exception {
        AtomicInteger version = new AtomicInteger(3);
        // A second server of its own, so the version it reports can be changed between calls
        // through the AtomicInteger.
        HttpServer versions = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        versions.createContext("/api/privacy/privacy", ex -> {
            // The body is built for each request, so a version.set() takes effect on the next
            // fetch.
            byte[] body = ("{\"code\":0,\"msg\":\"ok\",\"data\":{\"id\":" + version.get() + "}}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        versions.start();
        try {
            FPPrivacy.attach("10001", "http://127.0.0.1:" + versions.getAddress().getPort() + "/privacy/delete_account");
            // First call: no cached answer, the tips show; the first version seen is only stored.
            FPPrivacy.openPrivacy(agree -> results.add("first " + agree));
            // The version is fetched in the background and written to preferences, so the test
            // polls the stored value.
            await(() -> FunSPref.getInt(activity, "FP__CACHE_PRIVACY_VERSION") == 3);
            assertTrue(top() instanceof PrivacyTipsView);
            tap("Agree and continue");
            // Moves the main looper clock forward 150 ms so delayed work after the tap has run
            // before the callback result is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            assertEquals(Collections.singletonList("first true"), results);
            assertNull(top());

            // Cached: answered at once, no tips, no server check within a day.
            FPPrivacy.openPrivacy(agree -> results.add("cached " + agree));
            // Checked right after the call with no idling, so a cached consent is answered
            // synchronously.
            assertEquals("cached true", results.get(1));
            assertNull(top());

            // A day later the server has version 4: this call is still answered from the cache,
            // the next one asks again.
            version.set(4);
            // Moves the cache date back 25 hours (90,000,000 ms, more than the 86,400,000 ms in a
            // day), so the next call checks the server again.
            FunSPref.putLong(activity, "FP__CACHE_PRIVACY_DATE", System.currentTimeMillis() - 25 * 3600 * 1000L);
            FPPrivacy.openPrivacy(agree -> results.add("bumped " + agree));
            assertEquals("bumped true", results.get(2));
            // The stale cache starts a background fetch that stores version 4; the call before it
            // was already answered from the old cache.
            await(() -> FunSPref.getInt(activity, "FP__CACHE_PRIVACY_VERSION") == 4);
            FPPrivacy.openPrivacy(agree -> results.add("again " + agree));
            assertTrue(top() instanceof PrivacyTipsView);
            assertTrue(texts(top()).contains("We have updated our Privacy Policy and User Agreement. Please read them again."));
            // The "again" callback has not run yet, because consent waits on the tips shown for
            // the new version.
            assertEquals(3, results.size());
        } finally {
            // Stopped in finally so a failed assert does not leave this server bound.
            versions.stop(0);
        }
    }

    @Test
    public void openPrivacyTypeOpensThatDocumentOnly() {
        FPPrivacy.setDefaultUrl(base + "/p", base + "/u", base + "/c", base + "/t", base + "/s");
        // Each row holds the type key, the expected title and the path of the link set just above.
        String[][] docs = {{"privacy_policy", "Privacy Policy", "/p"}, {"user_agreement", "User Agreement", "/u"},
                {"children_agreement", "Children's Privacy", "/c"}, {"third_agreement", "Third-party SDKs", "/t"},
                {"secrecy_agreement", "Secrecy Agreement", "/s"}};
        for (String[] doc : docs) {
            FPPrivacy.openPrivacy(agree -> results.add("" + agree), Collections.singletonMap("type", doc[0]));
            assertDocument(doc[1], base + doc[2]);
        }
        // Opening a document by type does not answer the consent callback.
        assertTrue(results.isEmpty());
        // An unknown type asks for consent as openPrivacy(callback) does.
        FPPrivacy.openPrivacy(agree -> results.add("" + agree), Collections.singletonMap("type", "other"));
        assertTrue(top() instanceof PrivacyTipsView);
    }

    @Test
    public void documentsOpenWithStoredOrDefaultLinks() {
        FPPrivacy.attach("10001", base + "/privacy/delete_account");
        FPPrivacy.openPrivacyPolicy();
        // Before any setDefaultUrl call, the policy opens at its built-in link.
        assertDocument("Privacy Policy", "https://www.company.example/privacy-policy.html?lang=cn");
        FPPrivacy.setDefaultUrl(base + "/p", base + "/u");
        FPPrivacy.openPrivacyPolicy();
        assertDocument("Privacy Policy", base + "/p");
        FPPrivacy.openUserAgreement();
        assertDocument("User Agreement", base + "/u");
        // The two-link form set only policy and agreement, so the children page still opens at its
        // built-in link.
        FPPrivacy.gotoChildren();
        assertDocument("Children's Privacy", "https://www.company.example/children-policy.html?lang=cn");
        FPPrivacy.setDefaultUrl(base + "/p", base + "/u", base + "/c", base + "/t");
        FPPrivacy.gotoChildren();
        assertDocument("Children's Privacy", base + "/c");
        FPPrivacy.gotoThirdSDK();
        assertDocument("Third-party SDKs", base + "/t");
        // The four-link form stores no secrecy link, so that page does not open.
        FunViewManager.closeAllView(FPPrivacy.VIEW_GROUP);
        FPPrivacy.gotoSecrecyAgree();
        assertNull(top());
        FPPrivacy.setDefaultUrl(base + "/p", base + "/u", base + "/c", base + "/t", base + "/s");
        FPPrivacy.gotoSecrecyAgree();
        assertDocument("Secrecy Agreement", base + "/s");
        // Close in the title bar.
        tap("Close");
        assertNull(top());
    }

    @Test
    public void deleteAccountUrlCarriesTheDocumentedQuery() {
        // Under the setUp attach state, with its empty delete link, no page opens.
        FPPrivacy.deleteAccountWithAccount("sk", (code, msg) -> results.add(code + " " + msg));
        assertNull(top());
        // Built from the current locale, device id and language, so the expected query matches on
        // any machine.
        String tail = "&session_key=sk&country_code=" + Locale.getDefault().getCountry() + "&device_id="
                + FunDevice.getDeviceId() + "&lang=" + FunLanguageUtils.getLocaleLang() + "&os=android";
        FPPrivacy.attach("10001", base + "/privacy/delete_account");
        FPPrivacy.deleteAccountWithAccount("sk", (code, msg) -> results.add(code + " " + msg));
        // The two-argument attach leaves the channel values unset, and they appear in the query as
        // the text null.
        assertDocument("Delete Account", base + "/privacy/delete_account?app_id=10001&channel_id=null"
                + "&sub_channel_id=null&package_id=null" + tail);
        FPPrivacy.attach("10001", base + "/privacy/delete_account", "1", "1001", "2001");
        FPPrivacy.deleteAccountWithAccount("sk", (code, msg) -> results.add(code + " " + msg));
        assertDocument("Delete Account", base + "/privacy/delete_account?app_id=10001&channel_id=1"
                + "&sub_channel_id=1001&package_id=2001" + tail);
        // The second page replaced the first: only the first reports, once.
        assertEquals(Collections.singletonList("-1 delete account page closed"), results);
    }

    @Test
    public void deleteMarkersReportThroughTheCallback() {
        FPPrivacy.attach("10001", base + "/privacy/delete_account", "1", "1001", "2001", "9");
        FPPrivacy.deleteAccountWithAccount("sk", (code, msg) -> results.add(code + " " + msg));
        WebView web = webView(top());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false lets the WebView load an ordinary page step itself.
        assertFalse(client.shouldOverrideUrlLoading(web, base + "/privacy/delete_account?step=2"));
        // The success marker is intercepted; its result is held until the page closes, as the
        // empty list and the report after Close show.
        assertTrue(client.shouldOverrideUrlLoading(web, base + "/privacy/delete_account?deleteAccountSuccess=1"));
        assertTrue(results.isEmpty());
        tap("Close");
        assertEquals(Collections.singletonList("0 delete account success"), results);

        // Closed by the page without success; a document closed later reports nothing.
        FPPrivacy.deleteAccountWithAccount("sk", (code, msg) -> results.add(code + " " + msg));
        web = webView(top());
        // The close marker is intercepted and closes the page; without a success marker it reports
        // -1.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "x://fp_closeH5View"));
        assertNull(top());
        FPPrivacy.openPrivacyPolicy();
        tap("Close");
        // Only the two delete pages reported, so closing a document opened later adds nothing.
        assertEquals(2, results.size());
        assertEquals("-1 delete account page closed", results.get(1));
    }

    @Test
    public void relieveAccountCancelsThePendingDeletion() {
        // With the empty delete link from setUp, no relieve tips are shown.
        FPPrivacy.showRelieveAccountWithAccountId("42", "sk", "7", (code, msg) -> results.add(code + " " + msg));
        assertNull(top());
        FPPrivacy.attach("10001", base + "/privacy/delete_account");
        FPPrivacy.showRelieveAccountWithAccountId("42", "sk", "7", (code, msg) -> results.add(code + " " + msg));
        assertTrue(top() instanceof DeleteTipsView);
        assertTrue(texts(top()).contains("Account 42 is pending deletion (7 days left). Keep the account and cancel its deletion?"));
        tap("Keep account");
        // The cancel result arrives asynchronously, so the test polls until the callback has added
        // it.
        await(() -> !results.isEmpty());
        assertEquals(Collections.singletonList("0 deletion of account 42 cancelled"), results);
        assertNull(top());
    }

    @Test
    public void channelDeleteTipsCloseOnConfirm() {
        FunViewManager.showView(new ChannelDeleteAccountTipsView(activity));
        // texts() sorts its result, so this list is in alphabetical order, not layout order.
        assertEquals(List.of("Account deletion", "Confirm", "Your account is being deleted. Please confirm."), texts(top()));
        tap("Confirm");
        assertNull(top());
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanConsentHasThreeCheckBoxes() {
        // The qualifier sets the locale for resources; the JVM default is set here as well and
        // restored in finally so later tests run in the old locale.
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.KOREAN);
        try {
            FPPrivacy.openPrivacy(agree -> results.add("" + agree));
            List<CheckBox> boxes = new ArrayList<>();
            collect(top(), CheckBox.class, boxes);
            assertEquals(3, boxes.size());
            assertTrue(texts(top()).containsAll(List.of("I agree to all terms.", "I agree to the User Agreement.",
                    "Please read our Privacy Policy and User Agreement and tick each box (#1 to #3) before you play.")));
            // One tap on agree ticks all three boxes and reports true.
            tap("Agree and continue");
            for (CheckBox box : boxes) {
                assertTrue(box.isChecked());
            }
            assertEquals(Collections.singletonList("true"), results);
        } finally {
            Locale.setDefault(old);
        }
    }

    /**
     * Passes when the top view is an HTML page that shows this title and last loaded exactly this
     * URL.
     */
    private void assertDocument(String title, String url) {
        FunViewGroup<?> view = top();
        assertTrue(view instanceof ShowHtmlView);
        assertTrue(texts(view).contains(title));
        assertEquals(url, shadowOf(webView(view)).getLastLoadedUrl());
    }

    /**
     * Gives up after 5 seconds; each pass drains the main looper so posted work runs, then sleeps
     * 20 ms so background threads can progress, for at most about 250 passes.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure, not ignored.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Returns null when no view is open.
     */
    public static FunViewGroup<?> top() {
        List<FunViewGroup<?>> views = FunViewManager.snapshot();
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    /** Clicks the shown text view with this text in the topmost view that has one. */
    public static void tap(String text) {
        List<FunViewGroup<?>> views = FunViewManager.snapshot();
        // Searches from the last view down, so a matching text in an upper view wins over the same
        // text beneath it.
        for (int i = views.size() - 1; i >= 0; i--) {
            List<TextView> found = new ArrayList<>();
            collect(views.get(i), TextView.class, found);
            for (TextView tv : found) {
                // isShown() skips texts that are hidden or sit in hidden parents.
                if (tv.isShown() && text.equals(tv.getText().toString())) {
                    tv.performClick();
                    return;
                }
            }
        }
        // Fails the test when no visible text matches exactly.
        throw new AssertionError("no view shows " + text);
    }

    public static List<String> texts(View root) {
        List<TextView> found = new ArrayList<>();
        collect(root, TextView.class, found);
        List<String> texts = new ArrayList<>();
        for (TextView tv : found) {
            // Empty texts are left out, so labels without text do not appear in comparisons.
            if (tv.isShown() && tv.getText().length() > 0) {
                texts.add(tv.getText().toString());
            }
        }
        // Sorting makes the result independent of view order.
        Collections.sort(texts);
        return texts;
    }

    private static WebView webView(View root) {
        List<WebView> found = new ArrayList<>();
        collect(root, WebView.class, found);
        // Throws IndexOutOfBoundsException, failing the test, if the tree holds no WebView.
        return found.get(0);
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        // A WebView is a ViewGroup, but the walk stops at it and does not descend into its
        // children.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}

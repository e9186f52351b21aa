/*
 * Drives the account screens under Robolectric the way a user would, against a stub server used
 * for both account and BI requests. The helpers find the topmost view outside the "cms" group,
 * type into EditTexts matched by hint and click non-editable TextViews matched by their exact
 * text. Three recorders capture the outcomes: platform events from FPXEventHandler, wrapper
 * callbacks as "module.function code [account_id]", and the payloads of BI events sent through
 * FunLogAgent. setUp starts each test logged out with a fresh BI channel, and tearDown closes
 * every account-group view. Tests wait with await, which idles the main looper between short
 * sleeps until a condition holds.
 */
package com.obterex.sdk.account.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.bi.BIReport;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.privacy.FPPrivacy;
import com.obterex.sdk.privacy.view.ShowHtmlView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UIManagerTest {
    /**
     * Static because the handler is registered only once, in the static block, while setUp clears
     * the list before each test.
     */
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> callbacks = Collections.synchronizedList(new ArrayList<>());
    private final List<String> traced = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private Activity activity;

    static {
        // Records the tag and the event's accountId, for example "platform_login " followed by the
        // id.
        FPXEventHandler.register(event -> events.add(event.tag() + " " + event.data().get("accountId")));
    }

    @Before
    public void setUp() throws Exception {
        FunSdk.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(activity);
        // Port 0 lets the OS choose; config reads the actual port back from the server's address.
        server = StubServer.start(0);
        config("email", "http://127.0.0.1:" + server.getAddress().getPort());
        BaseWrapperManager.getInstance().setListener((module, function, code, message, data) ->
                callbacks.add(module + "." + function + " " + code + (data == null ? "" : " " + data.optString("account_id"))));
        // Clearing stored user data makes each test start logged out.
        FPXData.getInstance().setUserData(null);
        events.clear();
        // A fresh BI channel on this test's application.
        ReflectionHelpers.setStaticField(BIReport.class, "report", null);
        ReflectionHelpers.setField(FPXLogAgent.getInstance(), "mStarted", false);
        // Stores each sent event's data string; tests search the joined list for login_way values
        // such as "email_login".
        FunLogAgent.getInstance().setReportCallback(list -> list.forEach(e -> traced.add(e.getEventData())));
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Without this, a screen left open would become top() in the next test.
        FunViewManager.closeAllView(ConstantInternal.VIEW_GROUP);
    }

    @Test
    public void showLoginViewOpensTheConfiguredLoginType() {
        UIManager.getInstance().showLoginView();
        assertEquals("fp_email_login", top().getViewId());
        // With a non-email type only the chosen screen matters, so an empty URL is enough here.
        config("phone", "");
        UIManager.getInstance().showLoginView();
        assertEquals("fp_phone_login", top().getViewId());
        // Closing first makes sure a leftover phone screen cannot hide the fact that guest opens
        // no account screen.
        FunViewManager.closeAllView(ConstantInternal.VIEW_GROUP);
        config("guest", "");
        UIManager.getInstance().showLoginView();
        assertNull(top());
    }

    @Test
    public void emailLoginStoresTheUserReportsItAndCloses() {
        UIManager.getInstance().showEmailLoginView(true, 0);
        // With the first argument true, the login screen shows this extra prompt line.
        assertTrue(texts().contains("Keep your game progress safe with an account."));
        login("Email", "ann@example.com", "pw1");
        // A successful login closes the screen, so no account view is left.
        await(() -> top() == null);
        FPXUserData user = FPXData.getInstance().getUserData();
        assertEquals("email", user.loginType);
        assertEquals("ann@example.com", user.email);
        await(() -> traced.toString().contains("\"login_way\":\"email_login\""));
        // Exactly one platform_login event fired, and it carries the stored user's id.
        assertEquals(Collections.singletonList("platform_login " + user.accountId), events);
        await(() -> callbacks.contains("account.login 0 " + user.accountId));

        // The same email with another password is refused with the server's reason.
        UIManager.getInstance().showEmailLoginView(false, 0);
        login("Email", "ann@example.com", "other");
        // The refusal shows on the still-open login screen rather than closing it.
        await(() -> texts().contains("Wrong password."));
    }

    @Test
    public void emptyFieldIsRefusedWithAMessage() {
        UIManager.getInstance().showPhoneLoginView(false, 0);
        // Both fields are empty here; the email case below fills only the email and is still
        // refused, with the screen left open.
        tap("Log in");
        assertTrue(texts().contains("Please enter your phone number and password."));
        UIManager.getInstance().showEmailLoginView(false, 0);
        input("Email", "bob@example.com");
        tap("Log in");
        assertTrue(texts().contains("Please enter your email and password."));
        assertEquals("fp_email_login", top().getViewId());
    }

    @Test
    public void phoneAndGuestLoginWithTheTwoSecondTapGuard() {
        UIManager.getInstance().showPhoneLoginView(false, 1);
        login("Phone number", "5550100", "pw");
        await(() -> top() == null);
        assertEquals("phone", FPXData.getInstance().getUserData().loginType);

        UIManager.getInstance().showPhoneLoginView(false, 0);
        tap("Play as guest");
        // Tapping twice in a row tests the guard: events and callbacks each reach 2 (phone login
        // plus one guest login), and the count stays at 2 afterwards.
        tap("Play as guest");
        await(() -> top() == null && events.size() == 2);
        assertEquals("guest", FPXData.getInstance().getUserData().loginType);
        await(() -> traced.toString().contains("\"login_way\":\"tourist_login\""));
        await(() -> callbacks.size() == 2);
        assertEquals(2, events.size());
    }

    @Test
    public void guestLoginErrorViewRetries() {
        // Points the account domain at port 1, where the guest request fails and the error screen
        // opens.
        config("email", "http://127.0.0.1:1");
        UIManager.getInstance().showEmailLoginView(true, 0);
        tap("Play as guest");
        await(() -> top() != null && "fp_guest_login_error".equals(top().getViewId()));
        assertTrue(texts().contains("Guest login failed. Please try again."));
        // The domain is restored before Retry, so the retried guest login succeeds.
        config("email", "http://127.0.0.1:" + server.getAddress().getPort());
        tap("Retry");
        await(() -> top() == null);
        assertEquals("guest", FPXData.getInstance().getUserData().loginType);
    }

    @Test
    public void historyIsMostRecentFirstAndLogsInAgain() {
        String ann = emailLogin("h-ann@example.com");
        String bob = emailLogin("h-bob@example.com");
        // Logging in as ann again moves her ahead of bob, so the list runs most recent first.
        emailLogin("h-ann@example.com");
        List<FPXUserData> history = AccountManager.getInstance().getHistory();
        assertEquals(Arrays.asList(ann, bob), Arrays.asList(history.get(0).accountId, history.get(1).accountId));

        UIManager.getInstance().showHistoryLoginView();
        List<String> texts = texts();
        // The history screen lists the entries in the same order as getHistory.
        assertTrue(texts.indexOf("h-ann@example.com") < texts.indexOf("h-bob@example.com"));
        tap("h-bob@example.com");
        await(() -> top() == null && bob.equals(FPXData.getInstance().getUserData().accountId));
        await(() -> traced.toString().contains("\"login_way\":\"history_login\""));
        // Logging in from the history moves that account back to the front.
        assertEquals(bob, AccountManager.getInstance().getHistory().get(0).accountId);
    }

    @Test
    public void userCenterLogsOut() {
        UIManager.getInstance().showUserCenterView();
        // The user center also opens while logged out and shows this message.
        assertTrue(texts().contains("You are not logged in."));
        String id = emailLogin("uc@example.com");
        UIManager.getInstance().showUserCenterView();
        assertTrue(texts().contains("Account ID: " + id));
        tap("Log out");
        await(() -> events.contains("platform_logout " + id) && callbacks.contains("account.logout 0"));
        // Logging out keeps the user data object but clears its accountId.
        assertNull(FPXData.getInstance().getUserData().accountId);
        assertNull(top());
        // The logged-out account logs in again from the history.
        UIManager.getInstance().showHistoryLoginView();
        tap("uc@example.com");
        await(() -> top() == null && id.equals(FPXData.getInstance().getUserData().accountId));
    }

    @Test
    public void accountManagerBindsEmailAndPhone() {
        // The binds below need a logged-in account, so a guest account is created first.
        UIManager.getInstance().showPhoneLoginView(false, 0);
        tap("Play as guest");
        await(() -> top() == null);
        UIManager.getInstance().showAccountManagerView();
        assertTrue(texts().contains("Email: not bound"));
        tap("Bind email");
        assertEquals("fp_bind_email", top().getViewId());
        // login taps "Bind" here, because the bind screen's view id starts with fp_bind.
        login("Email", "bound@example.com", "pw");
        // The account manager screen updates in place once the email is bound.
        await(() -> texts().contains("Email: bound@example.com"));
        tap("Bind phone");
        login("Phone number", "5550199", "pw");
        await(() -> texts().contains("Phone: 5550199"));
        assertEquals("bound@example.com", FPXData.getInstance().getUserData().email);
        // One callback for the guest login and one for each bind.
        await(() -> callbacks.size() == 3);

        // Bound by itself: the email now logs in to the same account.
        String id = FPXData.getInstance().getUserData().accountId;
        assertEquals(id, emailLogin("bound@example.com"));
    }

    @Test
    public void privacyActivationAndBlockScreens() {
        UIManager.getInstance().showAccountPrivacyView();
        // Without a stored secrecy link, the privacy screen shows no Secrecy Agreement button.
        assertFalse(texts().contains("Secrecy Agreement"));
        tap("Privacy Policy");
        assertTrue(top() instanceof ShowHtmlView);
        top().closeCurrentView();
        // Closing the HTML view returns to the privacy screen underneath.
        assertEquals("fp_account_privacy", top().getViewId());
        // With a secrecy link stored, its button shows and opens it.
        FPPrivacy.setDefaultUrl("http://p", "http://u", "http://c", "http://t", "http://s");
        UIManager.getInstance().showAccountPrivacyView();
        tap("Secrecy Agreement");
        assertTrue(top() instanceof ShowHtmlView);
        top().closeCurrentView();
        FunViewManager.closeAllView(ConstantInternal.VIEW_GROUP);

        // Activation runs for a logged-in user, so an email account is created first.
        emailLogin("act@example.com");
        UIManager.getInstance().showActivationView();
        tap("Activate");
        // An empty code is refused with a message and the screen stays open.
        assertTrue(texts().contains("Please enter the activation code."));
        input("Activation code", "CODE-1");
        tap("Activate");
        // The second callback is the activation's, after the login's.
        await(() -> top() == null && callbacks.size() == 2);
        UIManager.getInstance().showActivationView();
        // closeActivationView removes the screen without a tap.
        UIManager.getInstance().closeActivationView();
        assertNull(top());

        UIManager.getInstance().showAccountBlockView("Blocked until tomorrow.");
        assertTrue(texts().containsAll(Arrays.asList("Account blocked", "Blocked until tomorrow.")));
        // The block screen shows the given reason under its title and closes on OK.
        tap("OK");
        assertNull(top());
    }

    /**
     * Closes all views first so top() is the new login screen. It waits until the stored email
     * matches, which also works when another user was logged in before. The password is always
     * "pw", so the same email returns the same account id.
     */
    private String emailLogin(String email) {
        FunViewManager.closeAllView(ConstantInternal.VIEW_GROUP);
        UIManager.getInstance().showEmailLoginView(false, 0);
        login("Email", email, "pw");
        await(() -> top() == null && email.equals(FPXData.getInstance().getUserData().email));
        return FPXData.getInstance().getUserData().accountId;
    }

    /**
     * Builds the wrapper config JSON with the chosen default login type, a fixed app id and key,
     * and both the account and BI domains set to url.
     */
    private void config(String loginType, String url) {
        BaseWrapperManager.getInstance().attachConfig(RuntimeEnvironment.getApplication(), activity,
                "{\"fpx_config\":{\"default_login_type\":\"" + loginType + "\",\"app_id\":\"10001\",\"app_key\":\"example-app-key\"},"
                        + "\"http_domain\":{\"account\":\"" + url + "\",\"bi\":\"" + url + "\"}}");
    }

    /**
     * Serves login and bind screens alike; the button text is chosen from the top view's id.
     */
    private void login(String nameHint, String name, String password) {
        input(nameHint, name);
        input("Password", password);
        tap(top().getViewId().startsWith("fp_bind") ? "Bind" : "Log in");
    }

    /**
     * The deadline is checked before each idle, so a condition still false after 5 s fails with
     * "timed out"; idling runs main-thread work posted by background requests.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Treats the last view in the snapshot that is outside the "cms" group as the top; returns
     * null when none is open.
     */
    private static FunViewGroup<?> top() {
        List<FunViewGroup<?>> views = new ArrayList<>();
        for (FunViewGroup<?> view : FunViewManager.snapshot()) {
            if (!"cms".equals(view.getGroupId())) {
                views.add(view);
            }
        }
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    private static void input(String hint, String text) {
        for (TextView view : views(top())) {
            // String.valueOf turns a missing hint into "null" instead of throwing, so such fields
            // simply never match.
            if (view instanceof EditText && hint.equals(String.valueOf(view.getHint()))) {
                view.setText(text);
                return;
            }
        }
        throw new AssertionError("no field " + hint);
    }

    private static void tap(String text) {
        for (TextView view : views(top())) {
            // EditTexts are skipped so typed text is never clicked as if it were a label; the
            // match is on the whole text.
            if (!(view instanceof EditText) && text.equals(view.getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    private static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(top())) {
            // Only each view's own visibility is checked; EditTexts are left out, so typed input
            // never appears in the list.
            if (view.getVisibility() == View.VISIBLE && !(view instanceof EditText)) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Collects TextViews depth first in child order. A null root, as when top() finds no screen,
     * gives an empty list, so tap and input then fail with their own messages.
     */
    private static List<TextView> views(View root) {
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView) {
            found.add((TextView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }
}

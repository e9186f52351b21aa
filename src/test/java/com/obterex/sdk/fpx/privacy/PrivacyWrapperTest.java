/*
 * Drives the privacy consent flow shown by the launch activity through PrivacyWrapper. Each test
 * first starts the SDK and a local stub server, then attaches a wrapper config that points the
 * wrapper's delete-account URL at that server. The tests tap buttons by their text and read the
 * topmost privacy view. They check that agreeing starts the game and is remembered, and that
 * declining shows a second dialog. After each test, every privacy view is closed so no dialog is
 * left for the next test.
 */
package com.obterex.sdk.fpx.privacy;

import static com.obterex.sdk.privacy.FPPrivacyTest.tap;
import static com.obterex.sdk.privacy.FPPrivacyTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.fpx.core.launch.FPXLaunchActivity;
import com.obterex.sdk.fpx.core.utils.FunSdkUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.privacy.FPPrivacy;
import com.obterex.sdk.privacy.view.FPDialogView;
import com.obterex.sdk.privacy.view.PrivacyTipsView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyWrapperTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FunSdk.init(app);
        // Port 0 lets the system pick a free port; the real one is read back just below to build
        // the URL.
        server = StubServer.start(0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        BaseWrapperManager.getInstance().attachConfig(app, app, "{\"fpx_config\": {\"app_id\": \"10001\"},"
                + " \"wrappers\": [{\"type\": \"privacy\", \"wrapper_class_name\": \"" + PrivacyWrapper.class.getName()
                + "\", \"server_url\": \"" + base + "/privacy/delete_account\"}]}");
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Privacy views are tracked statically by view group, so they must be closed here or the
        // next test's top() would see them.
        FunViewManager.closeAllView(FPPrivacy.VIEW_GROUP);
    }

    @Test
    public void agreeOpensTheGameAndIsRemembered() {
        FPXLaunchActivity launch = Robolectric.buildActivity(FPXLaunchActivity.class).setup().get();
        // On a first launch the consent tips view is the top privacy view.
        assertTrue(top() instanceof PrivacyTipsView);
        tap("Agree and continue");
        assertEquals("com.obterex.game.GameActivity", shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch.isFinishing());
        assertTrue(FunSdkUtils.hasPreload());
        // Moving the clock 150 ms lets the tips view's delayed removal run, after which no privacy
        // view is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertNull(top());

        FPXLaunchActivity again = Robolectric.buildActivity(FPXLaunchActivity.class).setup().get();
        // Consent from the earlier launch is kept, so this launch shows nothing and goes straight
        // to the game.
        assertNull(top());
        assertEquals("com.obterex.game.GameActivity", shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void declineShowsASecondDialog() {
        FPXLaunchActivity launch = Robolectric.buildActivity(FPXLaunchActivity.class).setup().get();
        tap("Disagree");
        // Declining hides the first view (INVISIBLE) rather than removing it, and the follow-up
        // dialog goes on top.
        assertEquals(View.INVISIBLE, FunViewManager.snapshot().get(0).getVisibility());
        assertTrue(top() instanceof FPDialogView);
        tap("Exit");
        assertTrue(launch.isFinishing());
        // Exit finishes the launch without starting any activity.
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertNull(top());

        // The second dialog's Agree counts as agreeing.
        launch = Robolectric.buildActivity(FPXLaunchActivity.class).setup().get();
        // The tips view shows again here, which shows that declining was not saved as consent.
        tap("Disagree");
        tap("Agree and play");
        Intent game = shadowOf(launch).getNextStartedActivity();
        assertEquals("com.obterex.game.GameActivity", game.getComponent().getClassName());
        assertFalse(top() instanceof FPDialogView);
    }
}

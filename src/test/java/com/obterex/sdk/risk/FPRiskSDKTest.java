/*
 * Robolectric tests of the risk SDK: each test gives the SDK a new activity and an organization,
 * then records callback answers as "code:msg" strings. captcha() drains the main looper first so
 * that shown or closed views settle, then returns the first captcha view in the manager's snapshot
 * that is still attached to a window. button() searches the view tree depth-first for a Button
 * with exactly the given text. The tests go through the risk levels, a captcha that passes or is
 * cancelled, a toast posted from a worker thread, and a failure when the organization is empty.
 */
package com.obterex.sdk.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FPRiskSDKTest {
    private final List<String> results = new ArrayList<>();
    private final OnRiskCallback callback = (code, msg) -> results.add(code + ":" + msg);

    @Before
    public void setUp() {
        FunSdk.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(activity);
        FPRiskSDK.getInstance().initWithOrganization("org-1", "game-1");
    }

    private static SMCaptchaView captcha() {
        shadowOf(Looper.getMainLooper()).idle();
        for (FunViewGroup<?> view : FunViewManager.snapshot()) {
            // A captcha still listed but detached from its window counts as closed.
            if (view instanceof SMCaptchaView && view.isAttachedToWindow()) {
                return (SMCaptchaView) view;
            }
        }
        return null;
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void passedCaptchaClosesAndReportsItsCode() {
        FPRiskSDK.getInstance().showRiskWithLever(2, callback);
        SMCaptchaView view = captcha();
        assertTrue(results.isEmpty());
        button(view, "Verify").performClick();
        assertEquals(1, results.size());
        // The success code is 1, and the message must be one or more word characters.
        assertTrue(results.get(0), results.get(0).matches("1:\\w+"));
        assertNull(view.getParent());
    }

    @Test
    public void riskLevelBranches() throws Exception {
        FPRiskSDK.getInstance().showRiskWithLever(2, callback);
        // Closing the captcha without passing it reports a cancel.
        captcha().closeCurrentView();
        assertEquals(Collections.singletonList("-1:verify cancel"), results);
        assertNull(captcha());

        // A captcha that cannot start closes and reports a cancel.
        SMCaptchaView.showView("org-1", "", callback);
        assertNull(captcha());
        assertEquals(List.of("-1:verify cancel", "-1:verify cancel"), results);

        results.clear();
        // Level 3 is called from a worker thread; the toast is read only after the main looper is
        // drained, so it is shown through the main thread.
        Thread worker = new Thread(() -> FPRiskSDK.getInstance().showRiskWithLever(3, callback));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your account is at high risk. Please try again later.", ShadowToast.getTextOfLatestToast());
        // Level 1 shows no captcha and does not answer the callback.
        FPRiskSDK.getInstance().showRiskWithLever(1, callback);
        assertNull(captcha());
        assertTrue(results.isEmpty());

        // With an empty organization, level 2 fails at once with code -1009 in the message and
        // shows no captcha.
        FPRiskSDK.getInstance().initWithOrganization("", "game-1");
        FPRiskSDK.getInstance().showRiskWithLever(2, callback);
        assertEquals(Collections.singletonList("-1:risk check fail[-1009]"), results);
        assertNull(captcha());
    }
}

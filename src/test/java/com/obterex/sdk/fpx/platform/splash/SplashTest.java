/*
 * Checks two things about the splash screen. First, the game activity's Google splash call starts
 * SplashActivity, which shows an image and finishes itself about two seconds later. Second, the
 * splash activity picks an image name from the screen configuration. The name is read back from
 * the "FunSdk" log line that starts with "splash activity path:".
 */
package com.obterex.sdk.fpx.platform.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obterex.game.GameActivity;
import com.obterex.sdk.fpx.core.FPX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void googleSplashShowsTheImageForTwoSecondsThenCloses() {
        // setup() runs the game activity through create, start and resume, so FPX gets a live
        // activity to start the splash from.
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        FPX.callGoogleSplash(game);
        // getNextStartedActivity takes the intent off the recorded queue, so the splash is built
        // from the exact intent the SDK produced.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The splash's content view is expected to hold the image as its only or first child.
        ImageView image = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(image.getDrawable());
        assertFalse(splash.isFinishing());
        // Robolectric's main looper is paused, so the finish timer runs only when the test moves
        // the clock. At 1900 ms the splash must still be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());
        // At 1900 + 200 = 2100 ms it must be finishing, which puts the delay after 1.9 s and no
        // later than 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
    }

    /** Robolectric gives an activity's own context no display; the window's display is the same one. */
    public static class HostSplashActivity extends SplashActivity {
        @Override
        public Display getDisplay() {
            return getWindowManager().getDefaultDisplay();
        }
    }

    /**
     * Sets the device configuration, launches a splash and returns the image name it logged.
     * Clearing the log first keeps lines from an earlier launch out of the result. If nothing was
     * logged, get(0) throws.
     */
    private static String splashPath(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        ShadowLog.clear();
        // Builds the subclass rather than SplashActivity so its display lookup succeeds under the
        // test runner.
        Robolectric.buildActivity(HostSplashActivity.class).setup();
        List<String> paths = ShadowLog.getLogsForTag("FunSdk").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("splash activity path:")).collect(Collectors.toList());
        return paths.get(0).substring("splash activity path:".length());
    }

    @Test
    public void splashNameSuffixFollowsOrientationAndAspectRatio() {
        // In each case the suffix equals the long side in pixels at xxhdpi's 3x scale (780 × 3 =
        // 2340, 640 × 3 = 1920). The letter follows the port or land qualifier.
        assertEquals("fpx_splash_image_p_2340", splashPath("w360dp-h780dp-port-xxhdpi"));
        assertEquals("fpx_splash_image_l_2340", splashPath("w780dp-h360dp-land-xxhdpi"));
        assertEquals("fpx_splash_image_l_1920", splashPath("w640dp-h360dp-land-xxhdpi"));
        assertEquals("fpx_splash_image_p_2160", splashPath("w360dp-h720dp-port-xxhdpi"));
        assertEquals("fpx_splash_image_l_2400", splashPath("w800dp-h360dp-land-xxhdpi"));
    }
}

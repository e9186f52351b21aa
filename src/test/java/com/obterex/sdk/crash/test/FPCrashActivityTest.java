package com.obterex.sdk.crash.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.obterex.sdk.crash_test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FPCrashActivityTest {
    /**
     * A Boolean rather than a boolean, so null can mean "never called".
     */
    static Boolean logOpen;

    /**
     * The activity calls this by the class and method names in the link, passing the open
     * parameter.
     */
    public static void setLogOpen(boolean open) {
        logOpen = open;
    }

    private static FPCrashActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Only create() runs, so callers can check isFinishing right after the link is handled.
        return Robolectric.buildActivity(FPCrashActivity.class, intent).create().get();
    }

    @Test
    public void onlyALinkWhoseHostStartsWithThePackageNameActs() {
        String query = "?action=log&class=" + FPCrashActivityTest.class.getName() + "&method=setLogOpen&open=false";
        logOpen = null;
        assertTrue(open("fpx://com.example.other" + query).isFinishing());
        // The host com.obterex is shorter than the package name, so it does not start with it and
        // the log action is not run.
        open("fpx://com.obterex" + query);
        assertNull(logOpen);
        assertTrue(open("fpx://com.obterex.sdk.fpx.crash" + query).isFinishing());
        // The matching host runs the method with open=false and then finishes.
        assertEquals(false, logOpen);
    }

    @Test
    public void crashAndAnrComeAfterTheDelay() {
        open("fpx://com.obterex.sdk.fpx.crash?action=crash&delayed=500");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        RuntimeException crash = assertThrows(RuntimeException.class,
                () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1)));
        assertEquals("test crash success", crash.getMessage());
        assertEquals("Triggered a test crash", ShadowToast.getTextOfLatestToast());

        // Read before opening so the expected due time is exactly 3000 ms after this.
        long now = SystemClock.uptimeMillis();
        open("fpx://com.obterex.sdk.fpx.crash?action=anr&delayed=3000");
        // The ANR task blocks the main thread, so it is only checked to be due in 3 s.
        assertEquals(Duration.ofMillis(now + 3000), shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void crashViewShowsOnTheResumedActivityUntilRemoved() {
        open("fpx://com.obterex.sdk.fpx.crash?action=crash_view");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The crash view appears on an activity resumed after the link was opened, once the looper
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.findViewById(R.id.fp__crash_test) instanceof FPCrashView);

        open("fpx://com.obterex.sdk.fpx.crash?action=crash_view&remove=true");
        assertNull(game.findViewById(R.id.fp__crash_test));
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After remove=true, the view is gone from the current activity and not added to later
        // ones.
        assertNull(next.findViewById(R.id.fp__crash_test));
    }
}

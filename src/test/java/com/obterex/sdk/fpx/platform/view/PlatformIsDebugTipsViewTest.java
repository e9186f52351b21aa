/*
 * Checks that the sandbox badge is added to the current activity's content view once, even when
 * showView is called twice. It also checks the label it carries.
 */
package com.obterex.sdk.fpx.platform.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformIsDebugTipsViewTest {

    @Test
    public void sandboxBadgeShowsOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(activity);
        PlatformIsDebugTipsView.showView();
        // Draining the main looper after each call puts the second call after the first one's
        // queued work, so the test covers a repeat call rather than two overlapping ones.
        shadowOf(Looper.getMainLooper()).idle();
        PlatformIsDebugTipsView.showView();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only the badge may be present; a second showView adding another view would make this 2.
        assertEquals(1, content.getChildCount());
        PlatformIsDebugTipsView badge = (PlatformIsDebugTipsView) content.getChildAt(0);
        // The label sits one layer down, as the first child of the badge's first child group.
        TextView text = (TextView) ((ViewGroup) badge.getChildAt(0)).getChildAt(0);
        assertEquals("sndbox:2.17.1", text.getText().toString());
    }
}

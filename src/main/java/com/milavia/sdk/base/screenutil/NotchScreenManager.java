/*
 * One shared instance lets an activity's window lay out into the display cut-out along the short
 * edges; below Android 9 (API 28) the call does nothing, as that attribute is not available there.
 */
package com.milavia.sdk.base.screenutil;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/** Lets an activity's content use the display cut-out (notch) area. */
public final class NotchScreenManager {
    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    private NotchScreenManager() {
    }

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    public void setDisplayInNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The changed attributes take effect only once they are set back on the window.
            activity.getWindow().setAttributes(params);
        }
    }
}

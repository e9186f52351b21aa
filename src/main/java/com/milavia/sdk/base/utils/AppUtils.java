/*
 * Reads the app's own version name from the package manager.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** App package information. */
public final class AppUtils {
    private AppUtils() {
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // An unset version name and a missing package both give an empty string, never null.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

/*
 * Looks up string and drawable resources by name in the app's own package through getIdentifier;
 * an unknown name or a missing app context gives id 0, which getString turns into an empty string.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.view.View;

import com.milavia.sdk.base.FunSdk;

/** Resources looked up by name in the app's package. */
public final class FunResUtil {
    private FunResUtil() {
    }

    public static String getString(String name) {
        Context context = FunSdk.getAppContext();
        int id = getId(name, "string");
        return id == 0 ? "" : context.getString(id);
    }

    public static int getDrawable(String name) {
        return getId(name, "drawable");
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    private static int getId(String name, String type) {
        Context context = FunSdk.getAppContext();
        return context == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

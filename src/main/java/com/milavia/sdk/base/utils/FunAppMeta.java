/*
 * Returns the application's manifest meta-data bundle, read by the channel, device and language
 * helpers. It falls back to an empty bundle when there is no app context yet, no meta-data, or the
 * package lookup fails.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.milavia.sdk.base.FunSdk;

/** Reads the application's manifest meta-data, the SDK's app-wide settings. */
final class FunAppMeta {
    private FunAppMeta() {
    }

    static Bundle get() {
        Context context = FunSdk.getAppContext();
        if (context == null) {
            return Bundle.EMPTY;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? Bundle.EMPTY : info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return Bundle.EMPTY;
        }
    }
}

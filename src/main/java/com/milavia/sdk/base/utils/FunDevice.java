package com.milavia.sdk.base.utils;

import android.content.Context;
import android.provider.Settings;

import com.milavia.sdk.base.FunSdk;

/** Device ids: the fingerprint token and id, the OAID, and the ad package label. */
public final class FunDevice {
    private static String sOaid = "";
    private static String sFpDeviceToken = "";
    private static String sFpDeviceId = "";

    private FunDevice() {
    }

    public static void setOaid(String oaid) {
        sOaid = oaid == null ? "" : oaid;
    }

    public static void setFpDeviceToken(String token) {
        sFpDeviceToken = token == null ? "" : token;
    }

    public static void setFpDeviceId(String deviceId) {
        sFpDeviceId = deviceId == null ? "" : deviceId;
    }

    /** The manifest meta-data "fun_ad_package_label", empty when absent. */
    public static String getAdPackageLabel() {
        return FunAppMeta.get().getString("fun_ad_package_label", "");
    }

    /** The fingerprint device id once known, else the Android id. */
    public static String getDeviceId() {
        if (!sFpDeviceId.isEmpty()) {
            return sFpDeviceId;
        }
        Context context = FunSdk.getAppContext();
        String androidId = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}

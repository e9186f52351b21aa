package com.milavia.sdk.base.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/** Locale and the app's global/mainland setting (manifest meta-data "fun_is_global", default true). */
public final class FunLanguageUtils {
    private FunLanguageUtils() {
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /** Language tag such as "en" or "zh-CN". */
    public static String getLocaleLang() {
        Locale locale = getLocale();
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }

    public static boolean isAPPGlobal() {
        return FunAppMeta.get().getBoolean("fun_is_global", true);
    }

    public static boolean isLTR() {
        return TextUtils.getLayoutDirectionFromLocale(getLocale()) == View.LAYOUT_DIRECTION_LTR;
    }
}

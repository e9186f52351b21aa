/*
 * Typed get and put helpers over one private SharedPreferences file. Every call fetches the file
 * from the given context. Getters fall back to an empty string, false or zero unless a default is
 * passed, and puts use apply(), which updates memory at once and writes to disk in the background.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** One SharedPreferences file for the SDK. */
public final class FunSPref {
    private static final String FILE = "fun_sdk_pref";

    private FunSPref() {
    }

    private static SharedPreferences sp(Context context) {
        // Any context of the app gives the same preferences, also while the application attaches.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String key) {
        return sp(context).contains(key);
    }

    public static String getStr(Context context, String key) {
        return getStr(context, key, "");
    }

    public static String getStr(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public static void putStr(Context context, String key, String value) {
        // apply() reports no disk failure, but a read right after returns the new value because
        // memory is updated first.
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBool(Context context, String key) {
        return getBool(context, key, false);
    }

    public static boolean getBool(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    public static void putBool(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int def) {
        // Reading a key stored with another type, such as putStr followed by getInt, throws
        // ClassCastException.
        return sp(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long def) {
        return sp(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }
}

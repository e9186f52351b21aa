/*
 * Gives the length and text of values that may be null, treating null as the empty string.
 */
package com.milavia.sdk.base.utils;

/** Null-tolerant string helpers. */
public final class FunStrUtil {
    private FunStrUtil() {
    }

    public static int length(String text) {
        return text == null ? 0 : text.length();
    }

    public static String toString(Object value) {
        return value == null ? "" : value.toString();
    }
}

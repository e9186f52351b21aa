/*
 * Converts any value to text, so callers never get null back.
 */
package com.obterex.sdk.fpx.core.utils;

import org.json.JSONObject;

import java.util.Map;

public final class StringUtil {
    private StringUtil() {
    }

    /** "" for null, JSON text for a map, otherwise String.valueOf. */
    public static String toString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Map) {
            // If building JSON from the map throws, the code falls through to the map's own
            // toString.
            try {
                return new JSONObject((Map<?, ?>) value).toString();
            } catch (Exception ignored) {
            }
        }
        return String.valueOf(value);
    }
}

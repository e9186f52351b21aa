/*
 * Static helpers that read one value from a loosely typed parameter map and coerce it to String,
 * Integer, Long, Double or the caller's own type, falling back to a default. Every getter returns
 * the default when the map is null or empty, or when the key maps to null. The numeric getters
 * also return the default when the value's text fails to parse.
 */
package com.obterex.sdk.fpx.share.util;

import java.util.Map;

public class MapUtil {
    public static String getString(Map<String, Object> params, String key, String defaultValue) {
        if (params != null && !params.isEmpty()) {
            Object object = params.get(key);
            if (object instanceof String) {
                return (String) object;
            } else if (object == null) {
                return defaultValue;
            }
            // Non-String values are rendered with toString, so an Integer 5 yields "5".
            return object.toString();
        }
        return defaultValue;
    }


    public static Integer getInt(Map<String, Object> params, String key, Integer defaultValue) {
        if (params != null && !params.isEmpty()) {
            Object object = params.get(key);
            if (object instanceof Integer) {
                return (Integer) object;
            } else if (object == null) {
                return defaultValue;
            }
            // Other types are parsed from their text. A String "42" yields 42, while "4.2" or a
            // Long 3000000000 throws in parseInt and falls back to the default.
            try {
                return Integer.parseInt(object.toString());
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }


    public static Long getLong(Map<String, Object> params, String key, Long defaultValue) {
        if (params != null && !params.isEmpty()) {
            Object object = params.get(key);
            if (object instanceof Long) {
                return (Long) object;
            } else if (object == null) {
                return defaultValue;
            }
            try {
                return Long.parseLong(object.toString());
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }


    public static Double getDouble(Map<String, Object> params, String key, Double defaultValue) {
        if (params != null && !params.isEmpty()) {
            Object object = params.get(key);
            if (object instanceof Double) {
                return (Double) object;
            } else if (object == null) {
                return defaultValue;
            }
            try {
                // Any other Number goes through its text, so an Integer 3 becomes 3.0.
                return Double.parseDouble(object.toString());
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }


    /**
     * The cast is unchecked because of erasure, so a value of the wrong type fails with
     * ClassCastException at the caller's assignment, not inside this method.
     */
    public static <T> T getString(Map<String, Object> params, String key, T defaultValue) {
        if (params != null && !params.isEmpty()) {
            Object object = params.get(key);
            if (object != null) {
                return (T) object;
            }
        }
        return defaultValue;
    }
}

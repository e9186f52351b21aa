/*
 * Stand-in for Firebase Crashlytics: a set of custom keys, each kept with the type it was put as
 * (toString gives "key=value (type)" per key, in order).
 */
package com.google.firebase.crashlytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomKeysAndValues {
    private final Map<String, String> keys;

    private CustomKeysAndValues(Map<String, String> keys) {
        this.keys = keys;
    }

    @Override
    public String toString() {
        return keys.toString();
    }

    public static class Builder {
        private final Map<String, String> keys = new LinkedHashMap<>();

        private Builder put(String key, Object value, String type) {
            // Appends the type name, so putInt("k", 3) stores "3 (int)"; the Crashlytics builder
            // stores only the value's text.
            keys.put(key, value + " (" + type + ")");
            return this;
        }

        public Builder putString(String key, String value) {
            return put(key, value, "String");
        }

        public Builder putBoolean(String key, boolean value) {
            return put(key, value, "boolean");
        }

        public Builder putInt(String key, int value) {
            return put(key, value, "int");
        }

        public Builder putLong(String key, long value) {
            return put(key, value, "long");
        }

        public Builder putFloat(String key, float value) {
            return put(key, value, "float");
        }

        public Builder putDouble(String key, double value) {
            return put(key, value, "double");
        }

        public CustomKeysAndValues build() {
            return new CustomKeysAndValues(new LinkedHashMap<>(keys));
        }
    }
}

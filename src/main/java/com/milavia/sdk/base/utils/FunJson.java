/*
 * Wraps org.json so that a null object, null or malformed text, or a failing put gives a default
 * or is ignored instead of throwing; optJObject still returns null when the key holds no object.
 */
package com.milavia.sdk.base.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Null-tolerant org.json helpers. */
public final class FunJson {
    private FunJson() {
    }

    /** Never null: bad or empty text gives an empty object. */
    public static JSONObject toJObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static List<JSONObject> toArrayList(String jsonArray) {
        List<JSONObject> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                // Elements that are not JSON objects are skipped, e.g. [{"a":1},2,null] yields one
                // object.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(item);
                }
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    public static String optString(JSONObject json, String key) {
        return optString(json, key, "");
    }

    public static String optString(JSONObject json, String key, String def) {
        // isNull covers both a missing key and an explicit JSON null, so neither comes back as the
        // text "null"; numbers and booleans come back as strings.
        return json == null || json.isNull(key) ? def : json.optString(key, def);
    }

    public static boolean optBool(JSONObject json, String key) {
        return json != null && json.optBoolean(key);
    }

    public static int optInt(JSONObject json, String key) {
        return optInt(json, key, 0);
    }

    public static int optInt(JSONObject json, String key, int def) {
        return json == null ? def : json.optInt(key, def);
    }

    public static JSONObject optJObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static void put(JSONObject json, String key, Object value) {
        try {
            // A null value is stored as JSONObject.NULL so the key stays present, whereas put with
            // plain null removes it.
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (Exception ignored) {
        }
    }
}

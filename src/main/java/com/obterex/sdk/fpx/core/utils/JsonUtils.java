/*
 * Turns JSON object text into a JSONObject, folding empty and unparseable input into null.
 */
package com.obterex.sdk.fpx.core.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    /** Returns null for null, empty or malformed text. */
    public static JSONObject parseObject(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // Text that is valid JSON but not an object, such as "[1]", also throws here and gives
            // null.
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}

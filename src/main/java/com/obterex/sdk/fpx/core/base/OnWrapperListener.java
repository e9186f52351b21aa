package com.obterex.sdk.fpx.core.base;

import org.json.JSONObject;

/**
 * Given to each wrapper's init; a wrapper reports a result of its module through it, and the
 * manager passes it on to the game's OnFPXListener under the wrapper's type.
 */
public interface OnWrapperListener {
    void onResult(String function, int code, String message, JSONObject data);
}

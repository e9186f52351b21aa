package com.obterex.sdk.fpx.core.base;

import org.json.JSONObject;

/**
 * The game's listener: every module result (and the end of FPX.init, as module "core", function
 * "init") arrives here through BaseWrapperManager.wrapperCallback, on the UI thread.
 */
public interface OnFPXListener {
    void onCallback(String module, String function, int code, String message, JSONObject data);
}

/*
 * Callback interface that hands a single JSONObject result to the listener.
 */
package com.obterex.fpsdk.notice.interfaces;

import org.json.JSONObject;

public interface OnCmsCallback {
    void onCallback(JSONObject result);
}

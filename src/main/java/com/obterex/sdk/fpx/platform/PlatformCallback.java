package com.obterex.sdk.fpx.platform;

import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Passes pay results to the game's OnFPXListener as module "platform", function "pay". The data
 * holds the order's fields (when there is an order) and any extra fields.
 */
public class PlatformCallback {
    public static final String MODULE = "platform";
    private static final PlatformCallback sInstance = new PlatformCallback();

    public static PlatformCallback getInstance() {
        return sInstance;
    }

    public void payCallback(int code, String msg, JSONObject extra) {
        payCallback(code, msg, extra, null);
    }

    public void payCallback(int code, String msg, JSONObject extra, FpxOrderInfo order) {
        JSONObject data = order != null ? order.toJObject() : null;
        if (extra != null) {
            if (data == null) {
                data = new JSONObject();
            }
            for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                String key = keys.next();
                try {
                    data.put(key, extra.opt(key));
                } catch (Exception ignored) {
                    // a null key cannot come out of keys()
                }
            }
        }
        BaseWrapperManager.getInstance().wrapperCallback(MODULE, "pay", code, msg, data);
    }
}

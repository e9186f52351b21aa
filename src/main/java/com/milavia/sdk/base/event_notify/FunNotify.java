/*
 * Logs the event and sends it as a broadcast whose action is the package name, a dot and the event
 * name, limited to this package by setPackage. Each param becomes a string extra through
 * String.valueOf, so a null value arrives as the text null. With no app context yet, the event is
 * only logged.
 */
package com.milavia.sdk.base.event_notify;

import android.content.Context;
import android.content.Intent;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;

import java.util.Map;

/** Global event broadcast: an app broadcast with action "<package>.<eventName>" and the params as extras. */
public final class FunNotify {
    private FunNotify() {
    }

    public static void SendEvent(String eventName, Map<String, Object> params) {
        FunLog.d("[FunNotify] {0}: {1}", eventName, params);
        Context context = FunSdk.getAppContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context.getPackageName() + "." + eventName).setPackage(context.getPackageName());
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        context.sendBroadcast(intent);
    }
}

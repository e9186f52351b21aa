/*
 * Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.android:facebook-core): records
 * each event and purchase in the Android log under the tag "AppEventsLogger".
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeSet;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    /**
     * The context is ignored and nothing reaches Facebook; the SDK's logger sends logged events to
     * Facebook's servers.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "logEvent " + eventName + " " + text(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Log.i(TAG, "logPurchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode() + " " + text(parameters));
    }

    private static String text(Bundle b) {
        StringBuilder sb = new StringBuilder("{");
        if (b != null) {
            String sep = "";
            for (String key : new TreeSet<>(b.keySet())) {
                sb.append(sep).append(key).append('=').append(b.get(key));
                sep = ", ";
            }
        }
        return sb.append('}').toString();
    }
}

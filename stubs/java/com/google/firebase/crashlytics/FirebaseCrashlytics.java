/*
 * Stand-in for Firebase Crashlytics: records what it is given by writing it to the Android log
 * under the tag "FirebaseCrashlytics", one line per call (exceptions with their first frames).
 * No upload.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, "log: " + message);
    }

    public void setUserId(String userId) {
        Log.i(TAG, "setUserId: " + userId);
    }

    public void setCustomKeys(CustomKeysAndValues keysAndValues) {
        Log.i(TAG, "setCustomKeys: " + keysAndValues);
    }

    /** Logged on one line: the throwable, then its first frames. */
    public void recordException(Throwable throwable) {
        StackTraceElement[] frames = throwable.getStackTrace();
        StringBuilder line = new StringBuilder("recordException: ").append(throwable);
        for (int i = 0; i < Math.min(frames.length, 5); i++) {
            line.append(i == 0 ? " at " : " < ").append(frames[i]);
        }
        if (frames.length > 5) {
            line.append(" < ... ").append(frames.length - 5).append(" more");
        }
        Log.i(TAG, line.toString());
    }
}

/*
 * Forwards crash data, passed in as maps, to Firebase Crashlytics as log lines, a user id, custom
 * keys and recorded non-fatal exceptions. One shared instance comes from getInstance. Each method
 * reads its own keys and calls FirebaseCrashlytics.getInstance() directly, so no state is kept
 * between calls. recordException builds an Exception whose stack trace is rebuilt from per-frame
 * JSON objects.
 */
package com.obterex.sdk.fpx.crash;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashFirebase extends CrashTemplate {
    static {
        FunLog.logVersion("fpx.crash.firebase", "1.9.0", "2.0.0", "36ca05e9961eb9dad4a1e38c822c3310fe2b5ade");
    }


    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and JVM
     * class initialisation makes that creation happen once across threads.
     */
    private static class InstanceImpl {
        private static final CrashFirebase mInstance = new CrashFirebase();
    }

    public static CrashFirebase getInstance() {
        return CrashFirebase.InstanceImpl.mInstance;
    }

    @Override
    public String getName() {
        return "firebase-crash";
    }

    @Override
    public String getVersion() {
        return "1.0.1";
    }

    /**
     * Context and config are ignored; nothing in this class needs setup before init.
     */
    @Override
    public void attachBaseContext(Context context, String config) {
    }

    @Override
    public void init() {
        super.init();
    }

    /**
     * Only a non-null "log_message" value is sent to the Crashlytics log, as its toString text; a
     * map without it does nothing.
     */
    public void crashLog(Map<String, Object> map) {
        if (map == null) {
            return;
        }
        if (map.containsKey("log_message") &&  map.get("log_message") != null) {
            Object message = map.get("log_message");
            String mes = Objects.requireNonNull(message).toString();
            FirebaseCrashlytics.getInstance().log(mes);
            return;
        }
    }


    public void setUserId(final Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        Object userId = params.get("userId");
        // Only String ids are applied; a missing or non-String value such as Long 42 makes no call
        // at all.
        if (userId instanceof String) {
            FirebaseCrashlytics.getInstance().setUserId((String) userId);
        }
    }

    public void setCustomKey(final Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
        // All entries go into one builder and are applied together by the single setCustomKeys
        // call at the end.
        CustomKeysAndValues.Builder keysAndValues = new CustomKeysAndValues.Builder();
        for (Map.Entry<String, Object> item : params.entrySet()) {
            if (TextUtils.isEmpty(item.getKey())) {
                continue;
            }
            String key = item.getKey();
            Object value = item.getValue();
            // Null becomes an empty string; a type with no typed put, e.g. Short 5, falls through
            // to its toString, "5".
            if (value == null) {
                keysAndValues.putString(key, "");
            } else if (value instanceof String) {
                keysAndValues.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                keysAndValues.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                keysAndValues.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                keysAndValues.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                keysAndValues.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                keysAndValues.putDouble(key, (Double) value);
            } else {
                keysAndValues.putString(key, value.toString());
            }
        }
        instance.setCustomKeys(keysAndValues.build());
    }

    public void recordException(Map<String, Object> params) {
        if (params == null) {
            return;
        }
        // A non-null "log_message" takes priority: it is recorded as a plain Throwable, and the
        // name, reason and stackTrace keys are never read.
        if (params.containsKey("log_message") &&  params.get("log_message") != null) {
            Object message = params.get("log_message");
            String mes = Objects.requireNonNull(message).toString();
            FirebaseCrashlytics.getInstance().recordException(new Throwable(mes));
            return;
        }
        Object name = params.get("name");
        Object reason = params.get("reason");
        Object stackTrace = params.get("stackTrace");
        try {
            // Name "NPE" and reason "bad ref" give "NPE:bad ref"; a non-String name is dropped and
            // a null reason prints as "null". A non-String reason makes the cast throw, and the
            // catch below logs it.
            String logInfo = ((name instanceof String) ? name + ":" : "") + (String) reason;
            // The list's elements are taken as JSONObject frames; any other element type fails
            // inside the private overload and is logged there.
            if (stackTrace instanceof List) {
                List<JSONObject> stackList = (List<JSONObject>) stackTrace;
                recordException(logInfo, stackList);
            } else if (stackTrace instanceof  JSONArray) {
                List<JSONObject> stackList = FunJson.toArrayList(stackTrace.toString());
                if (stackList != null && !stackList.isEmpty()) {
                    recordException(logInfo, stackList);
                }
            } else if (stackTrace instanceof String) {
                List<JSONObject> stackList = FunJson.toArrayList((String) stackTrace);
                if (stackList != null && !stackList.isEmpty()) {
                    recordException(logInfo, stackList);
                } else {
                    String log = logInfo + "\nstackTrace:" + stackTrace;
                    FirebaseCrashlytics.getInstance().recordException(new Throwable(log));
                }
            } else {
                FirebaseCrashlytics.getInstance().recordException(new Throwable(logInfo));
            }
        } catch (Exception e) {
            FunLog.e("[CrashFirebase.recordException] fail:", e);
        }
    }

    /**
     * Each JSONObject becomes one frame, built from its "class", "method", "file" and "line" keys
     * in list order, so index 0 is the top frame. setStackTrace replaces the trace captured where
     * the Exception was created, so the report shows these frames. If any frame fails, the failure
     * is logged and nothing is recorded.
     */
    private void recordException(String crashReason, List<JSONObject> stackList) {
        try {
            StackTraceElement[] elements = new StackTraceElement[stackList.size()];
            for (int i = 0; i < stackList.size(); ++i) {
                JSONObject stack = stackList.get(i);
                elements[i] = new StackTraceElement(
                        FunJson.optString(stack, "class"),
                        FunJson.optString(stack, "method"),
                        FunJson.optString(stack, "file"),
                        FunJson.optInt(stack, "line")
                );
            }
            Exception ex = new Exception(crashReason);
            ex.setStackTrace(elements);
            FirebaseCrashlytics.getInstance().recordException(ex);
        } catch (Exception e) {
            FunLog.e("[CrashFirebase.recordException] fail:", e);
        }
    }
}

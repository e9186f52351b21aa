/*
 * Verifies how CrashFirebase turns map-shaped parameters into Crashlytics calls, read back as the
 * messages logged under the FirebaseCrashlytics tag. recorded() returns those messages and then
 * clears ShadowLog, so each assertion sees only the calls made since the previous read. The cases
 * cover log lines, user ids, typed custom keys and exceptions whose stack arrives as a list, a
 * JSON array, a JSON string or plain text.
 */
package com.obterex.sdk.fpx.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CrashFirebaseTest {
    /**
     * CrashFirebase is a singleton, so all tests here call the same instance.
     */
    private final CrashFirebase crash = CrashFirebase.getInstance();

    /**
     * A LinkedHashMap keeps insertion order, which the expected setCustomKeys strings rely on.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** What the Crashlytics stand-in recorded, in order. */
    private static List<String> recorded() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics")) {
            messages.add(item.msg);
        }
        // Clearing here means the next read starts empty; it drops logs for every tag, not only
        // this one.
        ShadowLog.clear();
        return messages;
    }

    @Test
    public void reportsReachCrashlytics() {
        crash.init();
        crash.crashLog(map("log_message", "level 3 started"));
        crash.setUserId(map("userId", "user-42"));
        // A numeric userId is not recorded: only three messages come before recordException.
        crash.setUserId(map("userId", 42));
        crash.setCustomKey(map("stage", "boss"));
        // With log_message present, name is ignored and a Throwable carrying that text is
        // recorded; the text after " at " varies, so only the prefix is checked.
        crash.recordException(map("log_message", "save failed", "name", "ignored"));
        List<String> got = recorded();
        assertEquals(Arrays.asList("log: level 3 started", "setUserId: user-42", "setCustomKeys: {stage=boss (String)}"),
                got.subList(0, 3));
        assertEquals(4, got.size());
        assertTrue(got.get(3), got.get(3).startsWith("recordException: java.lang.Throwable: save failed at "));
    }

    @Test
    public void customKeysKeepTheirType() {
        // String, boolean, int, long, float and double keep their type; null becomes an empty
        // String, a short falls back to String, and the empty key is dropped.
        Map<String, Object> params = map("s", "text", "b", true, "i", 1, "l", 2L, "f", 1.5f, "d", 2.5,
                "n", null, "short", (short) 3, "", "skipped");
        crash.setCustomKey(params);
        assertEquals(Arrays.asList("setCustomKeys: {s=text (String), b=true (boolean), i=1 (int), l=2 (long),"
                + " f=1.5 (float), d=2.5 (double), n= (String), short=3 (String)}"), recorded());
        Map<String, Object> nullKey = new HashMap<>();
        nullKey.put(null, "skipped");
        nullKey.put("k", 1);
        // A null key is skipped the same way, leaving only k.
        crash.setCustomKey(nullKey);
        assertEquals(Arrays.asList("setCustomKeys: {k=1 (int)}"), recorded());
    }

    @Test
    public void stackListBecomesFrames() throws Exception {
        // Two frames with class, method, file and line; the expected message is an Exception named
        // "name:reason", with frames joined by " < ".
        String frames = "[{\"class\":\"com.game.Boss\",\"method\":\"attack\",\"file\":\"Boss.java\",\"line\":12},"
                + "{\"class\":\"com.game.Main\",\"method\":\"loop\",\"file\":\"Main.java\",\"line\":3}]";
        JSONArray array = new JSONArray(frames);
        List<JSONObject> list = Arrays.asList(array.getJSONObject(0), array.getJSONObject(1));
        String expected = "recordException: java.lang.Exception: NPE:boom"
                + " at com.game.Boss.attack(Boss.java:12) < com.game.Main.loop(Main.java:3)";
        // The same frames as a List of JSONObject, as a JSONArray and as a JSON string must give
        // identical output.
        crash.recordException(map("name", "NPE", "reason", "boom", "stackTrace", list));
        crash.recordException(map("name", "NPE", "reason", "boom", "stackTrace", array));
        crash.recordException(map("name", "NPE", "reason", "boom", "stackTrace", frames));
        assertEquals(Arrays.asList(expected, expected, expected), recorded());

        // Text that is not a JSON frame list is appended as "stackTrace:" to the message of a
        // plain Throwable.
        crash.recordException(map("name", "NPE", "reason", "boom", "stackTrace", "at Boss.attack"));
        List<String> got = recorded();
        assertTrue(got.get(0), got.get(0).startsWith(
                "recordException: java.lang.Throwable: NPE:boom\nstackTrace:at Boss.attack at "));

        // A numeric reason without a name, or a list whose entries are not frames, records
        // nothing.
        crash.recordException(map("reason", 5, "stackTrace", frames));
        crash.recordException(map("name", "NPE", "reason", "boom", "stackTrace", Arrays.asList("not a frame")));
        got = recorded();
        assertTrue(got.toString(), got.isEmpty());
    }
}

/*
 * Formats messages through format() and writes them to logcat under one fixed tag, at the level
 * named by v, d, i, w or e; logVersion prints its line at most once per module name.
 */
package com.milavia.sdk.base.log;

import android.util.Log;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * SDK logger. One variadic form serves both call styles: when the first string holds "{0}" it is
 * a MessageFormat pattern over the rest, else the parts are joined; a trailing Throwable prints
 * its stack.
 */
public final class FunLog {
    private static final String TAG = "FunSdk";
    /**
     * Module names already printed by logVersion; guarded by that method's class-level lock.
     */
    private static final Set<String> LOGGED_MODULES = new HashSet<>();

    private FunLog() {
    }

    public static void v(String msg, Object... args) {
        log(Log.VERBOSE, msg, args);
    }

    public static void d(String msg, Object... args) {
        log(Log.DEBUG, msg, args);
    }

    public static void i(String msg, Object... args) {
        log(Log.INFO, msg, args);
    }

    public static void w(String msg, Object... args) {
        log(Log.WARN, msg, args);
    }

    public static void e(String msg, Object... args) {
        log(Log.ERROR, msg, args);
    }

    public static synchronized void logVersion(String module, String fpxVersion, String sdkVersion, String gcid) {
        if (LOGGED_MODULES.add(module)) {
            i("[version] module: {0}, fpx: {1}, sdk: {2}, gcid: {3}", module, fpxVersion, sdkVersion, gcid);
        }
    }

    static String format(String msg, Object... args) {
        int n = args == null ? 0 : args.length;
        // Only the last argument is checked, so a Throwable earlier in the list is formatted like
        // any other part.
        Throwable tr = n > 0 && args[n - 1] instanceof Throwable ? (Throwable) args[n - 1] : null;
        if (tr != null) {
            n--;
        }
        Object[] parts = new Object[n];
        if (n > 0) {
            System.arraycopy(args, 0, parts, 0, n);
        }
        // (tag, pattern, new Object[]{...}) passes the pattern's arguments as one array.
        if (n == 2 && parts[1] instanceof Object[] && String.valueOf(parts[0]).contains("{0}")) {
            // The array fills the inner pattern and the result becomes one part, e.g. msg "[tag]"
            // with ("id {0}", new Object[]{7}) gives "[tag] id 7".
            parts = new Object[]{MessageFormat.format(String.valueOf(parts[0]), (Object[]) parts[1])};
            n = 1;
        }
        StringBuilder sb = new StringBuilder();
        if (msg != null && msg.contains("{0}")) {
            // Quotes are doubled because MessageFormat treats a single quote as the start of
            // literal text, which would hide later placeholders; a placeholder with no matching
            // part, such as "{1}" with one part, is printed as written.
            sb.append(MessageFormat.format(msg.replace("'", "''"), parts));
        } else {
            sb.append(msg);
            for (Object part : parts) {
                // An array part prints its elements instead of its identity string.
                sb.append(' ').append(part instanceof Object[] ? java.util.Arrays.toString((Object[]) part) : part);
            }
        }
        if (tr != null) {
            sb.append('\n').append(Log.getStackTraceString(tr));
        }
        return sb.toString();
    }

    private static void log(int priority, String msg, Object... args) {
        Log.println(priority, TAG, format(msg, args));
    }
}

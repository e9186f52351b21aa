/*
 * Runs the app under Robolectric as a scripted session. It starts a local HTTP server from
 * stubserver.StubServer, creates the manifest's content providers, launches FPXLaunchActivity,
 * taps a privacy Agree button if one shows, and then runs each JSON step of the calls file in
 * order. Activities live in an ordered stack of ActivityControllers. settle() advances the main
 * looper in 20 ms turns and, through followActivities(), starts activities the code launched,
 * records the last one started for a result, and tears down finished ones. A step either calls
 * FPX, calls any method through reflection (invoke, fits and convert), or plays the user's part.
 * After each step, new log lines and the current SDK views are printed.
 */
package com.obterex.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.launch.FPXLaunchActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server and the app as Android would (FPXApplication, FPXLaunchActivity,
 * then the game activity), runs each step of the calls file given by -Dcalls, and prints return
 * values, the game's callbacks, stand-in logs and the SDK views on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    /**
     * Started activities from bottom to top; the last entry is what top() returns, and key,
     * lifecycle and start steps act on it.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Permission requests already answered, compared by identity, so a later permission step skips
     * an activity whose last request was answered and looks further down the stack.
     */
    private final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /**
     * The last start-for-result seen with a non-negative request code that is not a permission
     * request; a result step takes it and clears it.
     */
    private org.robolectric.shadows.ShadowActivity.IntentForResult pendingResult;
    /**
     * The activity that made pendingResult's request; the result is delivered to it even when it
     * is no longer on top.
     */
    private Activity pendingResultActivity;
    /**
     * How far into ShadowLog's list lines have been printed, so each log line prints once.
     */
    private int logIndex;
    /**
     * The view listing printed last; printViews prints only when the new listing differs from it.
     */
    private String lastViews = "";

    @Test
    public void run() throws Exception {
        // The file must hold a JSON array of step objects; the default path is relative to the
        // working directory.
        String file = System.getProperty("calls", "example/calls.json");
        JSONArray steps = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        com.sun.net.httpserver.HttpServer server = null;
        // Retries the default port every 500 ms; after the 121st failed bind (i == 120, about a
        // minute of waiting) the BindException ends the run before any step.
        for (int i = 0; server == null; i++) {
            try {
                server = stubserver.StubServer.start(stubserver.StubServer.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                if (i == 0) System.out.println("== port " + stubserver.StubServer.DEFAULT_PORT + " is busy (another run?), waiting");
                if (i == 120) throw e;
                Thread.sleep(500);
            }
        }
        try {
            // Android creates the manifest's content providers before the app runs.
            for (android.content.pm.ProviderInfo info : org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo(org.robolectric.RuntimeEnvironment.getApplication().getPackageName(),
                            android.content.pm.PackageManager.GET_PROVIDERS).providers) {
                try {
                    // A provider class that doesn't load is printed and skipped; any other failure
                    // ends the run, with the server still stopped by the finally block.
                    Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(android.content.ContentProvider.class)).create();
                } catch (ClassNotFoundException e) {
                    System.out.println("[error] provider " + e);
                }
            }
            System.out.println("== start app: "
                    + org.robolectric.RuntimeEnvironment.getApplication().getClass().getName());
            start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FPXLaunchActivity.class));
            settle(300);
            // The launch activity must still be on top, and a visible view must show Agree
            // exactly, as a prefix or inside its text.
            if (top() instanceof FPXLaunchActivity && findText(top().getWindow().getDecorView(), "Agree") != null) {
                System.out.println("== privacy view shown, tapping Agree");
                findText(top().getWindow().getDecorView(), "Agree").performClick();
                settle(300);
            }
            for (int i = 0; i < steps.length(); i++) {
                JSONObject step = steps.getJSONObject(i);
                System.out.println("\n== step " + (i + 1) + ": " + step);
                try {
                    runStep(step);
                } catch (Throwable t) {
                    // Reflection wraps the callee's exception, so its cause is printed instead,
                    // and the run goes on to the next step.
                    Throwable c = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
                    System.out.println("[error] " + c);
                }
                // The step's wait, 300 ms by default, is spent even after a failed step, so
                // activity starts, logs and views caused by the step still show.
                settle(step.optLong("wait", 300));
            }
        } finally {
            // stop(0) frees the port at once, even when a step or setup threw.
            server.stop(0);
        }
    }

    /**
     * Picks the step kind by the first key present, in the fixed order type, call, result,
     * permission, input, open, toast, tap, key, lifecycle; a step with none of them does nothing,
     * and a step with several runs only the first.
     */
    private void runStep(JSONObject step) throws Exception {
        if (step.has("type")) {
            String type = step.getString("type");
            String name = step.getString("name");
            Map<String, Object> params = toMap(step.optJSONObject("params"));
            // as picks the FPX variant and how the return prints: int and bool print raw, void
            // prints (void), and anything else goes through callString and prints in quotes, so a
            // null string shows as "null".
            String as = step.optString("as", "string");
            Object r;
            if (as.equals("int")) r = FPX.callInt(type, name, params);
            else if (as.equals("bool")) r = FPX.callBool(type, name, params);
            else if (as.equals("void")) { FPX.call(type, name, params); r = "(void)"; }
            else r = "\"" + FPX.callString(type, name, params) + "\"";
            System.out.println("[return] " + r);
        } else if (step.has("call")) {
            // Each "then" call runs on the value the call before it returned.
            String[] target = step.getString("call").split("#");
            // A null receiver makes invoke use a static method, getInstance(), or a new object;
            // the part after '#' is the method name, and a name without '#' throws here.
            Object r = invoke(Class.forName(target[0]), null, target[1], step.optJSONArray("args"));
            JSONArray then = step.optJSONArray("then");
            // The chain stops when a call returns null, which includes every void method, because
            // there is nothing to call the next method on.
            for (int i = 0; then != null && i < then.length() && r != null; i++) {
                r = invoke(r.getClass(), r, then.getJSONObject(i).getString("call"), then.getJSONObject(i).optJSONArray("args"));
            }
        } else if (step.has("result")) {
            // Hands back the result of the last activity started for one (picker, camera, crop).
            // Like a camera or crop app, an "ok" with a file writes it to the request's EXTRA_OUTPUT.
            org.robolectric.shadows.ShadowActivity.IntentForResult pending = pendingResult;
            // Cleared before use, so one result answers one request; a second result step finds
            // nothing waiting.
            pendingResult = null;
            if (pending == null) { System.out.println("[result] no activity waits for a result"); return; }
            boolean ok = "ok".equals(step.getString("result"));
            java.io.File file = step.has("data") ? new java.io.File(step.getString("data")).getAbsoluteFile() : null;
            android.net.Uri output = pending.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            // Three cases: no data file gives null data; a file with EXTRA_OUTPUT gives null data
            // and the file is copied there below; a file without EXTRA_OUTPUT returns an intent
            // holding its file URI.
            Intent data = file == null || output != null ? null : new Intent().setData(android.net.Uri.fromFile(file));
            // The copy happens only for ok, through the requesting activity's content resolver, so
            // a cancel leaves the output untouched.
            if (ok && file != null && output != null) {
                try (java.io.OutputStream out = pendingResultActivity.getContentResolver().openOutputStream(output)) {
                    Files.copy(file.toPath(), out);
                }
            }
            System.out.println("[result] " + step.getString("result") + " for " + pending.intent.getAction() + (output == null ? "" : " output " + output));
            shadowOf(pendingResultActivity).receiveResult(pending.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        } else if (step.has("permission")) {
            // Answers the pending runtime permission request as the user would.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
                if (request == null || !answered.add(request)) continue;
                boolean allow = "allow".equals(step.getString("permission"));
                // Only allow grants at the application shadow, so later permission checks see the
                // grant; deny stores nothing.
                if (allow) shadowOf(a.getApplication()).grantPermissions(request.requestedPermissions);
                // Every requested permission gets the same answer; one step can't allow some and
                // deny others.
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, allow ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
                System.out.println("[permission] " + step.getString("permission") + " " + Arrays.toString(request.requestedPermissions) + " for " + a.getClass().getSimpleName());
                // Through the activity's own result path, as on a device, which ends the request.
                Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
                shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
                // One request is answered per step; another pending request needs another
                // permission step.
                return;
            }
            System.out.println("[permission] no request waits for an answer");
        } else if (step.has("input")) {
            // Searches the showing dialog if there is one, otherwise the top activity; with
            // several matching fields, the last in tree order is filled.
            TextView field = findHint(root(), step.getString("input"), null);
            if (field != null) field.setText(step.getString("text"));
            System.out.println("[input] " + (field == null ? "no field \"" + step.getString("input") + "\"" : step.getString("input") + " = " + step.getString("text")));
        } else if (step.has("open")) {
            // Resolved like any other implicit intent; if no app activity matches, start() only
            // prints the intent.
            start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(step.getString("open"))));
        } else if (step.has("toast")) {
            // Shows the newest toast recorded so far, so an older toast prints again if none came
            // since, and null prints when none was ever shown.
            System.out.println("[toast] " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } else if (step.has("tap")) {
            View v = findText(root(), step.getString("tap"));
            // performClick returns true only when the view had a click listener to call.
            System.out.println(v == null ? "[tap] no view shows \"" + step.getString("tap") + "\"" : "[tap] " + v.performClick());
        } else if (step.has("key")) {
            // Any other key is looked up by name, for example KEYCODE_ENTER; an unknown name gives
            // KEYCODE_UNKNOWN.
            int code = "back".equals(step.getString("key")) ? KeyEvent.KEYCODE_BACK : KeyEvent.keyCodeFromString(step.getString("key"));
            boolean consumed = top().onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
            System.out.println("[key] " + step.getString("key") + " consumed=" + consumed);
            // Only the key-down is sent, so an unconsumed back calls onBackPressed directly, as
            // the key-up would otherwise lead to.
            if (!consumed && code == KeyEvent.KEYCODE_BACK) top().onBackPressed();
        } else if (step.has("lifecycle")) {
            // Acts on the top controller only; destroy runs pause and stop first, and the entry
            // stays in the stack.
            ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
            switch (step.getString("lifecycle")) {
                case "pause": c.pause(); break;
                case "resume": c.resume(); break;
                case "stop": c.stop(); break;
                case "restart": c.restart(); break;
                case "start": c.start(); break;
                case "destroy": c.pause().stop().destroy(); break;
                default: System.out.println("[error] unknown lifecycle " + step.getString("lifecycle"));
            }
        }
    }

    /** Runs the main looper for the given time (worker threads get real time), following activity starts. */
    private void settle(long millis) throws InterruptedException {
        // Each turn moves the host clock 20 ms, so the host clock moves by the wait.
        for (long t = 0; t < Math.max(millis, 20); t += 20) {
            // The real sleep gives worker threads time to progress between looper turns.
            Thread.sleep(20);
            try {
                ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            } catch (RuntimeException e) {
                // A crash in a posted task is printed, and the wait goes on, so one failing task
                // doesn't end the run.
                System.out.println("[crash] " + e);
            }
            // Checked on every turn, so an activity started by a task is set up within one 20 ms
            // turn.
            followActivities();
        }
        printLogs();
        printViews();
    }

    private void followActivities() {
        // Drains the for-result starts seen through the top activity; only the last matching one
        // is kept, so earlier ones never get an answer. Plain startActivity calls carry request
        // code -1 and fail the >= 0 test.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult r; !stack.isEmpty() && (r = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
            // A permission request is answered by a "permission" step, not a "result".
            if (r.requestCode >= 0 && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(r.intent.getAction())) {
                pendingResult = r;
                pendingResultActivity = top();
            }
        }
        // Goes from the top down and starts each activity's next pending start, at most one per
        // activity per turn; newly added entries sit above i and aren't visited in this pass.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) start(next);
        }
        // Removes finishing activities from the top down, so the indexes below stay valid; the
        // activity below restarts and resumes only if the removed one was on top.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                // Checked before the removal, because removing changes the stack size.
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                c.pause().stop().destroy();
                System.out.println("[activity] finished " + c.get().getClass().getSimpleName());
                if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            // An explicit intent keeps its component; an implicit one is resolved against the
            // app's own activities through the package manager.
            android.content.pm.ResolveInfo ri = intent.getComponent() != null ? null
                    : org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            // An intent no app activity handles, such as a chooser or a system screen, is printed
            // with its action, type, data and extras, and so is any EXTRA_INTENT it wraps.
            if (intent.getComponent() == null && ri == null) {
                System.out.println("[activity] intent " + intent.getAction() + (intent.getType() == null ? "" : " " + intent.getType())
                        + (intent.getData() == null ? "" : " " + intent.getData()) + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
                Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (inner != null) {
                    System.out.println("[activity]   inner " + inner.getAction() + " " + inner.getType() + " " + inner.getExtras());
                }
                return;
            }
            String name = ri != null ? ri.activityInfo.name : intent.getComponent().getClassName();
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            // The current top is paused and stopped first unless it is already finishing, in which
            // case followActivities tears it down.
            if (!stack.isEmpty() && !top().isFinishing()) stack.get(stack.size() - 1).pause().stop();
            System.out.println("[activity] start " + cls.getSimpleName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(c);
            // setup runs create, start, postCreate, resume and visible, so the new activity is
            // fully on screen when this returns.
            c.setup();
        } catch (ClassNotFoundException e) {
            System.out.println("[error] " + e);
        }
    }

    /** The last visible text field whose hint contains the given text, so the top screen wins. */
    private static TextView findHint(View v, String hint, TextView found) {
        if (v.getVisibility() != View.VISIBLE) return found;
        // String.valueOf turns a missing hint into the text null, so the contains check never
        // throws.
        if (v instanceof android.widget.EditText && String.valueOf(((TextView) v).getHint()).contains(hint)) found = (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found = findHint(((ViewGroup) v).getChildAt(i), hint, found);
        }
        return found;
    }

    /** The top dialog's window while one shows, else the top activity's. */
    private View root() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dismissed dialog, which is why isShowing is also checked.
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private Activity top() {
        // The stack must not be empty; otherwise this throws IndexOutOfBoundsException.
        return stack.get(stack.size() - 1).get();
    }

    private void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logIndex < logs.size(); logIndex++) {
            ShadowLog.LogItem item = logs.get(logIndex);
            boolean sdk = "FunSdk".equals(item.tag);
            // && binds before ||: FunSdk lines print from WARN up, other tags from INFO up, and
            // -Dverbose=true prints every line. For example, a FunSdk INFO line is skipped and an
            // INFO line from any other tag prints. Only the first line of a message is shown.
            if (item.type >= Log.WARN && sdk || item.type >= Log.INFO && !sdk || Boolean.getBoolean("verbose")) {
                System.out.println("[log " + item.tag + "] " + item.msg.split("\n")[0]);
            }
        }
    }

    private void printViews() {
        StringBuilder sb = new StringBuilder();
        // One line per view FunViewManager reports, with its group id, view id, class and visible
        // texts.
        for (FunViewGroup<?> v : FunViewManager.snapshot()) {
            List<String> texts = new ArrayList<>();
            collectTexts(v, texts);
            sb.append("[view] group=").append(v.getGroupId()).append(" id=").append(v.getViewId())
                    .append(" ").append(v.getClass().getSimpleName()).append(" texts=").append(texts).append('\n');
        }
        String views = sb.length() == 0 ? "[view] none\n" : sb.toString();
        // root() differs from the activity's decor view only while a dialog shows, and then that
        // dialog's texts are added.
        if (root() != top().getWindow().getDecorView()) {
            List<String> texts = new ArrayList<>();
            collectTexts(root(), texts);
            views += "[dialog] texts=" + texts + "\n";
        }
        // An unchanged listing is not printed again after each step.
        if (!views.equals(lastViews)) System.out.print(views);
        lastViews = views;
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        // A WebView adds its current URL with a web: prefix; empty text views add nothing.
        if (v instanceof android.webkit.WebView && ((android.webkit.WebView) v).getUrl() != null) out.add("web:" + ((android.webkit.WebView) v).getUrl());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The visible view whose text equals the given text, else starts with it, else contains it. */
    private static View findText(View root, String text) {
        // Three passes over the whole tree (exact, prefix, substring), so a looser match is used
        // only when no stricter one exists anywhere; for OK, a view showing OK wins over OK, go
        // even if that one comes first.
        for (int mode = 0; mode < 3; mode++) {
            View found = findText(root, text, mode);
            if (found != null) return found;
        }
        return null;
    }

    private static View findText(View v, String text, int mode) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            if (mode == 0 ? t.equals(text) : mode == 1 ? t.startsWith(text) : t.contains(text)) return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text, mode);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The class's getInstance(), else an object from its public constructor (a Context gets the current activity). */
    private Object instance(Class<?> cls) throws Exception {
        try {
            // A public static getInstance is used first, whatever it returns.
            return cls.getMethod("getInstance").invoke(null);
        } catch (NoSuchMethodException e) {
            for (java.lang.reflect.Constructor<?> c : cls.getConstructors()) {
                // Takes the first public constructor whose parameters can all hold an Activity,
                // which includes a no-argument one, and passes top() for each parameter.
                if (Arrays.stream(c.getParameterTypes()).allMatch(t -> t.isAssignableFrom(Activity.class))) {
                    return c.newInstance(Arrays.stream(c.getParameterTypes()).map(t -> top()).toArray());
                }
            }
            // With no such constructor, the getInstance NoSuchMethodException is thrown again.
            throw e;
        }
    }

    /**
     * Calls the named method on self (a static method, else getInstance(), else a new object when
     * self is null), taking the overload whose parameter types fit the values and, of those, the
     * one with the most callbacks; prints and returns what it returns (null when nothing fits).
     */
    private Object invoke(Class<?> cls, Object self, String name, JSONArray args) throws Exception {
        // A step with no args calls a method that takes none.
        if (args == null) args = new JSONArray();
        Method best = null;
        for (Method m : cls.getMethods()) {
            // Of the fitting overloads, one with strictly more callback parameters replaces the
            // current best; ties keep the one getMethods listed first.
            if (m.getName().equals(name) && fits(args, m.getParameterTypes()) && (best == null || callbacks(m) > callbacks(best))) best = m;
        }
        if (best == null) {
            System.out.println("[error] no method " + cls.getName() + "#" + name + " takes " + args);
            return null;
        }
        // A non-static method with no receiver gets one from instance(), meaning getInstance() or
        // a constructor.
        if (self == null && !Modifier.isStatic(best.getModifiers())) self = instance(cls);
        Object[] values = new Object[args.length()];
        for (int i = 0; i < values.length; i++) {
            // Each value is converted to the parameter type of the chosen overload, in order.
            values[i] = convert(args.opt(i), best.getParameterTypes()[i]);
        }
        Object r = best.invoke(self, values);
        System.out.println("[return] " + (best.getReturnType() == void.class ? "(void)" : r));
        return r;
    }

    private static long callbacks(Method m) {
        // Counts parameters that convert would fill with a printing proxy.
        return Arrays.stream(m.getParameterTypes()).filter(ExampleRunner::isCallback).count();
    }

    /** Whether the JSON arguments can be given to parameters of these types. */
    private static boolean fits(JSONArray args, Class<?>[] types) {
        // The number of arguments must match exactly; there are no optional arguments.
        if (args.length() != types.length) return false;
        for (int i = 0; i < types.length; i++) {
            Object json = args.opt(i);
            Class<?> t = types[i];
            // Activity, Context and callback parameters fit any value because convert supplies
            // them itself. Null fits any non-primitive; a string fits String, File, supertypes of
            // String, or a class name of that type; a JSON object fits a map, JSONObject, or a
            // class with public fields. For example, ["x", 3] fits (String, int) but not (String,
            // boolean).
            boolean fit = Activity.class.isAssignableFrom(t) || t == Context.class || isCallback(t) ? true
                    : json == null || json == JSONObject.NULL ? !t.isPrimitive()
                    : json instanceof String ? t == String.class || t == java.io.File.class || t.isAssignableFrom(String.class) || namedClass(json, t) != null
                    : json instanceof Number ? t == int.class || t == long.class || t == float.class || t == double.class || Number.class.isAssignableFrom(t)
                    : json instanceof Boolean ? t == boolean.class || t == Boolean.class
                    : json instanceof JSONArray ? t == String[].class || t.isAssignableFrom(ArrayList.class)
                    : t.isAssignableFrom(HashMap.class) || t == JSONObject.class || hasPublicFields(t);
            if (!fit) return false;
        }
        return true;
    }

    /** The class a string names, if it is of the parameter type (created with its public constructor). */
    private static Class<?> namedClass(Object json, Class<?> type) {
        try {
            // Class.forName also runs the named class's static initialisers; a name that doesn't
            // load, or whose class isn't of the type, gives null.
            Class<?> c = Class.forName(json.toString());
            return type.isAssignableFrom(c) ? c : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static boolean isCallback(Class<?> t) {
        // Any interface counts except those HashMap, ArrayList or String implement, such as Map,
        // List, CharSequence or Serializable, so those take JSON data instead of a proxy.
        return t.isInterface() && !t.isAssignableFrom(HashMap.class) && !t.isAssignableFrom(ArrayList.class) && !t.isAssignableFrom(String.class);
    }

    private static boolean hasPublicFields(Class<?> t) {
        try {
            t.getConstructor();
            // Needs a public no-argument constructor and at least one public field, inherited ones
            // included.
            return t.getFields().length > 0;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /** A JSON argument as the parameter type wants it; interfaces get a proxy that prints each call. */
    private Object convert(Object json, Class<?> type) throws Exception {
        // Activity and Context parameters get the top activity, whatever JSON was given.
        if (Activity.class.isAssignableFrom(type) || type == Context.class) return top();
        if (isCallback(type)) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
                if (m.getDeclaringClass() == Object.class) {
                    // Object methods are answered without printing, so the proxy can be compared,
                    // hashed and shown: equals and hashCode go by identity, and toString gives the
                    // interface name.
                    return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : type.getSimpleName();
                }
                System.out.println("[callback] " + type.getSimpleName() + "." + m.getName() + (a == null ? "()" : Arrays.toString(a)));
                Class<?> r = m.getReturnType();
                // Every other call is printed and answered with false for boolean, 0 for other
                // primitives, and null for objects and void.
                return r == boolean.class ? false : r.isPrimitive() && r != void.class ? 0 : null;
            });
        }
        // Checked after the callback case, so a null argument for an interface still gets a proxy.
        if (json == null || json == JSONObject.NULL) return null;
        if (type == String.class) return json.toString();
        // The string names a class, which fits has already checked is of this type, and that class
        // is created through instance().
        if (json instanceof String && type != java.io.File.class && !type.isAssignableFrom(String.class)) return instance(namedClass(json, type));
        if (type == int.class || type == Integer.class) return ((Number) json).intValue();
        if (type == long.class || type == Long.class) return ((Number) json).longValue();
        if (type == float.class || type == Float.class) return ((Number) json).floatValue();
        if (type == double.class || type == Double.class) return ((Number) json).doubleValue();
        if (type == boolean.class || type == Boolean.class) return json;
        if (json instanceof JSONObject && type.isAssignableFrom(HashMap.class)) return toMap((JSONObject) json);
        if (json instanceof JSONArray && type.isAssignableFrom(ArrayList.class)) return toList((JSONArray) json);
        // Each element is turned into a string, so [1, true] gives {"1", "true"}.
        if (json instanceof JSONArray && type == String[].class) return toList((JSONArray) json).stream().map(String::valueOf).toArray(String[]::new);
        if (type == java.io.File.class) return new java.io.File(json.toString()).getAbsoluteFile();
        if (json instanceof JSONObject && type != JSONObject.class) {
            // A class with public fields and a no-argument constructor, filled field by field.
            try {
                Object o = type.getConstructor().newInstance();
                for (Iterator<String> it = ((JSONObject) json).keys(); it.hasNext(); ) {
                    // Every key must name a public field; an unknown key fails the whole object
                    // with IllegalArgumentException.
                    java.lang.reflect.Field f = type.getField(it.next());
                    // Converted recursively, so a field can hold a number, a list, a map or
                    // another field-filled object.
                    f.set(o, convert(((JSONObject) json).opt(f.getName()), f.getType()));
                }
                return o;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("can't build " + type.getName() + ": " + e);
            }
        }
        // Anything else, such as a JSONObject for a JSONObject parameter, is passed on unchanged.
        return json;
    }

    private static Map<String, Object> toMap(JSONObject o) {
        Map<String, Object> map = new HashMap<>();
        // A missing params object gives an empty map, so steps may leave params out.
        if (o == null) return map;
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            map.put(k, plain(o.opt(k)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray a) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(plain(a.opt(i)));
        return list;
    }

    private static Object plain(Object v) {
        if (v instanceof JSONObject) return toMap((JSONObject) v);
        if (v instanceof JSONArray) return toList((JSONArray) v);
        // JSONObject.NULL becomes null, and nested objects and arrays become maps and lists all
        // the way down.
        return v == JSONObject.NULL ? null : v;
    }
}

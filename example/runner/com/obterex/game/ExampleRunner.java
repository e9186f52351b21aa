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
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int logIndex;
    private String lastViews = "";

    @Test
    public void run() throws Exception {
        String file = System.getProperty("calls", "example/calls.json");
        JSONArray steps = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        com.sun.net.httpserver.HttpServer server = null;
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
                    Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(android.content.ContentProvider.class)).create();
                } catch (ClassNotFoundException e) {
                    System.out.println("[error] provider " + e);
                }
            }
            System.out.println("== start app: " + android.app.Application.class.cast(
                    org.robolectric.RuntimeEnvironment.getApplication()).getClass().getName());
            start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FPXLaunchActivity.class));
            settle(300);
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
                    Throwable c = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
                    System.out.println("[error] " + c);
                }
                settle(step.optLong("wait", 300));
            }
        } finally {
            server.stop(0);
        }
    }

    private void runStep(JSONObject step) throws Exception {
        if (step.has("type")) {
            String type = step.getString("type");
            String name = step.getString("name");
            Map<String, Object> params = toMap(step.optJSONObject("params"));
            String as = step.optString("as", "string");
            Object r;
            if (as.equals("int")) r = FPX.callInt(type, name, params);
            else if (as.equals("bool")) r = FPX.callBool(type, name, params);
            else if (as.equals("void")) { FPX.call(type, name, params); r = "(void)"; }
            else r = "\"" + FPX.callString(type, name, params) + "\"";
            System.out.println("[return] " + r);
        } else if (step.has("call")) {
            String[] target = step.getString("call").split("#");
            JSONArray args = step.optJSONArray("args") == null ? new JSONArray() : step.optJSONArray("args");
            Class<?> cls = Class.forName(target[0]);
            for (Method m : cls.getMethods()) {
                if (m.getName().equals(target[1]) && m.getParameterCount() == args.length()) {
                    Object self = Modifier.isStatic(m.getModifiers()) ? null : cls.getMethod("getInstance").invoke(null);
                    Object[] values = new Object[args.length()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = convert(args.opt(i), m.getParameterTypes()[i]);
                    }
                    Object r = m.invoke(self, values);
                    System.out.println("[return] " + (m.getReturnType() == void.class ? "(void)" : r));
                    return;
                }
            }
            System.out.println("[error] no method " + step.getString("call") + " with " + args.length() + " argument(s)");
        } else if (step.has("result")) {
            // Hands back the result of the last activity started for one (picker, camera, crop).
            org.robolectric.shadows.ShadowActivity.IntentForResult pending = shadowOf(top()).getNextStartedActivityForResult();
            if (pending == null) { System.out.println("[result] no activity waits for a result"); return; }
            Intent data = step.has("data") ? new Intent().setData(android.net.Uri.fromFile(new java.io.File(step.getString("data")).getAbsoluteFile())) : null;
            System.out.println("[result] " + step.getString("result") + " for " + pending.intent.getAction());
            shadowOf(top()).receiveResult(pending.intent, "ok".equals(step.getString("result")) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        } else if (step.has("input")) {
            TextView field = findHint(top().getWindow().getDecorView(), step.getString("input"), null);
            if (field != null) field.setText(step.getString("text"));
            System.out.println("[input] " + (field == null ? "no field \"" + step.getString("input") + "\"" : step.getString("input") + " = " + step.getString("text")));
        } else if (step.has("open")) {
            start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(step.getString("open"))));
        } else if (step.has("toast")) {
            System.out.println("[toast] " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } else if (step.has("tap")) {
            View v = findText(top().getWindow().getDecorView(), step.getString("tap"));
            System.out.println(v == null ? "[tap] no view shows \"" + step.getString("tap") + "\"" : "[tap] " + v.performClick());
        } else if (step.has("key")) {
            int code = "back".equals(step.getString("key")) ? KeyEvent.KEYCODE_BACK : KeyEvent.keyCodeFromString(step.getString("key"));
            boolean consumed = top().onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
            System.out.println("[key] " + step.getString("key") + " consumed=" + consumed);
            if (!consumed && code == KeyEvent.KEYCODE_BACK) top().onBackPressed();
        } else if (step.has("lifecycle")) {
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
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(20);
            try {
                ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            } catch (RuntimeException e) {
                System.out.println("[crash] " + e);
            }
            followActivities();
        } while (System.currentTimeMillis() < end);
        printLogs();
        printViews();
    }

    private void followActivities() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) start(next);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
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
            android.content.pm.ResolveInfo ri = intent.getComponent() != null ? null
                    : org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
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
            if (!stack.isEmpty() && !top().isFinishing()) stack.get(stack.size() - 1).pause().stop();
            System.out.println("[activity] start " + cls.getSimpleName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(c);
            c.setup();
        } catch (ClassNotFoundException e) {
            System.out.println("[error] " + e);
        }
    }

    /** The last visible text field whose hint contains the given text, so the top screen wins. */
    private static TextView findHint(View v, String hint, TextView found) {
        if (v.getVisibility() != View.VISIBLE) return found;
        if (v instanceof android.widget.EditText && String.valueOf(((TextView) v).getHint()).contains(hint)) found = (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found = findHint(((ViewGroup) v).getChildAt(i), hint, found);
        }
        return found;
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logIndex < logs.size(); logIndex++) {
            ShadowLog.LogItem item = logs.get(logIndex);
            boolean sdk = "FunSdk".equals(item.tag);
            if (item.type >= Log.WARN && sdk || item.type >= Log.INFO && !sdk || Boolean.getBoolean("verbose")) {
                System.out.println("[log " + item.tag + "] " + item.msg.split("\n")[0]);
            }
        }
    }

    private void printViews() {
        StringBuilder sb = new StringBuilder();
        for (FunViewGroup<?> v : FunViewManager.snapshot()) {
            List<String> texts = new ArrayList<>();
            collectTexts(v, texts);
            sb.append("[view] group=").append(v.getGroupId()).append(" id=").append(v.getViewId())
                    .append(" ").append(v.getClass().getSimpleName()).append(" texts=").append(texts).append('\n');
        }
        String views = sb.length() == 0 ? "[view] none\n" : sb.toString();
        if (!views.equals(lastViews)) System.out.print(views);
        lastViews = views;
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof android.webkit.WebView && ((android.webkit.WebView) v).getUrl() != null) out.add("web:" + ((android.webkit.WebView) v).getUrl());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The visible view whose text equals the given text, else starts with it, else contains it. */
    private static View findText(View root, String text) {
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

    /** A JSON argument as the parameter type wants it; interfaces get a proxy that prints each call. */
    private Object convert(Object json, Class<?> type) {
        if (Activity.class.isAssignableFrom(type) || type == Context.class) return top();
        if (type.isInterface() && !type.isAssignableFrom(HashMap.class) && !type.isAssignableFrom(ArrayList.class)
                && !type.isAssignableFrom(String.class)) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
                if (m.getDeclaringClass() == Object.class) {
                    return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : type.getSimpleName();
                }
                System.out.println("[callback] " + type.getSimpleName() + "." + m.getName() + (a == null ? "()" : Arrays.toString(a)));
                Class<?> r = m.getReturnType();
                return r == boolean.class ? false : r.isPrimitive() && r != void.class ? 0 : null;
            });
        }
        if (json == null || json == JSONObject.NULL) return null;
        if (type == String.class) return json.toString();
        if (type == int.class || type == Integer.class) return ((Number) json).intValue();
        if (type == long.class || type == Long.class) return ((Number) json).longValue();
        if (type == float.class || type == Float.class) return ((Number) json).floatValue();
        if (type == double.class || type == Double.class) return ((Number) json).doubleValue();
        if (type == boolean.class || type == Boolean.class) return json;
        if (json instanceof JSONObject && type.isAssignableFrom(HashMap.class)) return toMap((JSONObject) json);
        if (json instanceof JSONArray && type.isAssignableFrom(ArrayList.class)) return toList((JSONArray) json);
        if (json instanceof JSONArray && type == String[].class) return toList((JSONArray) json).stream().map(String::valueOf).toArray(String[]::new);
        return json;
    }

    private static Map<String, Object> toMap(JSONObject o) {
        Map<String, Object> map = new HashMap<>();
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
        return v == JSONObject.NULL ? null : v;
    }
}

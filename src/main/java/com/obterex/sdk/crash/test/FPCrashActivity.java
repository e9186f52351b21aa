/*
 * Handles an incoming data URI: it builds parameters from the URI, reads an action from them, and
 * starts a test crash, a test ANR, an overlay crash view or a reflective logging-switch call, then
 * finishes at once. onCreate and onNewIntent both pass the intent to init, which dispatches only
 * when the URI host starts with the app's package name. The static application and main-looper
 * handler are set on the first init. They are shared by the delayed crash and ANR tasks, the
 * ShowCrashView runnables and the lifecycle callback, so these keep working after the activity
 * instance that scheduled them has finished.
 */
package com.obterex.sdk.crash.test;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.obterex.sdk.crash_test.BuildConfig;
import com.obterex.sdk.crash_test.R;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FPCrashActivity extends Activity {

    static final String TAG = "sdk-log-crash";

    /**
     * Assigned together with handler on the first init and never reset; doCrash and doANR use it
     * for their toasts, and openLog starts the main screen only when it is non-null.
     */
    private static Application application;

    /**
     * Bound to the main looper, so crash and ANR tasks run on the UI thread and kill or block that
     * thread.
     */
    private static Handler handler;

    /**
     * Non-null exactly while a crash-view lifecycle callback is registered; the remove parameter
     * unregisters it and sets it back to null.
     */
    private static Application.ActivityLifecycleCallbacks callback;

    static {
        // Runs once when the class loads and logs this module's version fields.
        Log.d("F+Version", "module: fp.crash-test * fpxVer: " + BuildConfig.FPX_VERSION
                + " * sdkVer: " + BuildConfig.SDK_VERSION + "#" + BuildConfig.GCID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setFullScreen(this);
        Intent intent = getIntent();
        if (intent != null) {
            init(intent, getApplication());
        }
        // Finishes whether or not there was an intent; any scheduled crash or ANR still runs later
        // through the static handler.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            init(intent, getApplication());
        }
        finish();
    }

    /**
     * The application parameter shadows the static field; the static is assigned only in the same
     * step that first creates the handler.
     */
    private void init(Intent intent, Application application) {
        if (intent == null || application == null) {
            return;
        }
        Log.e(TAG, String.valueOf(intent.getDataString()));
        if (handler == null) {
            FPCrashActivity.application = application;
            handler = new Handler(application.getMainLooper());
        }
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        try {
            final String host = data.getHost();
            final String path = data.getPath();
            JSONObject parameters = Util.getParameters(data, application);
            final String action = parameters.optString("action");
            // A host equal to or prefixed by the package name passes; an empty or foreign host is
            // ignored silently, as is any action not matched by the switch.
            if (TextUtils.isEmpty(host) || !host.startsWith(application.getPackageName())) {
                //do nothing
            } else if (!TextUtils.isEmpty(action)) {
                Log.e(TAG, "Action:" + action);
                switch (action) {
                    case "log":
                        openLog(parameters);
                        break;
                    case "crash":
                        createCrash(parameters, handler);
                        break;
                    case "anr":
                        createANR(parameters, handler);
                        break;
                    case "crash_view":
                        crashView(parameters, handler, application);
                        break;
                }
            }
        } catch (Throwable e) {
            //do nothing
        }
    }

    /**
     * With remove set, the callback is dropped and all views are removed before either show path
     * runs. Otherwise the view goes onto the reflectively found activity, or else onto every
     * activity resumed later.
     */
    private void crashView(JSONObject parameters, Handler handler, Application application) {
        if (handler == null || parameters == null || parameters.length() == 0 || application == null) {
            return;
        }
        if (parameters.optBoolean("openMain", false)) {
            try {
                Util.startMain(this);
            } catch (Throwable t) {
                Log.e(TAG, "startMain failed: ", t);
            }
        }
        if (parameters.optBoolean("remove", false)) {
            if (callback != null) {
                application.unregisterActivityLifecycleCallbacks(callback);
                callback = null;
            }
            FPCrashView.removeAll();
            Log.e(TAG, "remove crashView");
            return;
        }
        // If the player class loads and its static currentActivity field holds an activity, the
        // view is posted there and no callback is registered; any failure falls through to the
        // callback path.
        try {
            Class<?> unityPlayerClass = getClassLoader().loadClass("com.unity3d.player.UnityPlayer");
            Field field = unityPlayerClass.getField("currentActivity");
            Object currentActivity = field.get(null);
            if (currentActivity != null && currentActivity instanceof Activity) {
                handler.post(new ShowCrashView((Activity) currentActivity));
                return;
            }
        } catch (Throwable t) {
            //
        }
        // Registered at most once. Each later resume of an activity other than this one posts a
        // ShowCrashView, and initView skips activities that already hold the view.
        if (callback == null) {
            callback = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (!(activity instanceof FPCrashActivity)) {
                        handler.post(new ShowCrashView(activity));
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            };
            application.registerActivityLifecycleCallbacks(callback);
        }
    }

    /**
     * Posted to the main handler. It skips activities that are finishing and swallows any error
     * raised while adding the view.
     */
    static class ShowCrashView implements Runnable {

        Activity activity;

        public ShowCrashView(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (activity != null && !activity.isFinishing()) {
                try {
                    initView(activity);
                } catch (Throwable t) {
                    //
                }
            }
        }

        private void initView(Activity activity) {
            // The fixed id makes repeated posts to one activity add the view only once.
            View view = activity.findViewById(R.id.fp__crash_test);
            if (view != null) {
                Log.e(TAG, "already has crashView");
                return;
            }
            ViewGroup rootView = activity.findViewById(Window.ID_ANDROID_CONTENT);
            // The sizes are read when the runnable runs, so they are zero if the content root has
            // not been laid out yet.
            FPCrashView crashView = new FPCrashView(activity, rootView.getWidth(), rootView.getHeight());
            crashView.setId(R.id.fp__crash_test);
            // Both branches end with wrap_content in both dimensions.
            ViewGroup.LayoutParams params = crashView.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            rootView.addView(crashView, params);
        }
    }

    /**
     * delayed is in milliseconds and defaults to 0; for example, delayed=3000 blocks the main
     * thread three seconds after this call.
     */
    private void createANR(JSONObject parameters, Handler handler) {
        if (handler == null || parameters == null || parameters.length() == 0) {
            return;
        }
        if (parameters.optBoolean("openMain", false)) {
            try {
                Util.startMain(this);
            } catch (Throwable t) {
                Log.e(TAG, "startMain failed: ", t);
            }
        }
        long delayed = parameters.optLong("delayed", 0);
        Log.e(TAG, "start ANR delayed: " + delayed);
        handler.postDelayed(FPCrashActivity::doANR, delayed);
    }

    /**
     * The exception is thrown from the main looper after delayed milliseconds, so init's catch
     * block never sees it.
     */
    private void createCrash(JSONObject parameters, Handler handler) {
        if (handler == null || parameters == null || parameters.length() == 0) {
            return;
        }
        if (parameters.optBoolean("openMain", false)) {
            try {
                Util.startMain(this);
            } catch (Throwable t) {
                Log.e(TAG, "startMain failed: ", t);
            }
        }
        long delayed = parameters.optLong("delayed", 0);
        Log.e(TAG, "start crash delayed: " + delayed);
        handler.postDelayed(FPCrashActivity::doCrash, delayed);
    }

    /**
     * Loads the named class and calls its static method that takes one boolean, passing open,
     * which defaults to true. For example, class=a.B, method=setLog and open=false calls
     * a.B.setLog(false). Any failure, including a non-static or missing method, is logged and
     * swallowed.
     */
    private void openLog(JSONObject parameters) {
        if (parameters == null || parameters.length() == 0) {
            return;
        }
        String className = parameters.optString("class");
        String methodName = parameters.optString("method");
        boolean enable = parameters.optBoolean("open", true);
        boolean startMain = parameters.optBoolean("openMain", false);
        try {
            // Unlike the other actions, starting the main screen here also requires the static
            // application, which init has already set.
            if (startMain && application != null) {
                Util.startMain(this);
            }
            Log.e(TAG, "openLog class: " + className + ", method: " + methodName);
            Class<?> logClass = getClassLoader().loadClass(className);
            Method method = logClass.getMethod(methodName, boolean.class);
            method.invoke(null, enable);
            Log.e(TAG, "openLog success");
        } catch (Throwable e) {
            Log.e(TAG, "openLog failed: ", e);
        }
    }

    /**
     * Throws every time it runs, after queuing a toast when the application is known.
     */
    static void doCrash() {
        if (application != null) {
            Toast.makeText(application, "Triggered a test crash", Toast.LENGTH_LONG).show();
        }
        throw new RuntimeException("test crash success");
    }

    static void doANR() {
        if (application != null) {
            Toast.makeText(application, "Triggered a test ANR", Toast.LENGTH_LONG).show();
        }
        try {
            // 100000000 ms is about 100000 seconds, which blocks the main thread far past the ANR
            // threshold; an interrupt ends the sleep silently.
            Thread.sleep(100000000);
        } catch (Throwable e) {
            //do nothing
        }
    }
}

package com.obterex.sdk.crash.test;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for FPCrashActivity: full screen, deep-link parameters and opening the game.
 */
class Util {

    static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The query parameters of the link as strings; JSONObject's opt getters read "true" or "500"
     * as boolean or number. Never null.
     */
    static JSONObject getParameters(Uri data, Application application) throws JSONException {
        JSONObject parameters = new JSONObject();
        if (data == null || data.isOpaque()) {
            return parameters;
        }
        for (String name : data.getQueryParameterNames()) {
            parameters.put(name, data.getQueryParameter(name));
        }
        return parameters;
    }

    /**
     * Opens the app's launcher activity; throws when the app has none.
     */
    static void startMain(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("no launcher activity in " + activity.getPackageName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}

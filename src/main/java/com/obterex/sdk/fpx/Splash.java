package com.obterex.sdk.fpx;

import android.app.Activity;
import android.content.Intent;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.platform.splash.SplashActivity;

/** Loaded by name from FPX.callGoogleSplash: shows the splash screen over the given activity. */
public class Splash {

    public void onCreated(Activity activity) {
        FunLog.i("[Splash] start SplashActivity");
        activity.startActivity(new Intent(activity, SplashActivity.class));
    }
}

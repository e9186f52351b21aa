/*
 * Launcher screen that shows a black full-screen landscape layout, registers itself as the SDK's
 * current Activity, then hands off to the Activity named by manifest meta-data
 * "FPXToGameActivity". If a "privacy" wrapper is cached, the hand-off waits for its consent
 * callback: agreement enables preload, pre-initializes the "advert" wrapper and starts the game,
 * while refusal closes the launcher. If there is no privacy entry, or the entry is not a
 * PrivacyBaseWrapper, the game starts at once. If the wrapper cache is null, nothing is started
 * and the black screen stays.
 */
package com.obterex.sdk.fpx.core.launch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.screenutil.NotchScreenManager;
import com.obterex.sdk.fpx.core.utils.FunSdkUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.privacy.PrivacyBaseWrapper;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class FPXLaunchActivity extends Activity {
    private ViewGroup mGroupLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Must run before setContentView below; Android rejects window features requested after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        NotchScreenManager.getInstance().setDisplayInNotch(this);

        mGroupLayout = new LinearLayout(this);
        mGroupLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mGroupLayout.setBackgroundColor(Color.BLACK);
        setContentView(mGroupLayout);

        FunLog.i("FPXLaunchActivity onCreate");

        // Registered before any wrapper runs, so code reading FunSdk.getActivity during the
        // privacy flow gets this launcher.
        FunSdk.setActivity(this);

        final LinkedHashMap<String, BaseCoreWrapper> wrappersCache = BaseWrapperManager.getInstance().getWrappersCache();
        if (BaseWrapperManager.getInstance().getWrappersCache() != null) {
            // A "privacy" key mapped to null fails the instanceof check below and takes the error
            // branch, which still starts the game.
            if (wrappersCache.containsKey("privacy")) {
                FunLog.d("start privacy module");
                BaseCoreWrapper privacyWrapper = wrappersCache.get("privacy");
                if (privacyWrapper instanceof PrivacyBaseWrapper) {
                    FunLog.d("start privacy module init");
                    ((PrivacyBaseWrapper) privacyWrapper).init(new HashMap<>(), agree -> {
                        // Order matters: preload and advert pre-init happen before
                        // startGameActivity, which finishes this launcher.
                        if (agree) {
                            FunSdkUtils.setPreload(true);
                            initAdvertWrapper();
                            startGameActivity(savedInstanceState);
                            FunLog.d("User has agreed to the privacy policy.");
                        } else {
                            // Refusal closes the launcher without starting the game.
                            finish();
                            FunLog.d("User has declined to the privacy policy.");
                        }
                    });
                } else {
                    FunLog.e("init error, privacy module instanceof error. plz check!");
                    startGameActivity(savedInstanceState);
                }
            } else {
                startGameActivity(savedInstanceState);
            }
        } else {
            // Neither starts the game nor finishes, so the user is left on the black launcher
            // screen.
            FunLog.e(" error, mWrappersCache is null. plz check!");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FunLog.i("fpxtryit", "launch onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        FunLog.i("fpxtryit", "launch onResume");
    }

    /**
     * Copies the saved state into the extras and forwards the launch URI, so the game Activity
     * receives what this launcher was given.
     */
    private void startGameActivity(Bundle savedInstanceState) {
        try {
            ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String gameActivityName = app.metaData.getString("FPXToGameActivity");
            Intent intent = new Intent();
            intent.setClassName(this, gameActivityName);
            if (savedInstanceState != null) {
                intent.putExtras(savedInstanceState);
            }
            intent.setData(getIntent().getData());
            startActivity(intent);
            // Zero enter and exit animations make the switch from launcher to game instant.
            overridePendingTransition(0, 0);
            FunLog.i("fpxtryit", "startGameActivity");
            // Finishing removes the launcher, so Back from the game does not return to it.
            finish();
        } catch (PackageManager.NameNotFoundException e) {
            FunLog.e("FPXToGameActivity not found: " + e.getMessage());
            finish();
        }
    }

    /**
     * 初始化广告
     */
    private void initAdvertWrapper() {
        // Called only after privacy consent; it does nothing unless the cache holds a non-null
        // "advert" entry, which then gets preInit.
        LinkedHashMap<String, BaseCoreWrapper> wrappersCache = BaseWrapperManager.getInstance().getWrappersCache();
        if (wrappersCache != null && wrappersCache.containsKey("advert")) {
            FunLog.d("initAdvertWrapper");
            BaseCoreWrapper advertWrapper = wrappersCache.get("advert");
            if (advertWrapper != null) {
                advertWrapper.preInit();
            }
        }
    }
}

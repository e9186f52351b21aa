/*
 * Shows a full-screen landscape splash image loaded from the app's assets, then closes itself
 * after two seconds. onCreate hides the status bar, installs a stretched ImageView as the whole
 * content, creates a main-thread Handler and calls showSplash. showSplash chooses an asset name
 * from the screen's aspect ratio and then falls back through generic names. It finishes at once
 * when nothing loads, or posts a delayed finish on the Handler. finish clears that Handler so no
 * queued finish runs afterwards.
 */
package com.obterex.sdk.fpx.platform.splash;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.screenutil.NotchScreenManager;

import java.io.InputStream;

public class SplashActivity extends Activity {
    private ImageView mContentView;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // orientation is not requested on Android 8.0 (API 26)
        if (Build.VERSION_CODES.O != Build.VERSION.SDK_INT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);//横屏
        }
        FunLog.w("splash activity onCreate");

        // On Android 11 (API 30) and later the insets controller hides the status bar, and any
        // failure there leaves the bar visible. Older releases use the full-screen window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                getWindow().getInsetsController().hide(WindowInsets.Type.statusBars());
            } catch (Throwable e) {
                // ignore
            }
        } else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        mContentView = new ImageView(this);
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContentView.setBackgroundColor(Color.TRANSPARENT);
        // FIT_XY stretches the image in both directions, so an image whose ratio differs from the
        // screen is distorted rather than letterboxed. calSuffix picks an image near the screen
        // ratio to limit this.
        mContentView.setScaleType(ImageView.ScaleType.FIT_XY);

        setContentView(mContentView);
        overridePendingTransition(0, 0);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        // This must be created before showSplash, which posts the delayed finish on it.
        mHandler = new Handler(getMainLooper());
        showSplash(mContentView);
    }

    /**
     * Tries the ratio-specific name first, for example "fpx_splash_image_l_2400", then the two
     * generic names. With none loadable, the activity finishes immediately instead of showing an
     * empty view.
     */
    private void showSplash(ImageView contentView) {
        String fileName = "fpx_splash_image" + calSuffix();
        FunLog.d("splash activity path:" + fileName);
        Drawable drawable = getDrawable(fileName);
        if (drawable == null) {
            drawable = getDrawable("fpx_splash_image");
        }
        if (drawable == null) {
            drawable = getDrawable("fpx_splash_image.png");
        }
        if (drawable == null) {
            finish();
            return;
        }
        contentView.setImageDrawable(drawable);
        mHandler.postDelayed(this::finish, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FunLog.w("splash activity onDestroy");
    }

    /**
     * A missing asset or a read error is logged and yields null. The stream is closed by
     * try-with-resources in every case.
     */
    private Drawable getDrawable(String fileName) {
        try (InputStream inputStream = this.getAssets().open(fileName)) {
            return Drawable.createFromResourceStream(this.getResources(), null, inputStream, fileName);
        } catch (Exception exception) {
            FunLog.w("splash warn, not found file:" + fileName);
        }
        return null;
    }

    /**
     * Builds "_p_" or "_l_" plus a bucket taken from the long side divided by the short side of
     * the real display size. A 2400×1080 landscape display gives about 2.22 and "_l_2400". A
     * 1920×1080 display gives about 1.78 and "_l_1920". Ratios under 1.7, such as 4:3, also get
     * 1920.
     */
    private String calSuffix() {
        String suffix = "";
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getDisplay().getRealMetrics(dm);
            int widthPixel = dm.widthPixels;
            int heightPixel = dm.heightPixels;
            FunLog.d("SplashActivity calSuffix widthPixel:" + widthPixel);
            FunLog.d("SplashActivity calSuffix heightPixel:" + heightPixel);
            float ratio;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //纵屏 _p_
                ratio = ((float) heightPixel / widthPixel);
                suffix += "_p_";
            } else {
                ratio = ((float) widthPixel / heightPixel);
                suffix += "_l_";
            }
            if (ratio >= 1.7f && ratio < 2f) {
                suffix += "1920";
            } else if (ratio >= 2f && ratio < 2.07) {
                suffix += "2160";
            } else if (ratio >= 2.07 && ratio < 2.11) {
                suffix += "2244";
            } else if (ratio >= 2.11 && ratio < 2.13) {
                suffix += "2280";
            } else if (ratio >= 2.13 && ratio < 2.16) {
                suffix += "2310";
            } else if (ratio >= 2.16 && ratio < 2.22) {
                suffix += "2340";
            } else if (ratio >= 2.22) {
                suffix += "2400";
            } else {
                suffix += "1920";
            }
        } catch (Throwable e) {
            return "";
        }
        return suffix;
    }

    @Override
    public void finish() {
        super.finish();
        FunLog.w("splash end");
        overridePendingTransition(0, 0);
        // Removing all callbacks cancels the pending delayed finish, so it doesn't fire after an
        // early finish. The zero transition suppresses the exit animation.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming the back key's release stops the default back handling, so the user can't
        // dismiss the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads the image so the orientation letter and ratio bucket match the new
        // configuration. Each reload posts another two-second finish.
        if (null != mContentView) {
            showSplash(mContentView);
        }
    }

}

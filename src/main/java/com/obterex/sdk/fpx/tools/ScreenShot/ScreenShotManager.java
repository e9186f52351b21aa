/*
 * Detects user screenshots by observing the media store's external images and checking whether the
 * newest image's path contains a screenshot keyword. It also captures the activity's own window
 * into a PNG file. Both paths end in report, which logs the path and hands it to the listener. The
 * activity is held weakly, so every entry point returns quietly once it is gone. Observer
 * callbacks run through a main-looper handler, so checkLatestImage and mLastPath are used on the
 * main thread; stopListen clears the observer so startListen can register again.
 */
package com.obterex.sdk.fpx.tools.ScreenShot;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.milavia.sdk.base.log.FunLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Watches the media store for new screenshots while listening, and captures the activity on
 * request; both report the image file's path to the listener.
 */
public class ScreenShotManager {
    /**
     * Matched as substrings of the lowercased full path, so a keyword in a folder name counts as
     * well as one in the file name.
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screencap", "screen_cap"};
    /** A screenshot is new when the store added it at most this long before startListen. */
    private static final long MAX_AGE_MS = 10_000;

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private final WeakReference<Activity> mActivity;
    /**
     * The observer posts onChange through this handler, so each media query runs on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnScreenShotListener mListener;
    private ContentObserver mObserver;
    /**
     * Wall-clock milliseconds taken at startListen; it sets the lower bound for an image's added
     * time.
     */
    private long mStartTime;
    /**
     * The last path reported by the observer, so repeated change notifications for the same newest
     * image report it once.
     */
    private String mLastPath;

    private ScreenShotManager(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public static ScreenShotManager newInstance(Activity activity) {
        return new ScreenShotManager(activity);
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        Activity activity = mActivity.get();
        // A second call while already listening neither registers another observer nor resets the
        // start time.
        if (activity == null || mObserver != null) {
            return;
        }
        mStartTime = System.currentTimeMillis();
        // The uri is ignored; any change under the collection triggers a fresh look at the newest
        // image.
        mObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                checkLatestImage();
            }
        };
        // notifyForDescendants is true, so changes to single item URIs below the collection also
        // fire.
        activity.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mObserver);
        FunLog.i("[ScreenShotManager] listening");
    }

    public void stopListen() {
        Activity activity = mActivity.get();
        if (activity != null && mObserver != null) {
            activity.getContentResolver().unregisterContentObserver(mObserver);
        }
        // Cleared even when the activity is gone, so a later startListen can register afresh.
        mObserver = null;
    }

    private void checkLatestImage() {
        Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }
        String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};
        // Newest first by DATE_ADDED, so only the first row is examined; try-with-resources closes
        // the cursor on every return.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            // DATE_ADDED is in seconds. With mStartTime 50,000 ms the bound is 40,000: a value of
            // 35 (35,000 ms) is ignored, 45 (45,000 ms) passes.
            long addedMs = cursor.getLong(1) * 1000;
            if (path == null || path.equals(mLastPath) || addedMs < mStartTime - MAX_AGE_MS) {
                return;
            }
            String lower = path.toLowerCase(Locale.ROOT);
            for (String keyword : KEYWORDS) {
                if (lower.contains(keyword)) {
                    // Set only on a keyword match, so a newer non-screenshot image leaves it
                    // unchanged.
                    mLastPath = path;
                    report(path);
                    return;
                }
            }
        } catch (Exception e) {
            // Any failure of the query or column reads is logged and swallowed; nothing is
            // reported.
            FunLog.w("[ScreenShotManager] media query failed", e);
        }
    }

    /** Draws the current activity's window into a PNG in the app's files and reports it. */
    public void screenShots() {
        Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Before layout the decor view reports zero size, so the display size is used instead.
        int width = decor.getWidth() > 0 ? decor.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getHeight() > 0 ? decor.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // App-specific external storage; null when it is unavailable, then the internal files dir
        // is used.
        File dir = activity.getExternalFilesDir(null);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            FunLog.e("[ScreenShotManager] cannot save screenshot", e);
            // On a write failure nothing is reported.
            return;
        } finally {
            // Runs after compress whether or not it succeeded; the bitmap is not used afterwards.
            bitmap.recycle();
        }
        report(file.getAbsolutePath());
    }

    private void report(String path) {
        FunLog.i("[ScreenShotManager] screenshot: " + path);
        // Without a listener the path is only logged.
        if (mListener != null) {
            mListener.onShot(path);
        }
    }
}

package com.obterex.sdk.fpx.core.base;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, oldest first, kept by FPXApplication's lifecycle callbacks. The game
 * activity is the one that called FPX.lifecycle.onCreated.
 */
public class ActivityStackManager {
    private static final ActivityStackManager sInstance = new ActivityStackManager();

    private final List<WeakReference<Activity>> mStack = new ArrayList<>();
    private WeakReference<Activity> mGameActivity = new WeakReference<>(null);

    public static ActivityStackManager getInstance() {
        return sInstance;
    }

    public synchronized void push(Activity activity) {
        remove(activity);
        mStack.add(new WeakReference<>(activity));
    }

    public synchronized void remove(Activity activity) {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Activity a = mStack.get(i).get();
            if (a == null || a == activity) {
                mStack.remove(i);
            }
        }
    }

    public synchronized Activity getTopActivity() {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Activity a = mStack.get(i).get();
            if (a != null && !a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    public void setGameActivity(Activity activity) {
        mGameActivity = new WeakReference<>(activity);
    }

    /** The game activity, or the top activity when the game has not registered one. */
    public Activity getGameActivity() {
        Activity game = mGameActivity.get();
        return game != null && !game.isDestroyed() ? game : getTopActivity();
    }
}

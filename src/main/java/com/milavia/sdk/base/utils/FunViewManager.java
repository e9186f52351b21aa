/*
 * Tracks FunViewGroup overlays added to the current activity's content view, each identified by
 * group id and view id. showView replaces a view shown under the same ids and appends the new one,
 * so list order is stacking order. Each lookup first prunes views that are detached or whose
 * activity is finishing or destroyed.
 */
package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Shows FunViewGroup overlays on the current activity's content and keeps them by group and view id. */
public final class FunViewManager {
    /**
     * Every access happens inside synchronized (SHOWN), and readers get copies.
     */
    private static final List<FunViewGroup<?>> SHOWN = new ArrayList<>();

    private FunViewManager() {
    }

    public static void showView(FunViewGroup<?> view) {
        Activity activity = FunSdk.getActivity();
        if (activity == null) {
            FunLog.w("[FunViewManager] no activity to show {0}", view.getViewId());
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        FunViewGroup<?> old = find(view.getGroupId(), view.getViewId());
        // Replaces an older view with the same group and view id; reshowing the same instance
        // skips this and only moves it to the top.
        if (old != null && old != view) {
            old.closeCurrentView();
        }
        // A view can have one parent only, so it is detached from its old parent before being
        // added again.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        synchronized (SHOWN) {
            // Removing first avoids a duplicate entry and puts the view at the end, the top of the
            // stack.
            SHOWN.remove(view);
            SHOWN.add(view);
        }
        content.addView(view, params);
    }

    public static void closeView(String groupId, String viewId) {
        FunViewGroup<?> view = find(groupId, viewId);
        if (view != null) {
            view.closeCurrentView();
        }
    }

    public static void closeAllView(String groupId) {
        for (FunViewGroup<?> view : all()) {
            if (view.getGroupId().equals(groupId)) {
                view.closeCurrentView();
            }
        }
    }

    /** Closes the top cancelable view of the current activity; true when one was closed. */
    public static boolean isConsumeBackPressed() {
        List<FunViewGroup<?>> views = snapshot();
        // Walks from the most recently shown view, so only the topmost cancelable one is closed.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).isCancelable()) {
                views.get(i).closeCurrentView();
                return true;
            }
        }
        return false;
    }

    /** The views on the current activity's screen, bottom first. */
    public static List<FunViewGroup<?>> snapshot() {
        Activity activity = FunSdk.getActivity();
        List<FunViewGroup<?>> views = all();
        // A view belongs to the current screen when its root is that activity's decor view; with
        // no current activity the list is empty.
        views.removeIf(v -> activity == null || v.getRootView() != activity.getWindow().getDecorView());
        return views;
    }

    /** Every view shown; views taken off or left on a finished activity are dropped. */
    private static List<FunViewGroup<?>> all() {
        synchronized (SHOWN) {
            // Reads as: no parent, or an Activity context that is finishing or destroyed, since &&
            // binds tighter than ||.
            SHOWN.removeIf(v -> v.getParent() == null || v.getContext() instanceof Activity
                    && (((Activity) v.getContext()).isFinishing() || ((Activity) v.getContext()).isDestroyed()));
            return new ArrayList<>(SHOWN);
        }
    }

    public static void closeView(FunViewGroup<?> view) {
        forget(view);
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    public static void forget(FunViewGroup<?> view) {
        synchronized (SHOWN) {
            SHOWN.remove(view);
        }
    }

    private static FunViewGroup<?> find(String groupId, String viewId) {
        for (FunViewGroup<?> view : all()) {
            // Returns the first match in showing order.
            if (view.getGroupId().equals(groupId) && view.getViewId().equals(viewId)) {
                return view;
            }
        }
        return null;
    }
}

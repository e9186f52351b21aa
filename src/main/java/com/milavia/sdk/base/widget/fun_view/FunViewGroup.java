/*
 * A generic RelativeLayout base that keeps an overlay's identity (group id and view id), its
 * cancelable flag and the size adapter that layout code converts sizes through. The self-typed
 * parameter T lets the setters return the subclass, so calls chain without casts at the call site.
 * When the view leaves the window, FunViewManager is told to forget it before the onDetached hook
 * runs.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;

/**
 * Base of every SDK overlay: a full-screen RelativeLayout shown through FunViewManager under a
 * group id and a view id. Sizes are given in design units (setAxureSize) and scaled to the screen.
 */
public class FunViewGroup<T extends FunViewGroup<T>> extends RelativeLayout {
    /**
     * The default design canvas is 750 by 1334. setAxureSize swaps in a new adapter, so call it
     * before any realSize result is kept, because earlier results stay in the old scale.
     */
    private FunSizeAdapter mSizeAdapter = FunSizeAdapter.obtain(750, 1334);
    private String mGroupId = "default";
    /**
     * The default view id is the runtime class name, so two instances of one subclass share it
     * unless setGroupAndViewId is called.
     */
    private String mViewId = getClass().getName();
    private boolean mCancelable;

    public FunViewGroup(Context context) {
        super(context);
    }

    public void setAxureSize(int designWidth, int designHeight) {
        mSizeAdapter = FunSizeAdapter.obtain(designWidth, designHeight);
    }

    @SuppressWarnings("unchecked")
    public T setGroupAndViewId(String groupId, String viewId) {
        mGroupId = groupId;
        mViewId = viewId;
        // This unchecked cast holds as long as each subclass passes itself as T, as FPAccountView
        // does with FunViewGroup<FPAccountView>.
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return (T) this;
    }

    public boolean isCancelable() {
        return mCancelable;
    }

    public FunSizeAdapter getSizeAdapter() {
        return mSizeAdapter;
    }

    public int realSize(int size) {
        return mSizeAdapter.realSize(size);
    }

    public int realSize(float size) {
        return mSizeAdapter.realSize(size);
    }

    public float realSizeF(int size) {
        return mSizeAdapter.realSizeF(size);
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getViewId() {
        return mViewId;
    }

    public View viewImpl() {
        return this;
    }

    public void hideInvisible() {
        setVisibility(INVISIBLE);
    }

    public void closeCurrentView() {
        FunViewManager.closeView(this);
    }

    /** Runs once the view has been taken off the screen. */
    protected void onDetached() {
    }

    @Override
    protected void onDetachedFromWindow() {
        // The super call runs first, then FunViewManager.forget, then the subclass hook, so
        // onDetached runs after the manager has been told about the removal.
        super.onDetachedFromWindow();
        FunViewManager.forget(this);
        onDetached();
    }
}

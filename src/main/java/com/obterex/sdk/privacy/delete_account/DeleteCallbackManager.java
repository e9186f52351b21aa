package com.obterex.sdk.privacy.delete_account;

import com.milavia.sdk.base.log.FunLog;

/**
 * Holds the callback of the delete account page and whether the page reported success. The
 * callback set before the page is shown takes effect once a page is on screen: showing a page
 * closes the one it replaces, and that close must not report to the new page's callback.
 */
public final class DeleteCallbackManager {
    private static final DeleteCallbackManager INSTANCE = new DeleteCallbackManager();

    private OnDeleteCallback mPending;
    private OnDeleteCallback mCallback;
    private boolean mSuccess;

    private DeleteCallbackManager() {
    }

    public static DeleteCallbackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setDeleteCallback(OnDeleteCallback callback) {
        mPending = callback;
    }

    /** A page is on screen: the callback set for it now receives its close. */
    public synchronized void onPageShown() {
        if (mPending != null) {
            mCallback = mPending;
            mPending = null;
            mSuccess = false;
        }
    }

    public synchronized void setDeleteAccountSuccess() {
        FunLog.d("[DeleteAccount] delete account success");
        mSuccess = true;
    }

    /**
     * Reports once to the callback of the page on screen, then forgets it: every page close calls
     * this, and only the delete account page has a callback.
     */
    public void callback() {
        OnDeleteCallback callback;
        boolean success;
        synchronized (this) {
            callback = mCallback;
            success = mSuccess;
            mCallback = null;
            mSuccess = false;
        }
        if (callback == null) {
            return;
        }
        if (success) {
            callback.onResult(0, "delete account success");
        } else {
            callback.onResult(-1, "delete account page closed");
        }
    }
}

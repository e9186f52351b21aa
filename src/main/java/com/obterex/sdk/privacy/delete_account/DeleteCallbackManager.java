package com.obterex.sdk.privacy.delete_account;

import com.milavia.sdk.base.log.FunLog;

/**
 * Holds the callback of the open delete account page and whether the page reported success.
 */
public final class DeleteCallbackManager {
    private static final DeleteCallbackManager INSTANCE = new DeleteCallbackManager();

    private OnDeleteCallback mCallback;
    private boolean mSuccess;

    private DeleteCallbackManager() {
    }

    public static DeleteCallbackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setDeleteCallback(OnDeleteCallback callback) {
        mCallback = callback;
        mSuccess = false;
    }

    public synchronized void setDeleteAccountSuccess() {
        FunLog.d("[DeleteAccount] delete account success");
        mSuccess = true;
    }

    /**
     * Reports once to the stored callback, then forgets it: every page close calls this, and only
     * the delete account page has set a callback.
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

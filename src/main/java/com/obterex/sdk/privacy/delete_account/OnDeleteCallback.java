package com.obterex.sdk.privacy.delete_account;

/**
 * Result of the delete account page or of the pending deletion tips. Code 0: the account was
 * deleted, or its pending deletion was cancelled. Any other code: nothing was done, msg says why
 * (-1 the user closed the view, -1000 the request failed, otherwise the server's code).
 */
public interface OnDeleteCallback {
    void onResult(int code, String msg);
}

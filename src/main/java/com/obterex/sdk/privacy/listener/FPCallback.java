package com.obterex.sdk.privacy.listener;

/**
 * Answer of the privacy consent: true when the user agreed.
 */
public interface FPCallback {
    void onResult(boolean isAgree);
}

package com.obterex.sdk.risk;

/**
 * Result of a risk check: 1 with the captcha code when it passed, -1 with a reason otherwise.
 */
public interface OnRiskCallback {
    void callback(int code, String msg);
}

package com.obterex.sdk.privacy;

/**
 * Result of a privacy server call: code 0 is success, data is set only when a response arrived.
 */
class FPPrivacyResult<T> {
    final int code;
    final String msg;
    T data;

    FPPrivacyResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    void setData(T data) {
        this.data = data;
    }
}

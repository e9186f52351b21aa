package com.obterex.sdk.tool.callback;

/**
 * Result of a tool job: {@link #callback} on success, {@link #onFail} with -1 error, -2 cancel or
 * -3 permission denied.
 */
public interface Callback<T> {
    void callback(T result);

    void onFail(int code, String msg);
}

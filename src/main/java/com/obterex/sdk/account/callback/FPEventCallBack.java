package com.obterex.sdk.account.callback;

import com.obterex.sdk.account.bean.FPResult;

/**
 * Answer of one account request, called on the UI thread.
 */
public interface FPEventCallBack<T> {
    /**
     * The request failed: the HTTP code, or the server's code when it refused the request.
     */
    void onFail(int errorCode);

    void onSuccess(int httpCode, FPResult<T> data);

    /**
     * The request ended without a result for the screen (it opened another screen instead).
     */
    void closeView();
}

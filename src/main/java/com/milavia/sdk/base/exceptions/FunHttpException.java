package com.milavia.sdk.base.exceptions;

/** A failed HTTP call: the HTTP code (-1 when no answer came) and what went wrong. */
public class FunHttpException extends Exception {
    private final int mHttpCode;

    public FunHttpException(int httpCode, String message, Throwable cause) {
        super(message, cause);
        mHttpCode = httpCode;
    }

    public int httpCode() {
        return mHttpCode;
    }

    public String httpInfo() {
        return "httpCode: " + mHttpCode + ", msg: " + getMessage();
    }

    @Override
    public String toString() {
        return "FunHttpException{" + httpInfo() + "}";
    }
}

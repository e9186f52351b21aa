package com.obterex.sdk.account.bean;

/**
 * One answer of the account server: code 0 is success, msg tells why otherwise, data is the
 * payload.
 */
public class FPResult<T> {
    public int code;
    public String msg;
    public T data;

    public FPResult(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}

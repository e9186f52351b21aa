/*
 * Wraps the status code, reason phrase and raw body bytes of one HTTP answer, and offers the body
 * as UTF-8 text or as a JSON object.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.utils.FunJson;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** An HTTP answer. */
public class FunResponse {
    private final int mHttpCode;
    private final String mMsg;
    private final byte[] mBody;

    public FunResponse(int httpCode, String msg, byte[] body) {
        mHttpCode = httpCode;
        // Null inputs become an empty phrase and an empty body, so msg(), bodyString() and
        // bodyContentLength() never see null.
        mMsg = msg == null ? "" : msg;
        mBody = body == null ? new byte[0] : body;
    }

    public int httpCode() {
        return mHttpCode;
    }

    /** The HTTP reason phrase. */
    public String msg() {
        return mMsg;
    }

    public boolean isSuccessful() {
        // Only 2xx counts as success, so a redirect code or an error code that carries a body
        // still returns false.
        return mHttpCode >= 200 && mHttpCode < 300;
    }

    public long bodyContentLength() {
        return mBody.length;
    }

    public String bodyString() {
        return new String(mBody, StandardCharsets.UTF_8);
    }

    /** Never null: a body that is not a JSON object gives an empty object. */
    public JSONObject bodyJson() {
        return FunJson.toJObject(bodyString());
    }

    @Override
    public String toString() {
        return "FunResponse{httpCode=" + mHttpCode + ", msg=" + mMsg + ", body=" + bodyString() + "}";
    }
}

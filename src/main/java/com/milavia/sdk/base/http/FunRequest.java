/*
 * Holds an HTTP request built through its Builder: URL, optional body, headers in insertion order,
 * a timeout in milliseconds, and whether callbacks go to the UI thread. FunHttpHelper reads these
 * getters and sends POST when the body is non-null, otherwise GET.
 */
package com.milavia.sdk.base.http;

import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP request: GET unless a body is posted. */
public class FunRequest {
    private final String mUrl;
    private final FunRequestBody mBody;
    private final Map<String, String> mHeaders;
    private final int mTimeout;
    private final boolean mToUIThread;

    private FunRequest(Builder builder) {
        mUrl = builder.mUrl;
        mBody = builder.mBody;
        // The builder's map is shared, not copied, so calling addHeader on the same Builder after
        // build() also changes this request's headers.
        mHeaders = builder.mHeaders;
        mTimeout = builder.mTimeout;
        mToUIThread = builder.mToUIThread;
    }

    public String url() {
        return mUrl;
    }

    public FunRequestBody body() {
        return mBody;
    }

    public Map<String, String> headers() {
        return mHeaders;
    }

    public int timeout() {
        return mTimeout;
    }

    public boolean isToUIThread() {
        return mToUIThread;
    }

    public static class Builder {
        private String mUrl;
        private FunRequestBody mBody;
        private final Map<String, String> mHeaders = new LinkedHashMap<>();
        /**
         * Defaults to 15000 ms, which is used for both the connect timeout and the read timeout.
         */
        private int mTimeout = 15000;
        private boolean mToUIThread;

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Builder post(FunRequestBody body) {
            mBody = body;
            return this;
        }

        public Builder addHeader(String name, String value) {
            // A repeated name replaces the earlier value but keeps its first position, because the
            // map is a LinkedHashMap.
            mHeaders.put(name, value);
            return this;
        }

        public Builder timeout(int millis) {
            mTimeout = millis;
            return this;
        }

        /** Callbacks of this request run on the UI thread. */
        public Builder toUIThread() {
            mToUIThread = true;
            return this;
        }

        public FunRequest build() {
            return new FunRequest(this);
        }
    }
}

/*
 * Pairs a body's bytes with its content type. The factories encode text as UTF-8, either raw as
 * JSON or deflate-compressed, and FunHttpHelper writes content() unchanged with contentType() as
 * the default Content-Type header.
 */
package com.milavia.sdk.base.http;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

/** A request body: its bytes and content type. */
public class FunRequestBody {
    private final byte[] mContent;
    private final String mContentType;

    protected FunRequestBody(byte[] content, String contentType) {
        mContent = content;
        mContentType = contentType;
    }

    public static FunRequestBody createJsonBody(String json) {
        return new FunRequestBody(json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** Deflate-compressed text (sent with Content-Encoding: deflate). */
    public static FunRequestBody createGzipBody(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the deflater in try-with-resources finishes the compressed stream, so out holds
        // complete data only after this block.
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
            deflater.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new FunRequestBody(out.toByteArray(), "application/octet-stream");
    }

    public long contentLength() {
        return mContent.length;
    }

    public String contentType() {
        return mContentType;
    }

    public byte[] content() {
        return mContent;
    }
}

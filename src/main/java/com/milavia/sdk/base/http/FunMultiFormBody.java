/*
 * Builds a multipart/form-data request body in memory. The Builder appends each text part and each
 * file part to one byte buffer, and every part opens with a dashed line that holds a random
 * boundary. build() adds the closing boundary and passes the bytes, the boundary and any file-read
 * error to the body. A read error is kept rather than thrown while building, so later parts are
 * still written and the failure surfaces only when content() is read.
 */
package com.milavia.sdk.base.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * A multipart/form-data body of text fields and files. A file that cannot be read makes content()
 * throw, so sending the body fails as other request failures do.
 */
public class FunMultiFormBody extends FunRequestBody {
    /**
     * IMAGE is the only constant; its mime string is written as the file part's Content-Type.
     */
    public enum FileContentType {
        IMAGE("image/*");

        final String mime;

        FileContentType(String mime) {
            this.mime = mime;
        }
    }

    /**
     * Holds the file-read failure handed over by the builder, or null when no file failed.
     */
    private final IllegalStateException mError;

    private FunMultiFormBody(byte[] content, String boundary, IllegalStateException error) {
        super(content, "multipart/form-data; boundary=" + boundary);
        mError = error;
    }

    @Override
    public byte[] content() {
        if (mError != null) {
            throw mError;
        }
        return super.content();
    }

    public static class Builder {
        /**
         * The dashless UUID keeps the boundary from matching part data in practice; the same value
         * is put into the Content-Type header by the constructor.
         */
        private final String mBoundary = "----FunBoundary" + UUID.randomUUID().toString().replace("-", "");
        private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
        private IllegalStateException mError;

        public Builder add(String name, String value) {
            write("--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n");
            return this;
        }

        public Builder addFile(String name, File file, FileContentType type) {
            write("--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: " + type.mime + "\r\n\r\n");
            try {
                mOut.write(Files.readAllBytes(file.toPath()));
            } catch (Exception e) {
                // Each failure overwrites the earlier one, so only the last unreadable file is
                // reported; that part keeps its headers and gets an empty payload.
                mError = new IllegalStateException("cannot read " + file, e);
            }
            write("\r\n");
            return this;
        }

        public FunMultiFormBody build() {
            write("--" + mBoundary + "--\r\n");
            return new FunMultiFormBody(mOut.toByteArray(), mBoundary, mError);
        }

        private void write(String text) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            mOut.write(bytes, 0, bytes.length);
        }
    }
}

package com.obterex.sdk.upload.bean;

/**
 * One uploaded file: the local path it came from and the URL the server serves it under.
 */
public class FPUploadFile {
    private final String path;
    private final String url;

    public FPUploadFile(String path, String url) {
        this.path = path;
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }
}

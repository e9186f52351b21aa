package com.obterex.sdk.img_loader.interfaces;

import com.obterex.sdk.img_loader.Request;

import java.io.File;

/**
 * Told when a request's network image has been downloaded into the disk cache.
 */
public interface OnDownloadComplete {
    void complete(Request request, File file);
}

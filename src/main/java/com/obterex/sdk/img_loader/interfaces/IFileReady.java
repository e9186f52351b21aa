package com.obterex.sdk.img_loader.interfaces;

import java.io.File;

/**
 * Receives the image of a request as a file (null when it could not be had).
 */
public interface IFileReady {
    void onReady(File file, String imgPath);
}

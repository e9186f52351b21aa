package com.obterex.sdk.img_loader.interfaces;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Disk cache of loaded images, one file per key.
 */
public interface ICache {
    /** The cached file of this key, or null when there is none. */
    File get(String key);

    /** Stores the stream's bytes under the key and returns the cached file. */
    File put(String key, InputStream in) throws IOException;
}

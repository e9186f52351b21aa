package com.obterex.sdk.img_loader;

import com.obterex.sdk.img_loader.interfaces.ICache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A disk cache kept as one file per key in the directory {@link #getCacheDir()} names. A file is
 * written under a temporary name first, so a broken download leaves no entry.
 */
public abstract class BaseCache implements ICache {

    /** The directory of this cache; null when there is none (nothing is then cached). */
    protected abstract File getCacheDir();

    @Override
    public File get(String key) {
        File dir = getCacheDir();
        if (dir == null) {
            return null;
        }
        File file = new File(dir, key);
        return file.isFile() && file.length() > 0 ? file : null;
    }

    @Override
    public File put(String key, InputStream in) throws IOException {
        File dir = getCacheDir();
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            throw new IOException("no cache directory: " + dir);
        }
        File tmp = new File(dir, key + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        File file = new File(dir, key);
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("cannot store " + file);
        }
        return file;
    }
}

package com.obterex.fpsharesdk.interfaces;

import androidx.core.content.FileProvider;

/**
 * Serves the copied share image to the app the user picks. Authority:
 * "<package name>.system.share.fileprovider" (see FileUtil.getUriForFile and the manifest).
 */
public class ShareFileProvider extends FileProvider {
}

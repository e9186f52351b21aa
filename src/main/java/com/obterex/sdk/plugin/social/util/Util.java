/*
 * Produces a shareable URI for an existing file. On Android N and above it comes from
 * SocialFileProvider, with read access granted to the given package; below that it is a plain file
 * URI. A null context, a null file or a missing file gives null.
 */
package com.obterex.sdk.plugin.social.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.obterex.sdk.plugin.social.provider.SocialFileProvider;

import java.io.File;

public class Util {
    public static Uri getFileUri(Context context, File file, String packageName) {
        Uri uri = null;
        if (context != null && file != null && file.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = SocialFileProvider.getUriForFile(context, SocialFileProvider.getAuthorities(context), file);
                if (packageName != null) {
                    context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } else {
                uri = Uri.fromFile(file);
            }
        }
        return uri;
    }
}

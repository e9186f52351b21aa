package com.obterex.sdk.plugin.social.provider;

import android.content.Context;

import androidx.core.content.FileProvider;

/**
 * Serves files handed to other apps by the social share helpers. Its authority must match the
 * manifest entry.
 */
public class SocialFileProvider extends FileProvider {
    private static final String AUTHORITY_PATH = ".social.fileprovider";

    public static String getAuthorities(Context context) {
        return context.getPackageName() + AUTHORITY_PATH;
    }
}

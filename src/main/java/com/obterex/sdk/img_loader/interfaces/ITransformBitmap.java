package com.obterex.sdk.img_loader.interfaces;

import android.graphics.Bitmap;

import com.obterex.sdk.img_loader.Request;

/**
 * Changes the decoded bitmap before it is cached and shown. The key tells transforms apart in the
 * memory cache key.
 */
public interface ITransformBitmap {
    String getKey(Request request);

    Bitmap transform(Request request, Bitmap bitmap);
}

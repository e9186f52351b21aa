package com.obterex.sdk.img_loader.interfaces;

import android.graphics.drawable.Drawable;

import com.obterex.sdk.img_loader.Request;

/**
 * Changes the drawable made from the image before it is shown. The key tells transforms apart in
 * the memory cache key.
 */
public interface ITransformDrawable {
    String getKey(Request request);

    Drawable transform(Request request, Drawable drawable);
}

package com.obterex.sdk.upload.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class ImageFactory {

    private ImageFactory() {
    }

    /**
     * Decodes the file at a power-of-two sample size, the largest that keeps both sides at or
     * above the requested size. Returns null when the file cannot be decoded.
     */
    public static Bitmap getSmallBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}

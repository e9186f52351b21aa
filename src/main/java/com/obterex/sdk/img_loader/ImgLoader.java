package com.obterex.sdk.img_loader;

/**
 * Entry of the image loader: {@code ImgLoader.load(source).placeholder(..).into(imageView)}.
 * A source is "android_asset://path", "http(s)://...", a file path (or "file://path"), or a
 * resource id.
 */
public final class ImgLoader {

    private ImgLoader() {
    }

    public static Request load(String source) {
        return new Request(source);
    }

    public static Request load(int resId) {
        return new Request(resId);
    }
}

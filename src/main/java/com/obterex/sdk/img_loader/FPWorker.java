/*
 * Runs each Request on a three-thread pool: first an optional placeholder, then either a file for
 * requests that want one, or a decoded, transformed bitmap. Decoded bitmaps are shared across
 * requests in the static MEMORY cache, and network and other non-file sources go through the
 * request's disk cache. Results reach the UI thread through deliver or onFileReady. deliver drops
 * a bitmap when the target view's tag is not this request, so a view shows nothing unless it is
 * tagged with the request. Any failure, thrown or a null decode, goes to failed, which offers the
 * error image or file.
 */
package com.obterex.sdk.img_loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.img_loader.interfaces.IWorker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a request on a small pool: shows the placeholder, takes the image from the memory cache
 * or its source (network images go through the disk cache), decodes it at the request's size,
 * transforms it and delivers it to the view or as a file on the UI thread. A failed load delivers
 * the error image. A view that has since been given another request is left alone.
 */
class FPWorker implements IWorker {

    /**
     * At most three loads run at once; further requests wait in submission order. Downloads, disk
     * I/O and decoding all happen on these threads.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);

    /** Decoded images by {@link Request#memoryCacheKey()}, up to an eighth of the heap. */
    static final LruCache<String, Bitmap> MEMORY =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8,
                    Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Sizes are counted in bytes against a capacity of one eighth of maxMemory.
                    // With a 256 MB heap the limit is 32 MB, and a 1000×1000 ARGB_8888 bitmap
                    // takes 4,000,000 bytes, so about eight fit.
                    return value.getByteCount();
                }
            };

    @Override
    public void startWork(final Request request) {
        // Resolved before queueing: the view's application context, or the SDK's app context when
        // there is no view.
        final Context context = context(request);
        POOL.execute(() -> {
            // Skipped when the final image is already in memory and the memory cache is used, so a
            // cached image is not briefly covered by the placeholder.
            if (request.mPlaceholder != null && request.mTargetView != null
                    && !(request.isUseMemoryCache() && MEMORY.get(request.memoryCacheKey()) != null)) {
                showPlaceholder(context, request);
            }
            load(context, request);
        });
    }

    private void showPlaceholder(Context context, Request request) {
        // Placeholders are cached under their own key, so each is decoded once and shared.
        Bitmap placeholder = MEMORY.get(request.placeholderKey());
        if (placeholder == null) {
            placeholder = decodeAny(context, request, request.mPlaceholder);
            if (placeholder != null) {
                MEMORY.put(request.placeholderKey(), placeholder);
            }
        }
        if (placeholder != null) {
            deliver(context, request, placeholder);
        }
    }

    private void load(Context context, Request request) {
        try {
            // File requests bypass the memory cache and decoding; the placeholder may still have
            // been shown.
            if (wantsFile(request)) {
                File file = sourceFile(context, request);
                ThreadUtil.runOnUI(() -> request.onFileReady(file));
                return;
            }
            String key = request.memoryCacheKey();
            // With the memory cache off the lookup is skipped, but a freshly decoded bitmap is
            // still stored below.
            Bitmap bitmap = request.isUseMemoryCache() ? MEMORY.get(key) : null;
            if (bitmap == null) {
                bitmap = decode(open(context, request), request);
                if (bitmap != null && request.mTransformBitmap != null) {
                    // The transformed bitmap is what gets cached under the key, so a later hit
                    // also skips the transform.
                    bitmap = request.mTransformBitmap.transform(request, bitmap);
                }
                if (bitmap != null) {
                    MEMORY.put(key, bitmap);
                }
            }
            if (bitmap == null) {
                // decode yields null when BitmapFactory cannot read the bytes; this is treated as
                // a failure without an exception.
                failed(context, request, null);
            } else {
                deliver(context, request, bitmap);
            }
        } catch (Exception e) {
            // Exceptions from opening, downloading, decoding or transforming all end here.
            failed(context, request, e);
        }
    }

    private void failed(Context context, Request request, Exception e) {
        FunLog.w("[FPWorker|load]==> failed: {0}", request, e);
        // For file requests the error source counts only as a File or a file-path string;
        // otherwise onFileReady receives null.
        if (wantsFile(request)) {
            File errorFile = null;
            if (request.mError instanceof File) {
                errorFile = (File) request.mError;
            } else if (request.mError instanceof String && request.isFromFile((String) request.mError)) {
                errorFile = new File(request.toFileName((String) request.mError));
            }
            final File file = errorFile;
            ThreadUtil.runOnUI(() -> request.onFileReady(file));
            return;
        }
        // Unlike placeholders, error images are decoded anew on every failure and are not cached.
        Bitmap error = request.mError == null ? null : decodeAny(context, request, request.mError);
        if (error != null) {
            deliver(context, request, error);
        }
    }

    /** The image as a file: a local file itself, a network image's disk cache file, else a copy. */
    private File sourceFile(Context context, Request request) throws IOException {
        String path = request.mImgPath;
        // A local file is returned as is, without a copy; a missing file throws, so failed runs.
        if (path != null && request.isFromFile(path)) {
            File file = new File(request.toFileName(path));
            if (!file.isFile()) {
                throw new IOException("no such file: " + file);
            }
            return file;
        }
        if (path != null && request.isFromNet(path)) {
            return download(request);
        }
        // Asset, resource and uri sources are copied into the disk cache under sourceKey on first
        // use and reused afterwards.
        File file = request.cache().get(request.sourceKey());
        if (file == null) {
            try (InputStream in = open(context, request)) {
                file = request.cache().put(request.sourceKey(), in);
            }
        }
        return file;
    }

    private File download(Request request) throws IOException {
        // A disk cache hit avoids the network; downloadComplete is called only after an actual
        // download.
        File file = request.cache().get(request.sourceKey());
        if (file != null) {
            return file;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(request.mImgPath).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            int code = conn.getResponseCode();
            // Any status outside 200–299, such as 304 or 404, becomes an IOException.
            if (code / 100 != 2) {
                throw new IOException("http " + code + " for " + request.mImgPath);
            }
            try (InputStream in = conn.getInputStream()) {
                file = request.cache().put(request.sourceKey(), in);
            }
        } finally {
            // The body has been read fully into the cache before the connection is closed here.
            conn.disconnect();
        }
        request.downloadComplete(file);
        return file;
    }

    /** A stream of the request's own image. */
    private InputStream open(Context context, Request request) throws IOException {
        String path = request.mImgPath;
        if (path != null && request.isFromNet(path)) {
            // Network images are read back from their disk cache file rather than from the
            // connection.
            return new FileInputStream(download(request));
        }
        // A uri takes precedence over a resource id or path.
        if (request.mImgUri != null) {
            InputStream in = context.getContentResolver().openInputStream(request.mImgUri);
            if (in == null) {
                throw new IOException("cannot open " + request.mImgUri);
            }
            return in;
        }
        if (!request.isValidSource()) {
            throw new IOException("no image source");
        }
        // A resource id takes precedence over the path.
        InputStream in = openLocal(context, request, request.mImgId != null ? request.mImgId : path);
        if (in == null) {
            throw new IOException("cannot open " + request);
        }
        return in;
    }

    /** An asset, file or resource id source; null for a network source. */
    private InputStream openLocal(Context context, Request request, Object source) throws IOException {
        if (request.isFromId(source)) {
            return context.getResources().openRawResource((Integer) source);
        }
        if (request.isFile(source)) {
            return new FileInputStream((File) source);
        }
        String path = String.valueOf(source);
        if (request.isFromAssets(path)) {
            return context.getAssets().open(request.toAssetsName(path));
        }
        if (request.isFromFile(path)) {
            return new FileInputStream(request.toFileName(path));
        }
        // Null for an unrecognized string such as a network URL; open turns this into an
        // IOException, and decodeAny into a null bitmap.
        return null;
    }

    /** Decodes a placeholder or error image (asset, file, resource id or network source). */
    private Bitmap decodeAny(Context context, Request request, Object source) {
        try {
            InputStream in;
            // Placeholder and error images from the network are fetched directly, with the
            // connection's default timeouts and no disk cache.
            if (source instanceof String && request.isFromNet((String) source)) {
                HttpURLConnection conn = (HttpURLConnection) new URL((String) source).openConnection();
                in = conn.getInputStream();
            } else {
                in = openLocal(context, request, source);
            }
            return in == null ? null : decode(in, request);
        } catch (Exception e) {
            FunLog.w("[FPWorker|decodeAny]==> cannot load {0}", source, e);
            return null;
        }
    }

    /** Decodes at the smallest power-of-two sample that keeps the request's size. */
    private Bitmap decode(InputStream in, Request request) throws IOException {
        byte[] data;
        try {
            // The whole stream is buffered because it is decoded twice: once for the bounds, once
            // for the pixels.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            data = out.toByteArray();
        } finally {
            in.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);
        int sample = 1;
        if (request.mWidth > 0 && request.mHeight > 0) {
            // Halves while both halved sides still reach the request. For a 1000×800 source and a
            // 200×150 request: 2 gives 500×400 and 4 gives 250×200, both big enough; 8 would give
            // 125 < 200, so sample is 4. A zero width or height skips sampling.
            while (options.outWidth / (sample * 2) >= request.mWidth
                    && options.outHeight / (sample * 2) >= request.mHeight) {
                sample *= 2;
            }
        }
        // A fresh Options object, so inJustDecodeBounds is no longer set.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        if (request.mBitmapConfig != null) {
            options.inPreferredConfig = request.mBitmapConfig;
        }
        return BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);
    }

    private void deliver(Context context, Request request, Bitmap bitmap) {
        ThreadUtil.runOnUI(() -> {
            View view = request.mTargetView;
            // The view has been given another request or none, so this result is dropped.
            if (view == null || view.getTag() != request) {
                return;
            }
            // The drawable path applies auto-mirroring and the drawable transform; a view that is
            // not an ImageView gets the image as its background.
            if (request.isAsDrawable()) {
                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                drawable.setAutoMirrored(request.mAutoMirrored);
                if (request.mTransformDrawable != null) {
                    drawable = request.mTransformDrawable.transform(request, drawable);
                }
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(drawable);
                } else {
                    view.setBackground(drawable);
                }
            } else if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(bitmap);
            } else {
                view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
            }
        });
    }

    /** A file is delivered for asFile() and for into(IFileReady). */
    private static boolean wantsFile(Request request) {
        return request.isAsFile() || request.mFileReady != null;
    }

    private static Context context(Request request) {
        // The application context of the view, not the view's own context.
        if (request.mTargetView != null) {
            return request.mTargetView.getContext().getApplicationContext();
        }
        return FunSdk.getAppContext();
    }
}

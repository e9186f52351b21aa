/*
 * Tests ImgLoader's request chain. Sources are assets, file paths, resource ids and http URLs.
 * Results go into views or come back as files. The tests also check the disk and memory caches,
 * transforms, placeholder and error images, and the argument checks made when a request is
 * submitted. Loading is asynchronous, so each test waits on a condition, and setup empties the
 * shared memory cache so bitmaps cached by one test cannot serve another.
 */
package com.obterex.sdk.img_loader;

import static com.obterex.fpsdk.notice.NoticeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obterex.fpsdk.notice.NoticeTestSupport;
import com.obterex.sdk.img_loader.interfaces.ITransformBitmap;
import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ImgLoaderTest {
    private static final String ASSET = "android_asset://fp_cms/fp__cms_loading.png";
    private Activity activity;

    @Before
    public void setUp() {
        activity = NoticeTestSupport.activity();
        // The memory cache is static, so a bitmap from an earlier test could otherwise satisfy a
        // load and hide a transform call.
        FPWorker.MEMORY.evictAll();
    }

    /** An image view on screen, as the loader's views are (an unsized one is loaded after layout). */
    private ImageView shown() {
        ImageView view = new ImageView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        return view;
    }

    /**
     * Reads the asset's raw bytes so the same image can be written to a file and served over http.
     */
    private byte[] png() throws Exception {
        try (InputStream in = activity.getAssets().open("fp_cms/fp__cms_loading.png")) {
            return in.readAllBytes();
        }
    }

    @Test
    public void loadsEverySourceIntoViewsAndFiles() throws Exception {
        // Asset, as a mirrored drawable (the loading view's call).
        ImageView asset = new ImageView(activity);
        ImgLoader.load(ASSET).asDrawable().autoMirrored().size(24).into(asset);
        waitFor(() -> asset.getDrawable() != null);
        assertTrue(asset.getDrawable().isAutoMirrored());
        // size(24) scales the decoded bitmap to 24 px wide.
        assertEquals(24, ((BitmapDrawable) asset.getDrawable()).getBitmap().getWidth());

        // File path and resource id, as bitmaps.
        File file = new File(activity.getCacheDir(), "img.png");
        Files.write(file.toPath(), png());
        ImageView fromFile = new ImageView(activity);
        ImgLoader.load("file://" + file.getPath()).asBitmap().size(48).into(fromFile);
        ImageView fromId = new ImageView(activity);
        ImgLoader.load(android.R.drawable.star_on).size(16).into(fromId);
        waitFor(() -> fromFile.getDrawable() != null && fromId.getDrawable() != null);

        // http: downloaded once into the disk cache, then served from it.
        AtomicInteger hits = new AtomicInteger();
        byte[] body = png();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            // The handler sends the image body with any status; only /a.png gets 200, so other
            // paths are failures the loader must treat as missing.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/a.png") ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
        try {
            AtomicReference<File> downloaded = new AtomicReference<>();
            ImageView net = shown();
            // This load also stores the download in the disk cache and reports the saved file.
            ImgLoader.load(url).setOnDownloadComplete((r, f) -> downloaded.set(f)).into(net);
            waitFor(() -> net.getDrawable() != null);
            assertNotNull(downloaded.get());
            AtomicReference<File> asFile = new AtomicReference<>();
            ImgLoader.load(url).asFile().into((f, path) -> asFile.set(f));
            waitFor(() -> asFile.get() != null);
            // A file request for the same URL gets the same cached file.
            assertEquals(downloaded.get(), asFile.get());
            // Only one request reached the server, so the second load came from disk.
            assertEquals(1, hits.get());

            // A missing image shows the placeholder, then the error image.
            java.util.List<Bitmap> shownImages = new java.util.ArrayList<>();
            // Records the bitmap of every drawable set, in order. The cast assumes each one is a
            // BitmapDrawable.
            ImageView missing = new ImageView(activity) {
                @Override
                public void setImageDrawable(Drawable drawable) {
                    super.setImageDrawable(drawable);
                    shownImages.add(((BitmapDrawable) drawable).getBitmap());
                }
            };
            // Appending "x" makes the path /a.pngx, which gets a 404.
            ImgLoader.load(url + "x").placeholder(ASSET).error(android.R.drawable.star_off).size(30).into(missing);
            waitFor(() -> shownImages.size() == 2);
            // The first image shown is the placeholder's memory-cached bitmap. Its key is built
            // from a request with a different URL, so the same placeholder gives the same key.
            assertSame(FPWorker.MEMORY.get(ImgLoader.load(url).placeholder(ASSET).placeholderKey()),
                    shownImages.get(0));
            // The second image is the error image, a separate bitmap.
            assertNotSame(shownImages.get(0), shownImages.get(1));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void memoryCacheAndTransforms() throws Exception {
        AtomicInteger transforms = new AtomicInteger();
        // Counts how often it runs and returns a bitmap half the input's width and height.
        ITransformBitmap half = new ITransformBitmap() {
            @Override
            public String getKey(Request request) {
                return "half";
            }

            @Override
            public Bitmap transform(Request request, Bitmap bitmap) {
                transforms.incrementAndGet();
                return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
            }
        };
        ImageView first = shown();
        ImageView second = shown();
        Request a = ImgLoader.load(ASSET).transformBitmap(half).useMemoryCache();
        a.into(first);
        waitFor(() -> first.getDrawable() != null);
        Request b = ImgLoader.load(ASSET).transformBitmap(half).useMemoryCache();
        b.into(second);
        waitFor(() -> second.getDrawable() != null);
        // Equal sources and the same transform key give equal memory cache keys.
        assertEquals(a.memoryCacheKey(), b.memoryCacheKey());
        // The second view gets the very same bitmap object from memory, and the transform ran
        // once.
        assertSame(((BitmapDrawable) first.getDrawable()).getBitmap(), ((BitmapDrawable) second.getDrawable()).getBitmap());
        assertEquals(1, transforms.get());
        // After halving, the bitmap is 24 px wide.
        assertEquals(24, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void requestSizeAndTypeChecks() {
        // An explicit size loses the view's padding.
        View padded = new View(activity);
        padded.setPadding(10, 10, 10, 10);
        Request sized = ImgLoader.load(ASSET).size(200, 120);
        sized.into(padded);
        // Padding is taken off both sides: 200 − 10 − 10 = 180 and 120 − 10 − 10 = 100.
        assertEquals(180, sized.mWidth);
        assertEquals(100, sized.mHeight);

        // Mirroring and drawable transforms need a drawable result.
        try {
            // fail() is reached only if the chain throws no IllegalArgumentException, so a file
            // result with mirroring must be rejected.
            ImgLoader.load(ASSET).autoMirrored().asFile().submit();
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            ImgLoader.load(ASSET).transformDrawable(new ITransformDrawable() {
                @Override
                public String getKey(Request request) {
                    return "d";
                }

                @Override
                public Drawable transform(Request request, Drawable drawable) {
                    return drawable;
                }
            }).asBitmap().submit();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}

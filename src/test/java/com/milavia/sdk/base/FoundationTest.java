/*
 * Exercises two base SDK parts under Robolectric. The first is FunViewManager's stacking of
 * overlays by group and view id, with back-press handling. The second is FunHttpHelper's
 * synchronous sending of JSON, deflate-encoded and multipart bodies to a local JDK HttpServer. The
 * handler records each request's content type and decoded body in one shared builder, and the
 * assertions read that record only after the server has been stopped.
 */
package com.milavia.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.milavia.sdk.base.http.FunMultiFormBody;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.InflaterInputStream;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    /**
     * A minimal FunViewGroup in group "g" whose id and cancelable flag the test chooses, so two
     * overlays can share a group and differ only in whether back may close them.
     */
    static class Overlay extends FunViewGroup<Overlay> {
        Overlay(Activity activity, String id, boolean cancelable) {
            super(activity);
            setGroupAndViewId("g", id).setCancelable(cancelable);
        }
    }

    @Test
    public void backClosesTopCancelableOverlayOnly() {
        // FunSdk needs a current activity before showView, because the overlays are attached to
        // that activity's content frame.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        Overlay below = new Overlay(activity, "below", true);
        Overlay top = new Overlay(activity, "top", false);
        FunViewManager.showView(below);
        FunViewManager.showView(top);
        // Back is consumed by removing the cancelable overlay 'below', although 'top' was shown
        // after it, because 'top' is not cancelable. With no cancelable overlay left, a second
        // back press is not consumed.
        assertTrue(FunViewManager.isConsumeBackPressed());
        assertNull(below.getParent());
        assertEquals(content, top.getParent());
        assertFalse(FunViewManager.isConsumeBackPressed());
        // Showing a view under a group and id already on screen replaces it.
        Overlay again = new Overlay(activity, "top", true);
        FunViewManager.showView(again);
        assertNull(top.getParent());
        // Closing group "g" removes the replacement overlay too, which leaves the content frame
        // with no children.
        FunViewManager.closeAllView("g");
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void httpBodiesReachTheServerAsSent() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StringBuilder seen = new StringBuilder();
        server.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            // A request that declares deflate encoding is inflated before it is recorded, so the
            // assertions compare plain text. Any other body is read as UTF-8.
            String text = "deflate".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))
                    ? inflate(body) : new String(body, StandardCharsets.UTF_8);
            seen.append(type).append('|').append(text).append('\n');
            byte[] reply = "{\"ok\":1}".getBytes(StandardCharsets.UTF_8);
            // The path /missing answers 404 but still sends the JSON reply, so a body alone does
            // not make a response count as successful.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            FunResponse json = FunHttpHelper.sendSync(new FunRequest.Builder().url(base + "/j")
                    .post(FunRequestBody.createJsonBody("{\"a\":1}")).build());
            assertTrue(json.isSuccessful());
            assertEquals("OK", json.msg());
            assertEquals(1, json.bodyJson().optInt("ok"));
            // The declared deflate header makes the handler inflate this body. The checks further
            // down expect the two decoded lines and an octet-stream content type.
            FunHttpHelper.sendSync(new FunRequest.Builder().url(base + "/z").addHeader("Content-Encoding", "deflate")
                    .post(FunRequestBody.createGzipBody("line1\nline2")).build());
            File file = File.createTempFile("img", ".png");
            Files.write(file.toPath(), "PNGDATA".getBytes(StandardCharsets.UTF_8));
            FunResponse missing = FunHttpHelper.sendSync(new FunRequest.Builder().url(base + "/missing")
                    .post(new FunMultiFormBody.Builder().add("name", "v")
                            .addFile("file", file, FunMultiFormBody.FileContentType.IMAGE).build()).build());
            assertFalse(missing.isSuccessful());
            assertEquals(404, missing.httpCode());
        } finally {
            server.stop(0);
        }
        // Each record is "type|text" followed by a newline, so the two-line decoded body splits
        // into two entries: "application/octet-stream|line1", then a bare "line2".
        String[] lines = seen.toString().split("\n");
        assertEquals("application/json; charset=utf-8|{\"a\":1}", lines[0]);
        assertEquals("application/octet-stream|line1", lines[1]);
        assertEquals("line2", lines[2]);
        assertTrue(seen.toString().contains("name=\"file\"; filename=\""));
        assertTrue(seen.toString().contains("Content-Type: image/*\r\n\r\nPNGDATA\r\n"));
    }

    /**
     * Inflates zlib-wrapped deflate data into UTF-8 text. Input that is not such data throws an
     * IOException out of the handler.
     */
    private static String inflate(byte[] body) throws java.io.IOException {
        try (InputStream in = new InflaterInputStream(new java.io.ByteArrayInputStream(body))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}

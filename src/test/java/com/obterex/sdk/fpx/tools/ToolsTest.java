/*
 * Tests the tools module in two ways. First, its setup asks a tools server, set through the
 * config's http_domain, for client IP info, and FPX later returns that answer as a string. Second,
 * the screenshot helper reports both a screenshot the system saved to the media store and one it
 * captures itself. A fake media provider stands in for the media store by answering every query
 * with one fresh image row.
 */
package com.obterex.sdk.fpx.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.obterex.game.GameActivity;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.tools.ScreenShot.ScreenShotHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /** The media store, holding one image the system just saved as a screenshot. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"/sdcard/Pictures/Screenshots/Screenshot_1.png", System.currentTimeMillis() / 1000});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void initAsksTheToolsServerForClientIpInfoAndKeepsIt() throws Exception {
        // Port 0 picks a free port; it is put into the tools domain below.
        com.sun.net.httpserver.HttpServer server = StubServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            String config = "{\"fpx_config\":{\"app_id\":\"42\"},\"http_domain\":{\"tools\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "\"},\"wrappers\":[{\"type\":\"tools\",\"wrapper_class_name\":\""
                    + ToolsWrapper.class.getName() + "\"}]}";
            BaseWrapperManager.getInstance().attachConfig(app, app, config);
            FPX.init(new HashMap<>(), (module, function, code, message, data) -> { });
            // The module keeps the answer (from an earlier start too); wait for this server's one.
            String info = "";
            // Polls up to 100 times, 50 ms apart, for about 5 s in all. If no answer for app 42
            // arrives, the parse or the asserts below fail.
            for (int i = 0; i < 100 && !info.contains("\"42\""); i++) {
                Thread.sleep(50);
                info = FPX.callString("tools", "getClientIPInfo", new HashMap<>());
            }
            JSONObject json = new JSONObject(info);
            assertEquals("127.0.0.1", json.getString("ip"));
            assertEquals("42", json.getString("app_id"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void screenShotsAreWatchedAfterPermissionAndCaptured() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The media-read permission is granted before the listener is registered.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Registering under MediaStore.AUTHORITY sends the helper's media queries to the fake
        // provider.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        List<String> shots = new ArrayList<>();
        ScreenShotHelper.getInstance().registerScreenShotListener(shots::add);
        // Lets the registration work queued on the main looper run before a change is reported.
        shadowOf(Looper.getMainLooper()).idle();

        // Reporting a change on the external images URI makes the helper query the provider and
        // pass its path to the listener.
        game.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        ScreenShotHelper.getInstance().screenShot();
        // Two paths are expected, in order: the provider's screenshot first, then the helper's own
        // capture, written as a non-empty file.
        assertEquals(2, shots.size());
        assertEquals("/sdcard/Pictures/Screenshots/Screenshot_1.png", shots.get(0));
        assertTrue(new File(shots.get(1)).length() > 0);
    }
}

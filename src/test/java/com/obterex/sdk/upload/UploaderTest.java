/*
 * Exercises Uploader against a local HTTP server. setUp starts StubServer on a free port and
 * writes a small file into the Robolectric app's files directory, and each upload test sends that
 * file through uploadImage or uploadAvatar. Two helpers turn the asynchronous listener into one
 * string of its arguments joined by spaces, so each outcome is checked as text such as "true 0
 * ok". Other tests check the URLs and md5 author value the Config classes build, and that
 * ImageFactory scales a PNG down.
 */
package com.obterex.sdk.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.obterex.sdk.upload.avatar.Avatar;
import com.obterex.sdk.upload.image.Image;
import com.obterex.sdk.upload.utils.ImageFactory;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UploaderTest {
    private static final String APP_KEY = "fpx-demo-upload-key";
    private HttpServer server;
    private String base;
    private File file;

    @Before
    public void setUp() throws Exception {
        int port;
        // Binding port 0 and then closing the socket yields a free port number, which StubServer
        // then listens on and base points at.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = StubServer.start(port);
        base = "http://127.0.0.1:" + port;
        file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "avatar.jpg");
        // The bytes include CR LF and a double dash. The round trip in
        // uploadImageStoresTheFileUnderAUrl compares them byte for byte, so any change to them on
        // the way fails that test.
        Files.write(file.toPath(), "jpeg bytes \r\n--".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Image.Config image(String baseUrl, String appKey) {
        Image.Config cfg = new Image.Config();
        cfg.baseUrl = baseUrl;
        cfg.appId = "10001";
        cfg.appKey = appKey;
        return cfg;
    }

    private Avatar.Config avatar(String baseUrl) {
        return fill(new Avatar.Config(), baseUrl);
    }

    /**
     * Fills the fields that both upload kinds share. APP_KEY is the key the stub server accepts;
     * with "wrong" as the key, it answers 1001.
     */
    private Avatar.Config fill(Avatar.Config cfg, String baseUrl) {
        cfg.baseUrl = baseUrl;
        cfg.appId = "10001";
        cfg.appKey = APP_KEY;
        cfg.accountId = "a1";
        cfg.channelId = "1001";
        cfg.roleId = "r1";
        cfg.serverId = "s1";
        return cfg;
    }

    private String uploadImage(Image.Config cfg) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        // The listener's arguments are joined with spaces, so a null data becomes the text "null",
        // as in the 1001 case. get waits at most 10 seconds and throws TimeoutException if the
        // listener is never called.
        Uploader.uploadImage(cfg, file, (ok, code, msg, data) -> result.complete(ok + " " + code + " " + msg + " " + data));
        return result.get(10, TimeUnit.SECONDS);
    }

    private String uploadAvatar(Avatar.Config cfg) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        Uploader.uploadAvatar(cfg, file, (ok, code, msg) -> result.complete(ok + " " + code + " " + msg));
        return result.get(10, TimeUnit.SECONDS);
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // %032x pads the result to 32 hex digits because BigInteger drops leading zeros. For
        // example, a digest whose first byte is 0x0a prints as "0a" followed by the rest, not "a"
        // followed by the rest.
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void uploadImageStoresTheFileUnderAUrl() throws Exception {
        String result = uploadImage(image(base, APP_KEY));
        assertTrue(result, result.startsWith("true 0 ok {"));
        // The JSON in data carries the stored file's url. Reading that url back must give the same
        // bytes that were uploaded.
        String url = new JSONObject(result.substring(result.indexOf('{'))).getString("url");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void uploadAvatarReportsTheServerCode() throws Exception {
        assertEquals("true 0 ok", uploadAvatar(avatar(base)));
    }

    @Test
    public void uploadSuccessRules() throws Exception {
        // A wrong key fails the md5 Authorization check.
        assertEquals("false 1001 authorization failed null", uploadImage(image(base, "wrong")));
        // Avatar fields that do not match the signed payload.
        Avatar.Config forged = fill(new Avatar.Config() {
            @Override
            public String payload() {
                return "signed-for-other-fields";
            }
        }, base);
        assertEquals("false 1003 payload does not match the role fields", uploadAvatar(forged));

        // Code 0 with empty data is a failed image upload; a reply without a code gives -1.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // This server answers any path ending in "img" with code 0 and an empty data object. Every
        // other path gets "{}", a reply with no code.
        plain.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            byte[] body = (ex.getRequestURI().getPath().endsWith("img") ? "{\"code\":0,\"msg\":\"ok\",\"data\":{}}" : "{}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        plain.start();
        String plainUrl = "http://127.0.0.1:" + plain.getAddress().getPort();
        assertEquals("false 0 ok {}", uploadImage(image(plainUrl, APP_KEY)));
        assertEquals("false -1 ", uploadAvatar(avatar(plainUrl)));
        plain.stop(0);
        // No server: the transport failure code.
        assertTrue(uploadAvatar(avatar(plainUrl)).startsWith("false -1 "));
        // A file that cannot be read: the listener hears the failure.
        assertTrue(file.delete());
        assertTrue(uploadImage(image(base, APP_KEY)).startsWith("false -1 httpCode: -1, msg: cannot read "));
        assertTrue(uploadAvatar(avatar(base)).startsWith("false -1 httpCode: -1, msg: cannot read "));
    }

    @Test
    public void configUrlsAndAuthor() throws Exception {
        assertEquals("http://h/api/upload/img", image("http://h", "k").uploadImage());
        assertEquals("http://h/api/upload/img", image("http://h/", "k").uploadImage());
        assertEquals("http://h/api/upload/avatar", avatar("http://h").uploadAvatar());
        assertEquals("http://h/api/upload/avatar", avatar("http://h/").uploadAvatar());
        // author(timestamp) must equal the lower-case hex md5 of app_id, timestamp and app_key
        // joined in this order. The value is the same for both config types.
        String expected = md5("app_id=10001&timestamp=1700000000&app_key=" + APP_KEY);
        assertEquals(expected, image("http://h", APP_KEY).author(1700000000L));
        assertEquals(expected, avatar("http://h").author(1700000000L));
        // toString shows the key as "***", so logging a config does not print appKey.
        assertTrue(avatar("http://h").toString().contains("appKey='***'"));
    }

    @Test
    public void getSmallBitmapSamplesDownToTheRequestedSize() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(1072, 340, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 1072 x 340 PNG, asked for at 536 x 170 (exactly half on each side), must come back at
        // exactly that size.
        Bitmap small = ImageFactory.getSmallBitmap(png.getPath(), 536, 170);
        assertEquals(536, small.getWidth());
        assertEquals(170, small.getHeight());
    }
}

/*
 * Stand-in for the upload server: POST /api/upload/img and /api/upload/avatar take a multipart
 * "image" file, check the md5 Authorization over app_id, Timestamp and the app key, store the file
 * in memory and answer its URL; GET /files/<name> serves stored files back.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class UploadRoutes {
    /** The app key the clients sign with (the share module's "appKey" setting). */
    static final String APP_KEY = "fpx-demo-upload-key";
    private static final long MAX_CLOCK_SKEW_SECONDS = 300;

    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final Map<String, String> TYPES = new ConcurrentHashMap<>();

    private UploadRoutes() {
    }

    static void register(HttpServer server) {
        server.createContext("/api/upload/img", ex -> upload(ex, false));
        server.createContext("/api/upload/avatar", ex -> upload(ex, true));
        server.createContext("/files/", UploadRoutes::serve);
    }

    private static void upload(HttpExchange ex, boolean avatar) throws IOException {
        byte[] body = StubServer.bodyBytes(ex);
        if (!"POST".equals(ex.getRequestMethod())) {
            StubServer.json(ex, 405, fail(405, "POST only"));
            return;
        }
        if (!authorized(ex)) {
            StubServer.json(ex, 403, fail(1001, "authorization failed"));
            return;
        }
        Map<String, String> fields = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            StubServer.json(ex, 400, fail(1002, "multipart body expected"));
            return;
        }
        parseMultipart(body, type.substring(b + 9).replace("\"", "").trim(), fields, fileNames, files);
        byte[] image = files.get("image");
        if (image == null || image.length == 0) {
            StubServer.json(ex, 400, fail(1002, "image file missing"));
            return;
        }
        if (avatar) {
            String expected = md5("account_id=" + fields.get("account_id") + "&channel_id=" + fields.get("channel_id")
                    + "&role_id=" + fields.get("role_id") + "&server_id=" + fields.get("server_id") + "&app_key=" + APP_KEY);
            if (!expected.equalsIgnoreCase(String.valueOf(fields.get("payload")))) {
                StubServer.json(ex, 200, fail(1003, "payload does not match the role fields"));
                return;
            }
        }
        String fileName = fileNames.get("image");
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String name = md5(image) + (dot < 0 ? "" : fileName.substring(dot).toLowerCase());
        FILES.put(name, image);
        TYPES.put(name, name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg");
        String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/" + name;
        StubServer.json(ex, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"url\":\"" + url + "\",\"md5\":\""
                + md5(image) + "\",\"size\":" + image.length + "}}");
    }

    private static void serve(HttpExchange ex) throws IOException {
        StubServer.bodyBytes(ex);
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] data = FILES.get(name);
        if (data == null) {
            StubServer.reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.reply(ex, 200, TYPES.get(name), data);
        }
    }

    /** Whether a URL this server gave out names a stored file. */
    static boolean isStored(String url) {
        int i = url == null ? -1 : url.indexOf("/files/");
        return i >= 0 && FILES.containsKey(url.substring(i + "/files/".length()));
    }

    /** Authorization must be md5("app_id=<X-Upload-AppID>&timestamp=<Timestamp>&app_key=<key>"). */
    static boolean authorized(HttpExchange ex) {
        String appId = ex.getRequestHeaders().getFirst("X-Upload-AppID");
        String timestamp = ex.getRequestHeaders().getFirst("Timestamp");
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        if (appId == null || timestamp == null || authorization == null) {
            return false;
        }
        try {
            long skew = Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(timestamp));
            if (skew > MAX_CLOCK_SKEW_SECONDS) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return md5("app_id=" + appId + "&timestamp=" + timestamp + "&app_key=" + APP_KEY).equalsIgnoreCase(authorization);
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields,
                                       Map<String, String> fileNames, Map<String, byte[]> files) {
        // ISO-8859-1 maps each byte to one char, so file bytes survive the round trip.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attr(head, "name");
            if (name == null) {
                continue;
            }
            String fileName = attr(head, "filename");
            if (fileName != null) {
                fileNames.put(name, fileName);
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
            if (i < 0) {
                return null;
            }
            i -= 1;
        }
        int start = i + key.length() + 4;
        int end = head.indexOf('"', start);
        return end < 0 ? null : head.substring(start, end);
    }

    static String fail(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}";
    }

    static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the notice server. It holds notices per type (1 before login, 2 in game) and channel; channel "*"
 * serves every channel without its own notice.
 * - POST /sdk/announce: a JSON body signed in the AUTH header (HMAC-SHA256 of the body text, lower
 *   hex, key "YOUR_HMAC_KEY") and, when sent, Sec-Tag "game_project-v1". Answers
 *   {"code":0,"data":{"open":live,"announce_md5":md5 of the content}}; with no notice for the type
 *   and channel, open is false and the md5 "". A bad signature answers HTTP 401, a body without
 *   type, channel or game_project code 1001.
 * - GET /?type=..&channel=..: the notice page the notice window loads (the query the SDK adds).
 */
public final class NoticeRoutes {
    static final String HMAC_KEY = "YOUR_HMAC_KEY";

    private static final Map<String, String[]> NOTICES = new HashMap<>();

    static {
        reset();
    }

    private NoticeRoutes() {
    }

    /** Puts back the two notices every channel starts with. */
    public static synchronized void reset() {
        NOTICES.clear();
        setNotice("*", 1, "Welcome! Server maintenance is over and the new season has begun.", true);
        setNotice("*", 2, "Event: log in for seven days to earn the season reward.", true);
    }

    /** Sets the notice of a type and channel ("*" for all): its content and whether it is live. */
    public static synchronized void setNotice(String channel, int type, String content, boolean live) {
        NOTICES.put(channel + "/" + type, new String[]{content, String.valueOf(live)});
    }

    private static synchronized String[] notice(String channel, String type) {
        String[] n = NOTICES.get(channel + "/" + type);
        return n != null ? n : NOTICES.get("*/" + type);
    }

    static void register(HttpServer server) {
        server.createContext("/sdk/announce", NoticeRoutes::announce);
        server.createContext("/", NoticeRoutes::page);
    }

    private static void announce(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            StubServer.json(ex, 405, "{\"code\":405,\"msg\":\"POST only\"}");
            return;
        }
        String body = StubServer.body(ex);
        String auth = ex.getRequestHeaders().getFirst("AUTH");
        String project = field(body, "game_project");
        // A JDK client drops "Sec-" headers, so the tag is checked only when it arrives.
        String tag = ex.getRequestHeaders().getFirst("Sec-Tag");
        if (auth == null || !auth.equals(hmac(body)) || (tag != null && !tag.equals(project + "-v1"))) {
            StubServer.json(ex, 401, "{\"code\":401,\"msg\":\"bad signature\"}");
            return;
        }
        String type = field(body, "type");
        String channel = field(body, "channel");
        if (type.isEmpty() || channel.isEmpty() || project.isEmpty()) {
            StubServer.json(ex, 200, "{\"code\":1001,\"msg\":\"type, channel and game_project are required\"}");
            return;
        }
        String[] n = notice(channel, type);
        boolean open = n != null && Boolean.parseBoolean(n[1]);
        String md5 = n == null ? "" : md5(n[0]);
        StubServer.json(ex, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"open\":" + open
                + ",\"announce_md5\":\"" + md5 + "\"}}");
    }

    private static void page(HttpExchange ex) throws IOException {
        if (!"/".equals(ex.getRequestURI().getPath())) {
            StubServer.reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        String[] n = notice(param(query, "channel"), param(query, "type"));
        String text = n == null ? "No notice." : n[0].replace("&", "&amp;").replace("<", "&lt;");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Notice</title></head>"
                + "<body onload=\"location.href='/fp_closeLoading'\"><p>" + text + "</p>"
                + "<a href=\"/fp_closeH5View\">Close</a></body></html>";
        StubServer.reply(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A top-level "key": value of the flat request body (string or number), or "". */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(\"([^\"]*)\"|[-0-9.]+)").matcher(json);
        if (!m.find()) {
            return "";
        }
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static String param(String query, String key) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1);
            }
        }
        return "";
    }

    private static String hmac(String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(HMAC_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}

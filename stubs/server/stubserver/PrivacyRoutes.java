package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the privacy server.
 * - POST /api/privacy/privacy {"app_id", "lang", ...}: {"code":0,"data":{"id": version, the five
 *   "*_link"s}}; the version is held per app id (1 at first), the links point at this server's
 *   pages for that app id and language. No app id: code 1001.
 * - POST /api/privacy/relieve_account {"app_id", "account_id", "session_key"}: cancels the pending
 *   deletion of the account, code 0; a missing field answers code 1001.
 * - GET /privacy/page/DOC and GET /privacy/delete_account?...: plain pages; the delete page's button
 *   goes to a URL holding "deleteAccountSuccess", its back link to "fp_closeH5View".
 */
final class PrivacyRoutes {
    private static final String[] DOCS = {"user_agreement", "privacy_agreement", "children_agreement",
            "third_agreement", "secrecy_agreement"};
    private static final Map<String, Integer> VERSIONS = new ConcurrentHashMap<>();

    private PrivacyRoutes() {
    }

    static void register(HttpServer server) {
        server.createContext("/api/privacy/privacy", ex -> {
            if (!post(ex)) {
                return;
            }
            String body = StubServer.body(ex);
            String appId = field(body, "app_id");
            if (appId.isEmpty()) {
                StubServer.json(ex, 200, "{\"code\":1001,\"msg\":\"app_id is required\"}");
                return;
            }
            int version = VERSIONS.computeIfAbsent(appId, k -> 1);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/privacy/page/";
            StringBuilder data = new StringBuilder("{\"id\":").append(version);
            for (String doc : DOCS) {
                data.append(",\"").append(doc).append("_link\":\"").append(base).append(doc)
                        .append("?app_id=").append(appId).append("&lang=").append(field(body, "lang")).append('"');
            }
            StubServer.json(ex, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}}");
        });
        server.createContext("/api/privacy/relieve_account", ex -> {
            if (!post(ex)) {
                return;
            }
            String body = StubServer.body(ex);
            String accountId = field(body, "account_id");
            if (field(body, "app_id").isEmpty() || accountId.isEmpty() || field(body, "session_key").isEmpty()) {
                StubServer.json(ex, 200, "{\"code\":1001,\"msg\":\"app_id, account_id and session_key are required\"}");
                return;
            }
            StubServer.json(ex, 200, "{\"code\":0,\"msg\":\"deletion of account " + accountId + " cancelled\"}");
        });
        server.createContext("/privacy/page/", ex -> {
            String doc = ex.getRequestURI().getPath().substring("/privacy/page/".length());
            html(ex, "<h1>" + doc.replace('_', ' ') + "</h1><p>Stand-in " + doc + " text.</p>");
        });
        server.createContext("/privacy/delete_account", ex -> html(ex,
                "<h1>Delete account</h1><p>Your account and its game data will be deleted.</p>"
                        + "<p><a href=\"/privacy/delete_account?deleteAccountSuccess=1\">Delete</a></p>"
                        + "<p><a href=\"/privacy/delete_account?fp_closeH5View=1\">Back</a></p>"));
    }

    private static boolean post(HttpExchange ex) throws IOException {
        if ("POST".equals(ex.getRequestMethod())) {
            return true;
        }
        StubServer.json(ex, 405, "{\"code\":405,\"msg\":\"POST only\"}");
        return false;
    }

    private static void html(HttpExchange ex, String content) throws IOException {
        StubServer.reply(ex, 200, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><body>" + content + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** The string value of a top-level "key":"value" pair, or "" (values here hold no quotes). */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }
}

/*
 * Stand-in for the share server: POST /api/share/page (signed like the uploads) takes the URL of
 * an image stored by the upload routes and answers the URL of a page that shows it; GET
 * /share/<id> serves that page.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ShareRoutes {
    private static final Map<String, String[]> PAGES = new ConcurrentHashMap<>();

    private ShareRoutes() {
    }

    static void register(HttpServer server) {
        server.createContext("/api/share/page", ShareRoutes::page);
        server.createContext("/share/", ShareRoutes::show);
    }

    private static void page(HttpExchange ex) throws IOException {
        String body = StubServer.body(ex);
        if (!UploadRoutes.authorized(ex)) {
            StubServer.json(ex, 403, UploadRoutes.fail(1001, "authorization failed"));
            return;
        }
        String imageUrl = str(body, "image_url");
        if (!UploadRoutes.isStored(imageUrl)) {
            StubServer.json(ex, 200, UploadRoutes.fail(1004, "image is not an uploaded file"));
            return;
        }
        String id = UploadRoutes.md5(imageUrl).substring(0, 12);
        PAGES.put(id, new String[]{imageUrl, str(body, "title"), str(body, "description")});
        String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/share/" + id;
        StubServer.json(ex, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"share_url\":\"" + url
                + "\",\"image_url\":\"" + imageUrl + "\"}}");
    }

    private static void show(HttpExchange ex) throws IOException {
        StubServer.bodyBytes(ex);
        String[] page = PAGES.get(ex.getRequestURI().getPath().substring("/share/".length()));
        if (page == null) {
            StubServer.reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta property=\"og:title\" content=\"" + esc(page[1]) + "\">"
                + "<meta property=\"og:description\" content=\"" + esc(page[2]) + "\">"
                + "<meta property=\"og:image\" content=\"" + esc(page[0]) + "\">"
                + "<title>" + esc(page[1]) + "</title></head><body><h1>" + esc(page[1]) + "</h1><p>"
                + esc(page[2]) + "</p><img src=\"" + esc(page[0]) + "\"></body></html>";
        StubServer.reply(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The string value of a top-level key in a flat JSON object ("" when absent). */
    private static String str(String json, String key) {
        int i = json.indexOf("\"" + key + "\"");
        if (i < 0) {
            return "";
        }
        i = json.indexOf(':', i + key.length() + 2);
        while (i >= 0 && ++i < json.length() && json.charAt(i) == ' ') {
            // skip spaces
        }
        if (i < 0 || i >= json.length() || json.charAt(i) != '"') {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (i++; i < json.length() && json.charAt(i) != '"'; i++) {
            char c = json.charAt(i);
            if (c == '\\' && i + 1 < json.length()) {
                c = json.charAt(++i);
                if (c == 'u' && i + 4 < json.length()) {
                    c = (char) Integer.parseInt(json.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

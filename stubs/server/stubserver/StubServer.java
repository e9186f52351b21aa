/*
 * Stand-in for the SDK's servers (notice, privacy, device, BI log, upload, share, order, account,
 * client IP). One JDK HttpServer on 127.0.0.1 with in-memory state; each area adds its routes in
 * start(). Run: java stubserver.StubServer [port] (default 18080).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final int DEFAULT_PORT = 18080;

    private StubServer() {
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Each area registers its handlers here.
        ToolsRoutes.register(server);
        PayRoutes.register(server);
        LogRoutes.register(server);
        PrivacyRoutes.register(server);
        NoticeRoutes.register(server);
        UploadRoutes.register(server);
        ShareRoutes.register(server);
        DeviceRoutes.register(server);
        AccountRoutes.register(server);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stub server on " + server.getAddress());
    }

    static byte[] bodyBytes(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(bodyBytes(ex), StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange ex, int code, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    static void json(HttpExchange ex, int code, String json) throws IOException {
        reply(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** A route's JSON answer, or 404 where the route has none (null). */
    static void answer(HttpExchange ex, String answer) throws IOException {
        if (answer == null) {
            json(ex, 404, "{\"code\":404,\"msg\":\"unknown path\"}");
        } else {
            json(ex, 200, answer);
        }
    }
}

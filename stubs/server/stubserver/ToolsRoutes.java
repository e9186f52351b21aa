/*
 * Stand-in for the tools server: POST /api/tools/client_ip answers the caller's IP info, computed
 * from the connection (address, family, whether it is loopback or private) and the app_id sent.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.Inet6Address;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ToolsRoutes {
    private static final Pattern APP_ID = Pattern.compile("\"app_id\"\\s*:\\s*\"([^\"]*)\"");

    private ToolsRoutes() {
    }

    static void register(HttpServer server) {
        server.createContext("/api/tools/client_ip", ex -> {
            if (!"POST".equals(ex.getRequestMethod())) {
                StubServer.json(ex, 405, "{\"code\":0,\"msg\":\"POST only\"}");
                return;
            }
            Matcher m = APP_ID.matcher(StubServer.body(ex));
            if (!m.find() || m.group(1).isEmpty()) {
                StubServer.json(ex, 200, "{\"code\":0,\"msg\":\"app_id missing\"}");
                return;
            }
            InetAddress addr = ex.getRemoteAddress().getAddress();
            boolean local = addr.isLoopbackAddress() || addr.isSiteLocalAddress();
            StubServer.json(ex, 200, "{\"code\":1,\"msg\":\"ok\",\"data\":{"
                    + "\"ip\":\"" + addr.getHostAddress() + "\","
                    + "\"family\":\"" + (addr instanceof Inet6Address ? "IPv6" : "IPv4") + "\","
                    + "\"loopback\":" + addr.isLoopbackAddress() + ","
                    + "\"country\":\"" + (local ? "ZZ" : "unknown") + "\","
                    + "\"app_id\":\"" + m.group(1) + "\"}}");
        });
    }
}

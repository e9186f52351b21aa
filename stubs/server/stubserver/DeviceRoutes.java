package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the device server: POST /decdevicetoken {"app_id", "device_token_type", "fp_device_token"} answers
 * {"code":0,"data":{"fp_device_id"}}, the id being the MD5 of app id and token, so one token always
 * gives the same id. A missing token or app id answers code 1001.
 */
final class DeviceRoutes {
    private DeviceRoutes() {
    }

    static void register(HttpServer server) {
        server.createContext("/decdevicetoken", ex -> {
            if (!"POST".equals(ex.getRequestMethod())) {
                StubServer.json(ex, 405, "{\"code\":405,\"msg\":\"POST only\"}");
                return;
            }
            String body = StubServer.body(ex);
            String appId = field(body, "app_id");
            String token = field(body, "fp_device_token");
            if (appId.isEmpty() || token.isEmpty()) {
                StubServer.json(ex, 200, "{\"code\":1001,\"msg\":\"app_id and fp_device_token are required\"}");
                return;
            }
            String deviceId = "fpd" + md5(appId + ":" + token);
            StubServer.json(ex, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"fp_device_id\":\"" + deviceId + "\"}}");
        });
    }

    /** The string value of a top-level "key":"value" pair, or "" (values here hold no quotes). */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

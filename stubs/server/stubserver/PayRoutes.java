/*
 * Stand-in for the order server. Serves the game's product list, creates orders for known products
 * (order ids derived from the request and a counter) and verifies purchases: the order id must be
 * one it created, the product must be the order's, and the purchase data must carry that order id
 * and the product's store id, with a signature. Every answer is {"code":int,"msg":str,"data":{..}};
 * code 1 is success.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

final class PayRoutes {
    static final int OK = 1;
    static final int UNKNOWN_PRODUCT = 2;
    static final int UNKNOWN_ORDER = 3;
    static final int PRODUCT_MISMATCH = 4;
    static final int ORDER_MISMATCH = 5;
    static final int NO_SIGNATURE = 6;

    /** Game product id, store product id, amount, currency. gem_1000 is not on the store stand-in. */
    private static final String[][] PRODUCTS = {
            {"gem_60", "com.obterex.demo.gem60", "0.99", "USD"},
            {"gem_300", "com.obterex.demo.gem300", "4.99", "USD"},
            {"gem_1000", "com.obterex.demo.gem1000", "14.99", "USD"},
    };
    /** Orders by order id: the create request's fields plus "status" (created or paid). */
    private static final Map<String, Map<String, String>> orders = new HashMap<>();
    private static int nextOrder = 1;

    private PayRoutes() {
    }

    static void register(HttpServer server) {
        server.createContext("/api/pay/", PayRoutes::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> req = AccountRoutes.parse(StubServer.body(ex));
        String answer;
        synchronized (PayRoutes.class) {
            answer = answer(ex.getRequestURI().getPath().substring("/api/pay/".length()), req);
        }
        StubServer.answer(ex, answer);
    }

    private static String answer(String action, Map<String, String> req) {
        switch (action) {
            case "products": {
                StringBuilder list = new StringBuilder();
                for (String[] p : PRODUCTS) {
                    list.append(list.length() == 0 ? "" : ",")
                            .append("{\"product_id\":\"").append(p[0]).append("\",\"out_product_id\":\"").append(p[1])
                            .append("\",\"amount\":\"").append(p[2]).append("\",\"currency\":\"").append(p[3])
                            .append("\",\"price\":\"").append(p[2]).append(' ').append(p[3]).append("\"}");
                }
                return "{\"code\":1,\"msg\":\"ok\",\"data\":{\"products\":[" + list + "]}}";
            }
            case "order/create": {
                String[] product = product(req.get("product_id"));
                if (product == null) {
                    return fail(UNKNOWN_PRODUCT, "unknown product: " + req.get("product_id"));
                }
                String orderId = md5(req.get("app_id") + ":" + req.get("account_id") + ":" + product[0] + ":" + nextOrder)
                        .substring(0, 12) + String.format("%04d", nextOrder++);
                Map<String, String> order = new HashMap<>(req);
                order.put("order_id", orderId);
                order.put("currency", product[3]);
                order.put("status", "created");
                orders.put(orderId, order);
                return "{\"code\":1,\"msg\":\"ok\",\"data\":{\"order_id\":\"" + orderId + "\",\"currency\":\""
                        + product[3] + "\",\"amount\":\"" + product[2] + "\"}}";
            }
            case "order/verify_google":
            case "order/verify":
                return verify(req);
            default:
                return null;
        }
    }

    /** verify_google always names the product; verify may leave it empty when the client has no stored order. */
    private static String verify(Map<String, String> req) {
        Map<String, String> order = orders.get(req.get("order_id"));
        if (order == null) {
            return fail(UNKNOWN_ORDER, "unknown order: " + req.get("order_id"));
        }
        String productId = req.get("product_id");
        if (productId != null && !productId.isEmpty() && !productId.equals(order.get("product_id"))) {
            return fail(PRODUCT_MISMATCH, "product does not match the order");
        }
        Map<String, String> verify = AccountRoutes.parse(String.valueOf(req.get("verify_data")));
        Map<String, String> purchase = AccountRoutes.parse(String.valueOf(verify.get("purchase_data")));
        String purchaseOrder = purchase.containsKey("obfuscatedProfileId") ? purchase.get("obfuscatedProfileId")
                : purchase.get("obfuscatedAccountId");
        if (!order.get("order_id").equals(purchaseOrder)) {
            return fail(ORDER_MISMATCH, "purchase is not for this order");
        }
        if (!product(order.get("product_id"))[1].equals(purchase.get("productId"))) {
            return fail(PRODUCT_MISMATCH, "purchase is not for the order's product");
        }
        String signature = verify.get("data_signature");
        if (signature == null || signature.isEmpty() || "null".equals(signature)) {
            return fail(NO_SIGNATURE, "purchase has no signature");
        }
        order.put("status", "paid");
        return "{\"code\":1,\"msg\":\"ok\",\"data\":{\"order_id\":\"" + order.get("order_id") + "\",\"status\":\"paid\"}}";
    }

    private static String[] product(String productId) {
        for (String[] p : PRODUCTS) {
            if (p[0].equals(productId)) {
                return p;
            }
        }
        return null;
    }

    private static String fail(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"data\":{}}";
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

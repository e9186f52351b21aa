/*
 * Sends pay requests to the server named by the "pay" key of "http_domain" and turns every outcome
 * into one Result. Each public call builds a JSON body and goes through post. post adds "app_id"
 * from "fpx_config", sends the body as JSON, and maps an HTTP failure, a transport failure or the
 * server's own code into a Result. createOrder also writes the returned order id and currency onto
 * the order before its callback runs.
 */
package com.obterex.sdk.fpx.platform.api;

import android.text.TextUtils;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;

import org.json.JSONObject;

/**
 * The order server (config "http_domain" key "pay"): the product list, order creation and
 * purchase verification. Every answer reaches the callback on a worker thread, never null; code 1
 * is success.
 */
public final class PlatformApi {
    public static final String DOMAIN_KEY = "pay";

    /**
     * Holds only static calls, so it is never instantiated.
     */
    private PlatformApi() {
    }

    /** The products the game sells, as {"products": [{"product_id", "out_product_id", ...}]} in data. */
    public static void getProducts(Callback cb) {
        post("/api/pay/products", new JSONObject(), cb);
    }

    /** Creates the order on the server; on success the order gets its order id and currency. */
    public static void createOrder(FpxOrderInfo order, Callback cb) {
        // The order fields are set before cb runs, so the callback can read order.getOrderId()
        // straight away.
        post("/api/pay/order/create", order.toJObject(), result -> {
            if (result.code == 1 && result.data != null) {
                order.setOrderId(FunJson.optString(result.data, "order_id"));
                order.setCurrency(FunJson.optString(result.data, "currency"));
            }
            cb.onResult(result);
        });
    }

    /** Verifies a Google purchase against a stored order. */
    public static void verifyOrderGoogle(FpxOrderInfo order, String verifyJson, Callback cb) {
        // Starts from the full order JSON and adds the purchase JSON as the string field
        // "verify_data".
        JSONObject body = order.toJObject();
        FunJson.put(body, "verify_data", verifyJson);
        post("/api/pay/order/verify_google", body, cb);
    }

    /** Verifies a purchase by order id alone; productId may be "" when no local order is stored. */
    public static void verifyOrder(String productId, String orderId, String verifyJson, Callback cb) {
        JSONObject body = new JSONObject();
        FunJson.put(body, "product_id", productId);
        FunJson.put(body, "order_id", orderId);
        FunJson.put(body, "verify_data", verifyJson);
        post("/api/pay/order/verify", body, cb);
    }

    private static void post(String path, JSONObject body, Callback cb) {
        // The domain is read on every call, so a config attached later applies to the next
        // request.
        String domain = BaseWrapperManager.getInstance().getHttpDomainUrl(DOMAIN_KEY);
        if (TextUtils.isEmpty(domain)) {
            // This answer is given at once on the calling thread, and no request is sent.
            cb.onResult(new Result(-1, "no \"" + DOMAIN_KEY + "\" domain in the config", null));
            return;
        }
        Object appId = BaseWrapperManager.getInstance().getFpxConfig("app_id");
        // This writes into the caller's body; a missing app_id is sent as "".
        FunJson.put(body, "app_id", appId == null ? "" : appId.toString());
        // Domain and path are joined as they are: domain "D" with "/api/pay/order/create" gives
        // "D/api/pay/order/create".
        FunRequest request = new FunRequest.Builder()
                .url(domain + path)
                .post(FunRequestBody.createJsonBody(body.toString()))
                .build();
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("[PlatformApi] {0} -> {1}", path, response.bodyString());
                if (!response.isSuccessful()) {
                    // The HTTP status becomes the code, so a 404 gives code 404 and msg "http 404
                    // " followed by the response message.
                    cb.onResult(new Result(response.httpCode(), "http " + response.httpCode() + " " + response.msg(), null));
                    return;
                }
                JSONObject json = response.bodyJson();
                // On HTTP success, the code comes from the body's "code" field (-1 when it is
                // absent), and data comes from its "data" object.
                cb.onResult(new Result(FunJson.optInt(json, "code", -1), FunJson.optString(json, "msg"),
                        FunJson.optJObject(json, "data")));
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.w("[PlatformApi] {0} failed: {1}", path, e.getMessage());
                // A transport error gives code -1 with the exception message.
                cb.onResult(new Result(-1, e.getMessage(), null));
            }
        });
    }

    public interface Callback {
        void onResult(Result result);
    }

    /**
     * Fields are final; data is null on each failure path built in post.
     */
    public static class Result {
        public final int code;
        public final String msg;
        public final JSONObject data;

        public Result(int code, String msg, JSONObject data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }
}

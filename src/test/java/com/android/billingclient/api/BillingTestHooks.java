package com.android.billingclient.api;

import org.json.JSONObject;

/**
 * Test code only: delivers paid purchases to the Play Billing stand-in (which never creates one)
 * and builds billing results.
 */
public final class BillingTestHooks {
    private BillingTestHooks() {
    }

    /** Makes a paid purchase of storeProductId for the order owned, as if the user had paid. */
    public static Purchase own(String storeProductId, String orderId, String token) throws Exception {
        JSONObject json = new JSONObject().put("productId", storeProductId).put("purchaseToken", token)
                .put("purchaseState", 0).put("obfuscatedAccountId", "acc-1").put("obfuscatedProfileId", orderId);
        Purchase purchase = new Purchase(json.toString(), "sig-" + token);
        synchronized (BillingClient.OWNED) {
            BillingClient.OWNED.add(purchase);
        }
        return purchase;
    }

    public static boolean owned(String token) {
        synchronized (BillingClient.OWNED) {
            return BillingClient.OWNED.stream().anyMatch(p -> p.getPurchaseToken().equals(token));
        }
    }

    public static int purchaseQueries() {
        synchronized (BillingClient.OWNED) {
            return BillingClient.purchaseQueries;
        }
    }

    public static void clear() {
        synchronized (BillingClient.OWNED) {
            BillingClient.OWNED.clear();
        }
    }

    public static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }
}

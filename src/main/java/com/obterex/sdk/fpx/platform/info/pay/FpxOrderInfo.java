/*
 * Holds one order's fields as strings and converts them to and from the JSON used both as the
 * order server's request body and as the stored order row. toJObject and fromJObject use the same
 * eleven keys, so an order written by one is read back field for field by the other.
 */
package com.obterex.sdk.fpx.platform.info.pay;

import com.milavia.sdk.base.utils.FunJson;

import org.json.JSONObject;

/**
 * One pay order: what the game asked for, and the order id and currency the order server gave it.
 * orderId is public because the billing flow carries it as the obfuscated profile id.
 */
public class FpxOrderInfo {
    /**
     * The order id is also the key that OrderDbManager stores and looks up the order by.
     */
    public String orderId;
    private String currency;
    /**
     * The amount is kept as text, such as "0.99", and is sent exactly as given; nothing here
     * parses it.
     */
    private String amount;
    private String productId;
    private String productName;
    private String productDesc;
    private String accountId;
    private String gameRoleId;
    private String gameServerId;
    private String fpid;
    private String extraData;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setGameRoleId(String gameRoleId) {
        this.gameRoleId = gameRoleId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public void setFpid(String fpid) {
        this.fpid = fpid;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /** The order as the order server and the order table take it. */
    public JSONObject toJObject() {
        JSONObject json = new JSONObject();
        FunJson.put(json, "order_id", orderId);
        FunJson.put(json, "currency", currency);
        FunJson.put(json, "amount", amount);
        FunJson.put(json, "product_id", productId);
        FunJson.put(json, "product_name", productName);
        FunJson.put(json, "product_desc", productDesc);
        FunJson.put(json, "account_id", accountId);
        FunJson.put(json, "role_id", gameRoleId);
        FunJson.put(json, "server_id", gameServerId);
        FunJson.put(json, "fpid", fpid);
        FunJson.put(json, "extra_data", extraData);
        return json;
    }

    /**
     * Package-private for OrderDbManager, which rebuilds stored orders from their JSON text.
     */
    static FpxOrderInfo fromJObject(JSONObject json) {
        FpxOrderInfo order = new FpxOrderInfo();
        order.orderId = str(json, "order_id");
        order.currency = str(json, "currency");
        order.amount = str(json, "amount");
        order.productId = str(json, "product_id");
        order.productName = str(json, "product_name");
        order.productDesc = str(json, "product_desc");
        order.accountId = str(json, "account_id");
        order.gameRoleId = str(json, "role_id");
        order.gameServerId = str(json, "server_id");
        order.fpid = str(json, "fpid");
        order.extraData = str(json, "extra_data");
        return order;
    }

    private static String str(JSONObject json, String key) {
        // isNull is true both for a missing key and for a JSON null, so both give null rather than
        // the "" that optString would return; a stored number such as 5 comes back as "5".
        return json.isNull(key) ? null : json.optString(key);
    }

    @Override
    public String toString() {
        // Gives the JSON text, so a logged order shows every field under its server key.
        return toJObject().toString();
    }
}

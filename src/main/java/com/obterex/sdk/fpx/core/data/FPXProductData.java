package com.obterex.sdk.fpx.core.data;

/** One store product as the SDK knows it. */
public class FPXProductData {
    public String productId;
    public String outProductId;
    public String price;
    public String currency;
    public String amount;
}

/*
 * Stand-in for Play Billing (com.android.billingclient): gets the outcome of a consume call.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

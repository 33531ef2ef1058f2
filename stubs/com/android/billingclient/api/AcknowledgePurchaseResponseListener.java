/*
 * Stand-in for Play Billing (com.android.billingclient:billing, not served by any registry):
 * receives acknowledgement answers.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}

/*
 * Stand-in for Play Billing (com.android.billingclient:billing, not served by any registry):
 * receives the connection state.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

/*
 * Stand-in for Play Billing (com.android.billingclient:billing, not served by any registry):
 * receives purchase flow results.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

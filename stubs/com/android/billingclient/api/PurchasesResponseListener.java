/*
 * Stand-in for Play Billing (com.android.billingclient:billing, not served by any registry):
 * receives owned purchases answers.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}

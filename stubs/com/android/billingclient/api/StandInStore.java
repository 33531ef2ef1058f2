/*
 * Stand-in for Play Billing (com.android.billingclient:billing, not served by any registry):
 * the store behind the stand-in client. It starts empty; only a test's own call puts a product
 * or a purchase in it.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInStore {
    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();

    private StandInStore() {
    }

    public static synchronized void addProduct(SkuDetails details) {
        products.put(details.getSku(), details);
    }

    public static synchronized void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public static synchronized void clear() {
        products.clear();
        purchases.clear();
    }

    static synchronized SkuDetails getProduct(String sku) {
        return products.get(sku);
    }

    static synchronized List<Purchase> getPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : purchases) {
            for (String sku : purchase.getSkus()) {
                SkuDetails details = products.get(sku);
                if (details == null || details.getType().equals(skuType)) {
                    owned.add(purchase);
                    break;
                }
            }
        }
        return owned;
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                purchase.setAcknowledged();
                return true;
            }
        }
        return false;
    }
}

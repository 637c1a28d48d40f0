/*
 * Map of verified purchases keyed by sku and filled only by IabHelper inside the package; a second
 * purchase with the same sku replaces the first, and getPurchase returns null for an sku that
 * isn't owned.
 */
package com.elvalio.itelmobiledialer.util;

import java.util.HashMap;
import java.util.Map;

/** The verified purchases the store holds for this app, by sku. */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}

/*
 * Sorts product maps by passing each map's "amount" value through toString and Double.parseDouble;
 * the stored task is never consulted.
 */
package com.elvalio.itelmobiledialer.dialer;

import java.util.Comparator;
import java.util.HashMap;

/** Orders recharge products by their numeric "amount", smallest first. */
final class SkuPriceComparator implements Comparator<HashMap<String, Object>> {
    final FanytelInAppPurchaseNEWActivity.RechargeFetchTask task;

    SkuPriceComparator(FanytelInAppPurchaseNEWActivity.RechargeFetchTask task) {
        this.task = task;
    }

    @Override
    public final int compare(HashMap<String, Object> first, HashMap<String, Object> second) {
        // Numeric comparison puts "9.99" before "10". A missing amount throws
        // NullPointerException, and a non-numeric one throws NumberFormatException, which aborts
        // the sort.
        return Double.compare(Double.parseDouble(first.get("amount").toString()),
                Double.parseDouble(second.get("amount").toString()));
    }
}

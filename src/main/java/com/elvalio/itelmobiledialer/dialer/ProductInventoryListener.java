/*
 * Checks only the SKUs listed in rechargeProducts, so an owned product missing from that list is
 * left untouched. Each match goes to consumeListener, which stores and credits it.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;

import com.elvalio.itelmobiledialer.util.IabHelper;
import com.elvalio.itelmobiledialer.util.IabResult;
import com.elvalio.itelmobiledialer.util.Inventory;
import com.elvalio.itelmobiledialer.util.Purchase;

import java.util.HashMap;

/** A listed product the store still holds as owned was paid but not credited yet: consume it now. */
final class ProductInventoryListener implements IabHelper.QueryInventoryListener {
    final FanytelInAppPurchaseNEWActivity activity;

    ProductInventoryListener(FanytelInAppPurchaseNEWActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.d("InAppPurchase", "Query inventory finished: " + result);
        // A failed query is dropped silently, and owned purchases wait for the next query.
        if (result.isFailure()) {
            return;
        }
        for (HashMap<String, Object> product : this.activity.rechargeProducts) {
            // getPurchase gives null for a SKU the store does not hold as owned.
            Purchase purchase = inventory.getPurchase(product.get("sku").toString());
            if (purchase != null) {
                this.activity.mHelper.consumeAsync(purchase, this.activity.consumeListener);
            }
        }
    }
}

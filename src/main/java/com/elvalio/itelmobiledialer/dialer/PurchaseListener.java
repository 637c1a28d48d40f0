/*
 * Ends the store's purchase flow: a failure is shown as a toast, and a success is consumed at once
 * and handed on to consumeListener.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.IabHelper;
import com.elvalio.itelmobiledialer.util.IabResult;
import com.elvalio.itelmobiledialer.util.Purchase;

final class PurchaseListener implements IabHelper.PurchaseFinishedListener {
    final FanytelInAppPurchaseNEWActivity activity;

    PurchaseListener(FanytelInAppPurchaseNEWActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        Log.d("InAppPurchase", "Purchase finished: " + result);
        // Nothing is consumed here; if the store still holds the product as owned,
        // ProductInventoryListener consumes it on a later inventory query.
        if (result.isFailure()) {
            Toast.makeText(this.activity, "Purchase not completed: " + result.getMessage(),
                    Toast.LENGTH_LONG).show();
            return;
        }
        this.activity.mHelper.consumeAsync(purchase, this.activity.consumeListener);
    }
}

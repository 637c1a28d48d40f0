/*
 * Handles the end of a consume. A failure is only shown. A success is written to the database on
 * the calling thread and then reported to the recharge server from a new worker thread, whose
 * answer is shown as a toast back on the UI thread.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.database.InAppPurchaseEntry;
import com.elvalio.itelmobiledialer.util.IabHelper;
import com.elvalio.itelmobiledialer.util.IabResult;
import com.elvalio.itelmobiledialer.util.Purchase;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * A consumed purchase is kept in inapp_purchase_table and sent to the billing server, which credits
 * the user; the entry is removed only once the server answered "Success".
 */
final class ConsumeListener implements IabHelper.ConsumeFinishedListener {
    final FanytelInAppPurchaseNEWActivity activity;

    ConsumeListener(FanytelInAppPurchaseNEWActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsumeFinished(final Purchase purchase, IabResult result) {
        Log.d("InAppPurchase", "Consume finished: " + result);
        // A failed consume leaves nothing stored and nothing sent.
        if (result.isFailure()) {
            Toast.makeText(this.activity, "Could not complete the purchase: " + result.getMessage(),
                    Toast.LENGTH_LONG).show();
            return;
        }
        final InAppPurchaseEntry entry = new InAppPurchaseEntry();
        entry.amount = amountOf(purchase.getSku());
        entry.token = purchase.getToken();
        entry.productId = purchase.getSku();
        // Stored before the network call, so a crash or a failed request still leaves the purchase
        // on record.
        DataHelper.getInstance(this.activity).insertInAppPurchase(entry);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer;
                try {
                    // URLEncoder's UnsupportedEncodingException is an IOException, so encoding
                    // problems land in the same catch as network errors.
                    answer = FanytelInAppPurchaseNEWActivity.postRequest(FanytelInAppPurchaseNEWActivity.rechargeApiUrl,
                            "paymentType=inapp&username=" + encode(activity.username)
                                    + "&password=" + encode(activity.password)
                                    + "&sku=" + encode(entry.productId) + "&token=" + encode(entry.token));
                } catch (IOException e) {
                    // This text starts with "Failed", so the check below keeps the stored entry.
                    answer = "Failed: could not reach the recharge server.";
                }
                final String message = answer;
                // Only the prefix is tested: "Success: 5 credited" deletes the entry, and any
                // other answer keeps it.
                if (message.startsWith("Success")) {
                    DataHelper.getInstance(activity).deleteInAppPurchase(entry.token, entry.productId);
                }
                // Toasts must be shown on the UI thread, not on this worker.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the amount of the first listed product whose sku equals the given one. With no match
     * it falls back to pendingAmount, which the last product click set.
     */
    private String amountOf(String sku) {
        for (HashMap<String, Object> product : this.activity.rechargeProducts) {
            if (product.get("sku").toString().equals(sku)) {
                return product.get("amount").toString();
            }
        }
        return this.activity.pendingAmount;
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }
}

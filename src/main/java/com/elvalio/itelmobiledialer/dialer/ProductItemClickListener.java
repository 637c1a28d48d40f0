/*
 * Starts a store purchase for the tapped product. It first notes the product's SKU and amount on
 * the activity, so the consume step can find the amount later.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.HashMap;

final class ProductItemClickListener implements AdapterView.OnItemClickListener {
    final FanytelInAppPurchaseNEWActivity activity;

    ProductItemClickListener(FanytelInAppPurchaseNEWActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While mHelper is null, a tap only shows a toast and nothing is stored.
        if (this.activity.mHelper == null) {
            Toast.makeText(this.activity, "In-app billing is not ready yet.", Toast.LENGTH_SHORT).show();
            return;
        }
        // position indexes rechargeProducts directly, so the list must show the products in the
        // same order.
        HashMap<String, Object> product = this.activity.rechargeProducts.get(position);
        this.activity.pendingSku = product.get("sku").toString();
        this.activity.pendingAmount = product.get("amount").toString();
        this.activity.mHelper.launchPurchaseFlow(this.activity, this.activity.pendingSku, 10001,
                this.activity.purchaseListener, this.activity.payload);
    }
}

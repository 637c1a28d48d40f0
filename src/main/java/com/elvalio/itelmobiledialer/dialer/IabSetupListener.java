/*
 * Continues billing setup for the in-app purchase screen. On failure it only shows a toast. On
 * success it registers the store's purchase broadcast receiver and then asks for the inventory,
 * whose result goes to the activity's inventoryListener.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.IabBroadcastReceiver;
import com.elvalio.itelmobiledialer.util.IabHelper;
import com.elvalio.itelmobiledialer.util.IabResult;

final class IabSetupListener implements IabHelper.SetupFinishedListener {
    final FanytelInAppPurchaseNEWActivity.RechargeFetchTask task;

    IabSetupListener(FanytelInAppPurchaseNEWActivity.RechargeFetchTask task) {
        this.task = task;
    }

    @Override
    public final void onIabSetupFinished(IabResult result) {
        FanytelInAppPurchaseNEWActivity activity = this.task.activity;
        Log.d("InAppPurchase", "Setup finished: " + result);
        if (!result.isSuccess()) {
            Toast.makeText(activity, "Problem setting up in-app billing: " + result.getMessage(),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // The store announces purchases made elsewhere with this broadcast; the activity then
        // queries the inventory again.
        activity.broadcastReceiver = new IabBroadcastReceiver(activity);
        IntentFilter filter = new IntentFilter(IabBroadcastReceiver.ACTION);
        // From API 33 the receiver's export state must be given explicitly; it stays exported
        // because the broadcast comes from the store app, not from this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(activity.broadcastReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(activity.broadcastReceiver, filter);
        }
        // Runs only after a successful setup; the inventory check picks up purchases that were
        // made but not yet consumed.
        activity.mHelper.queryInventoryAsync(activity.inventoryListener);
    }
}

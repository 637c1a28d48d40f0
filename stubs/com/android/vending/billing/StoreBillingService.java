// Stand-in for the Play Store's billing service (the one bound with action
// "com.android.vending.billing.InAppBillingService.BIND" in package com.android.vending). Nothing can be paid
// here: every buy request is answered RESPONSE_CODE 1 (user cancelled, not paid) and no buy screen is shown.
// getPurchases lists only what a test itself declared paid with setPaid(...); consumePurchase removes such a
// purchase by its purchaseToken. Tests bind it, e.g. with Robolectric's
// ShadowApplication.setComponentNameAndServiceForBindService(..., new StoreBillingService().onBind(null)).
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreBillingService extends Service {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /** sku → { purchase JSON, signature } of what the store holds as paid and not yet consumed. */
    private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    /** A test's own call: the store now holds this purchase of sku as paid. */
    public static void setPaid(String sku, String purchaseJson, String signature) {
        synchronized (owned) {
            owned.put(sku, new String[]{purchaseJson, signature});
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BillingBinder();
    }

    static final class BillingBinder extends IInAppBillingService.Stub {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Any type other than "inapp", including "subs", is answered 3 here. The Play Store
            // answers 0 for "subs" on devices that support subscriptions.
            return "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            // No payment can be made here: the buyer is answered as if they backed out of the buy screen.
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            synchronized (owned) {
                for (Map.Entry<String, String[]> e : owned.entrySet()) {
                    skus.add(e.getKey());
                    data.add(e.getValue()[0]);
                    signatures.add(e.getValue()[1]);
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (owned) {
                Iterator<String[]> it = owned.values().iterator();
                while (it.hasNext()) {
                    try {
                        if (new JSONObject(it.next()[0]).optString("purchaseToken").equals(purchaseToken)) {
                            it.remove();
                            return RESULT_OK;
                        }
                    } catch (JSONException e) {
                        // a purchase the test wrote as unreadable JSON matches no token
                    }
                }
            }
            return RESULT_ITEM_NOT_OWNED;
        }
    }
}

/*
 * Wraps the store's IInAppBillingService interface. startSetup binds the service and, once it
 * confirms in-app support, stores the binder in service; every other call reads that field, and
 * onServiceDisconnected and dispose clear it. Inventory queries and consumes run on their own
 * threads and post results through the main-looper handler. A purchase instead starts a store
 * activity whose result the owning activity must pass back to handleActivityResult, and the
 * pending request code and listener are kept between those two calls. Calls made before setup
 * succeeds, or after a disconnect, report ERROR_NOT_SET_UP without touching the service.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Client of the store's in-app billing service (API version 3, one-time "inapp" products).
 * Every purchase the store reports, from a buy flow or from the owned list, is accepted only if its
 * signature verifies with the public key given to the constructor.
 * Setup, inventory and consume results reach their listeners on the main thread; nothing is
 * delivered after dispose().
 */
public class IabHelper {
    /**
     * Store codes are zero or positive, while the helper's own failures start at -1001, so one
     * IabResult field can hold either kind without clashes.
     */
    static final int RESPONSE_OK = 0;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    static final int ERROR_REMOTE_EXCEPTION = -1001;
    static final int ERROR_BAD_RESPONSE = -1002;
    static final int ERROR_VERIFICATION_FAILED = -1003;
    static final int ERROR_SEND_INTENT_FAILED = -1004;
    static final int ERROR_USER_CANCELLED = -1005;
    static final int ERROR_NOT_SET_UP = -1006;

    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface SetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context context;
    private final String publicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private boolean bound;
    /**
     * Both are volatile because worker threads and posted callbacks read them while the main
     * thread writes them in setup, disconnect and dispose.
     */
    private volatile boolean disposed;
    private volatile IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * Together with purchaseListener this marks the single purchase flow that may be pending; a
     * null listener means none is, and a new launch replaces both.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context outlives any activity, so bind and unbind always use the same
        // context whichever screen created the helper.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging() {
        debugLogging = true;
    }

    /** Binds the store's billing service and checks that it sells in-app products. */
    public void startSetup(final SetupFinishedListener listener) {
        // The connection is kept in a field because dispose must unbind with this same object.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService billing = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                // The generated asInterface returns null only for a null binder, which is treated
                // like a missing store.
                if (billing == null) {
                    result = new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
                } else {
                    try {
                        int response = billing.isBillingSupported(API_VERSION, context.getPackageName(),
                                ITEM_TYPE_INAPP);
                        result = new IabResult(response, response == RESPONSE_OK
                                ? "Setup successful." : "In-app billing is not supported.");
                    } catch (RemoteException e) {
                        result = new IabResult(ERROR_REMOTE_EXCEPTION, "Remote exception while setting up.");
                    }
                }
                // Only a successful support check makes the service usable; after a failed check
                // service stays null and later calls report ERROR_NOT_SET_UP.
                if (result.isSuccess()) {
                    service = billing;
                }
                logDebug("Setup finished: " + result);
                // A setup that completes after dispose() is dropped without calling the listener.
                if (!disposed) {
                    listener.onIabSetupFinished(result);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing service makes later calls report ERROR_NOT_SET_UP instead of calling
                // into a dead binder.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage makes the intent explicit to the store app; newer Android releases refuse to
        // bind a service from an implicit intent.
        intent.setPackage("com.android.vending");
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // When binding is refused the listener is called at once on the calling thread, and
        // onServiceConnected never runs.
        if (!bound) {
            listener.onIabSetupFinished(
                    new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /** Reads the purchases the store holds as owned, off the main thread. */
    public void queryInventoryAsync(final QueryInventoryListener listener) {
        // Each query gets a new thread because the remote getPurchases call can block; result and
        // inventory are only read after they are posted to the main thread.
        new Thread(() -> {
            Inventory inventory = new Inventory();
            IabResult result = queryPurchases(inventory);
            logDebug("Inventory query finished: " + result);
            deliver(() -> listener.onQueryInventoryFinished(result, inventory));
        }, TAG).start();
    }

    private IabResult queryPurchases(Inventory inventory) {
        // Reading the volatile field once means a concurrent dispose or disconnect can't null it
        // between the check and the remote call.
        IInAppBillingService billing = service;
        if (billing == null) {
            return notSetUp();
        }
        try {
            // A null continuation token asks the store for the first page of owned items.
            Bundle owned = billing.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = responseCode(owned);
            if (response != RESPONSE_OK) {
                return new IabResult(response, "Error querying owned items.");
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The lists are parallel, so signature i belongs to data i. One failed signature fails
            // the whole query, while the purchases added before it stay in the inventory.
            for (int i = 0; i < data.size(); i++) {
                if (!verifyPurchase(publicKey, data.get(i), signatures.get(i))) {
                    return new IabResult(ERROR_VERIFICATION_FAILED, "Signature verification failed for an owned item.");
                }
                // Purchase parses the JSON here; a parse error ends in the JSONException branch as
                // ERROR_BAD_RESPONSE.
                inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
            }
            return new IabResult(RESPONSE_OK, "Inventory refreshed.");
        } catch (RemoteException e) {
            return new IabResult(ERROR_REMOTE_EXCEPTION, "Remote exception while querying owned items.");
        } catch (JSONException e) {
            return new IabResult(ERROR_BAD_RESPONSE, "Unreadable purchase data in owned items.");
        }
    }

    /**
     * Asks the store for the buy screen of sku and starts it; the answer comes back through the
     * activity's onActivityResult to handleActivityResult. A refused request is reported at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String payload) {
        IInAppBillingService billing = service;
        if (billing == null) {
            listener.onIabPurchaseFinished(notSetUp(), null);
            return;
        }
        try {
            // payload goes to the store with the buy request and comes back in the purchase JSON,
            // where Purchase reads it as developerPayload.
            Bundle buy = billing.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            int response = responseCode(buy);
            if (response != RESPONSE_OK) {
                logDebug("Buy request for " + sku + " refused: " + response);
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // The pending flow is recorded before the store activity starts, so a result that
            // comes back right away is recognised.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            // The empty Intent is the fill-in intent, and the three zeros are the flag mask, flag
            // values and extra flags, so nothing is changed.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // Clears a listener that may already be stored when startIntentSenderForResult throws,
            // so no later activity result reaches it.
            purchaseListener = null;
            listener.onIabPurchaseFinished(
                    new IabResult(ERROR_SEND_INTENT_FAILED, "Failed to send the purchase request."), null);
        }
    }

    /** Returns false when the result is not the one of a purchase flow this helper started. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other activity result returns false, so the activity can handle that result itself.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        // Cleared before the callback runs so the same result can't be delivered twice, and a
        // listener that starts a new purchase from its callback keeps that new flow pending.
        purchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(ERROR_BAD_RESPONSE, "No data in the purchase result.");
        } else {
            // getExtras may be null, and responseCode counts a missing code as OK.
            int response = responseCode(data.getExtras());
            // Cases: RESULT_OK with store OK is verified and parsed; RESULT_OK with a store error
            // reports that code; any other resultCode, such as a cancel, reports
            // ERROR_USER_CANCELLED whatever the store's code.
            if (resultCode == Activity.RESULT_OK && response == RESPONSE_OK) {
                String json = data.getStringExtra("INAPP_PURCHASE_DATA");
                String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                // A missing data or signature extra also fails here, since verifyPurchase turns
                // the resulting exception into false.
                if (!verifyPurchase(publicKey, json, signature)) {
                    result = new IabResult(ERROR_VERIFICATION_FAILED, "Signature verification failed.");
                } else {
                    try {
                        purchase = new Purchase(json, signature);
                        result = new IabResult(RESPONSE_OK, "Purchase successful.");
                    } catch (JSONException e) {
                        result = new IabResult(ERROR_BAD_RESPONSE, "Unreadable purchase data.");
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else {
                result = new IabResult(ERROR_USER_CANCELLED, "Purchase cancelled.");
            }
        }
        logDebug("Purchase finished: " + result);
        // No disposed check is needed here because dispose clears purchaseListener, and after that
        // this method returns false above.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Tells the store the purchase was used up, off the main thread. */
    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
        // Runs on its own thread because the remote consumePurchase call can block; the result
        // reaches the listener through deliver.
        new Thread(() -> {
            IabResult result;
            IInAppBillingService billing = service;
            if (billing == null) {
                result = notSetUp();
            } else {
                try {
                    // The purchase token tells the store which purchase to mark consumed; the sku
                    // only goes into the message text.
                    int response = billing.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == RESPONSE_OK
                            ? "Consumed " + purchase.getSku() + "." : "Error consuming " + purchase.getSku() + ".");
                } catch (RemoteException e) {
                    result = new IabResult(ERROR_REMOTE_EXCEPTION, "Remote exception while consuming.");
                }
            }
            logDebug("Consume finished: " + result);
            final IabResult consumeResult = result;
            deliver(() -> listener.onConsumeFinished(purchase, consumeResult));
        }, TAG).start();
    }

    public void dispose() {
        // Set first so results already posted and a setup still in progress see it and drop their
        // callbacks.
        disposed = true;
        // Unbinds only when bindService succeeded, because unbinding a connection that was never
        // bound throws IllegalArgumentException.
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        service = null;
        connection = null;
        purchaseListener = null;
    }

    private void deliver(final Runnable callback) {
        // disposed is checked when the posted callback runs, not when it is posted, so a result
        // queued just before dispose() is still dropped.
        mainHandler.post(() -> {
            if (!disposed) {
                callback.run();
            }
        });
    }

    private static IabResult notSetUp() {
        return new IabResult(ERROR_NOT_SET_UP, "In-app billing is not set up.");
    }

    /** RESPONSE_CODE as the store puts it (Integer, sometimes Long); absent means OK. */
    private static int responseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        // An Integer 0 or a Long 0L both give 0, and a null bundle or a bundle without the key
        // gives RESPONSE_OK.
        return code == null ? RESPONSE_OK : ((Number) code).intValue();
    }

    /**
     * True only if signature (Base64) is a SHA1withRSA signature of signedData by the X.509-encoded RSA
     * key base64PublicKey. An undecodable key, missing data or a wrong signature give false.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        try {
            // The key is rebuilt on each call from its Base64 X.509 encoding.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | RuntimeException e) {
            Log.e(TAG, "Purchase signature not verified: " + e);
            return false;
        }
    }

    private void logDebug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}

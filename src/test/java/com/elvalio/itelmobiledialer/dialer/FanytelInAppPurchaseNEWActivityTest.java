/*
 * Tests the in-app credit purchase screen against OperatorServer and a StoreBillingService binder
 * registered under the store's package. open binds that service when asked and waits until the
 * asynchronous setup has produced the broadcast receiver. The tests then watch toasts, logs, the
 * operator balance and the DataHelper purchase table. USER starts with 20.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StoreBillingService;
import com.elvalio.itelmobiledialer.Waits;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.util.IabResult;
import com.elvalio.itelmobiledialer.util.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import operator.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class FanytelInAppPurchaseNEWActivityTest {
    private static final String USER = "8801711000001";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity receives this same binder, and cleanup uses it to consume purchases.
     */
    private final IBinder store = new StoreBillingService().onBind(null);

    @Before
    public void setUp() {
        OperatorServer.reset();
        app.getSharedPreferences("MobileDialer", 0).edit()
                .putString("username", USER).putString("password", "pass1234").commit();
    }

    @After
    public void tearDown() {
        DataHelper.getInstance(app).close();
        OperatorServer.stop();
    }

    private FanytelInAppPurchaseNEWActivity open(boolean withStore) {
        if (withStore) {
            // Without this registration binding fails, which the setup-failure test relies on.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", StoreBillingService.class.getName()), store);
        }
        FanytelInAppPurchaseNEWActivity a = Robolectric.buildActivity(FanytelInAppPurchaseNEWActivity.class).setup().get();
        if (withStore) {
            // A non-null receiver marks the end of billing setup, so tests act only after it.
            Waits.until(() -> a.broadcastReceiver != null);
        }
        return a;
    }

    private static void waitToast(String start) {
        Waits.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start));
    }

    @Test
    public void listsOffersSortedByAmount() {
        FanytelInAppPurchaseNEWActivity a = open(true);
        ListAdapter rows = a.listView.getAdapter();
        String[] shown = new String[rows.getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = ((TextView) rows.getView(i, null, a.listView)).getText().toString();
        }
        // Offers are shown in ascending amount order.
        assertArrayEquals(new String[]{"$2", "$5", "$10"}, shown);
    }

    @Test
    public void emptyAnswerShowsFetchFailure() {
        // With the server stopped the offer request gets no answer, which shows as a fetch
        // failure.
        OperatorServer.stop();
        open(false);
        waitToast("Could not Fetch recharge data");
    }

    @Test
    public void noBillingServiceShowsSetupFailure() {
        open(false);
        waitToast("Problem setting up in-app billing");
    }

    @Test
    public void unpaidPurchaseCreditsNothing() {
        FanytelInAppPurchaseNEWActivity a = open(true);
        // Clicking row 0 starts buying the cheapest offer; the store reports it unpaid, so the
        // balance stays 20.
        a.listView.performItemClick(null, 0, 0);
        assertEquals("credit_2", a.pendingSku);
        waitToast("Purchase not completed");
        assertEquals(20.0, OperatorServer.balance(USER), 0);
    }

    @Test
    public void consumedPurchaseIsCreditedOnceAndKeptUntilTaken() throws Exception {
        FanytelInAppPurchaseNEWActivity a = open(true);
        Purchase purchase = new Purchase("{\"productId\":\"credit_5\",\"purchaseToken\":\"t1\"}", "");
        // The first consume credits 5, taking 20 to 25, and removes the saved purchase record.
        a.consumeListener.onConsumeFinished(purchase, new IabResult(0, "Consumed"));
        waitToast("Success");
        assertEquals(25.0, OperatorServer.balance(USER), 0);
        assertFalse(DataHelper.getInstance(app).hasInAppPurchases());

        // The server refuses the same token a second time, so the record stays in the table and
        // the balance stays 25.
        a.consumeListener.onConsumeFinished(purchase, new IabResult(0, "Consumed"));
        waitToast("Failed");
        assertTrue(DataHelper.getInstance(app).hasInAppPurchases());
        assertEquals(25.0, OperatorServer.balance(USER), 0);
    }

    @Test
    public void ownedPurchaseWithForgedSignatureIsNotCredited() throws Exception {
        // This owned purchase carries a signature that fails verification, so it is logged under
        // "InAppPurchase" and not credited.
        StoreBillingService.setPaid("credit_5", "{\"productId\":\"credit_5\",\"purchaseToken\":\"t2\"}", "Zm9yZ2Vk");
        try {
            open(true);
            Waits.until(() -> ShadowLog.getLogsForTag("InAppPurchase").stream()
                    .anyMatch(l -> l.msg.contains("Signature verification failed")));
            assertEquals(20.0, OperatorServer.balance(USER), 0);
        } finally {
            // Consuming t2 in finally removes the owned purchase even when a check fails, so it
            // cannot reach later tests.
            IInAppBillingService.Stub.asInterface(store).consumePurchase(3, "", "t2");
        }
    }
}

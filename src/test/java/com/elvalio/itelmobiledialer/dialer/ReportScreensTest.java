/*
 * Covers the recharge history, web report, options and SMS web screens. setUp resets
 * OperatorServer and stores a login in the "MobileDialer" preferences, which a test may replace
 * before opening a screen; tearDown stops the server. The history tests wait on background
 * loading. PostRecordingWebView captures the web report's POST so the test can replay it against
 * the server.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.Waits;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.mobiledialer.vivatel_60188.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import operator.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class ReportScreensTest {

    @Before
    public void setUp() {
        OperatorServer.reset();
        login("8801711000001", "pass1234");
    }

    @After
    public void tearDown() {
        OperatorServer.stop();
    }

    static void login(String username, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit()
                .putString("username", username).putString("password", password).commit();
    }

    static RechargeReportActivity history() {
        return Robolectric.buildActivity(RechargeReportActivity.class).setup().get();
    }

    @Test
    public void historyListsFirstPageOfRecharges() {
        RechargeReportActivity a = history();
        // The first page holds 10 rows; the second wait lets the list lay out child views before
        // the first row is read.
        Waits.until(() -> a.listView.getCount() == 10);
        Waits.until(() -> a.listView.getChildCount() > 0);
        assertEquals("Voucher recharge 900011112222",
                ((TextView) a.listView.getChildAt(0).findViewById(R.id.report_description)).getText().toString());
        assertEquals(View.GONE, a.noDataView.getVisibility());
    }

    @Test
    public void historyOfAccountWithoutRechargesShowsNoData() {
        // This account has no recharges, so the list stays empty and the no-data view is shown.
        login("8801711000003", "empty0000");
        RechargeReportActivity a = history();
        Waits.until(() -> a.noDataView.getVisibility() == View.VISIBLE);
        assertEquals(0, a.listView.getCount());
    }

    @Test
    public void refusedHistoryShowsFailure() {
        // The server refuses the report for the wrong password, which gives a toast and the
        // no-data view.
        login("8801711000001", "wrong");
        RechargeReportActivity a = history();
        Waits.until(() -> "Could not load the recharge report".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.noDataView.getVisibility());
    }

    /** Robolectric's WebView records no POST: this one keeps the last. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Static so the test can read the values after the activity has posted; they carry over
         * between tests that use this shadow.
         */
        static String url, body;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            PostRecordingWebView.url = url;
            // The bytes become a String in the platform charset, and the test turns them back with
            // getBytes in the same charset.
            body = new String(postData);
        }
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void webReportPostsCredentialsOutsideUrlAndCancelCloses() throws Exception {
        RechargeReportWEBActivity a = Robolectric.buildActivity(RechargeReportWEBActivity.class).setup().get();
        String url = PostRecordingWebView.url;
        // The URL carries only the page path and query, so the credentials must travel in the
        // body.
        assertEquals(SIPProvider.getInstance().billingUrl + "payment/paymentView.jsp?showMenu=true", url);
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setDoOutput(true);
        // Replaying the recorded body as a POST and getting 200 shows that the server accepts the
        // credentials sent this way.
        try (OutputStream out = page.getOutputStream()) {
            out.write(PostRecordingWebView.body.getBytes());
        }
        assertEquals(200, page.getResponseCode());
        a.findViewById(R.id.cancel_button).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void optionsOpenThePurchaseScreen() {
        RechargeOptionMoreActivity a = Robolectric.buildActivity(RechargeOptionMoreActivity.class).setup().get();
        a.findViewById(R.id.in_app_purchase_button).performClick();
        assertEquals(FanytelInAppPurchaseNEWActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsPageLoadsAndBackWithoutHistoryCloses() {
        SMSWebActivity a = Robolectric.buildActivity(SMSWebActivity.class).setup().get();
        assertEquals("https://www.facebook.com/example.page",
                shadowOf((WebView) a.findViewById(R.id.sms_web_page)).getLastLoadedUrl());
        // The page has no history to go back to, so back finishes the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}

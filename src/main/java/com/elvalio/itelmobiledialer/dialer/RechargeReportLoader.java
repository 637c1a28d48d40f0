/*
 * Builds a POST to the billing server's rechargeHistory endpoint from the user's name, password
 * and page number. It parses the answer into rows and reports the outcome with
 * RechargeResultListener codes. Each instance fetches a single page, so another page needs a new
 * loader with its own requestPage.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fetches one page of the user's recharge history on a worker thread. A failed request is tried
 * once more. Rows reach the shared list only through handler, so the adapter sees them on the UI
 * thread, before the success is reported.
 */
final class RechargeReportLoader implements Runnable {
    final RechargeReportActivity activity;
    final Handler handler;
    final int requestPage;
    final String username;
    final String password;
    final ArrayList<RechargeReportItem> items;
    final RechargeResultListener listener;

    RechargeReportLoader(RechargeReportActivity activity, Handler handler, int requestPage, String username,
            String password, ArrayList<RechargeReportItem> items, RechargeResultListener listener) {
        this.activity = activity;
        this.handler = handler;
        this.requestPage = requestPage;
        this.username = username;
        this.password = password;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // the credentials go in the POST body, not in the URL
        String url = SIPProvider.getInstance().billingUrl.toString() + "api/rechargeHistory.jsp";
        // Uri.encode escapes the credentials, so an & or = inside a password cannot split the
        // parameters.
        String params = "username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&page=" + requestPage;
        String response;
        try {
            response = FanytelInAppPurchaseNEWActivity.postRequest(url, params);
        } catch (IOException e) {
            Log.d("http", "Recharge report request failed: " + e);
            // Sent before the retry, so a listener may receive 1 followed by 2, 3 or 4.
            this.listener.onRequestResult(1);
            try {
                response = FanytelInAppPurchaseNEWActivity.postRequest(url, params);
            } catch (IOException e2) {
                Log.d("http", "Recharge report retry failed: " + e2);
                this.listener.onRequestResult(2);
                return;
            }
        }

        // Rows are "<date>,<amount>,<description>" ending in "<br/>". The description may hold
        // commas. An empty body (a page with no rows) gives no rows.
        ArrayList<RechargeReportItem> rows = new ArrayList<RechargeReportItem>();
        // split drops trailing empty strings, so "a,1,x<br/>b,2,y<br/>" yields just two rows.
        for (String row : response.split("<br/>")) {
            if (row.trim().isEmpty()) {
                continue;
            }
            // The limit of 3 keeps later commas in the description: "a,5.00,Top up, bonus" gives
            // "a", "5.00" and "Top up, bonus".
            String[] fields = row.trim().split(",", 3);
            // One malformed row such as "a,5.00" fails the whole page, even when earlier rows
            // parsed.
            if (fields.length < 3) {
                // Nothing is added, so the list the adapter shows stays as it was.
                this.listener.onRequestResult(3);
                return;
            }
            rows.add(new RechargeReportItem(fields[0].trim(), fields[1].trim(), fields[2].trim()));
        }

        // Posted before code 4 is sent, so a listener that posts its success work to the same
        // handler runs after the rows are appended.
        this.handler.post(new AddItemsTask(this.items, rows));
        this.listener.onRequestResult(4);
    }

    /** Runs on the UI thread: appends the parsed rows to the list the adapter reads. */
    private static final class AddItemsTask implements Runnable {
        final ArrayList<RechargeReportItem> items;
        final ArrayList<RechargeReportItem> rows;

        AddItemsTask(ArrayList<RechargeReportItem> items, ArrayList<RechargeReportItem> rows) {
            this.items = items;
            this.rows = rows;
        }

        @Override
        public final void run() {
            this.items.addAll(this.rows);
        }
    }
}

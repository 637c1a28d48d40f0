/*
 * Builds a URL-encoded form for one of two requests, a credit transfer to another number or a
 * voucher recharge, and posts it to the given billing URL through an inner AsyncTask on the shared
 * thread pool. While the request runs, a modal progress dialog covers the activity; afterwards it
 * shows either a network-error toast or the server's reply in a dialog. A reply starting with
 * "Success" also clears the form when the activity is a RechargeShareCreditActivity. Each call
 * creates a new task, so several requests can run at once.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.mobiledialer.vivatel_60188.R;
import com.elvalio.itelmobiledialer.dialer.RechargeShareCreditActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a credit transfer or a voucher recharge to the billing API (addFundAPI.jsp) off the UI
 * thread and shows the server's answer on the activity that asked for it.
 */
public final class RechargeRequestTask {
    final Activity activity;

    public RechargeRequestTask(Activity activity) {
        this.activity = activity;
    }

    // url already ends with "api/addFundAPI.jsp?"
    public final void transferCredit(String url, String username, String password, String recipient, String amount) {
        // type picks the operation the server runs, and each value is encoded so an '&' or '=' in
        // a password can't split the form.
        send(url, "type=transfer&username=" + encode(username) + "&password=" + encode(password)
                + "&recipient=" + encode(recipient) + "&amount=" + encode(amount));
    }

    public final void rechargeByVoucher(String url, String username, String password, String cardNumber, String amount) {
        send(url, "type=voucher&username=" + encode(username) + "&password=" + encode(password)
                + "&cardNumber=" + encode(cardNumber) + "&amount=" + encode(amount));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // the form, credentials included, goes in the POST body, not in the URL
    private void send(String url, String form) {
        // THREAD_POOL_EXECUTOR runs the request beside other AsyncTasks instead of waiting in the
        // default serial queue; the task reads the URL as request[0] and the form as request[1].
        new RequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, form);
    }

    final class RequestTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts, so the dialog is already showing
            // while the request is in flight.
            progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait), true);
        }

        // The server's one-line answer, or null when the request failed.
        @Override
        protected String doInBackground(String... request) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request[0]).openConnection();
                // The 15-second connect and read limits make a stalled server end in the
                // IOException branch and the toast, instead of leaving the progress dialog up.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // Enabling output makes HttpURLConnection send the request as a POST with the form
                // as its body.
                connection.setDoOutput(true);
                connection.getOutputStream().write(request[1].getBytes("UTF-8"));
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder answer = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // A newline is kept after every line so a multi-line reply shows on several
                    // lines in the dialog; the trim removes the last one.
                    answer.append(line).append('\n');
                }
                reader.close();
                return answer.toString().trim();
            } catch (IOException e) {
                Log.e("RechargeRequestTask", "request failed", e);
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String answer) {
            // Dismissed first so the progress dialog closes on both the error and the success
            // path.
            progressDialog.dismiss();
            if (answer == null) {
                Toast.makeText(activity, "Network error, please try again", Toast.LENGTH_LONG).show();
                return;
            }
            new AlertDialog.Builder(activity)
                    .setMessage(answer)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            // The match is case-sensitive and anchored at the start: "Success, credit added"
            // clears the fields, while "success" or "Transfer Success" does not.
            if (answer.startsWith("Success") && activity instanceof RechargeShareCreditActivity) {
                ((RechargeShareCreditActivity) activity).clearFields();
            }
        }
    }
}

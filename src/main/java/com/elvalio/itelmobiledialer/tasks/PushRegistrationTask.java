/*
 * Posts a form-encoded sign-up built from the phone number, ID token and uid to the billing host's
 * signup endpoint on a background thread. It then parses the one-line reply on the UI thread and
 * gives the listener either the issued username and password or a failure message. doInBackground
 * never throws: any exception becomes the same "failed,..." text the server itself would send, so
 * onPostExecute has a single parsing path. The task keeps no state beyond its constructor
 * arguments and, being an AsyncTask, runs once.
 */
package com.elvalio.itelmobiledialer.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a phone sign-up (the verified number, its Firebase ID token and uid) to the operator's sign-up
 * endpoint. The answer is "success,<username>,<password>" or "failed,<reason>"; the listener gets it on
 * the UI thread. A network error counts as a failure. The context is the caller's (the listener itself).
 */
public class PushRegistrationTask extends AsyncTask<Void, Void, String> {

    public interface Listener {
        void onPushRegistrationResult(boolean success, String username, String password, String message);
    }

    private final String idToken;
    private final String phone;
    private final String uid;
    private final Listener listener;

    public PushRegistrationTask(String idToken, String phone, String uid, Context context, Listener listener) {
        this.idToken = idToken;
        this.phone = phone;
        this.uid = uid;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // The endpoint is appended straight to the billing URL's string form, so billingUrl
            // must end with a slash for the path to land at api/signup.jsp under it.
            URL url = new URL(SIPProvider.getInstance().billingUrl.toString() + "api/signup.jsp");
            // Each value is URL-encoded so a '+' in an international number or '&' and '=' in a
            // token can't break the form; a null value makes encode throw, which ends in the catch
            // below.
            String body = "phone=" + URLEncoder.encode(phone, "UTF-8")
                    + "&idToken=" + URLEncoder.encode(idToken, "UTF-8")
                    + "&uid=" + URLEncoder.encode(uid, "UTF-8");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            // Lines are joined with no separator, so a multi-line reply becomes one string; the
            // trim on return strips surrounding whitespace so the "success" prefix test is exact.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            conn.disconnect();
            return response.toString().trim();
        } catch (Exception e) {
            Log.d("PushRegistrationTask", "sign-up request failed: " + e);
            return "failed,network error";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // A limit of 3 keeps any commas of the password inside parts[2]: "success,alice,p,w" gives
        // ["success", "alice", "p,w"], while "success,alice" has two parts and counts as a
        // failure.
        String[] parts = result.split(",", 3);
        if (parts.length == 3 && parts[0].equals("success")) {
            listener.onPushRegistrationResult(true, parts[1], parts[2], null);
        } else {
            // Drops the seven-character "failed," prefix, so "failed,network error" becomes
            // "network error"; a reply of any other shape is passed on whole.
            listener.onPushRegistrationResult(false, null, null, result.startsWith("failed,") ? result.substring(7) : result);
        }
    }
}

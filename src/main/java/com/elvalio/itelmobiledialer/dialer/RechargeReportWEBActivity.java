/*
 * Shows the billing server's payment report page in a WebView, logged in with the username and
 * password saved in the "MobileDialer" preferences. onCreate reads the credentials, sets up the
 * WebView and its client, opens a loading dialog and posts the login form to the billing URL.
 * ReportWebViewClient closes that dialog when a page finishes loading. A local broadcast receiver
 * is registered in onCreate and removed in onDestroy. showStatus and setStatusIcon pass the
 * connection state to the hosting RootActivity through runnables posted on the Handler.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mobiledialer.vivatel_60188.R;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

public class RechargeReportWEBActivity extends Activity {
    private TextView pageTitle;
    private WebView webView;
    private ProgressDialog progressDialog;
    private SharedPreferences prefs;
    private Handler handler;
    // Broadcast Receiver
    private BroadcastReceiver receiver = new RechargeReportReceiver(this);

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_web_activity);

        // Created in onCreate on the UI thread, so runnables posted by showStatus and
        // setStatusIcon run there; neither method may be called before this line, because the
        // field is still null until then.
        handler = new Handler();

        prefs = getApplicationContext().getSharedPreferences("MobileDialer",
                Context.MODE_PRIVATE);

        // Both default to an empty string when nothing is saved, and the form is then posted with
        // empty values.
        String username = prefs.getString("username", ""),
                password = prefs.getString("password", "");

        pageTitle = findViewById(R.id.page_title);
        webView = findViewById(R.id.webView1);

        // Set before the page is posted, so link clicks stay in this view and onPageFinished can
        // close the loading dialog.
        webView.setWebViewClient(new ReportWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        // Stays up until the first onPageFinished call dismisses it and sets the field to null.
        progressDialog = ProgressDialog.show(this, "", "Loading..", true);
        progressDialog.setCancelable(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        pageTitle.setText("Reports");

        Log.i("jdoe-test", "Loading recharge report page");
        // the credentials go in the POST body, not in the URL
        webView.postUrl(SIPProvider.getInstance().billingUrl.toString().trim() + "payment/paymentView.jsp?showMenu=true",
               ("username="+Uri.encode(username)+"&&password="+Uri.encode(password)).getBytes());

        // Listens only through the in-process LocalBroadcastManager; the receiver is removed again
        // in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
        //show status
        showStatus(ITelMobileDialerGUI.statusText);

        setStatusIcon(SIPProvider.networkAvailable);

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        super.onDestroy();
    }

    private final class ReportWebViewClient extends WebViewClient {

        /**
         * Loads every navigation in this same WebView and returns true, so the URL is never handed
         * to another app.
         */
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);

            return true;
        }

        /**
         * Runs after every page load, but the dialog is closed only once, because the field is set
         * to null after the first call.
         */
        public final void onPageFinished(WebView view, String url) {
            if (progressDialog != null) {


                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * When the activity is not hosted by a parent, getParent returns null and the text is dropped.
     */
    public final void showStatus(String status) {
        handler.post(new Runnable() {

            public void run() {
                RootActivity parent = (RootActivity) getParent();
                if (parent != null)
                    parent.showStatus(status);
            }
        });
    }

    /**
     * The drawable is chosen on the calling thread and applied later on the handler's thread;
     * without a parent nothing changes.
     */
    public final void setStatusIcon(boolean isConnected) {
        final int iconNumber;

        if (isConnected) {
            iconNumber = R.drawable.active;
        } else {
            iconNumber = R.drawable.inactive;
        }

        handler.post(new Runnable() {

            public void run() {
                RootActivity parent = (RootActivity) getParent();
                if (parent != null)
                    parent.setStatusIcon(iconNumber);
            }
        });
    }

    public void onBackPressed() {
        super.onBackPressed();
    }


}

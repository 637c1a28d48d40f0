/*
 * Recharges the saved account with a voucher card number. onCreate loads the username and password
 * from the "MobileDialer" preferences, registers the local broadcast receiver and seeds the
 * parent's status text and icon. onClick sends the card number with those credentials to
 * RechargeRequestTask.rechargeByVoucher and then clears the field. The receiver is removed in
 * onDestroy. Status text and icon reach the hosting RootActivity through runnables posted on the
 * Handler.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mobiledialer.vivatel_60188.R;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.RechargeRequestTask;

public class RechargeVoucherActivity extends Activity {
    EditText cardNumberField;
    private SharedPreferences prefs;
    private Handler handler;
    private String username, password;

    /**
     * Built at construction from the trimmed billing URL, so SIPProvider must already be
     * initialised when this screen is created.
     */
    private String billingApiUrl = SIPProvider.getInstance().billingUrl.toString().trim() + "api/addFundAPI.jsp?";
    /**
     * Registered in onCreate and removed in onDestroy.
     */
    private BroadcastReceiver receiver = new RechargeVoucherReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_by_voucher);
        // Must exist before showStatus and setStatusIcon are called at the end of onCreate.
        handler = new Handler();
        cardNumberField = findViewById(R.id.cardNumber);
        prefs = getApplicationContext().getSharedPreferences("MobileDialer",
                Context.MODE_PRIVATE);
        // Both are read once per screen; an empty string is sent if nothing was saved.
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
        // show status
        showStatus(ITelMobileDialerGUI.statusText);

        setStatusIcon(SIPProvider.networkAvailable);

    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        super.onDestroy();
    }

    public final void showStatus(String status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RootActivity parent = (RootActivity) getParent();
                // Without a hosting parent the status is dropped; the detail text is always empty.
                if (parent != null)
                    parent.showStatusWithDetail(status, "");
            }
        });
    }

    public final void setStatusIcon(boolean isConnected) {
        final int iconNumber;

        if (isConnected) {
            iconNumber = R.drawable.active;
        } else {
            iconNumber = R.drawable.inactive;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                RootActivity parent = (RootActivity) getParent();
                if (parent != null)
                    parent.setStatusIcon(iconNumber);
            }
        });
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm:

                String cardNumber = cardNumberField.getText().toString();
                // Only emptiness is checked; the card number's format is not validated here.
                if (cardNumber.length() == 0) {
                    Toast.makeText(this, "Please fill out all the information needed", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The fifth argument is always an empty string for voucher recharges.
                new RechargeRequestTask(this).rechargeByVoucher(billingApiUrl, username, password, cardNumber,"" );
                // Cleared as soon as the request is started, without waiting for its outcome.
                cardNumberField.setText("");
                break;

            case R.id.cancel_button:
                // Leaves through the normal back handling instead of calling finish directly.
                onBackPressed();
                break;

            default:
                break;
        }
    }
}

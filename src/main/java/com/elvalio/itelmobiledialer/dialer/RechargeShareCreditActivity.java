/*
 * Form for sending credit from the saved account to another number. The user types or picks a
 * recipient, then enters an amount and a password. onClick checks these fields and passes them,
 * together with the stored username and the billing API URL, to
 * RechargeRequestTask.transferCredit. The contact button starts AllContactActivity with request
 * code 1, and onActivityResult writes the chosen number, reduced to digits, into the recipient
 * field. As on the other recharge screens, a local broadcast receiver is active from onCreate
 * until onDestroy, and status updates are posted to the parent RootActivity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mobiledialer.vivatel_60188.R;
import com.elvalio.itelmobiledialer.phonebook.AllContactActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.RechargeRequestTask;

public class RechargeShareCreditActivity extends Activity {
    private SharedPreferences prefs;
    private String username;
    private Handler handler;
    EditText transactionNumberField, amountField, passwordField;
    ImageButton contactPicker;

    /**
     * Evaluated when the instance is constructed, before onCreate, so SIPProvider must already
     * hold a billingUrl; the trimmed base ends in "?" so query parameters can follow directly.
     */
    private String billingApiUrl = SIPProvider.getInstance().billingUrl.toString().trim() + "api/addFundAPI.jsp?";

    /**
     * Created with this activity as soon as the instance exists; registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new ShareCreditReceiver(this);

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_share_credit_layout_vivatel);
        handler = new Handler();
        prefs = getApplicationContext().getSharedPreferences("MobileDialer",
                Context.MODE_PRIVATE);
        // Only the username is cached; the password is read from the form on every submit.
        username = prefs.getString("username", "");

        transactionNumberField = findViewById(R.id.transaction_number);
        amountField = findViewById(R.id.amount);
        passwordField = findViewById(R.id.password_layout);
        contactPicker = findViewById(R.id.contact_picker);
        contactPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the only code that onActivityResult handles.
                startActivityForResult(new Intent(RechargeShareCreditActivity.this, AllContactActivity.class), 1);
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
        //show status
        showStatus(ITelMobileDialerGUI.statusText);

        // Seeds the icon from the static network flag as it stands when the screen opens.
        setStatusIcon(SIPProvider.networkAvailable);
        a.a.a.a.b.a(this, new ShareCreditKeyboardListener(this));

    }

    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        super.onDestroy();
    }

    public final void showStatus(String status) {
        handler.post(new Runnable() {
            public void run() {
                // Detail text is always empty here; without a hosting parent nothing is shown.
                RootActivity parent = (RootActivity) getParent();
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
            public void run() {
                RootActivity parent = (RootActivity) getParent();
                if (parent != null)
                parent.setStatusIcon(iconNumber);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or any other request code leaves the recipient field unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data != null) {
                //Get the contact name..
                String name = data.getStringExtra("name");
                String phoneNumber = data.getStringExtra("number");
                Log.e("jdoe", name + " " + phoneNumber);
                //keep only the digits of the number
                phoneNumber = phoneNumber.replaceAll("\\D", "");
                transactionNumberField.setText(phoneNumber);
            }
        }
    }

    /**
     * Chooses the action by the clicked view's id; ids not listed here do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                String recipient = transactionNumberField.getText().toString();
                String amount = amountField.getText().toString();
                String password = passwordField.getText().toString();
                // All three fields must be non-empty; otherwise a toast is shown and nothing is
                // sent.
                if (recipient.length() == 0 || amount.length() == 0 || password.length() == 0) {
                    Toast.makeText(this, "Please fill out all the information needed", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the exact text "0" is rejected here; values such as "00" are passed on to
                // the request.
                if (amount.equalsIgnoreCase("0")) {
                    Toast.makeText(this,"Amount must be greater than 0",Toast.LENGTH_SHORT).show();
                    return;

                }
                // A new task is created for each confirm; the fields keep their contents, and
                // clearFields resets only recipient and amount, never the password.
                new RechargeRequestTask(this).transferCredit(billingApiUrl, username, password, recipient, amount);

                break;
            case R.id.cancel_button:
                finish();
                break;
            default:
                break;
        }
    }

    public void onHistoryClick(View v) {
        // Uses the static network flag, so the history screen is not opened while SIPProvider
        // reports no network.
        if (SIPProvider.networkAvailable == false) {
            Toast.makeText(this, "Network not available", Toast.LENGTH_LONG).show();
            return;
        }
        startActivity(new Intent(this, RechargeReportActivity.class));
    }

    /**
     * The password field is left as it was.
     */
    public final void clearFields() {
        transactionNumberField.setText("");
        amountField.setText("");
    }

}

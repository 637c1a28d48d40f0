/*
 * Form for transferring credit to another number, given as a target pin, an amount and a password.
 * onSubmit checks the network flag and the fields, then passes them with the saved username and
 * the billing API URL to RechargeRequestTask.transferCredit. Contact picking uses
 * AllContactActivity with request code 1 and writes the digits-only number into the target field.
 * While the screen is resumed, the parent's title view is hidden; onPause shows it again and
 * clears all three fields, so entered values, including the password, are not kept after leaving
 * the screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mobiledialer.vivatel_60188.R;
import com.elvalio.itelmobiledialer.phonebook.AllContactActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.RechargeRequestTask;

public class TransferCreditActivity extends Activity {
    EditText targetPinField;
    private EditText amountField, passwordField;
    private SharedPreferences prefs;
    private String username;
    /**
     * Evaluated at construction from SIPProvider's billing URL, before onCreate runs.
     */
    private String billingApiUrl = SIPProvider.getInstance().billingUrl.toString() + "api/addFundAPI.jsp?";


    /**
     * Created with this activity; registered on the dialpad action in onCreate.
     */
    private BroadcastReceiver receiver = new TransferCreditReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transfer_credit_new_resize);

        prefs = getApplicationContext().getSharedPreferences("MobileDialer",
                Context.MODE_PRIVATE);

        username = prefs.getString("username", "");

        targetPinField = findViewById(R.id.target_pin);
        amountField = findViewById(R.id.amount);
        passwordField = findViewById(R.id.password);

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
        a.a.a.a.b.a(this, new TransferCreditKeyboardListener(this));

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides the parent window's view with this id while this screen is in front; onPause makes
        // it visible again.
        if (getParent() != null) {
            getParent().findViewById(androidx.media.R.id.title).setVisibility(View.GONE);
        }

        android.util.Log.i("TransferCreditActivity", "onResume TransferCreditActivity");

    }

    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back_button:

                // When hosted, the parent handles back through onChildBackPressed; otherwise the
                // activity's own back handling runs.
                RootActivity parent = (RootActivity) getParent();
                if (parent != null) {
                    parent.onChildBackPressed();
                } else {
                    onBackPressed();
                }

                break;
            default:
                break;
        }


    }

    public void onAddCreditClick(View v) {
        // Opens the add-credit options without any network check.
        startActivity(new Intent(this, RechargeOptionMoreActivity.class));
    }

    public void onHistoryClick(View v) {
        // Uses SIPProvider's static flag, so the history screen is not opened while no network is
        // reported.
        if (SIPProvider.networkAvailable == false) {
            Toast.makeText(this, "Network not available", Toast.LENGTH_LONG).show();
            return;
        }
        startActivity(new Intent(this, RechargeReportActivity.class));
    }

    public void onContactClick(View v) {
        // Request code 1 is the only code onActivityResult acts on.
        startActivityForResult(new Intent(this, AllContactActivity.class), 1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other codes, or a cancelled pick, are ignored without a message.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data != null) {
                //Get the contact name..
                String name = data.getStringExtra("name");
                String phoneNumber = data.getStringExtra("number");

                Log.e("jdoe", name + " " + phoneNumber);

                //keep only the digits of the number
                phoneNumber = phoneNumber.replaceAll("\\D", "");

                targetPinField.setText(phoneNumber);
            } else {
                // Shown only when the picker returns OK but no intent.
                Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG)
                        .show();
            }


        }
    }

    /**
     * Only writes a log line.
     */
    protected static void hideKeyboard() {
        android.util.Log.i("TransferCreditActivity", "onHideKeyboard");

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Starting the contact picker also pauses this screen, so an amount and password typed
        // before picking are cleared and only the picked number comes back.
        clearFields();

        if (getParent() != null) {
            getParent().findViewById(androidx.media.R.id.title).setVisibility(View.VISIBLE);
        }

        android.util.Log.i("TransferCreditActivity", "onPause TransferCreditActivity");
    }

    // Called when submit button is pressed.
    public void onSubmit(View view) {
        // Checked before the fields, so without network nothing is validated or sent.
        if (SIPProvider.networkAvailable == false) {
            Toast.makeText(this, "Network not available", Toast.LENGTH_LONG).show();
            return;
        }

        String recipient = targetPinField.getText().toString();
        String amount = amountField.getText().toString();
        String password = passwordField.getText().toString();

        // Only recipient and amount must be non-empty; an empty password is still passed to the
        // task.
        if (recipient.length() == 0 || amount.length() == 0) {
            Toast.makeText(this, getString(R.string.fill_out_all_info), Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the exact text "0" is rejected; values such as "00" reach the request.
        if (amount.equalsIgnoreCase("0")) {
            Toast.makeText(this, getString(R.string.amount_must_be_greater_than_zero), Toast.LENGTH_SHORT).show();
            return;

        }
        // A new task is created for each submit; the fields keep their values until the next
        // onPause or clearFields.
        new RechargeRequestTask(this).transferCredit(billingApiUrl, username, password, recipient, amount);


    }

    /**
     * Unlike the share-credit screen, this also empties the password field.
     */
    final void clearFields() {
        targetPinField.setText("");
        amountField.setText("");
        passwordField.setText("");
    }

}

/*
 * Takes a mobile number and a password, saves them to the MobileDialer preferences as username,
 * phone and password, and broadcasts a local request to start registration while a progress dialog
 * shows. registrationReceiver listens on the dialpad filter from onCreate until onDestroy. The
 * back button and the hardware back key both open SignupMainActivity and close this screen. The
 * static helpers let the listener classes exit the app or finish with RESULT_OK.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mobiledialer.vivatel_60188.R;

public class LoginActivity extends Activity{
	
	SharedPreferences prefs;
	private EditText mobileNumberInput;
	private EditText passwordInput;
	ProgressDialog loginProgress;
	boolean loginPending=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.activity_login);

		prefs = this.getApplicationContext().getSharedPreferences("MobileDialer", MODE_PRIVATE);

		LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		mobileNumberInput = findViewById(R.id.mobile_number);
		passwordInput 		= findViewById(R.id.password);

		findViewById(R.id.back_button).setOnClickListener(new BackButtonListener(this));
	}

	public void onOk(View view){

		String mobNumber = mobileNumberInput.getText().toString();
		String password = passwordInput.getText().toString();
		// If either field is empty, an alert is shown and the preferences and registration are
		// left untouched.
		if(mobNumber.length() == 0 || password.length() == 0){
			Toast.makeText(this, R.string.blank_user_pass_alert, Toast.LENGTH_SHORT).show();
			return;
		}

		// commit writes synchronously, so the credentials are stored before the registration
		// broadcast goes out; the mobile number is saved under both username and phone.
		prefs.edit().putString("username", mobNumber)
					.putString("phone", mobNumber)
					.putString("password", password)
					.commit();

		sendRegistrationIntent();

		// The dialog can be cancelled by a touch outside it, and nothing in this class dismisses
		// it.
		loginProgress = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
		loginProgress.setCanceledOnTouchOutside(true);
		loginProgress.setMessage("Login in progress...");
		loginProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loginProgress.show();

	}

	public void onBack(View view){
		if(view.getId() == R.id.back_button){
			startActivity(new Intent(this, SignupMainActivity.class));
			finish();
		}
	}

	private synchronized void sendRegistrationIntent() {

		Intent viewIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		viewIntent.putExtra("start_registration", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(viewIntent);
	}

	private BroadcastReceiver registrationReceiver = new RegistrationReceiver(this);


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens SignupMainActivity instead of just closing; every key returns false without
		// calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, SignupMainActivity.class));
			finish();
			return false;
		}

		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Only id 3 builds a dialog. The No button has a null listener, so it just dismisses the
		// dialog, and any other id returns null.
		case 3:


			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setMessage(R.string.exit_confirmation)
					.setTitle(R.string.exit_title)
					.setPositiveButton(R.string.yes_button,
							new ExitConfirmListener(this))
					.setNegativeButton(R.string.no_button, null).create();

		}
		return null;
	}

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);

        super.onDestroy();
    }

	// asks the splash screen to exit, then closes this screen
	static void exitApplication(LoginActivity activity) {
		Intent exitIntent = new Intent("splash_intent");
		exitIntent.putExtra("exit", "");
		LocalBroadcastManager.getInstance(activity).sendBroadcast(exitIntent);
		activity.finish();
	}

	/**
	 * Reports RESULT_OK to a caller that started this screen for a result, then closes it.
	 */
	static void finishWithResultOk(LoginActivity activity) {
		activity.setResult(RESULT_OK);
		activity.finish();
	}
}

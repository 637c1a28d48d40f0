/*
 * Entry screen that offers sign-up or log-in, handles an Account Kit login result and confirms
 * exit. The buttons start SignupActivity or LoginActivity and close this screen. The signup-status
 * receiver is registered only while the screen is resumed, and isResumed also gates the
 * dialog-dismiss helpers. A result with request code 101 stores a value under either
 * "facebook_access_token" or "facebook_authorization_code" in the "MobileDialer" preferences. The
 * second branch shows a wait dialog and broadcasts a "signup_facebook" request to the dialer GUI.
 * Starting and stopping registration and exiting are requested from other components by local
 * broadcasts.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.accountkit.AccountKitLoginResult;
import com.mobiledialer.vivatel_60188.R;
import com.elvalio.itelmobiledialer.signup.SignupActivity;

public class SignupMainActivity extends Activity {
	SharedPreferences prefs;
	ProgressDialog waitDialog;
	private ProgressDialog facebookDialog;

	/**
	 * True only between onResume and onPause; dismissProgress and dismissWaitDialog do nothing
	 * while it is false.
	 */
	boolean isResumed = false;
	boolean accessTokenReceived = false;
	boolean authCodeReceived = false;
	boolean dialogShown = false;

	/**
	 * Registered in onResume and unregistered in onPause, so it receives only while the screen is
	 * in the foreground.
	 */
	private BroadcastReceiver receiver = new SignupStatusReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_selection);
		prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
	}

	@Override
	protected void onPause() {
		super.onPause();

		isResumed = false;
		dismissProgress();

		// Matches the registration in onResume, so each resume and pause pair registers and
		// unregisters exactly once.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		isResumed = true;
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed unconditionally here, unlike in the isResumed-gated helpers,
		// so neither one outlives the window.
		if (facebookDialog != null) {
			facebookDialog.dismiss();

			facebookDialog = null;
		}

		if (waitDialog != null) {
			waitDialog.dismiss();

			waitDialog = null;
		}

		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sign_up:
				startActivity(new Intent(this, SignupActivity.class));
				// Finishing keeps this screen out of the back stack behind the next one.
				finish();
				break;
			case R.id.login:
				startActivity(new Intent(this, LoginActivity.class));
				finish();
				break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Id 1 is built by onCreateDialog; showDialog creates the dialog once and reuses it
			// afterwards.
			showDialog(1);
			return false;
		} else {
			return false;
		}
	}

	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 1:
				// Yes runs SignupExitConfirmListener for this activity; No has a null listener, so
				// it only closes the dialog.
				return new AlertDialog.Builder(this).setIcon(R.drawable.icon).setMessage(R.string.exit_confirmation).setTitle(R.string.exit_title).setPositiveButton(R.string.yes_button, new SignupExitConfirmListener(this)).setNegativeButton(R.string.no_button, null).create();

			default:
				return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null intent, as on a cancelled flow, is ignored for every request code.
		if (data != null) {
			if (requestCode == 101) {
				AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");

				// If the result carries an error, its message is shown as a toast and nothing is
				// stored.
				if (loginResult.c() != null) {
					Toast.makeText(this, loginResult.c().b().getMessage(), Toast.LENGTH_LONG).show();
				} else if (!loginResult.d()) {
					if (loginResult.a() != null) {
						Log.v("SignupMainActivity", "Access Token received");

						String accessToken = loginResult.a().d();
						// commit writes synchronously, so the value is saved before the account
						// fetch starts.
						prefs.edit().putString("facebook_access_token", accessToken).commit();
						com.facebook.accountkit.c.a(new AccountFetchCallback(this));
					} else {
						String authCode = loginResult.b();
						Log.v("SignupMainActivity", "Authorization Code received");

						prefs.edit().putString("facebook_authorization_code", authCode).commit();

						// Stays up until dismissWaitDialog runs while resumed, or until onDestroy.
						waitDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);

						// The request type travels as the "requesttype" extra on the dialer GUI
						// action.
						Intent broadcastIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
						broadcastIntent.putExtra("requesttype", "signup_facebook");
						LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
					}
				}

			}
		}
	}

	/**
	 * Returns early while paused, so the facebook dialog is then closed only by onDestroy.
	 */
	final void dismissProgress() {
		if (!isResumed) {
			return;
		}

		if (facebookDialog != null) {
			facebookDialog.dismiss();

			facebookDialog = null;
		}
	}

	final synchronized void startRegistration() {
		Intent broadcastIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// The extra's value is empty; the request is carried by the key name alone.
		broadcastIntent.putExtra("start_registration", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
	}

	final synchronized void stopRegistration() {
		Intent broadcastIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		broadcastIntent.putExtra("stop_registration", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
	}

	// Tells the splash screen to exit, then closes this screen.
	final void exitApplication() {
		Intent exitIntent = new Intent("splash_intent");
		exitIntent.putExtra("exit", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(exitIntent);
		finish();
	}

	/**
	 * Also gated on isResumed, so a call while paused leaves the dialog for onDestroy to close.
	 */
	final void dismissWaitDialog() {
		if (isResumed && waitDialog != null) {
			waitDialog.dismiss();

			waitDialog = null;
		}
	}
}

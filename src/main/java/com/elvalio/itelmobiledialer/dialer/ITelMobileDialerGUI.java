/*
 * Starts the dialer and push registration services, then routes the user by stored credentials: to
 * RootActivity when both username and password are saved, otherwise to SignupMainActivity. It
 * stays on the back stack, and each time it returns to the front, onRestart decides whether to
 * route again or close.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.pushhelper.firebase.FCMRegistrationIntentService;
import com.elvalio.itelmobiledialer.service.DialerService;

/**
 * The launcher. Starts the engine and forwards to sign-up or to the main screen, staying under them so
 * that the "splash_intent" exit, which finishes it, closes the app.
 */
public class ITelMobileDialerGUI extends Activity {
	// The status line every screen shows first; DialerService keeps it current.
	public static String statusText = "Not registered";

	/**
	 * Set once RootActivity has been started; after that, coming back here always ends the
	 * launcher.
	 */
	private boolean rootStarted = false;

	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts carrying an "exit" extra close it; the extra's value is not read.
			if (intent.hasExtra("exit")) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startService(new Intent(this, DialerService.class));
		startService(new Intent(this, FCMRegistrationIntentService.class));

		// Registered before forward(), so an exit broadcast from the next screen is already heard;
		// onDestroy removes it.
		LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, new IntentFilter("splash_intent"));

		forward();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back here after sign-up or login ended: on to the main screen if an account is now stored;
		// after the main screen, or without an account, the app closes.
		if (rootStarted || !hasAccount()) {
			finish();
		} else {
			forward();
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);

		super.onDestroy();
	}

	private boolean hasAccount() {
		SharedPreferences prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		// Both must be non-empty: a saved username without a password, which is what the account
		// fetch writes, counts as no account.
		return prefs.getString("username", "").length() > 0 && prefs.getString("password", "").length() > 0;
	}

	private void forward() {
		if (hasAccount()) {
			rootStarted = true;
			startActivity(new Intent(this, RootActivity.class));
		} else {
			startActivity(new Intent(this, SignupMainActivity.class));
		}
	}
}

/*
 * Runs sign-up as a chain of callbacks that share this activity's fields. verifyNumber stores
 * phone, onCodeSent stores verificationId, the PIN lands in the TEMP_PIN preference,
 * CheckPinRunnable signs in, and requestIdToken and onPushRegistrationResult turn that into stored
 * credentials and a success broadcast. Outcomes go out on the local signupintent channel, which
 * this activity's own receiver also hears. showProgress covers each waiting step.
 */
package com.elvalio.itelmobiledialer.signup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.tasks.PushRegistrationTask;
import com.google.android.gms.tasks.c;
import com.google.android.gms.tasks.g;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.mobiledialer.vivatel_60188.R;

import java.util.Locale;
import java.util.Timer;

/**
 * Sign-up by phone number: the number is verified through Firebase Auth, the code arrives by SMS
 * (SignupReceiver) or is typed in dialog 4, the signed-in user's ID token goes to the operator's
 * sign-up endpoint (PushRegistrationTask), whose credentials are stored before registration is asked for.
 */
public class SignupActivity extends Activity implements PushRegistrationTask.Listener {

	SharedPreferences preferences;
	EditText inputField;
	Button submitButton;
	EditText dialogInput;
	/**
	 * Seconds left; CountdownTask lowers it on the timer thread.
	 */
	int countdownValue;
	TextView countdownText;
	Button resendButton;
	Button retryButton;
	boolean signupRequested = false;
	boolean signupSuccessful = false;

	private ProgressDialog progress;
	private Timer timer;
	private String phone;
	/**
	 * Set by onCodeSent and read by CheckPinRunnable. A PIN checked before any code was sent is
	 * submitted with a null id.
	 */
	private String verificationId;

	/**
	 * One receiver object serves both the SMS_RECEIVED system broadcast and the local signupintent
	 * channel, so onDestroy has to unregister it from both.
	 */
	private final BroadcastReceiver receiver = new SignupReceiver(this);

	// The code was sent to the number: SignupReceiver shows the PIN entry and starts the countdown.
	private final FirebaseAuth.VerificationCallbacks verificationCallbacks = new FirebaseAuth.VerificationCallbacks() {
		@Override
		public void onCodeSent(String id) {
			// Each resend overwrites the id, so sign-in always uses the id of the latest code.
			verificationId = id;
			sendSignupIntent("sms_ack", null);
		}
	};

	// SignInResultListener reports a failed sign-in; this one offers to enter the PIN again.
	private final c<AuthResult> refusedPinListener = new c<AuthResult>() {
		@Override
		public void a(g<AuthResult> task) {
			// Acts only when task.b() is false; the unsuccessful broadcast also reaches this
			// activity's own receiver.
			if (!task.b()) {
				dismissProgress();
				showDialog(5);
				sendSignupIntent("unsuccessful", null);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);

		inputField = findViewById(R.id.phone_number);
		submitButton = findViewById(R.id.submit_button);
		countdownText = findViewById(R.id.countdown_text);
		resendButton = findViewById(R.id.resend_button);
		retryButton = findViewById(R.id.retry_button);

		inputField.addTextChangedListener(new EnableOnTextWatcher(this));

		// SMS_RECEIVED is a system broadcast, so it is registered on the activity itself; sign-up
		// results are local broadcasts and go through LocalBroadcastManager.
		registerReceiver(receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		dismissProgress();

		// Each registration from onCreate is undone separately. The timer is cancelled first, so
		// no further CountdownTask runs after teardown.
		unregisterReceiver(receiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			// Submit and resend both ask for a new code; retry only reopens the PIN dialog for the
			// code already sent.
			case R.id.submit_button:
			case R.id.resend_button:
				verifyNumber();
				break;
			case R.id.retry_button:
				showDialog(4);
				break;
		}
	}

	// Asks Firebase Auth to send a code to the number entered.
	private void verifyNumber() {
		phone = inputField.getText().toString().trim();
		signupRequested = true;
		showProgress();
		FirebaseAuth.getInstance().verifyPhoneNumber(phone, verificationCallbacks);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 4:
				// The dialog is rebuilt whenever it has been removed, so its input starts empty
				// and its message shows the current phone.
				dialogInput = new EditText(this);
				dialogInput.setInputType(InputType.TYPE_CLASS_NUMBER);
				return new AlertDialog.Builder(this)
						.setTitle("Verification code")
						.setMessage("Enter the code sent to " + phone)
						.setView(dialogInput)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The PIN goes through TEMP_PIN so that typed and received codes
								// take one path. commit stores it before CheckPinRunnable, which
								// runs right here on the UI thread, reads it.
								preferences.edit().putString("TEMP_PIN", dialogInput.getText().toString()).commit();
								new CheckPinRunnable().run();
							}
						})
						.setNegativeButton(android.R.string.cancel, new ClearAndDismissDialogListener(this))
						.setNeutralButton("Clear", new ClearFieldListener(this))
						.create();
			case 5:
				return new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon)
						.setTitle("Wrong code")
						.setMessage("The code was not accepted. Enter it again?")
						.setPositiveButton("Again", new ResendDialogListener(this))
						.setNegativeButton(android.R.string.cancel, new ClearAndDismissListener(this))
						.create();
			default:
				return null;
		}
	}

	private void showProgress() {
		// Any earlier dialog is dismissed first, so the field never leaves a second progress
		// dialog showing.
		dismissProgress();
		progress = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
	}

	final void dismissProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	private void sendSignupIntent(String requestType, String message) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.signupintent");
		intent.putExtra("requesttype", requestType);
		if (message != null) {
			intent.putExtra("message", message);
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	// The code was sent: the user may type it while the SMS is awaited.
	final void onSmsAcknowledged() {
		dismissProgress();
		Toast.makeText(this, "A code was sent to " + phone, Toast.LENGTH_LONG).show();
		// showDialog reuses a cached dialog for each id; removing it first forces onCreateDialog
		// to build a fresh one.
		removeDialog(4);
		showDialog(4);
	}

	// Resend and retry stay disabled until the countdown ends (CountdownRunnable).
	final void startCountdown() {
		// A running timer is cancelled so that a resend restarts at 60; two live timers would each
		// lower the value, counting down two per second.
		if (timer != null) {
			timer.cancel();
		}
		countdownValue = 60;
		countdownText.setText(String.format(Locale.ENGLISH, "%d", countdownValue));
		countdownText.setVisibility(View.VISIBLE);
		resendButton.setEnabled(false);
		retryButton.setEnabled(false);
		resendButton.setTextColor(Color.GRAY);
		retryButton.setTextColor(Color.GRAY);

		timer = new Timer(true);
		timer.schedule(new CountdownTask(this, timer), 1000, 1000);
	}

	final void onCountdownFinished() {
		Toast.makeText(this, "No code yet? Send it again or enter it.", Toast.LENGTH_LONG).show();
	}

	// The user is signed in: its ID token goes on to the sign-up endpoint (FirebaseTokenListener).
	final void requestIdToken() {
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		showProgress();
		user.getIdToken(true).addOnCompleteListener(new FirebaseTokenListener(this, user));
	}

	@Override
	public void onPushRegistrationResult(boolean success, String username, String password, String message) {
		if (success) {
			// commit stores the credentials synchronously before the success broadcast.
			// DialerService reads them from these same preferences when a start_registration
			// request is queued.
			preferences.edit().putString("username", username)
					.putString("password", password)
					.putString("phone", phone)
					.commit();
			sendSignupIntent("success", null);
		} else {
			dismissProgress();
			sendSignupIntent("failed", message);
			Toast.makeText(this, "Sign-up failed: " + message, Toast.LENGTH_LONG).show();
		}
	}

	// The credentials are stored: asks the engine to register with them.
	final void completeSignup() {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// DialerService checks only that start_registration is present; the empty value is never
		// read, and the reply includes registration_result.
		intent.putExtra("start_registration", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	// Signs in with the verification id and the PIN stored as TEMP_PIN (from the SMS or dialog 4).
	final class CheckPinRunnable implements Runnable {
		@Override
		public final void run() {
			// A missing TEMP_PIN reads as an empty string and is submitted as it is.
			String pin = preferences.getString("TEMP_PIN", "").trim();
			// Removing dialog 4 discards the typed code, so the next showDialog(4) starts empty.
			removeDialog(4);
			showProgress();
			FirebaseAuth.getInstance().signInWithPhoneCode(verificationId, pin)
					.addOnCompleteListener(new SignInResultListener(SignupActivity.this))
					.addOnCompleteListener(refusedPinListener);
		}
	}
}

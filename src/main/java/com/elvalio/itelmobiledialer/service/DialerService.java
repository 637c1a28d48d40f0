/*
 * Runs as a sticky foreground service that owns SIP registration. GUI requests arrive through a
 * local receiver and connectivity changes through a network callback; both feed one single-thread
 * worker or the shared SIPProvider flags. Each state change rewrites
 * ITelMobileDialerGUI.statusText and broadcasts it through sendStatus. Credentials live in the
 * "MobileDialer" preferences: they are read when a request is queued and written by a successful
 * sign-up.
 */
package com.elvalio.itelmobiledialer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mobiledialer.vivatel_60188.R;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The dialer engine: SIP registration on request, the Facebook sign-up request, and the network state.
 * Requests come on the dialerguiintent channel; status goes out on the dialpad channel.
 */
public class DialerService extends Service {
	private static final String CHANNEL_ID = "dialer_service";

	/**
	 * These are the same "MobileDialer" preferences that SignupActivity writes the username,
	 * password and phone into.
	 */
	private SharedPreferences prefs;
	private ConnectivityManager connectivityManager;
	// One thread, so registration, unregistration and sign-up requests run in the order asked.
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	private final BroadcastReceiver guiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Keys are tested in order, so an intent carrying both start_registration and
			// stop_registration only starts. Only the presence of those extras counts, not their
			// values.
			if (intent.hasExtra("start_registration")) {
				startRegistration(true);
			} else if (intent.hasExtra("stop_registration")) {
				stopRegistration();
			} else if ("signup_facebook".equals(intent.getStringExtra("requesttype"))) {
				// Sign-up does blocking HTTP, so it is queued behind any pending registration work
				// instead of running on the thread that delivers broadcasts.
				worker.execute(new Runnable() {
					@Override
					public void run() {
						signupFacebook();
					}
				});
			}
		}
	};

	/**
	 * Both callbacks only recheck the active network; updateNetworkState ignores calls that do not
	 * change availability, so repeated onAvailable calls change nothing.
	 */
	private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
		@Override
		public void onAvailable(Network network) {
			updateNetworkState();
		}

		@Override
		public void onLost(Network network) {
			updateNetworkState();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);

		LocalBroadcastManager.getInstance(this).registerReceiver(guiReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));

		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// The flag is seeded before the callback is registered, so a callback only acts when
		// availability really differs from this start value.
		SIPProvider.networkAvailable = isNetworkConnected();
		connectivityManager.registerNetworkCallback(
				new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
				networkCallback);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Started with startForegroundService from a push, so it must go to the foreground.
		startForeground(1, buildNotification());

		// On start, and again on each push, the stored account is registered.
		if (prefs.getString("username", "").length() > 0 && prefs.getString("password", "").length() > 0) {
			// Both stored values must be non-empty. Passing false leaves out registration_result,
			// so the outcome shows only as a status change.
			startRegistration(false);
		}
		// START_STICKY lets the system recreate the service after it is killed, possibly with a
		// null intent, which this method never reads.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// The receiver is removed before the worker is shut down, so no GUI request can queue work
		// on a stopped executor. shutdown lets already queued tasks finish.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(guiReceiver);
		connectivityManager.unregisterNetworkCallback(networkCallback);
		worker.shutdown();

		super.onDestroy();
	}

	private Notification buildNotification() {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// The text is the status at build time, and the notification is built only from
		// onStartCommand, so later status changes do not update it.
		return builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(ITelMobileDialerGUI.statusText)
				.build();
	}

	private boolean isNetworkConnected() {
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	private void updateNetworkState() {
		boolean available = isNetworkConnected();
		// Only a change of availability goes on; for example, two onAvailable calls while
		// connected compare true with true and return early.
		if (available == SIPProvider.networkAvailable) {
			return;
		}
		SIPProvider.networkAvailable = available;
		if (!available) {
			// Losing the network clears the registered flag without sending any unregister
			// request.
			SIPProvider.registered = false;
			ITelMobileDialerGUI.statusText = "No network";
		} else if (!SIPProvider.registered) {
			ITelMobileDialerGUI.statusText = "Not registered";
		}
		sendStatus(null);
	}

	// reportResult: the registration was asked for on the dialerguiintent channel, so its outcome is
	// reported as registration_result.
	private void startRegistration(final boolean reportResult) {
		// Credentials are read on the calling thread when the request is queued, so the task uses
		// the values present at that moment.
		final String username = prefs.getString("username", "");
		final String password = prefs.getString("password", "");
		worker.execute(new Runnable() {
			@Override
			public void run() {
				boolean success = SIPProvider.getInstance().register(username, password);
				if (success) {
					ITelMobileDialerGUI.statusText = "Registered";
				} else {
					// A failure while networkAvailable is false is reported as No network rather
					// than as a failed registration.
					ITelMobileDialerGUI.statusText = SIPProvider.networkAvailable ? "Registration failed" : "No network";
				}
				Log.i("DialerService", "registration of " + username + ": " + ITelMobileDialerGUI.statusText);
				sendStatus(reportResult ? (success ? "success" : "failed") : null);
			}
		});
	}

	private void stopRegistration() {
		final String username = prefs.getString("username", "");
		final String password = prefs.getString("password", "");
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// The unregister answer is ignored; unregister clears the flag anyway, so the
				// status depends only on network availability.
				SIPProvider.getInstance().unregister(username, password);
				ITelMobileDialerGUI.statusText = SIPProvider.networkAvailable ? "Not registered" : "No network";
				sendStatus(null);
			}
		});
	}

	/**
	 * "status" and "registered" are the extras that ShareCreditReceiver and TransferCreditReceiver
	 * read; registration_result appears only for GUI-asked registrations.
	 */
	private void sendStatus(String registrationResult) {
		Intent status = new Intent("com.elvalio.dialer.dialpad_intent_filter");
		status.putExtra("status", ITelMobileDialerGUI.statusText);
		status.putExtra("registered", SIPProvider.registered);
		if (registrationResult != null) {
			status.putExtra("registration_result", registrationResult);
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(status);
	}

	// Runs on the worker thread.
	private void signupFacebook() {
		String authorizationCode = prefs.getString("facebook_authorization_code", "");
		String accessToken = prefs.getString("facebook_access_token", "");
		String phone = prefs.getString("phone", "");

		Intent result = new Intent("com.elvalio.itelmobiledialer.signupintent");
		try {
			// An authorization code, when present, wins over the access token; with neither,
			// facebook_access_token is sent empty.
			String body = authorizationCode.length() > 0
					? "facebook_authorization_code=" + URLEncoder.encode(authorizationCode, "UTF-8")
					: "facebook_access_token=" + URLEncoder.encode(accessToken, "UTF-8");
			if (phone.length() > 0) {
				body += "&phone=" + URLEncoder.encode(phone, "UTF-8");
			}
			String answer = post(SIPProvider.getInstance().billingUrl.toString() + "api/signup.jsp", body);

			// "success,<username>,<password>" or "failed,<reason>"
			String[] parts = answer.split(",", 3);
			// A limit of 3 leaves any later commas in the password: "success,u1,pa,ss" gives
			// username u1 and password pa,ss.
			if (parts.length == 3 && parts[0].equals("success")) {
				// The username is also stored as phone. commit writes synchronously, so the
				// credentials are stored before the success broadcast goes out.
				prefs.edit().putString("username", parts[1])
						.putString("password", parts[2])
						.putString("phone", parts[1])
						.commit();
				result.putExtra("requesttype", "success");
			} else {
				result.putExtra("requesttype", "failed");
				// substring(7) drops the seven characters of "failed,", so "failed,Number in use"
				// yields "Number in use". Any other answer, an empty one included, is passed on
				// whole.
				result.putExtra("message", parts.length > 1 && parts[0].equals("failed") ? answer.substring(7) : answer);
			}
		} catch (IOException e) {
			// IOException also covers an HTTP error status, a timeout, and the
			// UnsupportedEncodingException that URLEncoder.encode declares.
			Log.e("DialerService", "sign-up request failed", e);
			result.putExtra("requesttype", "failed");
			result.putExtra("message", "Sign up request failed");
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(result);
	}

	private static String post(String url, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 15 s to connect and 15 s per read, so a stalled server fails the request with an
			// IOException instead of holding the worker forever.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
			StringBuilder answer = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				answer.append(line);
			}
			reader.close();
			return answer.toString().trim();
		} finally {
			connection.disconnect();
		}
	}
}

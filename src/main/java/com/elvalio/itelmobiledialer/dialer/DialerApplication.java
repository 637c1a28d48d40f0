/*
 * Runs once per process before any activity: it sets up the SIP provider from string resources and
 * seeds the network flag from the current connection.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mobiledialer.vivatel_60188.R;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

public class DialerApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Screens read the configuration in static and field initializers, so it is built before
		// any of them.
		SIPProvider.configure(getString(R.string.billing_url), getString(R.string.sip_switch));

		// DialerService keeps this current once it runs.
		NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no network, which counts here as
		// unavailable.
		SIPProvider.networkAvailable = activeNetwork != null && activeNetwork.isConnected();
	}
}

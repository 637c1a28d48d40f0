/*
 * Builds a TabHost of five screens, each tab hosting its activity through an Intent, and keeps a
 * shared status line above them. The status starts from ITelMobileDialerGUI.statusText and
 * SIPProvider.registered, then follows local status broadcasts while the screen exists. The
 * receiver is registered in onCreate and removed in onDestroy.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mobiledialer.vivatel_60188.R;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * The main screen: the credit and report screens as tabs under a title bar with the status line.
 */
public class RootActivity extends TabActivity {
	private TextView statusTextView;
	private ImageView statusIconView;

	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showStatus(intent.getStringExtra("status"));
			// An absent registered extra reads as false and shows the inactive icon.
			setStatusIcon(intent.getBooleanExtra("registered", false) ? R.drawable.active : R.drawable.inactive);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_root);

		statusTextView = findViewById(R.id.status_text);
		statusIconView = findViewById(R.id.status_icon);

		TabHost tabHost = getTabHost();
		addTab(tabHost, "transfer", "Transfer", TransferCreditActivity.class);
		addTab(tabHost, "voucher", "Voucher", RechargeVoucherActivity.class);
		addTab(tabHost, "share", "Share", RechargeShareCreditActivity.class);
		addTab(tabHost, "report", "Report", RechargeReportWEBActivity.class);
		addTab(tabHost, "sms", "SMS", SMSWebActivity.class);

		// Broadcasts sent before this registration are missed, hence the static values read below.
		LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		showStatus(ITelMobileDialerGUI.statusText);
		setStatusIcon(SIPProvider.registered ? R.drawable.active : R.drawable.inactive);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);

		super.onDestroy();
	}

	/**
	 * The tag identifies the tab, and the label is its visible indicator text.
	 */
	private void addTab(TabHost tabHost, String tag, String label, Class<?> screen) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(label).setContent(new Intent(this, screen)));
	}

	public void showStatus(String status) {
		statusTextView.setText(status);
	}

	// The second part is appended when not empty.
	public void showStatusWithDetail(String status, String detail) {
		// An empty detail leaves the status alone: ("Registered", "") shows "Registered", and
		// ("Registered", "x") shows "Registered x".
		statusTextView.setText(detail.length() == 0 ? status : status + " " + detail);
	}

	public void setStatusIcon(int drawableRes) {
		statusIconView.setImageResource(drawableRes);
	}

	// Back on a tab's screen closes the main screen.
	public void onChildBackPressed() {
		// The launcher underneath has rootStarted set, so its onRestart then finishes it too and
		// the app closes.
		finish();
	}
}

/*
 * Shows the recharge options screen, whose in-app purchase button is wired to
 * InAppPurchaseClickListener. While alive it keeps rechargeReceiver registered on the dialpad
 * filter. It shows the current status text and registration icon by posting to a handler made on
 * the main thread.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mobiledialer.vivatel_60188.R;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

public class RechargeOptionMoreActivity extends Activity {

	private Handler handler;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_option);

		// Must be set before setStatusText and setStatusIcon below, which post through it.
		handler = new Handler();
		findViewById(R.id.in_app_purchase_button).setOnClickListener(new InAppPurchaseClickListener(this));


		LocalBroadcastManager.getInstance(this).registerReceiver(rechargeReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		setStatusText(ITelMobileDialerGUI.statusText);
		setStatusIcon(SIPProvider.registered);
    }

	@Override
	protected void onDestroy() {

		LocalBroadcastManager.getInstance(this).unregisterReceiver(rechargeReceiver);

		super.onDestroy();
	}

	/**
	 * Created along with the instance, so it is ready when onCreate registers it.
	 */
	private BroadcastReceiver rechargeReceiver = new RechargeOptionReceiver(this);

	public final void setStatusText(String statusText) {
		handler.post(new SetOptionStatusTextTask(this, statusText));
	}

	public final void setStatusIcon(boolean registered) {
		// registered picks R.drawable.active, otherwise R.drawable.inactive; the icon is applied
		// when the handler runs the task.
		handler.post(new SetOptionStatusIconTask(this, registered ? R.drawable.active : R.drawable.inactive));
	}

	public void onBack(View view) {
		onBackPressed();
	}
 }

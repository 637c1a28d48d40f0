/*
 * Shows the user's recharge history in a list. When some network reports CONNECTED, onCreate
 * starts a RechargeReportLoader thread with page 0, the stored credentials, this activity as
 * result listener and the reportItems list that the adapter also displays. The loader's outcome
 * arrives in onRequestResult, which hands each UI change to handler tasks. onResume redraws the
 * list from reportItems, and the dialpad receiver stays registered from onCreate to onDestroy.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mobiledialer.vivatel_60188.R;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.util.ArrayList;

public class RechargeReportActivity extends Activity implements RechargeResultListener {

	RechargeReportAdapter reportAdapter;
	ArrayList<RechargeReportItem> reportItems = new ArrayList<RechargeReportItem>();
	LinearLayout noDataView;

	ListView listView;
	
	private SharedPreferences prefs;
	private String username, password;

	TextView titleView;
	/**
	 * Created along with the activity on the main thread, so tasks posted here run on that thread
	 * even when posted from the loader's thread.
	 */
	Handler handler = new Handler();
	/**
	 * Passed to the loader as the page index; nothing in this class changes it from 0.
	 */
	int requestPage = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_report_main);


		titleView = findViewById(R.id.titleText);
		noDataView = findViewById(R.id.noDataAvailable);
		noDataView.setVisibility(View.GONE);
		titleView.setText("Recharge Report");
		
		
		prefs=this.getApplicationContext().getSharedPreferences("MobileDialer", MODE_PRIVATE);
		username = prefs.getString("username", "");
		password = prefs.getString("password", "");

		// Shares reportItems with the loader, so rows it adds show up once notifyDataSetChanged
		// runs.
		reportAdapter = new RechargeReportAdapter(this, getLayoutInflater(), reportItems);

		listView = findViewById(android.R.id.list);

		ConnectivityManager connect = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// check whether any network is connected
		boolean hasConnectivity = false;
		// Stops at the first CONNECTED network; with no ConnectivityManager or no network info,
		// the loader is not started and the toast below is shown.
		if (connect != null) {
			NetworkInfo[] netInfo = connect.getAllNetworkInfo();
			if (netInfo != null) {
				for (int i = 0; i < netInfo.length; i++) {
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						hasConnectivity = true;
						break;
					}
				}
			}
		}
		if (hasConnectivity) {

			new Thread(new RechargeReportLoader(this, handler, requestPage, username, password, reportItems, this)).start();
		} else {
			Toast.makeText(this, "No active internet connection", Toast.LENGTH_SHORT).show();
		}

		// Bound after the loader has started; the adapter reads whatever reportItems holds when
		// the list draws.
		listView.setAdapter(reportAdapter);

		LocalBroadcastManager.getInstance(this).registerReceiver(rechargeReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		setStatusText(ITelMobileDialerGUI.statusText);
		setStatusIcon(SIPProvider.registered);

		findViewById(R.id.cancel_button).setOnClickListener(new ReportCancelListener(this));
	}
	@Override
	protected void onDestroy() {

		LocalBroadcastManager.getInstance(this).unregisterReceiver(rechargeReceiver);

		super.onDestroy();
	}

	private BroadcastReceiver rechargeReceiver = new ReportReceiver(this);


	public final void setStatusText(String statusText) {
		handler.post(new SetReportStatusTextTask(this, statusText));
	}

	public final void setStatusIcon(boolean registered) {
		handler.post(new SetReportStatusIconTask(this, registered ? R.drawable.active : R.drawable.inactive));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from reportItems each time the screen comes back, picking up rows added while it
		// was paused.
		reportAdapter.notifyDataSetChanged();
	}



	// 1: first request failed, 2: second request failed, 3: parse failure, 4: success
	@Override
	public void onRequestResult(final int result) {
		// Codes 1, 2 and 4 post a UI task to handler, code 3 only logs, and any other code is
		// ignored.
		switch (result) {
		case 1:
			handler.post(new ReportFirstFailureTask(this));

			Log.d("http", "First request failed");
			break;

		case 2:
			Log.d("http", "Second Request failed");
			handler.post(new ReportSecondFailureTask(this));

			break;
		case 3:
			Log.d("http", "Parse Failure");
			break;
		case 4:
			handler.post(new ReportSuccessTask(this));


			break;

		default:
			break;
		}
		
	}
}

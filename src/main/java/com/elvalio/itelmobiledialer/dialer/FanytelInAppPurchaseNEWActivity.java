/*
 * Loads recharge products from the billing server and lists them for in-app purchase. onCreate
 * makes a random 36-character payload, then starts RechargeFetchTask, which POSTs
 * paymentType=getPossibleAmount through fetchPossibleAmounts and postRequest on a background
 * thread. Back on the main thread, the reply is split into sku/amount maps in rechargeProducts,
 * sorted and bound to RechargeProductAdapter. Only after that is the IabHelper created and set up,
 * so mHelper stays null until a non-empty reply arrives. Status text and icon changes go through
 * posts to handler, and onDestroy unregisters the receivers and disposes of the helper.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mobiledialer.vivatel_60188.R;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.IabBroadcastReceiver;
import com.elvalio.itelmobiledialer.util.IabHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

public class FanytelInAppPurchaseNEWActivity extends Activity implements
        IabBroadcastReceiver.IabBroadcastListener {
	IabBroadcastReceiver broadcastReceiver;
	private SharedPreferences prefs;
	private Handler handler;
	Context context;
	String username, password;
	/**
	 * Built once when the class loads, from the billing URL configured at that moment, so later
	 * configuration changes do not reach it.
	 */
	static final String rechargeApiUrl = SIPProvider.getConfiguration().billingUrl.toString() + "api/rechargeByAPI.jsp?";
	ProgressDialog progressDialog;
	String payload = "";
	String rechargeData = "";
	ListView listView;
	LayoutInflater inflater;
	/**
	 * Each entry maps "sku" and "amount" to the first two comma-separated fields of one reply row;
	 * currentProduct only ever holds the last entry built.
	 */
	ArrayList<HashMap<String, Object>> rechargeProducts;
	HashMap<String, Object> currentProduct;
	IabHelper mHelper;
	String pendingSku="";
	String pendingAmount="";
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_app_purchase_new);
		// Same preferences file that LoginActivity writes; the username and password read below
		// default to empty strings when absent.
		prefs = this.getApplicationContext().getSharedPreferences(
				"MobileDialer", MODE_PRIVATE);
		// Created here on the main thread, and it must exist before setStatusText and
		// setStatusIcon below, which post their updates through it.
		handler = new Handler();
		username = prefs.getString("username", "");
		password = prefs.getString("password", "");
		inflater = getLayoutInflater();
		listView = findViewById(R.id.listView);
		rechargeProducts = new ArrayList<HashMap<String, Object>>();
		listView.setOnItemClickListener(new ProductItemClickListener(this));

		// Hidden until RechargeFetchTask has filled and bound the product list.
		listView.setVisibility(View.GONE);
		context = this;

		RandomPayloadGenerator randomString = new RandomPayloadGenerator();
		System.out.println("RandomString>>>>" + randomString.generate());
		payload = randomString.generate();
		Log.e("InAppPurchase", "Payload:" + payload);
		progressDialog = new ProgressDialog(this);
		new RechargeFetchTask().execute();

		LocalBroadcastManager.getInstance(this).registerReceiver(rechargeReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		setStatusText(ITelMobileDialerGUI.statusText);
		setStatusIcon(SIPProvider.registered);

		// The cancel button goes through onBackPressed, so the same preference can block it.
		findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back is allowed unless isBackEnabledIap is stored as false; a missing key counts as
		// enabled.
		if(prefs.getBoolean("isBackEnabledIap",true)) {
			super.onBackPressed();
		}
	}

	final class RechargeFetchTask extends AsyncTask<String, String, String> {
		final FanytelInAppPurchaseNEWActivity activity = FanytelInAppPurchaseNEWActivity.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Loading Recharge data..");
			progressDialog.setIndeterminate(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... uri) {

			// Never null, because fetchPossibleAmounts turns any failure into an empty string.
			return fetchPossibleAmounts();
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();

			// Empty means a failed request or an empty reply body; the list stays hidden and no
			// billing helper is created.
			if (result.equals("")) {
				Toast.makeText(getApplicationContext(),
						"Could not Fetch recharge data", Toast.LENGTH_LONG)
						.show();
			} else {
				rechargeData = result;
				Log.d("InAppPurchase", rechargeData);
				// For the reply "s1,10<br/>s2,5" this gives "s1,10" and "s2,5", which become
				// {sku=s1, amount=10} and {sku=s2, amount=5}; String.split drops trailing empty
				// pieces, so a closing "<br/>" adds no entry.
				String[] products = rechargeData.split("<br/>");
				for (String product : products) {
					// A blank piece ends parsing with the failure toast, but the products already
					// collected are still sorted and shown.
					if (product.trim().equalsIgnoreCase("")) {
						Toast.makeText(getApplicationContext(),
								"Could not Fetch recharge data",
								Toast.LENGTH_LONG).show();
						break;
					} else {
						String[] skuData = product.trim().split(",");
						Log.d("InAppPurchase", skuData[1]);
						// Rows whose second field contains "amount" are not offered as products.
						if (!skuData[1].contains("amount")) {
							currentProduct = new HashMap<String, Object>();
							currentProduct.put("sku", skuData[0]);
							currentProduct.put("amount", skuData[1]);
							rechargeProducts.add(currentProduct);
						}
					}
				}

				// Sorting must happen before binding, because getView reads rechargeProducts by
				// the positions the list shows.
				Collections.sort(rechargeProducts, new SkuPriceComparator(this));

				RechargeProductAdapter productAdapter = new RechargeProductAdapter(
						FanytelInAppPurchaseNEWActivity.this, rechargeProducts);
				listView.setAdapter(productAdapter);
				listView.setVisibility(View.VISIBLE);

				String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
				// Some sanity checks to see if the developer (that's you!) really followed the
				// instructions to run this sample (don't put these checks on your app!)
				if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
					throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
				}
				if (getPackageName().startsWith("com.example")) {
					throw new RuntimeException("Please change the sample's package name! See README.");
				}

				// Create the helper, passing it our context and the public key to verify signatures with
				Log.d("InAppPurchase", "Creating IAB helper.");
				mHelper = new IabHelper(FanytelInAppPurchaseNEWActivity.this, base64EncodedPublicKey);

				mHelper.enableDebugLogging();

				// Start setup. This is asynchronous and the specified listener
				// will be called once setup completes.
				Log.d("InAppPurchase", "Starting setup.");
				mHelper.startSetup(new IabSetupListener(this));
			}
		}

	}


	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryListener inventoryListener = new ProductInventoryListener(this);
	// Callback for when a purchase is finished
	IabHelper.PurchaseFinishedListener purchaseListener = new PurchaseListener(this);


	@Override
	public void onBroadcastReceived() {
		Log.d("InAppPurchase", "Received broadcast notification. Querying inventory.");
		// Needs mHelper, which is non-null only after a successful fetch and before onDestroy.
		mHelper.queryInventoryAsync(inventoryListener);
	}


	@Override
	// Handles the response
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("InAppPurchase", "onActivityResult(" + requestCode + "," + resultCode
				+ "," + data);
		// With no helper yet, or one already disposed, the result is dropped without calling
		// super.
		if (mHelper == null)
			return;

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("InAppPurchase", "onActivityResult handled by IABUtil.");
		}

	}

	/**
	 * Like the inventory and purchase listeners, this one is built during construction with a
	 * reference to this activity, before onCreate runs.
	 */
	IabHelper.ConsumeFinishedListener consumeListener = new ConsumeListener(this);
	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();

		// very important:
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}

		LocalBroadcastManager.getInstance(this).unregisterReceiver(rechargeReceiver);

		// very important:
		Log.d("InAppPurchase", "Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
			// Nulled after dispose so that a late onActivityResult returns early.
			mHelper = null;
		}
	}

	private final class RechargeProductAdapter extends
			ArrayAdapter<HashMap<String, Object>> {
		/**
		 * One holder field is shared by all rows; getView reassigns it on every call before using
		 * it.
		 */
		ProductViewHolder holder;

		public RechargeProductAdapter(Context context,
				ArrayList<HashMap<String, Object>> products) {
			super(context, R.layout.row_layout, products);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows already carry their holder in the tag, so findViewById runs only when
			// a new row is inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_layout, null);
				holder = new ProductViewHolder();
				holder.amountView = convertView
						.findViewById(R.id.tvamount);
				convertView.setTag(holder);
			} else {
				holder = (ProductViewHolder) convertView.getTag();
			}

			// Reads rechargeProducts directly, which is the same list passed to super; amount "10"
			// shows as "$10".
			holder.amountView.setText("$"+rechargeProducts.get(position).get("amount").toString());

			return convertView;
		}

		private final class ProductViewHolder {
			TextView amountView;
		}

	}

	public final class RandomPayloadGenerator {
		private final Random random = new SecureRandom();

		private final char[] chars = new char[36];

		/**
		 * Each call overwrites the same 36-slot buffer and then copies it into a new String, so
		 * strings returned earlier are not changed.
		 */
		public final String generate() {
			// iterate through each element in the character array
			for (int i = 0; i < chars.length; i++) {
				// assign a random character from the alphabet to each
				// indexed position in the array
				chars[i] = alphabet[random.nextInt(alphabet.length)];
			}
			// return a String of the elements
			return new String(chars);
		}
	}

	private final static char[] alphabet = new char[36];
	static {
		// build an array of valid characters: digits and lowercase letters
		for (int i = 0; i < 10; i++) {
			// Indices 0 to 9 hold '0' to '9'; for example i = 0 gives code 48.
			alphabet[i] = (char) (i + 48);
		}

		for (int i = 10; i < 36; i++) {
			// Indices 10 to 35 hold 'a' to 'z': i = 10 gives 10 + 97 - 10 = 97 ('a'), and i = 35
			// gives 122 ('z').
			alphabet[i] = (char) (i + 97 - 10);
		}
	}

	// fetches the possible recharge amounts from the billing server
	private static String fetchPossibleAmounts() {
		String response = "";
		try {

			// The parameter is sent in the request body to the bare endpoint, not appended to
			// rechargeApiUrl.
			response = postRequest(SIPProvider.getConfiguration().billingUrl.toString()
					+ "api/rechargeByAPI.jsp", "paymentType=getPossibleAmount");

			Log.i("Response", "Response: " + response);

		} catch (Exception e) {
			// any failure leaves the response empty
		}

		// onPostExecute reads an empty string as a failed fetch.
		return response;
	}

	/**
	 * @param url
	 * @param params
	 * @return response of the request
	 * @throws IOException
	 */
	static String postRequest(String url, String params)
			throws IOException {
		String response = null;
		HttpURLConnection conn = null;
		try {

			conn = (HttpURLConnection) new URL(url).openConnection();

			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-Agent", "ANDROID");
			conn.setDoOutput(true);

			// Writing the body sends the request; writeBytes keeps only the low byte of each char,
			// which suits an ASCII form string such as this one.
			DataOutputStream oos = new DataOutputStream(conn.getOutputStream());
			oos.writeBytes(params);
			oos.flush();
			oos.close();

			// For an error status, getInputStream below throws, and fetchPossibleAmounts then
			// returns an empty string.
			Log.i("Response", "Response: " + conn.getResponseCode());

			BufferedReader br = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));

			String read;

			StringBuffer sb = new StringBuffer();

			// readLine strips line endings and the lines are joined with nothing between them, so
			// "<br/>" is the only row separator left.
			while ((read = br.readLine()) != null) {
				sb.append(read);
			}

			br.close();
			response = sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown after logging, so a failed request never returns a partial body.
			throw e;
		} finally {
			// also closes the streams an exception left open
			if (conn != null)
				conn.disconnect();
		}

		return response;
	}

    private BroadcastReceiver rechargeReceiver = new RechargeBroadcastReceiver(this);

	public final void setStatusText(String statusText) {
		// Posting lets this be called from any thread; the change is applied after onCreate
		// returns.
		handler.post(new SetStatusTextTask(this, statusText));
	}

	public final void setStatusIcon(boolean registered) {
	    handler.post(new SetStatusIconTask(this, registered ? R.drawable.active : R.drawable.inactive));
	}

	public void onBack(View view) {
		onBackPressed();
	}
}

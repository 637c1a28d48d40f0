/*
 * On a fetched account, stores its digits-only phone number as both username and phone, shows a
 * wait dialog and sends a signup_facebook request to the app's local receivers. On error it only
 * shows the error's message.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.mobiledialer.vivatel_60188.R;

// The Account Kit account fetched after a login with an access token: its number becomes the user's.
final class AccountFetchCallback implements AccountKitCallback<Account> {
    final SignupMainActivity activity;

    AccountFetchCallback(SignupMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Account account) {
        // Every non-digit is dropped, so "+12 345-678" becomes "12345678".
        String number = account.getPhoneNumber().toString().replaceAll("\\D", "");
        // commit writes synchronously, so the number is stored before the broadcast below goes
        // out.
        this.activity.prefs.edit().putString("username", number)
                .putString("phone", number)
                .commit();

        // Indeterminate dialog kept in the activity's waitDialog field; nothing here dismisses it.
        this.activity.waitDialog = ProgressDialog.show(this.activity, "", this.activity.getString(R.string.please_wait), true);

        Intent broadcastIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        broadcastIntent.putExtra("requesttype", "signup_facebook");
        LocalBroadcastManager.getInstance(this.activity).sendBroadcast(broadcastIntent);
    }

    @Override
    public final void onError(AccountKitError error) {
        Toast.makeText(this.activity, error.b().getMessage(), Toast.LENGTH_LONG).show();
    }
}

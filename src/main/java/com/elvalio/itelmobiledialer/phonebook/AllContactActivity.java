/*
 * Hosts a contact list fragment and returns the picked contact's name and phone number to the
 * caller as an activity result. onCreate adds ContactListFragment only on a fresh start and passes
 * it the launching intent's extras as arguments; the fragment reports a pick through the
 * ContactPicker callback onContactPicked. A contact with exactly one number finishes at once with
 * RESULT_OK. Any other count opens a dialog listing every number, and NumberSelectListener handles
 * the chosen entry.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import com.mobiledialer.vivatel_60188.R;
import com.elvalio.itelmobiledialer.database.ContactNumber;
import com.elvalio.itelmobiledialer.util.ContactUtils;

import java.util.ArrayList;

public class AllContactActivity extends FragmentActivity implements ContactPicker {

    private ContactListFragment fragment;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_contact);
        // The fragment is added only when the inflated layout has a fragment_container view.
        if (findViewById(R.id.fragment_container) != null) {
            // After a configuration change the fragment manager restores the existing fragment, so
            // adding another would stack a duplicate; the fragment field stays null in that case.
            if (savedInstanceState != null) {
                return;
            }
            this.fragment = new ContactListFragment();
            this.fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, this.fragment).commit();
            return;
        }
        findViewById(androidx.media.R.id.title).setVisibility(View.GONE);
    }

    @Override
    public final void onContactPicked(Bundle bundle) {
        // A missing "_id" gives -1, and that value is still passed to ContactUtils as the string
        // "-1".
        long contactId = bundle.getLong("_id",-1);

        String name = bundle.getString("name");


        ArrayList<ContactNumber> contactNumbers = ContactUtils.getContactNumbers(this, String.valueOf(contactId));

        // Exactly one number skips the chooser; for example, a contact with two numbers falls
        // through to showNumberChooser.
        if (contactNumbers.size() == 1) {
            Bundle result = new Bundle();
            result.putString("name", name);
            result.putString("number", contactNumbers.get(0).number);

            Intent resultIntent = new Intent();
            resultIntent.putExtras(result);
            setResult(RESULT_OK, resultIntent);

            Log.e("masud","only one number!");
            finish();
        } else {
            showNumberChooser(this, contactNumbers);
        }


    }


    private void showNumberChooser(final Context context, ArrayList<ContactNumber> numbers) {

        // The adapter holds the numbers in list order, so a dialog position maps back to the same
        // index in numbers; the name comes from the first entry and goes to NumberSelectListener
        // with the adapter.
        final String name = numbers.get(0).name;
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_item);
        for (int j = 0; j < numbers.size(); ++j) {
            String number = numbers.get(j).number;
            adapter.add(number);

            Log.e("PhoneNumber", number);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, 1));
        builder.setAdapter(adapter, new NumberSelectListener(this, adapter, name));
        builder.create().show();
    }

    /**
     * finish() without setResult leaves the default RESULT_CANCELED for the caller unless a pick
     * already set a result.
     */
    public void onBackPressed() {
        finish();
    }


}

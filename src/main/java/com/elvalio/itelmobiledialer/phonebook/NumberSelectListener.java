/*
 * Closes AllContactActivity with a chosen number. The which argument is the tapped list position,
 * looked up in the adapter that filled the dialog, and the number goes back together with the
 * stored name as RESULT_OK.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ArrayAdapter;

final class NumberSelectListener implements DialogInterface.OnClickListener {
    final AllContactActivity activity;
    final ArrayAdapter<String> adapter;
    final String name;

    NumberSelectListener(AllContactActivity activity, ArrayAdapter<String> adapter, String name) {
        this.activity = activity;
        this.adapter = adapter;
        this.name = name;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent result = new Intent();
        result.putExtra("name", this.name);
        result.putExtra("number", this.adapter.getItem(which));
        this.activity.setResult(Activity.RESULT_OK, result);
        // finish comes right after setResult, so the caller receives this result.
        this.activity.finish();
    }
}

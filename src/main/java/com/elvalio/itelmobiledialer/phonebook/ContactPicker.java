/*
 * Callback for the host activity, called once for each tapped contact row.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

// The activity that ContactListFragment hands a tapped contact to: bundle holds "_id" (long) and "name".
interface ContactPicker {
    void onContactPicked(Bundle bundle);
}

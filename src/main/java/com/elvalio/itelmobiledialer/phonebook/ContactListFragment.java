/*
 * Loads its cursor once in onCreate and keeps it in the contacts field for the fragment's whole
 * life, then closes it in onDestroy. Clicks read their row back out of that same cursor through
 * the adapter, so the cursor must stay open while the list is shown.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.fragment.app.ListFragment;

/**
 * The device's contacts that have a phone number, by name. A tap hands the contact's "_id" and
 * "name" to the activity, which is a ContactPicker.
 */
public class ContactListFragment extends ListFragment {
    private Cursor contacts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only rows whose HAS_PHONE_NUMBER equals "1" come back, sorted by DISPLAY_NAME. _ID is in
        // the projection because a cursor adapter needs an _id column.
        contacts = requireActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?", new String[]{"1"},
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        // Flags 0 means the adapter neither requeries nor observes changes, so the list is a
        // snapshot taken at creation.
        setListAdapter(new SimpleCursorAdapter(requireActivity(), android.R.layout.simple_list_item_1, contacts,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // getItemAtPosition returns the adapter's cursor moved to this row.
        Cursor contact = (Cursor) l.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        // The id argument is the row's _id, because a cursor adapter reports that column as the
        // item id.
        bundle.putLong("_id", id);
        // The name comes from the positioned cursor. The activity cast that follows throws
        // ClassCastException if the host is not a ContactPicker.
        bundle.putString("name", contact.getString(contact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
        ((ContactPicker) requireActivity()).onContactPicked(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contacts != null) {
            contacts.close();
        }
    }
}

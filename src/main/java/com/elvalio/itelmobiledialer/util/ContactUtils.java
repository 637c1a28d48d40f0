/*
 * Answers questions about the device's contacts through the ContactsContract provider. The three
 * single-value lookups share one helper that runs a PhoneLookup query for a number and reads one
 * column from the first match, while getContactNumbers lists every phone row of a contact id. A
 * null cursor or no match gives null (or an empty list), and every cursor is closed in a finally.
 * Queries run on the calling thread and need the contacts read permission.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.elvalio.itelmobiledialer.database.ContactNumber;

import java.util.ArrayList;

/** Looks numbers up in the device's contacts. */
public final class ContactUtils {

    private ContactUtils() {
    }

    // The name of the contact that has this number, or null.
    public static String getContactName(Context context, String number) {
        return lookup(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
    }

    // The id of the contact that has this number, or null.
    public static Long getContactId(Context context, String number) {
        String id = lookup(context, number, ContactsContract.PhoneLookup._ID);
        // _ID comes back as text and is parsed here, so a matched contact always yields a non-null
        // Long.
        return id == null ? null : Long.valueOf(id);
    }

    // The lookup key of the contact that has this number, or null.
    public static String getLookupKey(Context context, String number) {
        return lookup(context, number, ContactsContract.PhoneLookup.LOOKUP_KEY);
    }

    private static String lookup(Context context, String number, String column) {
        // Uri.encode escapes characters such as '+' and '#' so the whole number stays one path
        // segment of the filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // When several contacts share the number only the first row is used; index 0 is the
            // single projected column.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    // Every phone number of the contact with this id.
    public static ArrayList<ContactNumber> getContactNumbers(Context context, String contactId) {
        ArrayList<ContactNumber> numbers = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (cursor == null) {
            return numbers;
        }
        try {
            while (cursor.moveToNext()) {
                // Indexes follow the projection: 0 is DISPLAY_NAME and 1 is NUMBER, so every entry
                // repeats the contact's name beside one of its numbers.
                numbers.add(new ContactNumber(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return numbers;
    }
}

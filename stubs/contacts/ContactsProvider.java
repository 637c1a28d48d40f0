// Stand-in for the device's contacts provider (authority "com.android.contacts"): keeps contacts in
// memory and answers the queries the app makes: ContactsContract.Contacts.CONTENT_URI (optionally
// "<column> = ?" and sorted by a column), CommonDataKinds.Phone.CONTENT_URI ("contact_id = ?") and
// PhoneLookup.CONTENT_FILTER_URI/<number>.
// Tests: Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts"), then
// ContactsProvider.add("Name", "number", ...) (returns the contact id); ContactsProvider.clear() empties it.
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1;
    private static final int PHONES = 2;
    private static final int PHONE_LOOKUP = 3;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
        MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
        MATCHER.addURI("com.android.contacts", "phone_lookup/*", PHONE_LOOKUP);
    }

    private static final List<Map<String, Object>> contacts = new ArrayList<>();
    private static final List<Map<String, Object>> phones = new ArrayList<>();
    private static long nextId = 1;

    // Adds a contact with its numbers; returns the contact id.
    public static synchronized long add(String name, String... numbers) {
        long contactId = nextId++;
        String lookupKey = "lookup" + contactId;
        Map<String, Object> contact = new HashMap<>();
        contact.put("_id", contactId);
        contact.put("display_name", name);
        contact.put("lookup", lookupKey);
        contact.put("has_phone_number", numbers.length > 0 ? 1 : 0);
        contacts.add(contact);
        for (String number : numbers) {
            Map<String, Object> phone = new HashMap<>();
            phone.put("_id", nextId++);
            phone.put("contact_id", contactId);
            phone.put("display_name", name);
            phone.put("lookup", lookupKey);
            phone.put("data1", number);
            phones.add(phone);
        }
        return contactId;
    }

    public static synchronized void clear() {
        contacts.clear();
        phones.clear();
        nextId = 1;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (ContactsProvider.class) {
            switch (MATCHER.match(uri)) {
                case CONTACTS:
                    for (Map<String, Object> contact : contacts) {
                        if (matches(contact, selection, selectionArgs)) {
                            rows.add(contact);
                        }
                    }
                    break;
                case PHONES:
                    for (Map<String, Object> phone : phones) {
                        if (matches(phone, selection, selectionArgs)) {
                            rows.add(phone);
                        }
                    }
                    break;
                case PHONE_LOOKUP:
                    // one row per contact, _id is the contact id
                    String asked = uri.getLastPathSegment().replaceAll("\\D", "");
                    List<Object> found = new ArrayList<>();
                    for (Map<String, Object> phone : phones) {
                        if (sameNumber(((String) phone.get("data1")).replaceAll("\\D", ""), asked)
                                && !found.contains(phone.get("contact_id"))) {
                            found.add(phone.get("contact_id"));
                            Map<String, Object> row = new HashMap<>(phone);
                            row.put("_id", phone.get("contact_id"));
                            row.put("number", phone.get("data1"));
                            rows.add(row);
                        }
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }
        if (sortOrder != null) {
            // Only the first word of sortOrder counts, and values compare as case-insensitive
            // text, so DESC and later columns are ignored and 10 sorts before 9, unlike the
            // contacts provider's SQL ORDER BY.
            final String column = sortOrder.trim().split("\\s+")[0];
            Collections.sort(rows, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> x, Map<String, Object> y) {
                    return String.valueOf(x.get(column)).compareToIgnoreCase(String.valueOf(y.get(column)));
                }
            });
        }
        String[] columns = projection != null ? projection
                : rows.isEmpty() ? new String[]{"_id"} : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    // selection is null or a single "<column> = ?"
    private static boolean matches(Map<String, Object> row, String selection, String[] selectionArgs) {
        if (selection == null) {
            return true;
        }
        // Any selection other than one "<column> = ?" throws here, while the contacts provider
        // takes any SQL WHERE clause.
        String[] parts = selection.split("=");
        if (parts.length != 2 || !parts[1].trim().equals("?")) {
            throw new IllegalArgumentException("Unsupported selection " + selection);
        }
        return String.valueOf(row.get(parts[0].trim())).equals(selectionArgs[0]);
    }

    // same digits, or one ends with the other over at least 7 digits
    private static boolean sameNumber(String stored, String asked) {
        if (stored.length() == 0 || asked.length() == 0) {
            return false;
        }
        if (stored.equals(asked)) {
            return true;
        }
        return Math.min(stored.length(), asked.length()) >= 7 && (stored.endsWith(asked) || asked.endsWith(stored));
    }

    @Override
    public String getType(Uri uri) {
        // The contacts provider returns a MIME type for each of its URIs; this stub always gives
        // null.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes always throw here, while the contacts provider accepts inserts, updates and
        // deletes from apps holding WRITE_CONTACTS.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}

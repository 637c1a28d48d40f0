package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.elvalio.itelmobiledialer.util.ContactUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataHelper {
    /**
     * Within this class these URIs serve only as keys for ContentResolver.notifyChange: a screen
     * that registers an observer on, say, messagesUri hears about every method here that notifies
     * it. Several message writes notify both messagesUri and subscriberUri.
     */
    public static final Uri callLogUri = Uri.parse("sqlite://com.mobiledialer.example/log");
    public static final Uri smsLogUri = Uri.parse("sqlite://com.mobiledialer.example/sms_log");
    public static final Uri subscriberUri = Uri.parse("sqlite://com.mobiledialer.example/subscriber");
    public static final Uri messagesUri = Uri.parse("sqlite://com.mobiledialer.example/messages");
    public static final Uri topupLogUri = Uri.parse("sqlite://com.mobiledialer.example/topuplog");
    public static final Uri mobileMoneyLogUri = Uri.parse("sqlite://com.mobiledialer.example/mobilemoneylog");
    /**
     * volatile makes the instance written inside getInstance fully visible to threads that skip
     * the synchronized block. close() sets it back to null, so the next getInstance builds a fresh
     * object and reruns the constructor's presence reset.
     */
    private static volatile DataHelper instance = null;
    /**
     * Source of the connection most methods obtain through getReadableDatabase or
     * getWritableDatabase; it stays open until close().
     */
    DatabaseOpenHelper dbHelper;
    private Context appContext;

    /**
     * Both handles are opened once in the constructor; the in-app purchase methods go through
     * writeDatabase directly instead of asking dbHelper again.
     */
    private SQLiteDatabase readDatabase;
    private SQLiteDatabase writeDatabase;

    /**
     * Private, so instances come only from getInstance. Holding the application context keeps this
     * long-lived object from referencing a shorter-lived caller context such as an activity.
     * dbHelper must be assigned before resetPresenceStates runs, because that call, through
     * refreshSubscriberNames, reads and updates the subscriber table.
     */
    private DataHelper(Context context) {
        Log.i("dialer-test", "DataHelper ++");
        appContext = context.getApplicationContext();
        dbHelper = new DatabaseOpenHelper(context, "mobiledialer.db");

        readDatabase = dbHelper.getReadableDatabase();
        writeDatabase = dbHelper.getWritableDatabase();

        // Each new instance rewrites every subscriber's presencestate to 4 and refreshes names
        // from contacts, so presence values written by an earlier instance do not carry over into
        // a new one.
        this.resetPresenceStates();
        Log.i("dialer-test", "DataHelper --");
    }

    /**
     * Closes both constructor handles and then the helper. Clearing instance makes the next
     * getInstance create a new object with new connections instead of returning this closed one.
     */
    public final void close() {
        Log.i("dialer-test", "closeDbOpenHelper ++");
        if (readDatabase != null && readDatabase.isOpen()) {
            readDatabase.close();
        }
        if (writeDatabase != null && writeDatabase.isOpen()) {
            writeDatabase.close();
        }
        dbHelper.close();
        instance = null;
        Log.i("dialer-test", "closeDbOpenHelper --");

    }

    /**
     * Double-checked locking: the outer check keeps the usual path free of locking, and the inner
     * check stops two threads that both saw null from each building an instance. The context
     * argument matters only on the call that creates the instance; later calls ignore it.
     */
    public static DataHelper getInstance(Context context) {
        Log.i("dialer-test", "[DataHelper] getInstance ++");
        if (instance == null) {
            synchronized (DataHelper.class) {
                if (instance == null) {
                    Log.i("dialer-test", "[DataHelper] getInstance create new instance");
                    instance = new DataHelper(context);
                }
            }
        }
        Log.i("dialer-test", "[DataHelper] getInstance --");
        return instance;
    }

    // ================================
    // Call logs related functions
    // ================================
    public final void createCallLog(CallLogEntry entry) {
        // Writes one row into log from the entry, including rfilepath, which
        // getCallLogsWithRecordings filters on and getCallRecordPath reads back, then notifies
        // callLogUri. A failure is only printed and logged, so the caller cannot tell whether the
        // row was stored.
        Log.i("dialer-test", "[DataHelper] createCallLog ++");
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("number", entry.number);
            cv.put("type", entry.type);
            cv.put("date", entry.date);
            cv.put("duration", entry.duration);
            cv.put("rfilepath", entry.recordFilePath);
            db.insert("log", null, cv);
            appContext.getContentResolver().notifyChange(callLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("dialer-test", "[DataHelper] createCallLog exception");
        }
        Log.i("dialer-test", "[DataHelper] createCallLog --");
    }

    // ================================
    // SMS logs related functions
    // ================================

    public final Cursor querySmsLogs(int limit) {
        // Works on its own handle to the same file and closes it in finally, so the cursor must be
        // filled before the method returns. Grouping by number with "date desc" and the limit
        // yields at most limit rows, one per distinct number.
        SQLiteDatabase dbb = null;
        Cursor cursor = null;
        try {
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            cursor = dbb.query(
                    "sms_log",
                    new String[]{"_id", "number", "date", "type", "content"},
                    null, null, "number", null, "date desc", String.valueOf(limit));
            if (cursor != null) {
                // forces the query to run before the database is closed
                cursor.getCount();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (dbb != null)
                dbb.close();
        }
    }

    /**
     * Stores one SMS entry and notifies smsLogUri; errors are printed and swallowed, so nothing
     * tells the caller the insert failed.
     */
    public final void insertSmsLog(SmsLogEntry entry) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("number", entry.number);
            cv.put("date", entry.date);
            cv.put("type", entry.type);
            cv.put("content", entry.content);
            db.insert("sms_log", null, cv);
            appContext.getContentResolver().notifyChange(smsLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows are sorted by presencestate ascending, then by name ignoring case, so "alice" sorts
     * before "Bob". The caller owns the cursor and must close it; if rawQuery itself throws, null
     * is returned.
     */
    public final Cursor getSubscribers() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT _id,  number, name, lookup_key,  presencestate, presencenote, subscriberimagehash from subscriber" +
                    " ORDER BY presencestate ASC, name COLLATE NOCASE ASC", null);
            if (cursor != null) {
                // Calling getCount runs the query now, inside the try, so a SQL error is caught
                // here instead of surfacing when the caller first reads a row.
                cursor.getCount();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            return cursor;
        }
    }

    /**
     * For each subscriber number, fetches the contact id, display name and lookup key through
     * ContactUtils and writes them back onto the row with that number. An exception on one row is
     * caught inside the loop, so the remaining rows are still processed, and the subscriber cursor
     * is closed once the loop ends.
     */
    public final void refreshSubscriberNames() {
        Cursor sub = getSubscribers();
        if (sub != null && sub.moveToFirst()) {
            do {
                String number = sub.getString(sub.getColumnIndex("number"));

                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    // The row's _id is overwritten with the contact id, matching what
                    // addSubscriber stores, so _id in subscriber follows the contacts entry for
                    // that number.
                    cv.put("_id", ContactUtils.getContactId(appContext, number));
                    String name = ContactUtils.getContactName(appContext, number);
                    if (name == null) {
                        name = "";
                    }
                    cv.put("name", name);
                    cv.put("lookup_key", ContactUtils.getLookupKey(appContext, number));
                    db.update("subscriber", cv, "number=?", new String[]{number});
                    // Both URIs are notified once per row, so a table of 20 subscribers sends 40
                    // notifications in one refresh.
                    appContext.getContentResolver().notifyChange(subscriberUri, null);
                    appContext.getContentResolver().notifyChange(messagesUri, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (sub.moveToNext());
        }
        if (sub != null)
            sub.close();
    }

    /**
     * Returns every stored subscriber number in query order. The list is created before the try,
     * so the result is an empty list, not null, when the table is empty or the query fails.
     */
    public final ArrayList<String> getSubscriberNumbers() {
        SQLiteDatabase db;
        ArrayList<String> subscriberNumbers = new ArrayList<String>();
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery("SELECT _id, number from subscriber", null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    // Index 1 is number, because _id takes index 0 in the SELECT.
                    subscriberNumbers.add(cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return subscriberNumbers;
    }

    public final void addSubscriber(String number) {
        // subscriberExists compares the exact text, so "+15551234" and "5551234" are treated as
        // different and both can be added.
        if (this.subscriberExists(number)) {
            return;
        }

        SQLiteDatabase db = null;
        try {
            // The new row takes its contact id, name (empty when the contact is unknown) and
            // lookup key from ContactUtils, plus a one-space presence note; presencestate is not
            // set here.
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("number", number);
            cv.put("_id", ContactUtils.getContactId(appContext, number));
            String name = ContactUtils.getContactName(appContext, number);
            if (name == null) name = "";
            cv.put("name", name);
            cv.put("presencenote", " ");
            cv.put("lookup_key", ContactUtils.getLookupKey(appContext, number));
            db.insert("subscriber", null, cv);
            appContext.getContentResolver().notifyChange(subscriberUri, null);
            Log.i("datahelper", "subsciber added " + number);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addGroup(String groupid, String groupname, String number, int creator) {
        // groupname must be non-null, since its length is read before the try; an empty name
        // becomes "Group".
        if (groupname.length() == 0) groupname = "Group";
        SQLiteDatabase dbb = null;
        try {
            dbb = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("number", number);
            cv.put("groupid", groupid);
            cv.put("groupname", groupname);
            cv.put("creator", creator);
            cv.put("member", 1);
            // replace is SQLite's INSERT OR REPLACE: a row that clashes with an existing one on a
            // unique or primary key removes that row first, so adding a known group again rewrites
            // all its fields and sets member back to 1.
            dbb.replace("group_table", null, cv);
            appContext.getContentResolver().notifyChange(messagesUri, null);
            Log.i("datahelper", "group added " + groupname);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateGroup(String groupid, String groupname, String number, int creator, int isMember) {
        // Uses the same empty-name default as addGroup but updates in place by groupid with member
        // taken from isMember. If no row has that groupid nothing is written, yet messagesUri is
        // still notified.
        if (groupname.length() == 0) groupname = "Group";
        SQLiteDatabase dbb = null;
        try {
            dbb = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("number", number);
            cv.put("groupid", groupid);
            cv.put("groupname", groupname);
            cv.put("creator", creator);
            cv.put("member", isMember);
            dbb.update("group_table", cv, "groupid=?", new String[]{groupid});
            appContext.getContentResolver().notifyChange(messagesUri, null);
            Log.i("datahelper", "group added " + groupname);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addSystemMessage(String callerId, String groupId, String message) {
        // Builds a group message attributed to the number "system" with messageType 2, the current
        // time and notification 1, then stores it through insertGroupMessage. Because notification
        // is already 1, countUnreadGroupMessages, which counts only notification = 0, does not
        // count these entries.
        MessageEntry entry = new MessageEntry();
        entry.number = "system";
        entry.groupId = groupId;
        entry.messageType = 2;
        entry.date = System.currentTimeMillis();
        entry.messageContent = message;
        entry.callerId = callerId;
        entry.notification = 1;
        insertGroupMessage(entry);
    }

    public final void deactivateGroup(String groupid) {
        // Sets member to 0 through a separate handle closed in finally. The row stays, so
        // groupExists still returns true and getGroupName still finds the name, while
        // getGroupMemberCount now returns 0.
        SQLiteDatabase dbb = null;
        try {
            ContentValues cv = new ContentValues();
            cv.put("groupid", groupid);
            cv.put("member", 0);
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            dbb.update("group_table", cv, "groupid = ?", new String[]{groupid});
            appContext.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbb != null)
                dbb.close();
        }
    }

    public final void renameGroup(String groupid, String name) {
        // Changes only the stored name; unlike addGroup, an empty name is kept as given.
        SQLiteDatabase dbb = null;
        try {
            ContentValues cv = new ContentValues();
            cv.put("groupid", groupid);
            cv.put("groupname", name);
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            dbb.update("group_table", cv, "groupid = ?", new String[]{groupid});
            appContext.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbb != null)
                dbb.close();
        }
    }

    public final int updateGroupNumber(String groupid, String numbers) {
        // numbers is stored as one string that getGroupNumbers later splits on ";", so
        // "111;222;333" reads back as three numbers. Returns the count of rows changed, which is 0
        // when the groupid is unknown or the update fails.
        int count = 0;
        SQLiteDatabase dbb = null;
        try {
            ContentValues cv = new ContentValues();
            cv.put("groupid", groupid);
            cv.put("number", numbers);
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            count = dbb.update("group_table", cv, "groupid = ?", new String[]{groupid});
            appContext.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbb != null)
                dbb.close();
        }
        return count;
    }

    public final String getGroupName(String groupid) {
        // Returns groupname from the first row with this groupid, or null when there is none.
        String name = null;
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("SELECT groupname FROM group_table where groupid = ?", new String[]{groupid});
            int count = 0;
            if (cursor != null)
                count = cursor.getCount();
            cursor.moveToFirst();
            if (count > 0)
                name = cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.moveToFirst();
            cursor.close();
        }
        return name;
    }

    public final int getGroupCreator(String groupid) {
        // Returns the creator column of the first matching row, and 1 when no row exists for the
        // groupid. The cursor is closed in the second finally, after the value has been read.
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("SELECT creator FROM group_table where groupid = ?", new String[]{groupid});
            if (cursor != null)
                count = cursor.getCount();
            cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.moveToFirst();
        }
        try {
            if (count == 0) return 1;
            else return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    public final int getGroupMemberCount(String groupid) {
        // Returns the member column of the first matching row, which addGroup sets to 1 and
        // deactivateGroup sets to 0, and also 0 when the group has no row.
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("SELECT member FROM group_table where groupid = ?", new String[]{groupid});
            if (cursor != null)
                count = cursor.getCount();
            cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.moveToFirst();
        }
        try {
            if (count == 0)
                return  0;
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    public final String[] getGroupNumbers(String groupid) {
        // Splits the stored string on ";": "111;222" gives {"111", "222"}, and String.split drops
        // trailing empty parts, so "111;" gives {"111"}. Returns null when the group is unknown or
        // the query fails.
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("SELECT number FROM group_table where groupid = ?", new String[]{groupid});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String allNumber = cursor.getString(0);
                return allNumber.split(";");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public final void insertMessage(MessageEntry entry) {
        // Skips the insert when messageExists finds a row with the same callerid, number and
        // content, so a message delivered twice is stored once.
        if (this.messageExists("messages", entry)) {
            return;
        }
        SQLiteDatabase dbb = null;
        try {
            dbb = dbHelper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("number", entry.number);
            cv.put("date", entry.date);
            cv.put("notification", entry.notification);
            cv.put("messagecontent", entry.messageContent);
            cv.put("messagetype", entry.messageType);
            cv.put("callerid", entry.callerId);
            cv.put("deliverystatus", entry.deliveryStatus);
            cv.put("multimediacontent", entry.multimediaContent);
            // received is the local clock at storage time, separate from the entry's own date;
            // getMessages uses it for display order.
            cv.put("received", System.currentTimeMillis());
            // rowId is the new row id, or -1 when SQLite rejects the row; it is only logged.
            long rowId = dbb.replace("messages", null, cv);
            Log.d("message inserted", "" + rowId);
            appContext.getContentResolver().notifyChange(messagesUri, null);
            appContext.getContentResolver().notifyChange(subscriberUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void insertGroupMessage(MessageEntry entry) {
        // Group counterpart of insertMessage: the same duplicate test against group_messages, with
        // groupid stored and no multimedia column.
        if (this.messageExists("group_messages", entry)) {
            return;
        }
        SQLiteDatabase dbb = null;
        try {
            dbb = dbHelper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("number", entry.number);
            cv.put("date", entry.date);
            cv.put("notification", entry.notification);
            cv.put("messagecontent", entry.messageContent);
            cv.put("messagetype", entry.messageType);
            cv.put("groupid", entry.groupId);
            cv.put("callerid", entry.callerId);
            cv.put("deliverystatus", entry.deliveryStatus);
            cv.put("received", System.currentTimeMillis());
            long rowId = dbb.replace("group_messages", null, cv);
            Log.d("message inserted", "" + rowId);
            appContext.getContentResolver().notifyChange(messagesUri, null);
            appContext.getContentResolver().notifyChange(subscriberUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Cursor getConversations() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Builds the conversation list: from messages one row per number, from group_messages
            // one row per groupid, each with that group's largest _id and date. One-to-one rows
            // carry a null groupid so callers can tell them from group rows. UNION drops a row
            // only if all its columns equal another row's, and the combined list is sorted newest
            // first. The caller closes the cursor; null comes back if rawQuery throws.
            cursor = db.rawQuery("SELECT Max(_id) as _id, null as groupid, number, messagecontent, messagetype, deliverystatus,  Max(date) as date FROM messages GROUP BY number " +
                    "HAVING messages.date = max(messages.date) " +
                    "UNION SELECT Max(_id) as _id, groupid, number, messagecontent, messagetype, deliverystatus, Max(date) as date FROM group_messages GROUP BY groupid " +
                    "HAVING group_messages.date = max(group_messages.date) ORDER BY date DESC", null);
            if (cursor != null) {
                cursor.getCount();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            return cursor;
        }
    }

    public final Cursor getGroupConversations() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Same per-group selection as the group half of getConversations, without the
            // deliverystatus column.
            cursor = db.rawQuery("SELECT Max(_id) as _id, groupid, number, messagecontent, messagetype, Max(date) as date FROM group_messages GROUP BY groupid " +
                    "HAVING group_messages.date = max(group_messages.date) ORDER BY date DESC", null);
            if (cursor != null) {
                cursor.getCount();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            return cursor;
        }
    }

    public final Cursor searchMessages(String search) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Matches the text anywhere in the number or the content through LIKE, so "55" matches
            // "+15551234"; % or _ typed in search act as LIKE wildcards. One row per number, whose
            // date is the earliest matching message (Min) while _id is the largest, and rows are
            // ordered by that earliest date, newest first.
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT Max(_id) as _id, number, messagecontent, messagetype, Min(date) as date FROM messages where messages.number like ? OR messages.messagecontent like ? GROUP BY number ORDER BY date DESC",
                    new String[]{"%" + search + "%", "%" + search + "%"});
            if (cursor == null) return null;
            cursor.getCount();
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final Cursor getMessages(String number, int limit) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // The inner query keeps the limit newest rows by date; the outer query re-sorts them
            // by received ascending. With 200 stored and limit 50, the 50 newest come back
            // oldest-received first. A negative limit means no limit in SQLite, so -1 returns
            // every message for the number.
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("select * from (select * from messages where number=? order by date desc limit " + limit + ") as t order by received asc", new String[]{number});
            if (cursor == null) return null;
            cursor.getCount();
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final Cursor getGroupMessages(String groupid, int limit) {
        Cursor cursor = null;
        try {
            // Same two-step selection as getMessages, keyed by groupid in group_messages.
            cursor = dbHelper.getReadableDatabase().rawQuery("select * from (select * from group_messages where groupid=? order by date desc limit " + limit + ") as t order by received asc", new String[]{groupid});
            if (cursor == null) return null;
            cursor.getCount();
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final String getLastLogNumber() {
        Cursor cursor = null;
        try {
            // "limit 1" rides inside the orderBy argument to fetch only the newest row; "" comes
            // back when the log is empty. There is no catch, so a query error reaches the caller
            // after the finally closes any cursor.
            cursor = dbHelper.getWritableDatabase().query("log", new String[]{"number"}, null, null, null, null, "date desc limit 1");
            if (cursor != null && cursor.getCount() > 0){
                if (cursor.moveToFirst()){
                    return cursor.getString(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Duplicate test against table (messages or group_messages) on callerid, number and messagecontent.
     * String.valueOf turns a null field into the text "null", so a null matches only a stored
     * "null". Any query error reports false, and the insert goes ahead.
     */
    private boolean messageExists(String table, MessageEntry entry) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            cursor = dbHelper.getWritableDatabase().query(table, new String[]{"_id"},
                    "callerid =? and number =? and messagecontent =?",
                    new String[]{String.valueOf(entry.callerId), String.valueOf(entry.number), String.valueOf(entry.messageContent)},
                    null, null, null);
            if (cursor.getCount() > 0)
                exists = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return exists;
    }

    public final String findSubscriberNumber(String number) {
        Cursor cursor = null;
        // Returns the stored subscriber form of a number, or the input unchanged when nothing
        // matches or the lookup fails. A null lookup key becomes the text "null" through
        // String.valueOf.
        String subNumber = null;
        String lookupkey = ContactUtils.getLookupKey(appContext, number);
        try {
            // same contact, and one number ends with the other
            cursor = dbHelper.getWritableDatabase().query("subscriber", new String[]{"_id", "number"},
                    "lookup_key =? and (number like ? OR ? like '%' || number)",
                    new String[]{String.valueOf(lookupkey), "%" + number, String.valueOf(number)}, null, null, null);
            // For input "5551234" and a stored "+15551234" with the same lookup key, "+15551234"
            // LIKE "%5551234" holds, so "+15551234" is returned; with several matches the first
            // row wins.
            if (cursor != null && cursor.moveToFirst()) {
                subNumber = cursor.getString(cursor.getColumnIndex("number"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        if (subNumber != null) {
            return subNumber;
        } else return number;
    }

    public final boolean groupExists(String groupid) {
        Cursor cursor = null;
        // True when any group_table row has this groupid; a query error also yields false.
        boolean exists = false;
        try {
            cursor = dbHelper.getWritableDatabase().query("group_table", new String[]{"groupid"},
                    "groupid =?", new String[]{groupid}, null, null, null);
            if (cursor.getCount() > 0)
                exists = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return exists;
    }

    public final boolean subscriberExists(String number) {
        Cursor cursor = null;
        // Exact text match on number, so differently formatted numbers count as different. A query
        // error yields false, which lets addSubscriber go ahead with an insert.
        boolean exists = false;
        try {
            cursor = dbHelper.getWritableDatabase().query("subscriber", new String[]{"_id"}, "number =?", new String[]{number}, null, null, null);
            if (cursor.getCount() > 0)
                exists = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return exists;
    }

    public final void updatePresence(String number, int presenceFlag, String presenceNote) {
        // Writes state and note to the row with this number; an unknown number changes no row and
        // none is created, though subscriberUri is still notified.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("number", number);
            cv.put("presencestate", presenceFlag);
            cv.put("presencenote", presenceNote);
            db.update("subscriber", cv, "number=?", new String[]{number});
            appContext.getContentResolver().notifyChange(subscriberUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateSubscriberImage(String subscriberNumber, String imageHash) {
        SQLiteDatabase db = null;
        // Besides the image hash, rewrites the row's _id and lookup key from contacts, on its own
        // handle closed in finally. res is the count of rows changed, 0 when the number is not a
        // subscriber.
        try {
            ContentValues cv = new ContentValues();
            cv.put("number", subscriberNumber);
            cv.put("_id", ContactUtils.getContactId(appContext, subscriberNumber));
            cv.put("lookup_key", ContactUtils.getLookupKey(appContext, subscriberNumber));
            cv.put("subscriberimagehash", imageHash);
            db = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            int res = db.update("subscriber", cv, "number = ?", new String[]{subscriberNumber});
            appContext.getContentResolver().notifyChange(subscriberUri, null);
            Log.i("imagehash", "subsciber updated " + subscriberNumber + " rows affected " + res);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    public final String getSubscriberImageHash(String number) {
        Cursor cursor = null;
        // Returns the stored hash, or null when the number is unknown, the column is NULL, or the
        // query fails.
        String subscriberImageHash = null;
        try {
            cursor = dbHelper.getReadableDatabase().query("subscriber", new String[]{"subscriberimagehash"},
                    "number=?", new String[]{number}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    subscriberImageHash = cursor.getString(cursor.getColumnIndex("subscriberimagehash"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return subscriberImageHash;
    }

    public final void resetPresenceStates() {
        Log.i("database", "hello there");
        // Runs refreshSubscriberNames first so names and ids are current, then sets presencestate
        // to 4 on every row, since "1=1" matches all, and notifies subscriberUri once. The
        // constructor calls this, so it runs on every new instance.
        SQLiteDatabase db = null;
        try {
            refreshSubscriberNames();
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("presencestate", 4);
            int rows = db.update("subscriber", cv, "1=1", null);
            Log.i("database", "hello there" + rows);
            appContext.getContentResolver().notifyChange(subscriberUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int getPresenceFlag(String number) {
        Cursor cursor = null;
        // Returns 1 when a subscriber row exists for the number, whatever its presencestate, and 0
        // otherwise or on error; the selected column is never read.
        int flag = 0;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("select presencestate from subscriber where number=?", new String[]{number});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    flag = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return flag;
    }

    public final int getPresenceState(String number) {
        Cursor cursor = null;
        // Returns the stored presencestate, or 0 when the number is unknown or the query fails, so
        // a 0 does not tell those cases from a stored 0.
        int presencestate = 0;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("select presencestate from subscriber where number=?", new String[]{number});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    presencestate = cursor.getInt(cursor.getColumnIndex("presencestate"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return presencestate;
    }

    public final void deleteSubscriber(String number) {
        // Removes every subscriber row whose number matches exactly and notifies subscriberUri.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            this.getSubscribers().getCount();
            db.delete("subscriber", "number = ?", new String[]{number});
            this.getSubscribers().getCount();
            appContext.getContentResolver().notifyChange(subscriberUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void markMessagesRead(String number) {
        // Sets notification to 1 on every message for the number, whatever its type, which drops
        // them from countUnreadMessages since it counts only notification = 0.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("notification", (short) 1);
            db.update("messages", cv, "number=?", new String[]{number});
            appContext.getContentResolver().notifyChange(subscriberUri, null);
            appContext.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void markGroupMessagesRead(String groupid) {
        // Group counterpart of markMessagesRead, matching rows by groupid in group_messages.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("notification", (short) 1);
            db.update("group_messages", cv, "groupid=?", new String[]{groupid});
            appContext.getContentResolver().notifyChange(subscriberUri, null);
            appContext.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int countUnreadMessages(String number) {
        Cursor cursor = null;
        // Counts messages for the number with messagetype 1 and notification 0. COUNT without
        // GROUP BY always yields one row, so 0 comes back when nothing matches;
        // count(notification) skips rows whose notification is NULL.
        int unreadCount = 0;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("select count(notification) as cnt from messages where number=? and messagetype =1 and notification =0", new String[]{number});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    unreadCount = cursor.getInt(cursor.getColumnIndex("cnt"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return unreadCount;
    }

    public final int countUnreadGroupMessages(String groupid) {
        Cursor cursor = null;
        // Group counterpart of countUnreadMessages, but any messagetype other than 0 counts, so
        // type 2 system messages would count if their notification were 0.
        int unreadCount = 0;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("select count(notification) as cnt from group_messages where groupid=? and messagetype <>0 and notification =0", new String[]{groupid});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    unreadCount = cursor.getInt(cursor.getColumnIndex("cnt"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return unreadCount;
    }

    public final int countUnreadTotal() {
        Cursor cursor = null;
        int unreadCount = 0;
        try {
            // one count row per table, summed below
            cursor = dbHelper.getReadableDatabase().rawQuery("select count(notification) as cnt from messages where messagetype =1 and notification =0 UNION ALL select count(notification) as cnt from group_messages where messagetype <>0 and notification =0", null);
            // UNION ALL keeps both rows even when the counts are equal; plain UNION would merge
            // counts 3 and 3 into one row and give 3 instead of 6. Counts 2 and 5 give 7.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    unreadCount = cursor.getInt(cursor.getColumnIndex("cnt"));
                    cursor.moveToNext();
                    unreadCount += cursor.getInt(cursor.getColumnIndex("cnt"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return unreadCount;
    }
    // END OF MESSAGES RELATED FUNCTIONS

    public final Cursor getTopupLogs() {
        // Returns every top-up row newest first; the caller closes the cursor, and null comes back
        // on error.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.query(
                    "topuplog",
                    new String[]{"_id", "topupid", "number", "amount", "status", "date"},
                    null, null, null, null, "date desc");
            if (cursor == null) return null;
            cursor.getCount();
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void insertTopupLog(TopupLogEntry entry) {
        // Stores one top-up entry and notifies topupLogUri; errors are printed and swallowed.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("topupid", entry.topupId);
            cv.put("number", entry.number);
            cv.put("amount", entry.amount);
            cv.put("date", entry.date);
            cv.put("status", entry.status);
            db.insert("topuplog", null, cv);
            appContext.getContentResolver().notifyChange(topupLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String[] getPendingTopupIds() {
        // Collects topupid of rows with status 2 or 3 into an array sized by getCount, so the loop
        // fills it exactly. No match gives a zero-length array; null comes back only when the
        // query fails before the array is made.
        Cursor cursor = null;
        String[] idList = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("SELECT topupid from topuplog WHERE status=2 or status=3", null);
            idList = new String[cursor.getCount()];
            if (cursor.moveToFirst()) {
                int c = 0;
                do {
                    idList[c++] = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return idList;
    }

    public final void updateTopupStatus(int topup_id, int status) {
        // Sets the status on rows with this topupid; topupid is also written back with its own
        // value. The where clause is built from an int, so it holds only a number.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("topupid", topup_id);
            cv.put("status", status);
            db.update("topuplog", cv, "topupid=" + topup_id, null);
            appContext.getContentResolver().notifyChange(topupLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Cursor getCallLogsNotType3(int limit) {
        // Call log rows whose type is not 3, newest first, at most limit rows; the caller closes
        // the cursor.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.query(
                    "log",
                    new String[]{"_id", "number", "type", "date", "duration"},
                    "type != 3",
                    null, null, null, "date desc", String.valueOf(limit));
            if (cursor == null) return null;
            cursor.getCount();
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final Cursor getCallLogsOfType3(int limit) {
        // Counterpart of getCallLogsNotType3: only rows with type 3.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.query(
                    "log",
                    new String[]{"_id", "number", "type", "date", "duration"},
                    "type = 3",
                    null, null, null, "date desc", String.valueOf(limit));
            if (cursor == null) return null;
            cursor.getCount();
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final Cursor getAllCallLogs(int limit) {
        // "1=1" selects every row, capped at limit and newest first. On an exception the cursor is
        // set to null before returning.
        Log.i("dialer-test", "[DataHelper] getCallLogs ++");
        Cursor cursor = null;
        int size = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.query(
                    "log",
                    new String[]{"_id", "number", "type", "date", "duration"},
                    "1=1",
                    null, null, null, "date desc", String.valueOf(limit));
            if (cursor != null) {
                size = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }
        Log.i("dialer-test", "[DataHelper] getCallLogs -- " + (size + 1));

        return cursor;
    }

    public final void updateMessageDeliveryStatus(String callerid, short status) {
        // Sets delivery status on every one-to-one message with this callerid and notifies both
        // URIs.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("deliverystatus", status);
            db.update("messages", cv, "callerid=?", new String[]{callerid});
            appContext.getContentResolver().notifyChange(subscriberUri, null);
            appContext.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Cursor getFailedFileMessages(String number) {
        // Returns all columns of the number's messages whose content starts with "[file]:", with
        // deliverystatus 404 and messagetype 0, newest first. In LIKE "[" has no special meaning,
        // so the prefix is matched literally.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.query(
                    "messages",
                    null,
                    "messagecontent like '[file]:%' and number=? and deliverystatus = 404 and messagetype=0",
                    new String[]{number}, null, null, "date desc");
            if (cursor == null) return null;
            cursor.getCount();
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void updateGroupDeliveryStatus(String callerid, short status) {
        // Group counterpart of updateMessageDeliveryStatus, updating group_messages by callerid.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("deliverystatus", status);
            db.update("group_messages", cv, "callerid=?", new String[]{callerid});
            appContext.getContentResolver().notifyChange(subscriberUri, null);
            appContext.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Cursor getSubscribersNotIn(String[] numbers) {
        Cursor cursor = null;
        try {
            // Builds one "?" per number, so three numbers give "(?, ?, ?)", and binds the array to
            // them. name sorts with the default binary collation here, so case matters, unlike
            // getSubscribers.
            StringBuilder inNumbers = new StringBuilder();
            inNumbers.append("(");
            for (int c = 0; c < numbers.length; c++) {
                if (c == 0) inNumbers.append("?");
                else inNumbers.append(", ?");
            }
            inNumbers.append(")");
            cursor = dbHelper.getReadableDatabase().rawQuery("SELECT _id,  number, name, lookup_key,  presencestate, presencenote from subscriber" +
                    " WHERE number NOT IN " + inNumbers.toString() + " ORDER BY presencestate ASC, name ASC", numbers);
            if (cursor == null) return null;
            cursor.getCount();
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final Cursor getSubscribersIn(String[] numbers) {
        Cursor mergedCursor = null;
        // Returns the subscribers found among numbers, then a placeholder row for each number not
        // found: for {A, B, C} with only A stored, A's row comes first, then rows for B and C. The
        // placeholders have an extra leading s_id column, so column positions differ between the
        // two parts and columns should be read by name.
        String[] matrixColumns = new String[]{"s_id", "_id", "number",
                "name", "lookup_key",
                "presencestate", "presencenote"};

        try {
            ArrayList<String> keys = new ArrayList<String>();
            MatrixCursor matrixCursor;
            StringBuilder inNumbers = new StringBuilder();
            inNumbers.append("(");
            for (int c = 0; c < numbers.length; c++) {
                keys.add(numbers[c]);
                if (c == 0) inNumbers.append("?");
                else inNumbers.append(", ?");
            }
            inNumbers.append(")");
            Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT _id,  number, name, lookup_key,  presencestate, presencenote from subscriber" +
                    " WHERE number IN " + inNumbers.toString() + " ORDER BY presencestate ASC, name ASC", numbers);
            // numbers that are not subscribers yet are added as offline placeholder rows
            if (cursor != null) {
                matrixCursor = new MatrixCursor(matrixColumns);
                if (cursor.moveToFirst()) {
                    while (true) {
                        String number = cursor.getString(cursor.getColumnIndex("number"));
                        if (keys.contains(number)) {
                            keys.remove(number);
                        }
                        if (!cursor.moveToNext()) break;
                    }
                }
                for (String n : keys) {
                    // Each placeholder holds 1001 as s_id and _id, an empty name, the number
                    // itself as lookup_key, presencestate 4 (the value resetPresenceStates writes)
                    // and an empty note.
                    matrixCursor.addRow(new Object[]{1001, 1001, n, "", n, 4, ""});
                }
                // MergeCursor yields the database rows first and the placeholders after them.
                mergedCursor = new MergeCursor(new Cursor[]{cursor, matrixCursor});
            } else {
                matrixCursor = new MatrixCursor(matrixColumns);
                for (String n : keys) {
                    matrixCursor.addRow(new Object[]{1001, 1001, n, "", n, 4, ""});
                }
                mergedCursor = new MergeCursor(new Cursor[]{matrixCursor});
            }
        } catch (Exception e) {
            e.printStackTrace();
            return mergedCursor;
        }
        mergedCursor.getCount();
        return mergedCursor;
    }

    public final void deleteSmsLogsByIds(String deletetoken) {
        // "3,7,9" becomes three deletes, each token placed straight into the where clause, on a
        // handle closed in finally; smsLogUri is notified once after the loop.
        List<String> messageIDsList = Arrays.asList(deletetoken.split(","));
        SQLiteDatabase dbb = null;
        try {
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            for (int i = 0; i < messageIDsList.size(); i++) {
                dbb.delete("sms_log", "_id = " + messageIDsList.get(i), null);
            }
            appContext.getContentResolver().notifyChange(smsLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbb != null)
                dbb.close();
        }
    }

    public final void deleteSmsLogsByNumber(String number) {
        // Removes every SMS row for exactly this number, on a separate handle closed in finally.
        SQLiteDatabase dbb = null;
        try {
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            dbb.delete("sms_log", "number = ?", new String[]{number});
            appContext.getContentResolver().notifyChange(smsLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbb != null)
                dbb.close();
        }
    }

    public final Cursor getSmsLogsByNumber(String number) {
        // Returns the number's SMS rows oldest first; getCount fills the cursor before finally
        // closes the handle.
        SQLiteDatabase dbb = null;
        Cursor cursor = null;
        try {
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            cursor = dbb.query(
                    "sms_log",
                    new String[]{"_id", "number", "date", "type", "content"},
                    "number=?", new String[]{number}, null, null, "date asc");
            if (cursor != null) {
                cursor.getCount();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (dbb != null)
                dbb.close();
        }
    }

    public final void deleteMessage(String number, long date) {
        // Deletes the number's messages whose date equals the given value exactly, so a date off
        // by one millisecond removes nothing.
        SQLiteDatabase dbb = null;
        try {
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            dbb.delete("messages", "number = ? and date =" + date, new String[]{number});
            appContext.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbb != null)
                dbb.close();
        }
    }

    public final void deleteCallLogsByIds(String deletetoken) {
        // Splits the comma-separated ids as deleteSmsLogsByIds does and deletes each from log,
        // notifying callLogUri once after the loop.
        Log.i("dialer-test", "[DataHelper] deleteCallLogByDelimitedIDs ++");
        List<String> callLogIDsList = Arrays.asList(deletetoken.split(","));
        SQLiteDatabase dbb = null;
        try {
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            for (int i = 0; i < callLogIDsList.size(); i++) {
                dbb.delete("log", "_id = " + callLogIDsList.get(i), null);
            }
            appContext.getContentResolver().notifyChange(callLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("dialer-test", "[DataHelper] deleteCallLogByDelimitedIDs EXCEPTION");
        } finally {
            if (dbb != null)
                dbb.close();
        }
        Log.i("dialer-test", "[DataHelper] deleteCallLogByDelimitedIDs --");
    }

    public final void deleteAllCallLogs() {
        // Empties log with raw SQL on a separate handle and notifies callLogUri once.
        Log.i("dialer-test", "[DataHelper] deleteAllCallLogs ++");
        SQLiteDatabase dbb = null;
        try {
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            dbb.execSQL("delete from log");
            appContext.getContentResolver().notifyChange(callLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbb != null)
                dbb.close();
        }
        Log.i("dialer-test", "[DataHelper] deleteAllCallLogs --");
    }

    public final void deleteNonType3CallLogs() {
        // Removes call logs whose type does not match '3', on a separate handle closed in finally.
        SQLiteDatabase dbb = null;
        try {
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            dbb.delete("log", "type != '3'", null);
            appContext.getContentResolver().notifyChange(callLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbb != null)
                dbb.close();
        }
    }

    public final void deleteType3CallLogs() {
        // Removes call logs whose type matches '3', on a separate handle closed in finally.
        SQLiteDatabase dbb = null;
        try {
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            dbb.delete("log", "type = '3'", null);
            appContext.getContentResolver().notifyChange(callLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbb != null)
                dbb.close();
        }
    }

    public final void deleteMessagesByNumbers(String numbers) {
        // Each comma-separated number is bound as a parameter and its one-to-one messages deleted;
        // group messages are not touched.
        List<String> numbersList = Arrays.asList(numbers.split(","));
        SQLiteDatabase dbb = null;
        try {
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            for (int i = 0; i < numbersList.size(); i++) {
                Log.i("dialer-test", "[DataHelper] numbersList.get(i) " + numbersList.get(i));
                dbb.delete("messages", "number = ?", new String[]{numbersList.get(i)});
            }
            appContext.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbb != null)
                dbb.close();
        }
    }

    public final void deleteAllMessages() {
        // Empties messages with raw SQL; group_messages keeps its rows.
        SQLiteDatabase dbb = null;
        try {
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            dbb.execSQL("delete from messages");
            appContext.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbb != null)
                dbb.close();
        }
    }

    public final void deleteAllGroupMessages() {
        // Empties group_messages and notifies messagesUri.
        SQLiteDatabase dbb = null;
        try {
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            dbb.execSQL("delete from group_messages");
            appContext.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void deleteGroupMessagesByIds(String deletetoken) {
        // Each comma-separated token is matched against groupid, so "g1,g2" removes every message
        // of groups g1 and g2.
        List<String> messageIDsList = Arrays.asList(deletetoken.split(","));
        SQLiteDatabase dbb = null;
        try {
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            for (int i = 0; i < messageIDsList.size(); i++) {
                dbb.delete("group_messages", "groupid = ?", new String[]{messageIDsList.get(i)});
            }
            appContext.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void clearGroupMessages() {
        // Empties group_messages on a handle closed in finally, then notifies messagesUri.
        SQLiteDatabase dbb = null;
        try {
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            dbb.execSQL("delete from group_messages");
            appContext.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbb != null)
                dbb.close();
        }
    }

    public final void deleteGroupMessage(String groupid, long date) {
        // Deletes the group's messages whose date equals the given value exactly.
        SQLiteDatabase dbb = null;
        try {
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            dbb.delete("group_messages", "groupid = ? and date =" + date, new String[]{groupid});
            appContext.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbb != null)
                dbb.close();
        }
    }

    public final void deleteAllSmsLogs() {
        // Empties sms_log with raw SQL and notifies smsLogUri.
        SQLiteDatabase dbb = null;
        try {
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            dbb.execSQL("delete from sms_log");
            appContext.getContentResolver().notifyChange(smsLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbb != null)
                dbb.close();
        }
    }

    public final void deleteSmsLogsByNumbers(String numbers) {
        // Each comma-separated number is bound as a parameter and its SMS rows deleted.
        List<String> numbersList = Arrays.asList(numbers.split(","));
        SQLiteDatabase dbb = null;
        try {
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            for (int i = 0; i < numbersList.size(); i++) {
                dbb.delete("sms_log", "number = ?", new String[]{numbersList.get(i)});
            }
            appContext.getContentResolver().notifyChange(smsLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbb != null)
                dbb.close();
        }
    }

    public final Cursor getMobileMoneyLogs() {
        // Returns every mobile-money row newest first; the caller closes the cursor, and null
        // comes back on error.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.query(
                    "mobilemoneylog",
                    new String[]{"_id", "transactionid", "number",
                            "amount", "status", "date"},
                    null, null, null, null, "date desc");
            if (cursor == null) return null;
            cursor.getCount();
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void updateMobileMoneyStatus(int transaction_id, int status) {
        // Sets the status on rows with this transactionid; the where clause is built from an int,
        // so it holds only a number.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("transactionid", transaction_id);
            cv.put("status", status);
            db.update("mobilemoneylog", cv, "transactionid=" + transaction_id, null);
            appContext.getContentResolver().notifyChange(mobileMoneyLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String[] getPendingTransactionIds() {
        // Same array sizing as getPendingTopupIds, but rows with status 2, 3 or 5 count as pending
        // here.
        Cursor cursor = null;
        String[] idList = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("SELECT transactionid from mobilemoneylog WHERE status=2 or status=3 or status=5", null);
            idList = new String[cursor.getCount()];
            if (cursor.moveToFirst()) {
                int c = 0;
                do {
                    idList[c++] = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return idList;
    }

    public final void insertMobileMoneyLog(MobileMoneyLogEntry entry) {
        // Stores one mobile-money entry and notifies mobileMoneyLogUri; errors are printed and
        // swallowed.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("transactionid", entry.transactionId);
            cv.put("number", entry.number);
            cv.put("amount", entry.amount);
            cv.put("date", entry.date);
            cv.put("status", entry.status);
            db.insert("mobilemoneylog", null, cv);
            appContext.getContentResolver().notifyChange(mobileMoneyLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void deleteTopupLogsByIds(String deletetoken) {
        // Splits the comma-separated ids and deletes each from topuplog by _id, notifying
        // topupLogUri once after the loop.
        List<String> topupIDsList = Arrays.asList(deletetoken.split(","));
        SQLiteDatabase dbb = null;
        try {
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            for (int i = 0; i < topupIDsList.size(); i++) {
                dbb.delete("topuplog", "_id = " + topupIDsList.get(i), null);
            }
            appContext.getContentResolver().notifyChange(topupLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbb != null)
                dbb.close();
        }
    }

    public final void deleteAllTopupLogs() {
        // Empties topuplog with raw SQL and notifies topupLogUri.
        SQLiteDatabase dbb = null;
        try {
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            dbb.execSQL("delete from topuplog");
            appContext.getContentResolver().notifyChange(topupLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbb != null)
                dbb.close();
        }
    }


    public final Cursor getCallLogsWithRecordings() {
        // Keeps rows with a non-empty rfilepath; rows where it is NULL are also left out, because
        // NULL != '' is NULL rather than true. rfilepath itself is not returned, so the path comes
        // from getCallRecordPath.
        SQLiteDatabase dbb = null;
        Cursor cursor = null;
        try {
            dbb = appContext.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            cursor = dbb.query(
                    "log",
                    new String[]{"_id", "number", "type", "date", "duration"},
                    "rfilepath !='' ", null, null, null, "date desc", null);
            if (cursor != null) {
                cursor.getCount();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String getCallRecordPath(long logId) {
        // Returns rfilepath for the log id, or null when no row has that id.
        Cursor cursor = null;
        String recordPath = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("SELECT rfilepath FROM log where _id = '" + logId + "'", null);
            int count = 0;
            if (cursor != null)
                count = cursor.getCount();
            cursor.moveToFirst();
            if (count > 0)
                recordPath = cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.moveToFirst();
            cursor.close();
        }
        return recordPath;
    }

    public final Cursor getCallLogById(long logId) {
        // Unlike the other call-log readers, includes rfilepath and does not call getCount. The
        // caller closes the cursor, which is null if the query threw.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.query(
                    "log",
                    new String[]{"_id", "number", "type", "date", "duration", "rfilepath"},
                    "_id='" + logId + "'", null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public final void insertInAppPurchase(InAppPurchaseEntry e) {
        // Stores amount, token and product_id through writeDatabase; the log line in finally runs
        // whether or not the insert succeeded.
        try {
            ContentValues insertValues = new ContentValues();
            insertValues.put("amount", e.amount);
            insertValues.put("token", e.token);
            insertValues.put("product_id", e.productId);
            writeDatabase.insert("inapp_purchase_table", null, insertValues);
            appContext.getContentResolver().notifyChange(callLogUri, null);
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            Log.e("inapp", "entry created!");
        }
    }

    public final void deleteInAppPurchase(String token, String productId) {
        // Removes entries matching both the token and the product id.
        try {
            writeDatabase.delete("inapp_purchase_table", "token=? and product_id = ?", new String[]{token, productId});
            Log.d("DataHelper", "Deleted file entry for failed file for product id: " + productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean hasInAppPurchases() {
        // There is no try, so a query error reaches the caller.
        Cursor c = writeDatabase.rawQuery("SELECT  * FROM inapp_purchase_table", null);
        boolean ret = c.getCount() > 0;
        c.close();
        return ret;
    }

    public final Cursor getInAppPurchases() {
        // Returns every in-app purchase row; the caller closes the cursor.
        Cursor cursor = null;
        try {
            cursor = writeDatabase.rawQuery("SELECT  * FROM inapp_purchase_table", null);
            if (cursor != null) {
                cursor.getCount();
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            return cursor;
        }
    }

    public final void clearAllTables() {
        // Empties seven tables one after another, with no notifications; mobilemoneylog and
        // inapp_purchase_table keep their rows. There is no transaction or catch, so an error
        // stops at that table, leaves the earlier deletes done, and reaches the caller.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from log");
        db.execSQL("delete from sms_log");
        db.execSQL("delete from topuplog");
        db.execSQL("delete from subscriber");
        db.execSQL("delete from messages");
        db.execSQL("delete from group_messages");
        db.execSQL("delete from group_table");
    }
}

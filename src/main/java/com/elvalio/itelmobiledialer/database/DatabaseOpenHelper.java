/*
 * Creates the app's SQLite schema of nine tables on first open and rebuilds it from scratch on a
 * version change. SQLiteOpenHelper calls onCreate when the database has no tables yet, and
 * onUpgrade when the stored version is below VERSION. onUpgrade drops every table named in TABLES
 * and then reuses onCreate, so an upgrade discards all stored rows.
 */
package com.elvalio.itelmobiledialer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseOpenHelper extends SQLiteOpenHelper {
    /**
     * Raising this runs onUpgrade on existing installs, which empties every table.
     */
    private static final int VERSION = 1;
    /**
     * Must name every table that onCreate makes: a table left out survives the drop, and its
     * CREATE TABLE then fails because it already exists.
     */
    private static final String[] TABLES = {"log", "sms_log", "subscriber", "group_table", "messages",
            "group_messages", "topuplog", "mobilemoneylog", "inapp_purchase_table"};

    /**
     * No cursor factory is passed, so the default cursors are used; the caller chooses the
     * database file name.
     */
    DatabaseOpenHelper(Context context, String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Call records; rfilepath holds a recording's file path and, having no constraint, may be
        // null.
        db.execSQL("CREATE TABLE log (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER, "
                + "date INTEGER, duration INTEGER, rfilepath TEXT)");
        db.execSQL("CREATE TABLE sms_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, "
                + "type INTEGER, content TEXT)");
        // _id is the device contact's id, written by addSubscriber and refreshSubscriberNames; not a key,
        // as a contact may have several numbers and a number none (then _id is null)
        db.execSQL("CREATE TABLE subscriber (_id INTEGER, number TEXT UNIQUE, name TEXT, "
                + "lookup_key TEXT, presencestate INTEGER, presencenote TEXT, subscriberimagehash TEXT)");
        // one row per group: addGroup's replace overwrites the row of the same groupid
        db.execSQL("CREATE TABLE group_table (groupid TEXT PRIMARY KEY ON CONFLICT REPLACE, number TEXT, "
                + "groupname TEXT, creator INTEGER, member INTEGER)");
        // the key of messageExists' duplicate test; insertMessage's replace overwrites on it
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, "
                + "notification INTEGER, messagecontent TEXT, messagetype INTEGER, callerid TEXT, "
                + "deliverystatus INTEGER, multimediacontent TEXT, received INTEGER, "
                + "UNIQUE (callerid, number, messagecontent) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE group_messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupid TEXT, number TEXT, "
                + "date INTEGER, notification INTEGER, messagecontent TEXT, messagetype INTEGER, callerid TEXT, "
                + "deliverystatus INTEGER, received INTEGER)");
        // topupid here and transactionid below are plain columns, not keys, so the same id may
        // appear in several rows.
        db.execSQL("CREATE TABLE topuplog (_id INTEGER PRIMARY KEY AUTOINCREMENT, topupid INTEGER, number TEXT, "
                + "amount TEXT, date INTEGER, status INTEGER)");
        db.execSQL("CREATE TABLE mobilemoneylog (_id INTEGER PRIMARY KEY AUTOINCREMENT, transactionid INTEGER, "
                + "number TEXT, amount TEXT, date INTEGER, status INTEGER)");
        db.execSQL("CREATE TABLE inapp_purchase_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, amount TEXT, "
                + "token TEXT, product_id TEXT)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}

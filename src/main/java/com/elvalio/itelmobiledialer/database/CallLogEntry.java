/*
 * Plain holder for one call record, its fields mirroring the log table's columns.
 */
package com.elvalio.itelmobiledialer.database;

public class CallLogEntry {
    public String number;
    public int type;
    public long date;
    public long duration;
    public String recordFilePath;
}

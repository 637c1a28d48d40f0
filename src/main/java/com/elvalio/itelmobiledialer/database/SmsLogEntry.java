/*
 * Plain holder for one sms_log row: number, date, type and content.
 */
package com.elvalio.itelmobiledialer.database;

public class SmsLogEntry {
    public String number;
    public long date;
    public int type;
    public String content;
}

/*
 * Plain holder for one topuplog row; amount is text, as it is in the table.
 */
package com.elvalio.itelmobiledialer.database;

public class TopupLogEntry {
    public int topupId;
    public String number;
    public String amount;
    public long date;
    public int status;
}

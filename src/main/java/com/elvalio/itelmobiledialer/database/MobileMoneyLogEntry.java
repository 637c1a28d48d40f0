/*
 * Plain holder for one mobilemoneylog row; amount is text, as it is in the table.
 */
package com.elvalio.itelmobiledialer.database;

public class MobileMoneyLogEntry {
    public int transactionId;
    public String number;
    public String amount;
    public long date;
    public int status;
}

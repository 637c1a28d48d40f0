/*
 * Immutable row of the recharge history; the loader passes each field already trimmed.
 */
package com.elvalio.itelmobiledialer.dialer;

/** One row of the recharge history: "<date>,<amount>,<description>". */
final class RechargeReportItem {
    final String date;
    final String amount;
    final String description;

    RechargeReportItem(String date, String amount, String description) {
        this.date = date;
        this.amount = amount;
        this.description = description;
    }
}

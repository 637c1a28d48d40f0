/*
 * One purchase waiting for credit, kept in inapp_purchase_table until the recharge server accepts
 * it.
 */
package com.elvalio.itelmobiledialer.database;

public class InAppPurchaseEntry {
    public String amount;
    public String token;
    public String productId;
}

/*
 * Pairs a name with one number; both fields are public and stay mutable after construction.
 */
package com.elvalio.itelmobiledialer.database;

// One phone number of a device contact.
public class ContactNumber {
    public String name;
    public String number;

    public ContactNumber(String name, String number) {
        this.name = name;
        this.number = number;
    }
}

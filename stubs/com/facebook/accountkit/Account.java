// Stand-in for Account Kit's Account: the logged-in account.
package com.facebook.accountkit;

public final class Account {
    private final String id;
    private final PhoneNumber phoneNumber;

    public Account(String id, PhoneNumber phoneNumber) {
        this.id = id;
        this.phoneNumber = phoneNumber;
    }

    public final String getId() {
        return id;
    }

    public final PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }
}

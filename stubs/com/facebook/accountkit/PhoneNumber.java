// Stand-in for Account Kit's PhoneNumber: a country code and a national number.
package com.facebook.accountkit;

public final class PhoneNumber {
    private final String countryCode;
    private final String number;

    public PhoneNumber(String countryCode, String number) {
        this.countryCode = countryCode;
        this.number = number;
    }

    // The full number, "+<country code><number>".
    @Override
    public String toString() {
        return "+" + countryCode + number;
    }
}

/*
 * Immutable pair of a response code and message that IabHelper passes to every listener; success
 * means exactly code 0, and getMessage always appends the code, as in "Purchase cancelled.
 * (response: -1005)".
 */
package com.elvalio.itelmobiledialer.util;

/**
 * Outcome of an in-app billing step: the store's response code (0 = OK), or one of IabHelper's own
 * negative codes, and a message for the user.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return response == IabHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}

// Stand-in for Account Kit's AccessToken: the token of a login, for one account.
package com.facebook.accountkit;

public final class AccessToken {
    private final String accountId;
    private final String token;

    public AccessToken(String accountId, String token) {
        this.accountId = accountId;
        this.token = token;
    }

    // getAccountId
    public final String a() {
        return accountId;
    }

    // getToken
    public final String d() {
        return token;
    }
}

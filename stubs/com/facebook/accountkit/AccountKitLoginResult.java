// Stand-in for Account Kit's AccountKitLoginResult: what the login screen hands back, an access token
// or an authorization code, an error, or a cancellation. Travels in an Intent as a Parcelable.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountKitLoginResult implements Parcelable {
    private final AccessToken accessToken;
    private final String authorizationCode;
    private final AccountKitError error;
    private final boolean cancelled;

    public AccountKitLoginResult(AccessToken accessToken, String authorizationCode, AccountKitError error, boolean cancelled) {
        this.accessToken = accessToken;
        this.authorizationCode = authorizationCode;
        this.error = error;
        this.cancelled = cancelled;
    }

    private AccountKitLoginResult(Parcel in) {
        accessToken = in.readInt() == 1 ? new AccessToken(in.readString(), in.readString()) : null;
        authorizationCode = in.readString();
        error = in.readInt() == 1 ? new AccountKitError(in.readString()) : null;
        cancelled = in.readInt() == 1;
    }

    // getAccessToken
    public final AccessToken a() {
        return accessToken;
    }

    // getAuthorizationCode
    public final String b() {
        return authorizationCode;
    }

    // getError
    public final AccountKitError c() {
        return error;
    }

    // wasCancelled
    public final boolean d() {
        return cancelled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(accessToken != null ? 1 : 0);
        if (accessToken != null) {
            dest.writeString(accessToken.a());
            dest.writeString(accessToken.d());
        }
        dest.writeString(authorizationCode);
        dest.writeInt(error != null ? 1 : 0);
        if (error != null) {
            // Only the error's message goes into the Parcel, so a result read back carries a new
            // AccountKitError holding that text alone; Account Kit's own AccountKitError also has
            // an error type, which this stub does not keep.
            dest.writeString(error.b().getMessage());
        }
        dest.writeInt(cancelled ? 1 : 0);
    }

    public static final Parcelable.Creator<AccountKitLoginResult> CREATOR = new Parcelable.Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel source) {
            return new AccountKitLoginResult(source);
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}

// Stand-in for Account Kit's BaseUIManager: the base of a login screen's UI customisation, carried
// in a Parcel. Its own data is the theme resource id, written before any subclass data.
package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseUIManager implements Parcelable {
    private final int themeId;

    protected BaseUIManager(Parcel in) {
        themeId = in.readInt();
    }

    // The button shown in a login state; null leaves the default.
    public ButtonType getButtonType(LoginFlowState state) {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(themeId);
    }
}

/*
 * Chooses the Account Kit login button type for each flow state and carries those settings across
 * a Parcel. The only constructor is private; it reads the base state first and then three enum
 * names. So instances come from CREATOR, and writeToParcel must write the same three values in the
 * same order.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.facebook.accountkit.ui.BaseUIManager;
import com.facebook.accountkit.ui.ButtonType;
import com.facebook.accountkit.ui.LoginFlowState;
import com.facebook.accountkit.ui.TextPosition;

public class MyAdvancedUIManager extends BaseUIManager {

    private final ButtonType codeButtonType;
    private final ButtonType inputButtonType;
    private final TextPosition textPosition;

    private MyAdvancedUIManager(Parcel in) {
        super(in);
        String codeButtonTypeName = in.readString();
        // A null string means no setting; any other string must match a ButtonType constant, or
        // valueOf throws.
        codeButtonType = codeButtonTypeName == null ? null : ButtonType.valueOf(codeButtonTypeName);
        String inputButtonTypeName = in.readString();
        inputButtonType = inputButtonTypeName == null ? null : ButtonType.valueOf(inputButtonTypeName);
        String textPositionName = in.readString();
        textPosition = textPositionName == null ? null : TextPosition.valueOf(textPositionName);
    }

    @Nullable
    @Override
    public ButtonType getButtonType(LoginFlowState state) {
        // Phone and email input share inputButtonType, code input uses codeButtonType, and every
        // other state returns null.
        switch (state) {
            case PHONE_NUMBER_INPUT:
            case EMAIL_INPUT:
                return inputButtonType;
            case CODE_INPUT:
                return codeButtonType;
            default:
                return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Order must match the constructor's reads: code button, then input button, then text
        // position.
        dest.writeString(codeButtonType != null ? codeButtonType.name() : null);
        dest.writeString(inputButtonType != null ? inputButtonType.name() : null);
        dest.writeString(textPosition != null ? textPosition.name() : null);
    }

    public final static Parcelable.Creator<MyAdvancedUIManager> CREATOR = new Parcelable.Creator<MyAdvancedUIManager>() {

        @Override
        public MyAdvancedUIManager createFromParcel(Parcel source) {
            return new MyAdvancedUIManager(source);
        }

        @Override
        public MyAdvancedUIManager[] newArray(int size) {
            return new MyAdvancedUIManager[size];
        }
    };
}

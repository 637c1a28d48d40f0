/*
 * Round-trips MyAdvancedUIManager through a Parcel to check that button types survive restoring
 * and are answered per login flow state.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.facebook.accountkit.ui.ButtonType;
import com.facebook.accountkit.ui.LoginFlowState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyAdvancedUIManagerTest {

    private static MyAdvancedUIManager restore(Parcel parcel) {
        // Reading has to restart at position 0, because writing leaves the position at the end.
        parcel.setDataPosition(0);
        return MyAdvancedUIManager.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void restoredManagerAnswersButtonTypesPerState() {
        Parcel parcel = Parcel.obtain();
        // The parcel is filled in the order CREATOR reads it: an int, then three button type
        // names.
        parcel.writeInt(7);
        parcel.writeString("SUBMIT");
        parcel.writeString("NEXT");
        parcel.writeString("ABOVE_BODY");
        Parcel again = Parcel.obtain();
        // Writing the restored manager into a second parcel and reading it back checks that
        // writeToParcel follows CREATOR's order.
        restore(parcel).writeToParcel(again, 0);
        MyAdvancedUIManager manager = restore(again);
        assertEquals(ButtonType.SUBMIT, manager.getButtonType(LoginFlowState.CODE_INPUT));
        assertEquals(ButtonType.NEXT, manager.getButtonType(LoginFlowState.PHONE_NUMBER_INPUT));
        assertEquals(ButtonType.NEXT, manager.getButtonType(LoginFlowState.EMAIL_INPUT));
        assertNull(manager.getButtonType(LoginFlowState.NONE));
    }
}

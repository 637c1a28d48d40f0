/*
 * Drives the voucher, transfer and share-credit screens against OperatorServer, logged in as ME
 * through the "MobileDialer" preferences. setUp resets the server, sets the network flag to
 * available and registers a cleared contacts provider; tearDown stops the server. answer clicks a
 * button and waits on background work for the server's reply dialog. pick walks a contact-picker
 * round trip and hands its result back to the calling screen. From the reset state ME holds 20 and
 * HIM holds 5.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.Waits;
import com.elvalio.itelmobiledialer.phonebook.AllContactActivity;
import com.elvalio.itelmobiledialer.phonebook.ContactListFragment;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.mobiledialer.vivatel_60188.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import contacts.ContactsProvider;
import operator.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class CreditTest {
    /**
     * ME is the logged-in account and HIM the recipient; HIM also equals the digits of the contact
     * numbers used below.
     */
    static final String ME = "8801711000001", HIM = "8801711000002";

    @Before
    public void setUp() {
        OperatorServer.reset();
        SIPProvider.networkAvailable = true;
        ContactsProvider.clear();
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit()
                .putString("username", ME).putString("password", "pass1234").commit();
    }

    @After
    public void tearDown() {
        OperatorServer.stop();
    }

    static View find(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws if no view shows the text, and takes the first match when several do.
        return found.get(0);
    }

    static EditText field(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        field.setText(text);
        return field;
    }

    static String answer(View button) {
        // The count is taken before the click because each request is expected to add two dialogs;
        // waiting for both means the latest alert is the one holding the answer.
        int shown = ShadowDialog.getShownDialogs().size();
        button.performClick();
        Waits.until(() -> ShadowDialog.getShownDialogs().size() == shown + 2);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void pick(Activity a, View picker, int choice) {
        picker.performClick();
        // The picker starts the contact screen by intent; building that screen from the same
        // intent keeps the request intact.
        Intent asked = shadowOf(a).getNextStartedActivity();
        AllContactActivity c = Robolectric.buildActivity(AllContactActivity.class, asked).setup().get();
        ListView list = ((ContactListFragment) c.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).getListView();
        // Clicking row 0 picks the only contact; a negative choice means no chooser is expected,
        // and otherwise that item of the chooser is clicked.
        list.performItemClick(list, 0, list.getItemIdAtPosition(0));
        if (choice >= 0) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        }
        assertTrue(c.isFinishing());
        // Hands the picker's result code and data back against the original intent, as the system
        // would after it finishes.
        shadowOf(a).receiveResult(asked, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    @Test
    public void voucherRaisesBalanceAndClearsCard() {
        RechargeVoucherActivity a = Robolectric.buildActivity(RechargeVoucherActivity.class).setup().get();
        EditText card = field(a, R.id.cardNumber, "111122223333");
        // The voucher adds 10 to ME's 20, giving 30, and the card field is emptied.
        assertTrue(answer(a.findViewById(R.id.confirm)).startsWith("Success: voucher of 10.00"));
        assertEquals(30, OperatorServer.balance(ME), 0.001);
        assertEquals("", card.getText().toString());
    }

    @Test
    public void usedOrUnknownVoucherIsRefusedInServersWords() {
        RechargeVoucherActivity a = Robolectric.buildActivity(RechargeVoucherActivity.class).setup().get();
        View confirm = a.findViewById(R.id.confirm);
        field(a, R.id.cardNumber, "444455556666");
        // This card adds 25, taking 20 to 45; the same card is then refused, and the unknown
        // number leaves 45 unchanged.
        answer(confirm);
        field(a, R.id.cardNumber, "444455556666");
        assertEquals("Failed: card already used", answer(confirm));
        field(a, R.id.cardNumber, "123");
        assertEquals("Failed: invalid card number", answer(confirm));
        assertEquals(45, OperatorServer.balance(ME), 0.001);
    }

    @Test
    public void emptyVoucherAsksToFillOut() {
        RechargeVoucherActivity a = Robolectric.buildActivity(RechargeVoucherActivity.class).setup().get();
        a.findViewById(R.id.confirm).performClick();
        // An empty card is rejected on the screen with a toast, before any request.
        assertEquals("Please fill out all the information needed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transferMovesCreditWithTypedPassword() {
        TransferCreditActivity a = Robolectric.buildActivity(TransferCreditActivity.class).setup().get();
        field(a, R.id.target_pin, HIM);
        field(a, R.id.amount, "5");
        field(a, R.id.password, "wrong");
        // The wrong password is refused by the server, so the dialog shows the server's own words.
        assertEquals("Failed: invalid username or password", answer(find(a, "Transfer")));
        field(a, R.id.password, "pass1234");
        // 5 moves from ME's 20 to HIM's 5, leaving 15 and 10.
        assertEquals("Success: 5.00 transferred to " + HIM + ". New balance 15.00", answer(find(a, "Transfer")));
        assertEquals(10, OperatorServer.balance(HIM), 0.001);
        // 16 exceeds ME's 15, so the server refuses and ME stays at 15.
        field(a, R.id.target_pin, HIM);
        field(a, R.id.amount, "16");
        assertEquals("Failed: insufficient balance", answer(find(a, "Transfer")));
        assertEquals(15, OperatorServer.balance(ME), 0.001);
    }

    @Test
    public void transferRefusesBlankZeroAndNoNetwork() {
        TransferCreditActivity a = Robolectric.buildActivity(TransferCreditActivity.class).setup().get();
        View submit = find(a, "Transfer");
        field(a, R.id.amount, "5");
        // With no recipient the screen stops at validation and shows a toast.
        submit.performClick();
        assertEquals(a.getString(R.string.fill_out_all_info), ShadowToast.getTextOfLatestToast());
        field(a, R.id.target_pin, HIM);
        field(a, R.id.amount, "0");
        submit.performClick();
        assertEquals(a.getString(R.string.amount_must_be_greater_than_zero), ShadowToast.getTextOfLatestToast());
        // With the network flag off the toast appears at once, and ME's balance stays at its
        // starting 20.
        SIPProvider.networkAvailable = false;
        field(a, R.id.amount, "5");
        submit.performClick();
        assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
        assertEquals(20, OperatorServer.balance(ME), 0.001);
    }

    @Test
    public void shareMovesCreditWithTypedPasswordAndClearsFields() {
        RechargeShareCreditActivity a = Robolectric.buildActivity(RechargeShareCreditActivity.class).setup().get();
        EditText to = field(a, R.id.transaction_number, HIM);
        EditText amount = field(a, R.id.amount, "5");
        // The password is typed into the view found by its layout id.
        field(a, R.id.password_layout, "wrong");
        assertEquals("Failed: invalid username or password", answer(a.findViewById(R.id.confirm)));
        field(a, R.id.password_layout, "pass1234");
        assertTrue(answer(a.findViewById(R.id.confirm)).startsWith("Success: 5.00"));
        assertEquals(15, OperatorServer.balance(ME), 0.001);
        // Both the recipient and amount fields are cleared after success, so their joined text is
        // empty.
        assertEquals("", to.getText().toString() + amount.getText());
    }

    @Test
    public void shareRefusesBlankZeroAndUnreachableServer() {
        RechargeShareCreditActivity a = Robolectric.buildActivity(RechargeShareCreditActivity.class).setup().get();
        View confirm = a.findViewById(R.id.confirm);
        field(a, R.id.amount, "5");
        field(a, R.id.transaction_number, HIM);
        confirm.performClick();
        assertEquals("Please fill out all the information needed", ShadowToast.getTextOfLatestToast());
        field(a, R.id.password_layout, "pass1234");
        field(a, R.id.amount, "0");
        confirm.performClick();
        assertEquals("Amount must be greater than 0", ShadowToast.getTextOfLatestToast());
        // With the server stopped the request fails on a background thread, so the toast comes
        // later and has to be waited for.
        OperatorServer.stop();
        field(a, R.id.amount, "5");
        confirm.performClick();
        Waits.until(() -> "Network error, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20, OperatorServer.balance(ME), 0.001);
    }

    @Test
    public void contactWithOneNumberFillsRecipientDigits() {
        // The formatted number is reduced to its digits, which match HIM.
        ContactsProvider.add("Ann", "+880 1711-000002");
        TransferCreditActivity a = Robolectric.buildActivity(TransferCreditActivity.class).setup().get();
        pick(a, find(a, "Contacts"), -1);
        assertEquals(HIM, a.targetPinField.getText().toString());
    }

    @Test
    public void contactWithTwoNumbersOffersChooser() {
        // Two numbers bring up a chooser; item 1 is the second number, which reduces to HIM.
        ContactsProvider.add("Bob", "01711000009", "+880 1711-000002");
        RechargeShareCreditActivity a = Robolectric.buildActivity(RechargeShareCreditActivity.class).setup().get();
        pick(a, a.contactPicker, 1);
        assertEquals(HIM, a.transactionNumberField.getText().toString());
    }
}

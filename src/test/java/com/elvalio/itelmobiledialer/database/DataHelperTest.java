/*
 * Exercises DataHelper's tables against a Robolectric database and a fake contacts provider. Each
 * test starts from a cleared provider that holds one contact, Alice, with two numbers, and only
 * then obtains the helper. tearDown closes it, and a later getInstance call reopens it and reads
 * contacts again, as the subscriber test shows. The helpers below build entries and read cursors,
 * so each test states only what it expects.
 */
package com.elvalio.itelmobiledialer.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contacts.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DataHelper db;
    private long alice;

    @Before
    public void setUp() {
        // The provider is registered and cleared before getInstance, so the helper sees only Alice
        // when it opens.
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        ContactsProvider.clear();
        // Alice's contact id, which her subscriber row must later carry in column 0.
        alice = ContactsProvider.add("Alice", "+15551234", "+15559999");
        db = DataHelper.getInstance(app);
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Leaves the cursor open on its first row so callers can keep moving through it; on an empty
     * cursor getString throws.
     */
    private static String first(Cursor c, int column) {
        c.moveToFirst();
        return c.getString(column);
    }

    private static MessageEntry message(String number, String groupId, String text, long date) {
        MessageEntry m = new MessageEntry();
        m.number = number;
        m.groupId = groupId;
        m.messageContent = text;
        m.callerId = text;
        m.date = date;
        m.messageType = 1;
        return m;
    }

    private void callLog(int type) {
        CallLogEntry e = new CallLogEntry();
        // Number and date both follow the type, so type 2 gives number "552" and date 2.
        e.number = "55" + type;
        e.type = type;
        e.date = type;
        db.createCallLog(e);
    }

    private void purchase() {
        InAppPurchaseEntry e = new InAppPurchaseEntry();
        e.amount = "5";
        e.token = "t1";
        e.productId = "credit_5";
        db.insertInAppPurchase(e);
    }

    @Test
    public void callLogsSplitOnType3AndDeletedByIds() {
        for (int type = 1; type <= 3; type++) {
            callLog(type);
        }
        assertEquals("553", first(db.getCallLogsOfType3(10), 1));
        assertEquals(2, count(db.getCallLogsNotType3(10)));
        // Ids are passed as one comma-separated string; the three rows are expected to hold ids 1
        // to 3 in insertion order, so removing 1 and 3 leaves only the "552" row.
        db.deleteCallLogsByIds("1,3");
        Cursor left = db.getAllCallLogs(10);
        assertEquals(1, left.getCount());
        assertEquals("552", first(left, 1));
    }

    @Test
    public void smsLogsByNumber() {
        String[][] rows = {{"111", "late"}, {"111", "early"}, {"222", "other"}};
        for (int i = 0; i < rows.length; i++) {
            SmsLogEntry e = new SmsLogEntry();
            e.number = rows[i][0];
            e.content = rows[i][1];
            // Dates run 3, 2, 1, so "late" is newer than "early" even though it was inserted
            // first; the by-number query returns "early" first, so it sorts by ascending date, and
            // column 4 holds the content.
            e.date = 3 - i;
            db.insertSmsLog(e);
        }
        Cursor of111 = db.getSmsLogsByNumber("111");
        assertEquals(2, of111.getCount());
        assertEquals("early", first(of111, 4));
        // Three logs over two numbers give two rows here, one per number.
        assertEquals(2, count(db.querySmsLogs(10)));
        db.deleteSmsLogsByNumber("111");
        assertEquals(0, count(db.getSmsLogsByNumber("111")));
    }

    @Test
    public void subscribersTakeContactsAndResetPresence() {
        db.addSubscriber("+15551234");
        // The repeated number is ignored, so four calls leave three subscribers.
        db.addSubscriber("+15551234");
        db.addSubscriber("+15559999");
        db.addSubscriber("999");
        Cursor added = db.getSubscribers();
        assertEquals(3, added.getCount());
        added.moveToLast();
        assertEquals(alice, added.getLong(0));
        assertEquals("Alice", added.getString(2));
        // A trailing part of a stored number returns the full stored number; a number with no
        // match comes back unchanged.
        assertEquals("+15551234", db.findSubscriberNumber("5551234"));
        assertEquals("5550000", db.findSubscriberNumber("5550000"));

        db.updatePresence("+15551234", 1, "here");
        // After Alice is replaced by Carol and the helper is reopened, names and ids are read from
        // contacts again: the first row loses its name, "999" takes Carol's, and column 4 of the
        // first row is expected to read 4.
        ContactsProvider.clear();
        long carol = ContactsProvider.add("Carol", "999");
        db.close();
        db = DataHelper.getInstance(app);
        Cursor c = db.getSubscribers();
        assertEquals("", first(c, 2));
        assertEquals(4, c.getInt(4));
        c.moveToLast();
        assertEquals(carol, c.getLong(0));
        assertEquals("Carol", c.getString(2));
    }

    @Test
    public void groupAddedRenamedDeactivatedAndNumbersSplit() {
        // An empty name is stored as "Group"; deactivation keeps the name but drops the member
        // count from 1 to 0.
        db.addGroup("g1", "", "111", 0);
        assertEquals("Group", db.getGroupName("g1"));
        db.addGroup("g1", "Team", "111", 0);
        db.renameGroup("g1", "Crew");
        // Numbers are stored as one semicolon-separated string and split back into an array.
        db.updateGroupNumber("g1", "111;222");
        assertArrayEquals(new String[]{"111", "222"}, db.getGroupNumbers("g1"));
        assertEquals(1, db.getGroupMemberCount("g1"));
        db.deactivateGroup("g1");
        assertEquals("Crew", db.getGroupName("g1"));
        assertEquals(0, db.getGroupMemberCount("g1"));
    }

    @Test
    public void messagesConversationsAndUnreadCounts() {
        MessageEntry hi = message("111", null, "hi", 10);
        db.insertMessage(hi);
        // Inserting the same message twice stores it once, and group messages behave the same, so
        // "111" ends with two direct messages.
        db.insertMessage(hi);
        db.insertMessage(message("111", null, "again", 20));
        db.insertGroupMessage(message("222", "g1", "all", 30));
        db.insertGroupMessage(message("222", "g1", "all", 30));
        assertEquals(1, count(db.getGroupMessages("g1", 20)));
        // A group message from "111" is kept apart from direct messages, so the count for "111"
        // below stays 2.
        db.insertGroupMessage(message("111", "g1", "hi", 5));
        assertEquals(2, count(db.getGroupMessages("g1", 20)));
        assertEquals(2, count(db.getMessages("111", 20)));

        Cursor talks = db.getConversations();
        assertEquals(2, talks.getCount());
        // The group conversation, whose newest message is dated 30, comes before the direct one,
        // which shows its latest text "again".
        assertEquals("g1", first(talks, 1));
        talks.moveToNext();
        assertEquals("again", talks.getString(3));

        assertEquals(2, db.countUnreadMessages("111"));
        // Two unread direct messages plus two group messages give 4.
        assertEquals(4, db.countUnreadTotal());
        db.markMessagesRead("111");
        db.markGroupMessagesRead("g1");
        assertEquals(0, db.countUnreadTotal());
    }

    @Test
    public void pendingTopupAndMobileMoneyIdsByStatus() {
        for (int status = 1; status <= 5; status++) {
            TopupLogEntry t = new TopupLogEntry();
            t.topupId = 10 + status;
            t.status = status;
            db.insertTopupLog(t);
            MobileMoneyLogEntry m = new MobileMoneyLogEntry();
            m.transactionId = 20 + status;
            m.status = status;
            db.insertMobileMoneyLog(m);
        }
        // Statuses 2 and 3 count as pending in both logs, and status 5 also counts for mobile
        // money, so topups give 12 and 13 and transactions give 22, 23 and 25, all returned as
        // strings.
        assertArrayEquals(new String[]{"12", "13"}, db.getPendingTopupIds());
        assertArrayEquals(new String[]{"22", "23", "25"}, db.getPendingTransactionIds());
        db.updateTopupStatus(12, 1);
        assertArrayEquals(new String[]{"13"}, db.getPendingTopupIds());
    }

    @Test
    public void inAppPurchasesAddedAndDeleted() {
        purchase();
        assertTrue(db.hasInAppPurchases());
        db.deleteInAppPurchase("t1", "credit_5");
        assertFalse(db.hasInAppPurchases());
    }

    @Test
    public void clearAllTablesKeepsMobileMoneyAndPurchases() {
        callLog(1);
        db.addSubscriber("+15551234");
        db.insertMessage(message("111", null, "hi", 10));
        db.addGroup("g1", "Team", "111", 1);
        db.insertMobileMoneyLog(new MobileMoneyLogEntry());
        purchase();
        // Mobile money logs and in-app purchases survive the wipe, and every other table checked
        // here is emptied.
        db.clearAllTables();
        assertEquals(0, count(db.getAllCallLogs(10)));
        assertEquals(0, count(db.getSubscribers()));
        assertEquals(0, count(db.getConversations()));
        assertFalse(db.groupExists("g1"));
        assertEquals(1, count(db.getMobileMoneyLogs()));
        assertTrue(db.hasInAppPurchases());
    }
}

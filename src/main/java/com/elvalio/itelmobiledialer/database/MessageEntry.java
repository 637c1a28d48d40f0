/*
 * Holder for one chat message; groupId matches a group_messages column, while multimediaContent
 * exists only in the messages table.
 */
package com.elvalio.itelmobiledialer.database;

public class MessageEntry {
    public String number;
    public String groupId;
    public int messageType;
    public long date;
    public String messageContent;
    public String callerId;
    public short notification;
    public short deliveryStatus;
    public String multimediaContent;
}

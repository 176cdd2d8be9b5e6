// Stand-in for Easemob's IM SDK EMMessage: one chat message (sender, receiver, time, body), kept in memory.
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {

    public enum Type {
        TXT
    }

    public enum ChatType {
        Chat, GroupChat
    }

    private final Type mType;
    private ChatType mChatType = ChatType.Chat;
    private final String mMsgId = UUID.randomUUID().toString();
    private String mFrom;
    private String mTo;
    private long mMsgTime = System.currentTimeMillis();
    private MessageBody mBody;

    private EMMessage(Type type) {
        mType = type;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    public void addBody(MessageBody body) {
        mBody = body;
    }

    public MessageBody getBody() {
        return mBody;
    }

    /** Sets the user the message goes to. */
    public void setReceipt(String to) {
        mTo = to;
    }

    public String getTo() {
        return mTo;
    }

    void setFrom(String from) {
        mFrom = from;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public long getMsgTime() {
        return mMsgTime;
    }

    public Type getType() {
        return mType;
    }

    public ChatType getChatType() {
        return mChatType;
    }
}

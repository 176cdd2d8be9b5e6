// Stand-in for Easemob's IM SDK EMConversation: the messages exchanged with one user, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String mUserName;
    private final List<EMMessage> mMessages = new ArrayList<EMMessage>();
    private int mUnread;

    EMConversation(String userName) {
        mUserName = userName;
    }

    public String getUserName() {
        return mUserName;
    }

    /** Adds a message; one that came from the other user counts as unread. */
    public synchronized void addMessage(EMMessage message) {
        mMessages.add(message);
        if (mUserName.equals(message.getFrom())) {
            mUnread++;
        }
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(mMessages);
    }

    public synchronized int getMsgCount() {
        return mMessages.size();
    }

    public synchronized EMMessage getLastMessage() {
        return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMMessage m : mMessages) {
            if (m.getMsgId().equals(msgId)) {
                return m;
            }
        }
        return null;
    }

    public synchronized int getUnreadMsgCount() {
        return mUnread;
    }

    public synchronized void resetUnreadMsgCount() {
        mUnread = 0;
    }
}

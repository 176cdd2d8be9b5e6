// Stand-in for Easemob's IM SDK EMChatManager. There is no chat server: login succeeds for a non-empty id and
// password and keeps who is logged in; conversations and the messages sent are kept in memory only, and nothing
// is delivered to anybody.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EMChatManager {

    private static final EMChatManager sInstance = new EMChatManager();

    private final Hashtable<String, EMConversation> mConversations = new Hashtable<String, EMConversation>();
    private final List<EMConnectionListener> mListeners = new ArrayList<EMConnectionListener>();
    private String mCurrentUser;

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return sInstance;
    }

    /**
     * Listeners and callback run on the caller's thread before login returns; the Easemob SDK logs
     * in asynchronously and calls back on another thread.
     */
    public void login(String userName, String password, EMCallBack callback) {
        if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
            if (callback != null) {
                callback.onError(-1005, "user name or password is empty");
            }
            return;
        }
        synchronized (this) {
            mCurrentUser = userName;
        }
        for (EMConnectionListener l : listeners()) {
            l.onConnected();
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized void logout() {
        mCurrentUser = null;
        mConversations.clear();
    }

    public synchronized String getCurrentUser() {
        return mCurrentUser;
    }

    /** The conversations are already in memory. */
    public void loadAllConversations() {
    }

    public void activityResumed() {
    }

    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg";
    }

    public synchronized EMConversation getConversation(String userName) {
        EMConversation c = mConversations.get(userName);
        if (c == null) {
            c = new EMConversation(userName);
            mConversations.put(userName, c);
        }
        return c;
    }

    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        return new Hashtable<String, EMConversation>(mConversations);
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation c : mConversations.values()) {
            count += c.getUnreadMsgCount();
        }
        return count;
    }

    public synchronized EMMessage getMessage(String msgId) {
        if (msgId == null) {
            return null;
        }
        for (EMConversation c : mConversations.values()) {
            EMMessage m = c.getMessage(msgId);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    /** Keeps the message in its conversation; it fails when nobody is logged in or it has no receiver. */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        String error = null;
        synchronized (this) {
            if (mCurrentUser == null) {
                error = "not logged in";
            } else if (message.getTo() == null || message.getTo().length() == 0) {
                error = "no receiver";
            } else {
                message.setFrom(mCurrentUser);
                getConversation(message.getTo()).addMessage(message);
            }
        }
        // Called before sendMessage returns, unlike the SDK, which sends in the background.
        if (callback != null) {
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onError(-1, error);
            }
        }
    }

    public synchronized void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeConnectionListener(EMConnectionListener listener) {
        mListeners.remove(listener);
    }

    private synchronized List<EMConnectionListener> listeners() {
        return new ArrayList<EMConnectionListener>(mListeners);
    }
}

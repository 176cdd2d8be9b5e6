// Stand-in for Umeng's feedback SDK FeedbackAgent: keeps the feedback conversations in memory; no feedback server.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class FeedbackAgent {

    private static final Map<String, Conversation> sConversations = new LinkedHashMap<String, Conversation>();
    private static Conversation sDefault;

    public FeedbackAgent(Context context) {
    }

    public Conversation getDefaultConversation() {
        synchronized (sConversations) {
            if (sDefault == null) {
                sDefault = new Conversation(UUID.randomUUID().toString());
                sConversations.put(sDefault.getId(), sDefault);
            }
            return sDefault;
        }
    }

    public Conversation getConversationById(String id) {
        synchronized (sConversations) {
            return sConversations.get(id);
        }
    }

    /** Nothing to sync with: there is no feedback server. */
    public void sync() {
    }

    public void openFeedbackPush() {
    }
}

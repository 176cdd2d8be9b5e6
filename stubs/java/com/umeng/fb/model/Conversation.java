// Stand-in for Umeng's feedback SDK Conversation: the notes the user typed, kept in memory.
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private final String mId;
    private final List<String> mReplies = new ArrayList<String>();

    public Conversation(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public synchronized void addUserReply(String content) {
        mReplies.add(content);
    }

    public synchronized List<String> getReplyList() {
        return new ArrayList<String>(mReplies);
    }
}

// Stand-in for Umeng's feedback SDK FeedbackPush: keeps the screen the app names for feedback replies.
// With no feedback server no push message is a feedback reply, so dealFBMessage always answers false.
package com.umeng.fb.push;

import android.content.Context;

public class FeedbackPush {

    private static FeedbackPush sInstance;

    private Class<?> mFeedbackActivity;
    private boolean mShowNotification;

    private FeedbackPush() {
    }

    public static synchronized FeedbackPush getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FeedbackPush();
        }
        return sInstance;
    }

    public void init(Class<?> feedbackActivity, boolean showNotification) {
        mFeedbackActivity = feedbackActivity;
        mShowNotification = showNotification;
    }

    /** Returns whether the message was a feedback reply (and so handled here). */
    public boolean dealFBMessage(FBMessage message) {
        return false;
    }
}

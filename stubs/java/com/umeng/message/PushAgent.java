// Stand-in for Umeng's push SDK PushAgent: keeps the enabled flag and the handlers the app sets; no push server.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent sInstance;

    private boolean mEnabled;
    private UmengMessageHandler mMessageHandler;
    private UmengNotificationClickHandler mNotificationClickHandler;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void setDebugMode(boolean debug) {
    }

    /** Nothing to report: there is no push server. */
    public void onAppStart() {
    }

    public synchronized void enable() {
        mEnabled = true;
    }

    public synchronized boolean isEnabled() {
        return mEnabled;
    }

    public synchronized void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public synchronized UmengMessageHandler getMessageHandler() {
        return mMessageHandler;
    }

    public synchronized void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mNotificationClickHandler = handler;
    }

    public synchronized UmengNotificationClickHandler getNotificationClickHandler() {
        return mNotificationClickHandler;
    }
}

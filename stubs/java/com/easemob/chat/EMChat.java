// Stand-in for Easemob's IM SDK EMChat: keeps the application context and the "app inited" flag.
package com.easemob.chat;

import android.content.Context;

public class EMChat {

    private static final EMChat sInstance = new EMChat();

    private Context mContext;
    private boolean mAppInited;

    private EMChat() {
    }

    public static EMChat getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public synchronized void setAppInited() {
        mAppInited = true;
    }
}

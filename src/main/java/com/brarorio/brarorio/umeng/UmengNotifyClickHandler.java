/*
 * Handles a push notification's custom action by opening an activity from the factory on the main
 * thread; the message's custom payload is only logged and does not choose the screen.
 */
package com.brarorio.brarorio.umeng;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.log.MLog;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class UmengNotifyClickHandler extends UmengNotificationClickHandler {
    private static final String TAG = UmengNotifyClickHandler.class.getSimpleName();

    @Override
    public void dealWithCustomAction(final Context context, UMessage msg) {
        MLog.d(TAG, ">>>>>>>>>>>>>>>>>>>>>msg=" + msg.custom);

        final Context mContext=context;
        // A Handler bound to the main looper makes startActivity run on the UI thread, whatever
        // thread delivers the click.
        Handler handler=new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = ActivityFactory.getActivity(31);
                // NEW_TASK is required when starting an activity from a context that may not be an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }
}

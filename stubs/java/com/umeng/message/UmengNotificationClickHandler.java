// Stand-in for Umeng's push SDK UmengNotificationClickHandler: the callback a tapped push notification goes to.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}

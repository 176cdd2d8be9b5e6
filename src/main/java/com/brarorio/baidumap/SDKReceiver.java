/*
 * Receives the map SDK's broadcasts and reacts to two of them.
 */
package com.brarorio.baidumap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.brarorio.log.MLog;
import com.baidu.mapapi.SDKInitializer;

/**
 * 监听SDK key验证以及网络异常广播
 */
public class SDKReceiver extends BroadcastReceiver {

    private static final String TAG = SDKReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MLog.i(TAG, "action: " + action);
        // A key-check failure is only logged, while a network error shows a short toast; every
        // other action is only logged by the line above.
        if (action.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR)) {
            MLog.e(TAG, "key error");
        } else if (action.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR)) {
            Toast.makeText(context, "network error", Toast.LENGTH_SHORT).show();
        }
    }
}

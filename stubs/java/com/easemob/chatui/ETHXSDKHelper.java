// Stand-in for Easemob's chat UI SDK helper: sets up EMChat and answers whether someone is logged in to chat.
package com.easemob.chatui;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

public class ETHXSDKHelper {

    private static ETHXSDKHelper sInstance;

    public ETHXSDKHelper() {
        sInstance = this;
    }

    public static ETHXSDKHelper getInstance() {
        return sInstance;
    }

    public void onInit(Context context) {
        EMChat.getInstance().init(context);
    }

    public boolean isLogined() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }

    public void logout(EMCallBack callback) {
        EMChatManager.getInstance().logout();
        if (callback != null) {
            callback.onSuccess();
        }
    }
}

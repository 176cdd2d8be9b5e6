// Stand-in for Easemob's chat UI CommonUtils: the text shown for a message in lists and notifications.
package com.easemob.chatui.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

public class CommonUtils {

    private CommonUtils() {
    }

    public static String getMessageDigest(EMMessage message, Context context) {
        if (message != null && message.getBody() instanceof TextMessageBody) {
            String text = ((TextMessageBody) message.getBody()).getMessage();
            return text == null ? "" : text;
        }
        return "";
    }
}

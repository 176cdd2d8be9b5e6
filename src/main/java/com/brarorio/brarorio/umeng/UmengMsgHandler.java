package com.brarorio.brarorio.umeng;

import android.content.Context;
import android.os.Handler;

import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.message.SysMsg;
import com.brarorio.brarorio.message.SysMsgManager;
import com.brarorio.log.MLog;
import com.umeng.fb.push.FBMessage;
import com.umeng.fb.push.FeedbackPush;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.Date;

import org.json.JSONObject;

public class UmengMsgHandler extends UmengMessageHandler {

    private static final String TAG = UmengMsgHandler.class.getSimpleName();

    private static final String ALERT = "alert";

    private static final String URL = "url";

    @Override
    public void dealWithCustomMessage(final Context context, final UMessage msg) {
        MLog.d(TAG, ">>>>>>>>>>>>>>>>>>>>>dealWithCustomMessage(),msg=" + msg.custom);
        //dealWithFeedBackMsg
        if (FeedbackPush.getInstance(AppUtils.getAppContext()).dealFBMessage(new FBMessage(msg.custom))) {
        }
    }

    @Override
    public void dealWithNotificationMessage(final Context context, final UMessage msg) {
        MLog.d(TAG, ">>>>>>>>>>>>>>>>>>>>>dealWithNotificationMessage(),msg=" + msg.custom);

        final Context mContext = context;
        final UMessage mMessage = msg;

        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
                         @Override
                         public void run() {
                         }
                     }

        );

        // The custom payload is read as JSON. A missing alert or url key leaves that field as an
        // empty string.
        String m = mMessage.custom;

        String alert="";
        String url="";
        try {
            JSONObject jsonObj = new JSONObject(m);

            if (jsonObj.has(ALERT)) {
                alert = jsonObj.getString(ALERT);
            }

            if (jsonObj.has(URL)) {
                url = jsonObj.getString(URL);
            }
            MLog.d(TAG, "alert=" + alert+",url="+url);

            // Each notification is stored as an unread system message, stamped with the receive
            // time in milliseconds.
            SysMsgManager sysMsgManager=SysMsgManager.getInstance(mContext);
            SysMsg sysMsg=new SysMsg();
            sysMsg.setAlert(alert);
            sysMsg.setUrl(url);
            sysMsg.setUnread(true);
            Date d2=new Date();
            sysMsg.setRecTime(d2.getTime());
            sysMsgManager.addMsg(sysMsg);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the try block, so the base class still handles the notification even
        // when the payload is not valid JSON or storing fails.
        super.dealWithNotificationMessage(context, msg);
    }
}

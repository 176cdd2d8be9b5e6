/*
 * Base activity that hides the title bar and starts the notification manager. On creation it also
 * reports an app start to the Umeng push agent, and it logs each lifecycle step. notifyNewMessage
 * turns an incoming chat message into a notification that opens MainTabActivity. It builds the
 * notification only while the app is in the foreground.
 */
package com.brarorio.brarorio.base;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.Window;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.main.MainTabActivity;
import com.brarorio.log.MLog;
import com.easemob.chat.EMMessage;
import com.easemob.chatui.utils.CommonUtils;
import com.easemob.util.EasyUtils;
import com.umeng.message.PushAgent;

/**
 * 
 * 描述：继承 Activity 注意： 切记不可在子类声明成员变量，如有需要，需全部自定义
 */
public class BaseFragmentActivity extends FragmentActivity {
    /**
     * onCreate copies this into mPageTAG. A subclass sets its own tag after super.onCreate.
     */
    private static final String TAG = BaseFragmentActivity.class.getSimpleName();
    public String mPageTAG;
    public String mCurrentPageTag = "";
    public Context mContext = null;
    public Activity mActivity = null;
    protected NotificationManager notificationManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTAG = TAG;
        // 初始化notificationManager
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // 友盟推送：统计应用启动
        PushAgent.getInstance(this).onAppStart();

        // A window feature must be requested before any content is set. Subclasses therefore call
        // setContentView only after super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        mContext = this;
        mActivity = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        MLog.d(mPageTAG, "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MLog.d(mPageTAG, "onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MLog.d(mPageTAG, "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        MLog.d(mPageTAG, "onStop()");
    }

    // 未读消息
    protected void notifyNewMessage(EMMessage message) {
        // Returns without notifying when the app is not in the foreground.
        if (!EasyUtils.isAppRunningForeground(this)) {
            return;
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis()).setAutoCancel(true);

        String ticker = CommonUtils.getMessageDigest(message, this);
        String st = getResources().getString(R.string.expression);
        if (message.getType() == EMMessage.Type.TXT) {
            // For text messages only, each bracketed token of two or three characters, such as
            // "[):]", is replaced with the R.string.expression text.
            ticker = ticker.replaceAll("\\[.{2,3}\\]", st);
        }
        mBuilder.setTicker(message.getFrom() + ": " + ticker);

        Intent intent = new Intent(this, MainTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // notifiId is used both as the request code and as the notification id. Each new message
        // therefore replaces the previous notification, and FLAG_ONE_SHOT lets its intent fire
        // once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifiId, intent,
                PendingIntent.FLAG_ONE_SHOT);
        // builder.setContentIntent()一定要设置，这是PendingIntent.getActivity()跳转的入口
        mBuilder.setContentIntent(pendingIntent);
        Notification notification = mBuilder.getNotification();
        notificationManager.notify(notifiId, notification);
        // Cancelling right after notify removes the entry at once, so it does not stay listed
        // among notifications.
        notificationManager.cancel(notifiId);

    }

    private final static int notifiId = 11;
}

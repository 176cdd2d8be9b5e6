/*
 * Signs the stored user into the chat server and keeps trying while the service runs. Each start
 * command calls loginIM, which logs in on a new thread; its callbacks post to mHandler, where
 * message 1 stops the service after a success and message 3 starts another loginIM after an error.
 * If no user is stored, or the helper reports an existing login, nothing posts message 1, so the
 * service stays started.
 */
package com.brarorio.brarorio.login;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.log.MLog;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatui.ETHXSDKHelper;

public class LoginIMService extends Service{

    private static final String TAG = LoginIMService.class.getSimpleName();
    
    /**
     * Created when the service is built, so its messages run on that thread's looper rather than
     * on the login thread. Message 3 calls loginIM again at once, so each error starts a new
     * attempt.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                MLog.d(TAG, "stopSelf()");
                stopSelf();
                break;
            case 3:
                loginIM();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        };
    };

    @Override
    public void onCreate() {
        MLog.d(TAG, "================onCreate()");
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MLog.d(TAG, "===================onStartCommand()");
        loginIM();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand and so loginIM again.
        return START_STICKY;
    }
    
    private void loginIM(){
        
        MLog.d(TAG, "=================loginIM()");
        final User user = UserManager.getInstance().getUser();
        
        if(user != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    
                    // 调用sdk登陆方法登陆聊天服务器
                    if (ETHXSDKHelper.getInstance().isLogined()) {
                        // ** 免登陆情况 加载所有本地会话
                        EMChatManager.getInstance().loadAllConversations();
                    } else {
                        EMChatManager.getInstance().login(user.getImId(), user.getImPassword(), new EMCallBack() {

                            @Override
                            public void onSuccess() {
                                MLog.d(TAG, "IM login onSuccess()");
                                // The stop request is posted before the conversations load; the
                                // load runs on the callback thread, and any exception from it is
                                // only printed.
                                Message msg = mHandler.obtainMessage(1);
                                mHandler.sendMessage(msg);
                                // ** 登录成功后加载所有本地会话
                                try {
                                    EMChatManager.getInstance().loadAllConversations();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onProgress(int progress, String status) {
                                MLog.d(TAG, "IM login onProgress()");
                            }

                            @Override
                            public void onError(int code, String message) {
                                MLog.e(TAG, "IM login onError");
                                Message msg = mHandler.obtainMessage(3);
                                mHandler.sendMessage(msg);
                            }
                        });
                    }
                    
                }
            }).start();

        }
    }
    
}

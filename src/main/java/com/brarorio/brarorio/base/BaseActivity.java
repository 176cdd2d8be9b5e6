/*
 * Base class for the app's activities. onCreate sets the page tag, reports app start to the push
 * agent and removes the title bar. It also stores the activity as both mContext and mActivity,
 * creates a progress dialog, and builds shared image options with memory and disk caching and
 * rounded corners. Each lifecycle callback logs under mPageTAG, which subclasses overwrite after
 * calling super.onCreate. The progress dialog is shown or hidden either directly or by sending
 * MSG_SHOW_PROGROSS_DIALOG or MSG_HIDE_PROGROSS_DIALOG to mParentHandler.
 */
package com.brarorio.brarorio.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.brarorio.log.MLog;
import com.brarorio.widget.ProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.message.PushAgent;

/**
 * 
 * 描述：继承 Activity 注意： 切记不可在子类声明成员变量，如有需要，需全部自定义
 */
public class BaseActivity extends Activity {
    public static final int MSG_HIDE_PROGROSS_DIALOG = 0x01;
    public static final int MSG_SHOW_PROGROSS_DIALOG = 0x02;

    private static final String TAG = BaseActivity.class.getSimpleName();
    public String mPageTAG;
    public String mCurrentPageTag = "";
    public Context mContext = null;
    public Activity mActivity = null;
    /**
     * Set in onCreate, so it is null until then; it enables memory and disk caching and a rounded
     * displayer of radius 20.
     */
    protected DisplayImageOptions mImageLoaderOptions;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTAG = TAG;

        // 友盟推送：统计应用启动
        PushAgent.getInstance(this).onAppStart();

        // A window feature must be requested before setContentView. Subclasses call super.onCreate
        // before setting their layout, so the request arrives in time.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        mContext = this;
        mActivity = this;
        mProgressBar = new ProgressDialog(this);
        /**
         * 图片缓存配置信息
         */
        mImageLoaderOptions = new DisplayImageOptions.Builder()
                .cacheInMemory().cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(20)).build();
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

    /**
     * 加载进度条
     */
    public ProgressDialog mProgressBar;
    /**
     * Built with the no-argument constructor during field initialisation, so it is bound to the
     * looper of the thread that constructs the activity. Every show or hide message runs on that
     * thread.
     */
    public Handler mParentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_PROGROSS_DIALOG:
                    hideProgressDialog();
                    break;
                case MSG_SHOW_PROGROSS_DIALOG:
                    showProgressDialog();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds a new dialog when hideProgressDialog has released the old one, and skips show when a
     * dialog is already visible.
     */
    public void showProgressDialog() {
        if (mProgressBar == null) {
            mProgressBar = new ProgressDialog(mActivity);
        }
        if (!mProgressBar.isShowing()) {
            try {
                mProgressBar.show();
            } catch (Exception e) {
                // ignore the exception if activity is not available for the
                // moment
            }
        }
    }

    /**
     * Only a dialog that is currently showing is dismissed and released; the next
     * showProgressDialog then builds a fresh one against mActivity.
     */
    public void hideProgressDialog() {
        if (mProgressBar != null) {
            if (mProgressBar.isShowing()) {
                mProgressBar.dismiss();
                mProgressBar = null;
            }
        }
    }
}

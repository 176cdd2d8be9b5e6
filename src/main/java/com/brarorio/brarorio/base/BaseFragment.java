/*
 * Base fragment that brackets each visible period with analytics resume and pause events and saves
 * the last shown page tag to preferences. onResume and onPause drive onShow and onHide through the
 * isHidden flag. It also offers a rounded-corner image loader setup and a progress dialog. The
 * dialog can be shown or hidden by direct calls or by sending MSG_* messages to mParentHandler.
 */
package com.brarorio.brarorio.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.log.MLog;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.widget.ProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class BaseFragment extends Fragment {
    public static final int MSG_HIDE_PROGROSS_DIALOG = 0x01;
    public static final int MSG_SHOW_PROGROSS_DIALOG = 0x02;

    private static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * Set to BaseFragment's own simple name in onCreate. A subclass that wants its own log tag has
     * to assign it after calling super.onCreate.
     */
    public String mPageTAG;

    /**
     * Sent as the page name in analytics events and saved under "lastPage". It stays empty unless
     * a subclass sets it before onResume.
     */
    public String mCurrentPageTag = "";
    public Activity mActivity = null;
    public Fragment mFragment = null;
    protected DisplayImageOptions mImageLoaderOptions;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Starts true so that the first onResume calls onShow. onShow sets it false and onHide sets it
     * true, so the pair fires once per resume/pause cycle: resume, then onShow; pause, then
     * onHide; resume again, then onShow again.
     */
    public boolean isHidden = true; // 界面当前是否可见

    public BaseFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        mPageTAG = TAG;
        /**
         * 图片缓存配置信息
         */
        mImageLoaderOptions = new DisplayImageOptions.Builder()
                .cacheInMemory().cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(20)).build();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set before onCreate runs. onShow, onHide and showProgressDialog all use it, so calling
        // them before attachment passes a null activity.
        mActivity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.d(mPageTAG, "onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isHidden) {
            onShow();
        }
        MLog.d(mPageTAG, "onResume()");
    }

    @Override
    public void onPause() {
        if (!isHidden) {
            // onHide runs before super.onPause, so the pause event and the "lastPage" write happen
            // while the fragment is still in its resumed state.
            onHide();
        }
        MLog.d(mPageTAG, "onPause()");
        super.onPause();
    }

    public void onShow() {
        MLog.d(mPageTAG, mCurrentPageTag + "-onShow()");
        isHidden = false;
        EaEvent resumeE = AppUtils.getResumeEvent(mActivity, mCurrentPageTag);
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onResumeEvent(
                mActivity, resumeE);
    }

    public void onHide() {
        MLog.d(mPageTAG, mCurrentPageTag + "-onHide()");
        isHidden = true;
        EaEvent pauseE = AppUtils.getPauseEvent(mActivity, mCurrentPageTag);
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onPauseEvent(
                mActivity, pauseE);
        PrefsUtils.putString(mActivity, "lastPage", mCurrentPageTag);
    }

    @Override
    public void onStop() {
        super.onStop();
        MLog.d(mPageTAG, "onStop()");
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Always reports the key as handled. Subclasses override it to change that.
        return true;
    }

    /**
     * 加载进度条
     */
    public ProgressDialog mProgressBar;
    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the fragment. Other threads can send it MSG_SHOW_PROGROSS_DIALOG or
     * MSG_HIDE_PROGROSS_DIALOG to run the dialog calls on that thread.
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
     * Creates the dialog lazily against mActivity and shows it only if it is not already showing.
     * A failure from show is swallowed, so the call never throws.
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

    public void hideProgressDialog() {
        if (mProgressBar != null) {
            if (mProgressBar.isShowing()) {
                mProgressBar.dismiss();
                // Clearing the field after dismiss makes the next showProgressDialog build a fresh
                // dialog on the current mActivity. A dialog that exists but is not showing is
                // kept.
                mProgressBar = null;
            }
        }
    }
}

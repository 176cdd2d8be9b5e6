/*
 * The launch activity. On creation it records the screen density, starts two services, shows
 * LoadingFragment, sets up push and feedback SDK agents, resets a resource flag when the app
 * version changes, and clears the saved session and last page. When the loading fragment reports
 * that it is done, it opens the main screen through UISwitcher. The guide and login callbacks only
 * log.
 */
package com.brarorio.brarorio.start;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseFragmentActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.log.MLog;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

/** 启动fragment activity,启动页
 * 
 * */
public class StartFragmentActivity extends BaseFragmentActivity implements
        StartFragmentActivityCallback {
	/**
	 * Read in onCreate and compared with the version saved under "app.pre.version".
	 */
	private String mCurrentAppVer;
	
    private static final String TAG = StartFragmentActivity.class.getSimpleName();
    private boolean NEED_LOGIN_PAGE = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPageTAG = TAG;

        setContentView(R.layout.start_fragmentactivity_layout);
        
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density; 
        int densityDpi = metric.densityDpi;
        // 保存屏幕密度
        MainApplication.mDensity = density;

        // Both services are started through ActivityFactory codes; a SecurityException from either
        // is only printed, and onCreate continues.
        startLocationService();
        loadLoadingPage();

        startPlaceServiceDeviceService();
        
        PushAgent mPushAgent = PushAgent.getInstance(AppUtils.getAppContext());
        mPushAgent.setDebugMode(true);

        // onAppStart and enable are called on the same singleton that mPushAgent holds.
        PushAgent.getInstance(AppUtils.getAppContext()).onAppStart();
        mPushAgent.enable();
        MLog.d(TAG," push is enable="+mPushAgent.isEnabled());
        
        // These registration values are only logged; nothing else in the code uses them.
        boolean isRegToUMeng = UmengRegistrar.isRegisteredToUmeng(AppUtils.getAppContext());
        boolean isReg = UmengRegistrar.isRegistered(AppUtils.getAppContext());
        String devicetoken = UmengRegistrar.getRegistrationId(AppUtils.getAppContext());
        MLog.d(TAG, "================devicetoken="+devicetoken+",isRegToUMeng="+isRegToUMeng+",isReg="+isReg);
        
        // Syncs feedback and turns on feedback push using the application context.
        FeedbackAgent agent = new FeedbackAgent(AppUtils.getAppContext());
        agent.sync();
        agent.openFeedbackPush();
        mPushAgent.enable();

        
        /***** 版本变化后首次启动时重置h5资源已拷贝的标记 *****/
        mCurrentAppVer = AppUtils.getApplicationVersion(mContext);
        String preVer = PrefsUtils.getString(mContext, "app.pre.version");
        MLog.d(TAG, "current ver="+mCurrentAppVer+";preVer="+preVer);
        // Example: with nothing saved (null), or with "2.0" saved and "2.1" current, h5_moved
        // becomes false and "2.1" is stored. On the next launch the two match and this block is
        // skipped.
        if (preVer == null
                || !mCurrentAppVer.equals(preVer)) {
            PrefsUtils.setBooleanValue(AppUtils.getAppContext(),
                    "h5_moved", false);
            PrefsUtils.putString(this, "app.pre.version", mCurrentAppVer);
        }
        
        /***** 程序启动时清空session和上次页面 *****/
        PrefsUtils.putString(AppUtils.getAppContext(), "sessionId", "");
        PrefsUtils.putString(mActivity, "lastPage", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void startLocationService() {
        MLog.d(TAG, "startLocationService()");

        try {
            Intent intent = ActivityFactory.getActivity(9);
            startService(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void startPlaceServiceDeviceService() {
        try {
            Intent intent = ActivityFactory.getActivity(21);
            startService(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void loadLoadingPage() {
        LoadingFragment loadingFragment = new LoadingFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        if (fragmentTransaction.isEmpty()) {
            fragmentTransaction
                    .add(R.id.startfragmentactivity_container, loadingFragment);
        } else {
            fragmentTransaction.replace(R.id.startfragmentactivity_container,
                    loadingFragment);
        }
        // Commits even if state has already been saved, instead of throwing; the cost is that the
        // fragment may not be restored after a state loss.
        fragmentTransaction.commitAllowingStateLoss();
    }

    // ///////////////////////////////////////
    // StartFragmentActivityCallback implementation
    // ///////////////////////////////////////

    @Override
    public void onLoadingPageFinished() {
        MLog.d(TAG, "onLoadingPageFinished()");

        loadMainTabActivity();
    }
    
    

    /**
     * 跳入主界面
     */
    private void loadMainTabActivity() {
        // Hands the intent built for code 1, together with this activity, to
        // UISwitcher.goForwardFinish.
        Intent intent = ActivityFactory.getActivity(1);
        UISwitcher.goForwardFinish(mActivity, intent);
    }

    @Override
    public void onGuidePageFinished() {
        // Part of the callback contract, but this activity only logs here and does not change
        // screens.
        MLog.d(TAG, "onGuidePageFinished()");
    }

    @Override
    public void onLoginFinished() {
        // Like onGuidePageFinished, this only writes a log line.
        MLog.d(TAG, "onLoginFinished()");
    }
}

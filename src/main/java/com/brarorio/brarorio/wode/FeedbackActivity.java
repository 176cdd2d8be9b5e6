/*
 * Hosts the feedback library's FeedbackFragment under a title bar with a back arrow and no right
 * button. On a fresh start, onCreate builds the fragment for the FeedbackAgent's default
 * conversation and adds it to R.id.fragment_container. On a recreation it takes back the fragment
 * that the fragment manager restored. onNewIntent relies on mFeedbackFragment being set by
 * onCreate in either case to refresh it. onResume and onPause send analytics under "s_feedback",
 * and onPause also stores it as "lastPage".
 */
package com.brarorio.brarorio.wode;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseFragmentActivity;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.widget.TitleBarView;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.fragment.FeedbackFragment;

public class FeedbackActivity extends BaseFragmentActivity {
    private static final String TAG = FeedbackActivity.class.getSimpleName();

    private TitleBarView mTitleBarView;

    private FeedbackFragment mFeedbackFragment;

    /**
     * ui初始化等
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTAG = TAG;
        mCurrentPageTag = "s_feedback";
        setContentView(R.layout.wode_feedback_layout);

        initTitleBar();
        // 判断Activity是否被系统重建
        if (savedInstanceState == null) {
            String conversation_id = new FeedbackAgent(mActivity).getDefaultConversation().getId();
            mFeedbackFragment = FeedbackFragment.newInstance(conversation_id);
            // 手动把Fragment添加到Activity中。
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFeedbackFragment)
                    .commit();
        } else {
            // Looking up by container id gets the restored instance, so mFeedbackFragment is not
            // null when onNewIntent runs.
            mFeedbackFragment = (FeedbackFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when a new intent reaches this existing instance; the feedback list is reloaded in
        // place rather than a new screen being opened.
        mFeedbackFragment.refresh();
    }

    /**
     * eva resume统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        EaEvent resumeE = AppUtils.getResumeEvent(mActivity, mCurrentPageTag);
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onResumeEvent(mActivity, resumeE);
    }

    /**
     * eva pause统计
     */
    @Override
    protected void onPause() {
        super.onPause();
        EaEvent pauseE = AppUtils.getPauseEvent(mActivity, mCurrentPageTag);
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onPauseEvent(mActivity, pauseE);
        // Saves this page's tag as the last page on every pause.
        PrefsUtils.putString(mActivity, "lastPage", mCurrentPageTag);
    }

    private void initTitleBar() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setTitle(mContext.getResources().getString(R.string.umeng_fb_title));
        mTitleBarView.setLeftBtnTitle("");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UISwitcher.goBack(mActivity);
            }
        });
        // The right button is hidden because this screen has no action for it.
        mTitleBarView.setRightBtnVisiable(View.GONE);

    }

}

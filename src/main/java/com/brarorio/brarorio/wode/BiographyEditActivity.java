/*
 * Lets the signed-in user edit their biography and save it to the server, updating the cached user
 * before the server confirms. The editor is filled from the cached user on resume. Saving records
 * the previous biography, writes the new text into the cached user and starts an update request.
 * The request callback sorts the response into one of three message codes and posts it to a
 * handler. On success the handler returns RESULT_OK and closes the screen; on failure or no
 * network it puts the old biography back in the cache and leaves the screen open.
 */
package com.brarorio.brarorio.wode;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserHttpClient;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.log.MLog;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.widget.TitleBarView;

import java.lang.ref.WeakReference;

public class BiographyEditActivity extends BaseActivity {
    private static final String TAG = UserInfoActivity.class.getSimpleName();

    /**
     * Codes posted from the update callback to the handler: NETWORK_NA for a null response or null
     * body, RESPONSE_FAILURE for a non-200 code or an exception while reading it.
     */
    private static final int MSG_RESPONSE_SUCCESS = 1;
    private static final int MSG_NETWORK_NA = 2;
    private static final int MSG_RESPONSE_FAILURE = 3;

    private TitleBarView mTitleBarView;

    private EditText mEdtBiography;

    private User mUser;

    /**
     * Biography the cached user had before the last save tap, kept so restoreBiography can roll it
     * back; it is set only in the save listener.
     */
    private String mOldBiography;

    /**
     * ui初始化等
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTAG = TAG;
        mCurrentPageTag = "s_user_signature";
        setContentView(R.layout.user_biography_edit_layout);
        // Created here so it exists before any save can post to it; the default Handler
        // constructor binds to this thread's looper, so messages are handled on the main thread.
        mHandlerUpdateUser = new HandlerUpdateUser(mActivity);
        initView();
        initTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EaEvent resumeE = AppUtils.getResumeEvent(mActivity, mCurrentPageTag);
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onResumeEvent(mActivity, resumeE);
        // The mUser check means the editor is filled only on the first resume that finds a user;
        // later resumes keep what was typed. With no user, mUser stays null and the lookup is
        // retried on each resume.
        if (mUser == null) {
            mUser = UserManager.getInstance().getUser();
            if (mUser != null) {
                String biography = mUser.getBiography();
                mEdtBiography.setText(biography);
            }
        }
    }

    /**
     * eva pause统计
     */
    @Override
    protected void onPause() {
        super.onPause();
        EaEvent pauseE = AppUtils.getPauseEvent(mActivity, mCurrentPageTag);
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onPauseEvent(mActivity, pauseE);
        // Stores this page tag under the "lastPage" preference each time the page is paused.
        PrefsUtils.putString(mActivity, "lastPage", mCurrentPageTag);
    }

    private void initView() {
        mEdtBiography = (EditText) findViewById(R.id.edt_biography);

    }

    private void initTitleBar() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setTitle(mActivity.getResources().getString(R.string.biography_title));

        mTitleBarView.setLeftBtnTitle("");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
        // Uses the drawable's minimum size as its bounds, since a drawable is not drawn until it
        // has bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back discards the edit without touching the cached user.
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });
        mTitleBarView.setRightBtnTitle(mActivity.getResources().getString(R.string.save_title));
        mTitleBarView.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current cached user at tap time instead of using mUser.
                User user = UserManager.getInstance().getUser();
                if (user != null) {
                    String biography = mEdtBiography.getEditableText().toString();
                    // The old value is saved before the overwrite so it can be undone. The cache
                    // is updated before the request, so other code reading the user sees the new
                    // text while the request runs.
                    mOldBiography = user.getBiography();
                    user.setBiography(biography);
                    UserManager.getInstance().setUser(user);
                    updateUser();
                } else {
                    // With no user there is nothing to send, so the screen closes as if the save
                    // succeeded.
                    setResult(RESULT_OK, null);
                    finish();
                }
            }
        });
    }

    /**
     * Sends the update; the result arrives in mCallBackUpdateUser.
     */
    private void updateUser() {
        UserHttpClient client = UserHttpClient.getInstance(mActivity);
        client.updateUser(mCallBackUpdateUser);
    }

    /**
     * Writes mOldBiography back into the cached user. The editor keeps the typed text, so the user
     * can tap save again. If the user has gone from the cache, nothing is changed.
     */
    private void restoreBiography() {
        User user = UserManager.getInstance().getUser();
        if (user != null) {
            user.setBiography(mOldBiography);
            UserManager.getInstance().setUser(user);
        }
    }

    /**
     * 修改用户信息后回调接口实现
     */
    RequestConstants.RequestRawResultCallback mCallBackUpdateUser = new RequestConstants.RequestRawResultCallback() {
        @Override
        public void onRequestRawResult(EtResponse rawRes) {
            // Example: code 200 with a body gives SUCCESS; code 500 with a body gives FAILURE; a
            // null body gives NETWORK_NA whatever the code.
            if (rawRes != null) {
                String responseBody = rawRes.getResponseBody();
                MLog.d(TAG, "responseBody=" + rawRes.getResponseBody());
                if (responseBody != null) {
                    try {
                        if (rawRes.getResponseCode() == 200) {
                            Message msg = mHandlerUpdateUser.obtainMessage(MSG_RESPONSE_SUCCESS);
                            mHandlerUpdateUser.sendMessage(msg);
                        } else {
                            Message msg = mHandlerUpdateUser.obtainMessage(MSG_RESPONSE_FAILURE);
                            mHandlerUpdateUser.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = mHandlerUpdateUser.obtainMessage(MSG_RESPONSE_FAILURE);
                        mHandlerUpdateUser.sendMessage(msg);
                    }

                } else {
                    Message msg = mHandlerUpdateUser.obtainMessage(MSG_NETWORK_NA);
                    mHandlerUpdateUser.sendMessage(msg);
                }
            } else {
                Message msg = mHandlerUpdateUser.obtainMessage(MSG_NETWORK_NA);
                mHandlerUpdateUser.sendMessage(msg);
            }
        }
    };

    /**
     * updateUser handler，负责处理修改用户信息后的结果
     */
    private HandlerUpdateUser mHandlerUpdateUser = null;

    /**
     * Handles the callback's messages by switching on msg.what; codes other than the three are
     * ignored.
     */
    class HandlerUpdateUser extends Handler {
        private WeakReference<Activity> mOuter;

        //申明为弱引用
        public HandlerUpdateUser(Activity activity) {
            mOuter = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = mOuter.get();
            switch (msg.what) {
                case MSG_RESPONSE_SUCCESS:
                    MLog.d(TAG, "MSG_RESPONSE_SUCCESS");
                    // The cached user already holds the new biography, so the screen just reports
                    // RESULT_OK and closes.
                    setResult(RESULT_OK, null);
                    finish();
                    break;
                case MSG_RESPONSE_FAILURE:
                    MLog.d(TAG, "MSG_RESPONSE_FAILURE");
                    // Failure and no network are handled the same way: the cached biography is
                    // rolled back and the screen stays open.
                    restoreBiography();
                    break;
                case MSG_NETWORK_NA:
                    MLog.d(TAG, "MSG_NETWORK_NA");
                    restoreBiography();
                    break;
            }
        }
    }
}

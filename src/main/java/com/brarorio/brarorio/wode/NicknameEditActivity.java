/*
 * Lets the signed-in user edit their nickname and save it to the server, reporting page views to
 * analytics on resume and pause. On resume the edit field is filled from the shared user held by
 * UserManager. Saving first validates the text, writes it into that shared user and then starts an
 * update request. The request callback turns the response into a message for a handler, which
 * either finishes with RESULT_OK or puts the previous nickname back on a network or server
 * failure.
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
import com.brarorio.utils.Verification;
import com.brarorio.widget.TitleBarView;

import java.lang.ref.WeakReference;

public class NicknameEditActivity extends BaseActivity {

    private static final String TAG = UserInfoActivity.class.getSimpleName();
    private TitleBarView mTitleBarView;
    private EditText mEdtNickname;
    private User mUser;
    /**
     * Nickname the shared user had just before the last save; restoreNickname writes it back if
     * the update fails.
     */
    private String mOldNickname;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTAG = TAG;
        // This page tag names the analytics resume and pause events and is stored under "lastPage"
        // in onPause.
        mCurrentPageTag = "s_user_nickname";
        setContentView(R.layout.user_nickname_edit_layout);
        // The handler is created in onCreate, so it is bound to the main thread's looper. Callback
        // results posted to it therefore run on the UI thread. It must exist before any save,
        // because the callback uses it unguarded.
        mHandlerUpdateUser = new HandlerUpdateUser(mActivity);
        initView();
        initTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EaEvent resumeE = AppUtils.getResumeEvent(mActivity, mCurrentPageTag);
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onResumeEvent(mActivity, resumeE);
        // The user is re-read on every resume, so any unsaved text in the field is replaced by the
        // stored nickname when the page comes back.
        mUser = UserManager.getInstance().getUser();
        if (mUser != null)
            mEdtNickname.setText(mUser.getNickName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        EaEvent pauseE = AppUtils.getPauseEvent(mActivity, mCurrentPageTag);
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onPauseEvent(mActivity, pauseE);
        PrefsUtils.putString(mActivity, "lastPage", mCurrentPageTag);
    }

    private void initView() {
        mEdtNickname = (EditText) findViewById(R.id.edt_nickname);
    }

    private void initTitleBar() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setTitle(mActivity.getResources().getString(R.string.nickname_title));
        mTitleBarView.setLeftBtnTitle("");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves without saving, and the shared user is left as it was.
                setResult(Activity.RESULT_CANCELED, null);
                finish();
            }
        });

        mTitleBarView.setRightBtnTitle(mActivity.getResources().getString(R.string.save_title));
        mTitleBarView.setRightBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                User user = UserManager.getInstance().getUser();

                // The text is read before the user check, but it is only used when a user exists.
                String nickname = mEdtNickname.getEditableText().toString();
                if (user != null) {
                    // If validation fails, nothing is changed and the page stays open.
                    if (Verification.v_NickName(mContext, nickname)) {
                        mOldNickname = user.getNickName();
                        // The new name is set on the shared user before the request is sent, so
                        // until the request is answered the local copy already shows the edited
                        // name.
                        user.setNickName(nickname);
                        UserManager.getInstance().setUser(user);
                        updateUser();
                    }
                } else {
                    // With no signed-in user, the page closes with RESULT_OK and no request is
                    // made.
                    setResult(Activity.RESULT_OK, null);
                    finish();
                }
            }
        });

    }

    private void updateUser() {
        UserHttpClient client = UserHttpClient.getInstance(mActivity);
        client.updateUser(mCallBackUpdateUser);
    }

    private void restoreNickname() {
        User user = UserManager.getInstance().getUser();
        if (user != null) {
            user.setNickName(mOldNickname);
            UserManager.getInstance().setUser(user);
        }
    }

    /**
     * The response is mapped to one of three messages. A null response or a null body gives
     * MSG_NETWORK_NA, code 200 gives success, and any other code gives failure; for example, a 500
     * leads to a failure message and a rollback.
     */
    RequestConstants.RequestRawResultCallback mCallBackUpdateUser = new RequestConstants.RequestRawResultCallback() {
        @Override
        public void onRequestRawResult(EtResponse response) {

            if (response == null) {
                Message msg = mHandlerUpdateUser.obtainMessage(HandlerUpdateUser.MSG_NETWORK_NA);
                mHandlerUpdateUser.sendMessage(msg);
                return;
            }
            String responseBody = response.getResponseBody();
            MLog.d(TAG,
                    "responseBody=" + response.getResponseBody());
            if (responseBody == null) {
                Message msg = mHandlerUpdateUser.obtainMessage(HandlerUpdateUser.MSG_NETWORK_NA);
                mHandlerUpdateUser.sendMessage(msg);
                return;
            }

            Message msg;
            try {


                // Only exactly 200 counts as success, so a 201 or 204 is handled as a failure and
                // the nickname is restored.
                if (response.getResponseCode() == 200) {
                    msg = mHandlerUpdateUser.obtainMessage(HandlerUpdateUser.MSG_RESPONSE_SUCCESS);
                    mHandlerUpdateUser.sendMessage(msg);
                } else {
                    msg = mHandlerUpdateUser.obtainMessage(HandlerUpdateUser.MSG_RESPONSE_FAILURE);
                    mHandlerUpdateUser.sendMessage(msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
                msg = mHandlerUpdateUser.obtainMessage(HandlerUpdateUser.MSG_RESPONSE_FAILURE);
                mHandlerUpdateUser.sendMessage(msg);
            }
        }
    };

    /**
     * Assigned in onCreate; field initializers run first, so it is null only until then.
     */
    private HandlerUpdateUser mHandlerUpdateUser = null;

    /**
     * Messages are processed on the looper of the thread that created this handler, which lets
     * setResult and finish run on the UI thread even when the callback arrives elsewhere.
     */
    class HandlerUpdateUser extends Handler {
        public final static int MSG_RESPONSE_SUCCESS = 1;
        public final static int MSG_NETWORK_NA = 2;
        public final static int MSG_RESPONSE_FAILURE = 3;
        private WeakReference<Activity> mOuter;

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
                    // On success the new nickname stays in the shared user and the caller receives
                    // RESULT_OK.
                    setResult(Activity.RESULT_OK, null);
                    finish();
                    break;

                case MSG_NETWORK_NA:
                    MLog.d(TAG, "MSG_NETWORK_NA");
                    // Both failure kinds only roll back the shared user; the page stays open and
                    // the field still shows the edited text.
                    restoreNickname();
                    break;
                case MSG_RESPONSE_FAILURE:
                    MLog.d(TAG, "MSG_RESPONSE_FAILURE");
                    restoreNickname();
                    break;
                default:
                    break;
            }
        }
    }
}

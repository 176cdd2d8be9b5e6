/*
 * Runs phone-number login with a one-time code: the user asks for an SMS or voice code, then
 * submits mobile and code, and after a successful login the app also signs into the chat service
 * before leaving the screen. Each request callback turns its response into a Message for its own
 * Handler, with what 1 for success, 2 for no response and 3 for failure, and that Handler updates
 * the views. Two CodeCount timers lock the code buttons for 60 seconds, and the SMS timer also
 * reveals the voice-code option after about ten seconds. The "from" extra decides where go() sends
 * the user once chat login ends, whether that login succeeded or not.
 */
package com.brarorio.brarorio.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.order.OfflineInquiries;
import com.brarorio.brarorio.order.OfflineInquiryManager;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserHttpClient;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.brarorio.webview.H5Constants;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants.RequestRawResultCallback;
import com.brarorio.log.MLog;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.utils.Verification;
import com.brarorio.widget.TitleBarView;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatui.ETHXSDKHelper;

import flexjson.JSONDeserializer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    private TitleBarView mTitleBarView;

    /**
     * Entry code from the "from" extra, 0 when absent; onCreate uses it to choose which extras to
     * keep, and go() uses it to choose the exit route.
     */
    private int mFrom = 0;
    /**
     * Kept only when mFrom is 5 and forwarded by go(); a null or empty value makes go() just go
     * back instead.
     */
    private String mImId;
    private String mPlaceName;
    /**
     * The place fields here are read only when mFrom is 6, and go() passes them on unchanged to
     * the next screen.
     */
    private String mPlaceNameDiscuss;
    private String mPlaceUrl;
    private ArrayList<String> mPlaceSpaceArray;
    private ArrayList<String> mPlaceSpaceIdArray;
    private String mPlaceId;
    /**
     * Read only when mFrom is 8 and handed back to the caller in the result intent with result
     * code 2.
     */
    private String mType;
    private String mSpaceId;
    private String mRpId;
    /**
     * SMS-code timer (type 1), created in onCreate and cancelled in onStop.
     */
    private static CodeCount mCodeCount;
    /**
     * Voice-code timer (type 2), with the same lifetime as mCodeCount.
     */
    private CodeCount mVoiceCodeCount;
    private TextView mVoiceCode;

    /**
     * Shown once a voice code has been sent, and hidden again in onStop.
     */
    private LinearLayout mVoiceCodeDes;
    /**
     * Row holding the voice-code button, hidden until the SMS timer posts OPEN_VOICE_CODE_BTN.
     */
    private LinearLayout mVoiceCodeBtnLin;

    private EditText mEdtMobile;
    private EditText mEdtCode;
    private Button mBtnGetCode;
    private Button mBtnLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTAG = TAG;
        EaEvent event = AppUtils.getClickEvent(getApplicationContext(),
                "Login");
        AnalyticsManager.getInstance(getApplicationContext())
                .onClickEvent(event);

        // Only codes 5, 6 and 8 bring extras that must be read here; other codes need nothing but
        // the value itself.
        mFrom = getIntent().getIntExtra("from", 0);
        if (mFrom == 5) {
            mImId = getIntent().getStringExtra("userId");
            mPlaceName = getIntent().getStringExtra("placeName");
        } else if (mFrom == 6) {
            mPlaceNameDiscuss = getIntent().getStringExtra("place_name");
            mPlaceUrl = getIntent().getStringExtra("place_image_url");
            mPlaceSpaceArray = getIntent().getStringArrayListExtra(
                    "space_array_name");
            mPlaceId = getIntent().getStringExtra("place_id");
            mPlaceSpaceIdArray = getIntent().getStringArrayListExtra(
                    "space_id_array_name");
        } else if (mFrom == 8) {
            mType = getIntent().getStringExtra("type");
            mSpaceId = getIntent().getStringExtra("spaceid");
            mRpId = getIntent().getStringExtra("rpid");
        }
        setContentView(R.layout.login_layout);
        mHandlerGetCode = new HandlerGetCode(this);
        mHandlerLogin = new HandlerLogin(this);
        mHandlerIMLogin = new HandlerIMLogin(this);
        mHandlerGetVoiceCode = new HandlerGetVoiceCode(this);
        initTitleBar();
        initView();

        // Both timers run for 60 seconds and tick each second; for example, a tick with 45,500 ms
        // left shows 45 on the SMS button.
        mCodeCount = new CodeCount(60000, 1000, 1);
        mVoiceCodeCount = new CodeCount(60000, 1000, 2);

    }

    /**
     * Sets the title and a left back button whose click goes back through UISwitcher; both button
     * titles are blanked.
     */
    private void initTitleBar() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setTitle(mContext.getResources().getString(
                R.string.login_login));
        mTitleBarView.setLeftBtnTitle("");
        Drawable dla = getResources().getDrawable(R.drawable.ic_back_title);
        // The drawable gets bounds from its minimum size before it is handed to the title bar.
        dla.setBounds(0, 0, dla.getMinimumWidth(), dla.getMinimumHeight());
        mTitleBarView.setLeftBtnDrawable(dla, null, null, null);
        mTitleBarView.setLeftBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UISwitcher.goBack(mActivity);
            }
        });
        mTitleBarView.setRightBtnTitle("");
    }

    /**
     * Looks up the views and routes clicks on the code, voice-code and login buttons to onClick.
     */
    private void initView() {
        mVoiceCode = (TextView) findViewById(R.id.voice_code_btn);
        mVoiceCode.setOnClickListener(this);
        mVoiceCodeDes = (LinearLayout) findViewById(R.id.voice_code_success_des);
        mVoiceCodeBtnLin = (LinearLayout) findViewById(R.id.voice_code_btn_lin);
        mEdtMobile = (EditText) findViewById(R.id.edt_mobile);
        mEdtCode = (EditText) findViewById(R.id.edt_code);

        mBtnGetCode = (Button) findViewById(R.id.btn_getcode);
        mBtnLogin = (Button) findViewById(R.id.btn_login);

        mBtnGetCode.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        // Login stays disabled and greyed until a code request succeeds; the success branches of
        // both code handlers enable it.
        mBtnLogin.setBackgroundResource(R.color.main_divider);
        mBtnLogin.setEnabled(false);

        // Prefills the mobile number stored under "mobile" in preferences, skipping null or blank
        // values.
        String mobile = PrefsUtils.getString(mContext,
                "mobile");
        MLog.d(TAG, "#############mobile=" + mobile);
        if (mobile != null && mobile.trim().length() > 0)
            mEdtMobile.setText(mobile);

        // Whenever the code field gains focus, the window is set to keep the soft keyboard
        // visible.
        mEdtCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    mActivity
                            .getWindow()
                            .setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        Bundle data = getIntent().getExtras();
        if (data != null) {
            mFrom = data.getInt("from");
        }
    }

    @Override
    protected void onResume() {
        // onStop cancels the timers and resets the label, so the button is enabled again whenever
        // the screen comes back.
        mBtnGetCode.setEnabled(true);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCodeCount.cancel();
        mVoiceCodeCount.cancel();
        mCodeCount.mOpenVoiceCodeBtn = false;
        mVoiceCodeDes.setVisibility(View.GONE);
        mVoiceCodeBtnLin.setVisibility(View.GONE);
        mBtnGetCode.setText(R.string.login_get_code);
    }

    @Override
    public void onClick(View v) {
        // Code and login clicks are tracked as analytics events, while voice-code clicks go
        // straight to the request.
        switch (v.getId()) {
            case R.id.btn_getcode: {
                EaEvent event = AppUtils.getClickEvent(getApplicationContext(),
                        "Login_GetSmsCode");
                AnalyticsManager.getInstance(getApplicationContext())
                        .onClickEvent(event);
                getCode();
            }
            break;
            case R.id.btn_login: {
                EaEvent event = AppUtils.getClickEvent(getApplicationContext(),
                        "Login_Login");
                AnalyticsManager.getInstance(getApplicationContext())
                        .onClickEvent(event);
                login();
            }
            break;
            case R.id.voice_code_btn:
                getVoiceCode();
                break;
            default:
                break;
        }
    }

    /**
     * Validates the trimmed number, shows progress, sends the SMS-code request and starts the
     * countdown at once rather than waiting for the reply; the failure branches of HandlerGetCode
     * cancel the timer and restore the button.
     */
    private void getCode() {
        String mobile = mEdtMobile.getText().toString().trim();
        if (Verification.v_PhoneNum(mContext, mobile)) {
            showProgressDialog();
            UserHttpClient client = UserHttpClient.getInstance(mContext);
            client.getloginCode(mobile, mCallBackGetCode);
            mCodeCount.start();
        }
    }

    /**
     * Same flow as getCode but for a voice call: replies go to mCallBackGetVoiceCode and the
     * countdown is mVoiceCodeCount.
     */
    private void getVoiceCode() {
        String mobile = mEdtMobile.getText().toString().trim();
        if (Verification.v_PhoneNum(mContext, mobile)) {
            showProgressDialog();
            UserHttpClient client = UserHttpClient.getInstance(mContext);
            client.getVoiceloginCode(mobile, mCallBackGetVoiceCode);
            mVoiceCodeCount.start();
        }
    }

    /**
     * Sends mobile and code only when both pass validation; the outcome arrives in mCallBackLogin.
     */
    private void login() {
        String mobile = mEdtMobile.getText().toString().trim();
        String code = mEdtCode.getText().toString().trim();
        if (Verification.v_PhoneNum(mContext, mobile)
                && Verification.v_code(mContext, code)) {
            showProgressDialog();
            UserHttpClient client = UserHttpClient.getInstance(mContext);
            client.login(mobile, code, mCallBackLogin);
        }
    }

    /**
     * Countdown that locks one code button: type 1 drives mBtnGetCode, type 2 drives mVoiceCode,
     * and any other type changes nothing.
     */
    class CodeCount extends CountDownTimer {
        private int mTypeTimer;
        /**
         * Makes sure the voice button is revealed only once per countdown; reset in onStop.
         */
        public boolean mOpenVoiceCodeBtn = false;

        public CodeCount(long millisInFuture, long countDownInterval, int type) {
            super(millisInFuture, countDownInterval);
            mTypeTimer = type;
        }

        @Override
        public void onFinish() {
            switch (mTypeTimer) {
                case 1:
                    mBtnGetCode.setEnabled(true);
                    mBtnGetCode.setText(R.string.login_get_code);
                    mBtnGetCode.setBackgroundResource(R.color.main_hl_r);
                    break;
                case 2:
                    mVoiceCode.setEnabled(true);
                    mVoiceCode.setBackgroundResource(R.color.transparent);
                    mVoiceCode.setTextColor(mContext.getResources().getColor(
                            R.color.main_hl_r));
                    break;
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, by integer division; for example, 49,800 ms gives 49.
            long lCurrentTimer = millisUntilFinished / 1000;
            switch (mTypeTimer) {
                case 1:
                    // The first tick below 50 seconds, about ten seconds after start, posts
                    // OPEN_VOICE_CODE_BTN; the flag stops later ticks from posting it again.
                    if (lCurrentTimer < 50 && !mOpenVoiceCodeBtn) {
                        mHandlerGetCode.sendEmptyMessage(OPEN_VOICE_CODE_BTN);
                        mOpenVoiceCodeBtn = true;
                    }
                    // Each tick disables the button again and writes the seconds left, for example
                    // "37 " followed by the second_title string.
                    mBtnGetCode.setEnabled(false);
                    mBtnGetCode.setText(String.valueOf(lCurrentTimer)
                            + " "
                            + mContext.getResources().getString(
                            R.string.second_title));
                    mBtnGetCode.setBackgroundResource(R.color.main_divider);
                    break;
                case 2:
                    // While counting, the voice button only changes state and colour; its text is
                    // left as it is.
                    mVoiceCode.setEnabled(false);
                    mVoiceCode.setBackgroundResource(R.color.main_divider);
                    mVoiceCode.setTextColor(mContext.getResources().getColor(
                            R.color.webcontent_bg_color));

            }
        }
    }

    /**
     * Leaves the screen according to mFrom once chat login has ended: 3 and 4 open the same target
     * with a different tabid, 5, 55 and 6 open other screens with their extras, 7 and 8 return a
     * result to the caller, and any other value goes back.
     */
    private void go() {
        if (mFrom == 3) {
            Intent intent = ActivityFactory
                    .getActivity(1);
            intent.putExtra("tabid", R.id.tab2);
            UISwitcher.goForwardFinish(mActivity, intent);
        } else if (mFrom == 4) {
            Intent intent = ActivityFactory
                    .getActivity(1);
            intent.putExtra("tabid", R.id.tab3);
            UISwitcher.goForwardFinish(mActivity, intent);
        } else if (mFrom == 5) {
            if (mImId != null && mImId.length() > 0) {
                Intent intent = ActivityFactory
                        .getActivity(51);
                intent.putExtra("userId", mImId);
                intent.putExtra("placeName", mPlaceName);
                UISwitcher.goForwardFinish(mActivity, intent);
            } else {
                UISwitcher.goBack(mActivity);
            }
        } else if (mFrom == 55) {
            Intent intenttopic = ActivityFactory
                    .getActivity(150);
            // For 55 the url is read from the intent only now and passed through
            // H5Constants.getNewUrl, and this activity finishes before the next one starts.
            String action = H5Constants.getNewUrl(getIntent().getStringExtra("url"));
            finish();
            intenttopic.putExtra("url", action);
            mActivity.startActivity(intenttopic);
        } else if (mFrom == 6) {
            Intent intentSendDicuss = ActivityFactory
                    .getActivity(52);
            intentSendDicuss.putExtra("place_name", mPlaceNameDiscuss);
            intentSendDicuss.putExtra("place_id", mPlaceId);
            intentSendDicuss.putExtra("space_array_name", mPlaceSpaceArray);
            intentSendDicuss.putExtra("space_id_array_name",
                    mPlaceSpaceIdArray);
            intentSendDicuss.putExtra("place_image_url", mPlaceUrl);
            UISwitcher.goForwardFinish(mActivity, intentSendDicuss);
        } else if (mFrom == 7) {
            // Returns result code 1 with no data intent.
            mActivity.setResult(1);
            finish();
        } else if (mFrom == 8) {
            Intent intent = new Intent();
            intent.putExtra("type", mType);
            intent.putExtra("spaceid", mSpaceId);
            intent.putExtra("rpid", mRpId);
            // Result code 2 carries back the three values received in onCreate.
            mActivity.setResult(2, intent);
            finish();
        } else {
            UISwitcher.goBack(mActivity);
        }
    }

    /**
     * Signs into the chat service on a new thread and reports through mHandlerIMLogin: what 1 on
     * success or when already signed in, what 3 on error. The user is read before the thread
     * starts, so the login callback must already have stored it in UserManager.
     */
    private void loginIM() {
        MLog.d(TAG, "loginIM()");
        final User user = UserManager.getInstance().getUser();
        // login im
        new Thread(new Runnable() {
            public void run() {
                // With an existing chat session, conversations are loaded and success is posted
                // without logging in again.
                if (ETHXSDKHelper.getInstance().isLogined()) {
                    EMChatManager.getInstance().loadAllConversations();
                    mHandlerIMLogin.sendMessage(mHandlerIMLogin.obtainMessage(1));
                } else {
                    EMChatManager.getInstance().login(user.getImId(),
                            user.getImPassword(), new EMCallBack() {

                                @Override
                                public void onSuccess() {
                                    MLog.d(TAG, "IM login onSuccess()");

                                    // Success is posted before conversations load; a failure while
                                    // loading is only printed and does not change the outcome.
                                    Message msg = mHandlerIMLogin
                                            .obtainMessage(1);
                                    mHandlerIMLogin.sendMessage(msg);
                                    try {
                                        EMChatManager.getInstance()
                                                .loadAllConversations();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onProgress(int progress,
                                                       String status) {
                                    MLog.d(TAG, "IM login onProgress()");
                                }

                                @Override
                                public void onError(int code, String message) {
                                    MLog.e(TAG, "IM login onError");
                                    // On error, an IM_error analytics event records the user's
                                    // chat id and then what 3 is posted; the handler still leaves
                                    // the screen through go().
                                    HashMap<String, String> mapData = new HashMap<String, String>();
                                    mapData.put("IMID", user.getImId());
                                    EaEvent event = AppUtils.getClickEvent(
                                            getApplicationContext(),
                                            "IM_error", mapData);
                                    AnalyticsManager
                                            .getInstance(getApplicationContext())
                                            .onClickEvent(event);
                                    Message msg = mHandlerIMLogin
                                            .obtainMessage(3);
                                    mHandlerIMLogin.sendMessage(msg);

                                }
                            });
                }
            }
        }).start();

    }

    /**
     * A code outside 1 to 3, so that HandlerGetCode can tell the reveal request apart from request
     * results.
     */
    private final int OPEN_VOICE_CODE_BTN = 10;

    // Get Voice Code回调
    RequestRawResultCallback mCallBackGetVoiceCode = new RequestRawResultCallback() {

        @Override
        public void onRequestRawResult(EtResponse response) {
            // Posted to the inherited mParentHandler first, for every response including null.
            mParentHandler
                    .sendMessage(mParentHandler.obtainMessage(1));
            if (response != null) {
                if (response.getResponseCode() == 200) {
                    MLog.d(TAG, "responseBody=" + response.getResponseBody());
                    Message msg = mHandlerGetVoiceCode
                            .obtainMessage(1);
                    mHandlerGetVoiceCode.sendMessage(msg);
                } else {
                    String responseBody = response.getResponseBody();
                    MLog.d(TAG, "responseBody=" + response.getResponseBody());
                    // Starts empty, so a body without a message field still gives a non-null
                    // reason.
                    String rspMsg = "";
                    try {
                        JSONObject jsonObj = new JSONObject(responseBody);
                        if (jsonObj.has("message"))
                            rspMsg = jsonObj.getString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = mHandlerGetVoiceCode
                                .obtainMessage(3);
                        mHandlerGetVoiceCode.sendMessage(msg);
                    }
                    Message msg = mHandlerGetVoiceCode
                            .obtainMessage(3);
                    Bundle data = new Bundle();
                    data.putInt("failureCode", response.getResponseCode());
                    data.putString("failureReason", rspMsg);
                    msg.setData(data);
                    mHandlerGetVoiceCode.sendMessage(msg);
                }

            } else {
                Message msg = mHandlerGetVoiceCode
                        .obtainMessage(2);
                mHandlerGetVoiceCode.sendMessage(msg);
            }
        }
    };
    class HandlerGetVoiceCode extends Handler {
        /**
         * Weak reference to the activity, used only as the toast context.
         */
        private WeakReference<Activity> mOuter;

        public HandlerGetVoiceCode(Activity activity) {
            mOuter = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Activity outer = mOuter.get();
            switch (msg.what) {
                // A sent voice code enables login, moves focus to the code field and shows the
                // voice-code description.
                case 1:
                    AppUtils.toastShort(outer, R.string.login_get_code_success);
                    mEdtCode.requestFocus();
                    mBtnLogin.setBackgroundResource(R.color.main_hl_r);
                    mBtnLogin.setEnabled(true);

                    mVoiceCodeDes.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // No response cancels the voice countdown and restores the voice button at
                    // once, so the user can retry.
                    mVoiceCodeCount.cancel();
                    mVoiceCode.setEnabled(true);
                    mVoiceCode.setBackgroundResource(R.color.main_page_bk);
                    mVoiceCode.setTextColor(mContext.getResources().getColor(
                            R.color.main_hl));
                    AppUtils.toastShort(outer, R.string.network_na);
                    break;
                // Bundled failures always carry a non-null reason, so the generic error shows only
                // for a message sent without data, whose getData is an empty bundle. Status 400
                // shows no toast at all, and an empty reason gives an empty toast.
                case 3: {
                    mVoiceCodeCount.cancel();
                    mVoiceCode.setEnabled(true);
                    mVoiceCode.setBackgroundResource(R.color.main_page_bk);
                    mVoiceCode.setTextColor(mContext.getResources().getColor(
                            R.color.main_hl));
                    int mcode = msg.getData().getInt("failureCode");
                    String mstr = msg.getData().getString("failureReason");
                    if (mstr == null)
                        AppUtils.toastShort(outer, R.string.response_error);
                    else if (mcode != 400) {
                        AppUtils.toastShort(outer, mstr);
                    }
                }
                break;
            }
        }

    }

    /**
     * Assigned in onCreate; the voice-code callback posts to it.
     */
    private HandlerGetVoiceCode mHandlerGetVoiceCode = null;

    // 获取验证码回调
    RequestRawResultCallback mCallBackGetCode = new RequestRawResultCallback() {

        @Override
        public void onRequestRawResult(EtResponse response) {
            mParentHandler
                    .sendMessage(mParentHandler.obtainMessage(1));
            if (response != null) {
                if (response.getResponseCode() == 200) {
                    MLog.d(TAG, "responseBody=" + response.getResponseBody());
                    Message msg = mHandlerGetCode
                            .obtainMessage(1);
                    mHandlerGetCode.sendMessage(msg);
                } else {
                    String responseBody = response.getResponseBody();
                    MLog.d(TAG, "responseBody=" + response.getResponseBody());
                    String rspMsg = "";
                    try {
                        JSONObject jsonObj = new JSONObject(responseBody);
                        if (jsonObj.has("message"))
                            rspMsg = jsonObj.getString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = mHandlerGetCode
                                .obtainMessage(3);
                        mHandlerGetCode.sendMessage(msg);
                    }
                    Message msg = mHandlerGetCode
                            .obtainMessage(3);
                    Bundle data = new Bundle();
                    data.putInt("failureCode", response.getResponseCode());
                    data.putString("failureReason", rspMsg);
                    msg.setData(data);
                    mHandlerGetCode.sendMessage(msg);
                }

            } else {
                Message msg = mHandlerGetCode
                        .obtainMessage(2);
                mHandlerGetCode.sendMessage(msg);
            }

        }

    };

    class HandlerGetCode extends Handler {
        private WeakReference<Activity> mOuter;

        public HandlerGetCode(Activity activity) {
            mOuter = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Activity outer = mOuter.get();
            switch (msg.what) {
                // Success enables the login button, while the countdown keeps running so the code
                // button stays locked.
                case 1:
                    AppUtils.toastShort(outer, R.string.login_get_code_success);
                    mEdtCode.requestFocus();
                    mBtnLogin.setBackgroundResource(R.color.main_hl_r);
                    mBtnLogin.setEnabled(true);
                    break;
                case 2:

                    // No response cancels the countdown and restores the button at once, so the
                    // user can retry.
                    mCodeCount.cancel();
                    mBtnGetCode.setEnabled(true);
                    mBtnGetCode.setText(R.string.login_get_code);
                    mBtnGetCode.setBackgroundResource(R.color.main_hl_r);
                    AppUtils.toastShort(outer, R.string.network_na);
                    break;
                case 3: {
                    mCodeCount.cancel();
                    mBtnGetCode.setEnabled(true);
                    mBtnGetCode.setText(R.string.login_get_code);
                    mBtnGetCode.setBackgroundResource(R.color.main_hl_r);
                    // Same reason rules as the voice handler: no data gives the generic error, and
                    // status 400 stays silent.
                    int mcode = msg.getData().getInt("failureCode");
                    String mstr = msg.getData().getString("failureReason");
                    if (mstr == null)
                        AppUtils.toastShort(outer, R.string.response_error);
                    else if (mcode != 400) {
                        AppUtils.toastShort(outer, mstr);
                    }
                }
                break;
                // Posted by the SMS countdown to reveal and enable the voice-code button.
                case OPEN_VOICE_CODE_BTN:
                    mVoiceCodeBtnLin.setVisibility(View.VISIBLE);
                    mVoiceCode.setEnabled(true);
                    mVoiceCode.setBackgroundResource(R.color.transparent);
                    mVoiceCode.setTextColor(mContext.getResources().getColor(
                            R.color.main_hl_r));

                    break;
            }
        }

    }

    private HandlerGetCode mHandlerGetCode = null;

    // 登陆回调
    RequestRawResultCallback mCallBackLogin = new RequestRawResultCallback() {

        @Override
        public void onRequestRawResult(EtResponse response) {
            mParentHandler
                    .sendMessage(mParentHandler.obtainMessage(1));
            if (response != null) {
                String responseBody = response.getResponseBody();
                // the body carries the token and IM password, so only the status is logged
                MLog.d(TAG, "responseCode=" + response.getResponseCode());
                if (responseBody != null) {
                    try {
                        if (response.getResponseCode() == 200) {
                            LoginRsp resp = new JSONDeserializer<LoginRsp>()
                                    .deserialize(responseBody, LoginRsp.class);
                            User user = new User();
                            user.setMobile(mEdtMobile.getText().toString());
                            user.setTokenId(resp.getTokenId());
                            user.setImId(resp.getImId());
                            user.setImPassword(resp.getImPassword());
                            user.setNickName(resp.getNickName());
                            // Must be stored before what 1 is handled, because loginIM reads the
                            // user back from UserManager.
                            UserManager.getInstance().setUser(user);

                            Message msg = mHandlerLogin
                                    .obtainMessage(1);
                            mHandlerLogin.sendMessage(msg);
                        } else {
                            String rspMsg = "";
                            JSONObject jsonObj = new JSONObject(responseBody);
                            if (jsonObj.has("message"))
                                rspMsg = jsonObj.getString("message");

                            Message msg = mHandlerLogin
                                    .obtainMessage(3);
                            Bundle data = new Bundle();
                            data.putString("failureReason", rspMsg);
                            msg.setData(data);
                            mHandlerLogin.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = mHandlerLogin
                                .obtainMessage(3);
                        mHandlerLogin.sendMessage(msg);
                    }
                } else {
                    Message msg = mHandlerLogin
                            .obtainMessage(2);
                    mHandlerLogin.sendMessage(msg);
                }
            } else {
                Message msg = mHandlerLogin.obtainMessage(2);
                mHandlerLogin.sendMessage(msg);
            }
        }
    };

    class HandlerLogin extends Handler {
        private WeakReference<Activity> mOuter;

        public HandlerLogin(Activity activity) {
            mOuter = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Activity outer = mOuter.get();
            switch (msg.what) {
                // Before chat login, pending offline inquiries open a dialog the user cannot
                // dismiss without choosing. OK first starts a service taken from ActivityFactory
                // and Cancel does not, but loginIM runs after either choice.
                case 1: {
                    /**
                     * 用户发的inquiries状态更新
                     */
                    OfflineInquiries offlineInquiries = OfflineInquiryManager
                            .getInstance().getOfflineInquiries();
                    if (offlineInquiries != null
                            && offlineInquiries.getInquiries() != null
                            && offlineInquiries.getInquiries().size() > 0) {
                        AlertDialog.Builder tDialog = new AlertDialog.Builder(
                                mContext);
                        tDialog.setCancelable(false);
                        tDialog.setMessage(mContext.getResources().getString(
                                R.string.inquiry_binding_dialog));
                        tDialog.setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();

                                        Intent intent = ActivityFactory
                                                .getActivity(83);
                                        startService(intent);

                                        loginIM();
                                    }
                                });
                        tDialog.setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();

                                        loginIM();
                                    }
                                });
                        tDialog.show();
                    } else
                        loginIM();
                }
                break;
                case 2:
                    AppUtils.toastShort(outer, R.string.network_na);
                    break;
                case 3: {
                    // Unlike the code handlers, this one shows every non-null reason, status 400
                    // included.
                    String mstr = msg.getData().getString("failureReason");
                    if (mstr == null)
                        AppUtils.toastShort(outer, R.string.response_error);
                    else {
                        AppUtils.toastShort(outer, mstr);
                    }
                }
                break;
            }
        }
    }

    private HandlerLogin mHandlerLogin = null;

    // IM 登陆回调
    class HandlerIMLogin extends Handler {
        private WeakReference<Activity> mOuter;

        public HandlerIMLogin(Activity activity) {
            mOuter = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mParentHandler
                    .sendMessage(mParentHandler.obtainMessage(1));
            Activity outer = mOuter.get();
            switch (msg.what) {
                case 1: {
                    AppUtils.toastShort(outer, R.string.login_login_success);
                    go();
                }
                break;
                case 3: {
                    Intent intent = ActivityFactory
                            .getActivity(94);
                    startService(intent);

                    go();
                }
                break;
            }
        }

    }

    private HandlerIMLogin mHandlerIMLogin = null;
}

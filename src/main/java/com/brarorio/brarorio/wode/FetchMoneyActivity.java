/*
 * Lets the signed-in user request a withdrawal of their account balance after confirming their
 * registered mobile with an SMS or voice code. Clicks go through onClick to getCode or
 * fentchMoney. These validate the input, show a progress dialog, and hand a request plus one of
 * three result callbacks to UserHttpClient. Each callback first posts what=1 to mParentHandler,
 * then turns the raw response into a message for its own Handler subclass, which shows toasts and
 * updates views. Two CodeCount timers, built once in onCreate, lock the code buttons for sixty
 * seconds and reveal the voice-code row partway through the SMS countdown.
 */
package com.brarorio.brarorio.wode;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserHttpClient;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.utils.Utils;
import com.brarorio.utils.Verification;
import com.brarorio.widget.TitleBarView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FetchMoneyActivity extends BaseActivity implements View.OnClickListener {
	/** 请求提现*/
	RequestConstants.RequestRawResultCallback mCallBackFetchMoney=new RequestConstants.RequestRawResultCallback() {
		
		// A null response is treated as a network failure and a 200 code as success. Any other
		// code has its body parsed as JSON for an optional message field.
		@Override
		public void onRequestRawResult(EtResponse etResponse) {
			// Sent before any branch, so the same what=1 reaches mParentHandler whatever the
			// outcome.
			mParentHandler.sendMessage(mParentHandler.obtainMessage(1));
			if (etResponse != null) {
				int resCode = etResponse.getResponseCode();
				if (resCode == 200) {//请求提现成功
					Message msg = mHandlerFetchMoney.obtainMessage(HandlerFetchMoney.FETCH_SUCCESS);
					mHandlerFetchMoney.sendMessage(msg);
				} else {//请求失败
					String rspStr = etResponse.getResponseBody();
					// Stays empty if the body is valid JSON without a message key, so the handler
					// then receives a non-null, empty reason.
					String rspMsg = "";
					try {
						JSONObject jsonObj = new JSONObject(rspStr);
						if (jsonObj.has("message")) {
							rspMsg = jsonObj.getString("message");
						}
					} catch (Exception e) {
						//json格式不对
						Message msg = mHandlerFetchMoney.obtainMessage(HandlerFetchMoney.FAILURE);
						// No bundle is attached on a parse error, so getString in the handler
						// returns null and the generic response_error text is shown instead of a
						// server message.
						mHandlerFetchMoney.sendMessage(msg);
						return;
					}
					Message msg = mHandlerFetchMoney.obtainMessage(HandlerFetchMoney.FAILURE);
					Bundle data = new Bundle();
					data.putInt("failureCode", resCode);
					data.putString("failureReason", rspMsg);
					msg.setData(data);
					mHandlerFetchMoney.sendMessage(msg);
				}
			} else {//网络异常
				Message msg = mHandlerFetchMoney.obtainMessage(HandlerFetchMoney.FAILURE_NA);
				mHandlerFetchMoney.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Built in onCreate, so it runs on the main thread's looper and its view updates and finish
	 * happen there. The codes 1 to 3 mean something only to this handler; the other handlers reuse
	 * the same numbers for their own outcomes.
	 */
	class HandlerFetchMoney extends Handler {
		public static final int FETCH_SUCCESS = 1;
		public static final int FAILURE_NA = 2;
		public static final int FAILURE = 3;

		private WeakReference<Activity> mOuter;

		public HandlerFetchMoney(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The weak reference only supplies the toast context; setResult and finish act on the
			// enclosing activity directly.
			Activity activity = mOuter.get();
			switch (msg.what) {
			case FETCH_SUCCESS:
				AppUtils.toastShort(activity,"已经受理了您的提现请求，请留意提现账户");
				// Result code 1 reaches the screen that started this one for a result, before this
				// screen closes.
				setResult(1);
				finish();
				break;
			case FAILURE_NA:// 网络异常
				AppUtils.toastShort(activity, R.string.network_na);
				break;
			case FAILURE:// 请求失败
				String failure_reason = msg.getData().getString(
						"failureReason");
				// Null only when the callback hit a JSON parse error and attached no bundle.
				if (failure_reason == null) {// 请求失败，json解析异常
					AppUtils.toastShort(activity, R.string.response_error);
				} else {// 请求失败
					AppUtils.toastShort(activity, failure_reason);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/** 获取短信验证码 */
	RequestConstants.RequestRawResultCallback mCallBackGetCode = new RequestConstants.RequestRawResultCallback() {

		// Decodes the response the same way as the withdrawal callback, but routes results to
		// mHandlerGetCode so failures can also undo the SMS countdown.
		@Override
		public void onRequestRawResult(EtResponse etResponse) {
			mParentHandler.sendMessage(mParentHandler.obtainMessage(1));
			if (etResponse != null) {
				int resCode = etResponse.getResponseCode();
				if (resCode == 200) {
					Message msg = mHandlerGetCode.obtainMessage(HandlerGetCode.SEND_SUCCESS);
					mHandlerGetCode.sendMessage(msg);
				} else {
					String rspStr = etResponse.getResponseBody();
					String rspMsg = "";
					try {
						JSONObject jsonObj = new JSONObject(rspStr);
						if (jsonObj.has("message"))
							rspMsg = jsonObj.getString("message");
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = mHandlerGetCode.obtainMessage(HandlerGetCode.FAILURE);
						mHandlerGetCode.sendMessage(msg);
						return;
					}
					Message msg = mHandlerGetCode.obtainMessage(HandlerGetCode.FAILURE);
					Bundle data = new Bundle();
					data.putInt("failureCode", resCode);
					data.putString("failureReason", rspMsg);
					msg.setData(data);
					mHandlerGetCode.sendMessage(msg);
				}
			} else {
				Message msg = mHandlerGetCode.obtainMessage(HandlerGetCode.FAILURE_NA);
				mHandlerGetCode.sendMessage(msg);
			}

		}
	};
	/**
	 * Besides request outcomes, receives OPEN_VOICE_CODE_BTN from the SMS countdown's onTick to
	 * reveal the voice-code row.
	 */
	class HandlerGetCode extends Handler {
		public static final int SEND_SUCCESS = 1;
		public static final int FAILURE_NA = 2;
		public static final int FAILURE = 3;
		public static final int OPEN_VOICE_CODE_BTN = 10;
		private WeakReference<Activity> mOuter;

		public HandlerGetCode(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = mOuter.get();
			switch (msg.what) {
			case SEND_SUCCESS:
				AppUtils.toastShort(activity, R.string.login_get_code_success);
				break;
			case FAILURE_NA:
				// The countdown was started when the request was sent, not when it succeeded. A
				// failure therefore cancels it and restores the label, enabled state and highlight
				// color that onTick changed.
				mCodeCount.cancel();
				mSmsYzShow.setEnabled(true);
				mSmsYzShow.setText("短信验证");
				mSmsYzShow.setTextColor(mContext.getResources().getColor(R.color.main_hl_r));
				AppUtils.toastShort(activity, R.string.network_na);
				break;
			case FAILURE:
				mCodeCount.cancel();
				mSmsYzShow.setEnabled(true);
				mSmsYzShow.setText("短信验证");
				mSmsYzShow.setTextColor(mContext.getResources().getColor(R.color.main_hl_r));
				int fail_code = msg.getData().getInt("failureCode");
				String failure_reason = msg.getData().getString("failureReason");
				if (failure_reason == null) {// 请求失败，json解析异常
					AppUtils.toastShort(activity, R.string.response_error);
				} else {// 请求失败
					AppUtils.toastShort(activity, failure_reason);
				}
				break;
			case OPEN_VOICE_CODE_BTN:
				// The row starts hidden and onStop hides it again, so it appears only once an SMS
				// countdown has run long enough.
				mVoiceCodeLin.setVisibility(View.VISIBLE);
				mVoiceYzShow.setEnabled(true);
				break;
			default:
				break;
			}
		}
	}
	/** 获取语音验证码 */
	RequestConstants.RequestRawResultCallback mCallBackGetVoiceCode=new RequestConstants.RequestRawResultCallback() {
		
		@Override
		public void onRequestRawResult(EtResponse etResponse) {
			mParentHandler.sendMessage(mParentHandler.obtainMessage(1));
			if (etResponse != null) {
				int resCode = etResponse.getResponseCode();
				if (resCode == 200) {
					Message msg = mHandlerGetVoiceCode.obtainMessage(HandlerGetVoiceCode.SEND_SUCCESS);
					mHandlerGetVoiceCode.sendMessage(msg);
				} else {
					String rspStr = etResponse.getResponseBody();
					String rspMsg = "";
					try {
						JSONObject jsonObj = new JSONObject(rspStr);
						if (jsonObj.has("message"))
							rspMsg = jsonObj.getString("message");
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = mHandlerGetVoiceCode.obtainMessage(HandlerGetVoiceCode.FAILURE);
						mHandlerGetVoiceCode.sendMessage(msg);
						return;
					}
					Message msg = mHandlerGetVoiceCode.obtainMessage(HandlerGetVoiceCode.FAILURE);
					Bundle data = new Bundle();
					data.putInt("failureCode", resCode);
					data.putString("failureReason", rspMsg);
					msg.setData(data);
					mHandlerGetVoiceCode.sendMessage(msg);
				}
			} else {
				Message msg = mHandlerGetVoiceCode.obtainMessage(HandlerGetVoiceCode.FAILURE_NA);
				mHandlerGetVoiceCode.sendMessage(msg);
			}
		
		}
	};
	/**
	 * Mirrors HandlerGetCode for the voice-code request, acting on mVoiceYzShow and
	 * mVoiceCodeCount.
	 */
	class HandlerGetVoiceCode extends Handler {
		public static final int SEND_SUCCESS = 1;
		public static final int FAILURE_NA = 2;
		public static final int FAILURE = 3;
		private WeakReference<Activity> mOuter;

		public HandlerGetVoiceCode(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = mOuter.get();
			switch (msg.what) {
			case SEND_SUCCESS:
				AppUtils.toastShort(mContext, "语音验证码已发送，请留意以下号码的来电:400-555-0100");
				
				break;
			case FAILURE_NA:
				// Only the enabled state and color are restored, because onTick never changes the
				// voice button's label.
				mVoiceCodeCount.cancel();
				mVoiceYzShow.setEnabled(true);
				mVoiceYzShow.setTextColor(mContext.getResources().getColor(R.color.main_hl_r));
				AppUtils.toastShort(activity, R.string.network_na);
				break;
			case FAILURE:
				mVoiceCodeCount.cancel();
				mVoiceYzShow.setEnabled(true);
				mVoiceYzShow.setTextColor(mContext.getResources().getColor(R.color.main_hl_r));
				int fail_code = msg.getData().getInt("failureCode");
				String failure_reason = msg.getData().getString("failureReason");
				if (failure_reason == null) {// 请求失败，json解析异常
					AppUtils.toastShort(activity, R.string.response_error);
				} else {// 请求失败
					AppUtils.toastShort(activity, failure_reason);
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Drives one of the two code buttons, chosen by mTypeTimer: 1 for the SMS button, 2 for the
	 * voice button. Any other value makes ticks and finish do nothing.
	 */
	class CodeCount extends CountDownTimer {
		private int mTypeTimer;//1：短信 2：语音
		/**
		 * Keeps OPEN_VOICE_CODE_BTN to one send per countdown. onStop clears it so a later
		 * countdown can reveal the row again.
		 */
		public boolean mOpenVoiceCodeBtn=false;
		public CodeCount(long millisInFuture, long countDownInterval,int type) {
			super(millisInFuture, countDownInterval);
			mTypeTimer=type;
		}
		@Override
		public void onFinish() {
			// On normal expiry, restores the same button state the failure handlers restore.
			switch (mTypeTimer) {
			case 1:
				mSmsYzShow.setEnabled(true);
				mSmsYzShow.setText("短信验证");
				mSmsYzShow.setTextColor(mContext.getResources().getColor(R.color.main_hl_r));
				break;
			case 2:
				mVoiceYzShow.setEnabled(true);
				mVoiceYzShow.setTextColor(mContext.getResources().getColor(R.color.main_hl_r));
				break;

			default:
				break;
			}
		}

		
		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, truncated: 59999 ms gives 59 and 49999 ms gives 49.
			long lCurrentTimer = millisUntilFinished / 1000;
			switch (mTypeTimer) {
			case 1:
				// With the 60000 ms countdown, the first remaining value below 50 (49) is reached
				// about eleven seconds after start. From then on the flag stops repeat messages.
				if (lCurrentTimer<50 && !mOpenVoiceCodeBtn) {//50秒小于之后，显示语音按钮
					mHandlerGetCode.sendEmptyMessage(HandlerGetCode.OPEN_VOICE_CODE_BTN);
					mOpenVoiceCodeBtn=true;
				}
				// Reapplied on every tick, so the button stays disabled and gray while showing the
				// current count, for example 42 followed by a space and the second_title string.
				mSmsYzShow.setEnabled(false);
				mSmsYzShow.setText(String.valueOf(lCurrentTimer) + " "
						+ mContext.getResources().getString(R.string.second_title));
				mSmsYzShow.setTextColor(mContext.getResources().getColor(R.color.text_mid_gray));
				break;
			case 2:
				mVoiceYzShow.setEnabled(false);
				mVoiceYzShow.setTextColor(mContext.getResources().getColor(R.color.text_mid_gray));
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Read once in initView. Its mobile number is displayed, sent with the withdrawal, and used to
	 * request codes.
	 */
	private User mUserInfo;
	private EditText mFetchMoneyNumber;
	private EditText mAccountAliPay;
	private EditText mName;
	private EditText mYzm;
	private TextView mSmsYzShow;//发送短信按钮
	private TextView mRegisterPhone;
	private TextView mVoiceYzShow;
	private LinearLayout mVoiceCodeLin;//语音验证码
	private Button mConfirmFetchMoney;
	private final int OPEN_VOICE_CODE_BTN=10;//50秒之后，开启语音验证按钮
	private HandlerGetCode mHandlerGetCode=null;
	private HandlerGetVoiceCode mHandlerGetVoiceCode=null;
	private HandlerFetchMoney mHandlerFetchMoney=null;
	/** 验证码倒计时 */
	private CodeCount mCodeCount;
	/** 语音验证码倒计时 */
	private CodeCount mVoiceCodeCount;
	/** 账户余额 */
	public static final String  ACCOUNT_MONEY="account_money";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fetch_money_layout);
		initTitle();
		initView();
		mHandlerGetCode=new HandlerGetCode(this);
		mHandlerGetVoiceCode=new HandlerGetVoiceCode(this);
		mHandlerFetchMoney=new HandlerFetchMoney(this);
		// Both countdowns last 60000 ms with 1000 ms ticks. Each object is reused by calling start
		// again for every new code request.
		mCodeCount = new CodeCount(60000L, 1000L,1);
		mVoiceCodeCount = new CodeCount(60000L, 1000L,2);
	}
	private void initView(){
		mUserInfo=UserManager.getInstance().getUser();
		TextView lAccountMoneyNumber=(TextView)findViewById(R.id.money_number);
		// Balance passed in under ACCOUNT_MONEY, defaulting to 0. A value of 12.5 shows as ¥12.5,
		// and a missing extra shows as ¥0.0.
		float lAccountMoney=getIntent().getFloatExtra(ACCOUNT_MONEY,0);
		lAccountMoneyNumber.setText("¥"+lAccountMoney);
		//初始化手机号
		mRegisterPhone=(TextView)findViewById(R.id.register_phone_number);
		// This displayed text is what the SMS click later checks with Utils.isPhone.
		mRegisterPhone.setText(mUserInfo.getMobile());
		//语音验证
		mVoiceCodeLin=(LinearLayout)findViewById(R.id.voice_yz_lin);
		mVoiceYzShow=(TextView)findViewById(R.id.yy_yz_btn);
		mVoiceYzShow.setOnClickListener(this);

		mFetchMoneyNumber=(EditText)findViewById(R.id.fetch_money_number);
		mAccountAliPay=(EditText)findViewById(R.id.account_alipay_number);
		mName=(EditText)findViewById(R.id.fetch_money_name);
		mYzm=(EditText)findViewById(R.id.yzm);
		mSmsYzShow=(TextView)findViewById(R.id.yzm_timer);
		mSmsYzShow.setOnClickListener(this);
		mConfirmFetchMoney=(Button)findViewById(R.id.fetch_confirm_btn);
		mConfirmFetchMoney.setOnClickListener(this);
	}
	private void initTitle(){
		TitleBarView lTitleBarView=(TitleBarView)findViewById(R.id.title_bar);
		lTitleBarView.setLeftBtnTitle("");
		Drawable tDrawable = getResources().getDrawable(R.drawable.ic_back_title);
		tDrawable.setBounds(0, 0, tDrawable.getMinimumWidth(), tDrawable.getMinimumHeight());
		lTitleBarView.setLeftBtnDrawable(tDrawable,null,null,null);
		lTitleBarView.setLeftBtnListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UISwitcher.goBack(mActivity);
			}
		});
		lTitleBarView.setTitle("申请提现");
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.yzm_timer:
			// Only the SMS path checks the displayed number here; both paths still go through
			// Verification.v_PhoneNum in getCode.
			String lPhone=mRegisterPhone.getText().toString().trim();
			if (!Utils.isPhone(lPhone)) {
				Toast.makeText(this, "手机号不合法~", Toast.LENGTH_SHORT).show();
				return;
			}
			getCode("smsCode");
			break;

		case R.id.yy_yz_btn:
			getCode("voiceCode");
			break;
		case R.id.fetch_confirm_btn:
			fentchMoney();
			break;
		default:
			break;
		}
	}
	/**提现*/
	private void fentchMoney(){
		String lMoneyNUmber=mFetchMoneyNumber.getText().toString().trim();
		// Empty input is caught first. The pattern below accepts plain digits, or digits grouped
		// by commas in threes, with up to two decimals. For example, 1234.5 and 1,234.56 pass,
		// while 12,34, .5 and 1.234 are rejected.
		if (lMoneyNUmber==null || lMoneyNUmber.length()<1) {
			AppUtils.toastShort(mContext, "请输入转出金额");
			return;
		}
		else if (!lMoneyNUmber.matches("^([0-9]+|[0-9]{1,3}(,[0-9]{3})*)(\\.[0-9]{1,2})?$")) {
			AppUtils.toastShort(mContext, "输入的转出金额格式错误，请重新输入");
			return;
		}
		String lAccountAlipay=mAccountAliPay.getText().toString().trim();
		// After the empty check, the account must look like either a phone number or an email
		// address by the Utils checks.
		if (lAccountAlipay==null || lAccountAlipay.length()<1) {
			AppUtils.toastShort(mContext, "请输入支付宝账号");
			return;
		}else if(!Utils.isPhone(lAccountAlipay) && !Utils.iSEmail(lAccountAlipay)){
			AppUtils.toastShort(mContext, "请输入有效的支付宝帐号");
			return;
		}
		String lAccountName=mName.getText().toString().trim();
		if (lAccountName==null || lAccountName.length()<1) {
			AppUtils.toastShort(mContext, "请输入收款人姓名");
			return;
		}
		String lYzCode=mYzm.getText().toString().trim();
		if(lYzCode==null || lYzCode.length()<1){
			AppUtils.toastShort(mContext, "请输入验证码");
			return;
		}
		
		//开始提现
		FetchMoneyReq lReq=new FetchMoneyReq();
		// The amount is sent as typed, so a grouped entry such as 1,234.56 keeps its comma. The
		// code is sent with the registered mobile, and the account type is fixed as ALI.
		lReq.setAccountId(lAccountAlipay);
		lReq.setMobileNum(mUserInfo.getMobile());
		lReq.setAmount(lMoneyNUmber);
		lReq.setVerCode(lYzCode);
		lReq.setUserName(lAccountName);
		lReq.setAccountType("ALI");
		// The dialog is shown before the call. The callback then sends what=1 to mParentHandler in
		// every outcome.
		showProgressDialog();
		UserHttpClient client = UserHttpClient.getInstance(mContext);
		client.getFetchMoney(lReq, mCallBackFetchMoney);
	}
	private void getCode(String codeType){
		// 验证电话号码
		String mobile=mUserInfo.getMobile();
		// When the registered mobile fails this check, no dialog, request or countdown starts.
		if (Verification.v_PhoneNum(mContext, mobile)) {
			showProgressDialog();
			UserHttpClient client = UserHttpClient.getInstance(mContext);
			// The type string is matched by substring, so smsCode and voiceCode from onClick
			// select the SMS or voice path respectively.
			if(codeType.contains("sms")){
				client.getFetchMoneyCode(mobile, codeType, mCallBackGetCode);
				// Starts immediately without waiting for the response, which disables the button
				// from the first tick. Failures cancel it through the handlers.
				mCodeCount.start();
			}else if (codeType.contains("voice")) {
				client.getFetchMoneyCode(mobile, codeType, mCallBackGetVoiceCode);
				mVoiceCodeCount.start();;
			}
			
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen cancels both countdowns and resets the SMS button and voice row to
		// their initial state. On return, a new code can be requested, and the voice row reappears
		// only after a new SMS countdown drops below 50 seconds.
		mCodeCount.cancel();
		mVoiceCodeCount.cancel();
		mCodeCount.mOpenVoiceCodeBtn=false;
		mVoiceCodeLin.setVisibility(View.GONE);
		mSmsYzShow.setEnabled(true);
		mSmsYzShow.setText("短信验证");
		mSmsYzShow.setTextColor(mContext.getResources().getColor(R.color.main_hl_r));
	}
	
}

/*
 * Shows the signed-in user's "mine" page (name, avatar, account balance and a menu of entries) and
 * turns taps on it into navigation, sharing and a version check. On each resume it requests the
 * user profile and the balance through UserHttpClient. Each request callback stores its parsed
 * JSON in a field and posts a numbered message to its own Handler. That handler then reads the
 * field and updates the views. Menu taps log an analytics event, then either open a screen from
 * ActivityFactory or send a signed-out user to login. A version check runs as a service, and its
 * "check.versin.done" broadcast reaches mReceiver, which is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.brarorio.brarorio.wode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseFragment;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.upgrade.VersionRsp;
import com.brarorio.brarorio.user.AccountRsp;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserHttpClient;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.brarorio.user.UserRsp;
import com.brarorio.brarorio.webview.H5Constants;
import com.brarorio.baidumap.BaiduLBSHelper;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.log.MLog;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.share.ShareInfo;
import com.brarorio.share.WXShareManager;
import com.brarorio.widget.RoundImageView;

import flexjson.JSONDeserializer;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class WodeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Used both as the log tag and, through mPageTAG, as this page's tag.
	 */
	private final String TAG = WodeFragment.class.getSimpleName();

	private WXShareManager mShareManager;

	private final int MSG_OPEN_FEEDBACK = 1;

	private final int MSG_CHECK_UPDATE = 2;

	private final int MSG_CHECK_UPDATE_DOWN = 3;

	/**
	 * Filled by mCallBackGetUser just before it posts message 1, and read by HandlerGetUser when
	 * that message is handled, so the field carries the data between the two.
	 */
	private UserRsp mUserRsp = null;

	/**
	 * Set when mHandler starts a check and cleared by mReceiver, so repeated taps while a check is
	 * running start only one service call.
	 */
	private boolean mIsChecking = false;

	/**
	 * Last parsed balance response; it is also passed to the balance screen on tap, and stays null
	 * until a response has been parsed.
	 */
	private AccountRsp mAccountRsp;
	
	private View mLayout;
	
	private TextView mMyAccountMoney;
	private RoundImageView mAvatar;
	private TextView mTxtLoginName;
	private LinearLayout mShareApp;

	private String mType;

	public WodeFragment() {
		mCurrentPageTag = "s_mine";
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		MLog.d(TAG, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MLog.d(TAG, "onCreate");

		mPageTAG = TAG;
		
		mShareManager = new WXShareManager(mActivity);
		mShareManager.registerApp();

		// Registered here and unregistered in onDestroy, so the receiver is live for the whole
		// time a check can be started from this page.
		IntentFilter filter = new IntentFilter("check.versin.done");
		mActivity.registerReceiver(mReceiver, filter);

		// The handlers are built with the activity, which each keeps only through a WeakReference;
		// they process the callbacks' messages, so the view updates happen on the handler's thread
		// rather than on whatever thread the callback ran on.
		mHandlerLogout = new HandlerLogout(mActivity);
		mHandlerGetUser = new HandlerGetUser(mActivity);
		mHandlerAccountMoney = new HandlerAccountMoney(mActivity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		MLog.d(TAG, "onCreateView");

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		mLayout = inflater.inflate(R.layout.wode_fragment_layout, container, false);

		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initView must run before refreshView, which writes to the views that initView looks up.
		initView();
		refreshView();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so data changed elsewhere, for example after logging in, shows
		// once the user returns here.
		getUser();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Looks up the views and registers this fragment as their click listener; only the views set
	 * here reach the onClick switch.
	 */
	private void initView() {
		mMyAccountMoney = (TextView) mLayout.findViewById(R.id.my_money_show);
		mAvatar = (RoundImageView) mLayout.findViewById(R.id.img_avatar);
		mAvatar.setOnClickListener(this);
		mTxtLoginName = (TextView) mLayout.findViewById(R.id.txt_login_name);
		mTxtLoginName.setOnClickListener(this);
		LinearLayout lTxtMyOrders = (LinearLayout) mLayout.findViewById(R.id.txt_myorders);
		LinearLayout lFetchMoney = (LinearLayout) mLayout.findViewById(R.id.txt_money);
		lTxtMyOrders.setOnClickListener(this);
		lFetchMoney.setOnClickListener(this);
		LinearLayout lFavorityList = (LinearLayout) mLayout.findViewById(R.id.favority_list);
		lFavorityList.setOnClickListener(this);
		LinearLayout lLineFb = (LinearLayout) mLayout.findViewById(R.id.line_feedback);
		lLineFb.setOnClickListener(this);
		LinearLayout lAboutUs = (LinearLayout) mLayout.findViewById(R.id.line_about_us);
		lAboutUs.setOnClickListener(this);
		mShareApp = (LinearLayout) mLayout.findViewById(R.id.line_share_app);
		mShareApp.setOnClickListener(this);
		LinearLayout lUpdateCheck = (LinearLayout) mLayout.findViewById(R.id.line_check_upgrade);
		lUpdateCheck.setOnClickListener(this);
		TextView lPlaceSale = (TextView) mLayout.findViewById(R.id.line_huizhang);
		lPlaceSale.setOnClickListener(this);
	}
	
	private void refreshView() {
		
		User u = UserManager.getInstance().getUser();
		if (u != null) {
			String nickname = u.getNickName();
			// A missing or empty nickname, or the literal text "null", falls through to a name
			// built from the mobile number.
			if (nickname != null && nickname.length() > 0 && !nickname.equals("null")) {
				mTxtLoginName.setText(nickname);
			} else {
				String mobile = u.getMobile();
				String subMobile = null;
				int len = mobile.length();
				// Keeps only the last four digits, e.g. an 11-digit number ending 1234 gives
				// substring(7, 11) = "1234", shown after the nickname_default_pre text; numbers of
				// four digits or fewer are shown whole.
				if (len > 4) {
					subMobile = mobile.substring(len - 4, len);
				} else {
					subMobile = mobile;
				}
				
				mTxtLoginName.setText(mActivity.getResources().getString(R.string.nickname_default_pre) + subMobile);
			}
			
			String url = u.getAvatarUrl();
			// Only a URL longer than five characters is loaded; otherwise the avatar view is left
			// as it is.
			if (url != null && url.length() > 5) {
				imageLoader.displayImage(u.getAvatarUrl(), mAvatar, mImageLoaderOptions, null);
			}
		} else {
			// Signed-out state: login prompt text, default avatar and a zero balance.
			mTxtLoginName.setText("点击登录");
			mAvatar.setImageResource(R.drawable.defult_avatar);
			mMyAccountMoney.setText("0");
		}
	}
	
	/**
	 * With a user present, the profile and balance requests are sent independently and their
	 * responses may arrive in either order; without one, only the signed-out view is drawn.
	 */
	private void getUser() {
		User u = UserManager.getInstance().getUser();
		if (u != null) {
			UserHttpClient.getInstance(mActivity).getUser(mCallBackGetUser);
			getAccountMoney();
		} else {
			refreshView();
		}
	}
	
	private void getAccountMoney() {
		UserHttpClient client = UserHttpClient.getInstance(mActivity);
		client.getUserAccountMoney(mCallBackAccountMoney);
	}

	@Override
	public void onClick(View v) {

		// Most entries follow one pattern: record an analytics click, then open the target screen
		// if a user is signed in, or otherwise open ActivityFactory screen 2 with from=0.
		switch (v.getId()) {
		case R.id.img_avatar:
			EaEvent eventAvatar = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_my_information");
    		AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventAvatar, "My_Information");
			if (UserManager.getInstance().getUser() != null) {
				Intent intent = ActivityFactory.getActivity(43);
				UISwitcher.goForward(mActivity, intent);
			} else {
				Intent intent = ActivityFactory.getActivity(2);
				intent.putExtra("from", 0);
				UISwitcher.goForward(mActivity, intent);
			}
			break;
		case R.id.txt_login_name:
			// A signed-in user's tap on the name does nothing; only the signed-out prompt leads to
			// login.
			if (UserManager.getInstance().getUser() == null) {
				EaEvent eventLogin = AppUtils.getClickEvent(AppUtils.getAppContext(), "My_Login");
        		AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventLogin);
				Intent intent = ActivityFactory.getActivity(2);
				intent.putExtra("from", 0);
				UISwitcher.goForward(mActivity, intent);
			}
			break;
		case R.id.txt_myorders:
		    EaEvent eventOrder = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_my_orders");
    		AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventOrder, "My_Orders");
			if (UserManager.getInstance().getUser() != null) {
				Intent intent = ActivityFactory.getActivity(81);
				UISwitcher.goForward(mActivity, intent);
			} else {
				Intent intent = ActivityFactory.getActivity(2);
				intent.putExtra("from", 0);
				UISwitcher.goForward(mActivity, intent);
			}
			break;
		case R.id.txt_money:
			if (UserManager.getInstance().getUser() != null) {
				Intent intent = ActivityFactory.getActivity(54);
				// The balance response is handed to the next screen as is, so it is null if no
				// balance has been parsed yet.
				intent.putExtra("event_money_float", mAccountRsp);
				UISwitcher.goForward(mActivity, intent);
			} else {
				Intent intent = ActivityFactory.getActivity(2);
				intent.putExtra("from", 0);
				UISwitcher.goForward(mActivity, intent);
			}
			break;
		case R.id.favority_list:
		    EaEvent eventMySupport = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_my_support");
    		AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventMySupport, "My_support");
			if (UserManager.getInstance().getUser() != null) {
				Intent intent = ActivityFactory.getActivity(55);
				UISwitcher.goForward(mActivity, intent);
			} else {
				Intent intent = ActivityFactory.getActivity(2);
				intent.putExtra("from", 0);
				UISwitcher.goForward(mActivity, intent);
			}
			break;

		case R.id.line_feedback:
		    EaEvent eventFB = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_my_feedback");
    		AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventFB, "My_FeedBack");
			openFeedBack();
			break;
		case R.id.line_about_us:
		    EaEvent eventAbout = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_my_aboutus");
    		AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventAbout, "My_AboutUs");
			Intent intent = ActivityFactory.getActivity(42);
			UISwitcher.goForward(mActivity, intent);	
			break;
		case R.id.line_share_app:
		    EaEvent eventShare = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_my_share");
    		AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventShare, "My_Share");
			// Builds the share card from string resources, with no logo and empty price and
			// district, and passes mShareApp along with it to sendReq.
			ShareInfo shareInfo = new ShareInfo();
			shareInfo.setTitle(mActivity.getResources().getString(R.string.app_share_weixin_title));
			shareInfo.setDesc(mActivity.getResources().getString(R.string.app_share_weixin_content));
			shareInfo.setUrl(mActivity.getResources().getString(R.string.share_app_url));
			shareInfo.setLogo(null);
			shareInfo.setPrice("");
			shareInfo.setBusinessDistrict("");
			mShareManager.sendReq(shareInfo, 2, mShareApp);
			break;
		case R.id.line_check_upgrade:
		    EaEvent eventUpgrade = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_my_checknewversion");
    		AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventUpgrade, "My_CheckNewVersion");
			checkUpdate();
			break;
		case R.id.line_huizhang:
			EaEvent eventShareP = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_my_shareplace");
    		AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventShareP, "My_SharePlace");
			Intent intentHuizhang = ActivityFactory.getActivity(64);
			// The city comes from the "bd_city" extra of the Baidu location; when that is absent
			// the default_city string is used.
			Location loc = BaiduLBSHelper.getLocation(mActivity.getApplicationContext());
			String city = loc.getExtras().getString("bd_city");
			if (city == null) { 
				city = mActivity.getResources().getString(R.string.default_city);
			}
			// Mobile stays empty when no user is signed in or the user has no mobile, e.g. a
			// signed-out tap builds "...?city=<city>&mobile=".
			String mobile = "";
			User user = UserManager.getInstance().getUser();
			if (user != null) {
				mobile = user.getMobile();
			}
			if (mobile == null) {
				mobile = "";
			}
			intentHuizhang.putExtra("url", H5Constants.get_SIGNUP_HUIZHANG() + "?city=" + city + "&mobile=" + mobile);
			UISwitcher.goForward(mActivity, intentHuizhang);
			break;
		default:
			break;
		}
	}

	/**
	 * 更新版本
	 * 
	 * @param type
	 */
	private void upgradeApp(String type) {
		// Packs the version info from the last broadcast and the type into a Bundle;
		// FLAG_ACTIVITY_NEW_TASK is set on the intent before startActivity.
		Intent intent = ActivityFactory.getActivity(71);
		Bundle b = new Bundle();
		b.putSerializable("upgrade_info", mVersionRsp);
		b.putString("type", type);
		intent.putExtras(b);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void onLocalStorageReady(String data) {

	}

	/**
	 * Navigation is posted to mHandler rather than started here, so it runs later on mHandler's
	 * thread.
	 */
	public void openFeedBack() {
		Message msg = mHandler.obtainMessage(MSG_OPEN_FEEDBACK);
		mHandler.sendMessage(msg);
	}

	/**
	 * Only posts MSG_CHECK_UPDATE; the mIsChecking guard and the service start live in mHandler.
	 */
	public void checkUpdate() {
		MLog.d(TAG, "checkupdate()");
		Message msg = mHandler.obtainMessage(MSG_CHECK_UPDATE);
		mHandler.sendMessage(msg);
	}

	// 接收更新消息，弹出对话框
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			MLog.d(TAG, "onReiver() isChecking=" + mIsChecking);

			// The flag and progress dialog are cleared first, so every broadcast ends the check,
			// even one without extras.
			mIsChecking = false;
			hideProgressDialog();

			new Bundle();
			Bundle b = intent.getExtras();
			if (b != null) {
				mType = b.getString("type");
				mVersionRsp = (VersionRsp) b.getSerializable("upgrade_info");
				// Only type "app" with version info present opens the upgrade screen; any other
				// type, or missing info, shows the upgrade_version_no dialog, and a broadcast with
				// no extras shows nothing.
				if (mType != null && mVersionRsp != null) {
					if (mType.equals("app")) {
						upgradeApp("app");
					} else {
						AppUtils.showConfirmDialog(mActivity, "版本检测", mActivity.getResources().getString(R.string.upgrade_version_no));
					}
				} else {
					AppUtils.showConfirmDialog(mActivity, "版本检测", mActivity.getResources().getString(R.string.upgrade_version_no));
				}
			}
		}
	};

	private HandlerLogout mHandlerLogout = null;

	/**
	 * Handles the logout result codes (1 success, 3 failure, 2 no response) by logging them only.
	 */
	class HandlerLogout extends Handler {
		private WeakReference<Activity> mOuter = null;

		public HandlerLogout(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Activity activity = mOuter.get();
			switch (msg.what) {
			case 1:
				MLog.d(TAG, "MSG_RESPONSE_SUCCESS");
				break;
			case 3:
				MLog.d(TAG, "MSG_RESPONSE_FAILURE");
				break;
			case 2:
				MLog.d(TAG, "MSG_NETWORK_NA");
				break;
			}
		}
	}

	private HandlerGetUser mHandlerGetUser = null;

	/**
	 * Maps the profile response to messages: 200 with a body is parsed and sends 1, 200 without a
	 * body or a null response sends 2, and any other status or a parse exception sends 3.
	 */
	RequestConstants.RequestRawResultCallback mCallBackGetUser = new RequestConstants.RequestRawResultCallback() {
		@Override
		public void onRequestRawResult(EtResponse rawResponse) {
			if (rawResponse != null) {
				try {
					if (rawResponse.getResponseCode() == 200) {
						String responseBody = rawResponse.getResponseBody();
						MLog.d(TAG, "responseBody=" + rawResponse.getResponseBody());
						if (responseBody != null) {
							JSONDeserializer<UserRsp> deserializer = new JSONDeserializer<UserRsp>();
							// Assigned before the message is sent, so the handler sees the new
							// value when it processes message 1.
							mUserRsp = (UserRsp) deserializer.deserialize(responseBody, UserRsp.class);
							Message msg = mHandlerGetUser.obtainMessage(1);
							mHandlerGetUser.sendMessage(msg);
						} else {
							Message msg = mHandlerGetUser.obtainMessage(2);
							mHandlerGetUser.sendMessage(msg);
						}
					} else {
						Message msg = mHandlerGetUser.obtainMessage(3);
						mHandlerGetUser.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandlerGetUser.obtainMessage(3);
					mHandlerGetUser.sendMessage(msg);
				}
			} else {
				Message msg = mHandlerGetUser.obtainMessage(2);
				mHandlerGetUser.sendMessage(msg);
			}
		}
	};

	class HandlerGetUser extends Handler {
		private WeakReference<Activity> mOuter = null;

		public HandlerGetUser(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Activity activity = mOuter.get();
			switch (msg.what) {
			case 1:
				MLog.d(TAG, "MSG_RESPONSE_SUCCESS");
				// Copies the profile fields onto the stored User in place, stores it back in
				// UserManager and redraws, so the name and avatar reflect the server copy.
				if (mUserRsp != null) {
					User u = UserManager.getInstance().getUser();
					u.setMobile(mUserRsp.getMobileNum());
					u.setNickName(mUserRsp.getNickName());
					u.setUserType(mUserRsp.getUserType());
					u.setUserName(mUserRsp.getUserName());
					u.setAvatarUrl(mUserRsp.getAvatarUrl());
					u.setImId(mUserRsp.getImId());
					u.setBiography(mUserRsp.getBiography());
					u.setCreateDate(mUserRsp.getCreateDate());
					UserManager.getInstance().setUser(u);
					refreshView();
				}
				break;
			case 3:
				MLog.d(TAG, "MSG_RESPONSE_FAILURE");
				break;
			case 2:
				MLog.d(TAG, "MSG_NETWORK_NA");
				break;
			}
		}
	}

	/**
	 * Unlike the profile callback, a null body sends 2 here before the status code is checked;
	 * only a present body is judged by status 200 versus other codes.
	 */
	RequestConstants.RequestRawResultCallback mCallBackLogout = new RequestConstants.RequestRawResultCallback() {
		@Override
		public void onRequestRawResult(EtResponse rawResponse) {

			if (rawResponse != null) {
				String responseBody = rawResponse.getResponseBody();
				MLog.d(TAG, "responseBody=" + rawResponse.getResponseBody());
				if (responseBody != null) {
					try {
						if (rawResponse.getResponseCode() == 200) {
							Message msg = mHandlerLogout.obtainMessage(1);
							mHandlerLogout.sendMessage(msg);
						} else {
							Message msg = mHandlerLogout.obtainMessage(3);
							mHandlerLogout.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = mHandlerLogout.obtainMessage(3);
						mHandlerLogout.sendMessage(msg);
					}
				} else {
					Message msg = mHandlerLogout.obtainMessage(2);
					mHandlerLogout.sendMessage(msg);
				}
			} else {
				Message msg = mHandlerLogout.obtainMessage(2);
				mHandlerLogout.sendMessage(msg);
			}
		}
	};

	private VersionRsp mVersionRsp;

	private HandlerAccountMoney mHandlerAccountMoney = null;

	/**
	 * Shows the balance or a toast for the account request; code 2 means no response, and code 3
	 * shows the "failureReason" string, falling back to response_error when that string is null.
	 */
	class HandlerAccountMoney extends Handler {
		private WeakReference<Activity> mOuter = null;

		public HandlerAccountMoney(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Activity activity = mOuter.get();
			switch (msg.what) {
			case 1:
				if (mAccountRsp != null) {
					Float lBlanceMoney = mAccountRsp.getBalance();
					// A null or zero balance shows "¥ 0"; any other value shows the plain float,
					// e.g. 12.5f gives "12.5" without the currency sign.
					if (lBlanceMoney == null || lBlanceMoney == 0) {
						mMyAccountMoney.setText("¥ 0");
					} else {
						mMyAccountMoney.setText(String.valueOf(lBlanceMoney));
					}
				}
				break;
			case 2:
				AppUtils.toastShort(activity, R.string.network_na);
				break;
			case 3:
				String mstr = msg.getData().getString("failureReason");
				if (mstr == null) {
					AppUtils.toastShort(activity, R.string.response_error);
				} else {
					AppUtils.toastShort(activity, mstr);
				}
				break;
			}
		}
	}

	RequestConstants.RequestRawResultCallback mCallBackAccountMoney = new RequestConstants.RequestRawResultCallback() {
		@Override
		public void onRequestRawResult(EtResponse rawResponse) {
			// Sent on every callback before the response is examined.
			mParentHandler.sendMessage(mParentHandler.obtainMessage(1));
			if (rawResponse != null) {
				if (rawResponse.getResponseCode() == 200) {
					String responseBody = rawResponse.getResponseBody();
					// A blank body skips parsing but still sends message 1, so the previously
					// stored balance is shown again.
					if (responseBody != null && responseBody.trim().length() > 0) {
						try {
							JSONDeserializer<AccountRsp> deserializer = new JSONDeserializer<AccountRsp>();
							mAccountRsp = (AccountRsp) deserializer.deserialize(responseBody, AccountRsp.class);
						} catch (Exception e) {
							// A parse failure sends 3 with a fixed reason and returns early, so no
							// success message follows.
							Message msg = mHandlerAccountMoney.obtainMessage(3);
							Bundle data = new Bundle();
							data.putInt("failureCode", rawResponse.getResponseCode());
							data.putString("failureReason", "数据解析异常，请稍后再试!");
							msg.setData(data);
							mHandlerAccountMoney.sendMessage(msg);
							return;
						}
					}

					Message msg = mHandlerAccountMoney.obtainMessage(1);
					mHandlerAccountMoney.sendMessage(msg);
				} else {
					String responseBody = rawResponse.getResponseBody();
					JSONObject jsonObj;
					// For a non-200 status the reason comes from the body's "message" field, e.g.
					// {"message":"x"} toasts "x"; a body without that field leaves the reason
					// empty.
					String rspMsg = "";
					try {
						jsonObj = new JSONObject(responseBody);
						if (jsonObj.has("message")) {
							rspMsg = jsonObj.getString("message");
						}
					} catch (Exception e) {
						// A body that is not JSON sends 3 without data, so the handler falls back
						// to the generic response_error text.
						Message msg = mHandlerAccountMoney.obtainMessage(3);
						mHandlerAccountMoney.sendMessage(msg);
						return;
					}

					Message msg = mHandlerAccountMoney.obtainMessage(3);
					Bundle data = new Bundle();
					data.putInt("failureCode", rawResponse.getResponseCode());
					data.putString("failureReason", rspMsg);
					msg.setData(data);
					mHandlerAccountMoney.sendMessage(msg);
				}
			} else {
				Message msg = mHandlerAccountMoney.obtainMessage(2);
				mHandlerAccountMoney.sendMessage(msg);
			}
		}
	};

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the fragment; it serves the feedback and update-check messages posted by
	 * openFeedBack and checkUpdate.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_OPEN_FEEDBACK:
				Intent intent = ActivityFactory.getActivity(41);
				UISwitcher.goForward(mActivity, intent);
				break;
			case MSG_CHECK_UPDATE:
				MLog.d(TAG, "MSG_CHECK_UPDATE isChecking=" + mIsChecking);
				// The check starts only when none is running: the flag is set and the progress
				// dialog shown before the service starts, and both are undone when mReceiver gets
				// the result.
				if (!mIsChecking) {
					mIsChecking = true;
					showProgressDialog();
					Intent checkUpdateIntent = ActivityFactory.getActivity(7);
					checkUpdateIntent.putExtra("from", 2);
					mActivity.startService(checkUpdateIntent);
				}
				break;
			}

			super.handleMessage(msg);
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Balances the registerReceiver call in onCreate.
		mActivity.unregisterReceiver(mReceiver);
	}
}

package com.brarorio.brarorio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseFragment;
import com.brarorio.brarorio.base.BaseFragmentActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.KeyValueInt;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.media.GaiaRsp;
import com.brarorio.brarorio.media.MediaHttpClient;
import com.brarorio.brarorio.message.SysMsgManager;
import com.brarorio.brarorio.space.InquiryWideFragment;
import com.brarorio.brarorio.space.SpaceHomeFragement;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.brarorio.wode.WodeFragment;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.log.MLog;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatui.ETHXSDKHelper;
import com.easemob.chatui.activity.ChatActivity;
import com.easemob.chatui.activity.ChatAllHistoryFragment;
import com.easemob.util.EMLog;
import com.easemob.util.NetUtils;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.lang.ref.WeakReference;

/**
 * 主界面 负责加载切换各个Fragment
 */
public class MainTabActivity extends BaseFragmentActivity {
	private static final String TAG = MainTabActivity.class.getSimpleName();
	private FragmentManager mFragmentManager;
	private BaseFragment mFragments[];
	private SpaceHomeFragement mSpaceHomeFragement;
	private InquiryWideFragment mInquiryWideFragment;
	private ChatAllHistoryFragment mChatAllHistoryFragment;
	private WodeFragment mWodeFragment;

	private RadioGroup mRadioGroup;
	private Button mTabs[];
	private int mCurrentTabIndex;

	private boolean isConflictDialogShow;
	private AlertDialog.Builder conflictBuilder;
	private boolean isAccountRemovedDialogShow;
	private AlertDialog.Builder accountRemovedBuilder;
	public boolean isConflict = false;
	private boolean isCurrentAccountRemoved = false;
	private BadgeView mBadgeIM;
	int tab_img_width = 0;
	private NewMessageBroadcastReceiver msgReceiver;
	private MyConnectionListener connectionListener;

	private int mExitCount = 0;

	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	/**
	 * 统计开关
	 */
	private int mGaiaEnabled = 1;
	/**
	 * 最大传输数
	 */
	private int mGaiaBatchCount = 20;
	/**
	 * 间隔秒数
	 */
	private int mGaiaIntervalSecond = 60;
	/**
	 * http请求的返回
	 */
	private GaiaRsp mGaiaRsp;

	RequestConstants.RequestRawResultCallback mCallBackMetaGaia = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse response) {
			if (response != null) {
				try {
					if (response.getResponseCode() == 200) {
						String responseBody = response.getResponseBody();
						MLog.d(TAG, "=====================responseBody="
								+ response.getResponseBody());
						if (responseBody != null) {

							mGaiaRsp = JSON.parseObject(responseBody,
									GaiaRsp.class);
							Message msg = mHandlerMetaGaia
									.obtainMessage(MSG_RESPONSE_SUCCESS);
							mHandlerMetaGaia.sendMessage(msg);
						} else {
							Message msg = mHandlerMetaGaia
									.obtainMessage(MSG_NETWORK_NA);
							mHandlerMetaGaia.sendMessage(msg);
						}
					} else {
						Message msg = mHandlerMetaGaia
								.obtainMessage(MSG_RESPONSE_FAILURE);
						mHandlerMetaGaia.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandlerMetaGaia
							.obtainMessage(MSG_RESPONSE_FAILURE);
					mHandlerMetaGaia.sendMessage(msg);
				}
			} else {
				Message msg = mHandlerMetaGaia.obtainMessage(MSG_NETWORK_NA);
				mHandlerMetaGaia.sendMessage(msg);
			}
		}

	};

	private HandlerMetaGaia mHandlerMetaGaia = null;

	static final int MSG_RESPONSE_SUCCESS = 1;
	static final int MSG_NETWORK_NA = 2;
	static final int MSG_RESPONSE_FAILURE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.d(TAG, "onCreate()");
	    mPageTAG=TAG;
		int extras_tabid = getIntent().getIntExtra("tabid", R.id.tab1);
		
		/***基础属性**/
		mHandlerMetaGaia = new HandlerMetaGaia(mActivity);
	

		// 设定channel
		AnalyticsConfig.setChannel(MainApplication.getmChannelName());

		mFragmentManager = getSupportFragmentManager();
		/**
		 * 向fragment添加回退栈监听
		 */
		mFragmentManager
				.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

					@Override
					public void onBackStackChanged() {
						//当backstack改变时会回调
						Toast.makeText(mContext, "Stack changed", 1000).show();
						
					}
				});
		initView();
		switchTab(extras_tabid);
		/****友盟**/
		PushAgent mPushAgent = PushAgent.getInstance(AppUtils.getAppContext());
		//开启推送
		mPushAgent.setDebugMode(true);
		mPushAgent.enable();
		MLog.d(TAG, " push is enable=" + mPushAgent.isEnabled()); 
		boolean isRegToUMeng=UmengRegistrar.isRegisteredToUmeng(AppUtils.getAppContext());
		boolean isReg=UmengRegistrar.isRegistered(AppUtils.getAppContext());
		String devicetoken = UmengRegistrar.getRegistrationId(AppUtils.getAppContext());
		MLog.d(TAG, "================devicetoken=" + devicetoken+",isRegToUMeng="+isRegToUMeng+",isReg="+isReg);
		
		/**环信**/
		if (savedInstanceState != null
				&& savedInstanceState
						.getBoolean("account_removed", false)) {
			// 账号已被移除，重新登录
			MLog.d(TAG, "ACCOUNT_REMOVED");
			gotoLogin();
			finish();
			return;
		} else if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict",
						false)) {
			// 账号在别处登录，重新登录
			MLog.d(TAG, "isConflict");
			gotoLogin();
			finish();
			return;
		}
		// 注册一个接收消息的BroadcastReceiver
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);

		// 注册一个监听连接状态的listener
		connectionListener = new MyConnectionListener();
		EMChatManager.getInstance().addConnectionListener(
				connectionListener);
		EMChat.getInstance().setAppInited();
		if (getIntent().getBooleanExtra("conflict", false)
				&& !isConflictDialogShow) {
			
			showConflictDialog();
		} else if (getIntent().getBooleanExtra(
				"account_removed", false)
				&& !isAccountRemovedDialogShow) {
			showAccountRemovedDialog();
		}

		getMetaDataGaia();
		startUpgradeService();
		
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MLog.d(TAG, "onResume()========isConflict="+isConflict);
		if (!isConflict || !isCurrentAccountRemoved) {
			updateUnreadLabel();
			EMChatManager.getInstance().activityResumed();
		}
		
		
		boolean lInquiryBack=PrefsUtils.getBooleanValue(this, "inquiry_ok_back");
		if(lInquiryBack){
			int extras_tabid = getIntent().getIntExtra("tabid", R.id.tab1);
			switchTab(extras_tabid);
			PrefsUtils.setBooleanValue(this, "inquiry_ok_back",false);
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("conflict", false)
				&& !isConflictDialogShow) {
			showConflictDialog();
		} else if (intent.getBooleanExtra(
				"account_removed", false)
				&& !isAccountRemovedDialogShow) {
			showAccountRemovedDialog();
		}
		
		MLog.d(TAG, "onNewIntent() intent=" + intent.getAction());
		int extras_tabid = intent.getIntExtra("tabid", R.id.tab1);
		switchTab(extras_tabid);
	}

	/**
	 * 初始化主UI界面
	 */
	private void initView() {
		setContentView(R.layout.main_tab_layout);
		mSpaceHomeFragement = new SpaceHomeFragement();
		mInquiryWideFragment = new InquiryWideFragment();
		mChatAllHistoryFragment = new ChatAllHistoryFragment();
		mWodeFragment = new WodeFragment();

		mFragments = new BaseFragment[] { mSpaceHomeFragement,
				mInquiryWideFragment, mChatAllHistoryFragment,
				mWodeFragment };
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_tab);
		mTabs = new Button[4];
		mTabs[0] = (Button) findViewById(R.id.tab1);
		mTabs[1] = (Button) findViewById(R.id.tab4);
		mTabs[2] = (Button) findViewById(R.id.tab2);
		mTabs[3] = (Button) findViewById(R.id.tab3);
		View view = mTabs[2];
		mBadgeIM = new BadgeView(mActivity, view);

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.d(TAG, "onCheckedChanged...checkedId" + checkedId);
				switchTab(checkedId);
			}
		});
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, mSpaceHomeFragement)
				.show(mSpaceHomeFragement).commit();
		this.mCurrentTabIndex = 0;
	}

	/**
	 * button点击事件
	 * 
	 * @param view
	 */
	public void onTabClicked(View view) {
		switchTab(view.getId());

		switch (view.getId()) {
		case R.id.tab1:
			break;
		case R.id.tab4:
			break;
		case R.id.tab2:

			if (mChatAllHistoryFragment != null
					&& mChatAllHistoryFragment.isResumed()) {
			

			mChatAllHistoryFragment.refresh();
			}
			break;
		case R.id.tab3:
			break;

		default:
			break;
		}

	}

	/**
	 * 切换到指定的tab，显示Fragment
	 * 
	 * @param tabid
	 */
	private void switchTab(int tabid) {

		int index = 0;
		switch (tabid) {
		case R.id.tab1:
			index = 0;
			EaEvent eaEvent = AppUtils.getClickEvent(getApplicationContext(),
					"c_home_home");
			AnalyticsManager.getInstance(getApplicationContext())
					.onClickEvent(eaEvent, "Home_home");
			break;
		case R.id.tab4:
			index = 1;
			EaEvent inquiryEvent = AppUtils.getClickEvent(getApplicationContext(),
					"c_home_inquiry");
			AnalyticsManager.getInstance(getApplicationContext())
					.onClickEvent(inquiryEvent, "Home_Inquiry");
			break;
		case R.id.tab2:
			index = 2;
			EaEvent messageEvent = AppUtils
					.getClickEvent(getApplicationContext(),
							"c_home_messagecenter");
			AnalyticsManager.getInstance(getApplicationContext()).onClickEvent(
					messageEvent, "Home_Messagecenter");
			// 到消息中心时 在没有登陆的情况下就要先登录。
			if (UserManager.getInstance().getUser() == null) {
				Intent intent = ActivityFactory.getActivity(2);
				intent.putExtra("from", 3);
				UISwitcher.goForward(mActivity, intent);
				return;
			}
			break;
		case R.id.tab3:
			index = 3;
			EaEvent myEvent = AppUtils.getClickEvent(getApplicationContext(),
					"c_home_my");
			AnalyticsManager.getInstance(getApplicationContext())
					.onClickEvent(myEvent, "Home_My");
			break;
		default:
			break;
		}
		// 如果已经是当前tab就不做处理
		if (mCurrentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			mFragments[mCurrentTabIndex].onHide();
			trx.hide(mFragments[mCurrentTabIndex]);
			if (!mFragments[index].isAdded()) {
				trx.add(R.id.fragment_container, mFragments[index]);
			}
			trx.show(mFragments[index]).commit();
			if(mFragments[index].isResumed()){
				mFragments[index].onShow();
			}
		}
		// 取消上一个tab的选中状态
		mTabs[mCurrentTabIndex].setSelected(false);
		// 把当前tab设为选中状态
		mTabs[index].setSelected(true);
		mCurrentTabIndex = index;
	}

	/**
	 * 跳到登录页面
	 */
	private void gotoLogin() {
		Intent intent = ActivityFactory.getActivity(2);
		UISwitcher.goForward(mActivity, intent);
		
	}

	/**
	 * 升级服务
	 */
	private void startUpgradeService() {
		try {
			Intent intent = ActivityFactory.getActivity(7);
			intent.putExtra("from", 1);
			startService(intent);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求Gaia配置
	 */
	private void getMetaDataGaia() {
		MediaHttpClient client = MediaHttpClient.getInstance(mActivity);
		client.getMetaGaia(mCallBackMetaGaia);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res=true;
		// 首页能回退时先回退，否则按两次返回键退出
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCurrentTabIndex != 0 || !mSpaceHomeFragement.gobackPage()) {

				if (mExitCount == 0) {
					mExitCount = 1;
					AppUtils.toastShort(mContext, R.string.exit_msg);
				} else {
					mExitCount = 0;
					res= super.onKeyDown(keyCode, event);
				}
			}
		} else {
			res= super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isConflict", isConflict);
		outState.putBoolean("account_removed",
				isCurrentAccountRemoved);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 清理与环信相关的资源
		try {
			unregisterReceiver(msgReceiver);
		} catch (Exception e) {
		}
		if (connectionListener != null) {
			EMChatManager.getInstance().removeConnectionListener(
					connectionListener);
			connectionListener = null;
		}
		if (conflictBuilder != null) {

			conflictBuilder.create().dismiss();
			conflictBuilder = null;
		}
	}

	/**
	 * 更新未读消息数
	 */
	public void updateUnreadLabel() {
		int count = getUnreadMsgCountTotal();
		MLog.d(TAG, "---------------updateUnreadLabel="+count);
		if (count > 0) {
			mBadgeIM.setText(String.valueOf(count));
			// 设置显示位置
			mBadgeIM.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			
			int mtop = AppUtils.dip2px(mContext, 10);
			int mright = AppUtils.dip2px(mContext, 30);
			mBadgeIM.setBadgeMargin(mright, mtop);
			mBadgeIM.show();
		} else {
			mBadgeIM.hide();
		}
	}

	/**
	 * 获取未读消息数（新消息+系统）
	 * 
	 * @return
	 */
	public int getUnreadMsgCountTotal() {
		int unreadMsgCountTotal = 0;
		unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		int umreadSysMsgCount = SysMsgManager.getInstance(mContext)
				.getUnreadCount();
		unreadMsgCountTotal = unreadMsgCountTotal + umreadSysMsgCount;
		return unreadMsgCountTotal;
	}

	/**
	 * 环信服务器冲突时的处理
	 */
	private void showConflictDialog() {
		isConflictDialogShow = true;
		ETHXSDKHelper.getInstance().logout(null);
		String st = getResources().getString(R.string.Logoff_notification);
		if (!isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(
							MainTabActivity.this);
				conflictBuilder.setTitle(st);
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								conflictBuilder = null;
								gotoLogin();
							}
						});
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				isConflict = true;
			} catch (Exception e) {
				EMLog.e(TAG,
						"---------color conflictBuilder error" + e.getMessage());
			}

		}
	}

	/**
	 * 环信账号被移除时的处理
	 */
	private void showAccountRemovedDialog() {
		isAccountRemovedDialogShow = true;
		ETHXSDKHelper.getInstance().logout(null);
		String st5 = getResources().getString(R.string.Remove_the_notification);
		if (!isFinishing()) {
			try {
				if (accountRemovedBuilder == null)
					accountRemovedBuilder = new AlertDialog.Builder(
							MainTabActivity.this);
				accountRemovedBuilder.setTitle(st5);
				accountRemovedBuilder.setMessage(R.string.em_user_remove);
				accountRemovedBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								accountRemovedBuilder = null;
								gotoLogin();
							}
						});
				accountRemovedBuilder.setCancelable(false);
				accountRemovedBuilder.create().show();
				isCurrentAccountRemoved = true;
			} catch (Exception e) {
				EMLog.e(TAG, "---------color userRemovedBuilder error"
						+ e.getMessage());
			}

		}
	}

	/**
	 * 新消息广播接收者
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("from");
			// 消息id（每条消息都会生成唯一的一个id，目前是SDK生成）
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			if (message == null) {
				return;
			}
			if (ChatActivity.activityInstance != null) {
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					//群组消息 如果正在和此群组聊天，则不提示
					if (message.getTo().equals(
							ChatActivity.activityInstance.getToChatUsername()))
						return;
				} else {
					//from是userid
					if (from.equals(ChatActivity.activityInstance
							.getToChatUsername())) {
						return;
					}
				}
			}

			// 中止广播，否则在ChatActivity中会收到这个广播
			abortBroadcast();

			notifyNewMessage(message);
			// 刷新bottom bar消息未读数
			updateUnreadLabel();
			if (mCurrentTabIndex == 2) {
				// 当前页面如果为聊天历史页面，刷新此页面
				if (mChatAllHistoryFragment != null) {
					mChatAllHistoryFragment.refresh();
				}
			}

		}
	}

	/**
	 * 连接监听listener
	 * 
	 */
	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					MLog.d(TAG, "EMConnectionListener oConnected");
				}

			});
		}

		@Override
		public void onDisconnected(final int error) {
			getResources().getString(
					R.string.Less_than_chat_server_connection);
			final String st2 = getResources()
					.getString(R.string.the_current_network);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (error == -1023) {
						// 显示帐号已经被移除
						showAccountRemovedDialog();
					} else if (error == -1014) {
						// 显示帐号在其他设备登录
						showConflictDialog();
					} else {
						MLog.d(TAG, "EMConnectionListener onDisconnected");
						if (!NetUtils.hasNetwork(MainTabActivity.this))
							AppUtils.toastShort(mContext,st2);
					}
				}

			});
		}

	}
	



	class HandlerMetaGaia extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerMetaGaia(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = mOuter.get();
			switch (msg.what) {
			case MSG_RESPONSE_SUCCESS: {
				MLog.d(TAG, "MSG_RESPONSE_SUCCESS");
				if (mGaiaRsp != null && mGaiaRsp.getItems() != null
						&& mGaiaRsp.getItems().size() > 0) {

					for (KeyValueInt kv : mGaiaRsp.getItems()) {
						if (kv.getKey().equals("enabled"))
							mGaiaEnabled = kv.getValue();
						if (kv.getKey().equals("batchCount"))
							mGaiaBatchCount = kv.getValue();
						if (kv.getKey().equals("intervalSecond"))
							mGaiaIntervalSecond = kv.getValue();

					}
					// 把gaia数据带入性能分析配置中
					AnalyticsManager
							.getInstance(getApplicationContext())
							.setSettings(mGaiaEnabled, mGaiaBatchCount,
									mGaiaIntervalSecond);
				}

				break;
			}

			case MSG_NETWORK_NA: {
				MLog.d(TAG, "MSG_NETWORK_NA");
				break;
			}

			case MSG_RESPONSE_FAILURE: {
				MLog.d(TAG, "MSG_RESPONSE_FAILURE");
				break;

			}

			default:
				break;
			}

		}

	}
	/**
	 * 询价及供应搜索城市
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);  
	    switch (requestCode) {  
	    	case 100:
		        if(data!=null){  
		        	this.mInquiryWideFragment.setCityData(data); 
		        }  
		        break;
	    	case 101:
		        if(data!=null){  
		        	this.mInquiryWideFragment.setData(data); 
		        }  
		        break;
	        default:  
	            break;  
	    }  
	} 
}

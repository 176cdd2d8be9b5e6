/*
 * Shows a wallet screen with the balance and total cash-back at the top and a paged list of
 * account transactions below. The balance comes from an intent extra when one is present,
 * otherwise from a network call. Transaction pages are requested 20 at a time by offset, and each
 * page either replaces the list (refresh) or is appended to it (load more). Both network callbacks
 * parse JSON into activity fields and post message codes 1 (success), 2 (no response) or 3
 * (failure) to two handlers, which update the views. mRefresh and mCurrentOffSet are set before
 * each detail request and tell the detail handler whether to replace or append.
 */
package com.brarorio.brarorio.wode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.user.AccountDetailDataRsp;
import com.brarorio.brarorio.user.AccountDetailRsp;
import com.brarorio.brarorio.user.AccountRsp;
import com.brarorio.brarorio.user.UserHttpClient;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.utils.DateUtils;
import com.brarorio.widget.TitleBarView;
import com.brarorio.widget.XListView;

import flexjson.JSONDeserializer;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MyMoneyPackage extends BaseActivity implements View.OnClickListener {
	private Button mApplayMoney;
	private TextView mAccountTotalMoney;
	private TextView mAccountMoney;
	private XListView mListView;
	private DetailMoneyAdapter mAdapter;
	private TextView mNoData;
	/**
	 * Rows the adapter shows: replaced on refresh and grown by appending on load more. Null or
	 * empty shows the no-data text instead of the list.
	 */
	private AccountDetailDataRsp[] mDetailData;
	/**
	 * Last parsed page, written by the detail callback and read by the detail handler. It keeps
	 * its previous value when a 200 response has a blank body.
	 */
	private AccountDetailRsp mAccountDetailRsp;
	/**
	 * Offset sent with each detail request: 0 on refresh, otherwise the number of rows already
	 * held, so with 20 rows loaded the next request asks for limit 20, offset 20.
	 */
	private int mCurrentOffSet = 0;
	private final int mLimitPage = 20; // 每页加载条数
	private boolean mRefresh = true; // true：刷新；false：加载更多。 
	public static final String EVENT_MONEY_FLOAT = "event_money_float";
	public static final int REQUEST_FETCH_MONEY = 1;
	private HandlerAccountMoney mHandlerAccountMoney = null;
	private AccountRsp mAccountRsp; // 账户余额 与 总现金返还
	/**
	 * Set by setAccountMoney and sent as the "account_money" extra when the withdraw screen opens,
	 * with null sent as 0.
	 */
	private Float mBlanceMoney; // 帐户余额
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_money_package);
		initTitle();
		initView();
		
		// Both handlers must exist before any request starts, because the callbacks post straight
		// to them.
		mHandlerAccountMoney = new HandlerAccountMoney(this);
		mHandlerDetailAccountMoney = new HandlerAccountDetailMoney(this);
		mAccountRsp = (AccountRsp) getIntent().getSerializableExtra(EVENT_MONEY_FLOAT);
		// An account object passed in by the launching intent is shown directly, and the balance
		// request is skipped.
		if (mAccountRsp == null) {
			getAccountMoney();
		} else {
			setAccountMoney();
		}
		// The first page is always fetched, using the field defaults offset 0 and refresh mode.
		getAccountDetailMoney();
	}
	
	private void initTitle(){
		TitleBarView lTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		lTitleBarView.setLeftBtnTitle("");
		Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
		// Bounds are set to the drawable's minimum size so it has a non-empty area when drawn.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		lTitleBarView.setLeftBtnDrawable(drawable,null,null,null);
		
       lTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Logs an analytics click event before leaving the screen.
                EaEvent lEvent = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_return_back");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(lEvent, "Return_back");
				UISwitcher.goBack(mActivity);
			}
		});
       lTitleBarView.setTitle("我的钱包");
	}
	
	private void initView() {
		mApplayMoney = (Button) findViewById(R.id.apply_fetch_money);
		mApplayMoney.setOnClickListener(this);
		mAccountMoney = (TextView) findViewById(R.id.account_number);
		mAccountTotalMoney = (TextView) findViewById(R.id.package_count);
		mNoData = (TextView) findViewById(R.id.no_data_detail);
		mListView = (XListView) findViewById(R.id.detail_package_list);
		mListView.setPullRefreshEnable(true);
		// Load more stays off until a page reports a total count larger than the rows received.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new RefreshAndLoadMoew());
		mAdapter = new DetailMoneyAdapter();
		mListView.setAdapter(mAdapter);
	}

	private void setAccountMoney() {
		if (mAccountRsp != null) {
			 mBlanceMoney = mAccountRsp.getBalance(); 
			// A missing or zero balance shows "0" and disables the withdraw button with gray
			// styling. Any non-zero value, for example 12.5, shows "12.5" and enables the button
			// with green styling.
			if (mBlanceMoney != null && mBlanceMoney.floatValue() != 0) {
				mAccountMoney.setText(String.valueOf(mBlanceMoney.floatValue()));
				mApplayMoney.setBackgroundResource(R.drawable.coner_4_white_green);
				mApplayMoney.setTextColor(mContext.getResources().getColor(R.color.main_hl_r));
				mApplayMoney.setEnabled(true);
			} else {
				mAccountMoney.setText("0");
				mApplayMoney.setBackgroundResource(R.drawable.coner_4_withe_gray);
				mApplayMoney.setTextColor(mContext.getResources().getColor(R.color.text_mid_gray));
				mApplayMoney.setEnabled(false);
			}
			// The cash-back total follows the same zero-or-missing rule but does not touch the
			// button.
			Float lTotalMoney = mAccountRsp.getCashBackAmount();
			if (lTotalMoney != null && lTotalMoney.floatValue() != 0) {
				mAccountTotalMoney.setText(String.valueOf(lTotalMoney.floatValue()));
			} else {
				mAccountTotalMoney.setText("0");
			}
		}
		
	}
	
	private void setAccountDetailMoney(){
		// Switches between the no-data text and the list. The adapter is notified only when there
		// are rows.
		if (mDetailData == null || mDetailData.length < 1) {
			mNoData.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mNoData.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void stopListLoading() {
		// Ends whichever list indicator matches the mode of the pending request; the detail
		// handler uses it on failure paths.
		if (mRefresh) {
			mListView.stopRefresh();
		} else {
			mListView.stopLoadMore();
		}
	}
	
	private void getAccountMoney() {
		UserHttpClient client = UserHttpClient.getInstance(mContext);
		client.getUserAccountMoney(mCallBackAccountMoney);
	}
	
	private void getAccountDetailMoney(){
		// Both callbacks post what=1 to mParentHandler first thing on every response, whatever its
		// outcome.
		showProgressDialog();
		UserHttpClient client = UserHttpClient.getInstance(mContext);
		client.getUserAccountDetailMoney(String.valueOf(mLimitPage), String.valueOf(mCurrentOffSet), mCallBackDetailAccountMoney);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_fetch_money:
			EaEvent lEvent = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_return_apply");
			AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(lEvent, "Return_apply");
			// The request code lets onActivityResult reload the data once that screen returns.
			Intent intent = ActivityFactory.getActivity(53);
			intent.putExtra("account_money", mBlanceMoney==null ? 0 : mBlanceMoney.floatValue());
			mActivity.startActivityForResult(intent, REQUEST_FETCH_MONEY);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_FETCH_MONEY:
			// Any result for this request code, whatever its resultCode, reloads the balance and
			// then the first page in refresh mode, so the list is replaced rather than appended.
			getAccountMoney();
			mCurrentOffSet = 0;
			mRefresh = true;
			getAccountDetailMoney();
			break;

		default:
			break;
		}
	}
	
	// 消息码：1 成功，2 网络异常，3 请求失败
	RequestConstants.RequestRawResultCallback mCallBackAccountMoney = new RequestConstants.RequestRawResultCallback() {
		@Override
		public void onRequestRawResult(EtResponse rawResult) {
			mParentHandler.sendMessage(mParentHandler.obtainMessage(1));
			// A null response is treated as no network answer and posts code 2.
			if (rawResult == null) {
				Message msg = mHandlerAccountMoney.obtainMessage(2);
				mHandlerAccountMoney.sendMessage(msg);
			} else if (rawResult.getResponseCode() == 200) {
				String result = rawResult.getResponseBody();
				// A blank 200 body keeps the previous mAccountRsp and still posts success, so the
				// old values are painted again.
				if (result != null && result.trim().length() > 0) {
					try {
						mAccountRsp = new JSONDeserializer<AccountRsp>()
								.deserialize(result, AccountRsp.class);
					} catch (Exception e) {
						Message msg = mHandlerAccountMoney.obtainMessage(3);
						Bundle data = new Bundle();
						data.putInt("failureCode", rawResult.getResponseCode());
						data.putString("failureReason", "数据解析异常，请稍后再试!");
						msg.setData(data);
						mHandlerAccountMoney.sendMessage(msg);
						return;
					} 
				}
				Message msg = mHandlerAccountMoney.obtainMessage(1);
				mHandlerAccountMoney.sendMessage(msg);
			} else {
				// For a non-200 response the reason comes from the body's "message" field; a body
				// without that field sends an empty reason string.
				String result = rawResult.getResponseBody();
				String rspMsg = "";
				try {
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj.has("message")) {
						rspMsg = jsonObj.getString("message");
					}
				} catch (Exception e) {
					// An unparseable error body posts code 3 with no Bundle, so getData returns an
					// empty one and the handler shows the generic response_error text.
					Message msg = mHandlerAccountMoney.obtainMessage(3);
					mHandlerAccountMoney.sendMessage(msg);
					return;
				}
				Message msg = mHandlerAccountMoney.obtainMessage(3);
				Bundle data = new Bundle();
				data.putInt("failureCode", rawResult.getResponseCode());
				data.putString("failureReason", rspMsg);
				msg.setData(data);
				mHandlerAccountMoney.sendMessage(msg);
			}

		}

	};
	
	private HandlerAccountDetailMoney mHandlerDetailAccountMoney = null;
	
	RequestConstants.RequestRawResultCallback mCallBackDetailAccountMoney = new RequestConstants.RequestRawResultCallback() {
		
		@Override
		public void onRequestRawResult(EtResponse rawResult) {
			mParentHandler.sendMessage(mParentHandler.obtainMessage(1));
			if (rawResult == null) {
				Message msg = mHandlerDetailAccountMoney.obtainMessage(2);
				mHandlerDetailAccountMoney.sendMessage(msg);
			} else if (rawResult.getResponseCode() == 200) {
				String result = rawResult.getResponseBody();
				if (result != null && result.trim().length() > 0) {
					try {
						mAccountDetailRsp = new JSONDeserializer<AccountDetailRsp>().deserialize(result, AccountDetailRsp.class);
					} catch (Exception e) {
						Message msg = mHandlerDetailAccountMoney.obtainMessage(3);
						Bundle data = new Bundle();
						data.putInt("failureCode", rawResult.getResponseCode());
						data.putString("failureReason", "数据解析异常，请稍后再试!");
						msg.setData(data);
						mHandlerDetailAccountMoney.sendMessage(msg);
						return;
					} 
				}
				// Success is sent only if some page was parsed now or earlier; a blank body on the
				// very first response gives null and code 3.
				Message msg = mHandlerDetailAccountMoney.obtainMessage(mAccountDetailRsp == null ? 3 : 1);
				mHandlerDetailAccountMoney.sendMessage(msg);
			} else {
				String result = rawResult.getResponseBody();
				String rspMsg = "";
				try {
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj.has("message")) {
						rspMsg = jsonObj.getString("message");
					}
				} catch (Exception e) {
					Message msg = mHandlerDetailAccountMoney.obtainMessage(3);
					mHandlerDetailAccountMoney.sendMessage(msg);
					return;
				}
				Message msg = mHandlerDetailAccountMoney.obtainMessage(3);
				Bundle data = new Bundle();
				data.putInt("failureCode", rawResult.getResponseCode());
				data.putString("failureReason", rspMsg);
				msg.setData(data);
				mHandlerDetailAccountMoney.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and may update views.
	 * The activity is held through a weak reference.
	 */
	class HandlerAccountMoney extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerAccountMoney(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity outer = mOuter.get();
			switch (msg.what) {
			case 1:
				((MyMoneyPackage) outer).setAccountMoney();
				break;
			case 2:
				AppUtils.toastShort(outer, R.string.network_na);
				break;
			case 3:
				String mstr = msg.getData().getString("failureReason");
				if (mstr == null) {
					AppUtils.toastShort(outer, R.string.response_error);
				} else {
					AppUtils.toastShort(outer, mstr);
				}
				break;
			}
		}
	}
	
	class HandlerAccountDetailMoney extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerAccountDetailMoney(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity outer = mOuter.get();
			switch (msg.what) {
			case 1:
				// Refresh replaces the rows with this page. Load more is enabled only while the
				// server's count exceeds the rows held: count 45 with 20 rows enables it, count 15
				// with 15 rows disables it.
				if (((MyMoneyPackage) outer).mRefresh) {
					((MyMoneyPackage) outer).mListView.stopRefresh();
					((MyMoneyPackage) outer).mDetailData = ((MyMoneyPackage)outer).mAccountDetailRsp.getData();
					int lCountNumber =  ((MyMoneyPackage)outer).mAccountDetailRsp.getCount();
					 if (lCountNumber > (((MyMoneyPackage) outer).mDetailData == null ? 0 : ((MyMoneyPackage) outer).mDetailData.length)) {
						 ((MyMoneyPackage) outer).mListView.setPullLoadEnable(true);
					 } else {
						 ((MyMoneyPackage) outer).mListView.setPullLoadEnable(false);
					 }
					 
				} else {
					((MyMoneyPackage) outer).mListView.stopLoadMore();
					// Load more copies the old rows and then the new page into one new array. For
					// example, 20 old rows plus 20 new ones give 40, with the new rows at indexes
					// 20 to 39.
					AccountDetailDataRsp[] lData = ((MyMoneyPackage) outer).mAccountDetailRsp.getData();
					if (lData != null && lData.length >= 1 ) {
						AccountDetailDataRsp[] lTemp = new AccountDetailDataRsp[((MyMoneyPackage) outer).mDetailData.length + lData.length]; 
						System.arraycopy(((MyMoneyPackage) outer).mDetailData, 0, lTemp, 0, ((MyMoneyPackage) outer).mDetailData.length);
						System.arraycopy(lData, 0, lTemp, ((MyMoneyPackage) outer).mDetailData.length, lData.length);
						((MyMoneyPackage) outer).mDetailData = lTemp;
						int lCountNumber =  ((MyMoneyPackage)outer).mAccountDetailRsp.getCount();
						 // After appending, load more stays enabled while the count is at least
						 // the number of rows now held.
						 if (lCountNumber >= ((MyMoneyPackage) outer).mDetailData.length) {
							 ((MyMoneyPackage) outer).mListView.setPullLoadEnable(true);
						 } else {
							 ((MyMoneyPackage) outer).mListView.setPullLoadEnable(false);
						 }
					} else {
						// 没有更多数据时不刷新列表
						break;
					}
				}
				((MyMoneyPackage) outer).setAccountDetailMoney();
				break;
			// On failure the spinner matching the current mode is ended before the toast, so the
			// list does not stay in a loading state.
			case 2:
				((MyMoneyPackage) outer).stopListLoading();
				AppUtils.toastShort(outer, R.string.network_na);
				break;
			case 3:
				((MyMoneyPackage) outer).stopListLoading();
				String mstr = msg.getData().getString("failureReason");
				if (mstr == null) {
					AppUtils.toastShort(outer, R.string.response_error);
				} else {
					AppUtils.toastShort(outer, mstr);
				}
				break;
			}
		}
	}
	
	class RefreshAndLoadMoew implements XListView.IXListViewListener{

		@Override
		public void onRefresh() {
			 // Refresh restarts at offset 0 so the handler replaces the rows.
			 mCurrentOffSet = 0;
			 mRefresh = true;
			 getAccountDetailMoney();
		}

		@Override
		public void onLoadMore() {
			// Load more starts after the rows already held and switches the handler to append
			// mode.
			mCurrentOffSet = mDetailData == null ? 0 : mDetailData.length;
			mRefresh = false;
			getAccountDetailMoney();
		}
		
	}
	
	class DetailMoneyAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// The adapter reads mDetailData directly, so it only reflects a new array after
			// notifyDataSetChanged.
			return mDetailData == null ? 0 : mDetailData.length;
		}

		@Override
		public Object getItem(int position) {
			return mDetailData == null ? null : mDetailData[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A row is inflated only when there is no recycled view or it has no holder tag;
			// otherwise the holder in the tag is reused.
			if (convertView == null || convertView.getTag() == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.detail_money_list_item, null);
				viewHolder.mDetailDes = (TextView) convertView.findViewById(R.id.detail_money_des);
				viewHolder.mDetailId = (TextView) convertView.findViewById(R.id.detail_money_id);
				viewHolder.mDetailDate = (TextView) convertView.findViewById(R.id.detail_money_date);
				viewHolder.mDetailPrice = (TextView) convertView.findViewById(R.id.detail_money);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			AccountDetailDataRsp lData = (AccountDetailDataRsp) getItem(position);
			if (lData != null) {
				viewHolder.mDetailDes.setText(lData.getDescription());
				viewHolder.mDetailId.setText("流水号: " + lData.getRefId());
				// The UTC timestamp is formatted by DateUtils.getyyyyMMdd.
				viewHolder.mDetailDate.setText(DateUtils.getyyyyMMdd(lData.getAuditCreateDatetimeUtc().longValue()));
				// The type is matched case-insensitively by substring. "deposit" shows in black
				// with "+¥". "withdraw" shows in red with "-¥" and the absolute amount, so -30.0
				// shows "-¥30.0". Any other type leaves the price text and color untouched.
				String lType = lData.getTxnType().toLowerCase();
				if (lType.contains("deposit")) {
					viewHolder.mDetailPrice.setTextColor(mContext.getResources().getColor(R.color.deep_black));
					viewHolder.mDetailPrice.setText("+¥" + lData.getAmount()
							.floatValue());
				} else if (lType.contains("withdraw")){
					viewHolder.mDetailPrice.setTextColor(mContext.getResources().getColor(R.color.brarorio_red));
					viewHolder.mDetailPrice.setText("-¥" + Math.abs(lData.getAmount()
							.floatValue()));
				}
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView mDetailDes;
			TextView mDetailId;
			TextView mDetailDate;
			TextView mDetailPrice;
		}
		
	}
	
	

}

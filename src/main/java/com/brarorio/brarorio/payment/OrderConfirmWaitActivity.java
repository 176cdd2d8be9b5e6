/*
 * Order confirmation screen that loads one order and a confirmation note through SpaceDetailClient
 * and renders status, buyer, date, duration and action buttons. onCreate reads the order id, wires
 * the title bar and views, and requests the "confirmNote" metadata. onResume passes mQueryOrder
 * and mHandler to Utils.chechLoadOver, and mHandler fetches the order on message 9000. Each
 * network callback deserializes JSON into a field, then posts 1 for success, 2 for no response or
 * 3 for a non-200 code to its own Handler, which updates the views. Buttons lead to payment, the
 * web order detail, an activity given the place id and name, a phone dialog or the refund rules.
 */
package com.brarorio.brarorio.payment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.utils.DateUtils;
import com.brarorio.utils.Utils;
import com.brarorio.widget.TitleBarView;

import flexjson.JSONDeserializer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderConfirmWaitActivity extends BaseActivity implements
		View.OnClickListener {
	private RequestOrderInitHandler mOrderIdInformationHandler;
	private BackmoneyRuleHander mMetaDataHandler;
	/**
	 * Written by mMetaDataCallback just before it posts message 1, then read by
	 * BackmoneyRuleHander.
	 */
	private MetaDataRsp mMeataData;

	/**
	 * Starts as the Intent extra; refreshUI overwrites it with the id in each order response, and
	 * the refresh, payment and detail actions all use the latest value.
	 */
	private String mOrderID;

	public static final String EVENT_ORDER_ID = "order_id";
	/**
	 * Local web asset route; lookForOrderDetail appends the order id and a "&t=" parameter
	 * carrying the creation time.
	 */
	private static final String orderDetailURL = "file:///android_asset/web/index.html#/order/detail/?etPage=orderDetail&etTransition=push&id=";

	private LinearLayout mWaitConfirm;
	private TextView mPlaceName;
	private TextView mSpaceName;
	private TextView mOrderNumber;
	private TextView mOrderState;
	private TextView mOrderBuyerName;
	private TextView mOrderBuyerPhone;
	private TextView mOrderDate;
	private TextView mOrderDur;
	private TextView mOrderDes;
	private Button mQueryOrder;
	private Button mGoTopPay;

	/**
	 * Null until the first successful order fetch, which is why the place-name and query-order
	 * clicks check it before use.
	 */
	private OrderInFormationRes mOrderInFormationResForInit;

	/**
	 * Refund and change policy from the last order fetch; the rule dialog falls back to a string
	 * resource when this is null or blank.
	 */
	private String mTgRules;

	private LinearLayout mBottomLayout;

	/**
	 * Keeps the value found in the first metadata item; if no items arrive it stays null and the
	 * description view is shown empty.
	 */
	private String mOrderDesText;

	// Message 9000 triggers a reload of the order information
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 9000:
				// The dialog is hidden by RequestOrderInitHandler whatever code arrives, but a 200
				// response with a null body posts nothing and leaves it showing.
				showProgressDialog();
				SpaceDetailClient.getInstance(OrderConfirmWaitActivity.this)
				.getServeForPayResult(mOrderID,
						mOrderIdInformationCallBack);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_confirm_wait);

		if (getIntent() != null) {

			mOrderID = getIntent().getStringExtra(EVENT_ORDER_ID);
		}

		// Both handlers must exist before any request is sent, since the callbacks post to them
		// without null checks.
		mOrderIdInformationHandler = new RequestOrderInitHandler();
		mMetaDataHandler = new BackmoneyRuleHander();
		initTitle();
		initView();
		getmetaData();

	}

	private void getmetaData() {

		SpaceDetailClient client = SpaceDetailClient.getInstance(this);
		client.getBackmoneyRuleData("confirmNote", mMetaDataCallback);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Runs on every resume, so the order view is re-requested each time the screen returns to
		// the foreground.
		requestOrderIdInformation();
	}

	public void requestOrderIdInformation() {

		Utils.chechLoadOver(mQueryOrder, mHandler);
	}

	private void initView() {

		mWaitConfirm = (LinearLayout) findViewById(R.id.wait_confirm);
		mPlaceName = (TextView) findViewById(R.id.place_name);
		mPlaceName.setOnClickListener(this);
		mSpaceName = (TextView) findViewById(R.id.space_name);
		mOrderNumber = (TextView) findViewById(R.id.order_id);
		mOrderState = (TextView) findViewById(R.id.order_state);
		mOrderBuyerName = (TextView) findViewById(R.id.order_buyer_name);
		mOrderBuyerPhone = (TextView) findViewById(R.id.order_buyer_phone);
		mOrderDate = (TextView) findViewById(R.id.order_buyer_date);
		mOrderDur = (TextView) findViewById(R.id.order_buyer_disturbuit);
		mOrderDes = (TextView) findViewById(R.id.order_des);

		mQueryOrder = (Button) findViewById(R.id.query_order);
		mQueryOrder.setOnClickListener(this);

		Button lRightBtn = (Button) findViewById(R.id.lx_ke);
		lRightBtn.setOnClickListener(this);

		mGoTopPay = (Button) findViewById(R.id.go_to_pay);
		mGoTopPay.setOnClickListener(this);

		TextView lTgDes = (TextView) findViewById(R.id.tg_rule);
		lTgDes.setOnClickListener(this);

		mBottomLayout = (LinearLayout) findViewById(R.id.two_button_layout);

	}

	private void refreshUI() {

		mOrderID = mOrderInFormationResForInit.getOrderId();
		String lOrderType = mOrderInFormationResForInit.getOrderType();

		// Button choice applies only to orders that are not ONSITEPAY; for those, the visibility
		// set by the layout or an earlier refresh stays. A confirmed order shows only the pay
		// button, and any other status shows the two-button bar.
		if (!"ONSITEPAY".equals(lOrderType)) {
			if ("CONFIRMED".equals(mOrderInFormationResForInit.getOrderStatus())) {
				mGoTopPay.setVisibility(View.VISIBLE);
				mBottomLayout.setVisibility(View.GONE);
			} else {
				mBottomLayout.setVisibility(View.VISIBLE);
				mGoTopPay.setVisibility(View.GONE);
			}
		}
		// Pending, processing and delayed share the waiting colour; a status outside these four
		// branches keeps whatever colour the view already had.
		if ("PENDING".equals(mOrderInFormationResForInit.getOrderStatus())
				|| "PROCESSING".equals(mOrderInFormationResForInit
						.getOrderStatus())
				|| "DELAYED".equals(mOrderInFormationResForInit
						.getOrderStatus())) {
			mOrderState.setTextColor(mContext.getResources().getColor(
					R.color.order_wait));
		} else if ("DECLINED".equals(mOrderInFormationResForInit
				.getOrderStatus())) {
			mOrderState.setTextColor(mContext.getResources().getColor(
					R.color.order_refu));
		} else if ("CONFIRMED".equals(mOrderInFormationResForInit
				.getOrderStatus())) {
			mOrderState.setTextColor(mContext.getResources().getColor(
					R.color.order_confirm));
		} else if ("CANCELLED".equals(mOrderInFormationResForInit
				.getOrderStatus())) {

			mOrderState.setTextColor(mContext.getResources().getColor(
					R.color.order_cancel));
		}
		mOrderState.setText(mOrderInFormationResForInit
				.getOrderStatusDescription());

		mWaitConfirm.setVisibility(View.VISIBLE);
		mPlaceName.setText(mOrderInFormationResForInit.getPlaceName());
		mSpaceName.setText(mOrderInFormationResForInit.getSpaceName());
		mOrderNumber.setText(mOrderInFormationResForInit.getOrderId());
		mOrderBuyerName.setText(mOrderInFormationResForInit.getBuyerName());
		mOrderBuyerPhone.setText(mOrderInFormationResForInit.getBuyerMobile());
		// The event date is used as epoch milliseconds: the same value feeds the yyyyMMdd text and
		// a Calendar used for the weekday name.
		long lCurrentTime = mOrderInFormationResForInit.getEventDate();
		Calendar lCalendar = Calendar.getInstance();
		lCalendar.setTimeInMillis(lCurrentTime);
		mOrderDate.setText(DateUtils.getyyyyMMdd(lCurrentTime) + "  "
				+ DateUtils.getWeek(this, lCalendar));
		mOrderDur.setText(getDay());
		mTgRules = mOrderInFormationResForInit.getRefundChangePolicy();
	}

	/**
	 * Turns the duration in hours into a label. 12 gives half a day, and 24, 48, 72, 96, 120, 144
	 * and 168 get day or week names. Any other value of 24 or more, such as 36 or 200, falls to
	 * the default "一周以上". Values below 24 other than 12 print as hours, so 8 gives "8小时".
	 */
	private String getDay() {
		String day;
		int lLeng = (int) mOrderInFormationResForInit.getEventDuration();
		if ((lLeng == 12) || (lLeng >= 24)) {
			switch (lLeng) {
			case 12:
				day = "半天";
				break;
			case 24:
				day = "一天";
				break;
			case 48:
				day = "二天";
				break;
			case 72:
				day = "三天";
				break;
			case 96:
				day = "四天";
				break;
			case 120:
				day = "五天";
				break;
			case 144:
				day = "六天";
				break;
			case 168:
				day = "一周";
				break;
			default:
				day = "一周以上";
				break;
			}

		} else {
			day = lLeng + "小时";
		}
		return day;
	}

	private void initTitle() {

		TitleBarView lTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		lTitleBarView.setLeftBtnTitle("");
		Drawable drawable = getResources().getDrawable(
				R.drawable.ic_back_title);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		lTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
		lTitleBarView.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				UISwitcher.goBack(mActivity);
			}
		});

		Drawable drawableRight = getResources().getDrawable(R.drawable.iconfont_refresh);
		// The bounds come from the back drawable's minimum size, so both title icons get the same
		// box.
		drawableRight.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		lTitleBarView.setRightBtnDrawable(drawableRight, null, null, null);
		lTitleBarView.setRightBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Manual refresh sends the same request as message 9000 directly, without going
				// through chechLoadOver.
				showProgressDialog();
				SpaceDetailClient.getInstance(OrderConfirmWaitActivity.this)
				.getServeForPayResult(mOrderID,
						mOrderIdInformationCallBack);
				
			}
		});
		lTitleBarView.setTitle("订单确认");
	}

	/**
	 * Deserializes the order JSON with flexjson and posts 1; a non-200 code posts 3 and a null
	 * response posts 2. A 200 with a null body posts nothing.
	 */
	RequestConstants.RequestRawResultCallback mOrderIdInformationCallBack = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse response) {

			if (response != null) {
				if (response.getResponseCode() == 200) {

					String responseBody = response.getResponseBody();

					if (responseBody != null) {

						mOrderInFormationResForInit = new JSONDeserializer<OrderInFormationRes>()
								.deserialize(responseBody,
										OrderInFormationRes.class);
						Message msg = mOrderIdInformationHandler
								.obtainMessage(1);
						mOrderIdInformationHandler.sendMessage(msg);
					}
				} else {

					Message msg = mOrderIdInformationHandler.obtainMessage(3);
					mOrderIdInformationHandler.sendMessage(msg);
				}
			} else {

				Message msg = mOrderIdInformationHandler.obtainMessage(2);
				mOrderIdInformationHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Uses the same result-code scheme as the order callback, but fills mMeataData and posts to
	 * BackmoneyRuleHander.
	 */
	RequestConstants.RequestRawResultCallback mMetaDataCallback = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse response) {

			if (response != null) {
				if (response.getResponseCode() == 200) {

					String responseBody = response.getResponseBody();

					if (responseBody != null) {
						mMeataData = new JSONDeserializer<MetaDataRsp>()
								.deserialize(responseBody, MetaDataRsp.class);
						Message msg = mMetaDataHandler.obtainMessage(1);
						mMetaDataHandler.sendMessage(msg);
					}
				} else {

					Message msg = mMetaDataHandler.obtainMessage(3);
					mMetaDataHandler.sendMessage(msg);
				}
			} else {

				Message msg = mMetaDataHandler.obtainMessage(2);
				mMetaDataHandler.sendMessage(msg);
			}
		}
	};

	class RequestOrderInitHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Hides the progress dialog first for every code, including unknown ones.
			hideProgressDialog();

			switch (msg.what) {
			case 1:

				refreshUI();
				break;
			case 2:
				AppUtils.toastShort(OrderConfirmWaitActivity.this,
						R.string.network_na);
				break;

			case 3:
				AppUtils.toastShort(OrderConfirmWaitActivity.this,
						R.string.response_error);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.place_name:
			if (mOrderInFormationResForInit != null) {
				Intent intent = ActivityFactory
						.getActivity(12);
				intent.putExtra("place_id",
						mOrderInFormationResForInit.getPlaceId());
				intent.putExtra("place_name",
						mOrderInFormationResForInit.getPlaceName());
				UISwitcher.goForward(mActivity, intent);
			}
			break;
		case R.id.go_to_pay:

			goPayActivity();

			break;

		case R.id.query_order:

			if (mOrderInFormationResForInit != null) {

				lookForOrderDetail();
			}

			break;

		case R.id.lx_ke:

			String lPhone = mContext.getResources().getString(R.string.kf_phone);

			AppUtils.showCallPhoneDialog(mActivity, mActivity.getResources()
					.getString(R.string.phone_call_title), lPhone);

			break;
		case R.id.tg_rule:
			// Whitespace-only policy text counts as missing, so the built-in rule string is shown
			// instead.
			if (mTgRules != null && mTgRules.trim().length() >= 1) {

				AppUtils.showConfirmDialog(mActivity, "退改规定", mTgRules);
			} else {
				AppUtils.showConfirmDialog(mActivity, "退改规定",
						R.string.order_exit_rule);
			}
			break;

		}
	}

	class BackmoneyRuleHander extends Handler {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			hideProgressDialog();

			switch (msg.what) {
			case 1:

				// Only the first item is read. HashMap iteration has no fixed order, so with
				// several entries the text kept is whichever value comes last in iteration.
				List<HashMap<String, String>> lData = mMeataData.getItems();

				if (lData != null && lData.size() > 0) {
					HashMap<String, String> lValues = lData.get(0);
					Iterator<Map.Entry<String, String>> iter = lValues.entrySet()
							.iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						mOrderDesText = entry.getValue();

					}
				}
				mOrderDes.setText(mOrderDesText);

				break;

			case 2:

				AppUtils.toastShort(OrderConfirmWaitActivity.this,
						R.string.network_na);
				break;

			case 3:

				AppUtils.toastShort(OrderConfirmWaitActivity.this,
						R.string.response_error);
				break;
			}
		}
	}

	public void goPayActivity() {
		Intent intent = ActivityFactory
				.getActivity(151);
		// Sends whatever mOrderID currently holds, which after a refresh is the server's id, under
		// the "payment" key.
		intent.putExtra("payment", mOrderID);
		UISwitcher.goForward(mActivity, intent);
	}

	private void lookForOrderDetail() {

		// For example, id "A1" with creation time 1700 gives the asset route ending in
		// "id=A1&t=1700".
		String orderURL = orderDetailURL + mOrderID + "&t="
				+ mOrderInFormationResForInit.getCreationDatetime();

		Intent lIntent = ActivityFactory
				.getActivity(64);
		lIntent.putExtra("url", orderURL);
		UISwitcher.goForwardFinish(mActivity, lIntent);

	}

}

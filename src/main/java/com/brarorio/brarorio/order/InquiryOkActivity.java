/*
 * Confirmation screen after an inquiry. It reads the submitted PreciseInquiryReq and a time text
 * from the intent and fills in order id, headcount, time, buyer name and phone. Back and
 * view-detail both set the "inquiry_ok_back" preference; view-detail, shown only to a signed-in
 * user, opens a local web page for the order and closes this screen. getOrderData, the callback
 * and RequestOrderInitHandler form a request path: the callback parses the response and posts a
 * message, and the handler hides the progress dialog and shows a toast on failure.
 */
package com.brarorio.brarorio.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.payment.OrderInFormationRes;
import com.brarorio.brarorio.payment.SpaceDetailClient;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.widget.TitleBarView;

import flexjson.JSONDeserializer;

/**
 * 询价成功
 */
public class InquiryOkActivity extends BaseActivity implements View.OnClickListener {

	private PreciseInquiryReq mData;
	
	private TitleBarView mTitleBarView;
	private TextView mOrderId, mTimeInfo, mPersonNum, mUserName, mUserPhone;
	/**
	 * Time text prepared by the caller and shown as is.
	 */
	private String mTimeIifo;
	private TextView mLook;
	/**
	 * Local asset page address; lookForOrderDetail appends the order id and an empty t parameter.
	 */
	private static final String inquiryDetailURL = "file:///android_asset/web/index.html#/order/inquiry/?etPage=inquiry&etTransition=push&id=";
	private RequestOrderInitHandler mOrderIdInformationHandler;
	/**
	 * Parsed order info from the last 200 response, stored before the success message is posted.
	 */
	private OrderInFormationRes mOrderInFormationResForInit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inquiry_ok_acticity);
		initTitle();
		// Created in onCreate, so the handler binds to the main looper and its messages run on the
		// UI thread.
		mOrderIdInformationHandler = new RequestOrderInitHandler();
		Intent lIntent = getIntent();
		if (lIntent != null) {
			// Both extras may be absent; without inquiry_info the detail fields stay blank.
			mData = (PreciseInquiryReq) lIntent.getSerializableExtra("inquiry_info");
			mTimeIifo = lIntent.getStringExtra("inquiry_time_info");
		}
		initView();
	}

	private void initTitle() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setTitle("发布场地需求");
	}

	private void initView() {
		TextView lBack = (TextView) findViewById(R.id.tv_back);
		lBack.setOnClickListener(this);
		mLook = (TextView) findViewById(R.id.tv_look);
		mLook.setOnClickListener(this);
		User u = UserManager.getInstance().getUser();
		// The detail link is offered only when a user is logged in.
		if (u != null) {
			mLook.setVisibility(View.VISIBLE);
		} else {
			mLook.setVisibility(View.GONE);
		}
		TextView lCallPhone = (TextView) findViewById(R.id.tv_call_phone);
		lCallPhone.setOnClickListener(this);
		mOrderId = (TextView) findViewById(R.id.tv_order_id);
		mTimeInfo = (TextView) findViewById(R.id.tv_time_info);
		mPersonNum = (TextView) findViewById(R.id.tv_person_num);
		mUserName = (TextView) findViewById(R.id.tv_user_name);
		mUserPhone = (TextView) findViewById(R.id.tv_user_phone);
		
		if (mData != null) {
			setViewData();
		}
	}

	RequestConstants.RequestRawResultCallback mOrderIdInformationCallBack = new RequestConstants.RequestRawResultCallback() {
		@Override
		public void onRequestRawResult(EtResponse response) {
			// A null response posts the network message and a code other than 200 posts the error
			// message. A 200 with a body is deserialized and then posts success, while a 200 with
			// a null body posts nothing.
			if (null != response) {
				if (response.getResponseCode() == 200) {
					String responseBody = response.getResponseBody();
					if (null != responseBody) {
						mOrderInFormationResForInit = new JSONDeserializer<OrderInFormationRes>().deserialize(responseBody,
								OrderInFormationRes.class);
						Message msg = mOrderIdInformationHandler.obtainMessage(RequestOrderInitHandler.REQUEST_SUCCESSFUL);
						mOrderIdInformationHandler.sendMessage(msg);
					}
				} else {
					Message msg = mOrderIdInformationHandler.obtainMessage(RequestOrderInitHandler.REPONSE_ERROR);
					mOrderIdInformationHandler.sendMessage(msg);
				}

			} else {
				Message msg = mOrderIdInformationHandler.obtainMessage(RequestOrderInitHandler.REPONSE_NETWORK);
				mOrderIdInformationHandler.sendMessage(msg);
			}
		}
	};
	
	class RequestOrderInitHandler extends Handler {
		/**
		 * Message codes posted by the callback; every message hides the progress dialog first.
		 */
		public final static int REQUEST_SUCCESSFUL = 1, REPONSE_NETWORK = 2, REPONSE_ERROR = 3;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressDialog();
			switch (msg.what) {
			case REQUEST_SUCCESSFUL:
				break;
			case REPONSE_NETWORK:
				AppUtils.toastShort(mContext, R.string.network_na);
				break;
			case REPONSE_ERROR:
				AppUtils.toastShort(mContext, R.string.response_error);
				break;
			}
		}
	}
	
	private void setViewData() {
		mOrderId.setText(mData.getOrderId());
		// Headcount gets 人 appended, e.g. 30 gives "30人".
		mPersonNum.setText(mData.getHeadcount() + "人");
		mTimeInfo.setText(mTimeIifo);
		mUserName.setText(mData.getBuyerName());
		mUserPhone.setText("" + mData.getBuyerMobileNum());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			// Both exits set "inquiry_ok_back" to true before leaving.
			PrefsUtils.setBooleanValue(this, "inquiry_ok_back", true);;
			finish();
			break;
		case R.id.tv_look:
			PrefsUtils.setBooleanValue(this, "inquiry_ok_back", true);
			lookForOrderDetail();
			break;
		case R.id.tv_call_phone:
			AppUtils.showCallPhoneDialog(mActivity,
					mActivity.getResources().getString(R.string.phone_call_title), "4001234567");
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the progress dialog that the handler hides once the callback posts a message; needs
	 * mData to be non-null.
	 */
	private void getOrderData() {
		showProgressDialog();
		SpaceDetailClient.getInstance(this).getServeForPayResult(mData.getOrderId(), mOrderIdInformationCallBack);
	}
	
	private void lookForOrderDetail() {
		// For order id 42 the URL ends in id=42&t=. goForwardFinish opens web screen 64 and closes
		// this one.
		String orderURL = inquiryDetailURL + mData.getOrderId() + "&t=";
	    Intent intent = ActivityFactory.getActivity(64);
		intent.putExtra("url", orderURL);
		UISwitcher.goForwardFinish(mActivity, intent);
	}
}

/*
 * Shows the payment-confirmation screen for the PaySuccessBean passed in the "paysuccessbean"
 * extra, then fetches an explanatory text for that order. onCreate reads the bean, sets the
 * layout, creates mHandler, fills the title and order fields, and only then starts the request
 * through SpaceDetailClient, because the response callback posts to mHandler. mCallBack turns each
 * outcome into a message code, and HandlerPlaceDetail handles that code by hiding the progress
 * dialog and either showing the description or a toast. The buttons open the order-detail web page
 * or a call dialog, or run toShare.
 */
package com.brarorio.brarorio.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.date.CalendarUntil;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.utils.DateUtils;
import com.brarorio.widget.TitleBarView;

import flexjson.JSONDeserializer;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PaySuccesfulActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Order-detail page in the bundled web assets; lookForOrderDetail appends the order id, then
	 * "&t=" and the create time.
	 */
	private static final String orderDetailURL = "file:///android_asset/web/index.html#/order/detail/?etPage=orderDetail&etTransition=push&id=";
	public static int FROM_PAYSUCCESS = 100;
	private PaySuccessBean mPaySuccessBean;
	private PayExplainRsp mExplainRsp;
	private TextView mOrderDes;

	/**
	 * Maps the pay-explain result to handler codes: a null response gives 2, a status other than
	 * 200 or a blank body gives 3, and anything else gives 1. If parsing throws, the exception is
	 * dropped and mExplainRsp keeps its earlier value (null on the first load), but code 1 is
	 * still sent.
	 */
	RequestConstants.RequestRawResultCallback mCallBack = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse response) {

			if (response != null) {
				if (response.getResponseCode() == 200) {

					String respBody = response.getResponseBody();

					if (respBody != null && respBody.trim().length() > 0) {
						try {
							JSONDeserializer<PayExplainRsp> ds = new JSONDeserializer<PayExplainRsp>();
							mExplainRsp = ds.deserialize(respBody, PayExplainRsp.class);
						} catch (Exception e) {
						}

						// Views are not touched here; the message hands the update to
						// handleMessage on the looper of the thread that created mHandler.
						Message msg = mHandler.obtainMessage(1);

						mHandler.sendMessage(msg);
					} else {
						Message msg = mHandler.obtainMessage(3);

						mHandler.sendMessage(msg);
					}
				} else {
					Message msg = mHandler.obtainMessage(3);

					mHandler.sendMessage(msg);
				}
			} else {

				Message msg = mHandler.obtainMessage(2);

				mHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Assigned in onCreate before getInfo sends the request, so it is set before mCallBack can use
	 * it.
	 */
	private HandlerPlaceDetail mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// If the extra is missing this is null, and initView and getInfo then skip all their work.
		mPaySuccessBean = (PaySuccessBean) intent.getSerializableExtra("paysuccessbean");
		setContentView(R.layout.pay_successful);
		mHandler = new HandlerPlaceDetail(this);
		initTitle();
		initView();
		getInfo();

	}

	private void initTitle() {
		final TitleBarView lTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		lTitleBarView.setLeftBtnTitle("");
		Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
		// Bounds are set to the drawable's own minimum size before it goes to the title bar.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		lTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
		lTitleBarView.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UISwitcher.goBack(mActivity);
			}
		});
		// The title reads "Payment successful".
		lTitleBarView.setTitle("支付成功");
	}

	private void initView() {
		if (mPaySuccessBean != null) {
			TextView lOrderID = (TextView) findViewById(R.id.order_id);
			lOrderID.setText(mPaySuccessBean.getOrderId());
			TextView lOrderLxr = (TextView) findViewById(R.id.order_lxr);
			TextView lOrderPhone = (TextView) findViewById(R.id.order_phone);
			TextView lOrderLeng = (TextView) findViewById(R.id.order_time_leng);
			// The duration is cast to int before getDay maps it to a label.
			int lLeng = (int) mPaySuccessBean.getDurationtime();
			lOrderLxr.setText(mPaySuccessBean.getName());
			// Concatenating "" turns the phone value into a String for setText, whatever its type.
			lOrderPhone.setText(mPaySuccessBean.getPhone() + "");
			lOrderLeng.setText(getDay(lLeng));
			TextView lOrderDate = (TextView) findViewById(R.id.order_date);
			Calendar lCalendar = Calendar.getInstance();
			lCalendar.setTimeInMillis(mPaySuccessBean.getTime());
			lCalendar.add(Calendar.DAY_OF_MONTH, 7);
			String lWeekTime = DateUtils.getWeek(this, lCalendar);
			// The date line is getTime() formatted as yyyy-MM-dd, then two spaces, then the
			// weekday label built above.
			lOrderDate.setText(CalendarUntil.transformTime(new SimpleDateFormat("yyyy-MM-dd"), mPaySuccessBean.getTime()) + "  " + lWeekTime);
			TextView lOrderBz = (TextView) findViewById(R.id.order_bz);
			LinearLayout lNoteLay = (LinearLayout) findViewById(R.id.ll_bz_lay);
			String lNote = mPaySuccessBean.getNote();
			// A null or empty note hides the whole note row rather than showing an empty field.
			if (TextUtils.isEmpty(lNote)) {
				lNoteLay.setVisibility(View.GONE);
			} else {
				lNoteLay.setVisibility(View.VISIBLE);
				lOrderBz.setText(mPaySuccessBean.getNote());
			}
			// Kept as a field because handleMessage fills it later with the pay-explain
			// description.
			mOrderDes = (TextView) findViewById(R.id.order_des);
			Button lQueryOrder = (Button) findViewById(R.id.query_order);
			lQueryOrder.setOnClickListener(this);
			Button lCall = (Button) findViewById(R.id.lx_sale);
			lCall.setOnClickListener(this);
			RelativeLayout lShare = (RelativeLayout) findViewById(R.id.pay_success_share);
			lShare.setOnClickListener(this);
		}
	}

	/**
	 * Maps a duration in hours to a label. Exactly 12 gives "rent half day". Any other value below
	 * 24, including 0 and negative values, gives the number plus "小时"; for example, 5 gives "5小时".
	 * 24, 48, 72, 96, 120 and 144 give one to six days, and 168 gives one week. Any other value of
	 * 24 or more, such as 200, gives "more than one week".
	 */
	private String getDay(int time) {
		String lDay = null;
		if (time == 12) {
			lDay = "租用半天";
		} else if (time < 24) {
			lDay = time + "小时";
		} else {
			switch (time) {
				case 24:
					lDay = "租用一天";
					break;
				case 48:
					lDay = "租用两天";
					break;
				case 72:
					lDay = "租用三天";
					break;
				case 96:
					lDay = "租用四天";
					break;
				case 120:
					lDay = "租用五天";
					break;
				case 144:
					lDay = "租用六天";
					break;
				case 168:
					lDay = "租用一周";
					break;
				default:
					lDay = "租用一周以上";
					break;
			}
		}
		return lDay;
	}

	private void getInfo() {
		if (mPaySuccessBean != null) {
			// Every message code handled in HandlerPlaceDetail hides this dialog again. With a
			// null bean, neither the dialog nor the request happens.
			showProgressDialog();

			// The singleton keeps the context from its first creation, so mActivity only matters
			// when no client exists yet.
			SpaceDetailClient client = SpaceDetailClient.getInstance(mActivity);
			client.getPayExplainData(mPaySuccessBean.getOrderId(), mCallBack);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.query_order:
				if (mPaySuccessBean != null) {
					lookForOrderDetail();
				}
				break;
			case R.id.lx_sale:
				// Opens the app's call dialog with the title from a string resource and a fixed
				// number.
				AppUtils.showCallPhoneDialog(mActivity, mActivity.getResources().getString(R.string.phone_call_title), "4000000000");
				break;
			case R.id.pay_success_share:
				if (mPaySuccessBean != null) {
					toShare();
				}
				break;
		}
	}

	private void toShare() {

	}

	/**
	 * Builds the detail URL; for example, id "A1" and create time 1700 give "...&id=A1&t=1700". It
	 * then puts the URL into the intent that ActivityFactory returns for code 64 and passes it to
	 * UISwitcher.goForwardFinish.
	 */
	private void lookForOrderDetail() {
		String orderURL = orderDetailURL + mPaySuccessBean.getOrderId() + "&t=" + mPaySuccessBean.getCreateTime();
		Intent intent = ActivityFactory.getActivity(64);
		intent.putExtra("url", orderURL);
		UISwitcher.goForwardFinish(mActivity, intent);
	}

	/**
	 * Created in onCreate on the main thread, so it handles the codes 1 to 3 sent by mCallBack on
	 * that thread's looper. The weak reference supplies the Context for toasts, while mExplainRsp,
	 * mOrderDes and the dialog methods are reached through the enclosing activity.
	 */
	class HandlerPlaceDetail extends Handler {

		private WeakReference<Activity> mOuter;

		public HandlerPlaceDetail(Activity activity) {

			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final Activity outer = mOuter.get();

			switch (msg.what) {

				case 1:
					// This is null when the body could not be parsed; the description then keeps
					// whatever text the layout gave it.
					if (mExplainRsp != null) {
						mOrderDes.setText(mExplainRsp.getDesc());
					}

					hideProgressDialog();
					break;
				case 2:
					hideProgressDialog();
					AppUtils.toastShort(outer, R.string.network_na);

					break;
				case 3:
					hideProgressDialog();
					AppUtils.toastShort(outer, R.string.response_error);
					break;
			}
		}
	}
}

/*
 * Collects the details of a booking for one rate plan of a space within a place, sends them to the
 * server as an order, and on success closes itself and opens the payment screen with the returned
 * order id. The place, space and rate-plan ids come either from plain extras or from the query
 * string of a url extra. The place detail is fetched first; its callback stores the result and
 * posts a code to AskPriceDetailHander, which picks the matching space and rate plan and fills the
 * form. The amount watcher, cost-breakdown button, pay button and sales dialog all read mRP or
 * mPlaceInformation, so they rely on that load having succeeded. Ordering follows the same path: a
 * callback posts codes 1, 2 or 3 to OrderIdHandler, and code 1 leads to goPayActivity.
 */
package com.brarorio.brarorio.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.space.PlaceDetailRes;
import com.brarorio.brarorio.space.RatePlanRes;
import com.brarorio.brarorio.space.SpaceRes;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.utils.DateUtils;
import com.brarorio.utils.Utils;
import com.brarorio.utils.network.NetworkUtils;
import com.brarorio.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import flexjson.JSONDeserializer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderActivity extends BaseActivity {
	/**
	 * 从本地跳转到这里的参数
	 */
	public static final String EXTRAS_KEY_TYPE = "type";
	/**
	 * Keys read from the extras when the type extra is present and not blank.
	 */
	public static final String EXTRAS_KEY_PLACEID = "placeId";
	public static final String EXTRAS_KEY_SPACEID = "spaceId";
	public static final String EXTRAS_KEY_SPACE_RP_ID = "spaceRpId";
	
	public static int REQUESTCODE = 100;
	/**
	 * Passed to setResult in goPayActivity, so the calling screen receives 100 as the result code.
	 */
	public static int FROM_PAYORDER = 100;
	
	private TitleBarView mTitlbeBarView;
	private TextView mWeek;
	private TextView mCalenderContent;
	private TextView mTVSpaceName;
	private TextView mTVRoomType;
	private TextView mTVrefund_confirm;
	private TextView mTVIsNotPillar;
	private EditText mTVNameContent;
	private EditText mTVTelephone_number;
	private TextView mTVTvCalendar;
	private TextView mTVWeek;
	private EditText mTVDayContent;
	private TextView mTvMoney; // 活动金额 全额/定金
	private TextView mTVMoney_content; // 活动金额数字
	private RelativeLayout mTVMoneyImage; // 活动金额 全额/定金
	private TextView mTVDay; // 租用时间 人数/时长
	private ImageView mTelephoneImage;
	private ImageView mCalendarImage;	
	private ImageView mCommuniteTelephone;
	private EditText mDescription;
	private RelativeLayout mPay;
	
	/**
	 * Receives the place-detail result codes from mSpaceDetailCallback and updates the screen on
	 * the thread that created it.
	 */
	private AskPriceDetailHander handler;
	
	/**
	 * Set by mSpaceDetailCallback; mSpace and mRP stay null until refreshUI finds the matching
	 * entries in it.
	 */
	private PlaceDetailRes mPlaceInformation;
	private SpaceRes mSpace;
	private RatePlanRes mRP;
	
	/**
	 * Receives the order-creation result codes posted by orderIdcallback.
	 */
	private OrderIdHandler mOrderHandler;
	
	private String mPlaceId; //  场地Id
	private String mSpaceId; // 空间Id
	private String mRPID; // 规则Id
	/**
	 * Only set when the ids come from a url extra rather than from plain extras.
	 */
	private String mUrl;
	private RelativeLayout mHasNet;
	private RelativeLayout mNotHasNetWhole;
	private TextView mRefresh;
	
	/**
	 * 封装之后的时间
	 */
	private long mTime; // 活动日期
	
	/**
	 * 服务器返回的订单号
	 */
	private String mOrderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOrderHandler = new OrderIdHandler();
		// A type extra that is not blank selects the plain-extras path; a null or blank value
		// falls back to parsing the url extra.
		String lType = getIntent().getStringExtra(EXTRAS_KEY_TYPE);
		if (lType != null && lType.trim().length() >= 1) { // 从本地传递过来的参数
			mPlaceId = getIntent().getStringExtra(EXTRAS_KEY_PLACEID);
			mSpaceId = getIntent().getStringExtra(EXTRAS_KEY_SPACEID);
			mRPID = getIntent().getStringExtra(EXTRAS_KEY_SPACE_RP_ID);
		} else { // 从Webview传递过来的参数
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				mUrl = extras.getString("url");
			}

			// Only when the url splits into at least two parts is the second part parsed as
			// name/value pairs; otherwise all three ids stay null.
			String[] urls = NetworkUtils.url2StringArray(mUrl);
			if (urls.length >= 2) {
				ArrayList<NameValuePair> keyValues = NetworkUtils
						.httpParam2NameValuePair(urls[1]);
				if (keyValues != null) {
					for (int i = 0; i < keyValues.size(); i++) {
						NameValuePair kv = keyValues.get(i);
						String name = kv.getName();
						// Every pair is checked and no loop exits early, so a repeated key keeps
						// its last value; for example "id=5&spaceId=7&ratePlanId=9" gives place
						// "5", space "7" and rate plan "9".
						if ("id".equals(name)) {
							mPlaceId = kv.getValue();
						}
						if ("spaceId".equals(name)) {
							mSpaceId = kv.getValue();
						}
						if ("ratePlanId".equals(name)) {
							mRPID = kv.getValue();
						}
					}
				}
			}
		}
		// The layout must be set before initView looks up views, and the handler must exist before
		// requestData, since its callback posts to it.
		setContentView(R.layout.order_fill_in);
		handler = new AskPriceDetailHander();
		initView();
		requestData();
	}
	
	/**
	 * Only the place id goes to the server; the space and rate plan are chosen locally from the
	 * returned place in refreshUI. The retry button calls this again.
	 */
	public void requestData() {
		showProgressDialog();
		SpaceDetailClient client = SpaceDetailClient.getInstance(this);
		client.getSpaceDetailData(mPlaceId, mSpaceDetailCallback);
	}
	
	/**
	 * Posts code 1 after storing the parsed place, code 3 for any status other than 200, and code
	 * 2 when no response arrived at all.
	 */
	RequestConstants.RequestRawResultCallback mSpaceDetailCallback = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(final EtResponse response) {
			Message msg;
			if (response != null) {
				if (response.getResponseCode() == 200) {
					String responseBody = response.getResponseBody();
					if (responseBody != null) {
						// The place is stored in the field before the message is sent, so the
						// handler already sees it when code 1 is handled.
						mPlaceInformation = new JSONDeserializer<PlaceDetailRes>()
								.deserialize(responseBody, PlaceDetailRes.class);
						msg = handler.obtainMessage(1);
						handler.sendMessage(msg);
					}
				} else {
					msg = handler.obtainMessage(3);
					handler.sendMessage(msg);
				}
			} else {
				msg = handler.obtainMessage(2);
				handler.sendMessage(msg);
			}
		}

	};

	/**
	 * Every code hides the progress dialog; code 1 shows the form and fills it, while codes 2 and
	 * 3 show the retry panel with a toast.
	 */
	class AskPriceDetailHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressDialog();
			switch (msg.what) {
			case 1:
				mNotHasNetWhole.setVisibility(View.GONE);
				mHasNet.setVisibility(View.VISIBLE);
				refreshUI();
				System.out.println();
				break;
			case 2:
				mNotHasNetWhole.setVisibility(View.VISIBLE);
				mHasNet.setVisibility(View.GONE);
				AppUtils.toastShort(PayOrderActivity.this, R.string.network_na);
				break;
			case 3:
				mNotHasNetWhole.setVisibility(View.VISIBLE);
				mHasNet.setVisibility(View.GONE);
				AppUtils.toastShort(PayOrderActivity.this,
						R.string.response_error);
				break;
			}
		}
	}
	
	/**
	 * 刷新底牌UI
	 */
	private void refreshUI() {
		// 获取场地信息（不是空间 SpaceRes）
		// 获取空间
		List<SpaceRes> spaces = mPlaceInformation.getSpaces();
		// Takes the first space whose id equals mSpaceId.
		if (spaces != null) {
			for (int i = 0; i < spaces.size(); i++) {
				if (mSpaceId.equals(spaces.get(i).getId())) {
					mSpace = spaces.get(i);
					break;
				}
			}
		}
		if (mSpace != null) {
			// The loop has no break, so if several rate plans share the id, the last one wins.
			List<RatePlanRes> rps = mSpace.getRatePlans();
			//如果规则Id不为空，且与rp的Id相等，那么把rp给mRP
			for (int i = 0; i < rps.size(); i++) {
				RatePlanRes rp = rps.get(i);
				if (null != this.mRPID && this.mRPID.equals(rp.getId())) {
					mRP = rp;
				}
			}
		}
		// With no matching rate plan the screen falls back to the same retry panel and toast as a
		// server error.
		if (mRP == null) {
			mNotHasNetWhole.setVisibility(View.VISIBLE);
			mHasNet.setVisibility(View.GONE);
			AppUtils.toastShort(PayOrderActivity.this,
					R.string.response_error);
			return;
		}
		refreshData();
	}
	
	private void refreshData() {
		// The price unit picks the label for the quantity field: 0 counts people, while 1, 12 and
		// 24 count hours, half-days and days. The same codes decide headcount or duration in
		// requestOrderIdFromService, and any other value leaves the label unchanged.
		if (mRP.getPriceUnit() == 0) {
			mTVDay.setText("人数");
		} else if (mRP.getPriceUnit() == 1) {
			mTVDay.setText("小时数");
		} else if (mRP.getPriceUnit() == 12) {
			mTVDay.setText("半天数");
		} else if (mRP.getPriceUnit() == 24) {
			mTVDay.setText("天数");
		}
		mTVSpaceName.setText(mPlaceInformation.getFullName());
		mTVRoomType.setText(mSpace.getFullName());
		// Name and mobile are prefilled from the user held by UserManager and remain editable.
		mTVNameContent.setText(UserManager.getInstance().getUser()
				.getNickName());
		mTVTelephone_number.setText(UserManager.getInstance().getUser()
				.getMobile());
		mDescription.setText(mSpace.getNotes());
		// A deposit plan shows the fixed deposit; a full-payment plan shows the unit price until a
		// quantity is typed, after which the watcher replaces it with the total.
		if ("DEPOSIT".equals(mRP.getOrderSubtype())) {	
			mTVMoney_content.setText("" + Utils.cancelZero(mRP.getDepositPrice()));
			mTvMoney.setText("定金");
		}
		if ("FULL".equals(mRP.getOrderSubtype())) {
			mTVMoney_content.setText("" + Utils.cancelZero(mRP.getOurPrice()));
			mTvMoney.setText("全额");
		}
	}
	
	private void initView() {
		mTitlbeBarView = (TitleBarView) findViewById(R.id.title_bar);
		mHasNet = (RelativeLayout) findViewById(R.id.has_net);
		mNotHasNetWhole = (RelativeLayout) findViewById(R.id.not_has_net_whole);
		mRefresh = (TextView) findViewById(R.id.refresh);
		// Retry re-runs the whole place-detail load.
		mRefresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestData();
			}
		});
		mTVDay = (TextView) findViewById(R.id.tv_day);
		mTitlbeBarView.setTitle("订单填写");
		mTitlbeBarView.hideBottomLine();
		Drawable drawable = getResources().getDrawable(
				R.drawable.ic_back_title);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
		mTitlbeBarView.setLeftBtnDrawable(drawable, null, null, null);
		mTitlbeBarView.setLeftBtnListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UISwitcher.goBack(mActivity);
			}
		});
		
		mWeek = (TextView) findViewById(R.id.week);
		mCalenderContent = (TextView) findViewById(R.id.calender_content);
		
		mTVSpaceName = (TextView) findViewById(R.id.space_name);
		mTVRoomType = (TextView) findViewById(R.id.room_type);
		mTVrefund_confirm = (TextView) findViewById(R.id.refund_confirm);
		// Opens the refund-rules popup from showPopupWindow.
		mTVrefund_confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		});
		
		mTVIsNotPillar = (TextView) findViewById(R.id.is_not_pillar);
		mTVNameContent = (EditText) findViewById(R.id.name_content);
		mTVTelephone_number = (EditText) findViewById(R.id.telephone_number);
		mTVTvCalendar = (TextView) findViewById(R.id.tv_calendar);
		mTVWeek = (TextView) findViewById(R.id.week);
		mTVDayContent = (EditText) findViewById(R.id.day_content);
		// Keeps the displayed amount in step with the quantity field, using the rate plan loaded
		// by refreshUI.
		mTVDayContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A leading zero clears the field, so a quantity can never start with 0; the
				// setText call re-enters this watcher with empty text.
				if (s.toString().startsWith("0")) {
					mTVDayContent.setText("");
				} else {
					// Only full-payment plans recompute the amount; for deposit plans it stays the
					// fixed deposit set in refreshData.
					if ("FULL".equals(mRP.getOrderSubtype())) {
						String people = s.toString();
						if (!"".equals(people.trim())) {
							int peopleint = Integer.parseInt(people);
							float d = 1;
							float total = mRP.getOurPrice() * peopleint * d;
							// Rounds to two decimals; for example a unit price of 33.333 times 1
							// gives round(3333.3) = 3333, shown as 33.33.
							total = (float) (Math.round(total * 100)) / 100;
							mTVMoney_content.setText("" + Utils.cancelZero(total));
						} else {
							// An emptied field shows an amount of 0.
							mTVMoney_content.setText("0");
						}
					}
					
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mTelephoneImage = (ImageView) findViewById(R.id.telephone_image);
		mCalendarImage = (ImageView) findViewById(R.id.calendar_image);
		
		mCommuniteTelephone = (ImageView) findViewById(R.id.communite_telephone);
		mCommuniteTelephone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		
		mDescription = (EditText) findViewById(R.id.description);
		mTvMoney = (TextView) findViewById(R.id.tv_money);
		mTVMoney_content = (TextView) findViewById(R.id.money_content);
		mTVMoneyImage = (RelativeLayout) findViewById(R.id.money_image);
		// Opens the cost-breakdown screen with a CostBreakdownBean built from the rate plan and
		// the typed quantity, treating an empty quantity as 0.
		mTVMoneyImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = ActivityFactory.getActivity(152);
				CostBreakdownBean cbb = new CostBreakdownBean();
				String peopleStr = mTVDayContent.getText().toString();
				int peopleInt = "".equals(peopleStr.trim()) ? 0: Integer.parseInt(peopleStr);
				float d = 1;
				if ("DEPOSIT".equals(mRP.getOrderSubtype())) {
					cbb.setOurPrice("" + Utils.cancelZero(mRP.getOurPrice()));
					cbb.setOnlinePrice("" + Utils.cancelZero(mRP.getDepositPrice()));
					// The offline part is the full price minus the deposit; for example a unit
					// price of 100, a quantity of 3 and a deposit of 50 give 300 - 50 = 250.
					cbb.setOfflinePrice(Utils.cancelZero((mRP.getOurPrice() * peopleInt - mRP.getDepositPrice()) * d));
				}                           
			    if ("FULL".equals(mRP.getOrderSubtype())) {
					cbb.setOurPrice("" + Utils.cancelZero(mRP.getOurPrice()));
					// The online part is the total already shown by the watcher, and the offline
					// part is set to "-1" instead of an amount.
					cbb.setOnlinePrice(mTVMoney_content.getText().toString());
					cbb.setOfflinePrice("-1");
					
			    }
				intent.putExtra("costbreakdown", cbb);
				mActivity.startActivity(intent);
			}
		});
		
		mPay = (RelativeLayout) findViewById(R.id.pay);
		// Checks name, then phone, then quantity, showing a toast for the first empty one; a
		// quantity of exactly "0" is rejected as empty, and other leading zeros are already
		// blocked by the watcher.
		mPay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("".equals(mTVNameContent.getText().toString().trim())) {
					AppUtils.toastShort(PayOrderActivity.this, "请填写姓名");
				} else if ("".equals(mTVTelephone_number.getText().toString().trim())) {
					AppUtils.toastShort(PayOrderActivity.this, "请填写电话号码");
				} else if ("".equals(mTVDayContent.getText().toString().trim())) {
					AppUtils.toastShort(PayOrderActivity.this, mTVDay.getText().toString() + "不能为空");
				} else if ("0".equals(mTVDayContent.getText().toString().trim())) {
					AppUtils.toastShort(PayOrderActivity.this, mTVDay.getText().toString() + "不能为空");
				} else {
					requestOrderIdFromService();
				}
			}
		});
		mTelephoneImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openContact();
			}
		});
		// The picker opens on today plus seven days; the chosen date replaces mTime and updates
		// the date and weekday labels.
		mCalendarImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, "Schedule_Calendar");

				Calendar calendar = Calendar.getInstance(Locale.CHINA);
				calendar.setTime(new Date());
				calendar.setTime(new Date());
				calendar.add(Calendar.DATE, 7);
				DatePickerDialog dateDialog = new DatePickerDialog(mActivity,
						new DatePickerDialog.OnDateSetListener() {

							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {

								// Starts from the current time, then overwrites year, month and
								// day from the picker. The picker's month is zero-based, the same
								// as Calendar.MONTH.
								Calendar c = Calendar.getInstance(Locale.CHINA);
								c.get(Calendar.YEAR);
								c.get(Calendar.MONTH);
								c.get(Calendar.DAY_OF_MONTH);

								c.set(Calendar.YEAR, year);
								c.set(Calendar.MONTH, monthOfYear);
								c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
								// 特地添加小时
								c.set(Calendar.HOUR, 0);
								c.set(Calendar.MINUTE, 0);
								c.set(Calendar.SECOND, 0);
								
								// Hour, minute and second are set to 0 before the epoch millis are
								// stored in mTime, which is later sent as the event date.
								Date mSettedDate = c.getTime();
								mTime = mSettedDate.getTime();
								mCalenderContent.setText(DateUtils.getyyyyMMdd(mSettedDate
				.getTime()));
								// 设置星期显示
								mWeek.setText(DateUtils.getWeek(PayOrderActivity.this, c));
							}
						}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				dateDialog.show();
			}
		});
		
		// Default event date is today plus seven days, at the current time of day, so an order
		// placed without opening the picker still carries a date.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		// 获取即时日期
		calendar.setTime(new Date());
		// 设置天数，是当前日期的后七天
		calendar.add(Calendar.DATE, 7);
		// 封装成毫秒
		mTime = calendar.getTimeInMillis();
		mCalenderContent.setText(DateUtils.getyyyyMMdd(calendar.getTime().getTime()));
		mWeek.setText(DateUtils.getWeek(PayOrderActivity.this, calendar));
		// Both panels stay hidden until the first place-detail result decides which one to show.
		mHasNet.setVisibility(View.GONE);
		mNotHasNetWhole.setVisibility(View.GONE);
	}
	
	/**
	 * Request code 0; onActivityResult does not check the request code and treats any OK result as
	 * a contact pick.
	 */
	public void openContact() {
		Intent intent = new Intent(
				Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Builds the order request from the form fields and the loaded rate plan; the result arrives
	 * in orderIdcallback.
	 */
	public void requestOrderIdFromService() {
		showProgressDialog();
		CreateOrderReq cor = new CreateOrderReq();
		
		// 活动时间
		cor.setEventDate(mTime);
		UserManager.getInstance().getUser()
				.getNickName();
		cor.setBuyerName(mTVNameContent.getText().toString());
		cor.setComments(mDescription.getText().toString());
		cor.setPlaceId(mPlaceId);
		cor.setRatePlanId(mRPID);
		cor.setSpaceId(mSpaceId);
		cor.setEventDate(mTime);
		// Deposit plans send the deposit as the total price. Full-payment plans send unit price
		// times quantity, unrounded, unlike the rounded amount on screen.
		if ("DEPOSIT".equals(mRP.getOrderSubtype())) {
			cor.setTotalPrice(mRP.getDepositPrice());
			String peopleStr = mTVDayContent.getText().toString();
			int peopleInt = "".equals(peopleStr.trim()) ? 0: Integer.parseInt(peopleStr);
			// Quantity goes to headcount for unit 0, or to duration in hours as quantity times the
			// unit; for example 3 half-days become a duration of 36.
			if (mRP.getPriceUnit() == 0) {
				cor.setHeadcount(peopleInt);
			} else if (mRP.getPriceUnit() == 1) {
				cor.setEventDuration(peopleInt);
			} else if (mRP.getPriceUnit() == 12) {
				cor.setEventDuration(peopleInt * 12);
			} else if (mRP.getPriceUnit() == 24) {
				cor.setEventDuration(peopleInt * 24);
			}
		}                           
	    if ("FULL".equals(mRP.getOrderSubtype())) {
			String peopleStr = mTVDayContent.getText().toString();
			int peopleInt = "".equals(peopleStr.trim()) ? 0: Integer.parseInt(peopleStr);
			int peopleint = Integer.parseInt(peopleStr);
			float d = 1;
			float total = mRP.getOurPrice() * peopleint * d;
			cor.setTotalPrice(total);
			if (mRP.getPriceUnit() == 0) {
				cor.setHeadcount(peopleInt);
			} else if (mRP.getPriceUnit() == 1) {
				cor.setEventDuration(peopleInt);
			} else if (mRP.getPriceUnit() == 12) {
				cor.setEventDuration(peopleInt * 12);
			} else if (mRP.getPriceUnit() == 24) {
				cor.setEventDuration(peopleInt * 24);
			}
			
	    }
		cor.setBuyerMobileNum(mTVTelephone_number.getText().toString());
		// The request is sent only after every field has been set on cor.
		SpaceDetailClient.getInstance(this).requestOrdeIdFromServer(cor, orderIdcallback);
	}
	
	/**
	 * Reads orderId from the JSON body. A 200 with a body missing orderId, a null body, or any
	 * other status all post code 3; no response posts code 2.
	 */
	RequestConstants.RequestRawResultCallback orderIdcallback = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(final EtResponse response) {
			Message msg;
			if (response != null) {
				response.getResponseCode();
				if (response.getResponseCode() == 200) {
					String responseBody = response.getResponseBody();
					if (responseBody != null) {
						String orderId;
						try {
							orderId = new JSONObject(responseBody)
									.getString("orderId");
							mOrderId = orderId;
							msg = mOrderHandler.obtainMessage(1);
							msg.obj = orderId;
							mOrderHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							msg = mOrderHandler.obtainMessage(3);
							mOrderHandler.sendMessage(msg);
						}
						
					} else {
						msg = mOrderHandler.obtainMessage(3);
						mOrderHandler.sendMessage(msg);
					}
				} else {
					msg = mOrderHandler.obtainMessage(3);
					mOrderHandler.sendMessage(msg);
				}
			} else {
				msg = mOrderHandler.obtainMessage(2);
				mOrderHandler.sendMessage(msg);
			}
		}

	};
	
	/**
	 * Code 1 carries the order id in msg.obj and moves on to payment; codes 2 and 3 only show a
	 * toast.
	 */
	class OrderIdHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressDialog();
			switch (msg.what) {
			case 1:
				String orderId = (String)msg.obj;
				mOrderId = orderId;
				goPayActivity(orderId);
				break;
			case 2:
				AppUtils.toastShort(PayOrderActivity.this, R.string.network_na);
				break;
			case 3:
				AppUtils.toastShort(PayOrderActivity.this,
						R.string.response_error);
				break;
			}
		}
	}
	
	/**
	 * 显示pop
	 */
	private void showPopupWindow() {
		// Shows a full-screen, focusable popup with a translucent dark background, anchored
		// bottom-centre on the whole view. The touch interceptor returns false, so touches are not
		// consumed by it, and the confirm button dismisses the popup.
		View popuView = LayoutInflater.from(this).inflate(
				R.layout.payorder_popupwindow, null);
		TextView confirm = (TextView) popuView.findViewById(R.id.confirm);
		final PopupWindow popupWindow = new PopupWindow(popuView, RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT, true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		// 将整个popupWindow显示在底部居中
		popupWindow.showAtLocation((View) findViewById(R.id.whole),
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Looks up the picked contact's id, then queries all of its phone numbers; each row overwrites
	 * the phone field, so the last number returned wins.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			ContentResolver reContentResolverol = getContentResolver();
			Uri contactData = data.getData();
			// managedQuery ties the contact cursor's lifecycle to this activity; the phone cursor
			// comes from a direct ContentResolver query.
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phone = reContentResolverol.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { contactId }, null);
			while (phone.moveToNext()) {
				String usernumber = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				mTVTelephone_number.setText("" + usernumber);
				
			}
		
		}
	}
	
	/**
	 * Shows the place's sales contact, with a default label when the name is null and an empty
	 * number when the phone is null. Confirm dismisses the dialog and starts a call.
	 */
	public void showDialog() {
		View dialogView = View.inflate(this, R.layout.pay_order_dialog, null);
		TextView company_telephone = (TextView) dialogView.findViewById(R.id.company_telephone);
		TextView user_name = (TextView) dialogView.findViewById(R.id.user_name);
		user_name.setText(mPlaceInformation.getSales1Name() == null ? "场地销售" : mPlaceInformation.getSales1Name());
		company_telephone.setText(mPlaceInformation.getSales1PhoneNum() == null ? "" : mPlaceInformation.getSales1PhoneNum());
		RelativeLayout dialog_cancel = (RelativeLayout) dialogView.findViewById(R.id.cancel);
		RelativeLayout telephone_confirm = (RelativeLayout)dialogView.findViewById(R.id.telephone_confirm);
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		dialog_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		
		telephone_confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.dismiss();
				takePhone();
			}
		});
		// The custom view is set on the window after show, so it replaces the content the
		// AlertDialog sets up when it is first shown.
		builder.show();
		builder.getWindow().setContentView(dialogView);
		
	}
	/**
	 * ACTION_CALL places the call directly rather than opening the dialler, which on Android
	 * requires the CALL_PHONE permission.
	 */
	public void takePhone() {
		Intent intent = new Intent(
				Intent.ACTION_CALL,
				Uri.parse("tel:" + mPlaceInformation.getSales1PhoneNum()));
		startActivity(intent);
	}
	
	/**
	 * The result code is set before finish so the caller receives it; the payment screen then
	 * starts with the order id under the "payment" extra.
	 */
	public void goPayActivity(String order) {
		setResult(FROM_PAYORDER);
		finish();
		Intent intent = ActivityFactory.getActivity(151);
		intent.putExtra("payment", order);
		mActivity.startActivity(intent);
	}
}

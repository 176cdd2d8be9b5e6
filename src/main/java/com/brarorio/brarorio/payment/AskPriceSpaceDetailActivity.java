/*
 * Shows the details of one space and one of its rate plans inside a place, and lets the user
 * inquire about it, book it or share it. onCreate reads the place, space and rate-plan ids from
 * the query string of the "url" extra, then requests the place detail. mSpaceDetailCallback
 * deserializes the response into placeInformation and posts a message to mHandler, which hides the
 * progress dialog and either calls refreshUI or shows a toast. refreshUI picks the matching space
 * and plan, fills every section and sets ask_reserve, which decides what the bottom button does.
 * Booking needs a logged-in user: without one the login screen is opened, and onActivityResult
 * resumes the flow into gotoPay.
 */
package com.brarorio.brarorio.payment;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.brarorio.space.PlaceDetainInfoRsp;
import com.brarorio.brarorio.space.SpaceImage;
import com.brarorio.brarorio.space.SpaceRpInfo;
import com.brarorio.brarorio.space.Spaceinfo;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.brarorio.webview.H5Constants;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.share.ShareInfo;
import com.brarorio.share.WXShareManager;
import com.brarorio.utils.Utils;
import com.brarorio.utils.network.NetworkUtils;
import com.brarorio.widget.MyGridView;
import com.brarorio.widget.TitleBarView;

import flexjson.JSONDeserializer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;

/**
 * 询价详情
 */
public class AskPriceSpaceDetailActivity extends BaseActivity {
	/**
	 * Assigned to mPageTAG in onCreate.
	 */
	private final String TAG = AskPriceSpaceDetailActivity.class.getSimpleName();

	/**
	 * Request code checked in onActivityResult; when the result code equals
	 * PayOrderActivity.FROM_PAYORDER this screen finishes.
	 */
	public static final int ASKPRICE_DESTROY = 100;
	/**
	 * Local web page prefix; goAskPice appends the id, spaceId, ratePlanId and t query parameters
	 * to it.
	 */
	private static String uRlPre = "file:////data/data/com.brarorio.brarorio/files/web/index.html#/inquiry-form/?etPage=inquiryForm&etTransition=pop&";
	/**
	 * Read from the "id" query parameter; this is the id sent with the detail request.
	 */
	private String mPlaceId;
	/**
	 * Read from "ratePlanId"; selects mRP in getSpaceFromPlaceInformation and is passed on to the
	 * inquiry and payment screens.
	 */
	private String mRPID;
	/**
	 * Read from "spaceId"; the code calls equals on it when matching spaces, so it must be set
	 * before a response arrives or the button is tapped.
	 */
	private String mSpaceId;
	private TextView mComments;
	private TextView mYdXz;
	private TitleBarView mTitleBarView;

	private ImageView mRpImage;
	/**
	 * Rate plan of mSpace whose id equals mRPID; refreshUI draws nothing while it is null.
	 */
	private SpaceRpInfo mRP;
	private TextView mTcInfo;
	/**
	 * Space in placeInformation whose id equals mSpaceId, set by getSpaceFromPlaceInformation.
	 */
	private Spaceinfo mSpace;
	private TextView mDetelPrice;
	private TextView mPrice;
	/**
	 * Backing array that AskDeviceDetailAdapter reads directly; refreshUI replaces it before
	 * calling notifyDataSetChanged.
	 */
	private String[] mFacilityTags;
	private TextView mPlaceArea;
	private TextView mPlaceHeight;
	private TextView mPlaceHeader;
	private TextView mPlaceHuasZh;
	private RelativeLayout mPlaceAreaRel;
	private RelativeLayout mPlaceHeightRel;
	private RelativeLayout mPlaceHeaderCountRel;
	private RelativeLayout mPlaceIFzhuRel;
	private MyGridView mPlaceType;
	private MyGridView mPlaceDevice;
	private LinearLayout mPlaceNotifyLin;
	private LinearLayout mPlaceTcInfoLin;
	private LinearLayout mPlaceNoteLin;
	private LinearLayout mPlaceDeviceLin;
	private TextView mMoreDevice;
	private TextView mDjMoney;
	private TextView mBackMoney;
	private AskPriceDetailAdapter mAdapter;
	private AskDeviceDetailAdapter mDeviceAdapter;
	/**
	 * Null until a 200 response with a body is deserialized; the share button ignores taps until
	 * then.
	 */
	private PlaceDetainInfoRsp placeInformation;
	private Button mBtnPost;
	/**
	 * Stays 0 until refreshUI sets ASK, RESERVE or DDF; a tap while it is 0 reaches the default
	 * branch and does nothing.
	 */
	private int ask_reserve = 0;
	private static final int ASK = 1;
	private static final int RESERVE = 2;
	private static final int DDF =3;

	/**
	 * mSpaceDetailCallback posts to this handler, so it must be assigned before a response is
	 * delivered.
	 */
	private AskPriceDetailHander mHandler;

	/**
	 * Turns the request result into a handler message: 1 after a successful parse, 2 for a null
	 * response, 3 for any non-200 code.
	 */
	RequestConstants.RequestRawResultCallback mSpaceDetailCallback = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse response) {
			// A null response is treated as no network and leads to message 2.
			if (response != null) {
				if (response.getResponseCode() == 200) {
					String responseBody = response.getResponseBody();
					// A 200 response with a null body posts no message, so the handler does not
					// run for it and the progress dialog stays up.
					if (responseBody != null) {
						// placeInformation is written before the message is sent, so refreshUI,
						// run by the handler, reads the parsed value.
						placeInformation = new JSONDeserializer<PlaceDetainInfoRsp>().deserialize(responseBody,
								PlaceDetainInfoRsp.class);
						// 1: 刷新界面
						Message msg = mHandler.obtainMessage(1);
						mHandler.sendMessage(msg);
					}
				} else {
					// 3: 响应错误
					Message msg = mHandler.obtainMessage(3);
					mHandler.sendMessage(msg);
				}
			} else {
				// 2: 无网络
				Message msg = mHandler.obtainMessage(2);
				mHandler.sendMessage(msg);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		mCurrentPageTag = "s_rp_detail";
		setContentView(R.layout.rp_information);
		// Without extras, or without a query part in the url, all three ids stay null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String lUrl = extras.getString("url");
			// The second element is treated as the query string; the length check guards urls
			// without one.
			String[] urls = NetworkUtils.url2StringArray(lUrl);
			if (urls.length >= 2) {
				ArrayList<NameValuePair> keyValues = NetworkUtils.httpParam2NameValuePair(urls[1]);
				if (keyValues != null) {
					// Every pair is checked against all three names, so a key repeated in the
					// query overwrites the earlier value and unknown keys are ignored.
					for (int i = 0; i < keyValues.size(); i++) {
						NameValuePair kv = keyValues.get(i);
						String name = kv.getName();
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
		// Views must be looked up before the handler can call refreshUI, which writes to them.
		initTitle();
		initView();
		mHandler = new AskPriceDetailHander();
		initData();
		mShareManager = new WXShareManager(mActivity);
		// The share client is registered here and used only from the title bar's right button.
		mShareManager.registerApp();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause events are reported under the same page tag, so analytics can pair
		// them.
		EaEvent resumeE = AppUtils.getResumeEvent(mActivity, mCurrentPageTag);
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onResumeEvent(mActivity, resumeE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EaEvent pauseE = AppUtils.getPauseEvent(mActivity, mCurrentPageTag);
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onPauseEvent(mActivity, pauseE);
		// Records this page's tag under "lastPage" every time the screen is paused.
		PrefsUtils.putString(mActivity, "lastPage", mCurrentPageTag);
	}

	private void initTitle() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.hideBottomLine();
		Drawable drawable;
		 drawable = getResources().getDrawable(R.drawable.ic_back_title);
		// Bounds are set explicitly because setLeftBtnDrawable is given the drawable as is.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UISwitcher.goBack(mActivity);
			}
		});

		Drawable drawableRight = getResources().getDrawable(R.drawable.share);
		// Sized with the back icon's minimum width and height, so both title icons share one size.
		drawableRight.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTitleBarView.setRightBtnDrawable(drawableRight, null, null, null);
		mTitleBarView.setRightBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (placeInformation != null) {
					String imgUrl = placeInformation.getCoverImage();
					// Replaces the trailing "1" of a "-s1" suffix with "2", e.g. "abc-s1" becomes
					// "abc-s2"; other urls are used unchanged.
					if (imgUrl != null && imgUrl.endsWith("-s1")) {
						imgUrl = imgUrl.substring(0, imgUrl.length() - 1) + "2";
					}

					String district;
					if (placeInformation.getDistrict() != null) {
						district = placeInformation.getDistrict();
					} else {
						district = mActivity.getResources().getString(R.string.no_district);
					}
					String businessDistrict;
					if (placeInformation.getBusinessDistrict() != null) {
						businessDistrict = placeInformation.getBusinessDistrict();
					} else {
						businessDistrict = mActivity.getResources().getString(R.string.no_business_district);
					}

					// Built only when both price and unit are present, e.g. price 300.0 with unit
					// 1 gives the money symbol, "300.0" (Float.toString) and the hour unit string;
					// an unlisted unit code adds no unit text.
					String priceStr = "";
					Float price = placeInformation.getLowestPrice();
					Integer priceUnit = placeInformation.getLowestPriceUnit();
					if (price != null && priceUnit != null) {
						String unit = "";
						switch (priceUnit) {
						case 0:
							unit = mActivity.getResources().getString(R.string.unit_ren);
							break;
						case 1:
							unit = mActivity.getResources().getString(R.string.unit_hour);
							break;
						case 12:
							unit = mActivity.getResources().getString(R.string.unit_halfday);
							break;
						case 24:
							unit = mActivity.getResources().getString(R.string.unit_day);
							break;
						default:
							break;
						}

						priceStr = mActivity.getResources().getString(R.string.money_symbol) + price.toString() + unit;
					}

					// A null good rate is shown as the "no comments" string; e.g. 95 becomes "95"
					// followed by the good_rate string.
					Integer goodRate = placeInformation.getGoodRate();
					Integer starRating = placeInformation.getStarRating();
					String goodRateStr = "";
					String starRatingStr = "";

					if (goodRate != null) {
						goodRateStr = goodRate.intValue() + mActivity.getResources().getString(R.string.good_rate);
					} else {
						goodRateStr = mActivity.getResources().getString(R.string.no_comments);
					}

					// Only ratings 1 to 5 get a label; any other non-null value leaves the rating
					// text empty.
					if (starRating != null) {
						switch (starRating) {
						case 1:
							starRatingStr = mActivity.getResources().getString(R.string.star_rating1);
							break;
						case 2:
							starRatingStr = mActivity.getResources().getString(R.string.star_rating2);
							break;
						case 3:
							starRatingStr = mActivity.getResources().getString(R.string.star_rating3);
							break;
						case 4:
							starRatingStr = mActivity.getResources().getString(R.string.star_rating4);
							break;
						case 5:
							starRatingStr = mActivity.getResources().getString(R.string.star_rating5);
							break;
						default:
							break;
						}
					} else {
						starRatingStr = mActivity.getResources().getString(R.string.no_star_rating);
					}

					// Three lines: price and good rate, then star rating and district, then
					// business district.
					String desc = priceStr + " " + goodRateStr + "\n" + starRatingStr + " " + district + "\n"
							+ businessDistrict;
					ShareInfo shareInfo = new ShareInfo();
					shareInfo.setTitle(placeInformation.getFullName());
					shareInfo.setDesc(desc);
					// The channel name from MainApplication is suffixed with "_share" so the link
					// carries both the place id and the channel.
					shareInfo.setUrl("http://m.venue-share.example/#/detail/?id=" + placeInformation.getId()
							+ "&channelid=" + MainApplication.getmChannelName() + "_share");
					shareInfo.setLogo(imgUrl);
					shareInfo.setPrice(priceStr);
					shareInfo.setBusinessDistrict(businessDistrict);
					mShareManager.sendReq(shareInfo, 1, mTitleBarView);
				}
			}
		});

	}

	/**
	 * Only starts the detail request; the screen is filled later by refreshUI.
	 */
	private void initData() {

		requestData();
	}

	private WXShareManager mShareManager;

	/**
	 * Opens the web inquiry form for the current place, space and plan ids.
	 */
	private void goAskPice() {

		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		Date date = new Date();
		calendar.setTime(date);
		// The current time in milliseconds is appended as t, so each call yields a different url.
		String url = uRlPre + "id=" + mPlaceId + "&spaceId=" + mSpaceId + "&ratePlanId=" + mRPID + "&t="
				+ System.currentTimeMillis();
		Intent intent = ActivityFactory.getActivity(15);
		// The url is passed through H5Constants.getNewUrl before it is put in the intent.
		intent.putExtra("url", H5Constants.getNewUrl(url));
		mActivity.startActivity(intent);

	}

	private void initView() {
		// 上部
		// 套餐信息
		mPlaceTcInfoLin = (LinearLayout) findViewById(R.id.tc_info_lin);
		// 配套设施
		mPlaceDeviceLin = (LinearLayout) findViewById(R.id.place_device_lin);
		// 预定须知
		mPlaceNotifyLin = (LinearLayout) findViewById(R.id.reserve_notify_lin);
		// 详细备注
		mPlaceNoteLin = (LinearLayout) findViewById(R.id.remarks_lin);

		mPlaceAreaRel = (RelativeLayout) findViewById(R.id.place_area_rel);
		mPlaceHeightRel = (RelativeLayout) findViewById(R.id.space_height_rel);
		mPlaceHeaderCountRel = (RelativeLayout) findViewById(R.id.space_contain_header_number_rel);
		mPlaceIFzhuRel = (RelativeLayout) findViewById(R.id.if_has_zhu_rel);
		mRpImage = (ImageView) findViewById(R.id.rp_image);
		// 套餐信息
		mTcInfo = (TextView) findViewById(R.id.set_meal);
		// 场地面积
		mPlaceArea = (TextView) findViewById(R.id.space_area);
		// 场地高
		mPlaceHeight = (TextView) findViewById(R.id.space_height);
		// 场地容纳人数
		mPlaceHeader = (TextView) findViewById(R.id.space_contain_header_number);
		// 是否有柱子
		mPlaceHuasZh = (TextView) findViewById(R.id.if_has_zhu);
		// 经典推荐布局类型
		mPlaceType = (MyGridView) findViewById(R.id.place_jg_gridview);
		// Starts with no list, so the layout grid shows nothing until getDesk supplies data.
		mAdapter = new AskPriceDetailAdapter(null);
		mPlaceType.setAdapter(mAdapter);
		// 配置设施
		mPlaceDevice = (MyGridView) findViewById(R.id.place_facility_gridview);
		mDeviceAdapter = new AskDeviceDetailAdapter();
		mPlaceDevice.setAdapter(mDeviceAdapter);
		// 预定
		mYdXz = (TextView) findViewById(R.id.reserve_notify);
		// 备注
		mComments = (TextView) findViewById(R.id.remarks);

		mPrice = (TextView) findViewById(R.id.pay_price);
		mDetelPrice = (TextView) findViewById(R.id.pay_delete_price);
		mBackMoney = (TextView) findViewById(R.id.pay_back_money);
		mDjMoney = (TextView) findViewById(R.id.pay_dj_money);
		mBtnPost = (Button) findViewById(R.id.order_or_xj);
		// Behaviour depends on ask_reserve, which is non-zero only after refreshUI has run;
		// placeInformation is therefore loaded in every non-default branch.
		mBtnPost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (ask_reserve) {
				case ASK:
					Intent intent = ActivityFactory.getActivity(156);
					// If no space id matches mSpaceId, the inquiry screen is still opened, just
					// without any of the space extras.
					Spaceinfo[] lSpaces = placeInformation.getSpaces();
					for (Spaceinfo lSpacesInfo : lSpaces) {
						if (mSpaceId.equals(lSpacesInfo.getId())) {
							intent.putExtra("is_batch_inquiry", false);
							intent.putExtra("spaceData", lSpacesInfo);
							intent.putExtra("fullName",placeInformation.getFullName());
							intent.putExtra("fullId", placeInformation.getId());
							// Tags are concatenated with no separator, e.g. {"WiFi", "Projector"}
							// becomes "WiFiProjector"; null tags give "".
							String[] lTagList=placeInformation.getPlaceFacilityTags();
							String lTagString="";
							if (lTagList != null) {
								for(String lTag:lTagList){
									lTagString=lTagString+lTag;
								}
							}
							intent.putExtra("spaceTag",lTagString);
							intent.putExtra("spaceRpId", mRPID);
							break;
						}
					}
					UISwitcher.goForward(mActivity, intent);
					break;
				case RESERVE:
				case DDF:

					// RESERVE sends the PREPAY order type and DDF sends ONSITEPAY; both share the
					// same login check.
					User u = UserManager.getInstance().getUser();
					String lType;
					if(ask_reserve==RESERVE){
						lType="PREPAY";
					}else{
						lType="ONSITEPAY";
					}
					if (u != null) {
						gotoPay(lType, mSpaceId, mRPID);
					} else {
						// Uses request code 1, which is REQUEST_PAY; onActivityResult reads type,
						// spaceid and rpid from the returned intent to continue into gotoPay.
						Intent intentLogin = ActivityFactory.getActivity(2);
						intentLogin.putExtra("from", 8);
						intentLogin.putExtra("type", lType);
						intentLogin.putExtra("spaceid", mSpaceId);
						intentLogin.putExtra("rpid",mRPID);
						mActivity.startActivityForResult(intentLogin, 1);
					}
					break;

				default:
					break;
				}
			}
		});
		mMoreDevice = (TextView) findViewById(R.id.more_space_device_info);
		// This link stays hidden; refreshUI only hides it again.
		mMoreDevice.setVisibility(View.GONE);
	}

	/**
	 * Builds the order intent from placeInformation, adding space and rate-plan extras only when
	 * the given ids are found.
	 */
	private void gotoPay(String type, String spaceid, String rpid) {
		Intent intent = ActivityFactory.getActivity(155);
		intent.putExtra("place_id", placeInformation.getId());
		intent.putExtra("placeName", placeInformation.getFullName());
		String lPhoneNumber = placeInformation.getPhoneExtNum();
		// A null or blank extension number falls back to the first sales number when that is
		// non-null; otherwise the original value is sent.
		if (lPhoneNumber == null || lPhoneNumber.trim().length() < 1) {
			if (placeInformation.getSales1PhoneNum() != null) {
				lPhoneNumber = placeInformation.getSales1PhoneNum();
			}
		}
		intent.putExtra("place_phone", lPhoneNumber);

		intent.putExtra("order_tg_rule", placeInformation.getRefundChangePolicy());
		intent.putExtra("order_type", type);
		Spaceinfo[] lSpaceInfos = placeInformation.getSpaces();
		if (lSpaceInfos != null && lSpaceInfos.length > 0) {
			// i is declared outside the loop so that, after a break, it still indexes the matched
			// space.
			int i = 0;
			boolean lFond = false;
			for (; i < lSpaceInfos.length; i++) {
				if (lSpaceInfos[i].getId().equals(spaceid)) {
					lFond = true;
					break;
				}
			}
			if (lFond) {
				intent.putExtra("spaceName", lSpaceInfos[i].getFullName());
				intent.putExtra("space_id", lSpaceInfos[i].getId());
				if (lSpaceInfos[i].getSpaceImages() != null && lSpaceInfos[i].getSpaceImages().length > 0) {
					intent.putExtra("placeUrl", lSpaceInfos[i].getSpaceImages()[0].getUrl());
				}

				// Each known field adds a piece, e.g. 200 sqm, 100 people and pillar "N" give
				// "200平米 容纳100人 无柱"; any pillar value other than "Y" counts as no pillar.
				String lSpaceDes = "";
				if (lSpaceInfos[i].getSizeSqMeter() != null) {
					lSpaceDes = lSpaceDes + lSpaceInfos[i].getSizeSqMeter() + "平米 ";
				}
				if (lSpaceInfos[i].getSizeHeadcount() != null) {
					lSpaceDes = lSpaceDes + "容纳" + lSpaceInfos[i].getSizeHeadcount() + "人 ";
				}
				if (lSpaceInfos[i].getHeightMeter() != null) {
					lSpaceDes = lSpaceDes + Utils.deletePointAfterToZero(lSpaceInfos[i].getHeightMeter()) + "米高 ";
				}
				if (lSpaceInfos[i].getHasPillar() != null) {
					lSpaceDes += lSpaceInfos[i].getHasPillar().equals("Y") ? "有柱" : "无柱";
				}
				// The description is sent only when at least one field contributed text.
				if (lSpaceDes.trim().length() > 0) {
					intent.putExtra("space_des", lSpaceDes);
				}

				SpaceRpInfo[] lRpInfos = lSpaceInfos[i].getRatePlans();
				if (lRpInfos != null && lRpInfos.length > 0) {
					// Same search pattern as the space: j keeps the matched index after the break.
					int j = 0;
					boolean lFondRp = false;
					for (; j < lRpInfos.length; j++) {
						if (lRpInfos[j].getId().equals(rpid)) {
							lFondRp = true;
							break;

						}
					}
					if (lFondRp) {
						intent.putExtra("rp_id", lRpInfos[j].getId());
						intent.putExtra("order_sub_type", lRpInfos[j].getOrderSubtype());
						intent.putExtra("order_out_price", lRpInfos[j].getOurPrice());
						intent.putExtra("order_deposit_price", lRpInfos[j].getDepositPrice());
						intent.putExtra("order_price_unit", lRpInfos[j].getPriceUnit());
						// A blank plan name is left out rather than sent.
						if (lRpInfos[j].getName() != null && lRpInfos[j].getName().trim().length() > 0) {
							intent.putExtra("rpName", lRpInfos[j].getName());
						}

					}

				}

			}

		}

		// Started even when the space or plan is not found, in which case only the place-level
		// extras are set.
		mActivity.startActivity(intent);

	}

	class TestBean {
		public int drawableId;
		public String name, people;
	}

	/**
	 * Lists seating layouts for the space, each with an icon glyph, a name and a capacity.
	 */
	class AskPriceDetailAdapter extends BaseAdapter {

		private Typeface iconfont;
		private List<DeskType> deskS = null;

		public AskPriceDetailAdapter(List<DeskType> dessa) {
			super();
			this.deskS = dessa;
			// Icon glyphs are drawn from this asset font rather than from image drawables.
			iconfont = Typeface.createFromAsset(getAssets(), "rpiconfont/iconfont.ttf");

			initData();
		}

		/**
		 * Does not refresh the grid itself; the caller must call notifyDataSetChanged, as getDesk
		 * does.
		 */
		public void setData(List<DeskType> dess) {
			deskS = dess;
		}

		@Override
		public int getCount() {
			return deskS == null ? 0 : deskS.size();
		}

		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;

		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused, so each row
			// starts empty.
			convertView = View.inflate(mContext, R.layout.item_askpricedetail_spacetype, null);
			TextView tv_space_name = (TextView) convertView.findViewById(R.id.tv_space_name);
			TextView iv_space_image = (TextView) convertView.findViewById(R.id.iv_space_image);
			TextView tv_people_count = (TextView) convertView.findViewById(R.id.tv_people_count);
			DeskType desk = deskS.get(position);
			tv_space_name.setText(desk.getName());

			// The capacity text is set only for a positive count; otherwise the row keeps the
			// layout's default text.
			if (desk.getPeople() > 0) {

				tv_people_count.setText(desk.getPeople() + "人");

			}

			iv_space_image.setTypeface(iconfont);
			// getDrawId is a string resource id whose text is a glyph rendered in iconfont.
			iv_space_image.setText(getResources().getString(desk.getDrawId()));

			return convertView;
		}
	}

	/**
	 * Shows one cell per facility tag with an icon and the tag's name.
	 */
	class AskDeviceDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return mFacilityTags == null ? 0 : mFacilityTags.length;
		}

		@Override
		public Object getItem(int arg0) {
			// A null array gives null here, but getCount is then 0, so the grid never asks for an
			// item.
			return mFacilityTags == null ? null : mFacilityTags[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.place_service_device, null);
			ImageView img = (ImageView) view.findViewById(R.id.service_device_icon);
			String lDeviceName = (String) getItem(position);
			// The icon url is looked up in preferences under the tag name itself; a missing or
			// blank value leaves the icon unset.
			String lUrl = PrefsUtils.getString(mContext, lDeviceName);
			if (lUrl != null && lUrl.trim().length() > 0) {
				MainApplication.displayBitmap(lUrl, img);
			}
			TextView txt = (TextView) view.findViewById(R.id.service_device_text);
			txt.setText(lDeviceName);
			return view;
		}
	}

	/**
	 * Runs on the thread that created it, so refreshUI and the toasts touch views there rather
	 * than on the request thread.
	 */
	class AskPriceDetailHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is hidden for every message, including codes outside 1 to 3, before the
			// switch.
			hideProgressDialog();
			switch (msg.what) {
			case 1:
				refreshUI();
				break;
			case 2:
				AppUtils.toastShort(AskPriceSpaceDetailActivity.this, R.string.network_na);
				break;
			case 3:
				AppUtils.toastShort(AskPriceSpaceDetailActivity.this, R.string.response_error);
				break;
			}
		}
	}

	/**
	 * Needs placeInformation set; fills the title, basic info, prices, facilities, button, notes
	 * and reminders from mSpace and mRP.
	 */
	public void refreshUI() {
		getSpaceFromPlaceInformation();
		// Returns when no plan matched, leaving the sections untouched and ask_reserve at its
		// previous value; getDesk has already run by then.
		if (mRP == null) {
			return;
		}
		// 标题部分
		if (mRP.getName() == null || mRP.getName().trim().length() < 1) {
			mTitleBarView.setTitle(mSpace.getFullName());
		} else {
			mTitleBarView.setTitle(mRP.getName());
		}
		/***************************** 基本信息部分 ***********************************/
		if (mSpace.getSizeSqMeter() != null) {
			mPlaceAreaRel.setVisibility(View.VISIBLE);
			mPlaceArea.setVisibility(View.VISIBLE);
			mPlaceArea.setText(mSpace.getSizeSqMeter() + "㎡");
		} else {
			mPlaceAreaRel.setVisibility(View.GONE);
			mPlaceArea.setVisibility(View.GONE);
		}
		if (mSpace.getHeightMeter() != null) {
			mPlaceHeightRel.setVisibility(View.VISIBLE);
			mPlaceHeight.setVisibility(View.VISIBLE);
			mPlaceHeight.setText(mSpace.getHeightMeter() + "m");
		} else {
			mPlaceHeightRel.setVisibility(View.GONE);
			mPlaceHeight.setVisibility(View.GONE);
		}
		if (mSpace.getSizeHeadcount() != null) {
			mPlaceHeaderCountRel.setVisibility(View.VISIBLE);
			mPlaceHeader.setVisibility(View.VISIBLE);
			mPlaceHeader.setText(mSpace.getSizeHeadcount() + "人");
		} else {
			mPlaceHeaderCountRel.setVisibility(View.GONE);
			mPlaceHeader.setVisibility(View.GONE);
		}
		// Only "N" shows "无"; null or any other value shows "有".
		if ("N".equals(mSpace.getHasPillar())) {
			mPlaceHuasZh.setText("无");
		} else {
			mPlaceHuasZh.setText("有");
		}

		/**************************** 预订信息部分 *********************************/
		/** 价格部分 **/
		if (mRP.getListPrice() == null || mRP.getListPrice().floatValue() == 0) {
			mDetelPrice.setVisibility(View.GONE);
		} else {
			// 当前价格比市场价小时才显示划线的市场价
			if (mRP.getOurPrice() == null || mRP.getOurPrice() < mRP.getListPrice()) {
				// Units 0, 1, 12 and 24 map to per person, per hour, per half day and per day;
				// e.g. list price 500 with unit 1 and our price 400 shows a struck-through
				// "¥500/小时". Another unit leaves the text as it was but still makes it visible.
				if (mRP.getPriceUnit() == 0) {
					mDetelPrice.setText("¥" + Utils.cancelZero(mRP.getListPrice()) + "/人");
				} else if (mRP.getPriceUnit() == 1) {
					mDetelPrice.setText("¥" + Utils.cancelZero(mRP.getListPrice()) + "/小时");
				} else if (mRP.getPriceUnit() == 12) {
					mDetelPrice.setText("¥" + Utils.cancelZero(mRP.getListPrice()) + "/半天");
				} else if (mRP.getPriceUnit() == 24) {
					mDetelPrice.setText("¥" + Utils.cancelZero(mRP.getListPrice()) + "/天");
				}
				mDetelPrice.setVisibility(View.VISIBLE);
				// setFlags replaces all paint flags with anti-aliasing plus strike-through.
				mDetelPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				mDetelPrice.setVisibility(View.GONE);
			}
		}

		// A missing, zero or negative price is shown as "免费".
		if (mRP.getOurPrice() == null || mRP.getOurPrice() <= 0) {
			mPrice.setText("免费");
		} else {
			if (mRP.getPriceUnit() == 0) {
				mPrice.setText("¥" + Utils.cancelZero(mRP.getOurPrice()) + "/人");
			} else if (mRP.getPriceUnit() == 1) {
				mPrice.setText("¥" + Utils.cancelZero(mRP.getOurPrice()) + "/小时");
			} else if (mRP.getPriceUnit() == 12) {
				mPrice.setText("¥" + Utils.cancelZero(mRP.getOurPrice()) + "/半天");
			} else if (mRP.getPriceUnit() == 24) {
				mPrice.setText("¥" + Utils.cancelZero(mRP.getOurPrice()) + "/天");
			}
		}
		/** 场地设备部分 **/
		mFacilityTags = placeInformation.getPlaceFacilityTags();
		if (mFacilityTags == null || mFacilityTags.length < 1) {
			mPlaceDevice.setVisibility(View.GONE);
			mMoreDevice.setVisibility(View.GONE);
			mPlaceDeviceLin.setVisibility(View.GONE);
		} else {
			mPlaceDeviceLin.setVisibility(View.VISIBLE);
			mPlaceDevice.setVisibility(View.VISIBLE);
			mDeviceAdapter.notifyDataSetChanged();
		}

		/****************************** 按钮部分 ********************************/
		if (mRP.getOrderType() == null || "NORMAL".equals(mRP.getOrderType())) {
			ask_reserve = ASK;
			mBtnPost.setText("询价");
			mBackMoney.setVisibility(View.GONE);
			mDjMoney.setVisibility(View.GONE);
		} else {

			if ("PREPAY".equals(mRP.getOrderType())) {
				ask_reserve = RESERVE;
				mBtnPost.setText("预定");
				// DEPOSIT shows the deposit price and FULL shows our price; any other subtype
				// leaves the money text and the promotion line unchanged.
				if ("DEPOSIT".equals(mRP.getOrderSubtype())) {
					mDjMoney.setText("定金 ¥" + Utils.cancelZero(mRP.getDepositPrice()));
					if (mRP.getPromotionTips() == null || mRP.getPromotionTips().trim().length() < 1) {
						mBackMoney.setVisibility(View.GONE);
					} else {
						mBackMoney.setVisibility(View.VISIBLE);
						mBackMoney.setText(mRP.getPromotionTips());
					}
				} else if ("FULL".equals(mRP.getOrderSubtype())) {
					mDjMoney.setText("全额 ¥" + Utils.cancelZero(mRP.getOurPrice()));
					if (mRP.getPromotionTips() == null || mRP.getPromotionTips().trim().length() < 1) {
						mBackMoney.setVisibility(View.GONE);
					} else {
						mBackMoney.setVisibility(View.VISIBLE);
						mBackMoney.setText(mRP.getPromotionTips());
					}
				}

			} else if ("ONSITEPAY".equals(mRP.getOrderType())) {
				// On-site payment books without an upfront amount, so the money line is hidden and
				// only the promotion tip may show.
				ask_reserve =DDF;
				mBtnPost.setText("预定");

				mDjMoney.setVisibility(View.GONE);
				if (mRP.getPromotionTips() == null || mRP.getPromotionTips().trim().length() < 1) {
					mBackMoney.setVisibility(View.GONE);
				} else {
					mBackMoney.setVisibility(View.VISIBLE);
					mBackMoney.setText(mRP.getPromotionTips());
				}

			}

		}
		/***************************** 备注描述部分 **********************************/
		if (mSpace.getNotes() == null || "".equals(mSpace.getNotes().trim())) {
			mComments.setVisibility(View.GONE);
			mPlaceNoteLin.setVisibility(View.GONE);
		} else {
			mComments.setText(mSpace.getNotes());
			mComments.setVisibility(View.VISIBLE);
			mPlaceNoteLin.setVisibility(View.VISIBLE);
		}
		if (mRP.getDescription() == null || "".equals(mRP.getDescription().trim())) {
			mPlaceTcInfoLin.setVisibility(View.GONE);
			mTcInfo.setVisibility(View.GONE);
		} else {
			mPlaceTcInfoLin.setVisibility(View.VISIBLE);
			mTcInfo.setVisibility(View.VISIBLE);
			mTcInfo.setText(mRP.getDescription());
		}
		// 预定须知
		if (placeInformation.getMiscReminderText() == null || "".equals(placeInformation.getMiscReminderText().trim())) {
			mPlaceNotifyLin.setVisibility(View.GONE);
			mYdXz.setVisibility(View.GONE);
		} else {
			mPlaceNotifyLin.setVisibility(View.VISIBLE);
			mYdXz.setVisibility(View.VISIBLE);
			mYdXz.setText(placeInformation.getMiscReminderText() + "");
		}
	}

	/**
	 * 从场地详情中获取当前选中的场地 以及报价方案
	 */
	private void getSpaceFromPlaceInformation() {
		// 获取当前的场地
		Spaceinfo[] spaces = placeInformation.getSpaces();
		// The first space whose id equals mSpaceId is kept; mSpace is not reset when none matches,
		// so an earlier match remains.
		if (spaces != null) {
			for (int i = 0; i < spaces.length; i++) {
				if (mSpaceId.equals(spaces[i].getId())) {
					mSpace = spaces[i];
					break;
				}
			}
		}
		if (mSpace != null) {
			// Rebuilds the seating layout grid each time refreshUI runs.
			getDesk(mSpace);
		}
		// 获取报价方案
		if (mSpace != null) {
			SpaceRpInfo[] rps = mSpace.getRatePlans();
			// There is no break, so if several plans share the id, the last one wins; with no
			// match, mRP keeps its earlier value.
			for (int i = 0; i < rps.length; i++) {
				SpaceRpInfo rp = rps[i];
				if (mRPID != null && mRPID.equals(rp.getId())) {
					mRP = rp;
				}
			}
			// 设置当前报价方案的图片
			SpaceImage[] spaceImages = mSpace.getSpaceImages();
			// Only the first space image is shown; an empty array or a null first entry hides the
			// image view.
			if (spaceImages != null && spaceImages.length > 0) {
				SpaceImage spaceImage = spaceImages[0];
				if (spaceImage != null) {
					String url = spaceImage.getUrl();
					MainApplication.displayBitmap(url, mRpImage);
					mRpImage.setVisibility(View.VISIBLE);
				} else {
					mRpImage.setVisibility(View.GONE);
				}
			} else {
				mRpImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Collects the six seating layouts in a fixed order, skipping any with a zero capacity; e.g.
	 * theater 100 and classroom 0 gives a single theater entry.
	 */
	public void getDesk(Spaceinfo space) {
		List<DeskType> dess = new ArrayList<DeskType>();
		DeskDrawMap ddm = DeskDrawMap.getInstance();
		if (space.getHeadcountTheater() != 0) {
			DeskType des = new DeskType(space.getHeadcountTheater(),ddm.getDrawValue("headcountTheater"), ddm.getNameValue("headcountTheater"));
			dess.add(des);

		}
		if (space.getHeadcountClassroom() != 0) {
			DeskType des2 = new DeskType(space.getHeadcountClassroom(), ddm.getDrawValue("headcountClassroom"),ddm.getNameValue("headcountClassroom"));
			dess.add(des2);

		}
		if (space.getHeadcountU() != 0) {
			DeskType des3 = new DeskType(space.getHeadcountU(), ddm.getDrawValue("headcountU"),ddm.getNameValue("headcountU"));
			dess.add(des3);
		}

		if (space.getHeadcountRectangular() != 0) {
			DeskType des4 = new DeskType(space.getHeadcountRectangular(),ddm.getDrawValue("headcountRectangular"), ddm.getNameValue("headcountRectangular"));
			dess.add(des4);

		}
		if (space.getHeadcountBanquet() != 0) {
			DeskType des5 = new DeskType(space.getHeadcountBanquet(), ddm.getDrawValue("headcountBanquet"),ddm.getNameValue("headcountBanquet"));
			dess.add(des5);

		}
		if (space.getHeadcountFishbone() != 0) {
			DeskType des6 = new DeskType(space.getHeadcountFishbone(), ddm.getDrawValue("headcountFishbone"), ddm.getNameValue("headcountFishbone"));
			dess.add(des6);

		}
		// With no layouts the grid is hidden and the adapter keeps whatever list it had before.
		if (dess.size() > 0) {
			if (mAdapter != null) {
				mPlaceType.setVisibility(View.VISIBLE);
				mAdapter.setData(dess);
				mAdapter.notifyDataSetChanged();
			}


		} else {
			mPlaceType.setVisibility(View.GONE);
		}

	}

	/**
	 * Same value as the login request code used in the button handler.
	 */
	public static final int REQUEST_PAY = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_PAY:
			User us_pay = UserManager.getInstance().getUser();
			// If the user is still not logged in when the login screen returns, nothing happens.
			if (us_pay != null) {
				String type = data.getStringExtra("type");
				String spaceid = data.getStringExtra("spaceid");
				String rpid=data.getStringExtra("rpid");
				gotoPay(type, spaceid, rpid);
			}
			break;
		case ASKPRICE_DESTROY:
			// Any other result code under this request code leaves the screen open.
			if (resultCode == PayOrderActivity.FROM_PAYORDER) {
				finish();
			}

			break;
		}
	}

	/**
	 * The progress dialog shown here is hidden by the handler when the callback posts its message.
	 */
	public void requestData() {
		showProgressDialog();
		// The response arrives in mSpaceDetailCallback, which routes it through mHandler.
		SpaceDetailClient client = SpaceDetailClient.getInstance(this);
		client.getSpaceDetailData(mPlaceId, mSpaceDetailCallback);
	}

	/**
	 * 动态设定GrideView的高度
	 */
	private void setGrideViewHeightBasedOnChildren(MyGridView grideView) {
		// The cast assumes the grid holds an AskDeviceDetailAdapter.
		AskDeviceDetailAdapter listAdapter = (AskDeviceDetailAdapter) grideView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int col = 5;
		int totalHeight = 0;
		// Measures the first item of each row of 5 and adds up their heights, e.g. 12 tags measure
		// items 0, 5 and 10, giving three rows.
		for (int i = 0; i < listAdapter.getCount(); i += col) {
			View listItem = listAdapter.getView(i, null, grideView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = grideView.getLayoutParams();
		// The summed height is set as a fixed height, with 10 px margins on all sides.
		params.height = totalHeight;
		((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);

		grideView.setLayoutParams(params);

	}
}

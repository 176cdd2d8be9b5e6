/*
 * Shows a venue detail page in a WebView and turns the page's own data into a share message.
 * onCreate builds the title bar and WebView, registers this activity as the JavaScript bridge's
 * view-model and IM callback and as the chrome client's title callback, then loads the intent's
 * URL after syncing cookies. The share button runs a script that asks the page for its model; the
 * page answers through the bridge into onViewModel, which parses the "detail" JSON into mPlaceRsp
 * and hands a ShareInfo to the share manager. Page titles land in mTitle, which is reused when
 * opening chat, and onResume reloads the page once a user has logged in.
 */
package com.brarorio.brarorio.space;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.brarorio.webview.H5Constants;
import com.brarorio.brarorio.webview.JSObject;
import com.brarorio.brarorio.webview.WebViewChromeClient;
import com.brarorio.brarorio.webview.WebViewClient;
import com.brarorio.log.MLog;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.share.ShareInfo;
import com.brarorio.share.WXShareManager;
import com.brarorio.utils.network.NetworkUtils;
import com.brarorio.widget.TitleBarView;
import com.bricolsoftconsulting.webview.WebViewEx;

import flexjson.JSONDeserializer;

import java.math.BigDecimal;

import org.json.JSONObject;

public class SpaceDetailActivity extends BaseActivity implements
		JSObject.ReceivedTitleCallBack, JSObject.ViewModelCallBack, JSObject.IMCallBack {
	private final static String TAG = SpaceDetailActivity.class.getSimpleName();

	private TitleBarView mTitleBarView;
	private WebViewEx mWebView;
	private View mLineBottom;

	private JSObject mJSObject;
	/**
	 * User seen when the activity was created; null means no login yet, and onResume compares it
	 * with the current user to spot a login made elsewhere.
	 */
	private User mUser = null;
	private String mUrl;
	/**
	 * Last parsed detail; it is kept across onViewModel calls, so a failed parse reuses the
	 * earlier value.
	 */
	private PlaceRsp mPlaceRsp = null;
	private boolean mpageFinished = false;
	private WXShareManager mShareManager;
	/**
	 * Last accepted page title, sent as placeName when opening the logged-in chat screen.
	 */
	private String mTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both tags feed the analytics pause and resume events, and mCurrentPageTag is also saved
		// as "lastPage".
		mPageTAG = TAG;
		mCurrentPageTag = "s_place_detail";

		// Registered here so it is ready before onViewModel can send a share request.
		mShareManager = new WXShareManager(mContext);
		mShareManager.registerApp();

		setContentView(R.layout.web_browser_layout);
		// 获取从其他地方传过来的url
		mUrl = getIntent().getStringExtra("url");
		String[] urls = NetworkUtils.url2StringArray(mUrl);
		String firstUrl = urls[0];
		String secondUrl = "";
		if (urls.length > 1) {
			secondUrl = urls[1];
		}
		// Order matters: initView creates mWebView, which loadWeb uses.
		initTitleBar();
		initView();
		loadWeb();
		// Read after loading starts; because onResume then sees the same user, the first resume
		// does not load the page a second time.
		mUser = UserManager.getInstance().getUser();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EaEvent pauseE = AppUtils.getPauseEvent(mActivity, mCurrentPageTag);
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onPauseEvent(
				mActivity, pauseE);
		// Records this page as the last one shown, under the same tag as the analytics events.
		PrefsUtils.putString(mActivity, "lastPage", mCurrentPageTag);
	}
	
	private void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setLeftBtnTitle("");
		Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
		/// 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EaEvent event = AppUtils.getClickEvent(
						SpaceDetailActivity.this.getApplicationContext(), "Detail_Back");
				AnalyticsManager.getInstance(
						SpaceDetailActivity.this.getApplicationContext()).onClickEvent(
						event);
				UISwitcher.goBack(mActivity);
			}
		});

		mTitleBarView.setRightBtnTitle("");
		Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_share);
		rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        mTitleBarView.setRightBtnDrawable(rightDrawable, null, null, null);
		mTitleBarView.setRightBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EaEvent event = AppUtils.getClickEvent(
						SpaceDetailActivity.this.getApplicationContext(), "Detail_Share");
				AnalyticsManager.getInstance(
						SpaceDetailActivity.this.getApplicationContext()).onClickEvent(
						event);
				// ask the page for its view model; it comes back through onViewModel
				mWebView.loadUrl("javascript:$controller.getModel()");
			}
		});
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initView() {
		mWebView = (WebViewEx) findViewById(R.id.webView);
		mJSObject = new JSObject(mActivity);
		mJSObject.setViewModelCallBack(this);
		mJSObject.setIMCallBack(this);
		// Page scripts reach mJSObject under the name "WebViewJSBridge"; it forwards the model and
		// chat requests to onViewModel and onCallIM.
		mWebView.addJavascriptInterface(mJSObject, "WebViewJSBridge");

		mWebView.getSettings().setJavaScriptEnabled(true);

		if (Build.VERSION.SDK_INT >= 16) {
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}

		String userAgent = mWebView.getSettings().getUserAgentString();
		// The default user agent is rewritten by H5Constants.uaDuang before any page loads, and
		// the result is logged below.
		mWebView.getSettings().setUserAgentString(H5Constants.uaDuang(userAgent));

		String newUserAgent = mWebView.getSettings().getUserAgentString();
		MLog.d(TAG, "newua=" + newUserAgent);

		// The client gets the base class's progress bar so it can show loading progress.
		WebViewClient webviewClient = new WebViewClient(mActivity, mProgressBar);
		mWebView.setWebViewClient(webviewClient);

		WebViewChromeClient chromeClient = new WebViewChromeClient();
		chromeClient.setReceivedTitleCallBack(this);
		mWebView.setWebChromeClient(chromeClient);

		mLineBottom = findViewById(R.id.line_bottom);
		mLineBottom.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EaEvent resumeE = AppUtils.getResumeEvent(mActivity, mCurrentPageTag);
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onResumeEvent(
				mActivity, resumeE);
		// Runs only when a login happened while this page was away; setting mUser first stops
		// later resumes from reloading again.
		if (mUser == null && UserManager.getInstance().getUser() != null) {
			mUser = UserManager.getInstance().getUser();
			loadWeb();
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void loadWeb() {
		// Cookies are synced before every load so the page sees the current session.
		NetworkUtils.synCookies(AppUtils.getAppContext());
		mWebView.loadUrl(mUrl);
	}

	@Override
	public void onReceivedTitle(String title) {
		MLog.d(TAG, "onReceivedTitle title=" + title);
		// Titles equal to the app name or "index.html" are ignored, so the bar and mTitle keep the
		// previous title.
		if (!title.equals(mContext.getResources().getString(R.string.app_name))) {
			if (!title.equals("index.html")) {
				mTitle = title;
				mTitleBarView.setTitle(title);
			}
		}

	}

	@Override
	public void onCallIM(String imID, String nickName) {
		// Without a user, opens factory activity 2 with from=5 and the IM id; with a user, opens
		// factory activity 51 with the IM id and the current title.
		if (UserManager.getInstance().getUser() == null) {
			Intent intent = ActivityFactory
					.getActivity(2);
			intent.putExtra("from", 5);
			intent.putExtra("userId", imID);
			
			UISwitcher.goForward((Activity) mContext, intent);
		} else {
			Intent intent = ActivityFactory
					.getActivity(51);
			intent.putExtra("userId", imID);
			intent.putExtra("placeName", mTitle);
			mContext.startActivity(intent);
		}
	}

	@Override
	public void onViewModel(String data) {

		try {
			// Any parse error is printed and swallowed; a missing "detail" key also leaves
			// mPlaceRsp unchanged, so nothing is shared unless some detail was parsed before.
			JSONObject jsonObj = new JSONObject(data);
			String detail = null;
			if (jsonObj.has("detail")) {
				detail = jsonObj.getString("detail");
			}
			if (detail != null) {
				MLog.d(TAG, "detail:" + detail);
				mPlaceRsp = new JSONDeserializer<PlaceRsp>().deserialize(detail,	PlaceRsp.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A share is only built once some detail has been parsed; each missing field falls back to
		// an empty or "no ..." string.
		if (mPlaceRsp != null) {
			String placeId = "";
			if (mPlaceRsp.getId() != null) {
				placeId = mPlaceRsp.getId();
			}

			String imgUrl = mPlaceRsp.getCoverImage();
			if (imgUrl != null) {
				// swap the "-s1" image suffix for "-s2"
				if (imgUrl.endsWith("-s1")) {
					// Replaces only the last character, e.g. "cover-s1" becomes "cover-s2"; other
					// URLs pass through as they are.
					imgUrl = imgUrl.substring(0, imgUrl.length() - 1) + "2";
				}
			}
			String placeName = "";
			if (mPlaceRsp.getFullName() != null) {
				placeName = mPlaceRsp.getFullName();
			}
			String district = "";
			if (mPlaceRsp.getDistrict() != null) {
				district = mPlaceRsp.getDistrict();
			} else {
				// Missing district and business district get readable placeholder strings instead
				// of staying empty.
				district = mActivity.getResources().getString(
						R.string.no_district);
			}
			String businessDistrict = "";
			if (mPlaceRsp.getBusinessDistrict() != null) {
				businessDistrict = mPlaceRsp.getBusinessDistrict();
			} else {
				businessDistrict = mActivity.getResources().getString(
						R.string.no_business_district);
			}
			BigDecimal price = mPlaceRsp.getLowestPrice();
			Integer priceUnit = mPlaceRsp.getLowestPriceUnit();
			String priceStr = "";
			// Needs both price and unit; unit codes other than 0, 1, 12 and 24 leave the unit
			// empty, e.g. price 80 with code 1 gives the money symbol, "80" and the hour string.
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
				}
				priceStr = mActivity.getResources().getString(R.string.money_symbol)
						+ price.toString() + unit;
			}
			Integer goodRate = mPlaceRsp.getGoodRate();
			Integer starRating = mPlaceRsp.getStarRating();
			String goodRateStr = "";
			String starRatingStr = "";
			// A rate of 95 gives "95" followed by the good_rate string; a null rate shows the
			// no-comments text.
			if (goodRate != null) {
				goodRateStr = goodRate.intValue()
						+ mActivity.getResources().getString(R.string.good_rate);
			} else {
				goodRateStr = mActivity.getResources().getString(
						R.string.no_comments);
			}

			if (starRating != null) {
				// Star values outside 1 to 5 leave starRatingStr empty rather than using the
				// no-rating text.
				switch (starRating) {
				case 1:
					starRatingStr = mActivity.getResources().getString(
							R.string.star_rating1);
					break;
				case 2:
					starRatingStr = mActivity.getResources().getString(
							R.string.star_rating2);
					break;
				case 3:
					starRatingStr = mActivity.getResources().getString(
							R.string.star_rating3);
					break;
				case 4:
					starRatingStr = mActivity.getResources().getString(
							R.string.star_rating4);
					break;
				case 5:
					starRatingStr = mActivity.getResources().getString(
							R.string.star_rating5);
					break;
				}
			} else {
				starRatingStr = mActivity.getResources().getString(
						R.string.no_star_rating);
			}

			MLog.d(TAG, "imgUrl=" + imgUrl);
			MLog.d(TAG, "placeName=" + placeName);
			MLog.d(TAG, "district=" + district);
			MLog.d(TAG, "business=" + businessDistrict);
			MLog.d(TAG, "price=" + priceStr);
			MLog.d(TAG, "goodRateStr=" + goodRateStr);
			MLog.d(TAG, "starRatingStr=" + starRatingStr);

			// Three lines: price and rate, then stars and district, then business district.
			String desc = priceStr + " " + goodRateStr + "\n" + starRatingStr
					+ " " + district + "\n" + businessDistrict;

			ShareInfo shareInfo = new ShareInfo();
			shareInfo.setTitle(placeName);
			shareInfo.setDesc(desc);
			// The link carries the place id (empty when missing) and the channel name with
			// "_share" appended.
			shareInfo
					.setUrl("http://m.venue-share.example/#/detail/?id=" + placeId
							+ "&channelid=" + MainApplication.getmChannelName() + "_share");
			shareInfo.setLogo(imgUrl);
			shareInfo.setPrice(priceStr);
			shareInfo.setBusinessDistrict(businessDistrict);

			// The WebView is passed along with the share data.
			mShareManager.sendReq(shareInfo, mWebView);

		}
	}
}

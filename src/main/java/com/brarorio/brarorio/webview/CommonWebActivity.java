/*
 * Shows a web page in a WebView and links it to native code through a JavaScript bridge. onCreate
 * reads the URL and mode flags from the intent extras, then configures the title bar, the WebView
 * and its clients, and loads the URL, in that order. initView must run before loadWeb because it
 * creates the WebView reference. Calls back from the page (close, refresh, local-storage data,
 * page title) come in through the JSObject and chrome-client callbacks. Refresh and data delivery
 * go through mHandler, so the WebView is touched on the thread that created the handler.
 */
package com.brarorio.brarorio.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.log.MLog;
import com.brarorio.widget.TitleBarView;
import com.bricolsoftconsulting.webview.WebViewEx;

import java.util.ArrayList;

/**
 * Hosts the web page and receives the page's close, refresh, local-storage and title events.
 */
public class CommonWebActivity extends BaseActivity implements
		JSObject.CloseCallBack, JSObjectCallBack, JSObject.RefreshCallBack, JSObject.ReceivedTitleCallBack {
	private static final String TAG = CommonWebActivity.class.getSimpleName();
	/**
	 * Intent extra key; when true, the title bar is hidden and page titles are ignored.
	 */
	public static final String NO_TITLE_TAG = "no_title_tag";
	/**
	 * Intent extra key; when true, the title bar is set up for the discussion list and the place
	 * extras are read.
	 */
	public static final String ALL_DISSCUSSE_TAG = "all_discuss_tag";
	private String mUrl;
	private TitleBarView mTitleBarView;
	private WebViewEx mWebView;
	private JSObject mJSObject;
	private View mLineBottom;
	private boolean mNoTitle = false;

	private static final String KEY_DATA = "KEY_DATA";
	private static final int MSG_SENDDATA = 1;
	private static final int MSG_REFRESH = 2;

	/**
	 * The place fields below are filled only in this mode and are forwarded unchanged by the right
	 * title button.
	 */
	private boolean mAllDiscuss = false;
	private String mPlaceName;
	private String mPlaceUrl;
	private ArrayList<String> mPlaceSpaceArray;
	private String mPlaceId;
	private ArrayList<String> mPlaceSpaceIdArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		setContentView(R.layout.web_browser_layout);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mUrl = extras.getString("url");
			mNoTitle = extras.getBoolean(NO_TITLE_TAG, false);
			mAllDiscuss = extras.getBoolean(ALL_DISSCUSSE_TAG, false);
		}

		// The place extras are read only in discussion mode, so in the other modes the place
		// fields stay null.
		if (getIntent() != null && mAllDiscuss) {
			mPlaceName = getIntent().getStringExtra("place_name");
			mPlaceUrl = getIntent().getStringExtra("place_image_url");
			mPlaceSpaceArray = getIntent().getStringArrayListExtra(
					"space_array_name");
			mPlaceId = getIntent().getStringExtra("place_id");
			mPlaceSpaceIdArray = getIntent().getStringArrayListExtra(
					"space_id_array_name");
		}

		initTitleBar();
		initView();
		loadWeb();
	}

	private void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		// Three exclusive layouts: hidden, discussion mode with a right "add" button, or the
		// default with only a back button.
		if (mNoTitle) {
			mTitleBarView.setVisibility(View.GONE);
		} else if (mAllDiscuss) {
			mTitleBarView.setBackground(getResources().getColor(R.color.white));
			mTitleBarView.setTitle("\u5168\u90e8\u8bc4\u8bba");
			mTitleBarView.setTitleColor(getResources().getColor(R.color.black));
			mTitleBarView.setRightBtnTitle("");
			Drawable leftDrawable = getResources().getDrawable(R.drawable.add_discuss);
			// The bounds are set explicitly because a compound drawable is not drawn without
			// bounds.
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
			mTitleBarView.setRightBtnDrawable(leftDrawable, null, null, null);
			mTitleBarView.setRightBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intentDiscuss = null;

					// A logged-in user opens one screen directly. Otherwise the login path is
					// opened with an extra "from" value. Both intents carry the same place extras.
					User u = UserManager.getInstance().getUser();
					if (u != null) { // 已经登录
						intentDiscuss = ActivityFactory.getActivity(52);
					} else {
						intentDiscuss = ActivityFactory.getActivity(2);
						intentDiscuss.putExtra("from", 6);
					}

					intentDiscuss.putExtra("place_name", mPlaceName);
					intentDiscuss.putExtra("place_id", mPlaceId);
					intentDiscuss.putExtra("space_array_name", mPlaceSpaceArray);
					intentDiscuss.putExtra("space_id_array_name", mPlaceSpaceIdArray);
					intentDiscuss.putExtra("place_image_url", mPlaceUrl);

					mActivity.startActivity(intentDiscuss);
				}
			});
		} else {
			mTitleBarView.setTitle("");
			mTitleBarView.setRightBtnTitle("");
			mTitleBarView.setLeftBtnTitle("");
			Drawable leftDrawable = getResources().getDrawable(R.drawable.ic_back_title);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
			mTitleBarView.setLeftBtnDrawable(leftDrawable, null, null, null);
			mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UISwitcher.goBack(mActivity);
				}
			});
		}
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initView() {

		mWebView = (WebViewEx) findViewById(R.id.webView);
		// The bridge gets both this activity's callback and the close and refresh callbacks. It is
		// exposed to page scripts as window.WebViewJSBridge.
		mJSObject = new JSObject(mActivity, this);

		mJSObject.setCloseCallBack(this);
		mJSObject.setRefreshCallBack(this);
		mWebView.addJavascriptInterface(mJSObject, "WebViewJSBridge");
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The setAllowUniversalAccessFromFileURLs setting exists only from API 16, so older
		// devices skip it.
		if (Build.VERSION.SDK_INT >= 16) {
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}
		String ua = mWebView.getSettings().getUserAgentString();
		// uaDuang appends the app marker only if it is absent, so calling it again leaves the
		// agent string unchanged.
		mWebView.getSettings().setUserAgentString(H5Constants.uaDuang(ua));
		String newua = mWebView.getSettings().getUserAgentString();
		MLog.d(TAG, "newua=" + newua);

		WebViewClient webviewClient = new WebViewClient(mActivity, mProgressBar);
		mWebView.setWebViewClient(webviewClient);

		WebViewChromeClient chromeClient = new WebViewChromeClient();
		chromeClient.setReceivedTitleCallBack(this);
		mWebView.setWebChromeClient(chromeClient);

		// 加...前的横线
		mLineBottom = findViewById(R.id.line_bottom);

		// 默认隐藏
		mLineBottom.setVisibility(View.GONE);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void loadWeb() {
		MLog.d(TAG, "loadWeb() url=" + mUrl);
		mWebView.loadUrl(mUrl);
	}

	@Override
	public void onReceivedTitle(String title) {
		MLog.d(TAG, "onReceivedTitle title=" + title);
		if (!mNoTitle) {
			if (!title.equals("index.html")) {
				mTitleBarView.setTitle(title);
			}

		}
	}

	@Override
	public void onPageClose() {
		finish();
	}

	@Override
	public void onLocalStorageReady(String data) {
		Message msg = mHandler.obtainMessage(MSG_SENDDATA);
		Bundle b = new Bundle();
		b.putString(KEY_DATA, data);
		msg.setData(b);
		msg.sendToTarget();
	}

	@Override
	public void onRefresh() {
		Message msg = mHandler.obtainMessage(MSG_REFRESH);
		msg.sendToTarget();
	}

	// 为webview提供接口
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SENDDATA:
				String data = msg.getData().getString(KEY_DATA);
				// A missing value becomes an empty JSON array, so the page callback always gets an
				// argument.
				if (data == null) {
					data = "[]";
				}
				MLog.d(TAG, "JS:" + data);
				// The data is inserted as a raw script expression. For example, data [1,2] runs
				// $hybrid.callback("getLocalStorage",[1,2]).
				mWebView.loadUrl("javascript:$hybrid.callback(\"getLocalStorage\"," + data + ")");

				break;

			case MSG_REFRESH:
				// A refresh reloads the original mUrl, not whatever page is currently shown.
				loadWeb();
				break;
			}
			super.handleMessage(msg);
		}

	};

}

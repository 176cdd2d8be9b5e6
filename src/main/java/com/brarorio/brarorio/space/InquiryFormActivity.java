/*
 * Loads an inquiry form page from the "url" extra in a WebViewEx, with JavaScript and a JSObject
 * bridge named WebViewJSBridge, and finishes when the bridge reports a close. When a "show_title"
 * extra is given, it shows a title bar with a back button; otherwise the bar is hidden. A
 * WebViewChromeClient is set, and resume and pause are reported to analytics under the page tag
 * s_inquiry_accurate. onCreate runs initTitleBar and initView before loadWeb, because loading uses
 * the WebView found in initView.
 */
package com.brarorio.brarorio.space;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.webview.H5Constants;
import com.brarorio.brarorio.webview.JSObject;
import com.brarorio.brarorio.webview.WebViewChromeClient;
import com.brarorio.brarorio.webview.WebViewClient;
import com.brarorio.log.MLog;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.utils.network.NetworkUtils;
import com.brarorio.widget.TitleBarView;
import com.bricolsoftconsulting.webview.WebViewEx;

/**
 * PackageName：com.brarorio.brarorio.space
 * Description：整理询价
 */

public class InquiryFormActivity extends BaseActivity implements JSObject.CloseCallBack {
	private static final String TAG = InquiryFormActivity.class.getSimpleName();

	private TitleBarView mTitleBarView;
	private String mShwoTitle;
	private String mUrl;
	private WebViewEx mWebView;
	private JSObject mJSObject;
	private View mLineBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		mCurrentPageTag = "s_inquiry_accurate";
		setContentView(R.layout.web_browser_layout);
		Bundle data = this.getIntent().getExtras();

		if (data != null) {
			mUrl = data.getString("url");
			mShwoTitle = data.getString("show_title");
		}
		// A null mUrl from missing extras is still passed here and to loadUrl.
		String[] urls = NetworkUtils.url2StringArray(mUrl);
		String url = urls[0];
		if (urls.length > 1) {
			String token = urls[1];
		}
		initTitleBar();
		initView();
		loadWeb();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EaEvent resumeE = AppUtils.getResumeEvent(mActivity, mCurrentPageTag);
		// Resume and pause both report under mCurrentPageTag, which onCreate sets before these
		// run.
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onResumeEvent(mActivity, resumeE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EaEvent pauseE = AppUtils.getPauseEvent(mActivity, mCurrentPageTag);
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onPauseEvent(mActivity, pauseE);
		// Saves this page tag under the lastPage preference.
		PrefsUtils.putString(mActivity, "lastPage", mCurrentPageTag);
	}

	private void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		// A missing or empty title hides the bar completely; otherwise the bar shows the title and
		// an icon-only back button.
		if (TextUtils.isEmpty(mShwoTitle)) {
			mTitleBarView.setVisibility(View.GONE);
		} else {
			mTitleBarView.setVisibility(View.VISIBLE);
			mTitleBarView.setTitle(mShwoTitle);
			// The left button text is cleared so that only the back icon shows.
			mTitleBarView.setLeftBtnTitle("");
			Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
			// Bounds are set to the drawable's minimum width and height before it is handed to the
			// title bar.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
			mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Back is handled through UISwitcher.goBack instead of calling finish
					// directly.
					UISwitcher.goBack(mActivity);
				}
			});
		}
	}


	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	private void initView() {
		mWebView = (WebViewEx) findViewById(R.id.webView);
		mJSObject = new JSObject(mActivity);
		mJSObject.setCloseCallBack(this);
		// The bridge and JavaScript are both set up here, before loadWeb starts any page.
		mWebView.addJavascriptInterface(mJSObject, "WebViewJSBridge");
		mWebView.getSettings().setJavaScriptEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}

		String ua = mWebView.getSettings().getUserAgentString();
		mWebView.getSettings().setUserAgentString(H5Constants.uaDuang(ua));
		// The user agent is read back after it is set, so the log shows the value actually in
		// effect.
		String newua = mWebView.getSettings().getUserAgentString();
		MLog.d(TAG, "newua=" + newua);

		WebViewClient webviewClient = new WebViewClient(mActivity, mProgressBar);
		mWebView.setWebViewClient(webviewClient);
		// A chrome client is attached in addition to the WebViewClient.
		WebViewChromeClient chromeClient = new WebViewChromeClient();
		mWebView.setWebChromeClient(chromeClient);
		mLineBottom = findViewById(R.id.line_bottom);
		// The bottom divider line is hidden for this page.
		mLineBottom.setVisibility(View.GONE);
	}

	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	private void loadWeb() {
		NetworkUtils.synCookies(AppUtils.getAppContext());
		mWebView.loadUrl(mUrl);
	}

	@Override
	public void onPageClose() {
		finish();
	}
}

/*
 * Shows the web page named by the "url" extra in a WebViewEx, with the title bar and the bottom
 * line hidden. JavaScript is enabled and a JSObject is exposed to the page as WebViewJSBridge;
 * when it reports a close through CloseCallBack, the activity finishes. The user agent is
 * rewritten through H5Constants.uaDuang, cookies are synced, and then the URL is loaded.
 */
package com.brarorio.brarorio.space;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.webview.H5Constants;
import com.brarorio.brarorio.webview.JSObject;
import com.brarorio.brarorio.webview.WebViewClient;
import com.brarorio.log.MLog;
import com.brarorio.utils.network.NetworkUtils;
import com.brarorio.widget.TitleBarView;
import com.bricolsoftconsulting.webview.WebViewEx;

/**
 * PackageName：com.brarorio.brarorio.space
 * Description：公共的详情
 */

public class CommonDetailActivity extends BaseActivity implements JSObject.CloseCallBack{
	private static final String TAG = CommonDetailActivity.class.getSimpleName();

	private TitleBarView mTitleBarView;
	private String mUrl;
	private WebViewEx mWebView;
	private JSObject mJSObject;
	private View mLineBottom;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		setContentView(R.layout.web_browser_layout);
		// When extras are absent, mUrl stays null and is still passed on to url2StringArray and
		// loadUrl.
		Bundle data = this.getIntent().getExtras();

		if (data != null) {
			mUrl = data.getString("url");
		}
		String[] urls = NetworkUtils.url2StringArray(mUrl);
		String url = urls[0];
		if (urls.length > 1) {
			String token = urls[1];
		}
		// This order matters because loadWeb uses the WebView that initView looks up.
		initTitleBar();
		initView();
		loadWeb();
	}

	private void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setVisibility(View.GONE);
	}


	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	private void initView() {
		mWebView = (WebViewEx) findViewById(R.id.webView);
		mJSObject = new JSObject(mActivity);
		mJSObject.setCloseCallBack(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(mJSObject, "WebViewJSBridge");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// setAllowUniversalAccessFromFileURLs exists only from Jelly Bean (API 16), hence the
			// version check.
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}

		String ua = mWebView.getSettings().getUserAgentString();
		mWebView.getSettings().setUserAgentString(H5Constants.uaDuang(ua));
		String newua = mWebView.getSettings().getUserAgentString();
		MLog.d(TAG, "newua=" + newua);

		// The client is given the inherited mProgressBar.
		WebViewClient webviewClient = new WebViewClient(mActivity, mProgressBar);
		mWebView.setWebViewClient(webviewClient);
		mLineBottom = findViewById(R.id.line_bottom);
		mLineBottom.setVisibility(View.GONE);
	}

	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	private void loadWeb() {
		// Cookies are synced before loadUrl is called, so the page request is made after the sync.
		NetworkUtils.synCookies(AppUtils.getAppContext());
		mWebView.loadUrl(mUrl);
	}

	@Override
	public void onPageClose() {
		finish();
	}
}

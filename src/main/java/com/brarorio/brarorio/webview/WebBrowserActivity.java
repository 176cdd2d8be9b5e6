/*
 * Shows the page whose address arrives in the "url" intent extra inside a WebViewEx under a title
 * bar. onCreate builds the title bar and the web view, then loads the address. The chrome client
 * reports each page title back through onReceivedTitle, which puts it on the title bar, and the
 * back button leaves through UISwitcher.
 */
package com.brarorio.brarorio.webview;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.log.MLog;
import com.brarorio.widget.TitleBarView;
import com.bricolsoftconsulting.webview.WebViewEx;

/**
 * 打开 url 指定的网页
 */
public class WebBrowserActivity extends BaseActivity implements JSObject.ReceivedTitleCallBack {
	private static final String TAG = WebBrowserActivity.class.getSimpleName();

	private String mUrl;
	private TitleBarView mTitleBarView;
	private WebViewEx mWebView;
	private JSObject mJSObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		setContentView(R.layout.web_browser_layout);
		mUrl = getIntent().getStringExtra("url");
		initTitleBar();
		initView();
		MLog.d(TAG, "loadWeb() url=" + mUrl);
		// Loading comes last so the JavaScript bridge, user agent and both clients set up in
		// initView are already in place for the first request.
		mWebView.loadUrl(mUrl);
	}

	private void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		// All three texts start empty; the title is filled in later from the page's own title.
		mTitleBarView.setTitle("");
		mTitleBarView.setRightBtnTitle("");
		mTitleBarView.setLeftBtnTitle("");
		Drawable leftDrawable = getResources().getDrawable(R.drawable.ic_back_title);
		// Gives the back icon bounds equal to its minimum size before it is handed to the title
		// bar.
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(leftDrawable, null, null, null);
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UISwitcher.goBack(mActivity);
			}
		});
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initView() {
		mWebView = (WebViewEx) findViewById(R.id.webView);
		mJSObject = new JSObject(mActivity);
		// Pages reach mJSObject as the global WebViewJSBridge; the interface is added before any
		// page loads.
		mWebView.addJavascriptInterface(mJSObject, "WebViewJSBridge");
		mWebView.getSettings().setJavaScriptEnabled(true);
		String ua = mWebView.getSettings().getUserAgentString();
		// Replaces the default user agent with the result of H5Constants.uaDuang applied to it.
		mWebView.getSettings().setUserAgentString(H5Constants.uaDuang(ua));

		// The inherited mProgressBar is shown by the client while a page loads and dismissed when
		// it finishes or fails.
		WebViewClient webviewClient = new WebViewClient(mActivity, mProgressBar);
		mWebView.setWebViewClient(webviewClient);

		WebViewChromeClient chromeClient = new WebViewChromeClient();
		chromeClient.setReceivedTitleCallBack(this);
		mWebView.setWebChromeClient(chromeClient);

		findViewById(R.id.line_bottom).setVisibility(View.GONE);
	}

	@Override
	public void onReceivedTitle(String title) {
		MLog.d(TAG, "onReceivedTitle title=" + title);
		mTitleBarView.setTitle(title);
	}
}

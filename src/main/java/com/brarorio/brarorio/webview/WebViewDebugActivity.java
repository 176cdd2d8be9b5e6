/*
 * Test screen that loads whatever address is typed in the text box into a WebViewEx set up like
 * the browser page, with the JavaScript bridge, altered user agent and progress client. onCreate
 * fills the box with H5Constants.get_SPACE_HOME() and loads it at once; the button loads again
 * from the box's current text.
 */
package com.brarorio.brarorio.webview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.log.MLog;
import com.bricolsoftconsulting.webview.WebViewEx;

/**
 * 调试页：在 WebView 中打开输入的地址，默认为 H5 首页
 */
public class WebViewDebugActivity extends BaseActivity {
	private static final String TAG = WebViewDebugActivity.class.getSimpleName();

	private EditText mEtUrl;
	private WebViewEx mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		setContentView(R.layout.activity_web_view_debug);
		initView();
		loadWeb();
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initView() {
		mEtUrl = (EditText) findViewById(R.id.et_debug_url);
		mEtUrl.setText(H5Constants.get_SPACE_HOME());
		Button btnLoad = (Button) findViewById(R.id.btn_debug_load);
		btnLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadWeb();
			}
		});

		mWebView = (WebViewEx) findViewById(R.id.webView);
		mWebView.addJavascriptInterface(new JSObject(mActivity), "WebViewJSBridge");
		mWebView.getSettings().setJavaScriptEnabled(true);
		String ua = mWebView.getSettings().getUserAgentString();
		mWebView.getSettings().setUserAgentString(H5Constants.uaDuang(ua));
		mWebView.setWebViewClient(new WebViewClient(mActivity, mProgressBar));
		// No title callback is set, so page titles are not shown anywhere on this screen.
		mWebView.setWebChromeClient(new WebViewChromeClient());
	}

	private void loadWeb() {
		// Trimmed so stray spaces around a pasted address do not reach loadUrl.
		String url = mEtUrl.getText().toString().trim();
		MLog.d(TAG, "loadWeb() url=" + url);
		mWebView.loadUrl(url);
	}
}

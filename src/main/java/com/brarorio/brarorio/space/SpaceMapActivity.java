/*
 * Shows the web page named by the intent's "url" extra inside a WebViewEx, under a title bar whose
 * left button goes back. onCreate reads the URL, builds the title bar, configures the WebView,
 * then syncs cookies and loads the page. Each page start shows a progress dialog, and a finish or
 * an error sends message 1 to mParentHandler. Resume and pause report analytics events for the
 * page tag, and each pause also stores that tag as "lastPage".
 */
package com.brarorio.brarorio.space;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.log.MLog;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.utils.network.NetworkUtils;
import com.brarorio.widget.TitleBarView;
import com.bricolsoftconsulting.webview.WebViewClientEx;
import com.bricolsoftconsulting.webview.WebViewEx;

public class SpaceMapActivity extends BaseActivity {
	private static final String TAG = SpaceMapActivity.class.getSimpleName();
	
	private TitleBarView mTitleBarView;
	private WebViewEx mWebView;
	private View mLineBottom;
	
	private String mUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		// This tag is used by the analytics events in onResume and onPause, and it is the value
		// saved under "lastPage".
		mCurrentPageTag = "s_map";
		setContentView(R.layout.web_browser_layout);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mUrl = bundle.getString("url");
		}
		String[] strings = NetworkUtils.url2StringArray(mUrl);
		String url = strings[0];
		if (strings.length > 1) {
			String params = strings[1];
		}

		// initView must run before loadWeb because loadWeb uses mWebView. Both need the layout set
		// above so that findViewById can find their views.
		initTitleBar();
		initView();
		loadWeb();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The resume event and the pause event in onPause carry the same page tag, so they bracket
		// the time the page is visible.
		EaEvent event = AppUtils.getResumeEvent(mActivity, mCurrentPageTag);
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onResumeEvent(mActivity, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EaEvent event = AppUtils.getPauseEvent(mActivity, mCurrentPageTag);
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onPauseEvent(mActivity, event);
		
		// This is written on every pause, so it holds the tag of the most recently paused page.
		PrefsUtils.putString(mActivity, "lastPage", mCurrentPageTag);
	}
	
	private void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setTitle(mContext.getResources().getString(R.string.web_title));
		mTitleBarView.setLeftBtnTitle("");
		Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
		// A Drawable's bounds default to zero size, so the drawable is given its minimum width and
		// height before it is handed to the title bar.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UISwitcher.goBack(mActivity);
			}
		});
		mTitleBarView.setRightBtnTitle("");
	}
	
	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	private void initView() {
		mWebView = (WebViewEx) findViewById(R.id.webView);

		mWebView.getSettings().setJavaScriptEnabled(true);
		// These file URL access settings exist only from API 16, which is why NewApi is suppressed
		// on this method.
		if (Build.VERSION.SDK_INT >= 16) {
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		}
		mWebView.setWebViewClient(new WebViewClientEx(mActivity) {

            @Override
            public boolean shouldOverrideUrlLoadingEx(WebView view, String url){
        		MLog.i(TAG, "shouldOverrideUrlLoadingEx() url=" + url);
            		// Returning false lets the WebView load every requested URL itself, so
            		// navigation stays inside this activity.
            		return false;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
               super.onPageStarted(view, url, favicon);
               MLog.i(TAG, "onPageStarted() url=" + url);
               showProgressDialog();
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
               super.onPageFinished(view, url);
               MLog.i(TAG, "onPageFinished() url=" + url);
               // The error path at 122 sends the same message, so a failed load ends the same way
               // as a finished one.
               mParentHandler.sendMessage(mParentHandler.obtainMessage(1));
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
               super.onReceivedError(view, errorCode, description, failingUrl);
               MLog.i(TAG, "onReceivedError() errorCode=" + errorCode + ",description+" + description + ",failingUrl=" + failingUrl);
               mParentHandler.sendMessage(mParentHandler.obtainMessage(1));
            }
         });
		mLineBottom = findViewById(R.id.line_bottom);
		mLineBottom.setVisibility(View.GONE);
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void loadWeb() {
		// This runs before loadUrl, so whatever cookie state it sets up is already in place when
		// the request starts.
		NetworkUtils.synCookies(AppUtils.getAppContext());
		mWebView.loadUrl(mUrl);
	}
}

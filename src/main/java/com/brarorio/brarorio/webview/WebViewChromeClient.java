/*
 * Passes each page title the WebView reports on to an optional callback; with no callback set,
 * titles go only to the base WebChromeClient.
 */
package com.brarorio.brarorio.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebViewChromeClient extends WebChromeClient {

	private JSObject.ReceivedTitleCallBack mReceivedTitleCallBack;

	public void setReceivedTitleCallBack(JSObject.ReceivedTitleCallBack callBack) {
		mReceivedTitleCallBack = callBack;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		if (mReceivedTitleCallBack != null) {
			mReceivedTitleCallBack.onReceivedTitle(title);
		}
	}
}

/*
 * Hooks into WebView page events: tel: links open the system dialer instead of loading, and a
 * progress dialog is shown when a page starts and dismissed when it finishes or fails.
 */
package com.brarorio.brarorio.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.brarorio.log.MLog;
import com.brarorio.widget.ProgressDialog;
import com.bricolsoftconsulting.webview.WebViewClientEx;

/**
 * 页面加载时显示进度框，tel:链接转到拨号
 */
public class WebViewClient extends WebViewClientEx {
	private static final String TAG = WebViewClient.class.getSimpleName();

	private Activity mActivity;
	private ProgressDialog mProgressDialog;

	public WebViewClient(Activity activity, ProgressDialog progressDialog) {
		super(activity);
		mActivity = activity;
		mProgressDialog = progressDialog;
	}

	@Override
	public boolean shouldOverrideUrlLoadingEx(WebView view, String url) {
		MLog.i(TAG, "shouldOverrideUrlLoadingEx() url=" + url);
		// A tel: link goes to ACTION_DIAL, which opens the dialer with the number filled in but
		// does not place the call; returning true stops the WebView from loading it. Any other URL
		// returns false and loads normally.
		if (url.startsWith(WebView.SCHEME_TEL)) {
			mActivity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			return true;
		}
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		MLog.i(TAG, "onPageStarted() url=" + url);
		// The dialog passed in may be null, so one is created on first need and kept for later
		// pages.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mActivity);
		}
		// Skips showing when the activity is finishing, and avoids a second show when a redirect
		// starts another page while the dialog is already up.
		if (!mActivity.isFinishing() && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		MLog.i(TAG, "onPageFinished() url=" + url);
		hideProgressDialog();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		MLog.i(TAG, "onReceivedError() errorCode=" + errorCode + ",description=" + description + ",failingUrl=" + failingUrl);
		hideProgressDialog();
	}

	/**
	 * Shared by the finish and error paths, so a failed load does not leave the dialog on screen;
	 * does nothing when no dialog exists or it is already hidden.
	 */
	private void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}

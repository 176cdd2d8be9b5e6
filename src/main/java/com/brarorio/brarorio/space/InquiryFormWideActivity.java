/*
 * Shows the page at H5Constants.get_INQUIRY_FORM_WIDE() in a WebViewEx that fills the screen, with
 * the title bar and bottom line hidden. onCreate runs initTitleBar, initView and loadWeb in that
 * order; loadWeb needs mWebView, so initView must come first. The page reaches native code through
 * a JSObject registered as "WebViewJSBridge", and its close callback ends the activity.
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
import com.brarorio.brarorio.webview.WebViewChromeClient;
import com.brarorio.brarorio.webview.WebViewClient;
import com.brarorio.log.MLog;
import com.brarorio.utils.network.NetworkUtils;
import com.brarorio.widget.TitleBarView;
import com.bricolsoftconsulting.webview.WebViewEx;

/**
 * 询价单 宽版
 *
 */
public class InquiryFormWideActivity extends BaseActivity implements JSObject.ReceivedTitleCallBack, JSObject.CloseCallBack {
    private static final String TAG = InquiryFormWideActivity.class.getSimpleName();

    private TitleBarView mTitleBarView;
    private WebViewEx mWebView;
    private View mLineBottom;
    private String mUrl;
    private JSObject mJSObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTAG = TAG;
        setContentView(R.layout.web_browser_layout);
        mUrl = H5Constants.get_INQUIRY_FORM_WIDE();
        initTitleBar();
        initView();
        loadWeb();
    }

    private void initTitleBar() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setVisibility(View.GONE);
    }

    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
    private void initView() {
        mWebView = (WebViewEx) findViewById(R.id.webView);
        // This JSObject gets only the activity and a close callback, so onPageClose is the one
        // page event handled here.
        mJSObject = new JSObject(mActivity);
        mJSObject.setCloseCallBack(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(mJSObject, "WebViewJSBridge");
        // setAllowUniversalAccessFromFileURLs exists only from API 16 (JELLY_BEAN), so older
        // devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        String ua = mWebView.getSettings().getUserAgentString();
        // The default user agent is replaced by the string H5Constants.uaDuang builds from it;
        // newua is read back only for logging.
        mWebView.getSettings().setUserAgentString(H5Constants.uaDuang(ua));
        String newua= mWebView.getSettings().getUserAgentString();
        MLog.d(TAG, "newua=" + newua);

        WebViewClient webviewClient = new WebViewClient(mActivity, mProgressBar);
        mWebView.setWebViewClient(webviewClient);
        WebViewChromeClient chromeClient = new WebViewChromeClient();
        // Titles reported by the page reach onReceivedTitle below, which does nothing with them.
        chromeClient.setReceivedTitleCallBack(this);
        mWebView.setWebChromeClient(chromeClient);
        mLineBottom = findViewById(R.id.line_bottom);
        mLineBottom.setVisibility(View.GONE);
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    private void loadWeb() {
        // Cookies are synced before loadUrl so the request goes out after that step.
        NetworkUtils.synCookies(AppUtils.getAppContext());
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onReceivedTitle(String title) {

    }

    /**
     * Called through the JSObject close callback set in initView; finish removes this screen.
     */
    @Override
    public void onPageClose() {
        finish();
    }
}

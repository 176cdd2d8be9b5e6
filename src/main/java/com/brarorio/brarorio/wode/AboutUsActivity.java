/*
 * Shows the app's about-us page in a WebViewEx, with a back-arrow title bar and analytics
 * reporting. onCreate sets the page tags, inflates the layout, reads the page URL from
 * H5Constants, then runs initTitleBar, initView and loadWeb in that order. initView must come
 * before loadWeb, because it assigns mWebView and attaches the JavaScript bridge, the user agent
 * and both clients that the load relies on. onResume and onPause report to AnalyticsManager under
 * mCurrentPageTag, and onPause also saves that tag as "lastPage".
 */
package com.brarorio.brarorio.wode;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;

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

public class AboutUsActivity extends BaseActivity implements JSObject.ReceivedTitleCallBack {
    private static final String TAG = AboutUsActivity.class.getSimpleName();

    private TitleBarView mTitleBarView;

    private View mLineBottom;

    private WebViewEx mWebView;
    private JSObject mJSObject;

    private String mUrl;

    /**
     * ui初始化等
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTAG = TAG;
        // mCurrentPageTag is the key used by both analytics events and by the "lastPage"
        // preference written in onPause.
        mCurrentPageTag = "s_aboutus";
        setContentView(R.layout.about_us_layout);
        // The URL is held in mUrl here and used by loadWeb at the end of onCreate.
        mUrl = H5Constants.get_ABOUT_US();
        initTitleBar();
        initView();
        loadWeb();
    }

    private void initTitleBar() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setTitle(mActivity.getResources().getString(R.string.wode_about_us));
        mTitleBarView.setLeftBtnTitle("");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
        // Bounds are set to the drawable's minimum size because a drawable with empty bounds draws
        // nothing.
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

    /**
     * eva resume统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        EaEvent resumeE = AppUtils.getResumeEvent(mActivity, mCurrentPageTag);
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onResumeEvent(mActivity, resumeE);
    }

    /**
     * eva pause统计
     */
    @Override
    protected void onPause() {
        super.onPause();
        EaEvent pauseE = AppUtils.getPauseEvent(mActivity, mCurrentPageTag);
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onPauseEvent(mActivity, pauseE);
        // Written on every pause, so the stored value is always the most recently paused page that
        // does this.
        PrefsUtils.putString(mActivity, "lastPage", mCurrentPageTag);
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initView() {
        mWebView = (WebViewEx) findViewById(R.id.webView);
        mJSObject = new JSObject(mActivity);
        //加载js交互工具类
        mWebView.addJavascriptInterface(mJSObject, "WebViewJSBridge");
        // The JavaScript interface is added before any page loads, so page scripts can reach
        // mJSObject under the name "WebViewJSBridge".
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // These two setters exist only from Jelly Bean on, so older devices skip them; they stop
        // file-URL pages from reading other file or cross-origin content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        String ua = webSettings.getUserAgentString();
        //拼接自定义的User-Agent
        webSettings.setUserAgentString(H5Constants.uaDuang(ua));
        // The user agent is read back only to log the result of H5Constants.uaDuang.
        String newua = webSettings.getUserAgentString();
        MLog.d(TAG, "newua=" + newua);

        // The client is given the activity and the inherited mProgressBar.
        WebViewClient webviewclient = new WebViewClient(mActivity, mProgressBar);
        mWebView.setWebViewClient(webviewclient);

        WebViewChromeClient jsvccc = new WebViewChromeClient();
        // Registering this activity makes the chrome client call onReceivedTitle, which here only
        // logs the title.
        jsvccc.setReceivedTitleCallBack(this);
        mWebView.setWebChromeClient(jsvccc);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void loadWeb() {
        // Cookies are synced before loadUrl so they are in place for the first request to mUrl.
        NetworkUtils.synCookies(AppUtils.getAppContext());
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onReceivedTitle(String title) {
        MLog.d(TAG, "onReceivedTitle title=" + title);
    }

}

/*
 * Shows the page at H5Constants.get_ORDER_INQUIRIES() under a title bar with a back button and a
 * refresh button. The page talks to native code through a JSObject registered as
 * "WebViewJSBridge". Its refresh and local-storage callbacks post messages to mHandler, which then
 * reloads the page or passes the data back into the page. onResume reloads the page once if no
 * user existed at creation but one exists now. onPause and onResume send analytics events tagged
 * "s_inquiry_list", and onPause saves that tag under "lastPage". onCallIM opens one of two
 * ActivityFactory screens, depending on whether a user is logged in.
 */
package com.brarorio.brarorio.space;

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
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.brarorio.webview.H5Constants;
import com.brarorio.brarorio.webview.JSObject;
import com.brarorio.brarorio.webview.JSObjectCallBack;
import com.brarorio.brarorio.webview.WebViewChromeClient;
import com.brarorio.brarorio.webview.WebViewClient;
import com.brarorio.log.MLog;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.utils.network.NetworkUtils;
import com.brarorio.widget.TitleBarView;
import com.bricolsoftconsulting.webview.WebViewEx;

/**
 * 询盘列表 
 *
 */

public class InquiryListActivity extends BaseActivity implements JSObject.ReceivedTitleCallBack,
        JSObjectCallBack, JSObject.RefreshCallBack,JSObject.IMCallBack {
    private static final String TAG = InquiryListActivity.class.getSimpleName();

    private TitleBarView mTitleBarView;
    private WebViewEx mWebView;
    private View mLineBottom;

    private String mUrl;
    /**
     * Holds the user seen at creation, or a later one picked up in onResume; it stays null until a
     * user exists.
     */
    private User mUser = null;

    /**
     * MSG_SENDDATA and MSG_REFRESH are the two message codes mHandler handles; KEY_DATA is the
     * Bundle key that carries the storage data.
     */
    private final static int  MSG_SENDDATA = 0x01;
    private final static int  MSG_REFRESH = 0x02;
    private final static String KEY_DATA = "KEY_DATA";
    private JSObject mJSObject;

    /**
     * Created as a field with the no-argument constructor, so it is bound to the looper of the
     * thread that builds the activity. Both JSObject callbacks reach the WebView only through this
     * handler.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SENDDATA:
                    String data = msg.getData().getString(KEY_DATA);
                    // A null payload becomes "[]", so the script still gets a second argument.
                    // Data "{\"a\":1}" yields
                    // javascript:$hybrid.callback("getLocalStorage",{"a":1}). The text is inserted
                    // as-is, so it must already be a valid JavaScript expression.
                    if (data == null) {
                        data = "[]";
                    }
                    MLog.d(TAG, "JS:" + data);
                    mWebView.loadUrl("javascript:$hybrid.callback(\"getLocalStorage\"," + data + ")");
                    break;

                case MSG_REFRESH:
                    loadWeb();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTAG = TAG;
        // mCurrentPageTag names this page in the analytics events and in the "lastPage"
        // preference.
        mCurrentPageTag = "s_inquiry_list";
        setContentView(R.layout.web_browser_layout);
        mUrl = H5Constants.get_ORDER_INQUIRIES();
        initTitleBar();
        initView();
        loadWeb();
        // Read after loadWeb has started; a null here is what lets onResume spot a later login.
        mUser = UserManager.getInstance().getUser();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        EaEvent pauseE = AppUtils.getPauseEvent(mActivity, mCurrentPageTag);
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onPauseEvent(mActivity, pauseE);
        // Saves this page's tag under "lastPage" each time the activity pauses.
        PrefsUtils.putString(mActivity, "lastPage", mCurrentPageTag);
    }

    private void initTitleBar() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setTitle(mActivity.getResources().getString(R.string.my_orders_title));
        mTitleBarView.setLeftBtnTitle("");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
        // The back icon gets bounds equal to its minimum size before the title bar receives it.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UISwitcher.goBack(mActivity);
            }
        });

        mTitleBarView.setRightBtnTitle(mActivity.getResources().getString(R.string.refresh));
        mTitleBarView.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh button reloads mUrl directly, with a fresh cookie sync.
                loadWeb();
            }
        });
    }

    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
    private void initView() {
        mWebView = (WebViewEx) findViewById(R.id.webView);
        // Passing this as JSObjectCallBack routes the page's local-storage data to
        // onLocalStorageReady.
        mJSObject = new JSObject(mActivity, this);
        mJSObject.setRefreshCallBack(this);
        mJSObject.setIMCallBack(this);
        mWebView.addJavascriptInterface(mJSObject, "WebViewJSBridge");
        mWebView.getSettings().setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        String ua = mWebView.getSettings().getUserAgentString();
        mWebView.getSettings().setUserAgentString(H5Constants.uaDuang(ua));
        String newua= mWebView.getSettings().getUserAgentString();
        MLog.d(TAG, "newua=" + newua);

        WebViewClient webviewClient = new WebViewClient(mActivity, mProgressBar);
        mWebView.setWebViewClient(webviewClient);
        WebViewChromeClient chromeClient = new WebViewChromeClient();
        chromeClient.setReceivedTitleCallBack(this);
        mWebView.setWebChromeClient(chromeClient);
        mLineBottom = findViewById(R.id.line_bottom);
        mLineBottom.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EaEvent resumeE = AppUtils.getResumeEvent(mActivity, mCurrentPageTag);
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onResumeEvent(mActivity, resumeE);
        // Reloads only when mUser goes from null to non-null; for example, a user who logs in
        // elsewhere and comes back gets one reload. Once mUser is set, later resumes do not
        // reload, and a user present at creation causes no second load.
        if (mUser == null && UserManager.getInstance().getUser() != null) {
            mUser = UserManager.getInstance().getUser();
            loadWeb();
        }
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    private void loadWeb() {
        NetworkUtils.synCookies(AppUtils.getAppContext());
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onReceivedTitle(String title) {

    }

    @Override
    public void onRefresh() {
        MLog.d(TAG, "=====================refresh");
        Message msg = mHandler.obtainMessage(MSG_REFRESH);
        msg.sendToTarget();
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
    public void onCallIM(String imID, String placename) {
        User u = UserManager.getInstance().getUser();
        if (u != null) {
            Intent intent = ActivityFactory.getActivity(51);
            intent.putExtra("userId", imID);
            intent.putExtra("placeName", placename);
            mContext.startActivity(intent);
        } else {
            Intent intent = ActivityFactory.getActivity(2);
            intent.putExtra("from", 0);
            UISwitcher.goForward(mActivity, intent);
        }
    }
}

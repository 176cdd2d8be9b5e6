/*
 * Shows the place home page in a WebView for the current city, with a search bar on top that
 * shrinks and grows as the page is scrolled. onActivityCreated settles the city from preferences,
 * location or a default. It then sets up the WebView and the search bar and loads the page, in
 * that order. The city is held both in mCityName and in the "city.name" preference; the city
 * picker result and onResume compare the two and reload the page when the city changes. Touches on
 * the WebView drive onScroll, which animates the search bar width between the screen width and 40
 * dp.
 */
package com.brarorio.brarorio.space;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseFragment;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.webview.H5Constants;
import com.brarorio.brarorio.webview.JSObject;
import com.brarorio.brarorio.webview.WebViewClient;
import com.brarorio.baidumap.BaiduLBSHelper;
import com.brarorio.city.City;
import com.brarorio.city.CityManager;
import com.brarorio.log.MLog;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.utils.network.NetworkUtils;
import com.brarorio.widget.SearchBarView;
import com.bricolsoftconsulting.webview.WebViewEx;

import java.util.HashMap;
import java.util.List;

public class SpaceHomeFragement extends BaseFragment {
    private final String TAG = SpaceHomeFragement.class.getSimpleName();
    private final int MOVE_THRESHOLD = 20;

    private WebViewEx mWebView;
    private JSObject mJSObject;
    private View mLayout;
    private SearchBarView mSearchBarView;
    private String mCityName;
    private int mOldY;
    private int mSearchBarWidth;
    private int mSearchBarWidthMax;
    private int mSearchBarWidthMin;

    public SpaceHomeFragement() {
        mCurrentPageTag = "s_home";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MLog.d(TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");
        mPageTAG = TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        MLog.d(TAG, "onCreateView");
        // The root view is kept because initView and initSearchBar look up their child views in it
        // after the activity is created.
        mLayout = inflater.inflate(R.layout.space_home_fragment_layout, container, false);

        return mLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCityName = PrefsUtils.getString(mActivity.getApplicationContext(), "city.name");

        //如果城市名称为空，尝试重新定位
        if (mCityName == null || mCityName.length() < 1) {
            Location location = BaiduLBSHelper.getLocation(mActivity.getApplicationContext());
            mCityName = location.getExtras().getString("bd_city");
            if (mCityName == null || mCityName.length() < 1) {
                mCityName = mActivity.getResources().getString(R.string.default_city);
            } else {
                List<City> lCity = CityManager.getCityList(getActivity());

                if (null == lCity || lCity.size() < 1) {
                    mCityName = mActivity.getResources().getString(R.string.default_city);
                } else {
                    //判断城市是否支持，不支持则取默认城市
                    boolean lFond = false;
                    for (int i = 0; i < lCity.size(); i++) {
                        if (lCity.get(i).getCity().equals(mCityName)) {
                            lFond = true;
                            break;
                        }
                    }
                    if (!lFond) {
                        mCityName = mActivity.getResources().getString(R.string.default_city);
                    }
                }

            }
            PrefsUtils.putString(mActivity.getApplicationContext(), "city.name", mCityName);
        }
        // initView must run before loadWeb, which loads into mWebView. Both initView and
        // initSearchBar must run before any touch reaches onScroll, which uses the search bar and
        // its widths.
        initView();
        initSearchBar();
        loadWeb();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the preference equals mCityName, so nothing reloads. The page
        // reloads only when both names are non-empty and the preference was changed while this
        // fragment was not resumed.
        String newCity = PrefsUtils.getString(mActivity.getApplicationContext(), "city.name");
        if (newCity != null && newCity.length() > 0) {
            if (mCityName != null && mCityName.length() > 0) {
                if (!mCityName.equals(newCity)) {
                    mCityName = newCity;
                    PrefsUtils.putString(mActivity.getApplicationContext(), "city.name", mCityName);
                    mSearchBarView.setLeftBtnTitle(mCityName);
                    loadWeb();
                }

            }
        }

    }

    /**
     * Reads the WebView scroll offset on each touch event, not on each scroll step, and returns
     * early when the offset has not changed since the last call.
     */
    private void onScroll(int scrollY) {
        if (mOldY == scrollY) {
            return;
        }

        mSearchBarWidth = mSearchBarView.getLayoutParams().width;
        // A width of -1 is MATCH_PARENT, which counts as the full screen width.
        if (mSearchBarWidth == -1) {
            mSearchBarWidth = mSearchBarWidthMax;
        }

        // Below 80 pixels of scroll, a shrunk bar grows back; scrolling further down while the bar
        // is at full width shrinks it. The width must equal the minimum or maximum exactly, so
        // neither branch starts a new animation while one is still running.
        if (scrollY < 80) {
            if (mSearchBarWidth == mSearchBarWidthMin) {
                performAnimate(mSearchBarView, mSearchBarWidthMin, mSearchBarWidthMax);
                mSearchBarView.showContainer();
            }
        } else if (mOldY > scrollY) {
            if ((mSearchBarWidth == mSearchBarWidthMin)) {
            }
        } else if (scrollY > mOldY) {
            if (mSearchBarWidth == mSearchBarWidthMax) {
                performAnimate(mSearchBarView, mSearchBarWidthMax, mSearchBarWidthMin);
                mSearchBarView.hideContainer();
            }
        }
        mOldY = scrollY;
    }

    private void performAnimate(final View target, final int start, final int end) {
        // Animates from 1 to 100 and maps each value to the fraction value/100, so the width moves
        // from start to end in 200 ms. For 1080 to 120 pixels, value 50 gives 1080 + 0.5 × (120 −
        // 1080) = 600, and value 100 lands exactly on end.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator mEvaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int currentValue = (Integer) animator.getAnimatedValue();
                float fraction = currentValue / 100f;
                target.getLayoutParams().width = mEvaluator.evaluate(fraction, start, end);
                target.requestLayout();
            }
        });
        valueAnimator.setDuration(200).start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initSearchBar() {
        mSearchBarView = (SearchBarView) mLayout.findViewById(R.id.search_title_bar);
        mSearchBarView.setLeftBtnTitle(mCityName);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_drop);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mSearchBarView.setLeftBtnDrawable(null, null, drawable, null);

        // Opens the city picker with request code 100, which onActivityResult matches to apply the
        // chosen city.
        mSearchBarView.setLeftBtnListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  HashMap<String, String> mapData = new HashMap<String, String>();
                                                  mapData.put("city", mCityName);
                                                  EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_home_selectcity", mapData);
                                                  AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event, "Home_Selectcity");
                                                  Intent intent = ActivityFactory.getActivity(80);
                                                  mFragment.startActivityForResult(intent, 100);
                                              }
                                          }
        );

        mSearchBarView.setSearchBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_home_search");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event, "Home_Search");
                Intent intent = ActivityFactory.getActivity(18);
                mActivity.startActivity(intent);
            }
        });

        // Tapping the bar grows it back only if the width last read by onScroll was the minimum.
        mSearchBarView.setSearchViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchBarWidth == mSearchBarWidthMin) {
                    performAnimate(mSearchBarView, mSearchBarWidthMin, mSearchBarWidthMax);
                    mSearchBarView.showContainer();
                }
            }
        });

        // These are the exact values onScroll compares the bar width against: the screen width in
        // pixels as the maximum, and 40 dp in pixels as the minimum.
        DisplayMetrics metric = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        mSearchBarWidthMax = metric.widthPixels;
        mSearchBarWidthMin = AppUtils.dip2px(mActivity, 40f);

    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initView() {
        mWebView = (WebViewEx) mLayout.findViewById(R.id.webView);
        // Returning false lets the WebView still handle the touch, so scrolling and taps on the
        // page keep working.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onScroll(v.getScrollY());
                return false;
            }
        });

        mJSObject = new JSObject(mActivity);
        WebSettings webSettings = mWebView.getSettings(); // 设置WebView属性
        webSettings.setJavaScriptEnabled(true); // 使 JS 可用
        // Pages loaded here can call methods of mJSObject through the name "WebViewJSBridge".
        mWebView.addJavascriptInterface(mJSObject, "WebViewJSBridge"); // 添加供JS调用的对象
        //file 协议页面不可跨域访问
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        // The user agent is passed through H5Constants.uaDuang and the result is logged.
        String ua = mWebView.getSettings().getUserAgentString();
        mWebView.getSettings().setUserAgentString(H5Constants.uaDuang(ua));
        String newua = mWebView.getSettings().getUserAgentString();
        MLog.d(TAG, "newua=" + newua);
        WebViewClient webviewClient = new WebViewClient(mActivity, mProgressBar);
        mWebView.setWebViewClient(webviewClient);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void loadWeb() {
        // The city goes into the page URL as the city query parameter. Cookies are synced before
        // loadUrl so they are in place for the request.
        String url = H5Constants.get_SPACE_HOME() + "/?city=" + mCityName;

        MLog.d(TAG, "=======loadWeb():" + url);
        NetworkUtils.synCookies(AppUtils.getAppContext());
        mWebView.loadUrl(url);
    }

    /**
     * Returns true when the WebView had an earlier page and went back to it; false means the
     * caller must handle back itself.
     */
    public boolean gobackPage() {
        boolean handled = false;
        if (mWebView.canGoBack()) {
            mWebView.goBack(); // goBack()表示返回WebView的上一页面
            handled = true;
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        MLog.i(TAG, "onActivityResult");
        switch (requestCode) {
            case 100:
                //设置定位城市
                String oldCityName = PrefsUtils.getString(mActivity.getApplicationContext(), "city.name");
                // Expects the picker to return its choice in the "city_name" extra. The page
                // reloads only when that choice differs from the saved city.
                mCityName = data.getExtras().getString("city_name");
                MLog.d(TAG, "======oldcity=" + oldCityName + "========city picker result(" + mCityName + ")");
                if(!mCityName.equals(oldCityName)){
                    PrefsUtils.putString(mActivity.getApplicationContext(), "city.name", mCityName);
                    mSearchBarView.setLeftBtnTitle(mCityName);
                    loadWeb();
                }
                break;
            default:
                break;
        }
    }
}

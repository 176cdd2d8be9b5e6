/*
 * Shows a place list as a web page inside a WebView, configured from a URL passed in the launching
 * intent. The URL is decoded, split into an address (mUrlAddr) and an ordered list of query pairs
 * (mUrlParams), and the pairs decide which title bar is shown and what it displays. Filter and
 * sort screens started from this page return query strings that are merged into or removed from
 * mUrlParams. The URL is then rebuilt as address plus "?" plus pairs and reloaded. parseUrl must
 * run before any title-bar setup or hasParam check, and initView must run before any title bar or
 * load call touches the views.
 */
package com.brarorio.brarorio.space;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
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
import com.brarorio.widget.SearchTitleBarView;
import com.brarorio.widget.TitleBarView;
import com.bricolsoftconsulting.webview.WebViewEx;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registered as the Chrome client's title callback so the page title can fill an empty collection
 * title, and as the click listener for the filter and sort buttons.
 */
public class SpaceListActivity extends BaseActivity implements JSObject.ReceivedTitleCallBack, View.OnClickListener {
	private static final String TAG = SpaceListActivity.class.getSimpleName();
	private static final String SEARCH_TYPE_KEY = "listType";
	public static final String POI_LBS_PARAMS = "&orderByField=DISTANCE&orderByDirection=ASC";
	private static final String SEARCH_TYPE_VALUE = "collection";

	private WebViewEx mWebView;
	private String mUrl;
	private JSObject mJSObject;
	private TitleBarView mTitleBarView;
	private SearchTitleBarView mSearchTitleBarView;
	private View mLineFilterContainer;
	private Button mBtnFilter;
	private Button mBtnSort;
	
	/**
	 * Set by hasParam on a listType pair, which compares names only, so any listType value (for
	 * example listType=search) selects the plain title bar, not just "collection".
	 */
	private boolean isCollection = false;

	/**
	 * Working query of the page; each filter or sort result edits this list, and mUrl is rebuilt
	 * from it together with mUrlAddr.
	 */
	private ArrayList<NameValuePair> mUrlParams;
	private String mUrlAddr;
	
	/**
	 * Persists across new intents: if a later URL carries no non-empty title, the previous one
	 * stays in the bar.
	 */
	private String mTitle = "";
	
	/**
	 * Suffix for the per-city preference keys written in parseUrl, so it must be set before
	 * parseUrl runs.
	 */
	private String mCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		mCurrentPageTag = "s_place_list";
		EaEvent event = AppUtils.getClickEvent(getApplicationContext(), "List");
        AnalyticsManager.getInstance(getApplicationContext()).onClickEvent(event);
		setContentView(R.layout.place_list_layout);
		// The extra is URL-encoded; if decoding throws (for example on a malformed "%zz" escape),
		// mUrl keeps the raw extra because the assignment never happens.
		mUrl = getIntent().getStringExtra("url");
		if (mUrl != null) {
			try {
				mUrl = URLDecoder.decode(mUrl, "UTF-8").toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Falls back to the default city string when no city is stored or the stored name is
		// empty.
		mCity = PrefsUtils.getString(mActivity.getApplicationContext(), "city.name");
		if (mCity == null || mCity.length() < 1) {
			mCity = mContext.getResources().getString(R.string.default_city);
		}

		MLog.d(TAG, "=====onCreate=======mUrl:" + mUrl);

		// Must precede hasParam, initTitleBar and initSearchTitleBar, which all read mUrlParams.
		parseUrl();

		BasicNameValuePair pair = new BasicNameValuePair(SEARCH_TYPE_KEY, SEARCH_TYPE_VALUE);
		if (hasParam(pair)) {
			isCollection = true;
		} else {
			isCollection = false;
		}		
		
		// Views are looked up here, after isCollection is known, because the filter container's
		// visibility depends on it.
		initView();
		
		if (isCollection)
			initTitleBar();
		else
			initSearchTitleBar();
		
		loadWeb();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EaEvent resumeE = AppUtils.getResumeEvent(mActivity, mCurrentPageTag);
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onResumeEvent(mActivity, resumeE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
		EaEvent pauseE = AppUtils.getPauseEvent(mActivity, mCurrentPageTag);
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onPauseEvent(mActivity, pauseE);
		PrefsUtils.putString(mActivity, "lastPage", mCurrentPageTag);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Repeats the onCreate URL handling without re-creating views; mCity keeps the value read
		// in onCreate.
		mUrl = intent.getStringExtra("url");
		if (mUrl != null) {
			try {
				mUrl = URLDecoder.decode(mUrl, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		MLog.d(TAG, "================onNewIntent mUrl=" + mUrl);

		parseUrl();

		BasicNameValuePair pair = new BasicNameValuePair(SEARCH_TYPE_KEY, SEARCH_TYPE_VALUE);
		if (hasParam(pair)) {
			isCollection = true;
		} else {
			isCollection = false;
		}
		
		if (isCollection) 
			initTitleBar();
		else
			initSearchTitleBar();

		loadWeb();
	}

	/**
	 * Treats the first element of the split URL as the address and the second, if present, as the
	 * query string. The list is always cleared first, so a URL without a query leaves mUrlParams
	 * empty. When the query yields pairs, the city's saved functionalities are replaced and its
	 * saved filter and sort selection are reset.
	 */
	private void parseUrl() {
		String[] urls = NetworkUtils.url2StringArray(mUrl);
		mUrlAddr = urls[0];

		if (mUrlParams == null) {
			mUrlParams = new ArrayList<NameValuePair>();
		} else {
			mUrlParams.clear();
		}

		if (urls.length > 1) {
			String params = urls[1];
			MLog.d(TAG, "============o str params:" + params);
			// Replaces the list just cleared; the result may be null, which the next check and
			// hasParam both tolerate.
			mUrlParams = NetworkUtils.httpParam2NameValuePair(params);
			String paramsStr = NetworkUtils.getParamsStrFromPairList(mUrlParams);
			MLog.d(TAG, "============a str params:" + paramsStr);

			if (mUrlParams != null && mUrlParams.size() > 0) {
				ArrayList<NameValuePair> funs = new ArrayList<NameValuePair>();
				for (NameValuePair p : mUrlParams) {
					if (p.getName().equals("functionalities")) {
						funs.add(p);
					}
				}

				if (funs.size() > 0) {
					String funsStr = NetworkUtils.getParamsStrFromPairList(funs);
					MLog.d(TAG, "============funs:" + funsStr);
					// Every functionalities pair is kept, joined back into one query string, under
					// a key per city; when none are present the stored value is set to null.
					PrefsUtils.putString(mContext, "functionalities_" + mCity, funsStr);
				} else {
					PrefsUtils.putString(mContext, "functionalities_" + mCity, null);
				}
				
				// 清空保存的过滤条件 
				PrefsUtils.putString(mContext, "filterTmpData_" + mCity, null);
				// 清空保存的sort条件
		        PrefsUtils.putIntValue(mContext, "sortSelected_" + mCity, 0);
			}
		}

	}

	/**
	 * The title comes from the last non-empty "title" pair; with none, mTitle stays as before and
	 * onReceivedTitle may supply the page title instead.
	 */
	private void initTitleBar() {
		mTitleBarView.setVisibility(View.VISIBLE);
		mSearchTitleBarView.setVisibility(View.GONE);
		if (mUrlParams != null && mUrlParams.size() > 0) {
			for (NameValuePair pair : mUrlParams) {
				if (pair.getName().equals("title")) {
					String q = pair.getValue();
					if (q != null && q.length() > 0) {
						mTitle = q;
					}
				}
			}
		}
		
		mTitleBarView.setTitle(mTitle);
		mTitleBarView.setLeftBtnTitle("");
		Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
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
	 * The search bar is set to an empty string first, so a URL with neither pair clears text left
	 * from an earlier intent.
	 */
	private void initSearchTitleBar() {
		mTitleBarView.setVisibility(View.GONE);
		mSearchTitleBarView.setVisibility(View.VISIBLE);

		mSearchTitleBarView.setLeftBtnTitle("");
		Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mSearchTitleBarView.setLeftBtnDrawable(drawable, null, null, null);

		mSearchTitleBarView.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(), "List_Back");
				AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event);
				UISwitcher.goBack(mActivity);
			}
		});

		// Within each loop the last non-empty value wins, so with
		// functionalities=a&functionalities=b the box shows "b".
		String searchContext = "";
		mSearchTitleBarView.setSearchContent(searchContext);
		if (mUrlParams != null && mUrlParams.size() > 0) {
			for (NameValuePair pair : mUrlParams) {
				if (pair.getName().equals("functionalities")) {
					String q = pair.getValue();
					if (q != null && q.length() > 0) {
						searchContext = q;
					} 
				}
			}
			// a "q" parameter takes precedence over "functionalities"
			for (NameValuePair pair : mUrlParams) {
				if (pair.getName().equals("q")) {
					String q = pair.getValue();
					if (q != null && q.length() > 0) {
						searchContext = q;
					} 
				}
			}
		}

		mSearchTitleBarView.setSearchContent(searchContext);
		mSearchTitleBarView.setRightBtnTitle("");

		mSearchTitleBarView.setSearchViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EaEvent event = AppUtils.getClickEvent(getApplicationContext(), "List_Search");
				AnalyticsManager.getInstance(getApplicationContext()).onClickEvent(event);
				// The search screen receives the box's current text under "searchWords", or ""
				// when the text is null or empty.
				Intent intent = ActivityFactory.getActivity(18);

				String val = mSearchTitleBarView.getSearchContent();
				if (null == val || val.length() < 1)
					val = "";
				intent.putExtra("searchWords", val);
				mActivity.startActivity(intent);
			}
		});
	}

	private static final int ADD = 1;
	private static final int UPDATE = 2;
	private static final int NO_FOUND = 0;

	/**
	 * Request codes 103 and 104 match the filter and sort launches in onClick. A null extra leaves
	 * the page untouched; an empty string clears that group of pairs; a non-empty string is parsed
	 * and merged. If a non-empty string parses to no pairs, the current mUrl is simply reloaded.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			MLog.i(TAG, "onActivityResult");
			if (103 == requestCode) {
				String filter = data.getExtras().getString("filter");
				MLog.d(TAG, "===================filter:" + filter);

				if (null != filter) {
					if (filter.length() > 0) {
						ArrayList<NameValuePair> filters = NetworkUtils.httpParam2NameValuePair(filter);
						String params;
						if (filters != null && filters.size() > 0) {
							mergeFilterParamsToArray(filters);
							params = NetworkUtils.getParamsStrFromPairList(mUrlParams);
							mUrl = mUrlAddr + "?" + params;
							loadWeb();
						} else {
							loadWeb();
						}
					} else {
						// An empty filter result keeps the base pairs and any sort order, then
						// rebuilds the URL from them.
						removeFilterParams();
						String params = NetworkUtils.getParamsStrFromPairList(mUrlParams);
						mUrl = mUrlAddr + "?" + params;
						loadWeb();
					}
				}
			} else if (104 == requestCode) {
				String sort = data.getExtras().getString("sort");
				MLog.d(TAG, "==================sort:" + sort);
				if (null != sort) {
					if (sort.length() > 0) {
						ArrayList<NameValuePair> sorts = NetworkUtils.httpParam2NameValuePair(sort);
						String params;
						if (sorts != null && sorts.size() > 0) {
							mergeSortParamsToArray(sorts);
							params = NetworkUtils.getParamsStrFromPairList(mUrlParams);
							mUrl = mUrlAddr + "?" + params;
							loadWeb();
						} else {
							loadWeb();
						}
					} else {
						removeSortParams();
						String params = NetworkUtils.getParamsStrFromPairList(mUrlParams);
						mUrl = mUrlAddr + "?" + params;
						loadWeb();
					}
				}
			}

		}
	}

	/**
	 * Keeps only the pairs whose names start with etPage, etTransition or q, or equal from, city
	 * or title, so old filters, functionalities and sort order are all dropped before the new
	 * filters go in. For each incoming pair, a new name is appended and an existing name has its
	 * value replaced. An incoming functionalities pair is skipped only when the same name and
	 * value are already in the list.
	 */
	private void mergeFilterParamsToArray(ArrayList<NameValuePair> params) {
		ArrayList<NameValuePair> paramsFiltered = new ArrayList<NameValuePair>();
		for (NameValuePair pp : mUrlParams) {
			if (pp.getName().startsWith("etPage") || pp.getName().startsWith("etTransition")
					|| pp.getName().equals("from") || pp.getName().equals("city") || pp.getName().equals("title")
					|| pp.getName().startsWith("q")) {
				paramsFiltered.add(pp);
			}
		}

		mUrlParams = paramsFiltered;
		String beforeStr = NetworkUtils.getParamsStrFromPairList(mUrlParams);
		MLog.d(TAG, "=========before:" + beforeStr);
		if (params != null && params.size() > 0) {
			for (NameValuePair p : params) {
				boolean has = hasParam(p);
				if (!has) {
					mUrlParams.add(p);
				} else {
					if (!p.getName().equals("functionalities")) {
						// value changed
						updateParam(p);
					} else {
						// do nothing
					}
				}
			}
		}
		String afterStr = NetworkUtils.getParamsStrFromPairList(mUrlParams);
		MLog.d(TAG, "=========after:" + afterStr);
	}

	private void mergeDistanceParamsToArray() {
		boolean hasPoiLbs = false;
		for (NameValuePair p : mUrlParams) {
			if (p.getName().equals("searchType")) {
				if (p.getValue().equals("poi") || p.getValue().equals("lbs"))
					hasPoiLbs = true;
			}
		}

		if (hasPoiLbs) {
			BasicNameValuePair pair = new BasicNameValuePair("orderByField", "DISTANCE");
			if (!hasParam(pair)) {
				mUrlParams.add(pair);
			}
			BasicNameValuePair pair1 = new BasicNameValuePair("orderByDirection", "ASC");
			if (!hasParam(pair1)) {
				mUrlParams.add(pair1);
			}
		}
	}

	/**
	 * Same kept set as mergeFilterParamsToArray plus the two sort names, so clearing filters
	 * leaves the chosen sort order in place.
	 */
	private void removeFilterParams() {
		ArrayList<NameValuePair> paramsFiltered = new ArrayList<NameValuePair>();
		for (NameValuePair pp : mUrlParams) {
			if (pp.getName().startsWith("etPage") || pp.getName().startsWith("etTransition")
					|| pp.getName().equals("from") || pp.getName().equals("city") || pp.getName().equals("title")
					|| pp.getName().startsWith("q") || pp.getName().startsWith("orderByField")
					|| pp.getName().startsWith("orderByDirection")) {
				paramsFiltered.add(pp);
			}
		}

		mUrlParams = paramsFiltered;
	}

	/**
	 * Unlike the filter merge nothing is pruned first, so existing filters survive and only the
	 * incoming names are added or replaced.
	 */
	private void mergeSortParamsToArray(ArrayList<NameValuePair> params) {
		String beforeStr = NetworkUtils.getParamsStrFromPairList(mUrlParams);
		MLog.d(TAG, "=========before:" + beforeStr);

		if (params != null && params.size() > 0) {
			for (NameValuePair p : params) {
				boolean has = hasParam(p);
				if (!has) {
					mUrlParams.add(p);
				} else {
					if (!p.getName().equals("functionalities")) {
						// value changed
						updateParam(p);
					} else {
						// do nothing
					}
				}
			}
		}
		String afterStr = NetworkUtils.getParamsStrFromPairList(mUrlParams);
		MLog.d(TAG, "=========after:" + afterStr);
	}

	/**
	 * Drops exactly orderByField and orderByDirection; every other pair is kept in order.
	 */
	private void removeSortParams() {
		ArrayList<NameValuePair> paramsFiltered = new ArrayList<NameValuePair>();
		for (NameValuePair pp : mUrlParams) {
			if (pp.getName().equals("orderByField") || pp.getName().equals("orderByDirection")) {
				// do nothing
			} else {
				paramsFiltered.add(pp);
			}
		}

		mUrlParams = paramsFiltered;
	}

	/**
	 * Only called after hasParam found the name, so a match exists. The last pair with that name
	 * is removed and the new pair is appended at the end, so its position in the rebuilt query
	 * changes.
	 */
	private void updateParam(NameValuePair pair) {
		NameValuePair old = null;
		for (NameValuePair p : mUrlParams) {
			if (p.getName().equals(pair.getName())) {
				old = p;
			}
		}
		mUrlParams.remove(old);
		mUrlParams.add(pair);
	}

	/**
	 * A functionalities pair matches only on equal name and value, so several functionalities
	 * values can coexist; any other pair matches on name alone. Example: with listType=search in
	 * the list, hasParam(listType=collection) returns true.
	 */
	private boolean hasParam(NameValuePair pair) {
		if (mUrlParams != null && mUrlParams.size() > 0) {
			for (NameValuePair p : mUrlParams) {
				if (pair.getName().equals("functionalities")) {
					if (pair.getName().equals(p.getName()) && pair.getValue().equals(p.getValue()))
						return true;
				} else {
					if (pair.getName().equals(p.getName())) {
						return true;
					} else {
						continue;
					}
				}
			}
		}
		return false;
	}

	@SuppressLint( { "NewApi", "SetJavaScriptEnabled" })
	private void initView() {

		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mSearchTitleBarView = (SearchTitleBarView) findViewById(R.id.search_title_bar);
		mWebView = (WebViewEx) findViewById(R.id.webView);
		mJSObject = new JSObject(mContext);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(mJSObject, "WebViewJSBridge");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // 16
			webSettings.setAllowUniversalAccessFromFileURLs(true);
        }
		String ua = webSettings.getUserAgentString();
		// The page sees the user agent only after H5Constants.uaDuang has transformed it, since it
		// is set before any load.
		mWebView.getSettings().setUserAgentString(H5Constants.uaDuang(ua));
		webSettings.getUserAgentString();
		WebViewClient webviewClient = new WebViewClient(mActivity, mProgressBar);
		mWebView.setWebViewClient(webviewClient);
		WebViewChromeClient chromeClient = new WebViewChromeClient();
		chromeClient.setReceivedTitleCallBack(this);
		mWebView.setWebChromeClient(chromeClient);

		mLineFilterContainer = findViewById(R.id.line_filterContainer);
		// The filter and sort row is shown only for non-collection lists; this runs once, from
		// onCreate.
		if (isCollection) {
			mLineFilterContainer.setVisibility(View.GONE);
		} else {
			mLineFilterContainer.setVisibility(View.VISIBLE);
		}

		mBtnFilter = (Button) findViewById(R.id.btn_fliter);
		mBtnSort = (Button) findViewById(R.id.btn_sort);
		mBtnFilter.setOnClickListener(this);
		mBtnSort.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each button starts its screen for a result so onActivityResult can match it by request
		// code, 103 for filter and 104 for sort.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_fliter:
			EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(), "List_Filter");
			AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event);
			intent = ActivityFactory.getActivity(14);
			startActivityForResult(intent, 103);
			break;
		case R.id.btn_sort:
			EaEvent event1 = AppUtils.getClickEvent(AppUtils.getAppContext(), "List_Rank");
			AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event1);
			intent = ActivityFactory.getActivity(19);
			startActivityForResult(intent, 104);
			break;
		default:
			break;
		}
	}

	@SuppressLint( { "SetJavaScriptEnabled", "NewApi" })
	private void loadWeb() {
		MLog.d(TAG, "loadWeb() url=" + mUrl);
		// Cookies are synced before every load so the page request carries the app's current
		// cookies.
		NetworkUtils.synCookies(AppUtils.getAppContext());
		mWebView.loadUrl(mUrl);
	}

	/**
	 * The page title is used only in collection mode, and only while mTitle is empty, so a title
	 * from the URL always takes precedence.
	 */
	@Override
	public void onReceivedTitle(String title) {
		MLog.d(TAG, "onReceivedTitle title=" + title);
		if (isCollection) {
			if (mTitle == null || mTitle.length() < 1) {
				mTitleBarView.setTitle(title);
			}
		}
	}
}

/*
 * Drives a search screen for spaces in the current city, offering typed search, suggestions while
 * typing, function-type and hot-word grids, recent history and a nearby search. onCreate resolves
 * the city, reads the intent extras and the per-city cached JSON, builds the views from that cache
 * and then asks the server for fresh lists. Network callbacks store the data and post messages to
 * handlers, which redraw the grids on the thread that created them. Every search path builds a
 * space-list URL, logs an analytics click and ends in showSearchResult, which either returns the
 * URL to the caller or opens the result screen, as chosen by the searchIn extra.
 */
package com.brarorio.brarorio.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.media.HotWordRsp;
import com.brarorio.brarorio.media.HotWordsRsp;
import com.brarorio.brarorio.media.MediaHttpClient;
import com.brarorio.brarorio.webview.H5Constants;
import com.brarorio.baidumap.BaiduLBSHelper;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.log.MLog;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.widget.MyGridView;
import com.brarorio.widget.MyListView;

import flexjson.JSONDeserializer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself so the cancel button, the location row, both expand toggles
 * and the clear-history link share one onClick that branches on the view id.
 */
public class SearchActivity extends BaseActivity implements OnClickListener {
	private final String TAG = SearchActivity.class.getSimpleName();

	/**
	 * Set true in getSuggestions and reset to false at the start of the suggestion callback, so it
	 * marks a suggestion request in flight.
	 */
	private boolean isSurfing = false;

	private EditText mEdtInput;
	private ImageView mDeleteInput;

	private MyGridView mGrid;
	private EventTypeAdapter mEventTypeAdapter;
	/**
	 * Parsed function-type list, filled from the cache in initView or from the network when no
	 * cache existed; the expand toggle reads its item count.
	 */
	private HotWordsRsp mFunctionTypesRsp;

	private MyListView mList;
	private SearchHistoryAdapter mHistoryAdapter = null;
	private Button mBtnCancel;
	private View mTxtClearHistory = null;

	private TextView mTxtLocation;
	private MyListView mSuggestionList;
	private ArrayList<SuggestionRsp> mSuggestions;
	/**
	 * Parsed hot-word list, filled the same way as mFunctionTypesRsp and read by the hot-word
	 * expand toggle.
	 */
	private HotWordsRsp mHotWordsRsp;

	private View mLineMain;
	private View mLineSuggestion;
	private View mLineLocation;
	private View mLineHotwords;
	
	/**
	 * Row-height unit, taken from a section's layout height just before that height is doubled;
	 * the toggles multiply it by a row count. Both grids write it, so the value from the section
	 * measured last is the one used.
	 */
	private int mLayoutHeight;
	private TextView mHotwordsOther;
	private TextView mSpacetypeOther;
	/**
	 * False means the section shows its collapsed two-row height; each tap on the toggle flips it.
	 */
	private boolean mSpaceTypeOpen;
	private boolean mHotWordsOpen;
	private LinearLayout mEventTypeLay;
	private LinearLayout mHotWordsLay;
	private MyGridView mGridHotWords;
	private HotWordsAdapter mHotWordsAdapter;
	
	/**
	 * Used both as the prefix of the cache keys and as the city parameter of every search URL, so
	 * changing it changes which cache entries are read and written.
	 */
	private String mCity;
	/**
	 * Raw JSON cached from an earlier run; when it is non-empty, initView draws from it and the
	 * network callback only refreshes the cache without redrawing.
	 */
	private String mFunctionTypesData;
	private String mHotWordsData;
	
	// 初始检索词
	private String mSearchWords = null;
	// 0: 用来跳转到检索结果列表; 1: 用来 finish()
	private int mSearchIn = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Page tag used for the analytics resume and pause events and for the lastPage preference.
		mPageTAG = TAG;
		mCurrentPageTag = "s_keywords";
		// Created before initView installs the text watcher, so a suggestion response always has a
		// handler to post to.
		mHandlerSuggestions = new HandlerSuggestions(mContext);
		
		setContentView(R.layout.search_layout);
		// Must run before the cache keys are built below, because those keys are prefixed with
		// mCity.
		initData();
		
		Intent intent = getIntent();
		if (intent != null) {
			// Read before initView, which uses mSearchWords to prefill the input box.
			mSearchWords = getIntent().getStringExtra("searchWords");
			mSearchIn = getIntent().getIntExtra("searchIn", 0);
		}
		
		// Key is the city name with a fixed suffix, e.g. city Beijing gives
		// Beijingsearch_function_types, so each city keeps its own cache.
		mFunctionTypesData = PrefsUtils.getString(mContext, mCity + "search_function_types");
		mHotWordsData = PrefsUtils.getString(mContext, mCity + "search_hot_twords");
		// 初始化界面
		initView();

		// 获取数据
		getHotWords();		
		// Both requests are sent even when cached data is present; their callbacks decide whether
		// the screen is redrawn.
		getFunctionTypes();

	}

	@Override
	protected void onResume() {
		super.onResume();
		EaEvent resumeE = AppUtils.getResumeEvent(mActivity, mCurrentPageTag);
		// Reports a page-resume analytics event tagged with this page.
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onResumeEvent(mActivity, resumeE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EaEvent pauseE = AppUtils.getPauseEvent(mActivity, mCurrentPageTag);
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onPauseEvent(mActivity, pauseE);
		// Stores this page tag as the last page visited.
		PrefsUtils.putString(mActivity, "lastPage", mCurrentPageTag);
	}

	/**
	 * Falls back to the default_city resource when the saved city name is null or empty.
	 */
	private void initData() {
		mCity = PrefsUtils.getString(mActivity.getApplicationContext(), "city.name");
		if (mCity == null || mCity.length() < 1)
			mCity = mActivity.getResources().getString(R.string.default_city);
	}

	/**
	 * Binds every view, fills the grids and history from local data and shows the current address.
	 * Each scrolling area hides the keyboard on touch.
	 */
	private void initView() {
		mDeleteInput = (ImageView) findViewById(R.id.iv_delete_input);
		mDeleteInput.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text also fires the text watcher, which swaps the suggestion panel
				// back to the main panel.
				mEdtInput.setText("");
				mDeleteInput.setVisibility(View.GONE);
			}
		});
		
		mEventTypeLay = (LinearLayout)findViewById(R.id.ll_eventtype_lay);
		mHotWordsLay = (LinearLayout)findViewById(R.id.ll_hotwords_lay);
		
		mSpacetypeOther = (TextView)findViewById(R.id.tv_spacetype_other);
		mSpacetypeOther.setOnClickListener(this);
		mHotwordsOther = (TextView)findViewById(R.id.tv_hotwords_other);
		mHotwordsOther.setOnClickListener(this);
		
		// 监听Linearlayout的touch事件
		mLineMain = findViewById(R.id.line_main);
		mLineMain.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInputMethod(v);
				// Returning false leaves the touch unconsumed, so the view still scrolls and
				// handles clicks after the keyboard is hidden.
				return false;
			}
		});

		// 监听Linearlayout的touch事件
		mLineSuggestion = findViewById(R.id.line_suggestion);
		mLineSuggestion.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInputMethod(v);
				return false;
			}
		});

		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);

		mEdtInput = (EditText) findViewById(R.id.edt_input);
		// Prefilled words put the cursor at the end and show the clear button; otherwise the box
		// starts empty.
		if (mSearchWords != null && mSearchWords.length() > 0) {
			mEdtInput.setText(mSearchWords);
			mEdtInput.setSelection(mSearchWords.length());
			mDeleteInput.setVisibility(View.VISIBLE);
		} else {
			mDeleteInput.setVisibility(View.GONE);
			mEdtInput.setText("");			
		}

		// Added after the prefill so the initial setText does not start a suggestion request.
		mEdtInput.addTextChangedListener(new EditChangedListener());
		mEdtInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String lInPut = ((EditText) v).getText().toString().trim();
				// Only the keyboard's search action is handled; other actions return false so the
				// default handling still applies.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) mEdtInput.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					MLog.d(TAG, "onKey() key=66,q=" + ((EditText) v).getText().toString().trim());

					// Values are appended as given, e.g. city Beijing and input cafe give the
					// space-list address followed by ?city=Beijing&searchType=placeName&q=cafe.
					String url = H5Constants.get_SPACE_LIST() + "?city=" + mCity + "&searchType=placeName&q=" + lInPut;

					HashMap<String, String> mapData = new HashMap<String, String>();
					mapData.put("city", mCity);
					mapData.put("searchType", "placeName");
					mapData.put("q", lInPut);
					EaEvent eaEvent = AppUtils.getClickEvent(AppUtils.getAppContext(),
							"c_search_hand", mapData);
					AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eaEvent,
							"Search_Hand");
					EaEvent eventKey = AppUtils.getClickEvent(AppUtils.getAppContext(),
							"c_search_keyword");
					AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventKey,
							"Search_Keyword");
					// An empty input still searches, but only a non-empty trimmed input is saved
					// below; the record is added after showSearchResult because finish() does not
					// stop this method.
					showSearchResult(url);

					if (lInPut.length() > 0) {
						SearchManager.getInstance().addSearchRecord(mCity, lInPut);
					}
					return true;
				}
				return false;
			}
		});

		mGrid=(MyGridView)findViewById(R.id.gridview);
		mGrid.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInputMethod(v);
				return false;
			}
		});
		
		mEventTypeAdapter = new EventTypeAdapter();
		// With more than 6 items the more toggle is shown; the toggle code lays items out 3 per
		// row, so the two-row collapsed height fits the first 6.
		if (!TextUtils.isEmpty(mFunctionTypesData)) {
			mFunctionTypesRsp = new JSONDeserializer<HotWordsRsp>().deserialize(mFunctionTypesData, HotWordsRsp.class);
			ArrayList<HotWordRsp> lList = mFunctionTypesRsp.getItems();
			
			if (lList.size() > 6) {
				mSpacetypeOther.setVisibility(View.VISIBLE);
			} else {
				mSpacetypeOther.setVisibility(View.GONE);
			}
			// The layout's current height is kept as one row unit, then doubled so two rows show.
			LayoutParams lParams = (LayoutParams)mEventTypeLay.getLayoutParams();
			mLayoutHeight = lParams.height;
			lParams.height = mLayoutHeight * 2;
			mEventTypeLay.setLayoutParams(lParams);
			
			mEventTypeAdapter.setDatas(lList);
			mGrid.setAdapter(mEventTypeAdapter);
		}
		
		// 热词
		mLineHotwords = findViewById(R.id.line_hotwords);
		
		mGridHotWords = (MyGridView) findViewById(R.id.gridview_hotwords);
		mGridHotWords.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInputMethod(v);
				return false;
			}
		});		
		
		mHotWordsAdapter = new HotWordsAdapter();
		// The hot-word section is only made visible here when cached data exists; otherwise
		// updateHotWordsView decides later.
		if (!TextUtils.isEmpty(mHotWordsData)) {
			mLineHotwords.setVisibility(View.VISIBLE);
			mHotWordsLay.setVisibility(View.VISIBLE);
			
			mHotWordsRsp = new JSONDeserializer<HotWordsRsp>().deserialize(mHotWordsData, HotWordsRsp.class);
			ArrayList<HotWordRsp> lList = mHotWordsRsp.getItems();
			
			if (lList.size() > 6) {
				mHotwordsOther.setVisibility(View.VISIBLE);
			} else {
				mHotwordsOther.setVisibility(View.GONE);
			}
			LayoutParams lParams = (LayoutParams)mHotWordsLay.getLayoutParams();
			mLayoutHeight = lParams.height;
			lParams.height = mLayoutHeight * 2;
			mHotWordsLay.setLayoutParams(lParams);
			
			mHotWordsAdapter.setDatas(lList);
			mGridHotWords.setAdapter(mHotWordsAdapter);
		}

		// 历史记录
		mTxtClearHistory = findViewById(R.id.txt_clear_history);
		mTxtClearHistory.setOnClickListener(this);
		
		mList = (MyListView) findViewById(R.id.listView);
		mHistoryAdapter = new SearchHistoryAdapter();
		mList.setAdapter(mHistoryAdapter);

		// Up to 10 records for this city; the clear link is shown only when at least one record
		// exists.
		ArrayList<HistoryRecord> historys = SearchManager.getInstance().getHistoryList(mCity, 10);
		if (historys != null && historys.size() > 0) {
			mTxtClearHistory.setVisibility(View.VISIBLE);
			mHistoryAdapter.setDatas(historys);
			mHistoryAdapter.notifyDataSetChanged();
		} else {
			mTxtClearHistory.setVisibility(View.GONE);
		}

		mList.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInputMethod(v);
				return false;
			}
		});
		
		// 提示列表
		mSuggestionList = (MyListView) findViewById(R.id.list_suggestion);
		mSuggestionList.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInputMethod(v);
				return false;
			}
		});
		
		mLineLocation = findViewById(R.id.line_location);
		mLineLocation.setOnClickListener(this);
		mTxtLocation = (TextView) findViewById(R.id.txt_location);
		// The Location and its extras are dereferenced directly, so both must be non-null here; a
		// missing bd_address falls back to the subtitle string.
		Location loc = BaiduLBSHelper.getLocation(getApplicationContext());
		String address = loc.getExtras().getString("bd_address");
		if (address != null) {
			mTxtLocation.setText(address);
		} else {
			mTxtLocation.setText(mActivity.getResources().getString(R.string.search_location_sub_title));
		}
	}

	private void getHotWords() {
		// The answer arrives in mCallHotWords.
		MediaHttpClient.getInstance(mContext).getHotWords(mCity, mCallHotWords);
	}
	
	private void getFunctionTypes() {
		// The answer arrives in mCallFunctionTypes.
		MediaHttpClient.getInstance(mContext).getFunctionTypes(mCity, mCallFunctionTypes);
	}

	/**
	 * A 200 response with a body is parsed and drawn only when there was no cache; with a cache it
	 * is only saved, so the fresh list shows on the next visit. Code 1 redraws, 2 means no
	 * response at all, 3 means a bad status or empty body.
	 */
	RequestConstants.RequestRawResultCallback mCallFunctionTypes = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse response) {
			Message msg;

			if (response != null) {
				String responseStr = response.getResponseBody();
				MLog.d(TAG, "responseBody=" + responseStr);

				if (response.getResponseCode() == 200 && responseStr != null) {					
					// Parsed before the message is sent so mFunctionTypesRsp is set by the time
					// the handler reads it.
					if (TextUtils.isEmpty(mFunctionTypesData)) {
						mFunctionTypesRsp = new JSONDeserializer<HotWordsRsp>().deserialize(responseStr, HotWordsRsp.class);
						msg = mHandlerFunctionTypes.obtainMessage(1);
						mHandlerFunctionTypes.sendMessage(msg);
						
						PrefsUtils.putString(mContext, mCity + "search_function_types", responseStr);
					} else {
						PrefsUtils.putString(mContext, mCity + "search_function_types", responseStr);
					}
						
				} else {
					// Still redraws from whatever mFunctionTypesRsp holds, such as the cached
					// list.
					msg = mHandlerFunctionTypes.obtainMessage(3);
					mHandlerFunctionTypes.sendMessage(msg);
				}
			} else {
				msg = mHandlerFunctionTypes.obtainMessage(2);
				mHandlerFunctionTypes.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Same flow as mCallFunctionTypes, for hot words under their own cache key.
	 */
	RequestConstants.RequestRawResultCallback mCallHotWords = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse response) {
			Message msg;

			if (response != null) {
				String responseStr = response.getResponseBody();
				MLog.d(TAG, "responseBody=" + responseStr);

				if (response.getResponseCode() == 200 && responseStr != null) {					
					if (TextUtils.isEmpty(mHotWordsData)) {
						mHotWordsRsp = new JSONDeserializer<HotWordsRsp>().deserialize(responseStr, HotWordsRsp.class);
						msg = mHandlerHotWords.obtainMessage(1);
						mHandlerHotWords.sendMessage(msg);
						
						PrefsUtils.putString(mContext, mCity + "search_hot_twords", responseStr);
					} else {
						PrefsUtils.putString(mContext, mCity + "search_hot_twords", responseStr);
					}
						
				} else {
					msg = mHandlerHotWords.obtainMessage(3);
					mHandlerHotWords.sendMessage(msg);
				}
			} else {
				msg = mHandlerHotWords.obtainMessage(2);
				mHandlerHotWords.sendMessage(msg);
			}
		}
	};

	/**
	 * Code 1 and 3 both redraw the function types, 2 shows a network-unavailable toast; posting
	 * here moves the view work onto the thread that created the handler.
	 */
	Handler mHandlerFunctionTypes = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
		    case 1:
		        updateFunctionTypesView();
		        break;
		    case 2:
		        AppUtils.toastShort(mActivity, R.string.network_na);
		        break;
		    case 3:
		        updateFunctionTypesView();
		        break;
		    default:
		        break;
			}
		}
	};
	
	/**
	 * Same codes as mHandlerFunctionTypes, applied to the hot-word section.
	 */
	Handler mHandlerHotWords = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
		    case 1:
		        updateHotWordsView();
		        break;
		    case 2:
		        AppUtils.toastShort(mActivity, R.string.network_na);
		        break;
		    case 3:
		        updateHotWordsView();
		        break;
		    default:
		        break;
			}
		}
	};
	
	/**
	 * Needs at least 2 items to show the section; with null data or fewer items both the divider
	 * and the section are hidden, so code 3 with no data hides it.
	 */
	private void updateHotWordsView() {
		if (mHotWordsRsp != null && mHotWordsRsp.getItems().size() > 1) {
			mLineHotwords.setVisibility(View.VISIBLE);
			mHotWordsLay.setVisibility(View.VISIBLE);
			
			ArrayList<HotWordRsp> lList = mHotWordsRsp.getItems();
			
			if (lList.size() > 6) {
				mHotwordsOther.setVisibility(View.VISIBLE);
			} else {
				mHotwordsOther.setVisibility(View.GONE);
			}
			LayoutParams lParams = (LayoutParams)mHotWordsLay.getLayoutParams();
			mLayoutHeight = lParams.height;
			lParams.height = mLayoutHeight * 2;
			mHotWordsLay.setLayoutParams(lParams);
			
			// A new adapter is built for the new list rather than updating the one from initView.
			mHotWordsAdapter = new HotWordsAdapter();						
			mHotWordsAdapter.setDatas(mHotWordsRsp.getItems());
			mGridHotWords.setAdapter(mHotWordsAdapter);
		}else{
			mLineHotwords.setVisibility(View.GONE);
			mHotWordsLay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Unlike updateHotWordsView, fewer than 2 items leaves the grid as it was instead of hiding
	 * it.
	 */
	private void updateFunctionTypesView() {
		if (mFunctionTypesRsp != null && mFunctionTypesRsp.getItems().size() > 1) {
			ArrayList<HotWordRsp> lList = mFunctionTypesRsp.getItems();
			
			if (lList.size() > 6) {
				mSpacetypeOther.setVisibility(View.VISIBLE);
			} else {
				mSpacetypeOther.setVisibility(View.GONE);
			}
			LayoutParams lParams = (LayoutParams)mEventTypeLay.getLayoutParams();
			mLayoutHeight = lParams.height;
			lParams.height = mLayoutHeight * 2;
			mEventTypeLay.setLayoutParams(lParams);
			
			mEventTypeAdapter = new EventTypeAdapter();
			mEventTypeAdapter.setDatas(mFunctionTypesRsp.getItems());
			mGrid.setAdapter(mEventTypeAdapter);
		}
	}
	
	@Override
	public void onClick(View v) {
		String url;
		switch (v.getId()) {
		case R.id.btn_cancel:
			EaEvent eventCancel = AppUtils.getClickEvent(AppUtils.getAppContext(),
					"c_search_cancel");
			AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventCancel,
					"Search_Cancel");
			finish();
			break;
		case R.id.line_location:
			Location loc = BaiduLBSHelper.getLocation(getApplicationContext());
			// Nearby search uses the current coordinates; when the location carries no bd_city,
			// the tap does nothing.
			String lat = Double.toString(loc.getLatitude());
			String lon = Double.toString(loc.getLongitude());
			String city = loc.getExtras().getString("bd_city");
			if (city != null) {
				String oldCityName = PrefsUtils.getString(mActivity.getApplicationContext(), "city.name");
				MLog.d(TAG, "======oldcity:" + oldCityName + "========new city :" + city + "");
				// A different city replaces mCity and the saved name, so later cache keys and URLs
				// use it.
				if (!city.equals(oldCityName)) {
					mCity = city;
					PrefsUtils.putString(mActivity.getApplicationContext(), "city.name", city);
				}
				// Orders results by distance ascending, e.g. geo=39.9,116.4 for that latitude and
				// longitude.
				url = H5Constants.get_SPACE_LIST() + "?city=" + city + "&searchType=lbs&geo=" + lat + "," + lon
						+ "&orderByField=DISTANCE&orderByDirection=ASC";
				
				HashMap<String, String> mapData = new HashMap<String, String>();
				mapData.put("city", city);
				mapData.put("searchType", "lbs");
				mapData.put("geo", lat + "," + lon);
				EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(),
						"c_search_around", mapData);
				AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event,
						"Search_Around");

				showSearchResult(url);
			}
			break;
		case R.id.tv_spacetype_other:
			if (!mSpaceTypeOpen) {
				mSpacetypeOther.setText("收起");
				ArrayList<HotWordRsp> lList = mFunctionTypesRsp.getItems();
				// Rounds up to whole rows of 3: 7 items give 7/3=2, 2*3=6 is less than 7, so 3
				// rows and a height of three row units; 6 items stay at 2 rows.
				int line = lList.size() / 3;
				if (lList.size() > line * 3) {
					line += 1;
				}
				
				LayoutParams lParams = (LayoutParams)mEventTypeLay.getLayoutParams();
				lParams.height = mLayoutHeight * line;
				mEventTypeLay.setLayoutParams(lParams);
			} else {
				// Collapsing returns to the two-row height set when the grid was filled.
				mSpacetypeOther.setText("更多");
				LayoutParams lParams = (LayoutParams)mEventTypeLay.getLayoutParams();
				lParams.height = mLayoutHeight * 2;
				mEventTypeLay.setLayoutParams(lParams);
			}
			mSpaceTypeOpen = !mSpaceTypeOpen;
			break;
		case R.id.tv_hotwords_other:
			if (!mHotWordsOpen) {
				mHotwordsOther.setText("收起");
				ArrayList<HotWordRsp> lList = mHotWordsRsp.getItems();
				// Same round-up as the function-type toggle, applied to the hot-word list.
				int line = lList.size() / 3;
				if (lList.size() > line * 3) {
					line += 1;
				}
				
				LayoutParams lParams = (LayoutParams)mHotWordsLay.getLayoutParams();
				lParams.height = mLayoutHeight * line;
				mHotWordsLay.setLayoutParams(lParams);
			} else {
				mHotwordsOther.setText("更多");
				LayoutParams lParams = (LayoutParams)mHotWordsLay.getLayoutParams();
				lParams.height = mLayoutHeight * 2;
				mHotWordsLay.setLayoutParams(lParams);
			}
			mHotWordsOpen = !mHotWordsOpen;
			break;
		case R.id.txt_clear_history:
			// Clears the stored history, then shows an empty list and hides the link.
			SearchManager.getInstance().setHistory(null);
			ArrayList<HistoryRecord> historys = new ArrayList<HistoryRecord>();
			mHistoryAdapter.setDatas(historys);
			mHistoryAdapter.notifyDataSetChanged();
			mTxtClearHistory.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 结合searchIn 来决定打开哪个界面 若searchIn为1，则finish，并把url返回上一级菜单，否则为切换界面
	 * 
	 * @param url
	 */
	private void showSearchResult(String url) {
		// Every search path in this class ends here with its finished URL.
		MLog.d(TAG, "showSearchResult() url=" + url);
		switch (mSearchIn) {
		case 1:
			Intent intentList = new Intent();
			intentList.putExtra("url", url);
			this.setResult(Activity.RESULT_OK, intentList);
			finish();
			break;

		case 0:
		default: {
			// Any searchIn other than 1 takes this branch and hands the URL to
			// UISwitcher.goForwardFinish with the activity the factory returns for id 11.
			Intent intent = ActivityFactory.getActivity(11);
			intent.putExtra("url", url);
			UISwitcher.goForwardFinish(mActivity, intent);
		}
			break;
		}
	}

	/**
	 * Reads the suggestions field of the JSON body and turns it into a list of SuggestionRsp. Code
	 * 1 renders, 3 covers a bad status or a parse error, 2 covers a missing response or body.
	 */
	RequestConstants.RequestRawResultCallback mCallBackSuggestions = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse response) {
			isSurfing = false;
			if (response != null) {
				String responseBody = response.getResponseBody();
				MLog.d(TAG, "responseBody=" + response.getResponseBody());
				if (responseBody != null) {
					try {
						if (response.getResponseCode() == 200) {
							String strSugesstions = null;
							JSONObject jsonObj = new JSONObject(responseBody);
							// When the field is absent, mSuggestions keeps its previous list and
							// code 1 still re-renders it.
							if (jsonObj.has("suggestions")) {
								strSugesstions = jsonObj.getString("suggestions");
							}
							if (strSugesstions != null) {
								// use("values", SuggestionRsp.class) tells flexjson to build each
								// list element as a SuggestionRsp instead of a generic map.
								mSuggestions = new JSONDeserializer<ArrayList<SuggestionRsp>>().use("values",
										SuggestionRsp.class).deserialize(strSugesstions);
							}
							Message msg = mHandlerSuggestions.obtainMessage(1);
							mHandlerSuggestions.sendMessage(msg);
						} else {
							Message msg = mHandlerSuggestions.obtainMessage(3);
							mHandlerSuggestions.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = mHandlerSuggestions.obtainMessage(3);
						mHandlerSuggestions.sendMessage(msg);
					}
				} else {
					Message msg = mHandlerSuggestions.obtainMessage(2);
					mHandlerSuggestions.sendMessage(msg);
				}
			} else {
				Message msg = mHandlerSuggestions.obtainMessage(2);
				mHandlerSuggestions.sendMessage(msg);
			}
		}
	};

	private HandlerSuggestions mHandlerSuggestions = null;

	/**
	 * Holds the context weakly for the toasts; rendering on code 1 goes through the enclosing
	 * activity.
	 */
	class HandlerSuggestions extends Handler {
		private WeakReference<Context> mOuter = null;

		public HandlerSuggestions(Context context) {
			mOuter = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Context outer = mOuter.get();
			switch (msg.what) {
			case 1:
				getSuggestionsDone();
				break;
			case 2:
				AppUtils.toastShort(outer, R.string.network_na);
				break;
			case 3:
				AppUtils.toastShort(outer, R.string.response_error);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends one request per call; whichever response arrives sets mSuggestions.
	 */
	private void getSuggestions(String q) {
		SearchHttpClient client = SearchHttpClient.getInstance(mContext);
		client.getSuggestions(mCity, q, mCallBackSuggestions);
		isSurfing = true;
	}

	/**
	 * A fresh adapter is set each time; with null suggestions it keeps its empty list, so the
	 * panel shows no rows.
	 */
	private void getSuggestionsDone() {
		SuggestionAdapter adapter = new SuggestionAdapter();
		if (mSuggestions != null) {
			adapter.setDatas(mSuggestions);
		}
		mSuggestionList.setAdapter(adapter);
	}

	/**
	 * Non-empty text shows the suggestion panel, hides the main panel and requests suggestions for
	 * the untrimmed text; empty text restores the main panel.
	 */
	class EditChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			MLog.d(TAG, "afterTextChanged() s=" + s.toString());
			String str = s.toString();
			if (str != null && str.length() > 0) {
				mLineSuggestion.setVisibility(View.VISIBLE);
				mLineMain.setVisibility(View.GONE);
				mDeleteInput.setVisibility(View.VISIBLE);
				getSuggestions(str);
			}else{
				mLineSuggestion.setVisibility(View.GONE);
				mLineMain.setVisibility(View.VISIBLE);
				mDeleteInput.setVisibility(View.GONE);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			MLog.d(TAG, "beforeTextChanged() s=" + s);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The two before-change callbacks only log.
			MLog.d(TAG, "onTextChanged() s=" + s + ",count=" + count);
		}

	}

	/**
	 * Key code 66 is KeyEvent.KEYCODE_ENTER. This path logs only the Search_Hand event, not
	 * Search_Keyword as the keyboard search action does.
	 */
	OnKeyListener onKeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			if (keyCode == 66) {
				MLog.d(TAG, "onKey() key=66,q=" + ((EditText) v).getText().toString().trim());
				String q = ((EditText) v).getText().toString().trim();
				String url = H5Constants.get_SPACE_LIST() + "?city=" + mCity + "&searchType=placeName&q=" + q;

				HashMap<String, String> mapData = new HashMap<String, String>();
				mapData.put("city", mCity);
				mapData.put("searchType", "placeName");
				mapData.put("q", q);
				EaEvent eaEvent = AppUtils.getClickEvent(AppUtils.getAppContext(),
						"c_search_hand", mapData);
				AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eaEvent,
						"Search_Hand");
				showSearchResult(url);

				if (q.length() > 0) {
					SearchManager.getInstance().addSearchRecord(mCity, q);
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Row holder for SuggestionAdapter, kept in the row's tag.
	 */
	static class ViewHolder {
		TextView txtName;
		TextView txtType;
	}

	/**
	 * Lists function types by their value; a tap searches with that value as the functionalities
	 * parameter.
	 */
	public class EventTypeAdapter extends BaseAdapter {

		class EventTypeViewHolder {
			TextView mItemText;
			View mItemLine;
		}

		private ArrayList<HotWordRsp> mDatas;

		public void setDatas(ArrayList<HotWordRsp> datas) {
			mDatas = datas;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the grid can be bound before data exists.
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas == null ? null : mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			EventTypeViewHolder mHolder;

			// A recycled row is reused only when it carries a tag; otherwise a new gridview_item
			// row is inflated.
			if (convertView != null && convertView.getTag() != null) {
				mHolder = (EventTypeViewHolder) convertView.getTag();
			} else {
				mHolder = new EventTypeViewHolder();
				convertView = View.inflate(mContext, R.layout.gridview_item, null);
				mHolder.mItemText = (TextView) convertView.findViewById(R.id.tv_adapter_item);
				mHolder.mItemLine = convertView.findViewById(R.id.v_item_line);
			}

			final int pos = position;
			mHolder.mItemText.setText(mDatas.get(pos).getValue());
			// The listener is set on every bind so a recycled row searches for its current
			// position.
			mHolder.mItemText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// For example value Meeting in Beijing gives
					// ?city=Beijing&functionalities=Meeting.
					String url = H5Constants.get_SPACE_LIST() + "?city=" + mCity + "&functionalities="
							+ mDatas.get(pos).getValue();

					HashMap<String, String> mapData = new HashMap<String, String>();
					mapData.put("city", mCity);
					mapData.put("functionalities", mDatas.get(pos).getValue());
					EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(),
							"c_search_function", mapData);
					AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event,
							"Search_Function");
					showSearchResult(url);
				}
			});

			return convertView;
		}
	}
	
	/**
	 * Lists hot words; a tap searches with the word and the search type stored with it.
	 */
	public class HotWordsAdapter extends BaseAdapter {

		class HotWordsViewHolder {
			TextView mItemText;
			View mItemLine;
		}

		private ArrayList<HotWordRsp> mDatas;

		public void setDatas(ArrayList<HotWordRsp> datas) {
			mDatas = datas;
		}

		@Override
		public int getCount() {
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas == null ? null : mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HotWordsViewHolder mHolder;

			if (convertView != null && convertView.getTag() != null) {
				mHolder = (HotWordsViewHolder) convertView.getTag();
			} else {
				mHolder = new HotWordsViewHolder();
				convertView = View.inflate(mContext, R.layout.gridview_item, null);
				mHolder.mItemText = (TextView) convertView.findViewById(R.id.tv_adapter_item);
				mHolder.mItemLine = convertView.findViewById(R.id.v_item_line);
			}

			final int pos = position;
			mHolder.mItemText.setText(mDatas.get(pos).getHotword());
			mHolder.mItemText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MLog.d(TAG, "onclick txt=" + mDatas.get(pos).getHotword());
					// E.g. hot word cafe with type placeName gives
					// ?city=Beijing&q=cafe&searchType=placeName.
					String url = H5Constants.get_SPACE_LIST() + "?city=" + mCity + "&q="
							+ mDatas.get(pos).getHotword() + "&searchType="
							+ mDatas.get(pos).getSearchType();

					HashMap<String, String> mapData = new HashMap<String, String>();
					mapData.put("city", mCity);
					mapData.put("searchType", mDatas.get(pos).getSearchType());
					mapData.put("q", mDatas.get(pos).getHotword());
					EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(),
							"c_search_hotwords", mapData);
					AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event,
							"Search_Hotwords");
					showSearchResult(url);
				}
			});

			return convertView;
		}
	}

	/**
	 * Shows suggestions with the typed text highlighted in each name; a tap logs, saves the
	 * suggestion as history and searches.
	 */
	public class SuggestionAdapter extends BaseAdapter {
		private ArrayList<SuggestionRsp> mDatas = new ArrayList<SuggestionRsp>();

		public void setDatas(ArrayList<SuggestionRsp> datas) {
			mDatas = datas;
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.search_suggestion_listview_item, parent,
						false);
				holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
				holder.txtType = (TextView) convertView.findViewById(R.id.txt_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final int pos = position;
			if (mDatas.get(pos).getName() != null) {
				// 这段代码是设置一段文字的某段字设置不同的颜色
				SpannableStringBuilder builder = new SpannableStringBuilder(mDatas.get(pos).getName());
				// Case-insensitive match of the current input in the name; name Central Park with
				// input park gives index 8, so the span covers 8 to 12.
				int index1 = mDatas.get(pos).getName().toLowerCase().indexOf(mEdtInput.getText().toString().toLowerCase());
				if (index1 != -1) {
					ForegroundColorSpan graySpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_hl_r));
					builder.setSpan(graySpan, index1, mEdtInput.getText().toString().length() + index1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.txtName.setText(builder);
				} else {
					holder.txtName.setText(mDatas.get(pos).getName());
				}
			}
			// The type label is set even when the name is null.
			holder.txtType.setText(mDatas.get(pos).getDisplayType());

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MLog.d(TAG, "onclick txt=" + mDatas.get(pos).getName() + ",searchType=" + mDatas.get(pos).getSearchType());

					HashMap<String, String> mapData = new HashMap<String, String>();
					mapData.put("city", mCity);
					mapData.put("searchType", mDatas.get(pos).getSearchType());
					mapData.put("q", mDatas.get(pos).getName());
					EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(),
							"c_search_sug", mapData);
					AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event,
							"Search_Sug");
					EaEvent eventKey = AppUtils.getClickEvent(AppUtils.getAppContext(),
							"c_search_keyword");
					AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventKey,
							"Search_Keyword");
					// The whole suggestion is stored, so history keeps both its name and its
					// search type.
					SearchManager.getInstance().addSearchRecord(mCity, mDatas.get(pos));
					String url;
					// poi results add ascending distance ordering; the search type must be
					// non-null for this comparison.
					if (mDatas.get(pos).getSearchType().equals("poi")) {
							url = H5Constants.get_SPACE_LIST() + "?city=" + mCity + "&searchType="
							+ mDatas.get(pos).getSearchType() + "&q="
							+ mDatas.get(pos).getName() + "&orderByField=DISTANCE&orderByDirection=ASC";
					}
					else {
							url = H5Constants.get_SPACE_LIST() + "?city=" + mCity + "&searchType="
							+ mDatas.get(pos).getSearchType() + "&q="
							+ mDatas.get(pos).getName();
					}
					
					showSearchResult(url);
				}
			});

			return convertView;
		}
	}

	/**
	 * Shows saved searches by name; a tap records the entry again and searches with its stored
	 * type and name.
	 */
	public class SearchHistoryAdapter extends BaseAdapter {
		private ArrayList<HistoryRecord> mDatas = new ArrayList<HistoryRecord>();

		public void setDatas(ArrayList<HistoryRecord> datas) {
			mDatas = datas;
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHistoryHolder mHolder;

			if (convertView != null && convertView.getTag() != null) {
				mHolder = (ViewHistoryHolder) convertView.getTag();
			} else {
				mHolder = new ViewHistoryHolder();
				convertView = View.inflate(mContext, R.layout.search_history_listview_item, null);
				mHolder.mText = (TextView) convertView.findViewById(R.id.tv_history);
			}

			final int pos = position;
			// Each record wraps the search item in getContent(), which supplies the name and
			// search type.
			mHolder.mText.setText(mDatas.get(pos).getContent().getName());
			mHolder.mText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MLog.d(TAG, "onclick txt=" + mDatas.get(pos).getContent().getName());
					SearchManager.getInstance().addSearchRecord(mCity, mDatas.get(pos).getContent());
					String url = H5Constants.get_SPACE_LIST() + "?city=" + mCity + "&searchType="
							+ mDatas.get(pos).getContent().getSearchType() + "&q="
							+ mDatas.get(pos).getContent().getName();

					HashMap<String, String> mapData = new HashMap<String, String>();
					mapData.put("city", mCity);
					mapData.put("searchType", mDatas.get(pos).getContent().getSearchType());
					mapData.put("q", mDatas.get(pos).getContent().getName());
					EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(),
							"c_search_history", mapData);
					AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event,
							"Search_History");
					showSearchResult(url);
				}
			});

			return convertView;
		}

		class ViewHistoryHolder {
			TextView mText;
		}
	}

	/**
	 * Hides the keyboard using the touched view's window token, with no flags.
	 */
	private void hideInputMethod(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

}

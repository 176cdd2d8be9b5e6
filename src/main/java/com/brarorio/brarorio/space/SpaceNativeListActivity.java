/*
 * Shows a paged, filterable list of places that can also be shown as price markers on a Baidu map,
 * and lets the user collect up to ten places for a batch inquiry. The launch URL from the intent
 * extra "url" is decoded into mUrlParams, the single query that every later request reuses and
 * edits. Once the visible title bar has loaded, mHander starts the first place-list fetch, the
 * filter-tree fetch and the facility-icon fetch. Each network callback parses its body and posts a
 * message to a matching Handler, which updates the views and the adapter. Each list request is
 * paired with a copy that adds orderTypes=CASHBACK, whose result count feeds the header row of the
 * list.
 */
package com.brarorio.brarorio.space;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSON;
import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.brarorio.media.MediaHttpClient;
import com.brarorio.brarorio.order.OfflineInquiryManager;
import com.brarorio.brarorio.payment.MetaDataRsp;
import com.brarorio.brarorio.payment.SpaceDetailClient;
import com.brarorio.brarorio.space.filter.FilterNode;
import com.brarorio.brarorio.webview.H5Constants;
import com.brarorio.baidumap.BaiduLBSHelper;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants.RequestRawResultCallback;
import com.brarorio.log.MLog;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.utils.Utils;
import com.brarorio.utils.network.NetworkUtils;
import com.brarorio.widget.SearchTitleBarView;
import com.brarorio.widget.TitleBarView;
import com.brarorio.widget.XListView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import flexjson.JSONDeserializer;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SpaceNativeListActivity extends BaseActivity implements OnItemClickListener, OnClickListener {
    public static final String EXTRAS_KEY_PLACE_TYPE_NAME = "place_type_name";

    private TitleBarView mTitleBarView;

    private SearchTitleBarView mSearchTitleBarView;

    /**
     * Pull-to-refresh list. onItemClick positions run one ahead of adapter positions, so list
     * position 1 is the adapter's header row and list position 2 is the first place.
     */
    private XListView mListView;

    private NativeListAdapter mAdapter;

    /**
     * Filter bar with four tabs, labelled by setRefreshScreenView as budget, area, filter and
     * sort. The One…Four views below belong to those tabs in that order.
     */
    private LinearLayout mSelectLayout;

    private LinearLayout mListNoData;

    private LinearLayout mSelectOne;

    private LinearLayout mSelectThree;

    private RelativeLayout mSelectTwo;

    private RelativeLayout mSelectFour;

    private ImageView mSelectImgOne;

    private ImageView mSelectImgTwo;

    private ImageView mSelectImgThree;

    private ImageView mSelectImgFour;

    private TextView mSelectTextOne;

    private TextView mSelectTextTwo;

    private TextView mSelectTextThree;

    private TextView mSelectTextFour;

    /**
     * "Go consult" link on the empty-result layout. It opens the same inquiry page as the list's
     * footer row, through saveScreenDataToHtml.
     */
    private TextView mListNoDataConsultation;

    /**
     * Dots marking that tab one or tab three holds a committed, non-default choice. They are shown
     * by the popup listener and hidden by setRefreshScreenView.
     */
    private ImageView mSelectOneDot;

    private ImageView mSelectThreeDot;

    /**
     * Strip under the filter bar. Every filter popup drops down from it, and its drawable shows
     * which tab is open; ic_list_select_no means none is.
     */
    private ImageView mSelectList;

    /**
     * Overlay shown while a filter popup is open. A tap on it goes through onClick, which closes
     * every popup.
     */
    private ImageView mPopWindImg;

    /**
     * The current place-list query. It starts from the launch URL, and search results, map
     * actions, filter choices and paging all rewrite it, so it always describes what the list is
     * showing.
     */
    private ArrayList<NameValuePair> mUrlParams;

    private List<HashMap<String, String>> mEventDataType;

    private Interpolator accelerator;

    private Interpolator decelerator;

    // 不足一页时在列表末尾追加无数据项
    private boolean isNoData;

    /**
     * Index of the first place to request. It is reset to 0 before any fresh search, and set to
     * the number of places already loaded when another page is fetched.
     */
    private int mCurrentOffSet = 0;

    /**
     * Page size sent as "limit". HandlerPlaceList tests for a short page with the literal 10, so
     * that test only agrees with this value while it stays 10.
     */
    private final int mLimitPage = 10;

    /**
     * Copy-writing metadata from getCopyWritingInfo. Only the "value" entry of its first item is
     * shown, as text in the list's header row.
     */
    private MetaDataRsp mMeataData;

    /**
     * The most recent place-list response. mCallBackPlaceList replaces it before posting, and
     * HandlerPlaceList reads both its page of places and its total count.
     */
    private PlaceListRsp mPlaceListRsp;

    /**
     * Response to the CASHBACK copy of the query. Only its count is used, through mDiscountNumber.
     */
    private PlaceListRsp mDiscountListRsp;

    /**
     * True when the launch URL's "from" value contains "collection". That mode uses the plain
     * title bar, hides the filter bar, and lets a "title" parameter set the shown name.
     */
    private boolean isCollection = false;

    /**
     * "from" and "title" values from the launch URL, forwarded to the place detail page.
     * celarState empties both.
     */
    private String mFrom;

    private String mTitle;

    /**
     * True while the results are location based. The adapter then builds each row's info line
     * around distance rather than district.
     */
    private boolean mLbs = false;

    /**
     * Total number of matching places that the server reports. It is compared with the loaded
     * count to word the result popup.
     */
    private int mCountNumber;

    /**
     * Count from the CASHBACK query. The header row shows its discount strip and number only while
     * this is non-zero.
     */
    private int mDiscountNumber;

    /**
     * Set once a tab-three choice carries a functionalities parameter. refreshTitle then clears
     * the search box text instead of showing the functionality name.
     */
    private boolean isSelectThree;

    private final String TAG = SpaceNativeListActivity.class.getSimpleName();

    /**
     * Result popup shown for two seconds after a load, with its text view. Both are built once in
     * initView.
     */
    private TextView mPopTextView;

    private PopupWindow mPopupWindow;

    private MapView mPlaceMap;

    private ImageView mMapSnapBitmap;

    /**
     * True while the map is the visible view. It changes only when the switch animation ends, and
     * it decides whether new results are also drawn as markers.
     */
    private boolean mMapShow;

    /**
     * Guards re-centering of the map. addTextOverLay centers on the first located place only while
     * this is false and resets it to false when it finishes; a long press sets it to true so the
     * pressed point stays centered.
     */
    private boolean mCenterIndex;

    /**
     * Set by a long press on the map. The next result then keeps the existing overlays, so the
     * dropped pin stays, instead of clearing them; the handler resets it to false after that one
     * use.
     */
    private boolean mLongClickMap;

    private ImageButton mMapLocation;

    private ImageButton mMapLoadMore;

    private TextView mMapLongClickDes;

    /**
     * The four filter popups: tabs two and three use SelectScreenPopwindow, tabs one and four use
     * SelectScreenOnePopwindow. An instance is kept after closing only while its tab has a
     * committed value, so the selection it shows survives a reopen.
     */
    private SelectScreenPopwindow mPopwindow;

    private SelectScreenOnePopwindow mOnePopwindow;

    private SelectScreenPopwindow mThreePopwindow;

    private SelectScreenOnePopwindow mFourPopwindow;

    /**
     * Two-level filter and sort tree shared by the popups. It is read from the per-city cache
     * first and replaced when the server answers. While it is null, showPopWindow only shows a
     * "please wait" toast.
     */
    private FilterNode mSelectData = null;

    /**
     * City used as the filter-cache key. It is read from the "city.name" preference, defaults to
     * Beijing, and is updated when "my position" reports another city.
     */
    private String mCity;

    /**
     * City name sent as the "city" query parameter. It comes from the URL or the merged filters.
     */
    private String mCityName;

    /**
     * Filter-tree callback. On status 200 the raw body is cached under "filterAndSortData_" plus
     * the city before parsing, so the cache is written even when parsing then fails; a parse error
     * keeps the previous tree.
     */
    RequestRawResultCallback mSelectDataCallBack = new RequestRawResultCallback() {
        @Override
        public void onRequestRawResult(EtResponse response) {
            if (response != null && response.getResponseCode() == 200) {
                String responseStr = response.getResponseBody();
                PrefsUtils.putString(AppUtils.getAppContext(), "filterAndSortData_" + mCity, responseStr);
                try {
                    mSelectData = JSON.parseObject(responseStr, FilterNode.class);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    };

    private boolean mIsScreenLocation = false;// 是否为位置类搜索

    private HandlerServiceList mHandlerServiceList = null;

    /**
     * Stores the facility-icon list. Each item is saved as a preference whose key is the item's
     * value and whose content is its tag; the adapter later looks up a place's facility tags by
     * that key to get an icon URL.
     */
    class HandlerServiceList extends Handler {
        private WeakReference<Activity> mOuter;

        public HandlerServiceList(Activity activity) {
            mOuter = new WeakReference<Activity>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Activity outer = mOuter.get();
            switch (msg.what) {
                case 1:
                    if (mPlaceServiceListRsp != null) {
                        PlaceServiceItemMode[] lItems = mPlaceServiceListRsp.getItems();
                        boolean lFond = false;
                        // The flag is only set inside the loop, so an empty item list leaves
                        // "place_service_device" unset and the list is requested again on a later
                        // launch.
                        for (int i = 0; i < lItems.length; i++) {
                            lFond = true;
                            PrefsUtils.putString(mContext, lItems[i].getValue(), lItems[i].getTag());
                        }
                        if (lFond) {
                            // Marks the icon list as stored, which makes getPlaceDevicelistData
                            // skip the request from then on.
                            PrefsUtils.putString(mContext, "place_service_device", "ok");
                        }
                    }
                    break;
                case 2:
                    // What 2 and 3 mean here: no network, and an unusable response.
                    AppUtils.toastShort(outer, R.string.network_na);
                    break;
                case 3:
                    AppUtils.toastShort(outer, R.string.response_error);
                    break;
            }
        }
    }

    /**
     * Icon-list callback. Only a status-200, non-blank body that parses posts message 1; parse
     * errors are dropped and nothing is sent.
     */
    RequestRawResultCallback mCallBackServiceList = new RequestRawResultCallback() {
        @Override
        public void onRequestRawResult(EtResponse response) {
            if (response != null && response.getResponseCode() == 200) {
                String responseBody = response.getResponseBody();
                if (responseBody != null && responseBody.trim().length() > 0) {
                    try {
                        mPlaceServiceListRsp = new JSONDeserializer<PlaceServiceListMode>().deserialize(responseBody,
                                PlaceServiceListMode.class);
                        Message msg = mHandlerServiceList.obtainMessage(1);
                        mHandlerServiceList.sendMessage(msg);
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    private HandlerPlaceList mHandlerPlaceList = null;

    private PlaceServiceListMode mPlaceServiceListRsp;

    /**
     * Applies a place-list result on the handler's thread. Message 1 replaces or appends data
     * depending on mRefresh; 2 and 3 stop the active pull gesture and show a toast.
     */
    class HandlerPlaceList extends Handler {
        private WeakReference<Activity> mOuter;

        public HandlerPlaceList(Activity activity) {
            mOuter = new WeakReference<Activity>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Activity outer = mOuter.get();
            switch (msg.what) {
                case 1:
                    // Updates the search box text before the new results are shown.
                    refreshTitle();
                    mCountNumber = mPlaceListRsp.getCount();
                    // In collection mode the result popup drops under the plain title bar.
                    // Otherwise it is shown only when something matched, pushed down by the search
                    // bar, filter bar and strip heights. Those come from layout params, so they
                    // are pixel sizes only where the layout sets fixed heights.
                    if (isCollection) {
                        mPopupWindow.showAsDropDown(mTitleBarView, 0, 0);
                    } else {
                        if (mCountNumber > 0) {
                            int lSearchHeight = mSearchTitleBarView.getLayoutParams().height;
                            int lSelectHeight = mSelectLayout.getLayoutParams().height;
                            int lSelectImgHeight = mSelectList.getLayoutParams().height;
                            mPopupWindow.showAsDropDown(mSearchTitleBarView, 0, (lSearchHeight + lSelectHeight + lSelectImgHeight));
                        }
                    }
                    // A refresh replaces the loaded places, marks those already in the basket, and
                    // allows loading more only while the server total is larger. For example, a
                    // total of 25 with 10 loaded enables load-more, while a total of 8 with 8
                    // loaded disables it.
                    if (mRefresh) {
                        mListView.stopRefresh();
                        mPlaceInfoDatas = mPlaceListRsp.getPlaces();
                        updatePlXjData();
                        int lCountNumber = mPlaceListRsp.getCount();
                        if (mPlaceInfoDatas != null && lCountNumber > mPlaceInfoDatas.length) {
                            mListView.setPullLoadEnable(true);
                        } else {
                            mListView.setPullLoadEnable(false);
                        }
                        // With no places, the empty layout replaces the list and the break skips
                        // the popup text and the adapter refresh.
                        if (mPlaceInfoDatas == null || mPlaceInfoDatas.length < 1) {
                            mListNoData.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                            break;
                        } else {
                            mListNoData.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            mListView.smoothScrollToPosition(0);
                            // A first page shorter than 10 means there is nothing more to load, so
                            // the adapter adds its footer row.
                            if (mPlaceInfoDatas.length < 10) {
                                isNoData = true;
                            }
                            // In map mode the markers are redrawn from the new data. After a long
                            // press the old overlays, including the pin, stay, and the flag is
                            // consumed.
                            if (mMapShow) {
                                if (!mLongClickMap) {
                                    clearMarkLay();
                                }
                                mLongClickMap = false;
                                addTextOverLay();
                            }
                        }
                    } else {
                        // Load-more branch. A short page sets the footer flag, and an empty page
                        // stops here without merging or refreshing the adapter.
                        mListView.stopLoadMore();
                        PlaceInfo[] lData = mPlaceListRsp.getPlaces();
                        if (lData == null || lData.length < 10) {
                            if (!isNoData)
                                isNoData = true;
                            if (lData == null || lData.length < 1) {
                                break;
                            }
                        }
                        // Appends the new page after the loaded places. For example, 20 loaded
                        // plus 5 new gives 25; with a server total of 25, load-more is then
                        // disabled.
                        PlaceInfo[] lTemp = new PlaceInfo[mPlaceInfoDatas.length + lData.length];
                        System.arraycopy(mPlaceInfoDatas, 0, lTemp, 0, mPlaceInfoDatas.length);
                        System.arraycopy(lData, 0, lTemp, mPlaceInfoDatas.length, lData.length);
                        mPlaceInfoDatas = lTemp;
                        updatePlXjData();
                        int lCountNumber = mPlaceListRsp.getCount();
                        if (lCountNumber > mPlaceInfoDatas.length) {
                            mListView.setPullLoadEnable(true);
                        } else {
                            mListView.setPullLoadEnable(false);
                        }
                        if (mMapShow) {
                            if (!mLongClickMap) {
                                clearMarkLay();
                            }
                            mLongClickMap = false;
                            addTextOverLay();
                        }
                    }
                    // Popup wording depends on mode. In map mode with more matches than loaded it
                    // reads "N places in all, showing the first M", otherwise "N in this area"; in
                    // list mode it reads "N places match". The timer then dismisses it after two
                    // seconds.
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        if (mMapShow) {
                            if (mCountNumber > mPlaceInfoDatas.length) {
                                mPopTextView.setText("共" + mCountNumber + "家场地，优先展示前" + mPlaceInfoDatas.length + "家");
                            } else {
                                mPopTextView.setText("此范围内共" + mCountNumber + "家");
                            }
                        } else {
                            mPopTextView.setText(mCountNumber + "家场地符合您的需求");
                        }
                        intitTimer();
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Stops whichever pull gesture started the request: refresh when mRefresh is
                    // set, load-more otherwise.
                    if (mRefresh) {
                        mListView.stopRefresh();
                    } else {
                        mListView.stopLoadMore();
                    }
                    AppUtils.toastShort(outer, R.string.network_na);
                    break;
                case 3:
                    if (mRefresh) {
                        mListView.stopRefresh();
                    } else {
                        mListView.stopLoadMore();
                    }
                    AppUtils.toastShort(outer, R.string.response_error);
                    break;
            }
        }
    }

    /**
     * Place-list callback. It hides the progress dialog first, then maps the result: no response
     * or a non-200 status posts 2, a blank body posts 3, and a parsed body is stored in
     * mPlaceListRsp before 1 is posted, so the handler always reads the matching response.
     */
    RequestRawResultCallback mCallBackPlaceList = new RequestRawResultCallback() {
        @Override
        public void onRequestRawResult(EtResponse response) {
            hideProgressDialog();
            if (response != null) {
                if (response.getResponseCode() == 200) {
                    String responseBody = response.getResponseBody();
                    if (responseBody != null && responseBody.trim().length() > 0) {
                        mPlaceListRsp = new JSONDeserializer<PlaceListRsp>().deserialize(responseBody, PlaceListRsp.class);
                        Message msg = mHandlerPlaceList.obtainMessage(1);
                        mHandlerPlaceList.sendMessage(msg);
                    } else {
                        Message msg = mHandlerPlaceList.obtainMessage(3);
                        mHandlerPlaceList.sendMessage(msg);
                    }
                } else {
                    Message msg = mHandlerPlaceList.obtainMessage(2);
                    mHandlerPlaceList.sendMessage(msg);
                }
            } else {
                Message msg = mHandlerPlaceList.obtainMessage(2);
                mHandlerPlaceList.sendMessage(msg);
            }
        }
    };

    /**
     * One-shot timer and task that dismiss the result popup. intitTimer creates them, and mHander
     * message 1 or onDestroy cancels them.
     */
    private TimerTask mTask;

    private Timer mTimer;

    /**
     * UI-thread handler. Message 1 comes from the popup timer: it dismisses the popup and drops
     * the timer. Message 9000 starts the first place list (serchFrom -1, so no distance-name
     * reset), the filter tree and the facility-icon list. initData hands this handler to
     * Utils.chechLoadOver.
     */
    Handler mHander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    if (mTask != null) {
                        mTask.cancel();
                        mTask = null;
                    }
                    break;
                case 9000: {
                    getPlacelistData(-1);
                    getSelectListData();
                    getPlaceDevicelistData();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Builds the {"key","value"} JSON that setLocalStorage expects, for the "storageInquiryFuzzy"
     * entry with an empty value.
     */
    private void clearScreenSp() {
        JSONObject lData = new JSONObject();
        try {
            lData.put("key", "storageInquiryFuzzy");
            lData.put("value", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setLocalStorage(lData.toString());
    }

    /**
     * Chooses the search box text after each result. It is left as is in collection mode.
     * Otherwise it is emptied when a filter choice (area, functionality, or a district or
     * business-area category) already describes the search, and shows the searched name from
     * mPlaceTypeSercherName otherwise.
     */
    private void refreshTitle() {
        if (!isCollection) {
            // Location search: with an initial functionality, a tab-three functionality choice
            // clears the text; without one, any committed area choice clears it.
            if (mLbs) {
                if (mInitSelect != null && mInitSelect.trim().length() >= 1) {
                    if (isSelectThree) {
                        mSearchTitleBarView.setSearchContent("");
                    } else {
                        mSearchTitleBarView.setSearchContent(mPlaceTypeSercherName == null ? "" : mPlaceTypeSercherName);
                    }
                } else {
                    if (!TextUtils.isEmpty(mSelectTwoOK)) {
                        mSearchTitleBarView.setSearchContent("");
                    } else {
                        mSearchTitleBarView.setSearchContent(mPlaceTypeSercherName == null ? "" : mPlaceTypeSercherName);
                    }
                }
            } else {
                // Non-location search with a tab-three functionality: an initial functionality
                // clears the text, and so does an area picked under the district or business-area
                // category.
                if (isSelectThree) {
                    if (mInitSelect != null && mInitSelect.trim().length() >= 1) {
                        mSearchTitleBarView.setSearchContent("");
                    } else {
                        if ("行政区".equals(mAreaOneName) || "商圈".equals(mAreaOneName)) {
                            mSearchTitleBarView.setSearchContent("");
                        } else {
                            mSearchTitleBarView.setSearchContent(mPlaceTypeSercherName == null ? "" : mPlaceTypeSercherName);
                        }
                    }
                } else {
                    // No tab-three functionality: an initial functionality keeps the name shown;
                    // otherwise only a district or business-area category clears it.
                    if (mInitSelect != null && mInitSelect.trim().length() >= 1) {
                        mSearchTitleBarView.setSearchContent(mPlaceTypeSercherName == null ? "" : mPlaceTypeSercherName);
                    } else {
                        if ("行政区".equals(mAreaOneName) || "商圈".equals(mAreaOneName)) {
                            mSearchTitleBarView.setSearchContent("");
                        } else {
                            mSearchTitleBarView.setSearchContent(mPlaceTypeSercherName == null ? "" : mPlaceTypeSercherName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Schedules one message 1 to mHander after 2000 ms, which closes the result popup. A new Timer
     * and task are created on every call.
     */
    private void intitTimer() {
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                mHander.sendMessage(message);
            }
        };
        mTimer.schedule(mTask, 2 * 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.mPageTAG = TAG;
        super.mCurrentPageTag = "s_place_list";
        setContentView(R.layout.space_native_list);
        String lH5Url = getIntent().getStringExtra("url");
        parserUrl(lH5Url);
        mHandlerPlaceList = new HandlerPlaceList(this);
        mHandlerServiceList = new HandlerServiceList(this);
        mDiscountListHaldler = new DiscountListHaldler(this);
        mHandler = new HandlerCopyWriting(this);
        PrefsUtils.putString(this, "play_reduction_selsect", "");
        PrefsUtils.putString(this, "play_reduction_selsect_one", "");
        initData();
        getCopyWritingInfo();
    }

    /**
     * Chooses the title bar for the mode, then waits on whichever title bar is visible before the
     * first loads start.
     */
    private void initData() {
        if (hasParam()) {
            isCollection = true;
        } else {
            isCollection = false;
        }
        initView();
        if (isCollection) {
            initTitle();
        } else {
            initSearchTitleBar();
        }
        if (mTitleBarView.getVisibility() == View.VISIBLE) {
            Utils.chechLoadOver(mTitleBarView, mHander);
        } else {
            Utils.chechLoadOver(mSearchTitleBarView, mHander);
        }
    }

    /**
     * True when any "from" parameter contains "collection", for example from=my_collection. An
     * empty or missing query gives false.
     */
    private boolean hasParam() {
        if (mUrlParams != null && mUrlParams.size() >= 1) {
            for (NameValuePair p : mUrlParams) {
                if (p.getName().equals("from")) {
                    if (p.getValue().contains("collection")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks for a parameter in the current query. For "functionalities" both name and value must
     * match; for any other name a matching name is enough.
     */
    private boolean hasParam(NameValuePair pair) {
        if (mUrlParams != null && mUrlParams.size() > 0) {
            for (NameValuePair p : mUrlParams) {
                if (pair.getName().equals("functionalities")) {
                    if (pair.getName().equals(p.getName()) && pair.getValue().equals(p.getValue())) {
                        return true;
                    }
                } else {
                    if (pair.getName().equals(p.getName()))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears the page's origin data and the filter state stored in preferences. It runs before
     * each new search and when the page is destroyed.
     */
    private void celarState() {
        mFrom = "";
        mTitle = "";
        PrefsUtils.putString(this, "filter_ok_data", "");
        PrefsUtils.putString(this, "two_content", null);
        PrefsUtils.putIntValue(this, "area_pos_data", 0);
        PrefsUtils.putIntValue(this, "area_pos_data_two", 0);
        PrefsUtils.putIntValue(this, "area_pos_data_three", 0);
    }

    /**
     * Decodes the launch URL as UTF-8 and turns its query into mUrlParams. A URL that fails to
     * decode leaves mUrlParams unset, and a URL without a query leaves it empty. Non-empty from,
     * title, searchType, q and city values are copied into fields. For example,
     * "…?city=X&searchType=lbs&q=Y" gives [city, searchType, q] and then offset=0 and limit=10.
     */
    private void parserUrl(String url) {
        if (url != null && url.trim().length() >= 1) {
            String s;
            try {
                s = URLDecoder.decode(url, "UTF-8").toString();
            } catch (Exception exception) {
                return;
            }

            // The second element returned by url2StringArray is parsed as the query string.
            String[] urls = NetworkUtils.url2StringArray(s);
            if (mUrlParams == null) {
                mUrlParams = new ArrayList<NameValuePair>();
            } else {
                mUrlParams.clear();
            }
            if (urls.length > 1) {
                mUrlParams = NetworkUtils.httpParam2NameValuePair(urls[1]);
            }
            if (mUrlParams != null && mUrlParams.size() >= 1) {
                for (NameValuePair pair : mUrlParams) {
                    if (pair.getName().equals("from")) {
                        String q = pair.getValue();
                        if (q != null && q.length() > 0) {
                            mFrom = q;
                        }
                    }
                    if (pair.getName().equals("title")) {
                        String q = pair.getValue();
                        if (q != null && q.length() > 0) {
                            mTitle = q;
                        }
                    }
                    if (pair.getName().equals("searchType")) {
                        String q = pair.getValue();
                        if (q != null && q.length() > 0) {
                            mSerchType = q;
                        }
                    }
                    if (pair.getName().equals("q")) {
                        String q = pair.getValue();
                        if (q != null && q.length() > 0) {
                            mPlaceTypeSercherName = q;
                        }
                    }
                    if (pair.getName().equals("city")) {
                        String q = pair.getValue();
                        if (q != null && q.length() > 0) {
                            mCityName = q;
                        }
                    }
                }
                if (mSerchType != null && mSerchType.equals("lbs") && mSerchType.equals("placeName")
                        && mSerchType.equals("poi")) {
                    mLbs = true;
                } else {
                    mLbs = false;
                }
                // Paging parameters are added only when a searchType is present and is not "ids".
                if (mSerchType != null && !mSerchType.equals("ids")) {
                    mUrlParams.add(new BasicNameValuePair("offset", String.valueOf(mCurrentOffSet)));
                    mUrlParams.add(new BasicNameValuePair("limit", String.valueOf(mLimitPage)));
                }
            }
        }
    }

    /**
     * searchType of the current query. clearHistoryState empties it and getPlacelistData reads it
     * again from mUrlParams; a tab-two choice sets it directly.
     */
    private String mSerchType;

    /**
     * Collection-mode header. Back logs the analytics event before leaving. Setting
     * mIsShowRecommendLay keeps the header row's discount strip hidden in this mode.
     */
    private void initTitle() {
        mTitleBarView.setVisibility(View.VISIBLE);
        mSearchTitleBarView.setVisibility(View.GONE);
        mTitleBarView.setLeftBtnTitle("");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
        mTitleBarView.setLeftBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_list_back");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event, "List_Back");
                UISwitcher.goBack(mActivity);
            }
        });
        mTitleBarView.setTitle(mTitle == null ? "" : mTitle);
        mIsShowRecommendLay = true;
    }

    /**
     * Search-mode header. A tap on the search box closes all popups, clears the tab highlight and
     * opens the search page (activity 18) with the current words under request code 0, whose
     * result onActivityResult handles. The right button switches between list and map.
     */
    private void initSearchTitleBar() {
        mTitleBarView.setVisibility(View.GONE);
        mSearchTitleBarView.setVisibility(View.VISIBLE);
        mSearchTitleBarView.setLeftBtnTitle("");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mSearchTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
        mSearchTitleBarView.setLeftBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_list_back");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event, "List_back");
                UISwitcher.goBack(mActivity);
            }
        });

        mSearchTitleBarView.setSearchContent(mPlaceTypeSercherName == null ? "" : mPlaceTypeSercherName);
        mSearchTitleBarView.setSearchViewListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopwindow(0);
                mSelectList.setImageResource(R.drawable.ic_list_select_no);
                setClickView(null, null);
                EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_list_keyword");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event, "List_Keyword");
                Intent intent = ActivityFactory.getActivity(18);
                String val = mSearchTitleBarView.getSearchContent();
                if (val == null || val.length() < 1) {
                    val = "";
                }
                intent.putExtra("searchWords", val);
                intent.putExtra("searchIn", 1);
                mActivity.startActivityForResult(intent, 0);
            }
        });

        // Both right-button icons are sized from the back icon's minimum size, so all three share
        // one size.
        Drawable drawableRightMap = getResources().getDrawable(R.drawable.map_list_tag);
        drawableRightMap.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        Drawable drawableRightList = getResources().getDrawable(R.drawable.ic_leave_map_list);
        drawableRightList.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mSearchTitleBarView.setRightBtnDrawable(drawableRightMap, null, null, null);
        mSearchTitleBarView.setRightBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Map to list: the list slides in from the right while the map slides off to the
                // left over 300 ms. The map is hidden and mMapShow cleared only when the animation
                // ends; map-only buttons and the markers go at once.
                if (mMapShow) {
                    mListView.setVisibility(View.VISIBLE);
                    ObjectAnimator invisToVis = ObjectAnimator.ofFloat(mListView, "translationX", mPlaceMap.getWidth(), 0f);
                    ObjectAnimator visiable = ObjectAnimator.ofFloat(mPlaceMap, "translationX", 0f, -mPlaceMap.getWidth());
                    invisToVis.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator anim) {
                            mPlaceMap.setVisibility(View.GONE);
                            mMapShow = false;
                        }
                    });
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(300);
                    set.playTogether(invisToVis, visiable);
                    set.start();
                    mSearchTitleBarView.setRightBtnDrawable(drawableRightMap, null, null, null);
                    mMapLocation.setVisibility(View.GONE);
                    mMapLoadMore.setVisibility(View.GONE);
                    mMapLongClickDes.setVisibility(View.GONE);
                    clearMarkLay();
                } else {
                    // List to map: the mirror slide. The map buttons appear, and the markers are
                    // rebuilt from the places already loaded.
                    mPlaceMap.setVisibility(View.VISIBLE);
                    ObjectAnimator invisToVis = ObjectAnimator.ofFloat(mPlaceMap, "translationX", -mListView.getWidth(), 0f);
                    ObjectAnimator visiable = ObjectAnimator.ofFloat(mListView, "translationX", 0f, mListView.getWidth());
                    invisToVis.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator anim) {
                            mListView.setVisibility(View.GONE);
                            mMapShow = true;
                        }
                    });
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(300);
                    set.playTogether(invisToVis, visiable);
                    set.start();
                    mSearchTitleBarView.setRightBtnDrawable(drawableRightList, null, null, null);
                    mMapLocation.setVisibility(View.VISIBLE);
                    mMapLoadMore.setVisibility(View.VISIBLE);
                    mMapLongClickDes.setVisibility(View.VISIBLE);
                    clearMarkLay();
                    addTextOverLay();
                }
            }
        });
    }

    /**
     * Draws one price marker per loaded place that has coordinates. Each marker's zIndex is the
     * place's array index, which the marker-click listener uses to find the place again. The first
     * located place centers the map at zoom 13 unless a long press already set the center.
     */
    private void addTextOverLay() {
        if (mPlaceListRsp == null || mPlaceInfoDatas == null) {
            return;
        }
        for (int i = 0; i < mPlaceInfoDatas.length; i++) {
            PlaceInfo lPlaceInfo = mPlaceInfoDatas[i];
            // A place is skipped only when both coordinates are null.
            if (lPlaceInfo.getGeoLatitude() == null && lPlaceInfo.getGeoLongitude() == null) {
                continue;
            }
            LatLng latLng = new LatLng(lPlaceInfo.getGeoLatitude(), lPlaceInfo.getGeoLongitude());
            if (!mCenterIndex) {
                MapStatus mMapStatus = new MapStatus.Builder().target(latLng).zoom(13f).build();
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mPlaceMap.getMap().animateMapStatus(mMapStatusUpdate);
                mCenterIndex = true;
            }
            View view = createMarker(lPlaceInfo, false);
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
            OverlayOptions options = new MarkerOptions().position(latLng).icon(bitmap).zIndex(i).draggable(false);
            mPlaceMap.getMap().addOverlay(options);
        }
        mCenterIndex = false;
    }

    /**
     * Removes every overlay, including a long-press pin, and the open info window.
     */
    private void clearMarkLay() {
        mPlaceMap.getMap().clear();
        mPlaceMap.getMap().hideInfoWindow();
    }

    /**
     * Builds a marker view whose price follows the list's rules: null is shown as negotiable and 0
     * as free. Prices above 10000 are divided into units of ten thousand, so 25000 becomes 2.5
     * before Utils.deletePointAfterToZero formats it. look selects the "looked" background used
     * for a tapped marker.
     */
    private View createMarker(PlaceInfo info, boolean look) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.map_mark_item, null);
        if (look) {
            view.setBackgroundResource(R.drawable.looked);
        } else {
            view.setBackgroundResource(R.drawable.unlook);
        }
        TextView lPrice = (TextView) view.findViewById(R.id.map_price);
        TextView lPriceTag = (TextView) view.findViewById(R.id.price_tag);
        if (info.getLowestPrice() == null) {
            lPrice.setText("价格面议");
            lPriceTag.setVisibility(View.GONE);
        } else {
            if (info.getLowestPrice() == 0) {
                lPrice.setText("免费");
                lPriceTag.setVisibility(View.GONE);
            } else {
                lPriceTag.setVisibility(View.VISIBLE);
                float lLowPrice = info.getLowestPrice();
                if (lLowPrice > 10000f) {
                    float f = lLowPrice / 10000f;
                    lPrice.setText("¥" + Utils.deletePointAfterToZero(f) + "万");
                } else {
                    lPrice.setText("¥" + Utils.deletePointAfterToZero(lLowPrice));
                }
            }
        }
        return view;
    }

    /**
     * Shows the card for a place, looked up by its index in mPlaceInfoDatas. The card sits 115 px
     * above the point and offers the detail page (activity 12) and an add-to-basket button.
     */
    private void displayInfoWindow(final int index) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.map_list_tag, null);
        TextView lPlaceName = (TextView) view.findViewById(R.id.place_name);
        lPlaceName.setText(mPlaceInfoDatas[index].getFullName());
        TextView lPlaceAddress = (TextView) view.findViewById(R.id.place_address);
        lPlaceAddress.setText(mPlaceInfoDatas[index].getAddress());
        RelativeLayout lPlaceDetail = (RelativeLayout) view.findViewById(R.id.place_detail);
        lPlaceDetail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_list_detail");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event, "List_Detail");
                Intent intent = ActivityFactory.getActivity(12);
                intent.putExtra("place_id", mPlaceInfoDatas[index].getId());
                intent.putExtra("place_name", mPlaceInfoDatas[index].getFullName());
                intent.putExtra("place_from", mFrom);
                intent.putExtra("place_title", mTitle);
                UISwitcher.goForward(mActivity, intent);
            }
        });

        ImageView lAdd = (ImageView) view.findViewById(R.id.add_xj);
        lAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Adding is refused once the basket holds 10 places, and a place already marked as
                // added is not added twice.
                if (plInQueireUpLimit()) {
                    AppUtils.toastShort(mContext, "已达到批量询价的上限，一次不能超过10条");
                } else {
                    if (!mPlaceInfoDatas[index].ismAddPlXj()) {
                        addlistTemp(mPlaceInfoDatas[index].getId());
                        showInquireNumber();
                    } else {
                        AppUtils.toastShort(mContext, "该场地已添加，请添加其他场地");
                    }
                }
            }
        });
        LatLng pt = new LatLng(mPlaceInfoDatas[index].getGeoLatitude(), mPlaceInfoDatas[index].getGeoLongitude());
        InfoWindow mInfoWindow = new InfoWindow(view, pt, -115);
        mPlaceMap.getMap().showInfoWindow(mInfoWindow);
    }

    private String mPlaceTypeSercherName;

    private PlaceInfo[] mPlaceInfoDatas;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 0:// 搜索返回
                        // A new search drops every filter, location and functionality state, so
                        // only the returned URL shapes the next query.
                        isNoData = false;
                        mRefresh = true;
                        isSelectThree = false;
                        mInitSelect = "";
                        mAreaOneName = "";
                        mLbs = false;
                        setRefreshScreenView();
                        String url = data.getStringExtra("url");
                        // An empty returned URL keeps the current list.
                        if (url != null && url.trim().length() > 0) {
                            celarState();
                            mCurrentOffSet = 0;
                            String[] urls = NetworkUtils.url2StringArray(url);
                            ArrayList<NameValuePair> filters = NetworkUtils.httpParam2NameValuePair(urls[1]);
                            mergeFilterParamsToArray(filters);
                            // Passes 0 as serchFrom, which clears mLbsName for an lbs search so
                            // rows show distance from the user.
                            getPlacelistData(requestCode);
                        }
                        break;
                    case 1001: {
                        // Unmarks each deleted place in the loaded list and in the basket, then
                        // refreshes the count badge and rows.
                        ArrayList<String> lDeletResult = data.getStringArrayListExtra("deltet_list");
                        if (lDeletResult != null && lDeletResult.size() > 0) {
                            for (int i = 0; i < lDeletResult.size(); i++) {
                                removeTemp(lDeletResult.get(i));
                            }
                            showInquireNumber();
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Replaces mUrlParams with a new query. Only etPage*, etTransition* and limit* entries survive
     * from the old one, then every new pair is added, then the current city if none came in, then
     * the current offset. For example, an old [city=A, q=x, offset=20, limit=10] with new
     * [searchType=lbs, geo=…] gives [limit=10, searchType=lbs, geo=…, city=A, offset=0] once
     * callers have reset the offset.
     */
    private void mergeFilterParamsToArray(ArrayList<NameValuePair> params) {
        // With null or empty input the old query is kept unchanged.
        if (params == null || params.size() < 1)
            return;
        ArrayList<NameValuePair> paramsFiltered = new ArrayList<NameValuePair>();
        for (NameValuePair pp : mUrlParams) {
            if (pp.getName().startsWith("etPage") || pp.getName().startsWith("etTransition") || pp.getName().startsWith("limit")) {
                paramsFiltered.add(pp);
            }
        }
        boolean lCityName = false;
        for (NameValuePair p : params) {
            if (p.getName().startsWith("city")) {
                lCityName = true;
                String q = p.getValue();
                if (q != null && q.length() > 0) {
                    mCityName = q;
                }
            }
            paramsFiltered.add(p);
        }
        if (!lCityName) {
            paramsFiltered.add(new BasicNameValuePair("city", mCityName));
        }
        paramsFiltered.add(new BasicNameValuePair("offset", String.valueOf(mCurrentOffSet)));
        mUrlParams = paramsFiltered;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlaceMap.onPause();
        EaEvent pauseE = AppUtils.getPauseEvent(mActivity, mCurrentPageTag);
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onPauseEvent(mActivity, pauseE);
        PrefsUtils.putString(mActivity, "lastPage", mCurrentPageTag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlaceMap.onResume();
        EaEvent resumeE = AppUtils.getResumeEvent(mActivity, mCurrentPageTag);
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onResumeEvent(mActivity, resumeE);
    }

    /**
     * Looks up views and wires listeners. Most lookups are guarded by null checks, so a second
     * call does not add listeners twice; on a repeat call the list keeps its adapter and only
     * drops the loaded places.
     */
    private void initView() {
        if (mTitleBarView == null) {
            mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        }
        if (mSearchTitleBarView == null) {
            mSearchTitleBarView = (SearchTitleBarView) findViewById(R.id.search_title_bar);
        }
        if (mSelectOne == null) {
            mSelectOne = (LinearLayout) findViewById(R.id.ll_select_one);
            mSelectOne.setOnClickListener(this);
        }
        if (mSelectTwo == null) {
            mSelectTwo = (RelativeLayout) findViewById(R.id.ll_select_two);
            mSelectTwo.setOnClickListener(this);
        }
        if (mSelectThree == null) {
            mSelectThree = (LinearLayout) findViewById(R.id.ll_select_three);
            mSelectThree.setOnClickListener(this);
        }
        if (mSelectFour == null) {
            mSelectFour = (RelativeLayout) findViewById(R.id.ll_select_four);
            mSelectFour.setOnClickListener(this);
        }
        if (mMapLocation == null) {
            mMapLocation = (ImageButton) findViewById(R.id.map_my_position);
            mMapLocation.setOnClickListener(this);
        }
        if (mMapLoadMore == null) {
            mMapLoadMore = (ImageButton) findViewById(R.id.map_load_more);
            mMapLoadMore.setOnClickListener(this);
        }
        if (mMapLongClickDes == null) {
            mMapLongClickDes = (TextView) findViewById(R.id.map_alert_des);
        }
        mSelectLayout = (LinearLayout) findViewById(R.id.ll_select_layout);
        mSelectList = (ImageView) findViewById(R.id.iv_list_select);
        mPopWindImg = (ImageView) findViewById(R.id.iv_pop_img);
        mPopWindImg.setOnClickListener(this);
        // Collection mode has no filter bar or strip.
        if (hasParam()) {
            mSelectLayout.setVisibility(View.GONE);
            mSelectList.setVisibility(View.GONE);
        } else {
            mSelectLayout.setVisibility(View.VISIBLE);
            mSelectList.setVisibility(View.VISIBLE);
        }
        mListNoData = (LinearLayout) findViewById(R.id.ll_list_no_data);
        mListNoDataConsultation = (TextView) findViewById(R.id.tv_go_consultation);
        mListNoDataConsultation.setOnClickListener(this);

        mSelectTextOne = (TextView) findViewById(R.id.tv_select_text_one);
        mSelectTextTwo = (TextView) findViewById(R.id.tv_select_text_two);
        mSelectTextThree = (TextView) findViewById(R.id.tv_select_text_three);
        mSelectTextFour = (TextView) findViewById(R.id.tv_select_text_four);

        mSelectOneDot = (ImageView) findViewById(R.id.iv_select_dot_one);
        mSelectThreeDot = (ImageView) findViewById(R.id.iv_select_dot_three);

        mSelectImgOne = (ImageView) findViewById(R.id.iv_select_img_one);
        mSelectImgTwo = (ImageView) findViewById(R.id.iv_select_img_two);
        mSelectImgThree = (ImageView) findViewById(R.id.iv_select_img_three);
        mSelectImgFour = (ImageView) findViewById(R.id.iv_select_img_four);

        // The list starts with load-more disabled; HandlerPlaceList enables it once the server
        // total exceeds what is loaded.
        if (mListView == null) {
            mListView = (XListView) findViewById(R.id.space_native_list);
            mListView.setPullRefreshEnable(true);
            mListView.setPullLoadEnable(false);
            mListView.setXListViewListener(new RefreshAndLoadMoew());
            mAdapter = new NativeListAdapter();
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
        } else {
            mPlaceInfoDatas = null;
            mAdapter.notifyDataSetChanged();
        }
        if (mPlXjBtn == null) {
            mPlXjBtn = (Button) findViewById(R.id.pl_xj_btn);
            mPlXjBtn.setOnClickListener(this);
        }
        if (mPlXjNumber == null) {
            mPlXjNumber = (TextView) findViewById(R.id.plxj_number);
        }

        if (mMapSnapBitmap == null) {
            mMapSnapBitmap = (ImageView) findViewById(R.id.map_snap_bitmap);
        }

        // Map set-up runs once. The built-in ZoomControls child is hidden when one is found.
        if (mPlaceMap == null) {
            mPlaceMap = (MapView) findViewById(R.id.id_place_list_map);
            int childCount = mPlaceMap.getChildCount();
            View zoom = null;
            for (int i = 0; i < childCount; i++) {
                View child = mPlaceMap.getChildAt(i);
                if (child instanceof ZoomControls) {
                    zoom = child;
                    break;
                }
            }
            if (zoom != null) {
                zoom.setVisibility(View.GONE);
            }
            // A tapped marker is replaced by a "looked" one with the same zIndex, so the index
            // still maps to mPlaceInfoDatas, and its card is shown. Returning false leaves the
            // map's own click handling in place.
            mPlaceMap.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker arg0) {
                    mPlaceMap.getMap().hideInfoWindow();
                    final int lZIndex = arg0.getZIndex();
                    arg0.remove();
                    LatLng latLng = new LatLng(mPlaceInfoDatas[lZIndex].getGeoLatitude(),
                            mPlaceInfoDatas[lZIndex].getGeoLongitude());
                    View view = createMarker(mPlaceInfoDatas[lZIndex], true);
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
                    OverlayOptions options = new MarkerOptions().position(latLng).icon(bitmap).zIndex(lZIndex)
                            .draggable(false);
                    mPlaceMap.getMap().addOverlay(options);
                    displayInfoWindow(lZIndex);
                    return false;
                }
            });
            // A long press clears the map, drops a pin and zooms to 15 on the point. It sets both
            // flags so the result redraw keeps the pin and the view, then searches around the
            // point.
            mPlaceMap.getMap().setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng arg0) {
                    clearMarkLay();
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_poi);
                    OverlayOptions option = new MarkerOptions().position(arg0).icon(bitmap);
                    MapStatus mMapStatus = new MapStatus.Builder().target(arg0).zoom(15f).build();
                    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                    mPlaceMap.getMap().animateMapStatus(mMapStatusUpdate);
                    mCenterIndex = true;
                    mPlaceMap.getMap().addOverlay(option);
                    mLongClickMap = true;
                    positionMdd(arg0);
                }
            });
        }
        // Result popup, built once. The transparent background together with outside-touchable
        // lets a touch outside close it; it does not take focus.
        if (mPopupWindow == null) {
            View popupWindow_view = getLayoutInflater().inflate(R.layout.pop_window_alert, null, false);
            mPopupWindow = new PopupWindow(popupWindow_view, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);
            mPopupWindow.setAnimationStyle(R.style.mypopwindow_list_anim_style);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setTouchable(true);
            ColorDrawable cd = new ColorDrawable(0x00000000);
            mPopupWindow.setBackgroundDrawable(cd);
            mPopTextView = (TextView) popupWindow_view.findViewById(R.id.serch_result_des);
        }
    }

    /**
     * Reverse-geocodes a long-pressed point and searches around it. The address becomes q, or
     * stays empty when geocoding fails. A local list URL with searchType=lbs, geo=lat,lng and
     * distance-ascending order is merged in after the same reset as a new search. serchFrom -1
     * keeps the address as mLbsName, so rows read "distance from <address>".
     */
    private void positionMdd(final LatLng latlng) {
        GeoCoder lGeoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // Forward geocoding is never requested here, so this result is ignored.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                String q = "";
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    q = result.getAddress();
                }
                isNoData = false;
                mRefresh = true;
                isSelectThree = false;
                mInitSelect = "";
                mAreaOneName = "";
                mLbs = false;
                setRefreshScreenView();
                String url = "file:///android_asset/web/index.html#/list/?city=" + mCityName + "&searchType=lbs&geo="
                        + latlng.latitude + "," + latlng.longitude + "&q=" + q
                        + "&orderByField=DISTANCE&orderByDirection=ASC";
                if (url != null && url.trim().length() > 0) {
                    celarState();
                    mCurrentOffSet = 0;
                    String[] urls = NetworkUtils.url2StringArray(url);
                    ArrayList<NameValuePair> filters = NetworkUtils.httpParam2NameValuePair(urls[1]);
                    mergeFilterParamsToArray(filters);
                    getPlacelistData(-1);
                }
            }
        };
        lGeoCoder.setOnGetGeoCodeResultListener(listener);
        lGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
    }

    /**
     * Loads the cached filter tree for the stored city, or Beijing when none is set, so the popups
     * work before the network answers; a cache that fails to parse is ignored.
     */
    private void getSelectListData() {
        mCity = PrefsUtils.getString(mContext, "city.name");
        if (TextUtils.isEmpty(mCity)) {
            mCity = "北京";
        }
        String lData = PrefsUtils.getString(AppUtils.getAppContext(), "filterAndSortData_" + mCity);
        try {
            if (!TextUtils.isEmpty(lData)) {
                mSelectData = JSON.parseObject(lData, FilterNode.class);
            }
        } catch (Exception e) {
        }
        // 向服务器请求新的筛选数据
        MediaHttpClient.getInstance(mContext).getFilterSettings(mCity, mSelectDataCallBack);
    }

    /**
     * Clears the search fields that getPlacelistData then reads again from mUrlParams.
     */
    private void clearHistoryState() {
        mSerchType = null;
        mLbs = false;
        mPlaceTypeSercherName = null;
    }

    /**
     * Derives search state from mUrlParams, then requests the list together with its CASHBACK
     * copy. searchType lbs, placeName or poi marks a location search. A non-empty q becomes both
     * the shown name and the distance reference, and functionalities also becomes mInitSelect.
     */
    private void getPlacelistData(int serchFrom) {
        boolean lOrderByField = false;
        boolean mEmptySearch = false;
        clearHistoryState();
        for (NameValuePair p : mUrlParams) {
            if (p.getName().equals("orderByField") || p.getName().equals("orderByDirection")) {
                lOrderByField = true;
            }
            if (p.getName().equals("searchType")) {
                String q = p.getValue();
                if (q != null && q.length() > 0) {
                    if (q.equals("lbs") || q.equals("placeName") || q.equals("poi")) {
                        mIsScreenLocation = true;
                        mLbs = true;
                    }
                    mSerchType = q;
                }
            }

            // mSerchType is filled in this same loop, so an empty q only counts as an empty
            // placeName search when searchType comes before q in the list.
            if (p.getName().equals("q")) {
                String q = p.getValue();
                if (q != null && q.length() > 0) {
                    mPlaceTypeSercherName = q;
                    mLbsName = q;
                } else {
                    if (mSerchType != null && mSerchType.equals("placeName")) {
                        mEmptySearch = true;
                    }
                }
            }
            // Once an empty search has been found, later functionalities or title entries are
            // ignored.
            if (!mEmptySearch) {
                if (p.getName().equals("functionalities") || p.getName().equals("title")) {
                    String q = p.getValue();
                    if (q != null && q.length() > 0) {
                        // "title" names the list only in collection mode.
                        if (isCollection && "title".equals(p.getName())) {// 收藏title 显示
                            mPlaceTypeSercherName = q;
                        } else if ("functionalities".equals(p.getName())) {
                            mPlaceTypeSercherName = q;
                            mInitSelect = q;
                        }
                        mLbsName = q;
                    }
                }
            }
        }
        // An empty placeName search becomes a plain name search over the whole city, with fresh
        // paging.
        if (mEmptySearch) {
            mLbs = false;
            mPlaceTypeSercherName = null;
            mUrlParams.clear();
            mUrlParams.add(new BasicNameValuePair("searchType", "placeName"));
            mUrlParams.add(new BasicNameValuePair("city", mCityName));
            mUrlParams.add(new BasicNameValuePair("offset", String.valueOf(mCurrentOffSet)));
            mUrlParams.add(new BasicNameValuePair("limit", String.valueOf(mLimitPage)));
        }
        // lbs and poi searches without an explicit order are sorted by distance, nearest first.
        if (mSerchType != null && !lOrderByField && (mSerchType.equals("lbs") || mSerchType.equals("poi"))) {
            mUrlParams.add(new BasicNameValuePair("orderByField", "DISTANCE"));
            mUrlParams.add(new BasicNameValuePair("orderByDirection", "ASC"));
        }
        // serchFrom 0 comes from the search page and "my position"; clearing mLbsName there makes
        // rows read "distance from you".
        if (mSerchType != null && mSerchType.equals("lbs")) {
            switch (serchFrom) {
                case 0:
                    mLbsName = null;
                    break;
            }
        }
        // mCallBackPlaceList hides this dialog whatever the outcome.
        showProgressDialog();
        SpaceHttpClient client = SpaceHttpClient.getInstance(mActivity);
        client.getPlaceListInfo(mUrlParams, mCallBackPlaceList);
        if (mDiscountParams == null) {
            mDiscountParams = new ArrayList<NameValuePair>();
        }
        mDiscountParams.clear();
        mDiscountParams.addAll(mUrlParams);
        // The test runs on the whole list's text, so any name or value containing CASHBACK stops
        // the extra parameter.
        if (!mDiscountParams.toString().contains("CASHBACK")) {
            mDiscountParams.add(new BasicNameValuePair("orderTypes", "CASHBACK"));
        }
        // 玩乐满减列表
        getDiscountList(mDiscountParams);
    }

    /**
     * Requests the facility-icon list only until a previous run has stored "ok".
     */
    private void getPlaceDevicelistData() {
        String PLACE_SERVICE_DEVICE = PrefsUtils.getString(mContext, "place_service_device");
        if (!PLACE_SERVICE_DEVICE.equals("ok")) {
            SpaceHttpClient clientServicelist = SpaceHttpClient.getInstance(mActivity);
            clientServicelist.getServiceListInfo(mCallBackServiceList);
        }
    }

    /**
     * After the loaded places change, marks those already in the basket so their checkboxes show
     * as checked. Each basket id is compared with every loaded place.
     */
    private void updatePlXjData() {
        if (mPlXjListData != null && mPlXjListData.getPlaces() != null && mPlaceInfoDatas != null) {
            for (int i = 0; i < mPlXjListData.getPlaces().length; i++) {
                String lId = mPlXjListData.getPlaces()[i].getId();
                for (int j = 0; j < mPlaceInfoDatas.length; j++) {
                    if (lId.equals(mPlaceInfoDatas[j].getId())) {
                        mPlaceInfoDatas[j].setmAddPlXj(true);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mContext = null;
        mPlaceMap.onDestroy();
        celarState();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    /**
     * Row layout: position 0 is the discount header, positions 1..n are places at data index
     * position-1, and n+1 is the footer when isNoData is set. Without data the count is 0, so the
     * header is hidden too.
     */
    class NativeListAdapter extends BaseAdapter {
        private LinearLayout mRecommendLay;

        class ViewHolder {
            ImageView mPlaceBgImage;

            TextView mPlaceName;

            TextView mPlaceUnit;

            TextView mPlaceSuffix;

            TextView mLowBestPrice;

            TextView mBestTJ;

            TextView mLowBestPriceUnit;

            RatingBar mRatingLevel;

            TextView mPrice;

            TextView mFavoritesIconFont;

            TextView mFavoritesNumber;

            TextView mOtherInfo;

            LinearLayout mFunctionalities;

            LinearLayout mPlaceFacilityTags;

            TextView mPlaceTag;

            TextView mPromoTag;

            CheckBox mXjCheckBox;
        }

        class RecommendHolder {
            ImageView mRecommendImg;

            TextView mRecommendData;

            TextView mRecommendNum;

            LinearLayout mRecommendLay;

            ImageView mRecommendColose;
        }

        @Override
        public int getCount() {
            // n places give n+2 rows when a footer is shown, otherwise n+1; with no data there are
            // no rows.
            if (isNoData) {
                return mPlaceInfoDatas == null ? 0 : (mPlaceInfoDatas.length + 2);
            } else {
                return mPlaceInfoDatas == null ? 0 : (mPlaceInfoDatas.length + 1);
            }
        }

        @Override
        public PlaceInfo getItem(int position) {
            // Returns null for the footer position; any other position indexes the place array
            // directly.
            if (isNoData && position == mPlaceInfoDatas.length + 1) {
                return null;
            } else {
                return mPlaceInfoDatas == null ? null : mPlaceInfoDatas[position];
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Header and footer rows are inflated fresh on every call and never tagged. Place rows
         * reuse a convertView only when it carries a ViewHolder tag, so a recycled header or
         * footer is replaced by a new place view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            RecommendHolder mRecommendHolder = null;
            if (isNoData && position == mPlaceInfoDatas.length + 1) {
                convertView = View.inflate(mContext, R.layout.space_native_list_no_item, null);
                TextView mNoData = (TextView) convertView.findViewById(R.id.tv_no_data);
                mNoData.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveScreenDataToHtml();
                    }
                });
                return convertView;
            } else if (position == 0) {
                mRecommendHolder = new RecommendHolder();
                convertView = View.inflate(mContext, R.layout.space_native_list_recommend_item, null);
                mRecommendHolder.mRecommendColose = (ImageView) convertView.findViewById(R.id.iv_colose_img);
                // Closing the strip also sets mIsShowRecommendLay, which keeps it hidden on later
                // binds.
                mRecommendHolder.mRecommendColose.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRecommendLay.setVisibility(View.GONE);
                        mIsShowRecommendLay = true;
                    }
                });
                mRecommendHolder.mRecommendImg = (ImageView) convertView.findViewById(R.id.iv_recommend_img);
                mRecommendHolder.mRecommendData = (TextView) convertView.findViewById(R.id.tv_recommend_data);
                mRecommendHolder.mRecommendNum = (TextView) convertView.findViewById(R.id.tv_recommend_num);

                if (mMeataData != null) {
                    // Shows the "value" entry of the first metadata item.
                    HashMap<String, String> lData = (HashMap<String, String>) mMeataData.getItems().get(0);
                    mRecommendHolder.mRecommendData.setText(lData.get("value"));
                }

                if (mDiscountNumber > 0) {
                    mRecommendHolder.mRecommendNum.setText("" + mDiscountNumber);
                }
                mRecommendLay = (LinearLayout) convertView.findViewById(R.id.ll_recommend_show);
                // The strip shows only when it has not been dismissed and the CASHBACK query found
                // at least one place.
                if (!mIsShowRecommendLay && mDiscountNumber != 0) {
                    mRecommendLay.setVisibility(View.VISIBLE);
                } else {
                    mRecommendLay.setVisibility(View.GONE);
                }
            } else {

                if (convertView == null || convertView.getTag() == null) {
                    viewHolder = new ViewHolder();
                    convertView = View.inflate(mContext, R.layout.space_native_list_item, null);
                    viewHolder.mPlaceBgImage = (ImageView) convertView.findViewById(R.id.place_image);
                    viewHolder.mFunctionalities = (LinearLayout) convertView.findViewById(R.id.lin_functionalities);
                    viewHolder.mPlaceName = (TextView) convertView.findViewById(R.id.place_name_place);
                    viewHolder.mPlaceUnit = (TextView) convertView.findViewById(R.id.tv_price_unit);
                    viewHolder.mPlaceSuffix = (TextView) convertView.findViewById(R.id.tv_price_suffix);
                    viewHolder.mFavoritesIconFont = (TextView) convertView.findViewById(R.id.iconfont_favorites);
                    viewHolder.mFavoritesNumber = (TextView) convertView.findViewById(R.id.iconfont_favorites_number);
                    viewHolder.mLowBestPrice = (TextView) convertView.findViewById(R.id.place_lowest_price);
                    viewHolder.mLowBestPriceUnit = (TextView) convertView.findViewById(R.id.place_lowest_price_unit);
                    viewHolder.mRatingLevel = (RatingBar) convertView.findViewById(R.id.ratingBar);
                    viewHolder.mPlaceFacilityTags = (LinearLayout) convertView.findViewById(R.id.lin_placeFacilityTags);
                    viewHolder.mPrice = (TextView) convertView.findViewById(R.id.place_befor_price);
                    viewHolder.mOtherInfo = (TextView) convertView.findViewById(R.id.place_help_info);
                    viewHolder.mBestTJ = (TextView) convertView.findViewById(R.id.place_right_tj);
                    viewHolder.mPlaceFacilityTags = (LinearLayout) convertView.findViewById(R.id.lin_placeFacilityTags);
                    viewHolder.mPlaceTag = (TextView) convertView.findViewById(R.id.th_tag);
                    viewHolder.mPromoTag = (TextView) convertView.findViewById(R.id.promo_tag);
                    viewHolder.mXjCheckBox = (CheckBox) convertView.findViewById(R.id.xj_chekbox);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                if ((isNoData && position == mPlaceInfoDatas.length + 1) || position == 0) {
                } else {
                    // Place rows are offset by the header row.
                    PlaceInfo lData = getItem(position - 1);
                    if (lData != null && !TextUtils.isEmpty(lData.getFullName())) {

                        if (lData.getPromoTags() != null && lData.getPromoTags().length > 0) {
                            viewHolder.mPromoTag.setVisibility(View.VISIBLE);
                            viewHolder.mPromoTag.setText(lData.getPromoTags()[0]);
                        } else {
                            viewHolder.mPromoTag.setVisibility(View.GONE);
                        }
                        // Clears the recycled bitmap and sets a placeholder color first, so an old
                        // image does not stay while the new one loads.
                        viewHolder.mPlaceBgImage.setImageBitmap(null);
                        viewHolder.mPlaceBgImage.setBackgroundColor(getBgColor(position));
                        if (!TextUtils.isEmpty(lData.getFrontpageImage())) {
                            MainApplication.displayBitmap(lData.getFrontpageImage(), viewHolder.mPlaceBgImage);
                        }
                        viewHolder.mPlaceName.setText(lData.getFullName());
                        // Price rules: null is shown as negotiable, 0 as free, and anything else
                        // as an amount with a unit. Unit codes: 0 is per person, 12 per half day,
                        // 24 per day, any other per hour. For example, 1500 with unit 24 shows
                        // "1500" and "/天".
                        if (lData.getLowestPrice() == null) {
                            viewHolder.mLowBestPrice.setText("价格面议");
                            viewHolder.mLowBestPriceUnit.setVisibility(View.GONE);
                            viewHolder.mPlaceUnit.setVisibility(View.GONE);
                            viewHolder.mPlaceSuffix.setVisibility(View.GONE);
                        } else {
                            if (lData.getLowestPrice() == 0) {
                                viewHolder.mLowBestPrice.setText("免费");
                                viewHolder.mLowBestPriceUnit.setVisibility(View.GONE);
                                viewHolder.mPlaceUnit.setVisibility(View.GONE);
                                viewHolder.mPlaceSuffix.setVisibility(View.GONE);
                            } else {
                                viewHolder.mPlaceUnit.setVisibility(View.VISIBLE);
                                viewHolder.mPlaceSuffix.setVisibility(View.VISIBLE);
                                float lLowPrice = lData.getLowestPrice();
                                if (lLowPrice > 10000f) {
                                    float f = lLowPrice / 10000f;
                                    viewHolder.mLowBestPrice.setText(Utils.deletePointAfterToZero(f) + "万");
                                } else {
                                    viewHolder.mLowBestPrice.setText(Utils.deletePointAfterToZero(lLowPrice));
                                }
                                int lPriceUnit = lData.getLowestPriceUnit();
                                String lPriceUnitStr;
                                switch (lPriceUnit) {
                                    case 0:
                                        lPriceUnitStr = "/人";
                                        break;
                                    case 12:
                                        lPriceUnitStr = "/半天";
                                        break;
                                    case 24:
                                        lPriceUnitStr = "/天";
                                        break;
                                    default:
                                        lPriceUnitStr = "/小时";
                                        break;
                                }
                                viewHolder.mLowBestPriceUnit.setText(lPriceUnitStr);
                                viewHolder.mLowBestPriceUnit.setVisibility(View.VISIBLE);
                            }
                        }

                        // A null or zero score hides the rating bar.
                        if (lData.getReviewScore() == null || lData.getReviewScore() == 0f) {
                            viewHolder.mRatingLevel.setVisibility(View.GONE);
                        } else {
                            viewHolder.mRatingLevel.setVisibility(View.VISIBLE);
                            viewHolder.mRatingLevel.setRating(lData.getReviewScore());
                        }
                        // The struck-through list price is shown only when both prices exist, the
                        // list price is non-zero and it is higher than the lowest price. For
                        // example, 2000 against 1500 shows "2000/小时" struck through. A missing
                        // list-price unit counts as code 0, per person.
                        if (lData.getListPrice() == null || lData.getLowestPrice() == null
                                || lData.getListPrice() == null || lData.getListPrice() == 0f
                                || (lData.getListPrice() <= lData.getLowestPrice())) {
                            viewHolder.mPrice.setVisibility(View.GONE);
                        } else {
                            viewHolder.mPrice.setVisibility(View.VISIBLE);
                            int lPriceHighUnit = 0;
                            if (lData.getListPriceUnit() != null) {
                                lPriceHighUnit = lData.getListPriceUnit();
                            }
                            String lPriceUnitStr;
                            switch (lPriceHighUnit) {
                                case 0:
                                    lPriceUnitStr = "/人";
                                    break;
                                case 12:
                                    lPriceUnitStr = "/半天";
                                    break;
                                case 24:
                                    lPriceUnitStr = "/天";
                                    break;
                                default:
                                    lPriceUnitStr = "/小时";
                                    break;
                            }
                            float lStrike = lData.getListPrice();
                            if (lStrike > 10000f) {
                                float f = lStrike / 10000f;
                                viewHolder.mPrice
                                        .setText(Utils.deletePointAfterToZero(f) + "万" + lPriceUnitStr);
                            } else {
                                viewHolder.mPrice.setText(Utils.deletePointAfterToZero(lStrike) + lPriceUnitStr);
                            }
                            viewHolder.mPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        }
                        // Location search info line: area ("N平米起"), top headcount, then distance.
                        // Distances over 1000 m use whole kilometres by integer division, so 2500
                        // becomes "2千米"; 800 stays "800米". With no mLbsName the distance reads
                        // "from you", otherwise "from" the named place, and with no distance only
                        // the name is added.
                        if (mLbs) {
                            String lOtherStr = "";

                            if (mSerchType.equals("placeName") && position == 0) {
                                if (lData.getSizeSqMeter() != null) {
                                    lOtherStr += lData.getSizeSqMeter().intValue() + "平米起" + ' ';
                                }
                                String lheadStr = "最多" + lData.getHighestHeadcount() + "人";
                                if (lheadStr != null) {
                                    lOtherStr += lheadStr;
                                }
                                if (lData.getDistrict() != null) {
                                    lOtherStr += lData.getDistrict() + " ";
                                }
                                if (lData.getBusinessDistrict() != null) {
                                    lOtherStr += lData.getBusinessDistrict();
                                }
                            } else {
                                if (lData.getSizeSqMeter() != null) {
                                    lOtherStr += lData.getSizeSqMeter().intValue() + "平米起" + ' ';
                                }
                                String lheadStr = "最多" + lData.getHighestHeadcount() + "人";
                                if (lheadStr != null) {
                                    lOtherStr += lheadStr;
                                }
                                Integer lDisTance = lData.getDistance();
                                String lStrDisTance = null;
                                if (lDisTance != null) {
                                    if (lDisTance > 1000) {
                                        lStrDisTance = lDisTance / 1000 + "千米";
                                    } else {
                                        lStrDisTance = lDisTance + "米";
                                    }
                                }
                                if (mLbsName == null) {
                                    if (!TextUtils.isEmpty(lStrDisTance)) {
                                        lOtherStr += "距离您 " + lStrDisTance;
                                    }
                                } else {
                                    if (TextUtils.isEmpty(lStrDisTance)) {
                                        lOtherStr += mLbsName + " ";
                                    } else {
                                        lOtherStr += "距离" + mLbsName + " " + lStrDisTance;
                                    }
                                }
                            }
                            viewHolder.mOtherInfo.setText(lOtherStr);
                        } else {
                            // Non-location info line: area, top headcount, then district and
                            // business district when present.
                            String lOtherStr = "";
                            if (lData.getSizeSqMeter() != null) {
                                lOtherStr += lData.getSizeSqMeter().intValue() + "平米起" + ' ';
                            }
                            String lheadStr = "最多" + lData.getHighestHeadcount() + "人";
                            if (lheadStr != null) {
                                lOtherStr += lheadStr;
                            }
                            if (lData.getDistrict() != null) {
                                lOtherStr += lData.getDistrict() + " ";
                            }
                            if (lData.getBusinessDistrict() != null) {
                                lOtherStr += lData.getBusinessDistrict();
                            }
                            viewHolder.mOtherInfo.setText(lOtherStr);
                        }
                        viewHolder.mBestTJ.setText(String.valueOf(lData.getSpaceMatchCount()));
                        // Up to five facility icons, 15 dp each with 8 dp between them. Each icon
                        // URL is read from the preferences written by HandlerServiceList, and tags
                        // without a stored URL are skipped.
                        viewHolder.mPlaceFacilityTags.removeAllViews();
                        if (lData.getPlaceFacilityTags() != null && lData.getPlaceFacilityTags().length > 0) {
                            int lCount = lData.getPlaceFacilityTags().length;
                            if (lCount > 5) {
                                lCount = 5;
                            }
                            for (int i = 0; i < lCount; i++) {
                                String lUrl = PrefsUtils.getString(mContext, lData.getPlaceFacilityTags()[i]);
                                if (lUrl == null || lUrl.trim().length() < 1) {
                                    continue;
                                }
                                ImageView lImageView = new ImageView(mContext);
                                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(Utils.dip2px(mContext, 15),
                                        Utils.dip2px(mContext, 15));
                                lParams.rightMargin = Utils.dip2px(mContext, 8);
                                lImageView.setLayoutParams(lParams);
                                MainApplication.displayBitmap(lUrl, lImageView);
                                viewHolder.mPlaceFacilityTags.addView(lImageView);
                            }
                        }

                        // Up to three functionality chips. Each chip drops the last two characters
                        // of the name, so a five-character name shows three; names need at least
                        // two characters.
                        viewHolder.mFunctionalities.removeAllViews();
                        if (lData.getFunctionalities() != null && lData.getFunctionalities().length > 0) {
                            int lFunctionalitiesSize = lData.getFunctionalities().length;
                            if (lFunctionalitiesSize > 3) {
                                lFunctionalitiesSize = 3;
                            }
                            for (int i = 0; i < lFunctionalitiesSize; i++) {

                                TextView lTextView = new TextView(mContext);
                                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                lParams.leftMargin = Utils.dip2px(mContext, 8);
                                lTextView.setLayoutParams(lParams);
                                lTextView.setTextColor(mContext.getResources().getColor(R.color.white));
                                lTextView.setBackgroundResource(R.drawable.bg_functionalitie);
                                lTextView.setText(lData.getFunctionalities()[i].substring(0, lData
                                        .getFunctionalities()[i].length() - 2));
                                lTextView.setTextSize(12);
                                lTextView.setPadding(Utils.dip2px(mContext, 10), Utils.dip2px(mContext, 4),
                                        Utils.dip2px(mContext, 10), Utils.dip2px(mContext, 4));
                                viewHolder.mFunctionalities.addView(lTextView);
                            }
                        }

                        // The icon font is loaded from assets on every bind.
                        Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
                        viewHolder.mFavoritesIconFont.setTypeface(iconfont);
                        viewHolder.mFavoritesNumber.setText(String.valueOf(lData.getFavoritesCount()));
                        // The row's data index is stored on the checkbox before its state is set,
                        // so any callback looks up the place bound now rather than one from a
                        // recycled row.
                        viewHolder.mXjCheckBox.setTag(position - 1);
                        if (lData.ismAddPlXj()) {
                            viewHolder.mXjCheckBox.setChecked(true);
                        } else {
                            viewHolder.mXjCheckBox.setChecked(false);
                        }
                        viewHolder.mXjCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                                if (plInQueireUpLimit()) {
                                    if (isChecked) {
                                        arg0.setChecked(false);
                                        AppUtils.toastShort(mContext, "已达到批量询价的上限，一次不能超过10条");
                                    } else {
                                        removeTemp(getItem((Integer) arg0.getTag()).getId());
                                    }
                                } else {
                                    if (isChecked) {
                                        addlistTemp(getItem((Integer) arg0.getTag()).getId());
                                    } else {
                                        removeTemp(getItem((Integer) arg0.getTag()).getId());
                                    }
                                }
                                showInquireNumber();
                            }
                        });
                    }
                }
            }
            return convertView;
        }

    }

    /**
     * Handles the copy-writing result. Message 1 hides the progress dialog from getCopyWritingInfo
     * and rebinds rows so the header shows the new text; 2 and 3 only toast.
     */
    class HandlerCopyWriting extends Handler {
        private WeakReference<Activity> mOuter;

        public HandlerCopyWriting(Activity activity) {
            mOuter = new WeakReference<Activity>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Activity outer = mOuter.get();
            switch (msg.what) {
                case 1:
                    hideProgressDialog();
                    mAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    AppUtils.toastShort(outer, R.string.network_na);
                    break;
                case 3:
                    AppUtils.toastShort(outer, R.string.response_error);
                    break;
            }
        }
    }

    /**
     * Resets all four tabs to the idle icon and gray text, then highlights the given pair in
     * green. Passing nulls leaves every tab idle.
     */
    private void setClickView(ImageView img, TextView text) {
        mSelectImgOne.setImageResource(R.drawable.ic_list_select_img_no);
        mSelectImgTwo.setImageResource(R.drawable.ic_list_select_img_no);
        mSelectImgThree.setImageResource(R.drawable.ic_list_select_img_no);
        mSelectImgFour.setImageResource(R.drawable.ic_list_select_img_no);
        mSelectTextOne.setTextColor(Color.parseColor("#666666"));
        mSelectTextTwo.setTextColor(Color.parseColor("#666666"));
        mSelectTextThree.setTextColor(Color.parseColor("#666666"));
        mSelectTextFour.setTextColor(Color.parseColor("#666666"));
        if (img != null && text != null) {
            img.setImageResource(R.drawable.ic_list_select_img_yes);
            text.setTextColor(Color.parseColor("#1fa561"));
        }
    }

    private int mPopWindwType;

    /**
     * Toggles a tab's popup. Popups of the other tabs are closed first; callers set mPopWindwType
     * to the tab before calling. A missing popup is created and shown. A showing popup is closed,
     * and dropped unless its tab has a committed value. A hidden one is shown again.
     */
    private void showPopWindow(int type) {
        if (mSelectData == null) {
            Toast.makeText(SpaceNativeListActivity.this, "筛选数据准备中，请稍后~", Toast.LENGTH_SHORT).show();
        } else {
            closePopwindow(mPopWindwType);
            switch (type) {
                case 1:
                    setClickView(mSelectImgOne, mSelectTextOne);
                    mSelectList.setImageResource(R.drawable.ic_list_select_two);

                    if (mOnePopwindow == null) {
                        mOnePopwindow = new SelectScreenOnePopwindow(getApplicationContext(), 1);
                        mOnePopwindow.setListener(new popWindowSelectListener());
                        mOnePopwindow.showAsDropDown(mSelectList, 5, 0);
                        mPopWindImg.setVisibility(View.VISIBLE);
                    } else {
                        if (mOnePopwindow != null && mOnePopwindow.isShowing()) {
                            mOnePopwindow.dismiss();
                            mSelectList.setImageResource(R.drawable.ic_list_select_no);
                            setClickView(null, null);
                            mPopWindImg.setVisibility(View.GONE);
                            if (TextUtils.isEmpty(mSelectOneOK)) {
                                mOnePopwindow = null;
                            }
                        } else {
                            mOnePopwindow.showAsDropDown(mSelectList, 5, 0);
                            mPopWindImg.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 2:
                    setClickView(mSelectImgTwo, mSelectTextTwo);
                    mSelectList.setImageResource(R.drawable.ic_list_select_one);
                    if (mPopwindow == null) {
                        mPopwindow = new SelectScreenPopwindow(getApplicationContext(), 1, mSelectData);
                        mPopwindow.setListener(new popWindowSelectListener());
                        mPopwindow.showAsDropDown(mSelectList, 5, 0);
                        mPopWindImg.setVisibility(View.VISIBLE);
                    } else {
                        if (mPopwindow != null && mPopwindow.isShowing()) {
                            mPopwindow.dismiss();
                            mSelectList.setImageResource(R.drawable.ic_list_select_no);
                            setClickView(null, null);
                            mPopWindImg.setVisibility(View.GONE);
                            if (TextUtils.isEmpty(mSelectTwoOK)) {
                                mPopwindow = null;
                            }
                        } else {
                            mPopwindow.showAsDropDown(mSelectList, 5, 0);
                            mPopWindImg.setVisibility(View.VISIBLE);
                        }
                    }
                    // Tab two's dismiss listener always drops the instance, so every reopen builds
                    // a new one, committed value or not.
                    if (mPopwindow != null) {
                        mPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                mPopwindow = null;
                            }

                        });
                    }
                    break;
                case 3:
                    setClickView(mSelectImgThree, mSelectTextThree);
                    mSelectList.setImageResource(R.drawable.ic_list_select_three);
                    if (mThreePopwindow == null) {
                        mThreePopwindow = new SelectScreenPopwindow(this, 2, mSelectData);
                        mThreePopwindow.setListener(new popWindowSelectListener());
                        mThreePopwindow.showAsDropDown(mSelectList, 5, 0);
                        mPopWindImg.setVisibility(View.VISIBLE);
                    } else {
                        if (mThreePopwindow != null && mThreePopwindow.isShowing()) {
                            mThreePopwindow.dismiss();
                            mSelectList.setImageResource(R.drawable.ic_list_select_no);
                            setClickView(null, null);
                            mPopWindImg.setVisibility(View.GONE);
                            if (TextUtils.isEmpty(mSelectThreeOK)) {
                                mThreePopwindow = null;
                            }
                        } else {
                            mThreePopwindow.showAsDropDown(mSelectList, 5, 0);
                            mPopWindImg.setVisibility(View.VISIBLE);
                        }
                    }
                    // Tab three edits the shared filter tree in place, so closing it without a
                    // committed choice clears every selected flag on both levels before the
                    // instance is dropped.
                    if (mThreePopwindow != null) {
                        mThreePopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                // 如果当前没选中,则清空初始状态
                                if (TextUtils.isEmpty(mSelectThreeOK)) {
                                    ArrayList<FilterNode> lListData = mSelectData.getSubNodes();
                                    for (FilterNode lOneData : lListData) {
                                        lOneData.setSelected(false);
                                        ArrayList<FilterNode> lTwoListData = lOneData.getSubNodes();
                                        for (FilterNode lTwoData : lTwoListData) {
                                            lTwoData.setSelected(false);
                                        }
                                    }
                                }
                                mThreePopwindow = null;
                            }
                        });
                    }
                    break;
                case 4:
                    setClickView(mSelectImgFour, mSelectTextFour);
                    mSelectList.setImageResource(R.drawable.ic_list_select_four);
                    if (mFourPopwindow == null) {
                        mFourPopwindow = new SelectScreenOnePopwindow(getApplicationContext(), 4, mSelectData);
                        mFourPopwindow.setListener(new popWindowSelectListener());
                        mFourPopwindow.showAsDropDown(mSelectList, 5, 0);
                        mPopWindImg.setVisibility(View.VISIBLE);
                    } else {
                        if (mFourPopwindow != null && mFourPopwindow.isShowing()) {
                            mFourPopwindow.dismiss();
                            mSelectList.setImageResource(R.drawable.ic_list_select_no);
                            setClickView(null, null);
                            mPopWindImg.setVisibility(View.GONE);
                            if (TextUtils.isEmpty(mSelectFourOK)) {
                                mFourPopwindow = null;
                            }
                        } else {
                            mFourPopwindow.showAsDropDown(mSelectList, 5, 0);
                            mPopWindImg.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Closes every popup except the one for the given tab, and drops each closed tab's instance
     * that has no committed value. Any other number, such as 0, closes all four and hides the
     * overlay.
     */
    private void closePopwindow(int type) {
        switch (type) {
            case 1:
                if (mPopwindow != null && mPopwindow.isShowing()) {
                    mPopwindow.dismiss();
                }
                if (mFourPopwindow != null && mFourPopwindow.isShowing()) {
                    mFourPopwindow.dismiss();
                }
                if (mThreePopwindow != null && mThreePopwindow.isShowing()) {
                    mThreePopwindow.dismiss();
                }
                if (TextUtils.isEmpty(mSelectTwoOK)) {
                    mPopwindow = null;
                }
                if (TextUtils.isEmpty(mSelectThreeOK)) {
                    mThreePopwindow = null;
                }
                if (TextUtils.isEmpty(mSelectFourOK)) {
                    mFourPopwindow = null;
                }
                break;
            case 2:
                if (mOnePopwindow != null && mOnePopwindow.isShowing()) {
                    mOnePopwindow.dismiss();
                }
                if (mThreePopwindow != null && mThreePopwindow.isShowing()) {
                    mThreePopwindow.dismiss();
                }
                if (mFourPopwindow != null && mFourPopwindow.isShowing()) {
                    mFourPopwindow.dismiss();
                }
                if (TextUtils.isEmpty(mSelectOneOK)) {
                    mOnePopwindow = null;
                }
                if (TextUtils.isEmpty(mSelectThreeOK)) {
                    mThreePopwindow = null;
                }
                if (TextUtils.isEmpty(mSelectFourOK)) {
                    mFourPopwindow = null;
                }
                break;
            case 3:
                if (mOnePopwindow != null && mOnePopwindow.isShowing()) {
                    mOnePopwindow.dismiss();
                }
                if (mPopwindow != null && mPopwindow.isShowing()) {
                    mPopwindow.dismiss();
                }
                if (mFourPopwindow != null && mFourPopwindow.isShowing()) {
                    mFourPopwindow.dismiss();
                }
                if (TextUtils.isEmpty(mSelectOneOK)) {
                    mOnePopwindow = null;
                }
                if (TextUtils.isEmpty(mSelectTwoOK)) {
                    mPopwindow = null;
                }
                if (TextUtils.isEmpty(mSelectFourOK)) {
                    mFourPopwindow = null;
                }
                break;
            case 4:
                if (mOnePopwindow != null && mOnePopwindow.isShowing()) {
                    mOnePopwindow.dismiss();
                }
                if (mPopwindow != null && mPopwindow.isShowing()) {
                    mPopwindow.dismiss();
                }
                if (mThreePopwindow != null && mThreePopwindow.isShowing()) {
                    mThreePopwindow.dismiss();
                }
                if (TextUtils.isEmpty(mSelectOneOK)) {
                    mOnePopwindow = null;
                }
                if (TextUtils.isEmpty(mSelectTwoOK)) {
                    mPopwindow = null;
                }
                if (TextUtils.isEmpty(mSelectThreeOK)) {
                    mThreePopwindow = null;
                }
                break;
            default:
                if (mOnePopwindow != null && mOnePopwindow.isShowing()) {
                    mOnePopwindow.dismiss();
                }
                if (mPopwindow != null && mPopwindow.isShowing()) {
                    mPopwindow.dismiss();
                }
                if (mThreePopwindow != null && mThreePopwindow.isShowing()) {
                    mThreePopwindow.dismiss();
                }
                if (mFourPopwindow != null && mFourPopwindow.isShowing()) {
                    mFourPopwindow.dismiss();
                }
                if (TextUtils.isEmpty(mSelectOneOK)) {
                    mOnePopwindow = null;
                }
                if (TextUtils.isEmpty(mSelectTwoOK)) {
                    mPopwindow = null;
                }
                if (TextUtils.isEmpty(mSelectThreeOK)) {
                    mThreePopwindow = null;
                }
                if (TextUtils.isEmpty(mSelectFourOK)) {
                    mFourPopwindow = null;
                }
                mPopWindImg.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Receives a popup's choice as "label---query", or "category---name---query" for tab two, and
     * mPopWindwType says which tab sent it. After storing it, the four committed queries are
     * joined and the list and CASHBACK requests are sent; an empty choice does nothing.
     */
    class popWindowSelectListener implements PopWindowListener {

        @Override
        public void getValue(String area) {
            if (!TextUtils.isEmpty(area)) {
                mRefresh = true;
                mLbs = false;
                isNoData = false;
                switch (mPopWindwType) {
                    case 1:// 场地预算
                        String[] lSelectOne = area.split("---");
                        mSelectOneText = lSelectOne[0];
                        mSelectOneOK = lSelectOne[1];
                        // The dot is hidden only for the default budget: a "不限" label with no
                        // CASHBACK and the full 0 to 1000000 price range.
                        if (mSelectOneText.contains("不限") && !mSelectOneOK.contains("CASHBACK")
                                && mSelectOneOK.contains("priceLower=0&priceUpper=1000000")) {
                            mSelectOneDot.setVisibility(View.GONE);
                        } else {
                            mSelectOneDot.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:// 区域位置
                        mIsScreenLocation = false;
                        String[] lSelectTwo = area.split("---");
                        // Fewer than three parts clears the area back to its default label. A
                        // district or business-area category searches by place name; any other
                        // category is a location search.
                        if (lSelectTwo.length > 2) {
                            mAreaOneName = lSelectTwo[0];
                            mLbsName = lSelectTwo[1];
                            mSelectTwoText = mLbsName;
                            mSelectTextTwo.setText(mLbsName);
                            mSelectTwoOK = lSelectTwo[2];
                        } else {
                            mSelectTextTwo.setText("区域位置");
                            mSelectTwoOK = "";
                            mSelectTwoText = "";
                        }
                        String lSelectType = lSelectTwo[0];
                        if ("行政区".equals(lSelectType)) {
                            mSerchType = "placeName";
                        } else if ("商圈".equals(lSelectType)) {
                            mSerchType = "placeName";
                        } else {
                            mSerchType = "lbs";
                        }
                        break;
                    case 3:// 三方筛选
                        String[] lSelectThree = area.split("---");
                        if (lSelectThree.length > 1) {
                            mSelectThreeText = lSelectThree[0];
                            mSelectThreeOK = lSelectThree[1];
                            mSelectThreeDot.setVisibility(View.VISIBLE);
                        } else {
                            mSelectThreeDot.setVisibility(View.GONE);
                            mSelectTextThree.setText("筛选");
                            mSelectThreeText = "";
                            mSelectThreeOK = "";
                        }

                        // A functionality choice switches the search box to empty text in
                        // refreshTitle.
                        if (mSelectThreeOK.contains("functionalities")) {
                            isSelectThree = true;
                        }
                        break;
                    case 4:// 三方排序
                        String[] lSelectFour = area.split("---");
                        if (lSelectFour.length > 1) {
                            mSelectTextFour.setText(lSelectFour[0]);
                            mSelectFourText = lSelectFour[0];
                            mSelectFourOK = lSelectFour[1];
                        } else {
                            mSelectTextFour.setText("排序");
                            mSelectFourOK = "";
                            mSelectFourText = "";
                        }
                        break;
                }
                mPopWindImg.setVisibility(View.GONE);
                if (mUrlParams == null) {
                    mUrlParams = new ArrayList<NameValuePair>();
                }
                // Joins the committed queries with "&" in tab order. For example, budget
                // "priceLower=0&priceUpper=1000000" with sort
                // "orderByField=DISTANCE&orderByDirection=ASC" gives
                // "priceLower=0&priceUpper=1000000&orderByField=DISTANCE&orderByDirection=ASC".
                String lData = "";
                if (!TextUtils.isEmpty(mSelectOneOK)) {
                    lData += mSelectOneOK + "&";
                }
                if (!TextUtils.isEmpty(mSelectTwoOK)) {
                    lData += mSelectTwoOK + "&";
                }
                if (!TextUtils.isEmpty(mSelectThreeOK)) {
                    lData += mSelectThreeOK + "&";
                }
                if (!TextUtils.isEmpty(mSelectFourOK)) {
                    lData += mSelectFourOK;
                }

                // Non-location search: the query is rebuilt from the joined filters plus the old
                // q, the current searchType, the initial functionality when no filter names one,
                // and the city. An lbs search that names no order gets distance ascending.
                if (!mIsScreenLocation) {
                    String lQ = null;
                    for (NameValuePair p : mUrlParams) {
                        if (p.getName().equals("q")) {
                            lQ = p.getValue();
                        }
                    }
                    mUrlParams.clear();
                    mUrlParams = NetworkUtils.httpParam2NameValuePair(lData);
                    if (!TextUtils.isEmpty(lQ)) {
                        mUrlParams.add(new BasicNameValuePair("q", lQ));
                    }
                    if (!TextUtils.isEmpty(mSerchType)) {
                        mUrlParams.add(new BasicNameValuePair("searchType", mSerchType));
                    }
                    if (!lData.contains("functionalities")) {
                        mUrlParams.add(new BasicNameValuePair("functionalities", mInitSelect));
                    }
                    mUrlParams.add(new BasicNameValuePair("city", mCityName));
                    String lUrlData = mUrlParams.toString();
                    if (lUrlData.contains("searchType=lbs")) {
                        if (!lUrlData.contains("orderByDirection")) {
                            mUrlParams.add(new BasicNameValuePair("orderByDirection", "ASC"));
                        }
                        if (!lUrlData.contains("orderByField")) {
                            mUrlParams.add(new BasicNameValuePair("orderByField", "DISTANCE"));
                        }
                        mLbs = true;
                    }
                    showProgressDialog();
                    SpaceHttpClient client = SpaceHttpClient.getInstance(mActivity);
                    client.getPlaceListInfo(mUrlParams, mCallBackPlaceList);
                    if (mDiscountParams == null) {
                        mDiscountParams = new ArrayList<NameValuePair>();
                    }
                    mDiscountParams.clear();
                    mDiscountParams.addAll(mUrlParams);
                    if (!mDiscountParams.toString().contains("CASHBACK")) {
                        mDiscountParams.add(new BasicNameValuePair("orderTypes", "CASHBACK"));
                    }

                    getDiscountList(mDiscountParams);
                } else {
                    mLbs = true;
                    ArrayList<NameValuePair> lParams = NetworkUtils.httpParam2NameValuePair(lData);
                    if (!lParams.toString().contains("orderByField") && !lParams.toString().contains("orderByDirection")) {
                        lParams.addAll(mUrlParams);
                    } else {
                        for (NameValuePair p : mUrlParams) {
                            if ("orderByField".equals(p.getName()) || "orderByDirection".equals(p.getName())) {
                                continue;
                            }
                            lParams.add(p);
                        }
                    }
                    SpaceHttpClient client = SpaceHttpClient.getInstance(mActivity);
                    client.getPlaceListInfo(lParams, mCallBackPlaceList);
                    mUrlParams = lParams;
                    if (mDiscountParams == null) {
                        mDiscountParams = new ArrayList<NameValuePair>();
                    }
                    mDiscountParams.clear();
                    mDiscountParams.addAll(lParams);
                    if (!mDiscountParams.toString().contains("CASHBACK")) {
                        mDiscountParams.add(new BasicNameValuePair("orderTypes", "CASHBACK"));
                    }

                    getDiscountList(mDiscountParams);
                }
                mSelectList.setImageResource(R.drawable.ic_list_select_no);
                setClickView(null, null);
                MLog.e("-------------sleset--------", mUrlParams.toString());
            }
        }
    }

    /**
     * Returns every tab to its default label, clears committed values and labels, drops and closes
     * all popups, and unselects the filter tree.
     */
    private void setRefreshScreenView() {
        mSelectTextOne.setText("预算");
        mSelectTextTwo.setText("区域位置");
        mSelectTextThree.setText("筛选");
        mSelectTextFour.setText("排序");

        mSelectOneDot.setVisibility(View.GONE);
        mSelectThreeDot.setVisibility(View.GONE);

        mSelectOneOK = "";
        mSelectTwoOK = "";
        mSelectThreeOK = "";
        mSelectFourOK = "";
        mSelectOneText = "";
        mSelectTwoText = "";
        mSelectThreeText = "";
        mSelectFourText = "";

        mOnePopwindow = null;
        mPopwindow = null;
        mThreePopwindow = null;
        mFourPopwindow = null;
        closePopwindow(0);
        mSelectList.setImageResource(R.drawable.ic_list_select_no);
        setClickView(null, null);
        // 筛选数据可能尚未加载
        if (mSelectData == null) {
            return;
        }
        ArrayList<FilterNode> lListData = mSelectData.getSubNodes();
        for (FilterNode lOneData : lListData) {
            lOneData.setSelected(false);
            ArrayList<FilterNode> lTwoListData = lOneData.getSubNodes();
            for (FilterNode lTwoData : lTwoListData) {
                lTwoData.setSelected(false);
            }
        }
    }

    /**
     * Accepts {"key","value"} JSON. "storageInquiries" values go to OfflineInquiryManager and
     * other keys to preferences. Both parts must be non-empty strings, and malformed JSON is
     * logged and ignored.
     */
    public void setLocalStorage(String data) {
        String key = null;
        String value = null;
        try {
            JSONObject jsonObj = new JSONObject(data);
            if (jsonObj.has("key")) {
                key = jsonObj.getString("key");
            }
            if (jsonObj.has("value")) {
                value = jsonObj.getString("value");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (key != null && value != null && key.length() > 0 && value.length() > 0) {
            if (key.equals("storageInquiries")) {
                OfflineInquiryManager lManager = OfflineInquiryManager.getInstance();
                lManager.addInquiry(value);
            } else {
                PrefsUtils.putString(mContext, key, value);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isNoData && position == (mPlaceInfoDatas.length + 2)) {
            return;
        }
        if (position - 1 == 0) {
            Intent intent = ActivityFactory.getActivity(161);
            intent.putExtra("play_reduction_list", mDiscountParams.toString());
            intent.putExtra("play_reduction_selsect_one", mSelectOneOK);
            intent.putExtra("play_reduction_selsect_two", mSelectTwoOK);
            intent.putExtra("play_reduction_selsect_two_text", mSelectTwoText);
            intent.putExtra("play_reduction_selsect_three", mSelectThreeOK);
            intent.putExtra("play_reduction_selsect_four", mSelectFourOK);
            intent.putExtra("play_reduction_selsect_four_text", mSelectFourText);
            PrefsUtils.putString(this, "play_reduction_selsect", mSelectOneText + mSelectTwoText + mSelectThreeText
                    + mSelectFourText + "playreduction");
            PrefsUtils.putString(this, "play_reduction_selsect_one", mSelectOneText);
            UISwitcher.goForward(mActivity, intent);
        } else {
            PlaceInfo lData = mAdapter.getItem(position - 2);
            if (lData != null) {
                EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_list_detail");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event, "List_Detail");
                Intent intent = ActivityFactory.getActivity(12);
                intent.putExtra("place_id", lData.getId());
                intent.putExtra("place_name", lData.getFullName());
                intent.putExtra("place_from", mFrom);
                intent.putExtra("place_title", mTitle);
                UISwitcher.goForward(mActivity, intent);
            }
        }

    }

    /**
     * Pull gestures. Both replace the single offset entry and reuse mUrlParams, so all filters
     * carry over; the CASHBACK request is not repeated.
     */
    class RefreshAndLoadMoew implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            // A refresh restarts at offset 0 and clears the footer. No progress dialog is shown
            // because the list shows its own spinner.
            mCurrentOffSet = 0;
            mRefresh = true;
            isNoData = false;
            NameValuePair lPairOffSet = null;
            for (NameValuePair pair : mUrlParams) {
                if (pair.getName().equals("offset")) {
                    lPairOffSet = pair;
                    break;
                }
            }
            if (lPairOffSet != null) {
                mUrlParams.remove(lPairOffSet);
            }
            mUrlParams.add(new BasicNameValuePair("offset", String.valueOf(mCurrentOffSet)));
            SpaceHttpClient client = SpaceHttpClient.getInstance(mActivity);
            client.getPlaceListInfo(mUrlParams, mCallBackPlaceList);
        }

        @Override
        public void onLoadMore() {
            // Load-more starts after the loaded places; with 20 loaded it requests offset=20.
            mCurrentOffSet = mPlaceInfoDatas.length;
            mRefresh = false;
            NameValuePair lPairOffSet = null;
            for (NameValuePair pair : mUrlParams) {
                if (pair.getName().equals("offset")) {
                    lPairOffSet = pair;
                    break;
                }
            }
            if (lPairOffSet != null) {
                mUrlParams.remove(lPairOffSet);
            }
            mUrlParams.add(new BasicNameValuePair("offset", String.valueOf(mCurrentOffSet)));
            SpaceHttpClient client = SpaceHttpClient.getInstance(mActivity);
            client.getPlaceListInfo(mUrlParams, mCallBackPlaceList);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tab stores its number in mPopWindwType before opening, because showPopWindow
            // and the popup listener both read it.
            case R.id.ll_select_two: // 区域位置
                EaEvent eventArea = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_list_quickarea");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventArea, "List_quickarea");
                mPopWindwType = 2;
                showPopWindow(mPopWindwType);
                break;
            case R.id.ll_select_one: // 场地预算
                EaEvent eventYs = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_list_quickbudget");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventYs, "List_quickbudget");
                mPopWindwType = 1;
                showPopWindow(mPopWindwType);
                break;
            case R.id.ll_select_three: // 三方筛选
                EaEvent eventSx = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_list_quickfilter");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventSx, "List_quickfilter");
                mPopWindwType = 3;
                showPopWindow(mPopWindwType);
                break;
            case R.id.ll_select_four:// 三方排序
                EaEvent eventPx = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_list_quickrank");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventPx, "List_quickrank");
                mPopWindwType = 4;
                showPopWindow(mPopWindwType);
                break;
            case R.id.tv_go_consultation:
                saveScreenDataToHtml();
                break;
            case R.id.iv_pop_img:
                closePopwindow(0);
                mSelectList.setImageResource(R.drawable.ic_list_select_no);
                setClickView(null, null);
                break;
            // Opens the basket page (activity 157) with the collected places under request 1001,
            // or toasts when nothing has been added.
            case R.id.pl_xj_btn: {
                if (mPlXjListData == null || mPlXjListData.getPlaces() == null || mPlXjListData.getPlaces().length < 1) {
                    AppUtils.toastShort(mContext, "批量询价的暂无添加项");
                } else {
                    Intent intent = ActivityFactory.getActivity(157);
                    intent.putExtra("Inquiry_list", mPlXjListData);
                    mActivity.startActivityForResult(intent, 1001);
                }
            }
                break;
            // Same paging as onLoadMore, with a progress dialog because this button shows no list
            // spinner.
            case R.id.map_load_more:
                mCurrentOffSet = mPlaceInfoDatas.length;
                mRefresh = false;
                NameValuePair lPairOffSet = null;
                for (NameValuePair pair : mUrlParams) {
                    if (pair.getName().equals("offset")) {
                        lPairOffSet = pair;
                        break;
                    }
                }
                if (lPairOffSet != null) {
                    mUrlParams.remove(lPairOffSet);
                }
                mUrlParams.add(new BasicNameValuePair("offset", String.valueOf(mCurrentOffSet)));
                showProgressDialog();
                SpaceHttpClient client = SpaceHttpClient.getInstance(mActivity);
                client.getPlaceListInfo(mUrlParams, mCallBackPlaceList);
                break;
            case R.id.map_my_position:
                // Expects the helper to return a location whose extras include "bd_city". A
                // changed city updates mCity and the stored city name.
                Location loc = BaiduLBSHelper.getLocation(getApplicationContext());
                String lat = Double.toString(loc.getLatitude());
                String lon = Double.toString(loc.getLongitude());
                String city = loc.getExtras().getString("bd_city");
                String oldCityName = PrefsUtils.getString(mActivity.getApplicationContext(), "city.name");
                MLog.d(TAG, "======oldcity:" + oldCityName + "========new city :" + city + "");
                if (!city.equals(oldCityName)) {
                    mCity = city;
                    PrefsUtils.putString(mActivity.getApplicationContext(), "city.name", city);
                }
                // Builds a distance-ordered lbs search at the current position, resets filters and
                // state as a new search does, and passes serchFrom 0 so rows read "distance from
                // you".
                String url = H5Constants.get_SPACE_LIST() + "?city=" + city + "&searchType=lbs&geo=" + lat + "," + lon
                        + "&orderByField=DISTANCE&orderByDirection=ASC";
                mCenterIndex = false;
                isNoData = false;
                mRefresh = true;
                isSelectThree = false;
                mInitSelect = "";
                mAreaOneName = "";
                mLbs = false;
                setRefreshScreenView();
                celarState();
                mCurrentOffSet = 0;
                ArrayList<NameValuePair> filters = NetworkUtils.httpParam2NameValuePair(NetworkUtils.url2StringArray(url)[1]);
                mergeFilterParamsToArray(filters);
                getPlacelistData(0);
                break;
        }
    }

    /**
     * Committed query part for each tab, the text after "---". An empty string means the tab has
     * no choice; these decide whether popup instances are kept.
     */
    private String mSelectOneOK = "", mSelectTwoOK = "", mSelectThreeOK = "", mSelectFourOK = "";

    /**
     * Committed label for each tab, used for the discount page and the inquiry summary.
     */
    private String mSelectOneText = "", mSelectTwoText = "", mSelectThreeText = "", mSelectFourText = "";

    /**
     * Place named in the distance text; null means distance from the user.
     */
    private String mLbsName;

    /**
     * Placeholder color for a row image, cycling through ten colors by position. For example,
     * position 13 uses index 3, "#ecb88a". The default branch is reached only for negative
     * positions.
     */
    private int getBgColor(int pos) {
        int imageColor;
        switch (pos % 10) {
            case 0:
                imageColor = Color.parseColor("#f0c0c9");
                break;
            case 1:
                imageColor = Color.parseColor("#db9b82");
                break;
            case 2:
                imageColor = Color.parseColor("#e9a368");
                break;
            case 3:
                imageColor = Color.parseColor("#ecb88a");
                break;
            case 4:
                imageColor = Color.parseColor("#f1eaaf");
                break;
            case 5:
                imageColor = Color.parseColor("#91b493");
                break;
            case 6:
                imageColor = Color.parseColor("#66bab7");
                break;
            case 7:
                imageColor = Color.parseColor("#7fccc9");
                break;
            case 8:
                imageColor = Color.parseColor("#9b90c2");
                break;
            case 9:
                imageColor = Color.parseColor("#aabfd3");
                break;
            default:
                imageColor = Color.parseColor("#f0c0c9");
                break;
        }
        return imageColor;
    }

    @SuppressWarnings("unused")
    private String filtHeadCount(Integer low, Integer high) {
        String s = null;
        if (low == null && high == null) {
        } else {
            if (low != null && high == null) {
                int lowtemp = low;
                if (lowtemp != 0)
                    s = lowtemp + "人" + " ";
            } else if (high != null && low == null) {
                int hightemp = high;
                if (hightemp != 0)
                    s = hightemp + "人" + " ";
            } else {
                int lowtemp = low;
                int hightemp = high;
                if (lowtemp == hightemp)
                    s = lowtemp + "人" + " ";
                else
                    s = lowtemp + "-" + hightemp + "人" + " ";
            }
        }
        return s;
    }

    /**
     * Functionality from the query that started the search. Filter queries that carry none add it
     * back as "functionalities".
     */
    private String mInitSelect = "";

    /**
     * True when the next place-list result replaces the list, false when it is appended.
     */
    private boolean mRefresh = true;

    /**
     * Basket for the batch inquiry, capped at 10 places. Places in it are also flagged on the
     * loaded list so checkboxes and map cards agree.
     */
    private PlaceListRsp mPlXjListData;

    private Button mPlXjBtn;

    private TextView mPlXjNumber;

    private String mAreaOneName;

    /**
     * True hides the header's discount strip: always in collection mode, and after the user closes
     * it.
     */
    private boolean mIsShowRecommendLay;

    /**
     * Copy of the last place query plus orderTypes=CASHBACK. It is sent for the discount count and
     * passed to the discount list page.
     */
    private ArrayList<NameValuePair> mDiscountParams;

    /**
     * Handles the CASHBACK count result: message 1 rebinds rows so the header shows it, and 2 and
     * 3 toast.
     */
    class DiscountListHaldler extends Handler {
        private WeakReference<Activity> mOuter;

        public DiscountListHaldler(Activity activity) {
            mOuter = new WeakReference<Activity>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Activity outer = mOuter.get();
            switch (msg.what) {
                case 1:
                    mAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    AppUtils.toastShort(outer, R.string.network_na);
                    break;
                case 3:
                    AppUtils.toastShort(outer, R.string.response_error);
                    break;
            }
        }

    }

    private DiscountListHaldler mDiscountListHaldler;

    /**
     * The count is stored before message 1 is posted, so the rebind sees it. A null response sends
     * no message.
     */
    RequestRawResultCallback mCallBackDiscountList = new RequestRawResultCallback() {
        @Override
        public void onRequestRawResult(EtResponse response) {
            if (response != null) {
                if (response.getResponseCode() == 200) {
                    String responseBody = response.getResponseBody();
                    if (responseBody != null && responseBody.trim().length() > 0) {
                        mDiscountListRsp = new JSONDeserializer<PlaceListRsp>().deserialize(responseBody,
                                PlaceListRsp.class);
                        mDiscountNumber = mDiscountListRsp.getCount();
                        Message msg = mDiscountListHaldler.obtainMessage(1);
                        mDiscountListHaldler.sendMessage(msg);
                    } else {
                        Message msg = mDiscountListHaldler.obtainMessage(3);
                        mDiscountListHaldler.sendMessage(msg);
                    }
                } else {
                    Message msg = mDiscountListHaldler.obtainMessage(2);
                    mDiscountListHaldler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Shows the basket size on the badge and switches the button background between the filled and
     * empty states.
     */
    private void showInquireNumber() {
        if (mPlXjListData != null && mPlXjListData.getPlaces() != null && mPlXjListData.getPlaces().length >= 1) {
            mPlXjNumber.setVisibility(View.VISIBLE);
            mPlXjBtn.setBackgroundResource(R.drawable.plxj_have_data);
            mPlXjNumber.setText(String.valueOf(mPlXjListData.getPlaces().length));
        } else {
            mPlXjNumber.setVisibility(View.GONE);
            mPlXjBtn.setBackgroundResource(R.drawable.plxj_no_data);
        }
    }

    /**
     * Finds the place with this id among the adapter's items, then adds it to the basket unless
     * the id is already there. The first add creates the basket.
     */
    private void addlistTemp(String id) {
        PlaceInfo lData = null;
        int lCount = mAdapter.getCount();
        for (int i = 0; i < lCount; i++) {
            PlaceInfo lDataInfo = mAdapter.getItem(i);
            if (id.equals(lDataInfo.getId())) {
                lData = lDataInfo;
                break;
            }
        }
        if (lData != null) {
            if (mPlXjListData != null) {
                boolean lFond = false;
                for (int j = 0; j < mPlXjListData.getPlaces().length; j++) {
                    if (mPlXjListData.getPlaces()[j].getId().equals(lData.getId())) {
                        lFond = true;
                        break;
                    }
                }
                if (!lFond) {
                    lData.setmAddPlXj(true);
                    mPlXjListData.setPlaces(lData);
                }
            } else {
                mPlXjListData = new PlaceListRsp();
                lData.setmAddPlXj(true);
                mPlXjListData.setPlaces(lData);
            }
        }
    }

    /**
     * 判断批量询价是否已达到10条
     */
    private boolean plInQueireUpLimit() {
        // An empty or missing basket is under the limit; 10 or more places reach it.
        if (mPlXjListData != null && mPlXjListData.getPlaces() != null && mPlXjListData.getPlaces().length >= 1) {
            if (mPlXjListData.getPlaces().length < 10) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Clears the added flag on the loaded copy, then removes the id from the basket by copying
     * around it. For example, [A, B, C] without B (j = 1) copies A, then C, giving [A, C]. An id
     * not in the basket leaves it unchanged.
     */
    private void removeTemp(String infoId) {
        if (mPlXjListData == null || mPlXjListData.getPlaces() == null || mPlXjListData.getPlaces().length < 1) {
            return;
        } else {
            int lCount = mPlaceInfoDatas == null ? 0 : mPlaceInfoDatas.length;
            for (int i = 0; i < lCount; i++) {
                PlaceInfo lDataInfo = mAdapter.getItem(i);
                if (infoId.equals(lDataInfo.getId())) {
                    lDataInfo.setmAddPlXj(false);
                    break;
                }
            }
            int j = 0;
            boolean lFond = false;
            for (; j < mPlXjListData.getPlaces().length; j++) {
                String lId = mPlXjListData.getPlaces()[j].getId();
                if (lId.equals(infoId)) {
                    lFond = true;
                    break;
                }
            }
            if (lFond) {
                PlaceInfo lData[] = mPlXjListData.getPlaces();
                PlaceInfo temp[] = new PlaceInfo[lData.length - 1];
                if (j == 0) {
                    System.arraycopy(lData, 1, temp, 0, temp.length);
                } else if (j == mPlXjListData.getPlaces().length - 1) {
                    System.arraycopy(lData, 0, temp, 0, temp.length);
                } else {
                    System.arraycopy(lData, 0, temp, 0, j);
                    System.arraycopy(lData, j + 1, temp, j, lData.length - 1 - j);
                }
                lData = temp;
                mPlXjListData.setPlaces(lData);
            }
        }
    }

    /**
     * Sends the CASHBACK query through the place-list API; its result goes only to
     * mCallBackDiscountList.
     */
    private void getDiscountList(ArrayList<NameValuePair> data) {
        SpaceHttpClient client = SpaceHttpClient.getInstance(mActivity);
        client.getPlaceListInfo(data, mCallBackDiscountList);
    }

    private HandlerCopyWriting mHandler;

    RequestRawResultCallback mCallBackList;

    /**
     * Requests the "copywriting" rule data. The dialog shown here is hidden by HandlerCopyWriting
     * message 1, after a successful parse.
     */
    private void getCopyWritingInfo() {
        showProgressDialog();
        SpaceDetailClient client = SpaceDetailClient.getInstance(mActivity);
        client.getBackmoneyRuleData("copywriting", mCallBackList);
    }

    /**
     * Joins the committed labels with commas under an "活动需求：" prefix, for example "活动需求：A,B,C,D"
     * when all four are set. It then opens the inquiry page (activity 160) with vague_inquir_type
     * set.
     */
    private void saveScreenDataToHtml() {
        String lSelectData = "";
        if (!TextUtils.isEmpty(mSelectOneText)) {
            lSelectData += mSelectOneText + ",";
        }
        if (!TextUtils.isEmpty(mSelectTwoText)) {
            lSelectData += mSelectTwoText + ",";
        }
        if (!TextUtils.isEmpty(mSelectThreeText)) {
            lSelectData += mSelectThreeText;
        }
        if (!TextUtils.isEmpty(mSelectFourText)) {
            lSelectData += "," + mSelectFourText;
        }
        if (!TextUtils.isEmpty(lSelectData)) {
            lSelectData = "活动需求：" + lSelectData;
        }
        EaEvent eventMap = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_list_release");
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventMap, "List_Release");
        Intent intent = ActivityFactory.getActivity(160);
        intent.putExtra("select_data", lSelectData);
        intent.putExtra("vague_inquir_type", true);
        mActivity.startActivity(intent);
    }

    {
        // Instance defaults, set before onCreate runs. The handler fields start as null here and
        // onCreate assigns them before any request goes out.
        mRefresh = true;
        mSelectOneOK = "";
        mSelectTwoOK = "";
        mSelectThreeOK = "";
        mSelectFourOK = "";
        mSelectOneText = "";
        mSelectTwoText = "";
        mSelectThreeText = "";
        mSelectFourText = "";
        mInitSelect = "";

        mHandlerPlaceList = null;
        isNoData = false;
        mHandlerServiceList = null;
        mIsScreenLocation = false;
        mSelectData = null;
        mCurrentOffSet = 0;
        mMapShow = false;
        isCollection = false;
        mLbs = false;
        accelerator = new AccelerateInterpolator();
        decelerator = new DecelerateInterpolator();
        mCenterIndex = false;
        mLongClickMap = false;
        mDiscountListHaldler = null;
        // Copy-writing callback. It reads mHandler only when a response arrives, by which time
        // onCreate has replaced the null set below. Any status other than 200 posts 3, no response
        // posts 2, and a parsed body posts 1.
        mCallBackList = new RequestRawResultCallback() {

            @Override
            public void onRequestRawResult(EtResponse response) {
                if (response != null) {
                    if (response.getResponseCode() == 200) {
                        String responseBody = response.getResponseBody();
                        if (responseBody != null && responseBody.trim().length() > 0) {
                            mMeataData = new JSONDeserializer<MetaDataRsp>().deserialize(responseBody,
                                    MetaDataRsp.class);
                            Message msg = mHandler.obtainMessage(1);
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = mHandler.obtainMessage(3);
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = mHandler.obtainMessage(3);
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mHandler.obtainMessage(2);
                    mHandler.sendMessage(msg);
                }
            }
        };
        mHandler = null;
    }
}

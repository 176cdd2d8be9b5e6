/*
 * Shows a place passed in by intent extras as a marker on a map, with an info window whose
 * navigation button opens turn-by-turn directions from the device location. Five category buttons
 * toggle a nearby keyword search around that place, replacing the map's markers with the results.
 * In parallel, onCreate starts a chain of searches, driven through mHandler, that fills mMenuData
 * with distance rows (device location, nearby subway stations, then airports, then train stations)
 * for the popup list. The shared poiSearchListener routes each result by mMenuDataType: 0 means a
 * button search drawn on the map, and any other value means a chain step appended to the menu.
 * Marker z-index ties a tapped marker back to its PoiInfo.
 */
package com.brarorio.baidumap;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.utils.Utils;
import com.brarorio.widget.TitleBarView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Map screen for a single destination, acting as the click listener for the category buttons and
 * the menu toggle.
 */
public class BaiduMapActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = BaiduMapActivity.class.getSimpleName();

    /**
     * Z-index of the destination marker; it must stay outside 0..9, the range of list indexes that
     * POI markers use as their z-index, so a tap can tell the two kinds apart.
     */
    private final int PLACE_ZINDEX = 100;
    /**
     * Steps of the menu-building chain, run in this order: 1 nearby subway, 2 city airports, 3
     * city train stations. They are also stored in mMenuDataType, where 0 means a map search
     * instead.
     */
    private final int CITY_SEARCH_DT = 1;
    private final int CITY_SEARCH_JC = 2;
    private final int CITY_SEARCH_HCZ = 3;

    /**
     * Runs one chain step per message; the listener posts the next step after each result, so the
     * searches run one after another and never overlap on the shared mPoiSearch. Step 1 searches
     * near mPoint; steps 2 and 3 search the whole city.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CITY_SEARCH_DT:
                    nearbySearch("地铁站", CITY_SEARCH_DT);
                    break;
                case CITY_SEARCH_JC:
                    citySearch("机场", CITY_SEARCH_JC);
                    break;
                case CITY_SEARCH_HCZ:
                    citySearch("火车站", CITY_SEARCH_HCZ);
                    break;
            }
        }
    };
    private TitleBarView mTitleBarView;
    private MapView mMapView;
    private LinearLayout mHotel;
    private TextView mHotelText;
    private LinearLayout mDt;
    private TextView mDtText;
    private LinearLayout mGj;
    private TextView mGjText;
    private LinearLayout mCy;
    private TextView mCyText;
    private LinearLayout mYl;
    private TextView mYlText;
    /**
     * Device location read once in onCreate; used as the start point of navigation.
     */
    private Location mSelfPosition;
    /**
     * Results of the last map-drawing search, indexed the same way as the z-index of their
     * markers.
     */
    private List<PoiInfo> mPoiInfos;

    // 资讯类型
    private final int EVENT_JD = 1; // 酒店
    /**
     * Category chosen by the last button tap; it picks the marker icon in showPoiInfoTag.
     */
    private final int EVENT_CY = 2; // 餐饮
    private final int EVENT_DT = 3; // 地铁
    private final int EVENT_GJ = 4; // 公交
    private final int EVENT_YL = 5; // 娱乐

    /**
     * Info window kinds: 1 shows the destination from the intent, 2 shows a tapped search result.
     */
    private final int EVENT_PLACE_TYPE = 1;
    private final int EVENT_POI_TYPE = 2;

    private int mEventType;

    private BaiduMap mBaiduMap;
    private String mTitle;
    private String mAddress;
    private LatLng mPoint;
    private PoiSearch mPoiSearch;

    /**
     * End point for navigation, set each time an info window is built, so the navigation button
     * uses the latest window's location.
     */
    private LatLng mEndLatLng = null;

    /**
     * Rows for the popup distance list; the first is the device location, and chain results are
     * appended after it in arrival order.
     */
    private List<MenuData> mMenuData;

    public PopupWindow mPopupWindow;

    // 处理poi检索结果
    OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
        // With a not-found or null result, a button search shows a toast, while a chain step still
        // posts the next step so that one empty category does not stop the later ones. Other error
        // codes fall through to neither branch, and the chain stops there.
        @Override
        public void onGetPoiResult(PoiResult poiResult) {

            if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                if (mMenuDataType == 0) {
                    Toast.makeText(BaiduMapActivity.this, "未找到结果", Toast.LENGTH_SHORT).show();
                } else {
                    switch (mMenuDataType) {
                        case CITY_SEARCH_DT:
                            mHandler.sendEmptyMessage(CITY_SEARCH_JC);
                            break;
                        case CITY_SEARCH_JC:
                            mHandler.sendEmptyMessage(CITY_SEARCH_HCZ);
                            break;
                        case CITY_SEARCH_HCZ:

                            break;
                    }
                }
                return;
            }

            // Only NO_ERROR results are used; any other code is dropped silently.
            if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {

                // Chain step: each returned PoiInfo becomes a menu row, for example a subway hit
                // is named "距离" + name + "地铁站" with the subway icon, then the next step is posted;
                // step 3 posts nothing and ends the chain.
                if (mMenuDataType != 0) {

                    List<PoiInfo> lPoiInfos = poiResult.getAllPoi();
                    if (lPoiInfos != null && lPoiInfos.size() > 0) {
                        for (int i = 0; i < lPoiInfos.size(); i++) {
                            MenuData lData = new MenuData();
                            lData.setmPoiPosition(lPoiInfos.get(i).location);
                            switch (mMenuDataType) {
                                case CITY_SEARCH_DT:
                                    lData.setmPoiName("距离" + lPoiInfos.get(i).name + "地铁站");
                                    lData.setmResourceID(R.drawable.iconfont_ditie);
                                    break;
                                case CITY_SEARCH_JC:
                                    lData.setmPoiName("距离" + lPoiInfos.get(i).name);
                                    lData.setmResourceID(R.drawable.iconfont_feiji);
                                    break;
                                case CITY_SEARCH_HCZ:
                                    lData.setmPoiName("距离" + lPoiInfos.get(i).name);
                                    lData.setmResourceID(R.drawable.iconfont_huoche);
                                    break;
                            }
                            mMenuData.add(lData);
                        }
                    }

                    switch (mMenuDataType) {
                        case CITY_SEARCH_DT:
                            mHandler.sendEmptyMessage(CITY_SEARCH_JC);
                            break;
                        case CITY_SEARCH_JC:
                            mHandler.sendEmptyMessage(CITY_SEARCH_HCZ);
                            break;
                        case CITY_SEARCH_HCZ:

                            break;
                    }

                } else {
                    // Map search: clear every overlay, then redraw the destination marker before
                    // adding result markers, so the destination stays visible.
                    mMapView.getMap().clear();
                    showPositionOverlay();
                    // The markers use i as their z-index, so mPoiInfos must be the same list the
                    // markers were built from; a tap on marker with z-index 3 reads
                    // mPoiInfos.get(3).
                    mPoiInfos = poiResult.getAllPoi();
                    if (mPoiInfos != null && mPoiInfos.size() > 0) {
                        for (int i = 0; i < mPoiInfos.size(); i++) {
                            showPoiInfoTag(mPoiInfos.get(i).location, i);
                        }
                    }
                }
            }
        }

        // Detail results follow the same split: in chain mode one menu row is added without
        // posting a next step, and in map mode an info window with the place's name and address
        // replaces any window that is open.
        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            if (poiDetailResult.error != SearchResult.ERRORNO.NO_ERROR) {
                if (mMenuDataType == 0) {
                    Toast.makeText(BaiduMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                }
            } else {

                if (mMenuDataType != 0) {

                    MenuData lData = new MenuData();
                    lData.setmPoiPosition(poiDetailResult.getLocation());
                    switch (mMenuDataType) {
                        case CITY_SEARCH_DT:
                            lData.setmPoiName("距离" + poiDetailResult.getName() + "地铁站");
                            lData.setmResourceID(R.drawable.iconfont_ditie);
                            break;
                        case CITY_SEARCH_JC:
                            lData.setmPoiName("距离" + poiDetailResult.getName());
                            lData.setmResourceID(R.drawable.iconfont_feiji);
                            break;
                        case CITY_SEARCH_HCZ:
                            lData.setmPoiName("距离" + poiDetailResult.getName());
                            lData.setmResourceID(R.drawable.iconfont_huoche);
                            break;
                    }
                    mMenuData.add(lData);

                } else {

                    mMapView.getMap().hideInfoWindow();
                    View lPop = LayoutInflater.from(mContext).inflate(com.baidu.navisdk.R.layout.nsdk_layout_rg_exitdialog_text, null);
                    TextView lPlaceName = (TextView) lPop.findViewById(R.id.place_name);
                    lPlaceName.setText(poiDetailResult.getName());
                    TextView lPlaceAddress = (TextView) lPop.findViewById(R.id.place_address);
                    lPlaceAddress.setText(poiDetailResult.getAddress());
                    // Raises the window 100 pixels above the place's location.
                    InfoWindow mInfoWindow = new InfoWindow(lPop, poiDetailResult.getLocation(), -100);
                    mMapView.getMap().showInfoWindow(mInfoWindow);
                }
            }
        }
    };
    /**
     * Nearby-search radius in meters around mPoint.
     */
    private final int RADIUS = 5000;

    /**
     * Current search mode, read by the listener; set by nearbySearch and citySearch before each
     * request, since one PoiSearch and one listener serve both modes.
     */
    private int mMenuDataType = 0;

    /**
     * Reads the destination from the intent, finishes at once if either coordinate is missing,
     * builds the views and search, then starts the menu chain.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPageTAG = TAG;
        mCurrentPageTag = "s_map";
        // The coordinates arrive as strings and are parsed to doubles; a non-numeric value makes
        // Double.parseDouble throw.
        mTitle = getIntent().getStringExtra("title");
        mAddress = getIntent().getStringExtra("content");
        String mLatitude = getIntent().getStringExtra("latitude");
        String mLongitude = getIntent().getStringExtra("longitude");

        if (mLatitude == null || mLongitude == null) {
            finish();
            return;
        }
        double la = Double.parseDouble(mLatitude);
        double lo = Double.parseDouble(mLongitude);

        mPoint = new LatLng(la, lo);
        mSelfPosition = BaiduLBSHelper.getLocation(mActivity.getApplicationContext());

        setContentView(R.layout.map_main_layout);
        initTitleBar();
        initFuntion();

        mMapView = (MapView) findViewById(R.id.bmapView);
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
        // 隐藏缩放控件
        int childCount = mMapView.getChildCount();
        // Finds the map's built-in zoom buttons among its direct children and hides them; the
        // first ZoomControls child found is the one hidden.
        View zoom = null;
        for (int i = 0; i < childCount; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        if (zoom != null) {
            zoom.setVisibility(View.GONE);
        }
        mBaiduMap = mMapView.getMap();

        // Marker taps first close any open window, then show the destination window for z-index
        // 100 or the matching PoiInfo for any other z-index. Returning false leaves the tap
        // unconsumed by this listener.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                mBaiduMap.hideInfoWindow();
                if (PLACE_ZINDEX == marker.getZIndex()) {
                    showMarkInfoWindow(EVENT_PLACE_TYPE, null);
                } else {
                    showMarkInfoWindow(EVENT_POI_TYPE, mPoiInfos.get(marker.getZIndex()));
                }
                return false;
            }
        });
        // The list must exist before initPoiData adds the device-location row and before the first
        // chain result arrives.
        mMenuData = new ArrayList<MenuData>();
        initPoiData();
        mHandler.sendEmptyMessage(CITY_SEARCH_DT);
    }

    /**
     * Adds the first menu row, whose position is the device location, so its distance row shows
     * how far the device is from the destination.
     */
    private void initPoiData() {
        MenuData lNitiData = new MenuData();
        lNitiData.setmPoiName("距离当前位置");
        lNitiData.setmResourceID(R.drawable.iconfont_dingwei);
        Location lLocation = BaiduLBSHelper.getLocation(this);
        LatLng lPoint = new LatLng(lLocation.getLatitude(), lLocation.getLongitude());
        lNitiData.setmPoiPosition(lPoint);
        mMenuData.add(lNitiData);
    }

    /**
     * Binds the five category buttons and the menu toggle to onClick; each button has a
     * description text whose visibility marks it as selected.
     */
    private void initFuntion() {
        mHotel = (LinearLayout) findViewById(R.id.baidu_hotel);
        mHotel.setOnClickListener(this);
        mHotelText = (TextView) findViewById(R.id.baidu_hotel_des);
        mDt = (LinearLayout) findViewById(R.id.baidu_dt);
        mDt.setOnClickListener(this);
        mDtText = (TextView) findViewById(R.id.baidu_dt_des);
        mGj = (LinearLayout) findViewById(R.id.baidu_gj);
        mGj.setOnClickListener(this);
        mGjText = (TextView) findViewById(R.id.baidu_gj_des);
        mCy = (LinearLayout) findViewById(R.id.baidu_cy);
        mCy.setOnClickListener(this);
        mCyText = (TextView) findViewById(R.id.baidu_cy_des);
        mYl = (LinearLayout) findViewById(R.id.baidu_yl);
        mYl.setOnClickListener(this);
        mYlText = (TextView) findViewById(R.id.baidu_yl_des);

        RelativeLayout lMenu = (RelativeLayout) findViewById(R.id.baidu_menu_tag);
        lMenu.setOnClickListener(this);
    }

    /**
     * A null title becomes an empty string so both the title bar and the destination info window
     * show text.
     */
    private void initTitleBar() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        if (mTitle == null) mTitle = "";
        mTitleBarView.setTitle(mTitle);
        mTitleBarView.setLeftBtnTitle("");
        Drawable drawable = this.getResources().getDrawable(R.drawable.ic_back_title);
        // A drawable needs bounds before it is set as a compound drawable, or it is not drawn.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);

        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each resume sets zoom level 15, resumes the map view, and redraws the destination marker and
     * window, then reports the page to analytics.
     */
    @Override
    protected void onResume() {
        super.onResume();

        MapStatusUpdate lMs = MapStatusUpdateFactory.zoomTo(15.0f);
        mBaiduMap.setMapStatus(lMs);
        mMapView.onResume();
        showPositionOverlay();

        EaEvent resumeE = AppUtils.getResumeEvent(mActivity, mCurrentPageTag);
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onResumeEvent(mActivity, resumeE);
    }

    /**
     * Adds one result marker; its icon follows mEventType, and its z-index is the result's list
     * index so the tap listener can look it up. An unmatched type leaves the icon null.
     */
    private void showPoiInfoTag(LatLng pPoint, final int pZIndex) {
        BitmapDescriptor bitmap = null;
        switch (mEventType) {
            case EVENT_JD:
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.point_jd);
                break;
            case EVENT_CY:
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.point_cy);
                break;
            case EVENT_DT:
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.point_dt);
                break;
            case EVENT_GJ:
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.point_gj);
                break;
            case EVENT_YL:
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.point_yl);
                break;
        }
        OverlayOptions option = new MarkerOptions().position(pPoint).icon(bitmap).zIndex(pZIndex);
        mBaiduMap.addOverlay(option);
    }

    /**
     * Adds the destination marker, pans to it and opens its info window; it does not clear old
     * overlays, so callers that want a clean map clear first.
     */
    private void showPositionOverlay() {
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_poi);
        OverlayOptions option = new MarkerOptions().position(mPoint).icon(bitmap).zIndex(PLACE_ZINDEX);
        mBaiduMap.addOverlay(option);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mPoint));
        showMarkInfoWindow(EVENT_PLACE_TYPE, null);
    }

    /**
     * Builds the info window for either the destination or a result, storing its location in
     * mEndLatLng before the window is shown; the window is placed at that point, 33 dp above it.
     */
    private void showMarkInfoWindow(final int pEventType, PoiInfo pPoiInfo) {

        View lPop = LayoutInflater.from(mContext).inflate(com.baidu.navisdk.R.layout.nsdk_layout_rg_exitdialog_text, null);
        TextView lPlaceTitle = (TextView) lPop.findViewById(R.id.place_name);
        TextView lPlaceAddress = (TextView) lPop.findViewById(R.id.place_address);
        RelativeLayout lDhTag = (RelativeLayout) lPop.findViewById(R.id.map_dh_tag);

        switch (pEventType) {
            case EVENT_PLACE_TYPE:
                lPlaceTitle.setText(mTitle);
                lPlaceAddress.setText(mAddress);
                mEndLatLng = mPoint;
                break;
            case EVENT_POI_TYPE:
                lPlaceTitle.setText(pPoiInfo.name);
                lPlaceAddress.setText(pPoiInfo.address);
                mEndLatLng = pPoiInfo.location;
                break;
        }

        lDhTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The start point is the device location read in onCreate, not a fresh reading.
                LatLng ptStart = new LatLng(mSelfPosition.getLatitude(), mSelfPosition.getLongitude());

                NaviPara para = new NaviPara();
                para.startPoint = ptStart;
                para.startName = "从这里开始";
                para.endPoint = mEndLatLng;
                para.endName = "到这里结束";

                // Tries the installed map app first, and on any exception opens the web navigation
                // page with the same parameters.
                try {
                    BaiduMapNavigation.openBaiduMapNavi(para, mContext);
                } catch (Exception e) {
                    BaiduMapNavigation.openWebBaiduMapNavi(para, mContext);
                }
            }
        });

        InfoWindow mInfoWindow = new InfoWindow(lPop, mEndLatLng, -Utils.dip2px(mContext, 33.0f));
        mMapView.getMap().showInfoWindow(mInfoWindow);
    }

    /**
     * Pauses the map view, reports the pause to analytics and stores this page's tag under
     * "lastPage" in preferences.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        EaEvent pauseE = AppUtils.getPauseEvent(mActivity, mCurrentPageTag);
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onPauseEvent(mActivity, pauseE);
        PrefsUtils.putString(mActivity, "lastPage", mCurrentPageTag);
    }

    /**
     * The map view can be null when onCreate finished early on missing coordinates, hence the
     * check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    /**
     * Removes the info window and all markers, including the destination marker.
     */
    private void clearPoiSearchResult() {
        mMapView.getMap().hideInfoWindow(); // 清除时需要先调用hideInfoWindow
        mMapView.getMap().clear();
    }

    /**
     * The five category cases work alike: each clears the map and sets mEventType. If the button
     * was unselected, it is selected, a nearby search runs with mode 0 and the other four are
     * reset; if it was selected, it is deselected and only the destination is redrawn. The menu
     * tag toggles the popup.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.baidu_hotel:
                clearPoiSearchResult();
                mEventType = EVENT_JD;
                if (mHotelText.getVisibility() == View.GONE) {
                    mHotelText.setVisibility(View.VISIBLE);
                    mHotel.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_back);
                    nearbySearch("酒店", 0);
                    mDtText.setVisibility(View.GONE);
                    mDt.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                    mGjText.setVisibility(View.GONE);
                    mGj.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                    mCyText.setVisibility(View.GONE);
                    mCy.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                    mYlText.setVisibility(View.GONE);
                    mYl.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                } else {
                    mHotelText.setVisibility(View.GONE);
                    mHotel.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                    showPositionOverlay();
                }
                break;
            case R.id.baidu_dt:
                clearPoiSearchResult();
                mEventType = EVENT_DT;
                if (mDtText.getVisibility() == View.GONE) {
                    mDtText.setVisibility(View.VISIBLE);
                    mDt.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_btn_back_pressed);
                    nearbySearch("地铁站", 0);
                    mHotelText.setVisibility(View.GONE);
                    mHotel.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                    mGjText.setVisibility(View.GONE);
                    mGj.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                    mCyText.setVisibility(View.GONE);
                    mCy.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                    mYlText.setVisibility(View.GONE);
                    mYl.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                } else {
                    mDtText.setVisibility(View.GONE);
                    mDt.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                    showPositionOverlay();
                }
                break;
            case R.id.baidu_gj:
                clearPoiSearchResult();
                mEventType = EVENT_GJ;
                if (mGjText.getVisibility() == View.GONE) {
                    mGjText.setVisibility(View.VISIBLE);
                    mGj.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_btn_blue_selector);
                    nearbySearch("公交", 0);
                    mHotelText.setVisibility(View.GONE);
                    mHotel.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                    mDtText.setVisibility(View.GONE);
                    mDt.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                    mCyText.setVisibility(View.GONE);
                    mCy.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                    mYlText.setVisibility(View.GONE);
                    mYl.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                } else {
                    mGjText.setVisibility(View.GONE);
                    mGj.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                    showPositionOverlay();
                }
                break;
            case R.id.baidu_cy:
                clearPoiSearchResult();
                mEventType = EVENT_CY;
                if (mCyText.getVisibility() == View.GONE) {
                    mCyText.setVisibility(View.VISIBLE);
                    mCy.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_btn_back_black);
                    nearbySearch("餐饮", 0);
                    mHotelText.setVisibility(View.GONE);
                    mHotel.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                    mDtText.setVisibility(View.GONE);
                    mDt.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                    mGjText.setVisibility(View.GONE);
                    mGj.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                    mYlText.setVisibility(View.GONE);
                    mYl.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                } else {
                    mCyText.setVisibility(View.GONE);
                    mCy.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                    showPositionOverlay();
                }
                break;
            case R.id.baidu_yl:
                clearPoiSearchResult();
                mEventType = EVENT_YL;
                if (mYlText.getVisibility() == View.GONE) {
                    mYlText.setVisibility(View.VISIBLE);
                    mYl.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_line_horizontal_night);
                    nearbySearch("娱乐", 0);
                    mHotelText.setVisibility(View.GONE);
                    mHotel.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                    mDtText.setVisibility(View.GONE);
                    mDt.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                    mGjText.setVisibility(View.GONE);
                    mGj.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                    mCyText.setVisibility(View.GONE);
                    mCy.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                } else {
                    mYlText.setVisibility(View.GONE);
                    mYl.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_narrow_both);
                    showPositionOverlay();
                }
                break;
            case R.id.baidu_menu_tag:
                // Tapping the menu tag again closes an open popup instead of building a second
                // one.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    showPopWindow();
                }
                break;
        }
    }

    /**
     * Builds a new popup over the bottom of the map, 300 dp high, listing mMenuData; rows added
     * after it opens are not shown until it is rebuilt.
     */
    private void showPopWindow() {

        View lOmnView = LayoutInflater.from(mContext).inflate(com.baidu.navisdk.R.layout.nsdk_layout_newer_guide_dialog, null);
        ListView lListView = (ListView) lOmnView.findViewById(R.id.baidu_menu_list);
        lListView.setAdapter(new ListAdapterMenu());

        RelativeLayout lCloseMenu = (RelativeLayout) lOmnView.findViewById(R.id.close_menu);
        lCloseMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });

        mPopupWindow = new PopupWindow(lOmnView, ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 300.0f));
        // A background drawable is set together with outside-touchable so touches outside the
        // popup can dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.update();
        mPopupWindow.setTouchable(true);

        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(mMapView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Searches up to 10 results on the first page within RADIUS of the destination; the mode is
     * set before the request so the listener routes the result correctly.
     */
    private void nearbySearch(String pKeys, int pMenuType) {
        mMenuDataType = pMenuType;
        PoiNearbySearchOption lNearbySearchOption = new PoiNearbySearchOption();
        lNearbySearchOption.location(mPoint);
        lNearbySearchOption.keyword(pKeys);
        lNearbySearchOption.radius(RADIUS);
        lNearbySearchOption.pageCapacity(10);
        lNearbySearchOption.pageNum(1);
        mPoiSearch.searchNearby(lNearbySearchOption);
    }

    /**
     * Searches the keyword within the fixed city "北京", up to 10 results, with no radius.
     */
    private void citySearch(String pKeys, int pMenuType) {
        mMenuDataType = pMenuType;
        PoiCitySearchOption lNearbySearchOption = new PoiCitySearchOption();
        lNearbySearchOption.city("北京");
        lNearbySearchOption.keyword(pKeys);
        lNearbySearchOption.pageCapacity(10);
        mPoiSearch.searchInCity(lNearbySearchOption);
    }

    /**
     * Feeds mMenuData to the popup list, one row per entry in list order.
     */
    class ListAdapterMenu extends BaseAdapter {

        @Override
        public int getCount() {
            return mMenuData == null ? 0 : mMenuData.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenuData == null ? null : mMenuData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each row shows the name, the straight-line distance from the destination to the row's
         * position, and an icon when the row has one.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, com.baidu.navisdk.R.layout.nsdk_layout_network_dialog, null);
                viewHolder.mNameDes = (TextView) convertView.findViewById(R.id.menu_name);
                viewHolder.mDistance = (TextView) convertView.findViewById(R.id.menu_distance);
                viewHolder.mIconTag = (ImageView) convertView.findViewById(R.id.menu_icon_tag);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            MenuData lData = (MenuData) getItem(position);
            if (lData != null) {
                viewHolder.mNameDes.setText(lData.getmPoiName());

                // Distances over 1000 m are shown in km with one decimal, for example 2345 m gives
                // 2.345 and then "2.3千米"; 850 m gives "850.0米", and exactly 1000 m stays in
                // meters.
                double lDisTance = DistanceUtil.getDistance(mPoint, lData.getmPoiPosition());
                String lDisTanceStr = null;
                if (lDisTance > 1000) {
                    lDisTanceStr = mDfDoubleOne.format(lDisTance / 1000) + "千米";
                } else {
                    lDisTanceStr = mDfDoubleOne.format(lDisTance) + "米";
                }
                viewHolder.mDistance.setText(lDisTanceStr);
                // A resource ID of 0 means no icon.
                if (lData.getmResourceID() != 0) {
                    viewHolder.mIconTag.setBackgroundResource(lData.getmResourceID());
                }
            }

            return convertView;
        }

        class ViewHolder {
            TextView mNameDes;
            TextView mDistance;
            ImageView mIconTag;
        }
    }

    /**
     * Keeps one digit after the decimal point and at least one before it, for example 0.75 km
     * gives "0.8".
     */
    private DecimalFormat mDfDoubleOne = new DecimalFormat("######0.0");

    /**
     * One row of the distance menu: label, position and icon resource, where 0 means no icon.
     */
    class MenuData {
        private String mPoiName;
        private LatLng mPoiPosition;
        private int mResourceID;

        public int getmResourceID() {
            return mResourceID;
        }

        public void setmResourceID(int pResourceID) {
            mResourceID = pResourceID;
        }

        public String getmPoiName() {
            return mPoiName;
        }

        public void setmPoiName(String pPoiName) {
            mPoiName = pPoiName;
        }

        public LatLng getmPoiPosition() {
            return mPoiPosition;
        }

        public void setmPoiPosition(LatLng pPoiPosition) {
            mPoiPosition = pPoiPosition;
        }
    }
}

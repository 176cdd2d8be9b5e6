/*
 * Shows a paged list of nearby recommended places, built from request parameters passed in the
 * launching intent, and opens a place's detail screen when a row is tapped. onCreate reads the
 * intent, sets up the list and fires the first request; pull-to-refresh and load-more rewrite the
 * "offset" parameter in the shared mUrlParams list and call the same request method. The HTTP
 * callback parses the body into mPlaceListRsp and posts a result code to HandlerRecommendList,
 * which merges places into mRecommendListData, updates the end-of-list state and refreshes
 * MyAdapter. mRefresh, set just before each request, decides whether the handler replaces or
 * appends the data.
 */
package com.brarorio.brarorio.space;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.utils.Utils;
import com.brarorio.utils.network.NetworkUtils;
import com.brarorio.widget.XListView;

import flexjson.JSONDeserializer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SpaceRecommendListActivity extends BaseActivity implements View.OnClickListener {

    private XListView mList;
    
    private MyAdapter mAdapter;
    
    /**
     * When true, onLoadMore shows a "no more places" toast, but the request is still sent
     * afterwards.
     */
    private boolean mStop;
    
    /**
     * Selects the handler branch: true replaces the list (refresh), false appends with the
     * distance filter. It starts false, so the first load from onCreate goes through the append
     * branch.
     */
    private boolean mRefresh;
    
    private int mCurrentOffSet = 0;
    
    /**
     * Backing data for MyAdapter; stays null until the first successful response, so the adapter
     * reports zero rows before then.
     */
    private ArrayList<PlaceInfo> mRecommendListData;
    
    /**
     * Most recently parsed response, written in the HTTP callback and read by the handler after
     * message 1 arrives.
     */
    private PlaceListRsp mPlaceListRsp ;
    
    /**
     * Query parameters parsed from the intent's request string; refresh and load-more change its
     * "offset" entry in place, so every later request reuses the rest unchanged.
     */
    private ArrayList<NameValuePair> mUrlParams;
    
    private String mFrom;
    
    private String mTitle;
    
    /**
     * When true, the adapter adds one extra trailing "end" row and pull-to-load is disabled.
     */
    private boolean mIsEnd; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.space_recommend_list_activity);

        Bundle lBundle = getIntent().getExtras();
        if (lBundle != null) {
            // All three extras are cast to String; mUrlParams is only filled when extras exist.
            String lReq = (String) lBundle.get("recommend_request_data");
            mFrom = (String) lBundle.get("place_from");
            mTitle = (String) lBundle.get("place_title");
            mUrlParams = NetworkUtils.httpParam2NameValuePair(lReq);
        }
        
        // The handler must exist before getPlaceRecommendList runs, because the callback posts its
        // result through it.
        mHandlerRecommendList = new HandlerRecommendList(this);
        initTitle();
        initView();
        getPlaceRecommendList();
    }
    
    /**
     * 初始化title
     */
    private void initTitle() {
        ImageView lLeftBtn = (ImageView) findViewById(R.id.iv_title_left);
        ImageView lClose = (ImageView) findViewById(R.id.iv_close);
        lClose.setOnClickListener(this);
        lLeftBtn.setOnClickListener(this);
        TextView lTitle = (TextView) findViewById(R.id.tv_title);
        lTitle.setText("周边推荐");
    }
    /**
     * 初始化显示列表
     */
    private void initView() {
        mList = (XListView) findViewById(R.id.space_native_list);
        // Both gestures are wired to RefreshAndLoadMoew, which resends the request with a
        // different offset.
        mList.setPullRefreshEnable(true);
        mList.setPullLoadEnable(true);
        mList.setXListViewListener(new RefreshAndLoadMoew());
        mAdapter = new MyAdapter();
        mList.setAdapter(mAdapter);
        
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // Positions here are one greater than the data index, so the data row is position
                // - 1 and the trailing end row sits at size + 1; tapping the end row does nothing.
                if (mIsEnd && position == (mRecommendListData.size() + 1)) {
                    
                } else {
                    PlaceInfo lPlace = mRecommendListData.get(position - 1);
                    // The detail intent carries the place id and name, plus the source and title
                    // this screen received, so they pass through unchanged.
                    Intent intent = ActivityFactory.getActivity(12);
                    intent.putExtra("place_id", lPlace.getId());
                    intent.putExtra("place_name", lPlace.getFullName());
                    intent.putExtra("place_from", mFrom);
                    intent.putExtra("place_title", mTitle);
                    UISwitcher.goForward(mActivity, intent);
                }
             }
          });
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The back arrow and the close icon both just return to the previous screen.
        case R.id.iv_title_left:
        case R.id.iv_close:
            UISwitcher.goBack(mActivity);
            break;
        default:
            break;
        }
        
    }
    
    /**
     * 获取周边推荐场地列表
     */
    private void getPlaceRecommendList() {
        // The dialog opened here is closed in the callback on every path, and again in the
        // handler.
        showProgressDialog();
        SpaceHttpClient client = SpaceHttpClient.getInstance(mActivity);
        client.getPlaceListInfo(mUrlParams, mCallBackRecommendList);
    }
    
    /**
     * Maps the outcome to handler codes: 1 for a 200 response with a non-blank body (parsed
     * first), 3 for a 200 with an empty or blank body, and 2 for a null response or any other
     * status.
     */
    RequestConstants.RequestRawResultCallback mCallBackRecommendList = new RequestConstants.RequestRawResultCallback() {
        @Override
        public void onRequestRawResult(EtResponse response) {
            hideProgressDialog();
            if (response != null) {
                if (response.getResponseCode() == 200) {
                    String responseBody = response.getResponseBody();
                    if (responseBody != null && responseBody.trim().length() > 0) {
                        // Parsing happens before the message is sent, so the handler can read
                        // mPlaceListRsp when it processes code 1.
                        mPlaceListRsp = new JSONDeserializer<PlaceListRsp>()
                        .deserialize(responseBody, PlaceListRsp.class);
                        Message msg = mHandlerRecommendList.obtainMessage(1);
                        mHandlerRecommendList.sendMessage(msg);
                    } else {
                        Message msg = mHandlerRecommendList.obtainMessage(3);
                        mHandlerRecommendList.sendMessage(msg);
                    }
                } else {
                    Message msg = mHandlerRecommendList.obtainMessage(2);
                    mHandlerRecommendList.sendMessage(msg);
                }
            } else {
                Message msg = mHandlerRecommendList.obtainMessage(2);
                mHandlerRecommendList.sendMessage(msg);
            }
        }
    };
    
    /**
     * 全部列表数据的刷新和加载更多
     */
    class RefreshAndLoadMoew implements XListView.IXListViewListener {
        
        @Override
        public void onRefresh() {
            // Tells the handler to clear the list and use the new page in its place.
            mRefresh = true;
            
            // 下拉刷新时，重置offset为0
            mCurrentOffSet = 0;
            NameValuePair lPairOffSet = null;
            // Removes the first "offset" pair and then appends a new one, so a single existing
            // offset entry is replaced instead of duplicated.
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
            getPlaceRecommendList();
        }
        
        @Override
        public void onLoadMore() {
            if (mStop) {
                AppUtils.toastShort(SpaceRecommendListActivity.this, "周边暂无更多场地~");
            }
            // Load-more asks for the page that starts at the current row count, for example
            // offset=20 after 20 places are shown.
            mCurrentOffSet = mRecommendListData == null ? 0 : mRecommendListData.size();
            mRefresh = false;
            
            // 上拉加载时，offset设为当前列表数量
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
            getPlaceRecommendList();
        }
    }


    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns the data size, plus one for the end row when mIsEnd is set; a null list
            // gives 0 even if mIsEnd is true.
            int i = 0;
            if (mIsEnd) {
                if (mRecommendListData != null) {
                    i = mRecommendListData.size() + 1;
                }
            } else {
                if (mRecommendListData != null) {
                    i = mRecommendListData.size();
                }
            }
            return i;
        }

        @Override
        public Object getItem(int position) {
            Object ret = null;
            // The end row has no backing item, so it returns null for position == size.
            if (mIsEnd && position == mRecommendListData.size()) {
                
            } else {
                if (mRecommendListData != null) {
                    ret = mRecommendListData.get(position);
                }
            }
            
            return ret;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder = null;
            
            // The end row is inflated fresh each time and has no tag. The getTag() == null check
            // below then stops a recycled end view from being used as a normal item.
            if (mIsEnd && position == mRecommendListData.size()) {
                convertView = View.inflate(mContext, R.layout.space_remmend_list_end, null);
            } else {
                if (convertView == null || convertView.getTag() == null) {
                    mHolder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.space_detail_list_item, parent,
                            false);
                    mHolder.mImg = (ImageView) convertView.findViewById(R.id.iv_img);
                    mHolder.mName = (TextView) convertView.findViewById(R.id.tv_name);
                    mHolder.mPersonNum = (TextView) convertView.findViewById(R.id.tv_person_num);
                    mHolder.mLocation = (TextView) convertView.findViewById(R.id.tv_location);
                    mHolder.mLowBestPrice = (TextView) convertView.findViewById(R.id.tv_price);
                    mHolder.mLowBestPriceUnit = (TextView) convertView.findViewById(R.id.tv_price_type);
                    mHolder.mPrice = (TextView) convertView.findViewById(R.id.tv_no_price);
                    mHolder.mPriceStart = (TextView) convertView.findViewById(R.id.tv_price_start);
                    mHolder.mPriceEnd = (TextView) convertView.findViewById(R.id.tv_price_end);
                    mHolder.mTag = (LinearLayout) convertView.findViewById(R.id.lin_placeFacilityTags);
                    convertView.setTag(mHolder);
                } else {
                    mHolder = (ViewHolder) convertView.getTag();
                }
                // Each field of a recycled row is reset below (image, price views, tags), so no
                // values carry over from the place it showed before.
                if (mRecommendListData != null && mRecommendListData.size() > 0) {
                    PlaceInfo lData = mRecommendListData.get(position);
                    // The default image is set first so a recycled row does not show the previous
                    // place's picture while the new one loads.
                    mHolder.mImg.setImageResource(R.drawable.defult_image);
                    if (!TextUtils.isEmpty(lData.getFrontpageImage())) {
                        MainApplication.displayBitmap(lData.getFrontpageImage(), mHolder.mImg);
                    }

                    mHolder.mName.setText(lData.getFullName());
                    
                    // A null lowest price shows a "negotiable" label and hides the unit and the
                    // start/end price views; zero shows a "free" label and hides only the unit.
                    if (lData.getLowestPrice() == null) {
                        mHolder.mLowBestPrice.setText("价格面议");
                        mHolder.mLowBestPrice.setTextSize(16);
                        mHolder.mLowBestPriceUnit.setVisibility(View.GONE);
                        mHolder.mPriceStart.setVisibility(View.GONE);
                        mHolder.mPriceEnd.setVisibility(View.GONE);
                    } else if (lData.getLowestPrice() == 0) {
                        mHolder.mLowBestPrice.setText("免费");
                        mHolder.mLowBestPrice.setTextSize(16);
                        mHolder.mLowBestPriceUnit.setVisibility(View.GONE);
                    } else {
                        
                        float lLowPrice = lData.getLowestPrice();
                        mHolder.mPriceStart.setVisibility(View.VISIBLE);
                        mHolder.mPriceEnd.setVisibility(View.VISIBLE);
                        mHolder.mLowBestPrice.setTextSize(18);
                        
                        // Prices above 10000 are scaled and shown with the ten-thousand suffix:
                        // 25000 becomes 2.5, which is formatted by Utils.deletePointAfterToZero
                        // and then followed by "万". Exactly 10000 is shown unscaled.
                        if (lLowPrice > 10000) {
                            float f = lLowPrice / 10000;
                            mHolder.mLowBestPrice.setText(Utils.deletePointAfterToZero(f) + "万");
                        } else {
                            mHolder.mLowBestPrice.setText(Utils.deletePointAfterToZero(lLowPrice));
                        }
                        
                        String lPriceUnit = "";
                        // Unit codes 0, 12 and 24 map to per-person, half-day and day suffixes; 1
                        // and any unknown code fall through to per-hour.
                        switch (lData.getLowestPriceUnit()) {
                        case 0:
                            lPriceUnit = "/人";
                            break;
                        case 12:
                            lPriceUnit = "/半天";
                            break;
                        case 24:
                            lPriceUnit = "/天";
                            break;
                        case 1:
                        default:
                            lPriceUnit = "/小时";
                            break;
                        }
                        mHolder.mLowBestPriceUnit.setText(lPriceUnit);
                        mHolder.mLowBestPriceUnit.setVisibility(View.VISIBLE);
                        
                    }
                    
                    // The struck-through list price is shown only when both prices exist, the list
                    // price is non-zero and it exceeds the lowest price; otherwise it is hidden
                    // but keeps its layout space.
                    if (lData.getListPrice() == null || lData.getLowestPrice() == null || lData.getListPrice()==0 || lData.getListPrice() <= lData.getLowestPrice()) {
                        mHolder.mPrice.setVisibility(View.INVISIBLE);
                    } else { 
                        mHolder.mPrice.setVisibility(View.VISIBLE);
                        String lPriceHighUnit = "";
                        switch (lData.getListPriceUnit()) {
                        case 0:
                            lPriceHighUnit = "/人";
                            break;
                        case 12:
                            lPriceHighUnit = "/半天";
                            break;
                        case 24:
                            lPriceHighUnit = "/天";
                            break;
                        case 1:
                        default:
                            lPriceHighUnit = "/小时";
                            break;
                        }
                        
                        float lStrike = lData.getListPrice();
                        
                        if (lStrike > 10000) {
                            float f = lStrike / 10000;
                            mHolder.mPrice.setText(Utils.deletePointAfterToZero(f) + "万" + lPriceHighUnit);
                        } else {
                            mHolder.mPrice.setText(Utils.deletePointAfterToZero(lStrike) + lPriceHighUnit);
                        }

                        // setFlags replaces all paint flags, keeping anti-aliasing and adding
                        // strike-through.
                        mHolder.mPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    
                    String lPersonString = "";
                    if (lData.getSizeSqMeter() != null) {
                        // The area is truncated to an int before the text is built, for example
                        // 120.7 becomes "120平米起 ".
                        lPersonString = lData.getSizeSqMeter().intValue() + "平米起 ";
                    }
                    
                    String lheadStr = filtHeadCount(lData.getLowestHeadcount(), lData.getHighestHeadcount());
                    if (lheadStr != null) {
                        lPersonString = lPersonString + "  " + lheadStr;
                    }
                    
                    mHolder.mPersonNum.setText(lPersonString);
                    
                    Integer lDisTance = lData.getDistance();
                    String lStrDisTance = "";
                    if (lDisTance != null) {
                        // Integer division truncates: 1500 shows "1km", 2999 shows "2km", and
                        // exactly 1000 stays "1000m".
                        if (lDisTance > 1000) {
                            lStrDisTance = (lDisTance / 1000) + "km";
                        } else {
                            lStrDisTance = lDisTance + "m";
                        }
                    }
                    String lLocation = "距离场地";
                    mHolder.mLocation.setText(lLocation + lStrDisTance);
                    
                    // Tag icons are added as new child views each time, so the old ones must be
                    // cleared from a recycled row.
                    mHolder.mTag.removeAllViews();
                    
                    if(lData.getPlaceFacilityTags() != null && lData.getPlaceFacilityTags().length > 0){
                        int lCount = lData.getPlaceFacilityTags().length;
                        // At most five facility tags are shown; each tag name is looked up in
                        // PrefsUtils as an image URL, and tags with no value or a blank value are
                        // skipped.
                        if (lCount > 5) {
                            lCount = 5;
                        }
                        for (int i = 0; i < lCount; i++) {
                            String lUrl = PrefsUtils.getString(mContext, lData.getPlaceFacilityTags()[i]);
                            if(lUrl != null && lUrl.trim().length() >= 1){
                                ImageView lImageView = new ImageView(mContext);
                                // Each icon is 15dp square with an 8dp right margin, converted to
                                // pixels for this screen's density.
                                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(Utils.dip2px(mContext, 15), Utils.dip2px(mContext, 15));
                                lParams.rightMargin = Utils.dip2px(mContext, 8);
                                lImageView.setLayoutParams(lParams);
                                MainApplication.displayBitmap(lUrl, lImageView);
                                mHolder.mTag.addView(lImageView);
                            }
                        }
                    }
                }
            }
            return convertView;
        }
        
        private class ViewHolder {
            ImageView mImg;

            TextView mName;

            TextView mPersonNum;

            TextView mLocation;

            TextView mLowBestPrice;
            
            TextView mPrice;
            
            TextView mPriceStart;
            
            TextView mPriceEnd;
            
            TextView mLowBestPriceUnit;
            
            LinearLayout mTag;
        }
    }
    
    /**
     * Builds the headcount text from an optional range, or returns null when there is nothing to
     * show. With only one bound, a zero gives null, so (10, null) gives "10人 " and (0, null) gives
     * null. With both bounds, equal values give a single number, for example (10, 10) gives "10人
     * ", and different values give "5-20人 " for (5, 20); zero is not filtered in this case. Both
     * null gives null. intValue() compares the numbers themselves, because == on two Integer
     * objects would compare references.
     */
    private String filtHeadCount(Integer aLow, Integer aHigh){
        String lLowAndHignHeadStrng = null;
        if (aLow != null || aHigh != null) {
            if (aLow != null && aHigh == null) {
                if (aLow != 0) {
                    lLowAndHignHeadStrng = aLow + "人 ";
                }
            } else if (aHigh != null && aLow == null) {
                if (aHigh != 0) {
                    lLowAndHignHeadStrng = aHigh + "人 ";
                }
            } else {
                if (aLow.intValue() == aHigh.intValue()) {
                    lLowAndHignHeadStrng = aLow + "人 ";
                } else {
                    lLowAndHignHeadStrng = aLow + "-" + aHigh + "人 ";
                }
            }
        }
        return lLowAndHignHeadStrng;
    }
    
    /**
     * Created in onCreate; results reach the list through this handler, so list and adapter
     * updates run on the thread that created it.
     */
    private HandlerRecommendList mHandlerRecommendList = null;

    /**
     * 处理周边推荐列表请求结果
     */
    class HandlerRecommendList extends Handler {
        /**
         * The activity reference is only used as the context for error toasts.
         */
        private WeakReference<Activity> mOuter;

        public HandlerRecommendList(Activity activity) {
            mOuter = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity outer = mOuter.get();
            switch (msg.what) {
            case 1:
                // The list is created lazily on the first successful response.
                if (mRecommendListData == null) {
                    mRecommendListData = new ArrayList<PlaceInfo>();
                }
                
                // A refresh resets the end state and re-enables pull-to-load, then keeps every
                // non-null place from the response in server order.
                if (mRefresh) {
                    mList.stopRefresh();
                    mIsEnd = false;
                    mList.setPullLoadEnable(true);
                    mRecommendListData.clear();
                    PlaceInfo[] lPlace = mPlaceListRsp.getPlaces();
                    if (lPlace != null && lPlace.length > 0) {
                        for (int i = 0; i < lPlace.length; i++) {
                            if (lPlace[i] != null) {
                                mRecommendListData.add(lPlace[i]);
                            }
                        }
                    }
                } else {
                    mList.stopLoadMore();
                    // The append path keeps only places with a known distance under 5000. Each
                    // place also sets mIsEnd and the pull-to-load state, so the last place in the
                    // page decides their final values; an empty or null page always ends the list.
                    PlaceInfo[] lPlace = mPlaceListRsp.getPlaces();
                    if (lPlace != null && lPlace.length > 0) {
                        for (int i = 0; i < lPlace.length; i++) {
                            PlaceInfo lData = lPlace[i];
                            Integer lDisTance = lData.getDistance();
                            if (lDisTance != null && lDisTance < 5000) {
                                mRecommendListData.add(lPlace[i]);
                                mList.setPullLoadEnable(true);
                                mIsEnd = false;
                            } else {
                                mList.setPullLoadEnable(false);
                                mIsEnd = true;
                            }
                        }
                    } else {
                        mList.setPullLoadEnable(false);
                        mIsEnd = true;
                    }
                }
                
                // This runs after all merging so the adapter sees the final data and mIsEnd
                // together.
                mAdapter.notifyDataSetChanged();
                hideProgressDialog();
                break;
            case 2:
                hideProgressDialog();
                // Both indicators are stopped because the failed request could have come from
                // either gesture.
                mList.stopRefresh();
                mList.stopLoadMore();
                AppUtils.toastShort(outer, R.string.network_na);
                break;
            // Code 3 is a 200 response with no usable body, reported with a different message than
            // a network failure.
            case 3:
                hideProgressDialog();
                mList.stopRefresh();
                mList.stopLoadMore();
                AppUtils.toastShort(outer, R.string.response_error);
                break;
            default:
                break;
            }
        }
    }
}

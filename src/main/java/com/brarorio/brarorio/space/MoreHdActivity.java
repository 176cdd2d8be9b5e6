/*
 * Shows a paged, pull-to-refresh list of past events for the place id passed in the launching
 * intent. Each request sends placeId, offset and limit through SpaceHttpClient. The callback
 * stores the parsed response in a field and posts a message id to the handler. On the main thread
 * the handler either replaces the event array (refresh) or appends to it (load more), chosen by
 * the shared mRefresh flag that the list listener sets before each request. It then toggles
 * pull-to-load and redraws the list. Tapping a row's icon opens another screen with every image
 * URL and description of that event.
 */
package com.brarorio.brarorio.space;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.cycleviewpager.ADInfo;
import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.utils.Utils;
import com.brarorio.widget.XListView;

import flexjson.JSONDeserializer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MoreHdActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRAS_KEY_PLACE_ID = "place_id";
	
	private HandlerHistoryEventList mHandlerHistoryEventList;
	private String mPlaceID;
	private HistoryHdListAdapter mAdapter;
	private XListView mListView;
	private HistoryEvent[] mHistoryEventDatas;
	private HistoryEventListRsp mHistoryEventRsp;
	/**
	 * Offset sent with the next request: 0 for a refresh, otherwise the number of events already
	 * held.
	 */
	private int mCurrentOffSet = 0;
	/**
	 * Page size sent as the limit parameter.
	 */
	private final int mLimitPage = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_hd_layout);
		// Must exist before initView, because initView already starts a request whose callback
		// posts to this handler.
		mHandlerHistoryEventList = new HandlerHistoryEventList(this);
		mPlaceID = getIntent().getStringExtra(EXTRAS_KEY_PLACE_ID);
		initView();
	}

	private void initView() {
		TextView lCancel = (TextView) findViewById(R.id.cancel_finish);
		Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		lCancel.setTypeface(iconfont);
		lCancel.setOnClickListener(this);
		
		mListView = (XListView) findViewById(R.id.history_hd_list);
        mListView.setPullRefreshEnable(true);
        // Load-more stays off until the first response shows the server holds at least as many
        // events as are loaded.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new RefreshAndLoadMoew());
        
        mAdapter = new HistoryHdListAdapter();
        mListView.setAdapter(mAdapter);
        
        ArrayList<NameValuePair> lParams = new ArrayList<NameValuePair>();
		lParams.add(new BasicNameValuePair("placeId", mPlaceID));
		lParams.add(new BasicNameValuePair("offset", String.valueOf(mCurrentOffSet)));
		lParams.add(new BasicNameValuePair("limit", String.valueOf(mLimitPage)));
		getHistoryHdList(lParams);
	}
	
	private void getHistoryHdList(ArrayList<NameValuePair> params) {
		// The dialog is hidden at the top of the callback, so every outcome, including a null
		// response, closes it.
		showProgressDialog();
		SpaceHttpClient client = SpaceHttpClient.getInstance(mActivity);
		client.getHistoryHdListInfo(params, mCallBackHistoryList);
	}

	// message ids: 1 = list loaded, 2 = request failed, 3 = empty response
	RequestConstants.RequestRawResultCallback mCallBackHistoryList = new RequestConstants.RequestRawResultCallback() {
		@Override
		public void onRequestRawResult(EtResponse response) {
			hideProgressDialog();
			if (response == null) {
				Message msg = mHandlerHistoryEventList.obtainMessage(2);
				mHandlerHistoryEventList.sendMessage(msg);
				return;
			}
			if (response.getResponseCode() == HttpStatus.SC_OK) {
				String responseBody = response.getResponseBody();
				if (null != responseBody && responseBody.trim().length() > 0) {
					// Written on the callback thread before the message is sent; the handler reads
					// this field when case 1 runs.
					mHistoryEventRsp = new JSONDeserializer<HistoryEventListRsp>().deserialize(responseBody,HistoryEventListRsp.class);
					Message msg = mHandlerHistoryEventList.obtainMessage(1);
					mHandlerHistoryEventList.sendMessage(msg);
				}else{
					Message msg = mHandlerHistoryEventList.obtainMessage(3);
					mHandlerHistoryEventList.sendMessage(msg);
				}
			} else {
				Message msg = mHandlerHistoryEventList.obtainMessage(2);
				mHandlerHistoryEventList.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Only the toast context comes from the weak reference; the list, adapter and data fields are
	 * reached through the enclosing activity.
	 */
	class HandlerHistoryEventList extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerHistoryEventList(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity outer = mOuter.get();
			switch (msg.what) {
			case 1:
				if (mRefresh) {
					mListView.stopRefresh();
					mHistoryEventDatas = mHistoryEventRsp.getEvents();
					int lCountNumber = mHistoryEventRsp.getCount();
					// Example: count 45 with a first page of 20 events gives 45 >= 20, so
					// load-more is enabled.
					if (mHistoryEventDatas != null && lCountNumber >= mHistoryEventDatas.length) {
						mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
					}
				} else {
					mListView.stopLoadMore();
					HistoryEvent[] lData = mHistoryEventRsp.getEvents();
					// An empty page stops the spinner but skips the redraw and leaves the
					// load-more setting as it was.
					if (lData == null || lData.length < 1) {
						break;
					}
					// Safe to read the old array here because onLoadMore only issues a request
					// once it is non-null. Example: 20 held plus 20 new gives a 40-element array
					// with the new page at indices 20 to 39.
					HistoryEvent[] lTemp = new HistoryEvent[mHistoryEventDatas.length
							+ lData.length];
					System.arraycopy(mHistoryEventDatas, 0, lTemp, 0,
							mHistoryEventDatas.length);
					System.arraycopy(lData, 0, lTemp,
							mHistoryEventDatas.length, lData.length);
					mHistoryEventDatas = lTemp;
					int lCountNumber = mHistoryEventRsp.getCount();
					if (lCountNumber >= mHistoryEventDatas.length) {
						mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			// Case 3 is an OK status with an empty body, and case 2 is no response or a non-OK
			// status; both stop whichever indicator the current mode started.
			case 3:
				if (mRefresh) {
					mListView.stopRefresh();
				} else {
					mListView.stopLoadMore();
				}
				AppUtils.toastShort(outer, R.string.response_error);
				break;

			case 2:
				if (mRefresh) {
					mListView.stopRefresh();
				} else {
					mListView.stopLoadMore();
				}
				AppUtils.toastShort(outer, R.string.network_na);
				break;
			}
		}
	}
	
	class HistoryHdListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mHistoryEventDatas == null ? 0 : mHistoryEventDatas.length;
		}

		@Override
		public Object getItem(int position) {
			return mHistoryEventDatas == null ? null : mHistoryEventDatas[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycles a row only when it carries a holder; otherwise a fresh row is inflated and
			// tagged.
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.history_event_item, null);
				viewHolder.mIconImage = (ImageView) convertView.findViewById(R.id.img_icon);
				viewHolder.mEventName = (TextView) convertView.findViewById(R.id.event_name);
				viewHolder.mEventTime = (TextView) convertView.findViewById(R.id.event_time);
				viewHolder.mEventDes = (TextView) convertView.findViewById(R.id.event_des);
				convertView.setTag(viewHolder);
			}
			
			HistoryEvent lData = (HistoryEvent) getItem(position);
			if (lData != null) {
				final HistoryEventImage[] lEventImages = lData.getEventImages();
				// Only the first image is shown as the icon, but the click handler collects all of
				// them.
				if(lEventImages != null && lEventImages.length >= 1){
					viewHolder.mIconImage.setVisibility(View.VISIBLE);
					MainApplication.displayBitmap(lEventImages[0].getUrl(), viewHolder.mIconImage);
					viewHolder.mIconImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							String[] urls = null;
							String[] urls_des = null;
	                
	
						// Each call copies the array and adds one slot, so N images yield two
						// parallel arrays of length N, with null URLs or descriptions stored as
						// empty strings.
						for(int i = 0;i < lEventImages.length;i++){
							urls = addStringArray((String)lEventImages[i].getUrl() ,urls);
							urls_des = addStringArray(lEventImages[i].getDescription(), urls_des);
						
						}
					Intent intent = ActivityFactory.getActivity(22);
					intent.putExtra("space_image_url_list", urls);
					intent.putExtra("space_image_url_des_list", urls_des);
					UISwitcher.goForward(mActivity, intent);
					}
					});
				}else{
					viewHolder.mIconImage.setVisibility(View.GONE);
				}
				
				// Each text field is hidden when its value is null, and shown again otherwise, so
				// a recycled row never keeps stale text or visibility.
				if (lData.getEventName() == null) {
					viewHolder.mEventName.setVisibility(View.GONE);
				} else {
					viewHolder.mEventName.setVisibility(View.VISIBLE);
					viewHolder.mEventName.setText(lData.getEventName());
				}
				if (lData.getEventDate() == null) {
					viewHolder.mEventTime.setVisibility(View.GONE);
				} else {
					viewHolder.mEventTime.setVisibility(View.VISIBLE);
					viewHolder.mEventTime.setText(Utils.transformTime(lData.getEventDate().longValue()));
				}
				if (lData.getEventDesc() == null) {
					viewHolder.mEventDes.setVisibility(View.GONE);
				} else {
					viewHolder.mEventDes.setVisibility(View.VISIBLE);
					viewHolder.mEventDes.setText(lData.getEventDesc());
				}
			}
			return convertView;
		}

		class ViewHolder {
			ImageView mIconImage;
			TextView mEventName;
			TextView mEventTime;
			TextView mEventDes;
		}
	}
	
	/**
	 * Starts true so the first response from initView is handled as a refresh, replacing the
	 * array.
	 */
	private boolean mRefresh = true;
	class RefreshAndLoadMoew implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			// A refresh always restarts from the first page.
			mCurrentOffSet = 0;
			mRefresh = true;
			ArrayList<NameValuePair> lParams = new ArrayList<NameValuePair>();
			lParams.add(new BasicNameValuePair("placeId", mPlaceID));
			lParams.add(new BasicNameValuePair("offset", String.valueOf(mCurrentOffSet)));
			lParams.add(new BasicNameValuePair("limit", String.valueOf(mLimitPage)));
			getHistoryHdList(lParams);
		}

		@Override
		public void onLoadMore() {
			// Ignored until a first page has been loaded; the offset becomes the count already
			// held, e.g. 40 events held requests offset 40.
			if (mHistoryEventDatas != null) {
				mCurrentOffSet = mHistoryEventDatas.length;
				mRefresh = false;
				ArrayList<NameValuePair> lParams = new ArrayList<NameValuePair>();
				lParams.add(new BasicNameValuePair("placeId", mPlaceID));
				lParams.add(new BasicNameValuePair("offset",String.valueOf(mCurrentOffSet)));
				lParams.add(new BasicNameValuePair("limit",	String.valueOf(mLimitPage)));
				getHistoryHdList(lParams);
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.cancel_finish:
			finish();
			break;

		default:
			break;
		}
	}
	private List<ImageView> mViews;
	private List<ADInfo> mInfos;
	/**
	 * Pages a fixed list of ImageViews, loading each from the matching ADInfo URL when it is
	 * non-blank.
	 */
	private class ViewPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			ImageView v = mViews.get(position);
			// A view can have only one parent, and Android throws on adding a view that is still
			// attached, so it is detached first by clearing its old parent.
			if (v.getParent() != null) {
				ViewGroup lViewGroup = (ViewGroup) v.getParent();
				lViewGroup.removeAllViews();
			}
			if((mInfos.get(position).getUrl() != null) && (mInfos.get(position).getUrl().trim().length() > 0)){
				MainApplication.displayBitmap(mInfos.get(position).getUrl(), v);
			}
			
			container.addView(v);
			return v;
		}
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged
			// instead of keeping them.
			return POSITION_NONE;
		}
		
	}
	/**
	 * Returns a new array one longer with url_str at the end; a null or empty dstArray gives a
	 * one-element array, and a null url_str is stored as an empty string.
	 */
	private String[] addStringArray(String url_str,String[] dstArray)
	{
		if(url_str == null)
			url_str = "";
		String[] temp; 
		if(dstArray != null && dstArray.length >= 1){
			temp = new String[dstArray.length+1]; 
			System.arraycopy(dstArray, 0, temp, 0, dstArray.length);  
			temp[temp.length - 1] = url_str;
		}else{
			temp = new String[1];
			temp[0] = url_str;
		}
		
		return temp; 
	}

}

/*
 * Shows one venue's detail page and the actions a visitor can take from it. onCreate reads a place
 * id from intent extras or a url extra, builds the views, then requests the detail, the review
 * summary and the favorite state through SpaceHttpClient. Each request callback stores the
 * deserialized body in a field and posts a numbered message (1 success, 2 no response, 3 bad or
 * empty response, with small variations) to its own Handler subclass, which updates the views.
 * When the detail arrives, setPlaceData fills the banner, map, spaces, services, events and seller
 * sections, and a nearby-venue search with the place's coordinates feeds RecommendAdapter. Click
 * handlers open other screens through ActivityFactory, sending the user to login first where a
 * user is required, and onActivityResult resumes the pay flows after login.
 */
package com.brarorio.brarorio.space;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSON;
import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.cycleviewpager.ADInfo;
import com.brarorio.brarorio.cycleviewpager.CycleViewPager;
import com.brarorio.brarorio.cycleviewpager.ViewFactory;
import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.brarorio.webview.H5Constants;
import com.brarorio.baidumap.BaiduLBSHelper;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.share.ShareInfo;
import com.brarorio.share.WXShareManager;
import com.brarorio.utils.Utils;
import com.brarorio.utils.network.NetworkUtils;
import com.brarorio.widget.CustomDialog;
import com.brarorio.widget.ObservableScrollView;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import flexjson.JSONDeserializer;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The lint suppression covers the anonymous mHander below, which is an inner Handler and so keeps
 * a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class SpaceNativeDetailActivity extends BaseActivity implements
		OnClickListener {
	
	/**
	 * Copied into mPageTAG in onCreate, so the base class sees this class's simple name.
	 */
	private final String TAG = SpaceNativeDetailActivity.class.getSimpleName();

	private ObservableScrollView mScrollView;
	private CycleViewPager mCycleViewPager;
	/**
	 * mContentShowLinear becomes visible only after the detail response is applied.
	 * mRecommendListLay has its height scaled by the number of recommended rows.
	 */
	private LinearLayout mContentShowLinear, mRecommendListLay;
	/* 位置类型标签linear */
	private LinearLayout mPlaceTypeTagLin;
	/* 场地名称，商圈city */
	private TextView mPlaceName, mPlaceBussinessName;
	/* 场地地址，营业时间 */
	private TextView mPlaceAddress, mPlaceOpenTime;
	/* 卖家电话 */
	private TextView mPlaceSellerPhoneBottom;
	/* 卖家图标 */
	private ImageView mSellerIcon;
	/* 卖家名称,卖家简介 */
	private TextView mSellerName, mSellerTag;
	/* 无评论、有评论布局 */
	private LinearLayout mNoDicussLin, mHaveDicussLin;
	private RatingBar mRatingBar;
	/* 评论信息 */
	private ImageView mDicussImage;
	private TextView mDicussName, mDicussTime, mDicussContent;
	/* 全部评论 ，在线联系 */
	private Button mAllDicuss, mOnLineContact;
	/* 拨打电话图标 */
	private ImageView mCallPhone;
	/* 历史活动 展开更多 */
	private Button mMoreHistoryHd;
	/* 展示排列空间 */
	private LinearLayout mSpaceArray;
	/* 设施图标，服务说明 */
	private LinearLayout mPlaceServiceIcon, mPlaceServiceDes;
	/* 推荐场 */
	private ListView mRecommendList;
	/* 关于此场地视图 */
	private TextView mAboutThis;
	/**
	 * Shown only when the about text is cut off with an ellipsis, as decided by message 9000 in
	 * mHander.
	 */
	private Button mAboutThisBtn;

	/**
	 * Intent extra keys. The values are passed on to the recommended-venue and "other venues"
	 * screens, so the origin and title carry over from screen to screen.
	 */
	public final static String PLACE_FROM = "place_from";
	public final static String PLACE_TITLE = "place_title";
	
	/**
	 * Query pairs for the nearby search. getPlaceRecommendList appends to this list, and the
	 * "other venues" button serializes it with NetworkUtils.getParamsStrFromPairList.
	 */
	private ArrayList<NameValuePair> mUrlParams;
	
	private LinearLayout mHistoryEvent, mHistoryEventTitle;

	/**
	 * Set by mCallBackPlaceList. Most click handlers dereference it directly, so they expect the
	 * detail to have loaded first.
	 */
	private PlaceDetainInfoRsp mDetailInfo;
	/* 点赞 */
	private TextView mFavoriteNumber, mIconFondFavorite;
	/**
	 * Favorite count and current state. Both start at 0 and false, and setFavrity shows them.
	 */
	private int mFavorityNumber;
	/**
	 * setFavrity sets mFavoriteNewOrCancel to the opposite of mFavorite. HandlerFavrity uses it
	 * after a successful request to decide whether to add or subtract one.
	 */
	private boolean mFavorite, mFavoriteNewOrCancel;

	/* 开业时间装修时间 */
	private TextView mOpenSourceTime, mDecorateTime;

	/* 展示动画标题 */
	private TextView mTitleBgAnim;
	/* 保留一位小数 */
	private DecimalFormat mDfDoubleOne = new DecimalFormat("######0.0");

	// 预付
	private LinearLayout mFlexPayLin;
	private TextView mFlexPayDes;
	
	/**
	 * The phone number the call dialogs and pay screens use. setPlaceData picks the extension
	 * number first and the sales phone second. It stays null until the detail has loaded, or if
	 * neither number is present.
	 */
	private String mPlacePhone;

	/**
	 * A map from place id to favorite info. HandlerGetFavrity looks up the entry for mPlaceID.
	 */
	private PlaceIdIsFavoriteMap mFavoriteInfo;

	/* 推荐场地列表、评论概要 */
	private PlaceListRsp mPlaceListRsp;
	private ReviewSummaryRsp mReviewSummaryRsp;

	/* 推荐场列表 */
	private ArrayList<PlaceInfo> mRecommendListData;
	/**
	 * Created once the recommend list has data. Its rows index into mRecommendListData.
	 */
	private RecommendAdapter mRecommendAdapter;

	/**
	 * Comes from the place_id extra, or from the id parameter when a url extra is given. All three
	 * startup requests use it.
	 */
	private String mPlaceID;
	/**
	 * Request codes for logins started from this screen. onActivityResult uses them to resume flex
	 * pay or pay.
	 */
	public final static int REQUEST_FLEXPAY = 1, REQUEST_PAY = 2;
	
	/**
	 * One instance is shared by every SpaceWidget that setPlaceData adds to mSpaceArray.
	 */
	private SpaceOnclick Onclick;

	/**
	 * Handles only what 9000. The handler is passed to Utils.chechLoadOver after the about text is
	 * set. The message shows the "more" button when the description was truncated.
	 */
	Handler mHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 9000:
				Layout l = mAboutThis.getLayout();
				if(l != null){
					int lines = l.getLineCount();
					if(lines > 0){
						// An ellipsis count above zero on the last laid-out line means the text
						// was cut. For example, a three-line text box whose third line ends in "…"
						// makes the button visible.
						if(l.getEllipsisCount(lines - 1) > 0){
							mAboutThisBtn.setVisibility(View.VISIBLE);
						}else{
							mAboutThisBtn.setVisibility(View.GONE);
						}
					}
				}
				break;
			}
		}
	};
	/**
	 * The banner entries. With more than one image, the list holds the real images plus a copy of
	 * the last image in front and a copy of the first at the end. onImageClick strips these copies
	 * before opening the gallery.
	 */
	private List<ADInfo> mBannerInfos;

	/**
	 * A non-empty value switches the contact button to instant messaging. An empty or null value
	 * makes it open the phone dialog.
	 */
	private String mSpaceImId;
	
	private String mFrom;
	
	private String mTitle;

	
	/**
	 * 获取评论
	 */
	private HandlerReviewSummary mHandlerReviewSummary = null;
	/**
	 * Every branch posts to mHandlerReviewSummary, and that handler ignores the code. So success,
	 * a missing response and a bad response all end in setReviewSummary, which looks only at the
	 * stored mReviewSummaryRsp.
	 */
	RequestConstants.RequestRawResultCallback mCallBackReviewSummary = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse response) {
			if (response != null) {
				int lResponseCode = response.getResponseCode();
				if (lResponseCode == 200) {
					String lResultStr = response.getResponseBody();
					if (lResultStr != null && lResultStr.trim().length() > 0) {
						// If deserialization throws, no message is posted, and the review section
						// keeps whatever layout state it already had.
						try {
							mReviewSummaryRsp = new JSONDeserializer<ReviewSummaryRsp>()
									.deserialize(lResultStr,
											ReviewSummaryRsp.class);

							Message msg = mHandlerReviewSummary.obtainMessage(1);
							mHandlerReviewSummary.sendMessage(msg);
						} catch (Exception e) {
						}
					} else {
						// An empty body still posts 1. mReviewSummaryRsp is then unchanged, null
						// on a first load, so setReviewSummary shows the no-review layout.
						Message msg = mHandlerReviewSummary.obtainMessage(1);
						mHandlerReviewSummary.sendMessage(msg);
					}
				} else {
					Message msg = mHandlerReviewSummary.obtainMessage(3);
					mHandlerReviewSummary.sendMessage(msg);
				}
			} else {
				Message msg = mHandlerReviewSummary.obtainMessage(2);
				mHandlerReviewSummary.sendMessage(msg);
			}
		}
	};

	/**
	 * Runs on the looper of the thread that built it. onCreate builds it on the main thread, so
	 * setReviewSummary can touch views here.
	 */
	class HandlerReviewSummary extends Handler {

		private WeakReference<Activity> mOuter;

		public HandlerReviewSummary(Activity activity) {
			this.mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setReviewSummary();
		}
	}

	/**
	 * 获取收藏
	 */
	private HandlerGetFavrity mHandlerGetFavrity = null;
	/**
	 * An empty body and a non-200 code both post 3, and no response posts 2. HandlerGetFavrity
	 * acts only on 1, so failures leave the count at 0 and the icon unset.
	 */
	RequestConstants.RequestRawResultCallback mCallBackgetFavority = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse response) {
			if (response != null) {
				int lResponseCode = response.getResponseCode();
				if (lResponseCode == 200) {
					String lResultStr = response.getResponseBody();
					if (lResultStr != null && lResultStr.trim().length() > 0) {
						mFavoriteInfo = new JSONDeserializer<PlaceIdIsFavoriteMap>()
								.deserialize(lResultStr,
										PlaceIdIsFavoriteMap.class);
						Message msg = mHandlerGetFavrity.obtainMessage(1);
						mHandlerGetFavrity.sendMessage(msg);
					} else {
						Message msg = mHandlerGetFavrity.obtainMessage(3);
						mHandlerGetFavrity.sendMessage(msg);
					}
				} else {
					Message msg = mHandlerGetFavrity.obtainMessage(3);
					mHandlerGetFavrity.sendMessage(msg);
				}
			} else {
				Message msg = mHandlerGetFavrity.obtainMessage(2);
				mHandlerGetFavrity.sendMessage(msg);
			}
		}
	};

	/**
	 * Only a successful lookup updates the favorite views. Messages 2 and 3 are ignored without a
	 * toast.
	 */
	class HandlerGetFavrity extends Handler {

		private WeakReference<Activity> mOuter;

		public HandlerGetFavrity(Activity activity) {
			this.mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = mOuter.get();
			switch (msg.what) {
			case 1:
				// When the response has no map, the count and state keep their defaults, but
				// setFavrity still runs so the icon and number appear.
				if (mFavoriteInfo.getPlaceIdIsFavoriteMap() != null) {
					FavoriteInfo lInfo = mFavoriteInfo
							.getPlaceIdIsFavoriteMap().get(mPlaceID);
					mFavorityNumber = lInfo.getFavoritesCount();
					mFavorite = lInfo.getIsFavorite();
				}
				setFavrity();
				break;
			}
		}
	}

	/**
	 * 设置点赞
	 */
	private HandlerFavrity mHandlerFavrity = null;
	/**
	 * Only the status code matters here; the body is never read. On 200 the local count is
	 * adjusted instead of asking the server for it again.
	 */
	RequestConstants.RequestRawResultCallback mCallBackFavrity = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse response) {
			if (response != null) {
				int lResponseCode = response.getResponseCode();
				if (lResponseCode == 200) {
					Message msg = mHandlerFavrity.obtainMessage(1);
					mHandlerFavrity.sendMessage(msg);
				} else {
					Message msg = mHandlerFavrity.obtainMessage(3);
					mHandlerFavrity.sendMessage(msg);
				}
			} else {
				Message msg = mHandlerFavrity.obtainMessage(2);
				mHandlerFavrity.sendMessage(msg);
			}
		}
	};

	/**
	 * Each message hides the progress dialog that gotoFavority showed, then applies the result or
	 * shows a toast.
	 */
	class HandlerFavrity extends Handler {

		private WeakReference<Activity> mOuter;

		public HandlerFavrity(Activity activity) {
			this.mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			hideProgressDialog();
			Activity activity = mOuter.get();
			switch (msg.what) {
			case 1:
				// Example: a count of 12 with mFavoriteNewOrCancel true becomes 13 and the filled
				// icon. setFavrity then sets the flag to false, so the next tap sends a cancel.
				if (mFavoriteNewOrCancel) {
					mFavorityNumber += 1;
					mFavorite = true;
				} else {
					mFavorityNumber -= 1;
					mFavorite = false;
				}
				setFavrity();
				break;
			case 2:
				AppUtils.toastShort(activity, R.string.network_na);
				break;
			case 3:
				AppUtils.toastShort(activity, R.string.response_error);
				break;
			}
		}
	}

	/**
	 * 获取场地详情
	 */
	private HandlerPlaceDetail mHandlerPlaceDetail = null;
	/**
	 * The body goes into mDetailInfo before message 1 is posted. HandlerPlaceDetail reads the
	 * field and does not use the message contents.
	 */
	RequestConstants.RequestRawResultCallback mCallBackPlaceList = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse response) {
			if (response != null) {
				int lResponseCode = response.getResponseCode();
				if (lResponseCode == 200) {
					String lResultStr = response.getResponseBody();
					if (lResultStr != null && lResultStr.trim().length() > 0) {
						mDetailInfo = new JSONDeserializer<PlaceDetainInfoRsp>()
								.deserialize(lResultStr,
										PlaceDetainInfoRsp.class);

						Message msg = mHandlerPlaceDetail.obtainMessage(1);
						mHandlerPlaceDetail.sendMessage(msg);
					} else {
						Message msg = mHandlerPlaceDetail.obtainMessage(3);
						mHandlerPlaceDetail.sendMessage(msg);
					}
				} else {
					Message msg = mHandlerPlaceDetail.obtainMessage(3);
					mHandlerPlaceDetail.sendMessage(msg);
				}
			} else {
				Message msg = mHandlerPlaceDetail.obtainMessage(2);
				mHandlerPlaceDetail.sendMessage(msg);
			}
		}
	};

	/**
	 * On success, the progress dialog is left up. The recommend request started here closes it in
	 * HandlerRecommendList. The error cases close it themselves.
	 */
	class HandlerPlaceDetail extends Handler {

		private WeakReference<Activity> mOuter;

		public HandlerPlaceDetail(Activity activity) {
			this.mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = mOuter.get();
			switch (msg.what) {
			case 1:
				try {
					Double lLat = mDetailInfo.getGeoLatitude();
					Double lLong = mDetailInfo.getGeoLongitude();

					
					// The contact button label follows the sales IM id: "在线联系" when an id exists,
					// "电话预定" otherwise.
					mSpaceImId = mDetailInfo.getSales1ImId();
					if (!TextUtils.isEmpty(mSpaceImId)) {
						mOnLineContact.setText("在线联系");
					} else {
						mOnLineContact.setText("电话预定");
					}

					// The nearby search needs the coordinates, so it can only start once the
					// detail is known. It runs before setPlaceData fills the views.
					getPlaceRecommendList(lLat, lLong);
					setPlaceData();

					/* 显示所有内容 */
					mContentShowLinear.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					// Any exception while filling the views hides the whole content area and shows
					// a data-error toast, instead of leaving a half-filled page.
					mContentShowLinear.setVisibility(View.GONE);

					AppUtils.toastShort(activity, R.string.data_error);
				}
				break;
			case 2:
				hideProgressDialog();
				AppUtils.toastShort(activity, R.string.network_na);
				break;
			case 3:
				hideProgressDialog();
				AppUtils.toastShort(activity, R.string.response_error);
				break;
			}
		}
	}

	/**
	 * Its lifecycle is passed on from onResume, onPause and onDestroy.
	 */
	private MapView mMapView = null;

	/**
	 * 获取推荐场地
	 */
	RequestConstants.RequestRawResultCallback mCallBackRecommendList = new RequestConstants.RequestRawResultCallback() {

		// A missing response and a non-200 code both post 2, and an empty body posts 3. The
		// handler only hides the dialog for either one, so a failed search leaves the recommend
		// section as laid out.
		@Override
		public void onRequestRawResult(EtResponse response) {
			if (response != null) {
				int lResponseCode = response.getResponseCode();
				if (lResponseCode == 200) {
					String lResultStr = response.getResponseBody();
					if (lResultStr != null && lResultStr.trim().length() > 0) {
						mPlaceListRsp = new JSONDeserializer<PlaceListRsp>()
								.deserialize(lResultStr, PlaceListRsp.class);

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
	 * Assigned in onCreate before any request starts. The callbacks post to it without a null
	 * check.
	 */
	private HandlerRecommendList mHandlerRecommendList = null;

	/**
	 * Builds mRecommendListData from the nearby search and sizes the list container to fit it.
	 * Every message hides the progress dialog.
	 */
	class HandlerRecommendList extends Handler {

		private WeakReference<Activity> mOuter;

		public HandlerRecommendList(Activity activity) {
			this.mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = mOuter.get();
			switch (msg.what) {
			case 1:
				mRecommendListData = new ArrayList<PlaceInfo>();
				// More than one place is required because index 0 is never used.
				if (mPlaceListRsp != null && mPlaceListRsp.getPlaces() != null
						&& mPlaceListRsp.getPlaces().length > 1) {
					PlaceInfo[] lPlaceLists = mPlaceListRsp.getPlaces();
					// Only indices 1 to 3 are kept, and null entries are skipped. Example: six
					// places give entries 1, 2 and 3, and 4 and 5 are dropped, so the list holds
					// at most three rows.
					for (int i = 1; i < lPlaceLists.length; i++) {
						if (lPlaceLists[i] != null && i <= 3) {
							mRecommendListData.add(lPlaceLists[i]);
						}
					}

					// The container's height from the layout is used as one row's height and
					// multiplied by the number of rows. Example: 100 px with two rows gives 200
					// px, and the "other venues" button is hidden because there are fewer than
					// three.
					LinearLayout.LayoutParams linearParams = 
                            (LinearLayout.LayoutParams) mRecommendListLay.getLayoutParams();
					
					int listDataCount = mRecommendListData.size();
					if(listDataCount >= 3){
						linearParams.height *= 3;
					}else{
						linearParams.height *= listDataCount;
						mRecommendOther.setVisibility(View.GONE);
					}

					mRecommendListLay.setLayoutParams(linearParams);
					mRecommendAdapter = new RecommendAdapter();
					mRecommendList.setAdapter(mRecommendAdapter);
				} else {
					// With no usable results, the title, the "other" button and the list are all
					// hidden.
					mRecommendTitle.setVisibility(View.GONE);
					mRecommendOther.setVisibility(View.GONE);
					mRecommendListLay.setVisibility(View.GONE);
				}
				// Moves focus to the title divider, in touch mode too, after the list content is
				// in place.
				mTitleLine.setFocusable(true);
				mTitleLine.setFocusableInTouchMode(true);
				mTitleLine.requestFocus();
				mTitleLine.requestFocusFromTouch();

				// Closes the dialog shown by getPlaceDetailInfo when the detail loaded.
				hideProgressDialog();
				break;
			case 2:
				hideProgressDialog();
				break;
			case 3:
				hideProgressDialog();
				break;
			}
		}
	}

	private boolean mHistoryAnim = false;

	private WXShareManager mShareManager;
	/**
	 * Handles banner taps and page changes for the CycleViewPager that setPlaceData fills.
	 */
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// setPlaceData turns cycling on only when there is more than one image, so with a
			// single image a tap does nothing.
			if (mCycleViewPager.isCycle()) {
				//点击图片打点
				EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_detail_pic");
				AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event, "Detail_Pic");
				
				// Shifts the index down by one to match the gallery list built below, which drops
				// the leading copy.
				position = position - 1;
				String[] urls = null;
				String[] urls_des = null;
				// Example: three images give five banner entries. The loop takes indices 1 to 3,
				// which are the real images in order.
				if (mBannerInfos.size() > 1) {
					for (int i = 1; i < mBannerInfos.size() - 1; i++) {
						urls = addStringArray(mBannerInfos.get(i).getUrl(), urls);
						urls_des = addStringArray(mBannerInfos.get(i).getContent(), urls_des);
					}
				} else {
					urls = addStringArray(mBannerInfos.get(0).getUrl(), urls);
					urls_des = addStringArray(mBannerInfos.get(0).getContent(), urls_des);
				}

				// Opens the screen that ActivityFactory maps to 22, with parallel arrays of URLs
				// and descriptions and the start index.
				Intent intent = ActivityFactory.getActivity(22);
				intent.putExtra("space_image_url_list", urls);
				intent.putExtra("space_image_url_des_list", urls_des);
				intent.putExtra("space_image_url_index", position);
				UISwitcher.goForward(mActivity, intent);
			}
		}

		@Override
		public void onImageChange(int postion) {
			// setPlaceData leaves auto-advance off. The first page change turns it on with a 5000
			// ms interval.
			if (!mCycleViewPager.isWheel()) {
				mCycleViewPager.setWheel(true);
				mCycleViewPager.setTime(5000);
			}
		}
	};

	/**
	 * Returns a new array one element longer with the value at the end. A null value becomes "".
	 * Example: ["a"] plus null gives ["a", ""]. A null or empty destination gives a one-element
	 * array.
	 */
	private String[] addStringArray(String url_str, String[] dstArray) {
		
		if (null == url_str) url_str = "";
		
		if (dstArray == null || dstArray.length < 1) {
			return new String[]{url_str};
		} else {
			String[] temp = new String[dstArray.length + 1];
			System.arraycopy(dstArray, 0, temp, 0, dstArray.length);
			temp[temp.length - 1] = url_str;
			return temp;
		}
	}

	/**
	 * The order matters. The views must exist before the handlers can update them, and the
	 * handlers must exist before the three requests start, because the callbacks post to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		mCurrentPageTag = "s_place_detail";
		setContentView(R.layout.space_native_detail);

		
		// When a non-blank url extra is present, only parserUrl runs and the place_id, from and
		// title extras are ignored.
		String lURL = getIntent().getStringExtra("url");
		if(null == lURL || lURL.trim().length() < 1){
			mPlaceID = getIntent().getStringExtra("place_id");
			
			mFrom = getIntent().getStringExtra(PLACE_FROM);
			mTitle = getIntent().getStringExtra(PLACE_TITLE);
		}else{
			parserUrl(lURL);
		}

		initView();

		mHandlerPlaceDetail = new HandlerPlaceDetail(this);
		mHandlerReviewSummary = new HandlerReviewSummary(this);
		mHandlerFavrity = new HandlerFavrity(this);
		mHandlerGetFavrity = new HandlerGetFavrity(this);
		mHandlerRecommendList = new HandlerRecommendList(this);

		// The three requests start together and finish in any order. Each handler updates only its
		// own section.
		getPlaceDetailInfo(mPlaceID);
		getReviewSummaryInfo(mPlaceID);
		getFavorityInfo(mPlaceID);
		/**
		 * 微信分享
		 */
		mShareManager = new WXShareManager(mActivity);
		// The share manager is registered here, once per activity, before the share button can use
		// it.
		mShareManager.registerApp();
	}

	/**
	 * Reads from, title and id from the query part of a url. A blank url, a decode failure or a
	 * url with no query part returns without changing any field.
	 */
	private void parserUrl(String url) {
		if(null == url || url.trim().length() < 1){
			return;
		}
		
		String s = null;
		try {
			s = URLDecoder.decode(url, "UTF-8").toString();
		} catch (Exception e) {
			return;
		}
		
		// Element 1 of the split is parsed as the query string. A url with fewer than two parts
		// gives no pairs, and the method returns.
		String[] urls = NetworkUtils.url2StringArray(s);
		
		ArrayList<NameValuePair> mUrlParams = new ArrayList<NameValuePair>();
		if(urls.length > 1){
			mUrlParams = NetworkUtils.httpParam2NameValuePair(urls[1]);
		}
		if (null == mUrlParams || mUrlParams.size() < 1) return;
        
		// Empty values are ignored, and a later pair with the same name overwrites an earlier one.
		for (NameValuePair pair : mUrlParams) {
			if ("from".equals(pair.getName())) {
				String q = pair.getValue();
				if (null != q && q.length() > 0){
					mFrom = q;
				}
			}

			if ("title".equals(pair.getName())) {
				String q = pair.getValue();
				if (null != q && q.length() > 0){
					mTitle = q;
				}
			}

			if("id".equals(pair.getName())){
				String q = pair.getValue();
				if (null != q && q.length() > 0) {
					mPlaceID = q;
				}
			}
        }
	}
	
	/**
	 * Turns off the my-location layer that initView turned on, then destroys the map.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext = null;
		mMapView.getMap().setMyLocationEnabled(false);
		mMapView.onDestroy();
	}

	/**
	 * Resumes the map and logs a resume event for "s_place_detail".
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		EaEvent resumeE = AppUtils.getResumeEvent(mActivity, mCurrentPageTag);
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onResumeEvent(mActivity, resumeE);
	};

	/**
	 * Pauses the map, logs a pause event and saves this page's tag under the "lastPage"
	 * preference.
	 */
	@Override
	protected void onPause() {
        super.onPause();
        mMapView.onPause();
        EaEvent pauseE = AppUtils.getPauseEvent(mActivity, mCurrentPageTag);
        AnalyticsManager.getInstance(AppUtils.getAppContext()).onPauseEvent(mActivity, pauseE);
        PrefsUtils.putString(mActivity, "lastPage", mCurrentPageTag);
    }

	/* 设置点赞显示 */
	private void setFavrity() {
		// Shows the count and picks the empty or filled icon. It also sets mFavoriteNewOrCancel so
		// the next tap sends the opposite action.
		mFavoriteNumber.setText(String.valueOf(mFavorityNumber));
		if (!mFavorite) {
			mFavoriteNewOrCancel = true;
			mIconFondFavorite.setText(getResources().getString(
					R.string.iconfont_dz_empty));
		} else {
			mFavoriteNewOrCancel = false;
			mIconFondFavorite.setText(getResources().getString(
					R.string.iconfont_sold_xin));
		}
	}

	/* 设置评论 */
	private void setReviewSummary() {
		// The review layout appears only with a total count of at least one. Otherwise the
		// no-review layout shows, which is also the result when the response is null.
		if (mReviewSummaryRsp != null
				&& mReviewSummaryRsp.getTotalReviewCount() != null
				&& mReviewSummaryRsp.getTotalReviewCount() >= 1) {
			mNoDicussLin.setVisibility(View.GONE);
			mHaveDicussLin.setVisibility(View.VISIBLE);
			mRatingBar.setRating(mReviewSummaryRsp.getTotalScore());
			if (mReviewSummaryRsp.getReviewEntity() != null) {
				// Each part of the latest review is checked for null on its own. A missing part
				// leaves that view's text as it was.
				if (mReviewSummaryRsp.getReviewEntity().getAvartar() != null) {
					MainApplication.displayBitmap(mReviewSummaryRsp.getReviewEntity().getAvartar(), mDicussImage);
				}
				if (mReviewSummaryRsp.getReviewEntity().getNickName() != null) {
					mDicussName.setText(mReviewSummaryRsp.getReviewEntity().getNickName());
				}
				if (mReviewSummaryRsp.getReviewEntity().getPublishDate() != null) {
					mDicussTime.setText(Utils.transformTime(mReviewSummaryRsp.getReviewEntity().getPublishDate().longValue()));
				}
				if (mReviewSummaryRsp.getReviewEntity().getContent() != null) {
					mDicussContent.setText(mReviewSummaryRsp.getReviewEntity().getContent());
				}
			}
			// Example: a total of 7 gives "全部评论  (7)".
			mAllDicuss.setText("全部评论  (" + mReviewSummaryRsp.getTotalReviewCount().intValue() + ")");
		} else {
			mNoDicussLin.setVisibility(View.VISIBLE);
			mHaveDicussLin.setVisibility(View.GONE);
		}
	}

	/* 设置所有控件数据 */
	private void setPlaceData() {
		// Fills every detail section from mDetailInfo. Space widgets, facility icons, service rows
		// and event views are added to their containers. HandlerPlaceDetail calls it once for each
		// detail response.
		if (mDetailInfo != null) {
			PlaceImage[] lPlaceImage = mDetailInfo.getPlaceImages();
			if (lPlaceImage != null && lPlaceImage.length > 0) {
				mBannerInfos = new ArrayList<ADInfo>();

				List<ImageView> views = new ArrayList<ImageView>();
				// The loop builds length + 2 entries: the last image, then every image, then the
				// first image. Example: images A, B, C give C, A, B, C, A.
				if (lPlaceImage.length > 1) {
					int i;
					for (i = 0; i < lPlaceImage.length + 2; i++) {
						ADInfo info = new ADInfo();
						if (i == 0) {
							info.setUrl(lPlaceImage[lPlaceImage.length - 1].getUrl());
							info.setContent(lPlaceImage[lPlaceImage.length - 1].getDescription());
						} else if (i == lPlaceImage.length + 1) {
							info.setUrl(lPlaceImage[0].getUrl());
							info.setContent(lPlaceImage[0].getDescription());
						} else {
							info.setUrl(lPlaceImage[i - 1].getUrl());
							info.setContent(lPlaceImage[i - 1].getDescription());
						}
						mBannerInfos.add(info);
					}

					// One image view per entry, copies included, so three images give five views.
					for (i = 0; i < mBannerInfos.size(); i++) {
						views.add(ViewFactory.getImageView(this, mBannerInfos.get(i).getUrl()));
					}
					mCycleViewPager.setCycle(true);
					mCycleViewPager.setData(views, mBannerInfos, mAdCycleViewListener);
					mCycleViewPager.setWheel(false);
				} else {
					// A single image gets no copies, and cycling stays off.
					ADInfo info = new ADInfo();
					info.setUrl(lPlaceImage[lPlaceImage.length - 1].getUrl());
					info.setContent(lPlaceImage[lPlaceImage.length - 1].getDescription());
					mBannerInfos.add(info);
					for (int i = 0; i < mBannerInfos.size(); i++) {
						views.add(ViewFactory.getImageView(this, mBannerInfos.get(i).getUrl()));
					}
					mCycleViewPager.setCycle(false);
					mCycleViewPager.setData(views, mBannerInfos, mAdCycleViewListener);
					mCycleViewPager.setWheel(false);
				}
			} else {
				// With no images, the pager gets null data.
				mCycleViewPager.setData(null, null, null);
			}

			if (mDetailInfo.getFunctionalities() == null) {
				mPlaceTypeTagLin.setVisibility(View.GONE);
			} else {
				mPlaceTypeTagLin.setVisibility(View.VISIBLE);
				mPlaceTypeTagLin.removeAllViews();
				int lFunctionalitiesSize = mDetailInfo
						.getFunctionalities().length;
				// At most three tags are shown, in response order.
				if (lFunctionalitiesSize > 3) {
					lFunctionalitiesSize = 3;
				}
				for (int i = 0; i < lFunctionalitiesSize; i++) {
					TextView lTextView = new TextView(mContext);
					LinearLayout.LayoutParams lParams = 
	                        new LinearLayout.LayoutParams(
	                        ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					lParams.leftMargin = Utils.dip2px(mContext, 8);
					lTextView.setLayoutParams(lParams);
					lTextView.setTextColor(mContext.getResources().getColor(
							R.color.white));
					lTextView.setTextSize(Utils.sp2px(mContext, 4.0f));
					lTextView.setBackgroundResource(R.drawable.bg_functionalitie);
					// Each tag loses its last two characters. Example: "会议场地" shows as "会议".
					lTextView
							.setText(mDetailInfo.getFunctionalities()[i]
									.substring(
											0,
											mDetailInfo.getFunctionalities()[i]
													.length() - 2));
					lTextView.setPadding(Utils.dip2px(mContext, 8),
							Utils.dip2px(mContext, 4), Utils.dip2px(mContext, 8), 
							Utils.dip2px(mContext, 4));
					mPlaceTypeTagLin.addView(lTextView);
				}
			}

			if (mDetailInfo.getFullName() != null && mDetailInfo.getFullName().trim().length() >= 1) {
				mPlaceName.setVisibility(View.VISIBLE);
				mPlaceName.setText(mDetailInfo.getFullName());
			} else {
				mPlaceName.setVisibility(View.GONE);
			}
			
			// District and business district are joined with "•". Example: "A" and "B" give "A•B".
			// With only one, that one is shown, and with neither the view is hidden.
			String lBussinessAddress = "";
			if(mDetailInfo.getDistrict() != null){
				lBussinessAddress = mDetailInfo.getDistrict();
				if (mDetailInfo.getBusinessDistrict() != null) {
					lBussinessAddress += ("•" + mDetailInfo
							.getBusinessDistrict());
				}
			}else{
				if (mDetailInfo.getBusinessDistrict() != null) {
					lBussinessAddress =mDetailInfo
							.getBusinessDistrict();
				}
			}
			if(lBussinessAddress != null && lBussinessAddress.trim().length() >= 1){
				mPlaceBussinessName.setVisibility(View.VISIBLE);
				mPlaceBussinessName.setText(lBussinessAddress);
			}else{
				mPlaceBussinessName.setVisibility(View.GONE);
			}
			
			if (mDetailInfo.getAddress() != null && mDetailInfo.getAddress().trim().length() >= 1) {
				mPlaceAddress.setVisibility(View.VISIBLE);
				mPlaceAddress.setText(mDetailInfo.getAddress());
			} else {
				mPlaceAddress.setVisibility(View.GONE);
			}
			if (mDetailInfo.getOfficeHours() != null && mDetailInfo.getOfficeHours().trim().length() >= 1) {
				mPlaceOpenTime.setVisibility(View.VISIBLE);
				mPlaceOpenTime.setText("营业时间 " + mDetailInfo.getOfficeHours());
			} else {
				mPlaceOpenTime.setVisibility(View.GONE);
			}
			// The extension number wins when it is non-blank. Otherwise the sales phone is used.
			// When both are missing, mPlacePhone keeps its earlier value.
			String lPhoneNumber = mDetailInfo.getPhoneExtNum();
			if (lPhoneNumber != null && lPhoneNumber.trim().length() >= 1) {
				this.mPlacePhone = lPhoneNumber;
			} else if (mDetailInfo.getSales1PhoneNum() != null) {
				this.mPlacePhone = mDetailInfo.getSales1PhoneNum();
			}

			// The map is shown only when both coordinates exist. It is centred on the venue at
			// zoom 15, with a marker.
			if (mDetailInfo.getGeoLatitude() != null && mDetailInfo.getGeoLongitude() != null) {
				mMapView.setVisibility(View.VISIBLE);
				LatLng point = new LatLng(mDetailInfo.getGeoLatitude(),
						mDetailInfo.getGeoLongitude());
				// 构建Marker图标
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.ic_poi);
				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions option = new MarkerOptions().position(point)
						.icon(bitmap);
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(new MapStatus.Builder().target(point)
								.zoom(15.0f).build());
				mMapView.getMap().setMapStatus(mMapStatusUpdate);
				// 在地图上添加Marker，并显示
				mMapView.getMap().addOverlay(option);

				View view = LayoutInflater.from(mContext).inflate(
						R.layout.map_mark_item, null);
				view.setBackgroundResource(R.drawable.unlook);
				TextView lDesText = (TextView) view.findViewById(R.id.map_price);
				TextView lDesTag = (TextView) view.findViewById(R.id.price_tag);
				lDesTag.setVisibility(View.GONE);

				// The user's position comes from BaiduLBSHelper, and DistanceUtil returns the
				// distance in metres.
				LatLng lSelfPoint = new LatLng(BaiduLBSHelper.getLocation(
						mContext).getLatitude(), BaiduLBSHelper.getLocation(
						mContext).getLongitude());

				double lDiscusTance = DistanceUtil.getDistance(point,
						lSelfPoint);

				String lDisTanceStr = "";
				// Example: 1234.5 m shows "1.2公里" and 850 m shows "850.0米", because mDfDoubleOne
				// always keeps one decimal.
				if (lDiscusTance > 1000) {
					lDisTanceStr = mDfDoubleOne.format(lDiscusTance / 1000)
							+ "公里";
				} else {
					lDisTanceStr = mDfDoubleOne.format(lDiscusTance) + "米";
				}
				lDesText.setText("距您" + lDisTanceStr);

				// 在标记上方显示距离
				final InfoWindow mInfoWindow = new InfoWindow(view, point,
						-Utils.dip2px(mContext, 33));

				// The info window with the distance label is drawn 33 dp above the marker point,
				// so it sits over the marker.
				mMapView.getMap().showInfoWindow(mInfoWindow);
			} else {
				mMapView.setVisibility(View.GONE);
			}

			FlexPayRPInfo lFlexPayInfo = mDetailInfo.getFlexPayRP();
			if (lFlexPayInfo != null) {
				// The flex pay row appears only for the order type "FLEXPAY".
				if ("FLEXPAY".equals(lFlexPayInfo.getOrderType())) {
					mFlexPayLin.setVisibility(View.VISIBLE);
					mFlexPayDes.setText(lFlexPayInfo.getName());
				} else {
					mFlexPayLin.setVisibility(View.GONE);
				}
			} else {
				mFlexPayLin.setVisibility(View.GONE);
			}

			Spaceinfo[] lSpaces = mDetailInfo.getSpaces();
			if (lSpaces != null && lSpaces.length > 0) {
				
				// Counts the spaces that have at least one non-blank image URL, then decides
				// whether every widget shows images.
				boolean isShowSpaceImage = false;
				int lCount = 0;
				for (int i=0; i < lSpaces.length; i++){
					SpaceImage[] lSpaceImage = lSpaces[i].getSpaceImages();
					if ((null != lSpaceImage) && (lSpaceImage.length > 0)){
						boolean lURL = false;
						
						for(int j=0; j < lSpaceImage.length; j++){
							String url = lSpaceImage[j].getUrl();
					        if ((null != url) && (url.trim().length() >= 1)){
					        	lURL = true;
					        }
						}
						
						if (lURL) lCount++;
					}
				}
				if (lCount != 0){
					// Example: with 5 spaces, 5*2/3 is 3 in integer arithmetic. Three spaces with
					// images give v = 3, which is not below 3, so images show. Two give v = 2,
					// which hides them. All five give a remainder of 0, which shows them. No space
					// with images leaves them hidden.
					float v = lCount%lSpaces.length;
					if ((v < lSpaces.length*2/3) && (lCount%lSpaces.length != 0)) isShowSpaceImage = false;
					else isShowSpaceImage = true;
				}
				
				Onclick = new SpaceOnclick();
				for (int i = 0; i < lSpaces.length; i++) {
					SpaceWidget lSpaceWidget = new SpaceWidget(mContext, isShowSpaceImage);
					// Only the first widget gets true as the first argument of setData. All
					// widgets share the one SpaceOnclick.
					if (i == 0) {
						lSpaceWidget.setData(true, mDetailInfo.getId(),
								lSpaces[i], Onclick);
					} else {
						lSpaceWidget.setData(false, mDetailInfo.getId(),
								lSpaces[i], Onclick);
					}
					mSpaceArray.addView(lSpaceWidget);
				}
			}

			// Icon URLs are read from preferences keyed by the tag text. Tags with no stored URL
			// are skipped, though the container stays visible.
			String[] lFacilityTags = mDetailInfo.getPlaceFacilityTags();
			if (lFacilityTags != null && lFacilityTags.length > 0) {
				mPlaceServiceIcon.setVisibility(View.VISIBLE);
				for (int i = 0; i < lFacilityTags.length; i++) {
					String lUrl = PrefsUtils.getString(mContext,
							lFacilityTags[i]);
					if (lUrl != null && lUrl.trim().length() >= 1) {
						View view = LayoutInflater.from(mContext).inflate(
								R.layout.place_space_service_device, null);
						ImageView img = (ImageView) view
								.findViewById(R.id.service_device_icon);
						MainApplication.displayBitmap(lUrl, img);

						TextView txt = (TextView) view
								.findViewById(R.id.service_device_text);
						txt.setText(lFacilityTags[i]);

						mPlaceServiceIcon.addView(view);
					}
				}
			} else {
				mPlaceServiceIcon.setVisibility(View.GONE);
			}

			PlaceService[] lPlaceService = 
                    mDetailInfo.getPlaceServices();
			// Each service row shows "option - detail" when a detail name exists, and the price as
			// "¥" + price + "/" + unit. Example: 50 with unit 小时 gives "¥50/小时".
			if (lPlaceService != null && lPlaceService.length > 0) {
				mPlaceServiceDes.setVisibility(View.VISIBLE);
				for (int i = 0; i < lPlaceService.length; i++) {
					View view = LayoutInflater.from(mContext).inflate(
							R.layout.place_space_service_device_des, null);
					TextView lName = (TextView) view
							.findViewById(R.id.place_service_des_name);
					if (lPlaceService[i].getDetailName() != null
							&& lPlaceService[i].getDetailName().trim().length() >= 1) {
						lName.setText(lPlaceService[i].getOptionName() + " - "
								+ lPlaceService[i].getDetailName());
					} else {
						lName.setText(lPlaceService[i].getOptionName());
					}
					TextView lPrice = (TextView) view
							.findViewById(R.id.place_service_des_price);
					lPrice.setText("¥" + lPlaceService[i].getDetailPrice() + "/"
							+ lPlaceService[i].getDetailPriceUnit());

					mPlaceServiceDes.addView(view);
				}
			} else {
				mPlaceServiceDes.setVisibility(View.GONE);
			}

			final PlaceEvents[] lHistoryEvents = 
                    mDetailInfo.getEvents();
			// Only the first event is inflated. The "more" button appears when there are two or
			// more, and it opens the full event list.
			if (lHistoryEvents != null && lHistoryEvents.length > 0) {
				mHistoryEvent.setVisibility(View.VISIBLE);
				mHistoryEventTitle.setVisibility(View.VISIBLE);
				if (lHistoryEvents.length > 1) {
					mMoreHistoryHd.setVisibility(View.VISIBLE);
				} else {
					mMoreHistoryHd.setVisibility(View.GONE);
				}
				// 只展示第一个活动，其余通过"更多"查看
				int i = 0;
				if (i < lHistoryEvents.length) {
					View view = LayoutInflater.from(mContext).inflate(
							R.layout.detail_event_item, null);
					ImageView lIconImage = (ImageView) view
							.findViewById(R.id.img_icon);
					TextView lEventName = (TextView) view
							.findViewById(R.id.event_name);
					TextView lEventTime = (TextView) view
							.findViewById(R.id.event_time);
					TextView lEventDes = (TextView) view
							.findViewById(R.id.event_des);
					lEventName.setText(lHistoryEvents[i].getEventName());
					lEventTime.setText(Utils.transformTime(lHistoryEvents[i].getEventDate().longValue()));
					lEventDes.setText(lHistoryEvents[i].getEventDesc());
					
					if (lHistoryEvents[i].getEventImages() != null &&
							lHistoryEvents[i].getEventImages().length > 0) {
						MainApplication.displayBitmap(lHistoryEvents[i].getEventImages()[0].getUrl(), lIconImage);
					} else {
						lIconImage.setBackgroundResource(R.drawable.defult_image);
					}

					final PlaceEvents lPlaceEvent = lHistoryEvents[i];
					// Tapping the event opens the gallery with all its images. A null image array
					// does nothing.
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (lPlaceEvent.getEventImages() == null) return;
							
							String[] urls = null;
							String[] urls_des = null;
							for (int i = 0; i < lPlaceEvent.getEventImages().length; i++) {
								urls = addStringArray(lPlaceEvent.getEventImages()[i].getUrl(), urls);
								urls_des = addStringArray(lPlaceEvent.getEventImages()[i].getDescription(), urls_des);
							}
							
							// Both arrays are still null when the event's image array is empty, so
							// no gallery opens.
							if (urls == null || urls_des == null) return;
							
							Intent intent = ActivityFactory.getActivity(22);
							intent.putExtra("space_image_url_list", urls);
							intent.putExtra("space_image_url_des_list", urls_des);
							UISwitcher.goForward(mActivity, intent);
						}
					});

					mHistoryEvent.addView(view);
				}
			} else {
				mHistoryEventTitle.setVisibility(View.GONE);
				mHistoryEvent.setVisibility(View.GONE);
				mMoreHistoryHd.setVisibility(View.GONE);
			}

			// setReviewSummary also sets this rating bar, so the value shown comes from whichever
			// response is handled last.
			mRatingBar.setRating(0.0f);
			if (mDetailInfo.getReviewScore() == null) {
				mRatingBar.setRating(0.0f);
			} else {
				mRatingBar.setRating(mDetailInfo.getReviewScore().floatValue());
			}

			if (mDetailInfo.getOpenSinceDate() == null) {
				mOpenSourceTime.setVisibility(View.GONE);
			} else {
				mOpenSourceTime.setVisibility(View.VISIBLE);
				// Dates are formatted as "yyyy-MM" after a fixed label. The row is hidden when the
				// date is null.
				mOpenSourceTime.setText("开业时间  "
						+ Utils.transformTime(
						new SimpleDateFormat("yyyy-MM"),
						mDetailInfo.getOpenSinceDate()));
			}

			if (mDetailInfo.getRenovationDate() == null) {
				mDecorateTime.setVisibility(View.GONE);
			} else {
				mDecorateTime.setVisibility(View.VISIBLE);
				mDecorateTime.setText("装修时间  "
						+ Utils.transformTime(
						new SimpleDateFormat("yyyy-MM"),
						mDetailInfo.getRenovationDate()));
			}

			mAboutThis.setText(mDetailInfo.getShortDescription() == null ? 
                    "" : mDetailInfo.getShortDescription());
			
			// Sets the text first, then asks for the ellipsis check that ends in mHander's message
			// 9000.
			Utils.chechLoadOver(mAboutThis, mHander);

			String lSellerIcon = mDetailInfo.getSales1ImageUrl();
			if (lSellerIcon != null && lSellerIcon.trim().length() > 0) {
				ImageLoader.getInstance().displayImage(lSellerIcon,
						mSellerIcon);
			}
			// Falls back to "场地销售" when the sales name is null.
			mSellerName.setText(mDetailInfo.getSales1Name() == null ? "场地销售"
					: mDetailInfo.getSales1Name());
			if (mDetailInfo.getSales1Biography() == null) {
				mSellerTag.setVisibility(View.GONE);
			} else {
				mSellerTag.setVisibility(View.VISIBLE);
				mSellerTag.setText(mDetailInfo.getSales1Biography());
			}

			// The view's tag holds the raw number for the call dialog. The text shows a label,
			// with the comma in an extension number replaced by "转".
			String lPhoneNumberBottom = mDetailInfo.getPhoneExtNum();
			if (lPhoneNumberBottom != null && lPhoneNumberBottom.trim().length() >= 1) {
				mPlaceSellerPhoneBottom.setTag(lPhoneNumberBottom);
				lPhoneNumberBottom = "联系电话 " + lPhoneNumberBottom.replace(',', '转');
			} else if (mDetailInfo.getSales1PhoneNum() != null) {
				mPlaceSellerPhoneBottom.setTag(mDetailInfo.getSales1PhoneNum());
				lPhoneNumberBottom = "联系电话 " + mDetailInfo.getSales1PhoneNum();
			}
			
			if(lPhoneNumberBottom != null && lPhoneNumberBottom.trim().length() >= 1){
				mPlaceSellerPhoneBottom.setVisibility(View.VISIBLE);
				mPlaceSellerPhoneBottom.setText(lPhoneNumberBottom);
				SpannableStringBuilder builder =  new SpannableStringBuilder(lPhoneNumberBottom);
				int index1 = lPhoneNumberBottom.indexOf(" ");
				int index2 = lPhoneNumberBottom.indexOf("转");
				// Example: "联系电话 123,45" becomes "联系电话 123转45". index1 is 4 and index2 is 8, so
				// span 4 to 8 (" 123") uses main_hl_r and the rest is deep_gray. With no "转", the
				// whole text uses main_hl_r except characters 0 to 4.
				if(index2 != -1){
					mPlaceSellerPhoneBottom.setTextColor(getResources().getColor(R.color.deep_gray));
					ForegroundColorSpan greenSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_hl_r));
					builder.setSpan(greenSpan, +index1, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mPlaceSellerPhoneBottom.setText(builder);
				}else{
					mPlaceSellerPhoneBottom.setTextColor(getResources().getColor(R.color.main_hl_r));
					ForegroundColorSpan graySpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.deep_gray));
					builder.setSpan(graySpan, 0, index1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mPlaceSellerPhoneBottom.setText(builder);
				}
			}else{
				mPlaceSellerPhoneBottom.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取收藏信息
	 * 
	 * @param placeid
	 */
	private void getFavorityInfo(String placeid) {
		// Sends no progress dialog. The result arrives through mCallBackgetFavority.
		SpaceHttpClient client = SpaceHttpClient.getInstance(mActivity);
		client.getFavrity(placeid, mCallBackgetFavority);
	}

	/**
	 * 获取评论信息
	 * 
	 * @param placeid
	 */
	private void getReviewSummaryInfo(String placeid) {
		SpaceHttpClient client = SpaceHttpClient.getInstance(mActivity);
		client.getReviewSummaryInfo(placeid, mCallBackReviewSummary);
	}

	/**
	 * 获取场地详情
	 */
	private void getPlaceDetailInfo(String placeid) {
		// This dialog is closed by HandlerPlaceDetail on failure, or by HandlerRecommendList after
		// a success.
		showProgressDialog();
		SpaceHttpClient client = SpaceHttpClient.getInstance(mActivity);
		client.getPlaceDetailInfo(placeid, mCallBackPlaceList);
	}

	/**
	 * 设置点赞
	 */
	private void gotoFavority(String placeid, String placename, String state) {
		// The body is the Favority object serialized to JSON with status "NEW" or "CANCELL".
		// HandlerFavrity closes the dialog.
		showProgressDialog();
		Favority lRequest = new Favority();
		lRequest.setPlaceId(placeid);
		lRequest.setPlaceName(placename);
		lRequest.setStatus(state);
		String jsonReq = JSON.toJSONString(lRequest);

		SpaceHttpClient client = SpaceHttpClient.getInstance(mActivity);
		client.gotoFavrity(jsonReq, mCallBackFavrity);
	}

	private ImageView mMapSnapImage;

	private ImageView mShareTitle;

	private LinearLayout mRecommendTitle;
	private View mTitleLine;
	private Button mRecommendOther;
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		
		// Finds and wires every view. It must run before any handler message, since the handlers
		// assume these fields are set.
		mTitleLine = findViewById(R.id.v_title_line);
		mScrollView = (ObservableScrollView) findViewById(R.id.scroll_deatil_view);
		mScrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView,
			                    		int x, int y, int oldx, int oldy) {
				// Shows the title once the banner has scrolled completely off screen. Example:
				// with a banner height of 400, a top at -450 shows the title and a top at -300
				// hides it.
				if (mCycleViewPager.getViewPager() != null) {
					int[] location = new int[2];
					mCycleViewPager.getViewPager().getLocationOnScreen(location);
					
					int lPosition = location[1];
					if (lPosition > - mCycleViewPager.getViewPager().getHeight()) {
						setVisible(false);
					} else {
						setVisible(true);
					}	
				}		
			}
		});
		
		mTitleBgAnim = (TextView) findViewById(R.id.name_title);
		// The title starts transparent. setVisible fades it in and out.
		mTitleBgAnim.setAlpha(0f);
		mContentShowLinear = (LinearLayout) findViewById(R.id.content_detail_info);
		// The banner pager is a fragment declared in the layout, found through the fragment
		// manager.
		mCycleViewPager = (CycleViewPager) getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);

		mPlaceTypeTagLin = (LinearLayout) findViewById(R.id.lin_functionalities);
		/* 获取预付情况 */
		mFlexPayLin = (LinearLayout) findViewById(R.id.flexPay_linear);
		mFlexPayDes = (TextView) findViewById(R.id.flex_pay_des);

		mPlaceName = (TextView) findViewById(R.id.place_full_name);
		mPlaceBussinessName = (TextView) findViewById(R.id.place_bussiness_address);
		mPlaceAddress = (TextView) findViewById(R.id.place_address);
		mPlaceOpenTime = (TextView) findViewById(R.id.place_open_time);

		/* 卖家电话 */
		mPlaceSellerPhoneBottom = (TextView) findViewById(R.id.seller_phone);
		// Uses the raw number stored as this view's tag by setPlaceData, not the displayed text.
		mPlaceSellerPhoneBottom.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//拨打电话打点
				EaEvent eventShare = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_detail_call");
				AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventShare, "Detail_call");
				
				String lTag =  
                        (String) mPlaceSellerPhoneBottom.getTag();
				AppUtils.showCallPhoneDialog(mActivity,
						mActivity.getResources().getString(R.string.phone_call_title), 
                        lTag);
			}
		});

		mRecommendTitle = (LinearLayout) findViewById(R.id.ll_recommend_title);
		mRecommendOther = (Button) findViewById(R.id.btn_recommend_other);
		// Opens the list screen for 158 with the nearby-search pairs serialized as a string, plus
		// the origin and title extras.
		mRecommendOther.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = ActivityFactory.getActivity(158);
				String lRequest = NetworkUtils.getParamsStrFromPairList(mUrlParams);
				intent.putExtra("recommend_request_data", lRequest);
				intent.putExtra(PLACE_FROM, mFrom);
				intent.putExtra(PLACE_TITLE, mTitle);
				
				UISwitcher.goForward(mActivity, intent);
			}
		});
		
		mRecommendListLay = (LinearLayout) findViewById(R.id.ll_list_lay);
		mRecommendList = (ListView) findViewById(R.id.lv_recommend_list);
		/* 推荐场列表 */
		mRecommendList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mRecommendListData, the same list the adapter draws.
				PlaceInfo lPlace = mRecommendListData.get(position);
				Intent intent = ActivityFactory.getActivity(12);
				intent.putExtra("place_id", lPlace.getId());
				intent.putExtra("place_name", lPlace.getFullName());
				intent.putExtra(PLACE_FROM, mFrom);
				intent.putExtra(PLACE_TITLE, mTitle);
				UISwitcher.goForward(mActivity, intent);
			}
		});

		mMapView = (MapView) findViewById(R.id.id_bmapView);
		mMapSnapImage = (ImageView) findViewById(R.id.map_snap);
		mMapView.getMap().setMyLocationEnabled(true);

		// 隐藏缩放按钮
		int childCount = mMapView.getChildCount();
		// Hides the first ZoomControls child of the map view, if there is one.
		View zoom = null;
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		if(zoom != null){
			zoom.setVisibility(View.GONE);
		}

		//判断是否为点击事件
		View mapView = mMapView.getChildAt(0);
		// The touch listener goes on the map's first child, which receives the gestures.
		mapView.setOnTouchListener(new OnTouchListener() {
			
			float lActionDowX = 0f;
			float lActionDowY = 0f;
			float lActionCurrentX = 0f;
			float lActionCurrentY = 0f;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On release, a gesture that moved less than 5 pixels on each axis since the down
				// event counts as a tap. A tap logs the event and opens the map screen with the
				// venue's name, address and coordinates.
				if(event.getAction() == MotionEvent.ACTION_UP){
					mScrollView.requestDisallowInterceptTouchEvent(false);
					if(Math.abs(lActionDowX - lActionCurrentX) < 5
							&& Math.abs(lActionDowY - lActionCurrentY) < 5){
						//场地地图点击打点
						EaEvent eventMap = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_detail_map");
						AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventMap, "Detail_Map");
						
						Intent intent = ActivityFactory.getActivity(16);
						intent.putExtra("title", mDetailInfo.getFullName());
						intent.putExtra("content", mDetailInfo.getAddress());
						intent.putExtra("latitude",mDetailInfo.getGeoLatitude().toString());
						intent.putExtra("longitude",mDetailInfo.getGeoLongitude().toString());
						UISwitcher.goForward(mActivity,intent);
					}
				} else{
					// While a finger is down, the scroll view is told not to intercept, so
					// dragging pans the map instead of scrolling the page. On release,
					// interception is allowed again.
					mScrollView.requestDisallowInterceptTouchEvent(true);//父view不拦截事件
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						lActionDowX = event.getX();
						lActionDowY = event.getY();
					}else{
						lActionCurrentX = event.getX();
						lActionCurrentY = event.getY();
					}
				}
				// Returning false lets the map keep handling the same events.
				return false;
			}
		});

		/* 预付情况 */
		Button lPreBuyer = (Button) findViewById(R.id.pre_buyer_money);
		lPreBuyer.setOnClickListener(this);
		mSpaceArray = (LinearLayout) findViewById(R.id.place_spaces);
		mPlaceServiceIcon = (LinearLayout) findViewById(R.id.place_space_service_icon);
		mPlaceServiceDes = (LinearLayout) findViewById(R.id.place_space_service_des);
		Button lAllDevice = (Button) findViewById(R.id.all_device_btn);
		lAllDevice.setOnClickListener(this);
		
		/* 历史活动模块 */
		mHistoryEvent = (LinearLayout) findViewById(R.id.place_history_event);
		mMoreHistoryHd = (Button) findViewById(R.id.history_hd_more);
		mHistoryEventTitle = (LinearLayout) findViewById(R.id.place_history_event_title);
		mMoreHistoryHd.setOnClickListener(this);

		mOpenSourceTime = (TextView) findViewById(R.id.open_source_time);
		mDecorateTime = (TextView) findViewById(R.id.decorate_time);

		mAboutThis = (TextView) findViewById(R.id.about_this_des);
		mAboutThisBtn = (Button) findViewById(R.id.about_this_des_more); 
		mAboutThisBtn.setOnClickListener(this);
		/* 卖家 */
		mSellerIcon = (ImageView) findViewById(R.id.seller_icon);
		mSellerName = (TextView) findViewById(R.id.seller_name);
		mSellerTag = (TextView) findViewById(R.id.seller_tag);
		/* 顶部标题栏 */
		ImageView lBackTitle = (ImageView) findViewById(R.id.back_title);
		lBackTitle.setOnClickListener(this);
		mShareTitle = (ImageView) findViewById(R.id.share_title);
		mShareTitle.setOnClickListener(this);
		mCallPhone = (ImageView) findViewById(R.id.call_phone);
		mCallPhone.setOnClickListener(this);

		mFavoriteNumber = (TextView) findViewById(R.id.place_dz_number);

		// The icon font is loaded once and applied to the favorite icon and the send-review icon.
		Typeface iconfont = Typeface.createFromAsset(
				getAssets(), "iconfont/iconfont.ttf");
		mIconFondFavorite = (TextView) findViewById(R.id.favorite_iconfont);
		mIconFondFavorite.setTypeface(iconfont);
		mIconFondFavorite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//场地详情点赞
				EaEvent eventDz = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_detail_support");
				AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventDz, "Detail_support");
				
				// With no logged-in user, the tap opens login instead of sending a request.
				User u = UserManager.getInstance().getUser();
				if (u != null) {
					// Cancelling needs confirmation in a dialog. Adding a favorite is sent
					// straight away.
					if (mFavorite) {
						AppUtils.showCancelFavorityDialog(SpaceNativeDetailActivity.this.mActivity,
										"是否取消点赞",
										"是否确定取消当前的点赞",
										new CustomDialog.onClickDialog() {
											@Override
											public void callOk() {
												gotoFavority(mDetailInfo.getId(), 
														mDetailInfo.getFullName(), "CANCELL");
											}
										});
					} else {
						gotoFavority(mDetailInfo.getId(),
								mDetailInfo.getFullName(), "NEW");
					}

				} else {
					Intent intent = ActivityFactory.getActivity(2);
					UISwitcher.goForward((Activity) mContext, intent);
				}
			}
		});

		mOnLineContact = (Button) findViewById(R.id.online_contact);
		mOnLineContact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//点击IM即时通讯
				EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_detail_im");
				AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event, "Detail_IM");
				
					// A non-empty IM id opens messaging. Otherwise the call dialog opens with
					// mPlacePhone.
					if(!TextUtils.isEmpty(mSpaceImId)){
						onCallIM();
					}else{
						
						AppUtils.showCallPhoneDialog(mActivity,
								mActivity.getResources().getString(R.string.phone_call_title), mPlacePhone);
						
					}
			}
		});

		Button lPhoneCall = (Button) findViewById(R.id.phone_call);
		lPhoneCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the inquiry screen for 156 with no space selected. Facility tags are
				// joined with no separator, so ["WiFi","投影"] becomes "WiFi投影".
				if (mDetailInfo != null) {
					Intent intent = ActivityFactory.getActivity(156);
					Spaceinfo lSpacesInfo = null;
					intent.putExtra("is_batch_inquiry", false);
					intent.putExtra("spaceData", lSpacesInfo);

					intent.putExtra("fullName", mDetailInfo.getFullName());
					intent.putExtra("fullId", mDetailInfo.getId());
					String[] lTagList = mDetailInfo.getPlaceFacilityTags();
					String lTagString = "";
					if (lTagList != null) {
						for (String lTag : lTagList) {
							lTagString += lTag;
						}
					}
					intent.putExtra("spaceTag", lTagString);
					intent.putExtra("spaceRpId", "");
					UISwitcher.goForward(mActivity, intent);
				}
			}
		});

		/* 评论 */
		mNoDicussLin = (LinearLayout) findViewById(R.id.no_discuss_linearlayout);
		LinearLayout lNoSendDicuss = (LinearLayout) findViewById(R.id.no_send_discuss);
		lNoSendDicuss.setOnClickListener(this);
		mHaveDicussLin = (LinearLayout) findViewById(R.id.discuss_linearlayout);
		/* 评分,头像，昵称，时间，内容 */
		mRatingBar = (RatingBar) findViewById(R.id.detail_ratingBar);
		mDicussImage = (ImageView) findViewById(R.id.head_image);
		mDicussName = (TextView) findViewById(R.id.discuss_name);
		mDicussTime = (TextView) findViewById(R.id.discuss_time);
		mDicussContent = (TextView) findViewById(R.id.discuss_content);
		mAllDicuss = (Button) findViewById(R.id.all_dicuss);
		mAllDicuss.setOnClickListener(this);
		/* 发表评论 */
		LinearLayout lSendDicuss = (LinearLayout) findViewById(R.id.send_discuss);
		lSendDicuss.setOnClickListener(this);
		TextView lIconFontImage = (TextView) findViewById(R.id.send_dicuss_image);
		lIconFontImage.setTypeface(iconfont);
	}
	
	/**
	 * Fades the title text in or out over 1000 ms when the scroll listener reports a change.
	 * mHistoryAnim records the current state, so repeated calls with the same value start no new
	 * animation.
	 */
	@Override
	public void setVisible(boolean v) {
		
		if (v) {
			if (!mHistoryAnim) {
				mTitleBgAnim.setVisibility(View.VISIBLE);
				mTitleBgAnim.setText(mDetailInfo.getFullName());
				mTitleBgAnim.setAlpha(0f);
				// The animated property name has no setter on TextView. The alpha is applied by
				// the update listener, which copies the animated value onto the view.
				ObjectAnimator anim = ObjectAnimator.ofFloat(mTitleBgAnim, "zhy",
						0.0f, 1.0f).setDuration(1000);
				anim.start();
				anim.addUpdateListener(new AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float cVal = (Float) animation.getAnimatedValue();
						mTitleBgAnim.setAlpha(cVal);
					}
				}); 
				mHistoryAnim = true;
			}
		}else {
			if (mHistoryAnim) {
				ObjectAnimator anim = ObjectAnimator.ofFloat(mTitleBgAnim, "zhy",
						1.0f, 0.0f).setDuration(1000);
				anim.start();
				anim.addUpdateListener(new AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float cVal = (Float) animation.getAnimatedValue();
						mTitleBgAnim.setAlpha(cVal);
					}
				}); 
				// The text is cleared as soon as the fade-out starts, while the alpha is still
				// changing.
				mTitleBgAnim.setText("");
				mHistoryAnim = false;
			}
		}
	}

	/**
	 * 启动IM 界面
	 */
	public void onCallIM() {
		// With no user, it opens login with from 5 and the chat details, so login can carry them
		// forward. With a user, it opens the chat screen for 51 directly.
		if (mDetailInfo != null) {
			User us = UserManager.getInstance().getUser();
			if (us == null) {
				Intent intent = ActivityFactory.getActivity(2);
				intent.putExtra("from", 5);
				intent.putExtra("userId", mDetailInfo.getSales1ImId());
				intent.putExtra("userName", mDetailInfo.getSales1Name());
				intent.putExtra("placeName", mDetailInfo.getFullName());
				UISwitcher.goForward((Activity) mContext, intent);
			} else {
				Intent intent = ActivityFactory.getActivity(51);
				intent.putExtra("userId", mDetailInfo.getSales1ImId());
				intent.putExtra("userName", mDetailInfo.getSales1Name());
				intent.putExtra("placeName", mDetailInfo.getFullName());
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * resultCode is not checked. Only whether a user is now logged in decides whether flex pay or
	 * pay goes ahead.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_FLEXPAY:
				User us = UserManager.getInstance().getUser();
				if (us != null) {
					gotoFlexPay();
				}
				break;
				
			case REQUEST_PAY:
				User us_pay = UserManager.getInstance().getUser();
				if (us_pay != null) {
					// Reads the type, space id and rate plan id from the returned data.
					// OnClickQueryPrice put these on the login intent.
					String type = data.getStringExtra("type");
					String spaceid = data.getStringExtra("spaceid");
					String rpid = data.getStringExtra("rpid");
					gotoPay(type, spaceid, rpid);
				}
				break;
		}
	}

	/* 跳转支付页面 */
	private void gotoPay(String type, String spaceid, String rpid) {
		// Always starts the pay screen for 155 with the place extras. Space and rate plan extras
		// are added only when their ids are found in mDetailInfo.
		Intent intent = ActivityFactory.getActivity(155);
		intent.putExtra("place_id", mDetailInfo.getId());
		intent.putExtra("placeName", mDetailInfo.getFullName());
		intent.putExtra("place_phone", mPlacePhone);
		intent.putExtra("order_tg_rule", mDetailInfo.getRefundChangePolicy());
		intent.putExtra("order_type", type);

		Spaceinfo[] lSpaceInfos = mDetailInfo.getSpaces();
		if (lSpaceInfos != null && lSpaceInfos.length > 0) {
			int i = 0;
			boolean lFond = false;
			// The loop index stays on the matching space after the break and is used below.
			for (; i < lSpaceInfos.length; i++) {
				if (lSpaceInfos[i].getId().equals(spaceid)) {
					lFond = true;
					break;
				}
			}
			if(lFond){
				intent.putExtra("spaceName", lSpaceInfos[i].getFullName());
				intent.putExtra("space_id", lSpaceInfos[i].getId());
				if(lSpaceInfos[i].getSpaceImages() != null && lSpaceInfos[i].getSpaceImages().length > 0){
					intent.putExtra("placeUrl", lSpaceInfos[i].getSpaceImages()[0].getUrl());
				}
				String lSpaceDes = "";
				// Example: 200 m², 100 people, a height and pillar "Y" build "200平米 容纳100人 …米高
				// 有柱". The height uses Utils.deletePointAfterToZero. An empty result is not sent.
				if(lSpaceInfos[i].getSizeSqMeter() != null){
					lSpaceDes += lSpaceInfos[i].getSizeSqMeter().intValue()
							+ "平米 ";
				}
				if(lSpaceInfos[i].getSizeHeadcount() != null){
					lSpaceDes += ("容纳" + lSpaceInfos[i].getSizeHeadcount().intValue()
							+ "人" + " ");
				}
				if(lSpaceInfos[i].getHeightMeter() != null){
					lSpaceDes += (Utils.deletePointAfterToZero(lSpaceInfos[i].getHeightMeter()) 
							+ "米高 ");
				}
				if(lSpaceInfos[i].getHasPillar() != null){
					lSpaceDes += (lSpaceInfos[i].getHasPillar().equals("Y") ? 
                            "有柱" : "无柱");
				}
				if(lSpaceDes.trim().length() > 0){
					intent.putExtra("space_des", lSpaceDes);
				}

				SpaceRpInfo[] lRpInfos = lSpaceInfos[i].getRatePlans();
				if (lRpInfos != null && lRpInfos.length > 0) {
					int j = 0;
					boolean lFondRp = false;

					// The rate plan is matched by id within the chosen space only.
					for (; j < lRpInfos.length; j++) {
						if ((lRpInfos[j].getId()).equals(rpid)) {
							lFondRp = true;
							break;
						}
					}
					if (lFondRp) {
						intent.putExtra("rp_id", lRpInfos[j].getId());
						intent.putExtra("order_sub_type",
								lRpInfos[j].getOrderSubtype());
						intent.putExtra("order_out_price",
								lRpInfos[j].getOurPrice());
						intent.putExtra("order_deposit_price",
								lRpInfos[j].getDepositPrice());
						intent.putExtra("order_price_unit",
								lRpInfos[j].getPriceUnit());
						if(lRpInfos[j].getName() != null && lRpInfos[j].getName().trim().length() > 0){
							intent.putExtra("rpName", lRpInfos[j].getName());
						}
					}
				}
			}
		}
		mActivity.startActivity(intent);
	}

	private void gotoFlexPay() {
		// Sends the flex pay rate plan id and parallel arrays of space names and ids, so element i
		// of each belongs to the same space.
		Intent intentRandom = ActivityFactory.getActivity(154);
		intentRandom.putExtra("placeName", mDetailInfo.getFullName());
		intentRandom.putExtra("place_id", mDetailInfo.getId());
		intentRandom.putExtra("place_phone", mPlacePhone);
		intentRandom.putExtra("order_tg_rule", mDetailInfo.getRefundChangePolicy());

		intentRandom.putExtra("rp_id", mDetailInfo.getFlexPayRP().getId());
		Spaceinfo[] lSpaceInfo = mDetailInfo.getSpaces();
		if (lSpaceInfo != null && lSpaceInfo.length > 0) {
			String[] lSpaceNames = new String[lSpaceInfo.length];
			String[] lSpaceIds = new String[lSpaceInfo.length];
			for (int i = 0; i < lSpaceNames.length; i++) {
				lSpaceNames[i] = lSpaceInfo[i].getFullName();
				lSpaceIds[i] = lSpaceInfo[i].getId();
			}
			intentRandom.putExtra("space_list", lSpaceNames);
			intentRandom.putExtra("space_id_list", lSpaceIds);
		}

		UISwitcher.goForward(mActivity, intentRandom);
	}

	@Override
	public void onClick(View v) {
		// Dispatches the clicks for every view that registered this activity as its listener in
		// initView.
		switch (v.getId()) {
		case R.id.pre_buyer_money:
			/* 进行定金支付 */
			//计算预付定金点击打点
			EaEvent eventBuyerMoney = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_detail_flexpay");
			AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventBuyerMoney, "Detail_Flexpay");
			
			// A logged-out user goes to login with from 7. onActivityResult then continues into
			// gotoFlexPay through REQUEST_FLEXPAY.
			User us = UserManager.getInstance().getUser();
			if (us != null) {
				gotoFlexPay();
			} else {
				Intent intent = ActivityFactory.getActivity(2);
				intent.putExtra("from", 7);
				mActivity.startActivityForResult(intent, REQUEST_FLEXPAY);
			}
			break;

		case R.id.all_device_btn:
			//点击所有设施打点
			EaEvent eventAllDevice = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_detail_facility");
			AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventAllDevice, "Detail_facility");
			
			// The current time in milliseconds is appended, so each opening builds a distinct URL.
			String urlDevice  = "app://#/detail-facilities/?etPage=detailFacilities&etTransition=pop"
					+"&id="+mDetailInfo.getId()+"&t="+System.currentTimeMillis();
			
			Intent intentDevice = ActivityFactory.getActivity(64);
			intentDevice.putExtra("url", H5Constants.getNewUrl(urlDevice));
			intentDevice.putExtra("no_title_tag", true);
			mActivity.startActivity(intentDevice);
			break;

		case R.id.history_hd_more:
			//所有活动打点
			EaEvent eventMoreHD = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_detail_moreevents");
			AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventMoreHD, "Detail_moreevents");
			
			Intent intentMoreEvent = ActivityFactory.getActivity(65);
			intentMoreEvent.putExtra("place_id", mDetailInfo.getId());
			mActivity.startActivity(intentMoreEvent);
			break;
			
		case R.id.no_send_discuss:
		case R.id.send_discuss:
			
			// Logged-in users open the review editor for 52. Others open login with from 6. Both
			// get the same place and space extras.
			Intent intentDiscuss;
			User s_u = UserManager.getInstance().getUser();
			if (s_u != null) {
				//发表评论打点
				EaEvent eventSendDicuss = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_detail_sendreview");
				AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventSendDicuss, "Detail_Sendreview");
				
				intentDiscuss = ActivityFactory.getActivity(52);
			} else {
				intentDiscuss = ActivityFactory.getActivity(2);			
				intentDiscuss.putExtra("from", 6);
			}
			
			Spaceinfo[] lSpaceInfos = mDetailInfo.getSpaces();
			ArrayList<String> lSpaceArray = new ArrayList<String>();
			ArrayList<String> lSpaceIdArray = new ArrayList<String>();
			// The space loop also checks for a null array, so a place with no spaces sends empty
			// lists.
			for (int i = 0; lSpaceInfos != null && i < lSpaceInfos.length; i++) {
				lSpaceArray.add(lSpaceInfos[i].getFullName());
				lSpaceIdArray.add(lSpaceInfos[i].getId());
			}
			intentDiscuss.putExtra("place_name", mDetailInfo.getFullName());
			intentDiscuss.putExtra("place_id", mDetailInfo.getId());
			intentDiscuss.putExtra("space_array_name", lSpaceArray);
			intentDiscuss.putExtra("space_id_array_name", lSpaceIdArray);
			PlaceImage[] lDiscussImgs = mDetailInfo.getPlaceImages();
			if(lDiscussImgs != null && lDiscussImgs.length > 0){
				intentDiscuss.putExtra("place_image_url", 
                                            lDiscussImgs[0].getUrl());
			}
			mActivity.startActivity(intentDiscuss);
			break;

		case R.id.all_dicuss:
			//所有评论打点
			EaEvent eventMoreDicuss = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_detail_review");
			AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventMoreDicuss, "Detail_review");
			
			// Opens the web screen for 64 with the review URL and the place and space extras, the
			// same set the review editor gets.
			String urlAllDiscuss  = "app://#/reviews/?reviewType=NOTBAD&id="+mDetailInfo.getId();
			Spaceinfo[] lAllSpaceInfos = mDetailInfo.getSpaces();
			ArrayList<String> lSpaceAllArray = new ArrayList<String>();
			ArrayList<String> lSpaceIdAllArray = new ArrayList<String>();
			for (int i = 0; i < lAllSpaceInfos.length; i++) {
				lSpaceAllArray.add(lAllSpaceInfos[i].getFullName());
				lSpaceIdAllArray.add(lAllSpaceInfos[i].getId());
			}
			
			Intent intentAllDiscuss = ActivityFactory.getActivity(64);
			intentAllDiscuss.putExtra("url", H5Constants.getNewUrl(urlAllDiscuss));
			intentAllDiscuss.putExtra("all_discuss_tag", true);
			intentAllDiscuss.putExtra("place_name", mDetailInfo.getFullName());
			intentAllDiscuss.putExtra("place_id", mDetailInfo.getId());
			intentAllDiscuss.putExtra("space_array_name", lSpaceAllArray);
			intentAllDiscuss.putExtra("space_id_array_name", lSpaceIdAllArray);
			PlaceImage[] lImgs = mDetailInfo.getPlaceImages();
			if(lImgs != null && lImgs.length > 0){
				intentAllDiscuss.putExtra("place_image_url", lImgs[0].getUrl());
			}
			mActivity.startActivity(intentAllDiscuss);
			break;
			
		case R.id.about_this_des_more:
			EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_detail_description");
			AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event, "Detail_Description");
			
			String url  = "app://#/detail-about/?etPage=detailAbout&etTransition=pop"
					+"&id="+mDetailInfo.getId()+"&t="+System.currentTimeMillis();
			
			Intent intent = ActivityFactory.getActivity(64);
			intent.putExtra("url", H5Constants.getNewUrl(url));
			intent.putExtra("no_title_tag", true);
			mActivity.startActivity(intent);
			break;
			
		// Both back views log the event and finish the activity.
		case R.id.back_title:
		case R.id.back_title_lin:
			//返回打点
			EaEvent eventBack = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_detail_back");
			AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventBack, "Detail_back");
			
			finish();
			break;
		
		case R.id.share_title:
		case R.id.share_title_lin:
			//分享打点
			if(mDetailInfo != null) {
				EaEvent eventShare = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_detail_share");
				AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventShare, "Detail_share");

				String imgUrl = mDetailInfo.getCoverImage();
				if (imgUrl != null) {
					// A cover URL ending in "-s1" has its last character changed, so it ends in
					// "-s2".
					if (imgUrl.endsWith("-s1")) {
						imgUrl = imgUrl.substring(0, imgUrl.length() - 1) + "2";
					}
				}

				String district, businessDistrict;
				if (mDetailInfo.getDistrict() != null) {
					district = mDetailInfo.getDistrict();
				} else {
					district = mActivity.getResources().getString(R.string.no_district);
				}
				if (mDetailInfo.getBusinessDistrict() != null) {
					businessDistrict = mDetailInfo.getBusinessDistrict();
				} else {
					businessDistrict = mActivity.getResources().getString(R.string.no_business_district);
				}

				String priceStr = "";
				Float price = mDetailInfo.getLowestPrice();
				Integer priceUnit = mDetailInfo.getLowestPriceUnit();
				if (price != null && priceUnit != null) {

					String unit = "";

					// Units 0, 1, 12 and 24 map to the per-person, hour, half-day and day strings.
					// Any other unit leaves the unit empty.
					switch (priceUnit) {
						case 0:
							unit = mActivity.getResources().getString(R.string.unit_ren);
							break;
						case 1:
							unit = mActivity.getResources().getString(R.string.unit_hour);
							break;
						case 12:
							unit = mActivity.getResources().getString(R.string.unit_halfday);
							break;
						case 24:
							unit = mActivity.getResources().getString(R.string.unit_day);
							break;
						default:
							break;
					}

					priceStr = mActivity.getResources().getString(R.string.money_symbol) + price.toString() + unit;
				}

				Integer goodRate = mDetailInfo.getGoodRate();
				Integer starRating = mDetailInfo.getStarRating();
				String goodRateStr, starRatingStr = "";

				if (goodRate != null) {
					goodRateStr = goodRate.intValue() + mActivity.getResources().getString(R.string.good_rate);
				} else {
					goodRateStr = mActivity.getResources().getString(R.string.no_comments);
				}

				if (starRating != null) {
					switch (starRating) {
						case 1:
							starRatingStr = mActivity.getResources().getString(R.string.star_rating1);
							break;
						case 2:
							starRatingStr = mActivity.getResources().getString(R.string.star_rating2);
							break;
						case 3:
							starRatingStr = mActivity.getResources().getString(R.string.star_rating3);
							break;
						case 4:
							starRatingStr = mActivity.getResources().getString(R.string.star_rating4);
							break;
						case 5:
							starRatingStr = mActivity.getResources().getString(R.string.star_rating5);
							break;
						default:
							break;
					}
				} else {
					starRatingStr = mActivity.getResources().getString(R.string.no_star_rating);
				}

				// The description has three lines: price and good rate, star rating and district,
				// then business district. Example: "¥500/天 95好评" on the first line.
				String desc = priceStr + " " + goodRateStr + "\n"
						+ starRatingStr + " " + district + "\n"
						+ businessDistrict;

				ShareInfo shareInfo = new ShareInfo();
				shareInfo.setTitle(mDetailInfo.getFullName());
				shareInfo.setDesc(desc);
				shareInfo.setUrl("http://m.venue-share.example/#/detail/?id"
						+ "=" + mDetailInfo.getId() + "&channelid="
						+ MainApplication.getmChannelName() + "_share");
				shareInfo.setLogo(imgUrl);
				shareInfo.setPrice(priceStr);
				shareInfo.setBusinessDistrict(businessDistrict);

				// Sends the assembled ShareInfo through the share manager, with the share icon as
				// the anchor view.
				mShareManager.sendReq(shareInfo, 1, mShareTitle);
			}
			break;
		case R.id.call_phone:
			//拨打电话打点
			EaEvent eventPhone = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_detail_call");
			AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventPhone, "Detail_call");
			
			AppUtils.showCallPhoneDialog(mActivity,
					mActivity.getResources().getString(R.string.phone_call_title), mPlacePhone);
			break;
		}
	}

	/**
	 * The callback every SpaceWidget shares, for toggling rate plans, price inquiry and image
	 * taps.
	 */
	class SpaceOnclick implements SpaceWidget.OnClickSpace {

		@Override
		public void OnClickSpaceItem(Spaceinfo spaceinfo, boolean show) {
			if (mSpaceArray != null && spaceinfo != null) {
				//点击空间打点
				EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_detail_space");
				AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event, "Detail_Space");
				
				int lCount = mSpaceArray.getChildCount();
				for (int i = 0; i < lCount; i++) {
					SpaceWidget lSpaceWidget = (SpaceWidget) mSpaceArray.getChildAt(i);
					// Finds the widget whose space id matches and flips its rate plan section. It
					// stops at the first match.
					if ((spaceinfo.getId()).equals(lSpaceWidget.getCurrentSpaceInfo().getId())) {
						lSpaceWidget.showOrHideRpContent(!show,
								lSpaceWidget.getCurrentSpaceInfo(), mDetailInfo.getId());
						return;
					}
				}
			}
		}

		@Override
		public void OnClickQueryPrice(String type, String spaceid, String rpid) {
			//询价打点
			EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_detail_rpinquire");
			AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event, "Detail_rpinquire");
			
			// The two pay types go to payment, through login with from 8 and REQUEST_PAY when no
			// user is logged in. Every other type opens the inquiry screen.
			if (type.equals("PREPAY") || type.equals("ONSITEPAY")) {
				User u = UserManager.getInstance().getUser();
				if (u != null) {
					gotoPay(type, spaceid, rpid);
				} else {
					Intent intent = ActivityFactory.getActivity(2);
					intent.putExtra("from", 8);
					intent.putExtra("type", type);
					intent.putExtra("spaceid", spaceid);
					intent.putExtra("rpid", rpid);
					mActivity.startActivityForResult(intent, REQUEST_PAY);
				}
			} else {
				Intent intent = ActivityFactory.getActivity(156);
				Spaceinfo[] lSpaces = mDetailInfo.getSpaces();
				// When no space id matches, the inquiry intent opens without any of the space
				// extras.
				for (int i = 0; i < lSpaces.length; i++) {
					Spaceinfo lSpacesInfo = lSpaces[i];
					if (spaceid.equals(lSpacesInfo.getId())) {

						intent.putExtra("is_batch_inquiry", false);
						intent.putExtra("spaceData", lSpacesInfo);

						intent.putExtra("fullName", mDetailInfo.getFullName());
						intent.putExtra("fullId", mDetailInfo.getId());
						String[] lTagList = mDetailInfo.getPlaceFacilityTags();
						String lTagString = "";
						if (lTagList != null) {
							for (String lTag : lTagList) {
								lTagString += lTag;
							}
						}
						intent.putExtra("spaceTag", lTagString);
						intent.putExtra("spaceRpId", rpid);
						break;
					}
				}

				UISwitcher.goForward(mActivity, intent);
			}
		}

		@Override
		public void OnClickSpaceIconItem(SpaceImage[] spaceImages) {
			// No images gives a "暂无图片" toast. Otherwise it opens the gallery with parallel URL and
			// description arrays.
			if (spaceImages == null || spaceImages.length < 1) {
				AppUtils.toastShort(mContext, "暂无图片");
				return;
			}
			
			String[] urls = null;
			String[] urls_des = null;
			for (int i = 0; i < spaceImages.length; i++) {
				urls = addStringArray(spaceImages[i].getUrl(), urls);
				urls_des = addStringArray(spaceImages[i].getDescription(), urls_des);
			}

			Intent intent = ActivityFactory.getActivity(22);
			intent.putExtra("space_image_url_list", urls);
			intent.putExtra("space_image_url_des_list", urls_des);
			UISwitcher.goForward(mActivity, intent);
		}
	}

	/**
	 * 获取周边推荐场地
	 */
	private void getPlaceRecommendList(Double lLat, Double lLong) {
		// Creates the pair list on first use, then appends the location search parameters to it.
		// The list is later reused by the "other venues" button.
		if (mUrlParams == null){
			mUrlParams = new ArrayList<NameValuePair>();
		}
		
		// Example: latitude 1.5 and longitude 2.5 give "1.5,2.5".
		String lGeo = lLat + "," + lLong;
		

		/* 设置搜索参数 */
		mUrlParams.add(new BasicNameValuePair("geo", lGeo));
		mUrlParams.add(new BasicNameValuePair("searchType", "lbs"));
		mUrlParams.add(new BasicNameValuePair("orderByField", "DISTANCE"));
		mUrlParams.add(new BasicNameValuePair("orderByDirection", "ASC"));
		// The city comes from the "city.name" preference.
		String lCityName = PrefsUtils.getString(
				mActivity.getApplicationContext(), "city.name");
		mUrlParams.add(new BasicNameValuePair("city", lCityName));
		
		SpaceHttpClient client = SpaceHttpClient.getInstance(mActivity);
		client.getPlaceListInfo(mUrlParams, mCallBackRecommendList);
	}

	/**
	 * Draws up to three nearby venues from mRecommendListData. A null list gives zero rows.
	 */
	class RecommendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (mRecommendListData == null) ? 0 : mRecommendListData.size();
		}

		@Override
		public Object getItem(int position) {
			return (mRecommendListData == null) ? null : mRecommendListData
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses views through the ViewHolder stored as the view's tag, so every field set below
		 * must be reset for each row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext)
						.inflate(R.layout.space_detail_list_item, parent, false);

				mHolder.mImg = (ImageView) convertView
						.findViewById(R.id.iv_img);
				mHolder.mName = (TextView) convertView
						.findViewById(R.id.tv_name);
				mHolder.mPersonNum = (TextView) convertView
						.findViewById(R.id.tv_person_num);
				mHolder.mLocation = (TextView) convertView
						.findViewById(R.id.tv_location);
				mHolder.mLowBestPrice = (TextView) convertView
						.findViewById(R.id.tv_price);
				mHolder.mLowBestPriceUnit = (TextView) convertView
						.findViewById(R.id.tv_price_type);
				mHolder.mPrice = (TextView) convertView
						.findViewById(R.id.tv_no_price);
				mHolder.mPriceStart = (TextView) convertView
						.findViewById(R.id.tv_price_start);
				mHolder.mPriceEnd = (TextView) convertView
						.findViewById(R.id.tv_price_end);
				mHolder.mTag = (LinearLayout) convertView
						.findViewById(R.id.lin_placeFacilityTags);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			/**
			 * 加载图片
			 */
			if (mRecommendListData != null
					&& mRecommendListData.size() > 0) {
				PlaceInfo lData = mRecommendListData
						.get(position);

				// Shows the default image first, so a recycled row never keeps the previous
				// venue's picture while the new one loads.
				mHolder.mImg.setImageResource(R.drawable.defult_image);
				if (!TextUtils.isEmpty(lData.getFrontpageImage())) {
					MainApplication.displayBitmap(lData.getFrontpageImage(), mHolder.mImg);
				}
				
				/**
				 * 设置场地名称
				 */
				mHolder.mName.setText(lData.getFullName());
				/**
				 * 设置价格
				 */
				if (lData.getLowestPrice() == null) {
					// No lowest price shows "价格面议" and hides the unit and the price markers.
					mHolder.mLowBestPrice.setText("价格面议");
					mHolder.mLowBestPrice.setTextSize(16);
					mHolder.mLowBestPriceUnit.setVisibility(View.GONE);

					mHolder.mPriceStart.setVisibility(View.GONE);
					mHolder.mPriceEnd.setVisibility(View.GONE);
				} else if(lData.getLowestPrice() == 0f){
					// A lowest price of exactly 0 shows "免费" with no unit.
					mHolder.mLowBestPrice.setText("免费");
					mHolder.mLowBestPrice.setTextSize(16);
					mHolder.mLowBestPriceUnit.setVisibility(View.GONE);
				}else {
					float lLowPrice = lData.getLowestPrice();

					mHolder.mPriceStart.setVisibility(View.VISIBLE);
					mHolder.mPriceEnd.setVisibility(View.VISIBLE);

					mHolder.mLowBestPrice.setTextSize(18);

					// Prices above 10000 are shown in units of 万. Example: 25000 passes 2.5 to
					// Utils.deletePointAfterToZero and gets "万" appended, while 10000 itself is
					// shown unscaled.
					if (lLowPrice > 10000) {
						mHolder.mLowBestPrice.setText(Utils.deletePointAfterToZero(
                                        lLowPrice / 10000) + "万");
					} else {
						mHolder.mLowBestPrice.setText(Utils.deletePointAfterToZero(lLowPrice));
					}

					String lPriceUnit;
					// Units 1, 12, 24 and 0 map to hour, half day, day and person. Any other value
					// falls back to "/小时".
					switch (lData.getLowestPriceUnit()) {
					case 1:
						lPriceUnit = "/小时";
						break;

					case 12:
						lPriceUnit = "/半天";
						break;
					case 24:
						lPriceUnit = "/天";
						break;
					case 0:
						lPriceUnit = "/人";
						break;

					default:
						lPriceUnit = "/小时";
					}

					mHolder.mLowBestPriceUnit.setText(lPriceUnit);
					
					mHolder.mLowBestPriceUnit.setVisibility(View.VISIBLE);
				}

				// The struck-through list price shows only when it exists, is non-zero, a lowest
				// price exists and the list price is higher. Otherwise the view keeps its space
				// but is invisible.
				if ((lData.getListPrice() == null || (lData.getListPrice() == 0f) || (lData
						.getLowestPrice() == null))
						|| ((lData.getListPrice() <= lData.getLowestPrice()))) {
					mHolder.mPrice.setVisibility(View.INVISIBLE);
				} else {
					mHolder.mPrice.setVisibility(View.VISIBLE);
					String lPriceHighUnit;
					switch (lData.getListPriceUnit()) {
					case 1:
						lPriceHighUnit = "/小时";
						break;

					case 12:
						lPriceHighUnit = "/半天";
						break;
					case 24:
						lPriceHighUnit = "/天";
						break;
					case 0:
						lPriceHighUnit = "/人";
						break;

					default:
						lPriceHighUnit = "/小时";
					}
					float lStrike = lData.getListPrice();

					if (lStrike > 10000) {
						mHolder.mPrice.setText(
                                    (Utils.deletePointAfterToZero(lStrike / 10000) + "万")
								+ lPriceHighUnit);
					} else {
						mHolder.mPrice.setText(
                                    (Utils.deletePointAfterToZero(lStrike))
                                            + lPriceHighUnit);
					}
					// Strike-through and anti-aliasing are set on the view's paint, replacing its
					// other flags.
					mHolder.mPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
						| Paint.ANTI_ALIAS_FLAG);
				}

				// Example: 200 m² and 10 to 50 people give "200平米起   10-50人 ".
				String lPersonString = "";
				if (lData.getSizeSqMeter() != null) {
					lPersonString = lData.getSizeSqMeter().intValue() + "平米起 ";
				}
				
				String lheadStr = filtHeadCount(lData.getLowestHeadcount(), 
                        lData.getHighestHeadcount());
				if(lheadStr != null){
					lPersonString += "  " + lheadStr;
				}
				
				mHolder.mPersonNum.setText(lPersonString);

				Integer lDisTance = null;
				lDisTance = lData.getDistance();

				String lStrDisTance = "";
				if (lDisTance != null) {
					// Integer division truncates: 2500 gives "2km", and exactly 1000 stays
					// "1000m".
					if (lDisTance > 1000) {
						lStrDisTance = (lDisTance / 1000) + "km";
					} else {
						lStrDisTance = lDisTance + "m";
					}
				}
				
				String lLocation = "距离场地";
				mHolder.mLocation.setText(lLocation + lStrDisTance);

				// Clears the icons left over from a recycled row before adding this venue's icons.
				mHolder.mTag.removeAllViews();

				if (lData.getPlaceFacilityTags() != null
						&& lData.getPlaceFacilityTags().length > 0) {
					int lCount = lData.getPlaceFacilityTags().length;
					// At most five facility icons are shown. Tags with no URL in preferences add
					// nothing.
					if (lCount > 5) {
						lCount = 5;
					}
					for (int i = 0; i < lCount; i++) {
						String lUrl = PrefsUtils.getString(mContext, 
								lData.getPlaceFacilityTags()[i]);
						
						if (lUrl != null && lUrl.trim().length() >= 1) {
							ImageView lImageView = new ImageView(mContext);
							LinearLayout.LayoutParams lParams = 
                                    new LinearLayout.LayoutParams(
									Utils.dip2px(mContext, 15), Utils.dip2px(
											mContext, 15));
							lParams.rightMargin = Utils.dip2px(mContext, 8);
							lImageView.setLayoutParams(lParams);

							MainApplication.displayBitmap(lUrl, lImageView);
							mHolder.mTag.addView(lImageView);
						}
					}
				}
			}
			return convertView;
		}

		private class ViewHolder {
			private ImageView mImg;
			private TextView mName;
			private TextView mPersonNum;
			private TextView mLowBestPrice;
			private TextView mLowBestPriceUnit;
			private TextView mPrice;
			private TextView mLocation;
			private TextView mPriceStart;
			private TextView mPriceEnd;
			private LinearLayout mTag;
		}
	}
	
	/**
	 * Formats a headcount range. Examples: (10, null) gives "10人 ", (0, null) gives null, (20, 20)
	 * gives "20人 ", (10, 50) gives "10-50人 ", and (null, null) gives null.
	 */
	private String filtHeadCount(Integer low, Integer high){
		String s = null;
		if(low != null || high != null){
			if(low != null && high == null){
				int lowtemp = low;
				if(lowtemp != 0){
					
		        	s = lowtemp+"人 ";
		        }
			}else if (high != null && low == null) {
				int hightemp = high;
				if(hightemp != 0){
					s = hightemp+"人 ";
		        }
			}else{
				int lowtemp = low;
	        	int hightemp = high;
	        	if(lowtemp == hightemp){
	        		s = lowtemp+"人 ";
	        	}else{
	        		s = lowtemp+"-"+hightemp+"人 ";
	        	}
			}
        }
		return s;
	}
}

/*
 * Shows the signed-in user's liked places in a paged pull-to-refresh list and lets the user cancel
 * a like on any row. Each page request goes through getFavoritesInfo, and mCallBack turns the raw
 * HTTP result into a message for HandlerParise. That handler replaces or extends mFavoritesData
 * according to mRefresh and then refreshes PraiseAdapter, which reads the array directly.
 * Cancelling a like records the row in mDeletePosition, sends the request through gotoFavority,
 * and HandlerFavrity removes that row once mCallBackFavrity reports success. Both callbacks only
 * post messages, so every change to the list data and views happens in the handlers.
 */
package com.brarorio.brarorio.wode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.brarorio.space.Favority;
import com.brarorio.brarorio.space.SpaceHttpClient;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserHttpClient;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.utils.Utils;
import com.brarorio.widget.CustomDialog;
import com.brarorio.widget.TitleBarView;
import com.brarorio.widget.XListView;

import flexjson.JSONDeserializer;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class PraiseListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private XListView mListView;
	private PraiseAdapter mAdapter;
	/**
	 * Last parsed page response; mCallBack writes it and HandlerParise case 1 reads it.
	 */
	private PraiseListRsp mPraiseRsp;
	/**
	 * Backing array for the adapter. A refresh replaces it, a load-more appends to it, and a
	 * successful cancel shrinks it by one; null means an empty list.
	 */
	private PraiseInfo[] mFavoritesData;
	/**
	 * Offset sent with the next request: 0 on refresh, the current item count on load-more.
	 */
	private int mCurrentOffSet = 0;
	private final int mLimitPage = 20;
	/**
	 * Decides whether HandlerParise replaces or appends the data and whether it stops the refresh
	 * or the load-more indicator.
	 */
	private boolean mRefresh = true;

	private HandlerParise mHandlerParise = null;
	// 收藏/取消回调
	private HandlerFavrity mHandlerFavrity = null;
	private int mFavorityNumber;
	/**
	 * Adapter index of the row whose like is being cancelled, read by HandlerFavrity on success.
	 */
	private int mDeletePosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.praise_list_layout);
		initTitle();
		initView();
		// The handlers must exist before the first request, because the callbacks post to them.
		mHandlerParise = new HandlerParise(this);
		mHandlerFavrity = new HandlerFavrity(this);

		// The first load uses offset 0 with mRefresh true, so the result replaces the empty list.
		getFavoritesInfo();
	}

	private void initTitle() {
		final TitleBarView lTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		lTitleBarView.setLeftBtnTitle("");
		Drawable lLeftBackDrawable = getResources().getDrawable(
				R.drawable.ic_back_title);
		// Gives the drawable bounds from its minimum size, since a drawable with empty bounds
		// draws nothing.
		lLeftBackDrawable.setBounds(0, 0,
				lLeftBackDrawable.getMinimumWidth(),
				lLeftBackDrawable.getMinimumHeight());
		lTitleBarView.setLeftBtnDrawable(lLeftBackDrawable, null, null, null);
		lTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UISwitcher.goBack(mActivity);
			}
		});

		lTitleBarView.setTitle("点赞列表");
	}

	private void getFavoritesInfo() {
		showProgressDialog();
		UserHttpClient lMe = UserHttpClient.getInstance(mContext);
		// Page size and offset are sent as strings, and the result goes to mCallBack.
		lMe.getFavoritesForBuyer(String.valueOf(mLimitPage),
				String.valueOf(mCurrentOffSet), mCallBack);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mListView = (XListView) findViewById(R.id.praise_list);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new RefreshAndLoadMoew());
		mListView.setOnItemClickListener(this);
		mAdapter = new PraiseAdapter();
		mListView.setAdapter(mAdapter);
	}

	class RefreshAndLoadMoew implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			mCurrentOffSet = 0;
			mRefresh = true;
			getFavoritesInfo();
		}

		@Override
		public void onLoadMore() {
			// Continues after the rows already held, e.g. 20 loaded rows give offset 20 for the
			// next page.
			mCurrentOffSet = (mFavoritesData == null) ? 0
					: mFavoritesData.length;
			mRefresh = false;
			getFavoritesInfo();
		}

	}

	/**
	 * Maps each outcome to a HandlerParise message: 1 for a 200 response, 3 for an error status or
	 * a parse failure, 2 when there is no response.
	 */
	RequestConstants.RequestRawResultCallback mCallBack = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse rawResponse) {
			// Posted to the inherited parent handler first, for every outcome including failures.
			mParentHandler.sendMessage(mParentHandler
					.obtainMessage(1));
			if (rawResponse != null) {
				if (rawResponse.getResponseCode() == 200) {
					String lResponseBody = rawResponse.getResponseBody();
					if (lResponseBody != null
							&& lResponseBody.trim().length() > 0) {
						try {
							// A body that fails to parse posts message 3 with a reason and
							// returns, so the success message is never sent.
							mPraiseRsp = new JSONDeserializer<PraiseListRsp>()
									.deserialize(lResponseBody,
											PraiseListRsp.class);
						} catch (Exception e) {
							Message msg = mHandlerParise
									.obtainMessage(3);
							Bundle data = new Bundle();
							data.putInt("failureCode",
									rawResponse.getResponseCode());
							data.putString("failureReason", "数据解析异常，请稍后再试!");
							msg.setData(data);
							mHandlerParise.sendMessage(msg);
							return;
						}
					} else {
						// A blank 200 body clears the response, and HandlerParise then treats the
						// page as having no rows.
						mPraiseRsp = null;
					}

					Message msg = mHandlerParise
							.obtainMessage(1);
					mHandlerParise.sendMessage(msg);
				} else {
					// failure
					String lResponseBody = rawResponse.getResponseBody();
					// On a non-200 status, the "message" field of the JSON body becomes the toast
					// text, and an empty string is used if the field is absent.
					JSONObject rspObj;
					String rspMsg = "";
					try {
						rspObj = new JSONObject(lResponseBody);
						if (rspObj.has("message")) {
							rspMsg = rspObj.getString("message");
						}
					} catch (Exception e) {
						// When the error body is not JSON, the message has no data bundle, so
						// getData returns an empty bundle and the handler falls back to
						// R.string.response_error.
						Message msg = mHandlerParise
								.obtainMessage(3);
						mHandlerParise.sendMessage(msg);
						return;
					}
					// 构造返回信息
					Message msg = mHandlerParise
							.obtainMessage(3);
					Bundle data = new Bundle();
					data.putInt("failureCode", rawResponse.getResponseCode());
					data.putString("failureReason", rspMsg);
					msg.setData(data);
					mHandlerParise.sendMessage(msg);
				}

			} else {
				Message msg = mHandlerParise
						.obtainMessage(2);
				mHandlerParise.sendMessage(msg);
			}

		}

	};

	/**
	 * Sends a like-status change for one place, built as a Favority object and serialized with
	 * fastjson. Its result goes to mCallBackFavrity.
	 */
	private void gotoFavority(String placeid, String placename, String state) {
		showProgressDialog();
		Favority lRequest = new Favority();
		lRequest.setPlaceId(placeid);
		lRequest.setPlaceName(placename);
		lRequest.setStatus(state);

		String lReq = JSON.toJSONString(lRequest);
		SpaceHttpClient lHttpClient = SpaceHttpClient.getInstance(mActivity);
		lHttpClient.gotoFavrity(lReq, mCallBackFavrity);
	}

	// 处理多条点赞列表数据
	class HandlerParise extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerParise(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity outer = mOuter.get();

			// The what codes match those posted by mCallBack: 1 for data, 3 for a server or parse
			// error, 2 for no response.
			switch (msg.what) {
			case 1:
				if (mRefresh) {
					mListView.stopRefresh();
					// A refresh replaces the whole array, so a null or empty page empties the
					// list.
					mFavoritesData = mPraiseRsp == null ? null : mPraiseRsp.getFavorites();
				} else {
					mListView.stopLoadMore();
					PraiseInfo[] mTempData = mPraiseRsp == null ? null : mPraiseRsp.getFavorites();
					// An empty next page only stops the load-more indicator and leaves the data
					// and the adapter untouched.
					if (mTempData == null || mTempData.length < 1)
						break;
					// Concatenates the old and new pages into a new array, e.g. 20 existing plus 5
					// new gives 25 entries with the new ones at indexes 20 to 24.
					PraiseInfo[] lTemp = new PraiseInfo[mFavoritesData.length
							+ mTempData.length];
					System.arraycopy(mFavoritesData, 0, lTemp, 0,
							mFavoritesData.length);
					System.arraycopy(mTempData, 0, lTemp, mFavoritesData.length,
							mTempData.length);
					mFavoritesData = lTemp;
				}
				mAdapter.notifyDataSetChanged();
				break;
			case 3:
				if (mRefresh) {
					mListView.stopRefresh();
				} else {
					mListView.stopLoadMore();
				}
				// Uses the reason from the bundle when one was set, otherwise the generic error
				// string.
				String mstr = msg.getData().getString("failureReason");
				if (mstr == null) {
					AppUtils.toastShort(outer, R.string.response_error);
				} else {
					AppUtils.toastShort(outer, mstr);
				}
				break;
			case 2:
				if (mRefresh) {
					mListView.stopRefresh();
				} else {
					mListView.stopLoadMore();
				}
				AppUtils.toastShort(outer, R.string.network_na);
				break;
			default:
				break;
			}

		}

	}

	class PraiseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the activity's current array on every call, so replacing mFavoritesData and
			// then calling notifyDataSetChanged is enough to update the list.
			return mFavoritesData == null ? 0 : mFavoritesData.length;
		}

		@Override
		public Object getItem(int position) {
			return mFavoritesData == null ? null : mFavoritesData[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Reuses a recycled row's holder, and inflates and tags a new row only when none is
			// available.
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.praise_list_item_layout, null);
				viewHolder.mPlaceImage = (ImageView) convertView
						.findViewById(R.id.place_image);
				viewHolder.mPlaceName = (TextView) convertView
						.findViewById(R.id.place_name);
				viewHolder.mPlaceDes = (TextView) convertView
						.findViewById(R.id.place_des);
				viewHolder.mPlaceAreaDes = (TextView) convertView
						.findViewById(R.id.place_area_des);
				viewHolder.mFacilityTags = (LinearLayout) convertView
						.findViewById(R.id.place_tag_lin);
				viewHolder.mFavoriteIcon = (ImageView) convertView
						.findViewById(R.id.favorite_icon);
				convertView.setTag(viewHolder);
			}
			final PraiseInfo lData = (PraiseInfo) getItem(position);
			if (lData != null) {
				if (lData.getFrontpageImage() != null
						&& lData.getFrontpageImage().trim().length() > 0) {
					// The image is loaded only for a non-blank URL, so a recycled row keeps its
					// previous image otherwise.
					MainApplication.displayBitmap(lData.getFrontpageImage(),
							viewHolder.mPlaceImage);
				}
				viewHolder.mPlaceName.setText(lData.getPlaceName());
				// Built from the positive size values, e.g. 120 square metres and 50 people give
				// "120平米 50人". A blank result leaves the old text in place.
				String lPlaceDes = "";
				if (lData.getSizeSqMeter() != null
						&& lData.getSizeSqMeter().intValue() > 0) {
					lPlaceDes += String.valueOf(lData.getSizeSqMeter().intValue()) + "平米 ";
				}
				if (lData.getSizeHeadcount() != null
						&& lData.getSizeHeadcount().intValue() > 0) {
					lPlaceDes += String.valueOf(lData.getSizeHeadcount().intValue()) + "人";
				}
				if (lPlaceDes.trim().length() > 0) {
					viewHolder.mPlaceDes.setText(lPlaceDes);
				}

				// District and business district joined by a space. It is set only when non-blank.
				String lPlaceAreaDes = "";
				if (lData.getDistrict() != null
						&& lData.getDistrict().length() > 0) {
					lPlaceAreaDes += (lData.getDistrict() + " ");
				}
				if (lData.getBusinessDistrict() != null
						&& lData.getBusinessDistrict().length() > 0) {
					lPlaceAreaDes += lData.getBusinessDistrict();
				}
				if (lPlaceAreaDes.trim().length() > 0) {
					viewHolder.mPlaceAreaDes.setText(lPlaceAreaDes);
				}

				// Cleared first because a recycled row still holds the icons of the item it showed
				// before.
				viewHolder.mFacilityTags.removeAllViews();
				if (lData.getPlaceFacilityTags() != null
						&& lData.getPlaceFacilityTags().length > 0) {
					int lCount = lData.getPlaceFacilityTags().length;
					// At most the first five facility tags are shown.
					if (lCount > 5) {
						lCount = 5;
					}
					for (int i = 0; i < lCount; i++) {
						// Each tag is a key into saved preferences for an icon URL; tags with no
						// stored URL add no icon.
						String lUrl = PrefsUtils.getString(mContext,
								lData.getPlaceFacilityTags()[i]);
						if (lUrl != null && lUrl.trim().length() >= 1) {
							ImageView lImageView = new ImageView(mContext);
							// Each icon is 15dp square with an 8dp right margin.
							LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
									Utils.dip2px(mContext, 15f),
									Utils.dip2px(mContext, 15f));
							lParams.rightMargin = Utils
									.dip2px(mContext, 8.0f);
							lImageView.setLayoutParams(lParams);
							MainApplication.displayBitmap(lUrl, lImageView);
							viewHolder.mFacilityTags.addView(lImageView);
						}
					}
				}

				// The listener is set again on every bind so it captures this row's position and
				// data rather than those of the row's earlier item.
				viewHolder.mFavoriteIcon
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								User lUser = UserManager.getInstance()
										.getUser();
								// A signed-in user is asked to confirm. Otherwise the activity
								// returned by ActivityFactory for 2 is opened instead.
								if (lUser != null) {
									AppUtils.showCancelFavorityDialog(
											mActivity,
											"是否取消点赞",
											"是否确定取消当前的点赞",
											new CustomDialog.onClickDialog() {

												@Override
												public void callOk() {
													// Stored before the request goes out so the success
													// handler knows which entry to drop.
													mDeletePosition = position;
													gotoFavority(
															lData.getPlaceId(),
															lData.getPlaceName(),
															"CANCELL");
												}
											});
								} else {
									Intent intent = ActivityFactory
											.getActivity(2);
									UISwitcher.goForward(
											(Activity) mContext, intent);
								}

							}
						});

			}
			return convertView;
		}

		class ViewHolder {
			ImageView mPlaceImage;
			TextView mPlaceName;
			TextView mPlaceDes;
			TextView mPlaceAreaDes;
			LinearLayout mFacilityTags;
			private ImageView mFavoriteIcon;
		}
	}

	/**
	 * 列表项点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent lIntent = ActivityFactory
				.getActivity(12);

		// The adapter is indexed with position - 1, so list position 1 maps to the first entry.
		lIntent.putExtra("place_id", ((PraiseInfo) mAdapter.getItem(position - 1))
				.getPlaceId());
		lIntent.putExtra("place_name", ((PraiseInfo) mAdapter.getItem(position - 1))
				.getPlaceName());
		UISwitcher.goForward(mActivity, lIntent);
	}

	// 处理取消点赞结果
	class HandlerFavrity extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerFavrity(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity outer = mOuter.get();

			switch (msg.what) {
			case 1:
				// Nothing is removed when the list is already empty.
				if (mFavoritesData == null || mFavoritesData.length < 1)
					break;
				// Builds a copy one shorter without the cancelled entry. For example, with 4
				// entries and position 2, indexes 0 and 1 are copied, then index 3 moves to index
				// 2 (4 - 2 - 1 = 1 element).
				PraiseInfo[] temp = new PraiseInfo[mFavoritesData.length - 1];
				if (mDeletePosition == 0) {
					System.arraycopy(mFavoritesData, 1, temp, 0, temp.length);
					mFavoritesData = temp;
				} else if (mDeletePosition == mFavoritesData.length - 1) {
					System.arraycopy(mFavoritesData, 0, temp, 0, temp.length);
					mFavoritesData = temp;
				} else {
					System.arraycopy(mFavoritesData, 0, temp, 0,
							mDeletePosition);
					System.arraycopy(mFavoritesData, mDeletePosition + 1, temp,
							mDeletePosition, mFavoritesData.length
									- mDeletePosition - 1);
					mFavoritesData = temp;
				}

				mAdapter.notifyDataSetChanged();
				break;
			case 3:
				// Unlike HandlerParise, failures here always show the generic string, because
				// mCallBackFavrity attaches no reason.
				AppUtils.toastShort(outer, R.string.response_error);
				break;
			case 2:
				AppUtils.toastShort(outer, R.string.network_na);
				break;
			default:
				break;
			}

		}
	}

	// 取消点赞
	RequestConstants.RequestRawResultCallback mCallBackFavrity = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse rawResponse) {
			// Any 200 status counts as success and the body is not read; any other status posts 3,
			// and no response posts 2.
			mParentHandler.sendMessage(mParentHandler
					.obtainMessage(1));

			if (rawResponse != null) {
				if (rawResponse.getResponseCode() == 200) {
					Message msg = mHandlerFavrity
							.obtainMessage(1);
					mHandlerFavrity.sendMessage(msg);

				} else {
					Message msg = mHandlerFavrity
							.obtainMessage(3);
					mHandlerFavrity.sendMessage(msg);
				}

			} else {
				Message msg = mHandlerFavrity
						.obtainMessage(2);
				mHandlerFavrity.sendMessage(msg);
			}

		}

	};

}

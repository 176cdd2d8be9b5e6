/*
 * Shows the places passed in as a PlaceListRsp extra in a list. The user can open one place, share
 * the whole list, send one inquiry for all remaining places, or switch into a delete mode to
 * select and remove places. mListData is the shared state: the adapter renders it, row taps toggle
 * each PlaceInfo's select flag, and delete removes selected entries while recording their ids in
 * mDeleteTypeList. isDelete and isSelectAll decide what rows and the select-all icon show, and
 * both cancel and a select-all delete reset them. Leaving by the back key or the title back
 * button, or deleting the last place, returns the collected ids with RESULT_OK and finishes.
 */
package com.brarorio.brarorio.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.brarorio.space.PlaceInfo;
import com.brarorio.brarorio.space.PlaceListRsp;
import com.brarorio.share.ShareInfo;
import com.brarorio.share.WXShareManager;
import com.brarorio.utils.Utils;

import java.util.ArrayList;

/**
 * 批量询价列表
 */
public class BatchInquiryActivity extends BaseActivity implements View.OnClickListener {

	public static final int BATCH_INQUIRY_DELETE_LIST = 1001;
	
	private ListView mList;
	private RelativeLayout mDeleteLay;
	private MyAdapter mAdapter;
	private ImageView mShareImg, mSelectAllImg;
	private ImageView mDeleteImg;
	private TextView mSendInquiry, mTitleCancle, mSelectAll;
	/**
	 * Places currently shown. Rows, the inquiry count label, sharing and the batch inquiry all
	 * read this list, and delete mutates it in place.
	 */
	private ArrayList<PlaceInfo> mListData;
	/**
	 * True while delete mode is on. Row taps then toggle selection instead of opening the place
	 * detail.
	 */
	private boolean isDelete;
	/**
	 * Tracks only the select-all toggle. Selecting every row one by one swaps the icon but leaves
	 * this flag false, so the later delete takes the per-item removal path.
	 */
	private boolean isSelectAll;
	/**
	 * Ids of every place deleted in this session. They accumulate across delete actions and are
	 * returned as the result extra.
	 */
	private ArrayList<String> mDeleteTypeList;
	private ArrayList<String> lTypeList;

	private WXShareManager mShareManager;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batch_inquiry_activity);
		// The caller must supply a PlaceListRsp under "Inquiry_list". Null entries in its places
		// array are skipped when copying into mListData.
		PlaceListRsp lRsp = (PlaceListRsp) getIntent().getExtras().get("Inquiry_list");
		PlaceInfo[] lPlaces = lRsp.getPlaces();
		if (mListData == null) {
			mListData = new ArrayList<PlaceInfo>();
		}
		for (int i=0; i<lPlaces.length; i++) {
			if (lPlaces[i] != null) {
				mListData.add(lPlaces[i]);
			}
		}
		mDeleteTypeList = new ArrayList<String>();
		initTitle();
		initView();

		mShareManager = new WXShareManager(mActivity);
		mShareManager.registerApp();
	}

	private void initView() {
		mDeleteLay = (RelativeLayout) findViewById(R.id.rl_delete_lay);
		mSelectAllImg = (ImageView) findViewById(R.id.iv_select_all_img);
		mSelectAllImg.setOnClickListener(this);
		mSelectAll = (TextView) findViewById(R.id.tv_select_all);
		mSelectAll.setOnClickListener(this);
		TextView lSendDelete = (TextView) findViewById(R.id.tv_send_delete);
		lSendDelete.setOnClickListener(this);
		mSendInquiry = (TextView) findViewById(R.id.tv_send_inquiry);
		// The label carries the place count, e.g. three places give "询价  (3家)".
		mSendInquiry.setText("询价  (" + mListData.size() + "家)");
		mSendInquiry.setOnClickListener(this);

		mList = (ListView) findViewById(R.id.lv_list);
		mAdapter = new MyAdapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In delete mode, flip this row's flag and then rescan every place: the select-all
				// icon shows selected only if all places are selected after the flip.
				boolean isAll = true;
				if (isDelete) {
					PlaceInfo lData = mListData.get(position);
					lData.setSelect(!lData.isSelect());
					for (PlaceInfo lInfo : mListData) {
						if (!lInfo.isSelect()) {
							isAll = false;
						}
					}
					if (isAll) {
						mSelectAllImg.setImageResource(R.drawable.ic_select);
					} else {
						mSelectAllImg.setImageResource(R.drawable.ic_select_no);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// Outside delete mode, open screen 12 with the place's id and full name, plus
					// a fixed origin tag and title.
					PlaceInfo lData = mListData.get(position);
					if (lData != null) {
						Intent intent = ActivityFactory.getActivity(12);
				   		intent.putExtra("place_id", lData.getId());
						intent.putExtra("place_name", lData.getFullName());
						intent.putExtra("place_from", "c_home_list_bactinquir");
						intent.putExtra("place_title", "批量询价");
						UISwitcher.goForward(mActivity, intent);
					}
				}
			}
		});
	}

	private void initTitle() {
		ImageView lLeftBtn = (ImageView) findViewById(R.id.iv_title_left);
		lLeftBtn.setOnClickListener(this);
		mDeleteImg = (ImageView) findViewById(R.id.iv_title_delete);
		mDeleteImg.setOnClickListener(this);
		mShareImg = (ImageView) findViewById(R.id.iv_title_share);
		mShareImg.setOnClickListener(this);
		mTitleCancle = (TextView) findViewById(R.id.tv_cancel);
		mTitleCancle.setOnClickListener(this);

		TextView lTitle = (TextView) findViewById(R.id.tv_title);
		lTitle.setText("批量询价");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean lRet = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResultData();
			lRet = true;
			break;
		default:
			lRet = super.onKeyDown(keyCode, event);
			break;
		}
		return lRet;
	}
	
	/**
	 * Puts mDeleteTypeList under "deltet_list" with RESULT_OK and finishes. The list is empty if
	 * nothing was deleted.
	 */
	private void setResultData() {
		Intent data = new Intent();
		data.putStringArrayListExtra("deltet_list", mDeleteTypeList);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Adapter over mListData; each row id is simply its position.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListData == null ? 0 : mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData == null ? null : mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;
			// Inflate a new row when there is nothing to recycle or the recycled view has no
			// holder; otherwise reuse the cached child views.
			if (convertView == null || convertView.getTag() == null) {
				mHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.batch_inquiry_list_item, null);
				mHolder.mImg = (ImageView) convertView.findViewById(R.id.iv_img);
				mHolder.mDeleteImg = (ImageView) convertView.findViewById(R.id.iv_delete_img);
				mHolder.mName = (TextView) convertView.findViewById(R.id.tv_name);
				mHolder.mPersonNum = (TextView) convertView.findViewById(R.id.tv_person_num);
				mHolder.mLocation = (TextView) convertView.findViewById(R.id.tv_location);
				mHolder.mTag = (LinearLayout) convertView.findViewById(R.id.lin_placeFacilityTags);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			if (mListData != null && mListData.size() > 0) {
				PlaceInfo lData = mListData.get(position);
				// The selection icon appears only in delete mode and mirrors the place's select
				// flag.
				if (isDelete) {
					mHolder.mDeleteImg.setVisibility(View.VISIBLE);
					if (lData.isSelect()) {
						mHolder.mDeleteImg.setImageResource(R.drawable.ic_select);
					} else {
						mHolder.mDeleteImg.setImageResource(R.drawable.ic_select_no);
					}
				} else {
					mHolder.mDeleteImg.setVisibility(View.GONE);
				}
				// Reset to the default image first, so a recycled row never keeps the previous
				// place's picture when this place has no cover image.
				mHolder.mImg.setImageResource(R.drawable.defult_image);
				if (!TextUtils.isEmpty(lData.getFrontpageImage())) {
					MainApplication.displayBitmap(lData.getFrontpageImage(), mHolder.mImg);
				}
				mHolder.mName.setText(lData.getFullName());
				// Size and headcount line. For example, an area of 120.5 with a headcount range of
				// 50 to 100 gives "120平米起   50-100人 "; intValue truncates the area.
				String lPersonString = "";
				if (lData.getSizeSqMeter() != null) {
					lPersonString = "" + lData.getSizeSqMeter().intValue() + "平米起 ";
				}
				String lheadStr = filtHeadCount(lData.getLowestHeadcount(),
						lData.getHighestHeadcount());
				if (lheadStr != null) {
					lPersonString += "  " + lheadStr;
				}
				mHolder.mPersonNum.setText(lPersonString);
				// District and business district are joined by two spaces, and either may be
				// missing.
				String lLocation = "";
				if (lData.getDistrict() != null) {
					lLocation += "" + lData.getDistrict() + "  ";
				}
				if (lData.getBusinessDistrict() != null) {
					lLocation += "" + lData.getBusinessDistrict();
				}
				mHolder.mLocation.setText(lLocation);

				// Drop icons left over from a recycled row before adding this place's icons.
				mHolder.mTag.removeAllViews();
				if (lData.getPlaceFacilityTags() != null && lData.getPlaceFacilityTags().length > 0) {
					int lCount = lData.getPlaceFacilityTags().length;
					// Only the first five tags are considered. Each tag is looked up in
					// preferences for an icon URL and skipped when none is stored, so fewer than
					// five icons may appear.
					if (lCount > 5) {
						lCount = 5;
					}
					for (int i = 0; i < lCount; i++) {
						String lUrl = PrefsUtils.getString(mContext, lData.getPlaceFacilityTags()[i]);
						if (lUrl != null && lUrl.trim().length() >= 1) {
							ImageView lImageView = new ImageView(mContext);
							// Each icon is 15dp square with an 8dp gap on its right.
							LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(Utils.dip2px(
									mContext, 15), Utils.dip2px(mContext, 15));
							lParams.rightMargin = Utils.dip2px(mContext, 8);
							lImageView.setLayoutParams(lParams);
							MainApplication.displayBitmap(lUrl, lImageView);
							mHolder.mTag.addView(lImageView);
						}
					}
				}
			} else {
				mHolder.mName.setText("酒店名字" + lTypeList.get(position));
			}
			return convertView;
		}
		
	}
	
	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	class ViewHolder {
		ImageView mImg;
		ImageView mDeleteImg;
		TextView mName;
		TextView mPersonNum;
		TextView mLocation;
		LinearLayout mTag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			setResultData();
			break;
		case R.id.iv_title_delete:
			// Enter delete mode: swap the title buttons for cancel, show the bottom delete bar in
			// place of the inquiry button, and pad the list bottom by 130 px so the bar does not
			// cover the last rows.
			mDeleteImg.setVisibility(View.GONE);
			mShareImg.setVisibility(View.GONE);
			mTitleCancle.setVisibility(View.VISIBLE);
			mList.setPadding(0, 0, 0, 130);
			mSendInquiry.setVisibility(View.GONE);
			mDeleteLay.setVisibility(View.VISIBLE);
			isDelete = true;
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.iv_title_share:
			// 分享链接带上所有场地 id，价格和图片取第一个有图片的场地
			String lShareUrl = "http://m.venue-list.example/#/list/?searchType=ids&";
			String lImgUrl = "";
			String lSharePrice = "";
			for (PlaceInfo lInfo : mListData) {
				lShareUrl += "ids=" + lInfo.getId() + "&";
				// Image and price come from the first place with a non-empty image; after that,
				// places only add their ids. If no place has an image, each place overwrites the
				// price in turn, so the last one wins.
				if (TextUtils.isEmpty(lImgUrl)) {
					lImgUrl = lInfo.getFrontpageImage();
					float lLowPrice = lInfo.getLowestPrice();
					// Prices above 10000 are divided into units of 万, e.g. 25000 becomes 2.5
					// before formatting and gets 万 appended. Exactly 10000 is left undivided.
					if (lLowPrice > 10000) {
						lLowPrice = lLowPrice / 10000;
						lSharePrice = Utils.deletePointAfterToZero(lLowPrice) + "万";
					} else {
						lSharePrice = Utils.deletePointAfterToZero(lLowPrice);
					}
					// Unit codes 0, 12 and 24 map to per person, half day and day, and any other
					// code is labelled per hour.
					int priceUnit = lInfo.getLowestPriceUnit();
					switch (priceUnit) {
						case 0:
							lSharePrice += "/人";
							break;
						case 12:
							lSharePrice += "/半天";
							break;
						case 24:
							lSharePrice += "/天";
							break;
						default://1小时
							lSharePrice += "/小时";
							break;
					}					
				}
			}
			lShareUrl += "filterBtn=false";
			ShareInfo shareInfo = new ShareInfo();
			// Title and description use the first place, so get(0) needs at least one place. The
			// description names that place and the total count.
			shareInfo.setTitle(mListData.get(0).getFullName());
			shareInfo.setDesc(mListData.get(0).getFullName() + "……" + "等" + mListData.size() + "家优选场地列表尽在易会通!");
			shareInfo.setUrl(lShareUrl);
			shareInfo.setLogo(lImgUrl);
			shareInfo.setPrice(lSharePrice);
			shareInfo.setBusinessDistrict("易会通");//在分享里用分享区域字段表示品牌
			mShareManager.sendReq(shareInfo, 1, mShareImg);			
			break;
		case R.id.tv_cancel:
			// Leave delete mode: restore the title and bottom bar, clear every selection flag and
			// both mode flags, and refresh the count label.
			mDeleteImg.setVisibility(View.VISIBLE);
			mShareImg.setVisibility(View.VISIBLE);
			mTitleCancle.setVisibility(View.GONE);
			mList.setPadding(0, 0, 0, 0);
			mSendInquiry.setVisibility(View.VISIBLE);
			mDeleteLay.setVisibility(View.GONE);
			for (PlaceInfo info : mListData) {
				info.setSelect(false);
			}
			mSendInquiry.setText("询价  (" + mListData.size() + "家)");
			mSelectAllImg.setImageResource(R.drawable.ic_select_no);
			isDelete = false;
			isSelectAll = false;
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.tv_send_inquiry:
			// Sends the whole current list, wrapped in BatchInquirData, to screen 156 flagged as a
			// batch inquiry. Nothing happens when the list is empty.
			if (mListData != null && mListData.size() >= 1) {
				Intent intent = ActivityFactory.getActivity(156);
				BatchInquirData lData = new BatchInquirData();
				lData.setList(mListData);
				intent.putExtra("is_batch_inquiry", true);
				intent.putExtra("batch_inquiry_data", lData);
				UISwitcher.goForward(mActivity, intent);
			}
			break;
		case R.id.iv_select_all_img:
		case R.id.tv_select_all:
			// Toggle: set every place's flag to the new state and swap the icon to match.
			if (isSelectAll) {
				mSelectAllImg.setImageResource(R.drawable.ic_select_no);
				for (PlaceInfo info : mListData) {
					info.setSelect(false);
				}
			} else {
				mSelectAllImg.setImageResource(R.drawable.ic_select);
				for (PlaceInfo info : mListData) {
					info.setSelect(true);
				}
			}
			isSelectAll = !isSelectAll;
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.tv_send_delete:
			// Record the ids of all selected places before they are removed.
			for (PlaceInfo lInfo : mListData) {
				if (lInfo.isSelect()) {
					mDeleteTypeList.add(lInfo.getId());
				}
			}
			// After select-all, the whole list is cleared and delete mode ends. The empty-list
			// check below then returns the result and finishes.
			if (isSelectAll) {
				mListData.clear();
				mDeleteImg.setVisibility(View.VISIBLE);
				mShareImg.setVisibility(View.VISIBLE);
				mTitleCancle.setVisibility(View.GONE);
				mList.setPadding(0, 0, 0, 0);
				mSendInquiry.setVisibility(View.VISIBLE);
				mDeleteLay.setVisibility(View.GONE);
				mSendInquiry.setText("询价  (" + mListData.size() + "家)");
				isDelete = false;
				isSelectAll = false;
			} else {
				// Removal happens in place. i steps back after each removal so the element that
				// shifted into slot i is still checked, e.g. removing b from [a,b,c] moves c to
				// index 1, which is examined next.
				for (int i = 0; i < mListData.size(); i++) {
					PlaceInfo lInfo = mListData.get(i);
					if (lInfo.isSelect()) {
						mListData.remove(lInfo);
						i--;
					}
				}
				mAdapter.notifyDataSetChanged();

			}
			// Deleting the last remaining place ends the screen and returns the ids at once.
			if (mListData == null || mListData.size() == 0) {
				setResultData();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the headcount label. It returns null when both bounds are null or the only present
	 * bound is 0, one number when only one bound is set or both are equal, and a range otherwise:
	 * (50, 100) gives "50-100人 " and (0, null) gives null. Zeros are not filtered when both are
	 * set, so (0, 0) gives "0人 ".
	 */
	private String filtHeadCount(Integer low, Integer high) {
		String s = null;
		if (low == null && high == null) {
			s = null;
		} else if (low != null && high == null) {
			if ((int) low == 0) {
				s = null;
			} else {
				s = "" + (int) low + "人 ";
			}
		} else if (high != null && low == null) {
			if ((int) high == 0) {
				s = null;
			} else {
				s = "" + (int) high + "人 ";
			}
		} else {
			if ((int) low == (int) high) {
				s = "" + (int) low + "人 ";
			} else {
				s = "" + (int) low + "-" + (int) high + "人 ";
			}
		}
		return s;
	}
}

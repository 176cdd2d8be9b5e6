/*
 * Feeds one column of FilterNode rows to a list, marks the chosen row by matching its display
 * text, and reports taps to one listener. getView tags each text view with its position. The
 * shared click listener reads that tag, records the selection, redraws and then calls back.
 * setSelectedPositionNoNotify lets the owner swap data and selection without a redraw.
 */
package com.brarorio.brarorio.space;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.space.filter.FilterNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 三级单选菜单(PopMenuView)各列的 Adapter
 */
public class MenuItemAdapter extends BaseAdapter {

	private Context mContext;

	private List<FilterNode> mListData;
	private int selectedPos = -1;
	/**
	 * Selection is compared by display name, not position, so two rows with the same name both
	 * show as chosen.
	 */
	private String selectedText = "";
	private int mSelectId;
	private int normalDrawbleId;
	private int mType;
	/**
	 * Starts at 0 and is applied in sp units on every bind.
	 */
	private float textSize;
	private boolean mTextBold = false;

	private View.OnClickListener onClickListener;
	private OnItemClickListener mOnItemClickListener;

	public MenuItemAdapter(Context context, List<FilterNode> listData, int sId, int nId, int type) {
		mContext = context;
		mListData = listData;
		mSelectId = sId;
		normalDrawbleId = nId;
		mType = type;
		init();
	}

	private void init() {
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag is the row position set in getView, and the Integer cast relies on that.
				selectedPos = (Integer) view.getTag();
				setSelectedPosition(selectedPos);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(view, selectedPos);
				}
			}
		};
	}

	private void setSelectedPosition(int pos) {
		// An index past the end leaves selectedText unchanged and skips the redraw.
		if ((mListData != null) && (pos < mListData.size())) {
			selectedPos = pos;
			selectedText = mListData.get(pos).getDisplayName();
			notifyDataSetChanged();
		}
	}

	public void setSelectedPositionNoNotify(int pos, ArrayList<FilterNode> data) {
		// No redraw happens here, so the owner must call notifyDataSetChanged for the new data to
		// show. A pos past the end keeps the old selectedText.
		selectedPos = pos;
		mListData = data;
		if ((mListData != null) && (pos < mListData.size())) {
			selectedText = mListData.get(pos).getDisplayName();
		}
	}

	public void setTextSize(float tSize) {
		textSize = tSize;
	}

	/**
	 * @param bold 1 为粗体
	 */
	public void setTextBlod(int bold) {
		// Only 1 turns bold on; any other value turns it off.
		mTextBold = bold == 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.select_three_item, parent, false);
			mHolder.mSelectItem = (TextView) convertView.findViewById(R.id.tv_select_three_item);
			mHolder.mSelectImg = (ImageView) convertView.findViewById(R.id.iv_select_img);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.mSelectItem.setTag(position);
		FilterNode node = mListData.get(position);
		String mString = node.getDisplayName();
		// A name containing the 不限 literal is shown as just that literal, but selection still
		// matches against the full name in mString.
		if (mString.contains("不限")) {
			mHolder.mSelectItem.setText("不限");
		} else {
			mHolder.mSelectItem.setText(mString);
		}
		mHolder.mSelectItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		mHolder.mSelectItem.getPaint().setFakeBoldText(mTextBold);
		// 第一列标出已选过的项
		if (mType == 1 && node.isSelected()) {
			mHolder.mSelectImg.setVisibility(View.VISIBLE);
		} else {
			mHolder.mSelectImg.setVisibility(View.GONE);
		}
		// Chosen rows get the first color and the mSelectId background, and other rows get the
		// second color and the normalDrawbleId background. Both are reset on every bind, so
		// recycled rows never keep old styling.
		if (selectedText != null && selectedText.equals(mString)) {
			mHolder.mSelectItem.setTextColor(Color.parseColor("#09b01b"));
			mHolder.mSelectItem.setBackgroundDrawable(mContext.getResources().getDrawable(mSelectId));
		} else {
			mHolder.mSelectItem.setTextColor(Color.parseColor("#666666"));
			mHolder.mSelectItem.setBackgroundDrawable(mContext.getResources().getDrawable(normalDrawbleId));
		}
		// setPadding takes pixels, so the 40 left inset does not scale with screen density.
		mHolder.mSelectItem.setPadding(40, 0, 0, 0);
		// The listener sits on the text view, so the position tag set above decides which row is
		// reported.
		mHolder.mSelectItem.setOnClickListener(onClickListener);
		return convertView;
	}

	class ViewHolder {
		TextView mSelectItem;
		ImageView mSelectImg;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public int getCount() {
		// With null data the list is empty, and getItem returns null instead of throwing.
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
}

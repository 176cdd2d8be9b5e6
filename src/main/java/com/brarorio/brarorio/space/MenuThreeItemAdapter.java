/*
 * Adapts a list of FilterNode entries into selectable filter rows, with two styles chosen by the
 * type given to the constructor. With type 2, each row's color and background follow that node's
 * own selected flag. With any other type, a check image follows the node's flag and the highlight
 * goes to rows whose display name equals the last chosen name. A single click listener reads the
 * row position from the text view's tag set in getView, records the selection, refreshes the list
 * and then tells the outside listener.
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

public class MenuThreeItemAdapter extends BaseAdapter{

	private Context mContext;

	private List<FilterNode> mListData;
	/**
	 * -1 means nothing chosen yet; getSelectedPosition also reports -1 once this index no longer
	 * fits the list.
	 */
	private int selectedPos = -1;
	/**
	 * Rows are highlighted by matching this name, not by index, so every row sharing the chosen
	 * name is highlighted.
	 */
	private String selectedText = "";
	private int mSelectId;
	private int normalDrawbleId;
	private int mType;

	public MenuThreeItemAdapter(Context context, List<FilterNode> listData,int sId , int nId, int type) {
		mContext = context;
		mListData = listData;
		mSelectId = sId;
		normalDrawbleId = nId;
		mType = type;
		init();
	}

	/**
	 * One listener object serves every row; it depends on getView tagging each text view with its
	 * current position before a click can happen.
	 */
	private void init() {
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedPos = (Integer) view.getTag();
				// Passing false never clears other nodes' flags, so a click only moves the name
				// highlight.
				setSelectedPosition(selectedPos,false);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(view, selectedPos);
				}
			}
		};
	}

	private View.OnClickListener onClickListener;

	/**
	 * Out-of-range positions are ignored without a refresh. Only the pair (0, true) clears every
	 * node's selected flag first, e.g. resetting to the first entry wipes all multi-select marks.
	 */
	public void setSelectedPosition(int pos,boolean isReset) {
		if ((mListData != null) && (pos < mListData.size())) {
		if (pos == 0 && isReset) {
			for (FilterNode filterNode : mListData) {
				filterNode.setSelected(false);
			}
		}
			selectedPos = pos;
			selectedText = mListData.get(pos).getDisplayName();
			notifyDataSetChanged();
		}
	}

	/**
	 * Swaps in a new list and position without refreshing, so the caller must call
	 * notifyDataSetChanged itself. If pos is out of range the old selectedText stays.
	 */
	public void setSelectedPositionNoNotify(int pos, ArrayList<FilterNode> onedata) {
		selectedPos = pos;
		mListData = onedata;
		if ((mListData != null) && (pos < mListData.size())) {
			selectedText = mListData.get(pos).getDisplayName();
		}
	}

	public int getSelectedPosition() {
		return (mListData != null) && (selectedPos < mListData.size()) ? selectedPos
				: -1;
	}

	private OnItemClickListener mOnItemClickListener;
	/**
	 * Starts at 0 until setTextSize is called and is applied in sp units to every row.
	 */
	private float textSize;
	private String mSelectSex ;

	public void setTextSize(float tSize) {

		textSize = tSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.select_three_item, parent,false);
			mHolder.mSelectItem = (TextView) convertView
					.findViewById(R.id.tv_select_three_item);
			mHolder.mSelectImg = (ImageView) convertView.findViewById(R.id.iv_select_img);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Stores this row's current position on the view so the shared click listener can read it
		// back after the view is recycled.
		mHolder.mSelectItem.setTag(position);
		String mString = "";
		if((mListData != null) && (position < mListData.size())){
		mString = (String)mListData.get(position).getDisplayName();
		}
		// Any display name containing this marker text is shown as the marker alone.
		if(mString.contains("不限")){
			mHolder.mSelectItem.setText("不限");
		}else
		mHolder.mSelectItem.setText(mString);
		mHolder.mSelectItem.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		if(mType == 2){
			boolean lSelect = mListData.get(position).isSelected();
			if(lSelect){
				mHolder.mSelectItem.setTextColor(Color.parseColor("#09b01b"));
				mHolder.mSelectItem.setBackgroundDrawable(mContext.getResources().getDrawable(mSelectId));
			}else{
				mHolder.mSelectItem.setTextColor(Color.parseColor("#666666"));
				mHolder.mSelectItem.setBackgroundDrawable(mContext.getResources().getDrawable(normalDrawbleId));
			}
		}else{
			boolean lOneSelect = mListData.get(position).isSelected();
			if(lOneSelect){
				mHolder.mSelectImg.setVisibility(View.VISIBLE);
			}else{
				mHolder.mSelectImg .setVisibility(View.GONE);
			}
			// A null or missing name yields an empty mString, which matches only while
			// selectedText is also empty, as it is before any selection.
			if (selectedText != null && selectedText.equals(mString)) {
				mHolder.mSelectItem.getPaint().setFakeBoldText(true);
				mHolder.mSelectItem.setTextColor(Color.parseColor("#09b01b"));
				mHolder.mSelectItem.setBackgroundDrawable(mContext.getResources().getDrawable(mSelectId));
			} else {
				mHolder.mSelectItem.getPaint().setFakeBoldText(true);
				mHolder.mSelectItem.setTextColor(Color.parseColor("#666666"));
				mHolder.mSelectItem.setBackgroundDrawable(mContext.getResources().getDrawable(normalDrawbleId));
			}
		}
		
		// Left padding is in pixels, not dp, so it looks narrower on dense screens.
		mHolder.mSelectItem.setPadding(40, 0, 0, 0);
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

	public int getCount() {
		return mListData == null ? 0 : mListData.size();
	}

	public Object getItem(int position) {
		return mListData == null ? null : mListData
				.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

}

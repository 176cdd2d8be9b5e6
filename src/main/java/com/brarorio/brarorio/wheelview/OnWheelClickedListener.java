package com.brarorio.brarorio.wheelview;

/**
 * Wheel item click listener
 *
 * 滚轮数据被点击时，调用该接口。
 */
public interface OnWheelClickedListener {
	
	/**
	 * Callback method to be invoked when item clicked
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
	
}

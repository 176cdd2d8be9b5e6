package com.brarorio.brarorio.wheelview;

/**
 * Text-based wheel adapter. getItem may return null or an empty string for indexes outside
 * 0..getItemsCount()-1.
 */
public interface WheelAdapter {
	/**
	 * 返回需要显示的数据的长度
	 * @return the wheel items count.
	 */
    int getItemsCount();
    
    /**
     * 返回数据
     * @param index the item index
     * @return the wheel item text if input index is in the valid range,otherwise an empty string or null.
     */
    String getItem(int index);
    
    /**
     * 返回元素内容中最长的数据的长度
     * @return the maximum length of item text.
     */
    int getMaximumLength();
}

/*
 * GridView that measures to its full content height, so every row is laid out instead of the grid
 * scrolling inside its parent list.
 */
package com.brarorio.brarorio.date;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 日历中按天显示的表格，在列表项中展开全部行
 */
public class CalendarGridView extends GridView {

	public CalendarGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size inside the bits a MeasureSpec reserves for size, leaving the
		// top two bits free for the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

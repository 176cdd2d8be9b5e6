/*
 * Adds nothing to HorizontalScrollView beyond a distinct type that MyLinearLayout can hold. Its
 * only constructor takes a Context and AttributeSet, as used when inflating from XML.
 */
package com.brarorio.brarorio.space.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 筛选页已选条件的横向滚动容器
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

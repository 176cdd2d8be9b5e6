/*
 * Extends LinearLayout so that a size change scrolls a linked MyHorizontalScrollView to its right
 * end.
 */
package com.brarorio.brarorio.space.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 已选条件的横排容器：宽度变化后把所在的 MyHorizontalScrollView 滚到最右，露出新加的条件
 */
public class MyLinearLayout extends LinearLayout {

	/**
	 * Null until setScrollView is called; while null, size changes scroll nothing.
	 */
	private MyHorizontalScrollView mScrollView;

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollView(MyHorizontalScrollView scrollView) {
		mScrollView = scrollView;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mScrollView != null) {
			// Posting defers the scroll to a later message on the UI thread, after the current
			// layout work, so the scroll view already knows the new child width.
			mScrollView.post(new Runnable() {
				@Override
				public void run() {
					mScrollView.fullScroll(View.FOCUS_RIGHT);
				}
			});
		}
	}
}

/*
 * Builds a search header bar by inflating a layout into this RelativeLayout. It keeps references
 * to the left button, search button, bottom line, search tag view and container, and callers
 * change those views through setters for listeners, text, colour, background and visibility. The
 * container and the search tag view are toggled as a pair: after hideContainer only the tag view
 * shows, and after showContainer only the container shows.
 */
package com.brarorio.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.log.MLog;

public class SearchBarView extends RelativeLayout {
	private LayoutInflater mInflater;
	private Context mContext;

	private  View mLayout;
	private  Button mBtnLeft;
	private  Button mBtnSearch;
	private TextView mBottomLine;
	private View mLineSearch;
	
	private RelativeLayout mContainer;
	
	private ImageView mNameIv;
	
	/**
	 * Two-argument constructor used when the view is inflated from XML; the inflater is created
	 * before initView, which depends on it.
	 */
	public SearchBarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		initView();
	}

	/**
	 * 加载布局文件
	 */
	private void initView() {
		// Inflating with this view as the root attaches the layout's children to the bar, so the
		// lookups below search inside it. Each id must exist in search_bar_layout, or the matching
		// setter later throws a NullPointerException.
		mLayout = mInflater.inflate(R.layout.search_bar_layout, this);
		mBtnLeft = (Button) mLayout.findViewById(R.id.btn_left);
		mBtnSearch = (Button) mLayout.findViewById(R.id.btn_search);
		mBottomLine = (TextView) mLayout.findViewById(R.id.bottom_line);
		mLineSearch = mLayout.findViewById(R.id.line_search_tag);
		mContainer = (RelativeLayout) mLayout.findViewById(R.id.container);
	}
	
	public Button getLeftButton()
	{
		return mBtnLeft;
	}
	
	public Button getSearchButton()
	{
		return mBtnSearch;
	}
	

	public void setLeftColor(int color)
	{
		mBtnLeft.setTextColor(color);
	}
	

	public void setLeftBackground(int bg)
	{
		mBtnLeft.setBackgroundResource(bg);
	}
	/**
	 * setCompoundDrawables draws a drawable only within bounds that are already set, so callers
	 * must call setBounds on each drawable first; null leaves that side empty.
	 */
	public void setLeftBtnDrawable(Drawable left, Drawable top,
			Drawable right, Drawable bottom)
	{
		mBtnLeft.setCompoundDrawables(left, top, right, bottom);
	}

	/***
	 * 左侧按钮点击事件
	 * @param listner
	 */
	public void setLeftBtnListener(View.OnClickListener listner)
	{
		mBtnLeft.setOnClickListener(listner);
	}
	public void setRightBtnListener(View.OnClickListener listner)
	{
	}
	
	public void setSearchBtnListener(View.OnClickListener listner)
	{
		mBtnSearch.setOnClickListener(listner);
	}
	
	/**
	 * The listener goes on the search tag view, which is visible only after hideContainer.
	 */
	public void setSearchViewListener(View.OnClickListener listner)
	{
		mLineSearch.setOnClickListener(listner);
	}
	
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setLeftBtnVisiable(int visiable)
	{
		mBtnLeft.setVisibility(visiable);
	}
	
	
	public void setLeftBtnTitle(String text)
	{
		mBtnLeft.setText(text);
	}
	
	public void setRightBtnTitle(String text)
	{
	}
	
	public void hideBottomLine()
	{
		mBottomLine.setVisibility(View.GONE);
	}
	
	public void hideContainer()
	{
		// The two visibility changes must stay together so that exactly one of the container and
		// the search tag is shown.
		mContainer.setVisibility(View.GONE);
		mLineSearch.setVisibility(View.VISIBLE);
	}
	
	public void showContainer()
	{

		// Reverses hideContainer: the container comes back and the search tag view is removed from
		// layout.
		mContainer.setVisibility(View.VISIBLE);
		mLineSearch.setVisibility(View.GONE);
	}
	
	private long clicktime = 0;
	private int triggerTimes = 6; //可变
	private int clickCount = 0;
	// 1秒内连续点击达到 triggerTimes 次时打开调试界面
	private OnClickListener titleClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			long tm = System.currentTimeMillis();
			if (tm - clicktime < 1000) {
				clickCount++;
			} else {
				clickCount = 1;
			}
			clicktime = tm;
			if (clickCount >= triggerTimes) {
				clickCount = 0;
				MLog.d("DEBUG", "&&&&&&&&&&&&&-INVOKE DEBUG MODE-&&&&&&&&&&&&&&&&&&");
				Intent it = ActivityFactory
						.getActivity(63);
				mContext.startActivity(it);
			}
		}

	};
	
}

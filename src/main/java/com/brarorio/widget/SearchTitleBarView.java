/*
 * Builds a title bar with a search field by inflating a layout into this RelativeLayout, holding a
 * left button, a right button and an editable search box. Setters pass text, colours, drawables,
 * visibility and click listeners to those views. setSearchContent and getSearchContent write and
 * read the text in the field.
 */
package com.brarorio.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.log.MLog;

/**
 * @Title: 搜索条界面Widget
 * @Description: 此Widget用于搜索功能的title bar布局
 */
public class SearchTitleBarView extends RelativeLayout {
	private LayoutInflater mInflater;

	private Context mContext;

	private View mLayout;

	private Button mBtnLeft;

	private Button mBtnRight;

	private View mLineSearch;
	
	private EditText mEdtSearch;
	
	/**
	 * Two-argument constructor used when the view is inflated from XML; the inflater is created
	 * before initView, which needs it.
	 */
	public SearchTitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		initView();
	}

	/**
	 * 加载布局文件
	 */
	private void initView() {
		// Inflating into this view makes the layout's children part of the bar; each id looked up
		// below must exist in search_title_bar_layout, or the matching setter throws a
		// NullPointerException.
		mLayout = mInflater.inflate(R.layout.search_title_bar_layout, this);
		mBtnLeft = (Button) mLayout.findViewById(R.id.btn_left);
		mBtnRight = (Button) mLayout.findViewById(R.id.btn_right);
		mLineSearch = mLayout.findViewById(R.id.line_search);
		mEdtSearch = (EditText)mLayout.findViewById(R.id.edt_search);
	}

	public Button getLeftButton()
	{
		return mBtnLeft;
	}

	public void setLeftColor(int color)
	{
		mBtnLeft.setTextColor(color);
	}

	public void setLeftBackground(int bg)
	{
		mBtnLeft.setBackgroundResource(bg);
	}
	public void setLeftBtnDrawable(Drawable left, Drawable top,
			Drawable right, Drawable bottom)
	{
		mBtnLeft.setCompoundDrawables(left, top, right, bottom);
	}
	
	/**
	 * As with the left button, each drawable needs its bounds set before this call or it is not
	 * drawn; null leaves that side empty.
	 */
	public void setRightBtnDrawable(Drawable left, Drawable top,
			Drawable right, Drawable bottom)
	{
		mBtnRight.setCompoundDrawables(left, top, right, bottom);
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
		mBtnRight.setOnClickListener(listner);
	}
	
	/**
	 * The listener goes on the EditText and fires when the field is tapped.
	 */
	public void setSearchViewListener(View.OnClickListener listner)
	{
		mEdtSearch.setOnClickListener(listner);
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
		mBtnRight.setText(text);
	}
	
	public void setSearchContent(String text)
	{
		// Replaces the whole field text; null clears it in the usual TextView way.
		mEdtSearch.setText(text);
	}
    public String getSearchContent()
    {
        // Reads the live editable buffer, so it returns typed text as well as text set by
        // setSearchContent; an empty field gives "".
        return mEdtSearch.getEditableText().toString();
    }
	
	private long clicktime = 0;
	private int triggerTimes = 6; //可变
	private int clickCount = 0;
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

/*
 * Builds a reusable title bar by inflating a layout into this RelativeLayout and offering setters
 * that style a center title, a left button, a right button, a bottom line and a background
 * container. The constructor runs initView once, which looks up each child view and caps the title
 * at half the screen width; the setters then act on those cached children. Tapping the title eight
 * times with gaps under one second opens an activity from ActivityFactory unless the build target
 * is release. setQuickScrollView can replace that tap handler with one that scrolls a list to the
 * top.
 */
package com.brarorio.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.log.MLog;

/**
 * @Title 公共界面Widgets
 * @Description 每个界面上方的Title Bar，包括左侧按钮，Title和右侧按钮
 */
public class TitleBarView extends RelativeLayout {
	private LayoutInflater mInflater;
	
	private Context mContext;
	
	private  View mLayout;
	
	private  TextView mTitle;
	
	private  Button mBtnLeft;
	private  Button mBtnRight;
	
	private TextView mBottomLine;
	
	private RelativeLayout mContainer;
	
	private ImageView mNameIv;
	
	/**
	 * Called when the view is inflated from XML; the context is kept so the title tap handler can
	 * start activities.
	 */
	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		
		initView();
	}
	
	/**
	 * 加载布局文件
	 */
	private void initView()
	{
		// Passing this as root attaches the inflated children to this view and returns this view,
		// so the lookups below search its own subtree.
		mLayout = mInflater.inflate(R.layout.title_bar_layout, this);
		mTitle = (TextView) mLayout.findViewById(R.id.title);
		mTitle.setOnClickListener(titleClickListener);
		
		mBtnLeft = (Button) mLayout.findViewById(R.id.btn_left);
		mBtnRight = (Button) mLayout.findViewById(R.id.btn_right);
		mBottomLine = (TextView) mLayout.findViewById(R.id.bottom_line);
		mContainer = (RelativeLayout) mLayout.findViewById(R.id.container);
		mNameIv = (ImageView) mLayout.findViewById(R.id.title_img);
		
		// Caps the title at half the display width, for example 540 pixels on a 1080-pixel-wide
		// screen.
		int swidth = getResources().getDisplayMetrics().widthPixels;
		setTitleMaxWidth(swidth/2);
	}
	
	public void setQuickScrollView(final AbsListView view){
		// Replaces the multi-tap handler set in initView, so after this call title taps are no
		// longer counted. A tap only scrolls the list to position 0, and only when its adapter
		// holds at least one item.
		mTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (view != null && ((ListAdapter) view.getAdapter()).getCount() >0){
					view.smoothScrollToPosition(0);
				}
			}
		});
	}
	
	public void setTitleLongClickListener(View.OnLongClickListener listener)
	{
		mTitle.setOnLongClickListener(listener);
	}
	
	public TextView getTitleView()
	{
		return mTitle;
	}
	
	public Button getLeftButton()
	{
		return mBtnLeft;
	}
	
	public Button getRightButton()
	{
		return mBtnRight;
	}
	
	public void setTitle(String title)
	{
		mTitle.setText(title);
	}
	public void setTitleVisibility(int visibility)
	{
		mTitle.setVisibility(visibility);
	}
	
	/**
	 * 得到 大TITLE
	 * return String
	 */
	public String getCenterTitle()
	{
		return mTitle.getText().toString();
	}
	
	
	/**
	 * set title color
	 * @param color
	 */
	public void setTitleColor(int color)
	{
		mTitle.setTextColor(color);
	}
	
	public void setLeftColor(int color)
	{
		mBtnLeft.setTextColor(color);
	}
	
	public void setTitleTextSize(float size)
	{
	    mTitle.setTextSize(size);
	}
	public void setRightColor(int color)
	{
		mBtnRight.setTextColor(color);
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
	
	/*
	 * 设置右按键的图标
	 * */
	public void setRightBtnDrawable(Drawable left, Drawable top,
			Drawable right, Drawable bottom)
	{
		mBtnRight.setCompoundDrawables(left, top, right, bottom);
	}
	
	public void setRightIcon(int res)
	{
	    Drawable drawable = getResources().getDrawable(res);
	    // setCompoundDrawables draws with the drawable's own bounds, so they are set here at half
	    // the minimum size; a 48x48 icon is drawn at 24x24, to the left of the text.
	    drawable.setBounds(0, 0, drawable.getMinimumWidth()/2, drawable.getMinimumHeight()/2); 
	    mBtnRight.setCompoundDrawables(drawable, null, null, null);
	}
	
	public void setRightBackground(int bg)
	{
		mBtnRight.setBackgroundResource(bg);
	}
	
	
	public void setTitleMaxWidth(int pixels)
	{
		mTitle.setSingleLine(true);
		// Forces the title onto one line and requests focus for it before applying the pixel width
		// limit.
		mTitle.requestFocus();
		mTitle.setMaxWidth(pixels);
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
	
	public void setLeftBtnVisiable(int visiable)
	{
		mBtnLeft.setVisibility(visiable);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setRightBtnVisiable(int visiable)
	{
		mBtnRight.setVisibility(visiable);
	}
	/**
	 * 设置右侧图标居左
	 * */
	@SuppressLint("NewApi") 
    public void setRightDrawableLeft(int resid){
		// SDK above 15 means API 16 or newer, where setBackground exists; older versions use
		// setBackgroundDrawable. The background is cleared so only the icon shows, and the icon
		// sits left of the text at its intrinsic size.
		if(Build.VERSION.SDK_INT>15){
	    	mBtnRight.setBackground(null);
	    }else{
	        mBtnRight.setBackgroundDrawable(null);
	    }
        mBtnRight.setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);  
    }  
	
	/**
	 * 设置右侧图标居右
	 * */
	@SuppressLint("NewApi") 
    public void setRightDrawableRight(int resid){
		// Same steps as setRightDrawableLeft, except the icon is placed to the right of the text.
		if(Build.VERSION.SDK_INT>15){
	    	mBtnRight.setBackground(null);
	    }else{
	        mBtnRight.setBackgroundDrawable(null);
	    }
        mBtnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, resid, 0);  
    }  
	
	public void setRightBtnEnabled(boolean enabled)
	{
		mBtnRight.setEnabled(enabled);
	}
	
	public void setRightBtnTitle(String text)
	{
		mBtnRight.setText(text);
	}
	
	/**
	 * 设置右边按钮的text大小
	 * @param size
	 */
	public void setRightBtnTextSize(float size)
	{
	    mBtnRight.setTextSize(size);
	}
	
	public void setLeftBtnTitle(String text)
	{
		mBtnLeft.setText(text);
	}
	
	public void setRightBtntGravity(int gravity)
	{
		mBtnRight.setGravity(gravity);
	}
	
	public void hideBottomLine()
	{
		mBottomLine.setVisibility(View.GONE);
	}
	
	public void setButtonTextSize(int size)
	{
		mBtnLeft.setTextSize(size);
		mBtnRight.setTextSize(size);
	}
	
	/**
	 * This overload colors the inner container rather than this view itself.
	 */
	public void setBackground(int color)
	{
		mContainer.setBackgroundColor(color);
	}
	
	/**
	 * Overrides the View method so a drawable background goes to the inner container, using the
	 * same API 16 split as the right-button icon methods.
	 */
	@Override
	public void setBackground(Drawable drawable)
	{
		if(Build.VERSION.SDK_INT>15){
			mContainer.setBackground(drawable);
	    }else{
	    	mContainer.setBackgroundDrawable(drawable);
	    }
	}
	
	public void setTitleImg(Bitmap mBitmap)
	{
		// A null bitmap leaves both views unchanged. Otherwise the image replaces the text title,
		// and nothing in this class shows the text again.
		if(mBitmap !=null)
		{
			mNameIv.setImageBitmap(mBitmap);
			mNameIv.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Tap-sequence state used by titleClickListener: the time of the last tap, the number of taps
	 * needed, and the taps counted in the current run.
	 */
	private long clicktime = 0;
	private int triggerTimes = 8; //可变
	private int clickCount = 0;
	private OnClickListener titleClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			long tm = System.currentTimeMillis();
			// A tap within 1000 ms of the previous one extends the run, and a slower tap starts a
			// new run at 1. Eight taps, each under a second apart, bring clickCount to 8.
			if (tm - clicktime < 1000) {
				clickCount++;
			} else {
				clickCount = 1;
			}
			clicktime = tm;
			if (clickCount >= triggerTimes) {
				// The count resets, so another full run of taps is needed to trigger again.
				clickCount = 0;
				// Only non-release build targets start the activity that ActivityFactory returns;
				// release builds just log the target.
				if (!MainApplication.getmBuildTarget().equals("release")){
					MLog.d("DEBUG",
							"&&&&&&&&&&&&&-INVOKE DEBUG MODE-&&&&&&&&&&&&&&&&&&");
					Intent it = ActivityFactory
							.getActivity(63);
					mContext.startActivity(it);
				} else {
					MLog.d("DEBUG", "build target="
							+ MainApplication.getmBuildTarget());
				}
				
			}
		}
		
	};
	
	
}

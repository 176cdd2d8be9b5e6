/*
 * Extends ListView with pull-to-refresh and load-more. Touch events resize a header text view
 * whose height follows the drag, and a release past mRefreshHeight triggers onRefresh. Scrolling
 * to the end or tapping the footer triggers onLoadMore. mPullRefreshing and mPullLoading block
 * repeat triggers until the owner calls stopRefresh or stopLoadMore, and the footer text appears
 * only after setPullLoadEnable(true).
 */
package com.brarorio.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 支持下拉刷新和加载更多的 ListView：头部为下拉刷新区域，底部为“查看更多”，
 * 点击底部或滚动到底部时加载更多
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Finger travel is divided by this before it becomes header height, so a 90-pixel drag opens
	 * the header by 50 pixels.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;

	private TextView mHeaderText;
	private int mHeaderHeight = 0;
	private int mRefreshHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private TextView mFooterText;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	/**
	 * A value of -1 means there is no baseline yet; the first event of any kind then records one,
	 * so a move that arrives without a preceding down does not compute its delta against -1.
	 */
	private float mLastY = -1;
	private int mScrollState = SCROLL_STATE_IDLE;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		super.setOnScrollListener(this);
		mRefreshHeight = dip(context, 60);

		LinearLayout headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		mHeaderText = createText(context, "下拉刷新");
		// Starting at height 0 keeps the header invisible until a drag enlarges it.
		headerView.addView(mHeaderText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerView);

		mFooterView = new LinearLayout(context);
		mFooterView.setOrientation(LinearLayout.VERTICAL);
		mFooterText = createText(context, "查看更多");
		mFooterView.addView(mFooterText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				dip(context, 48)));
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	private TextView createText(Context context, String text) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.parseColor("#999999"));
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	private static int dip(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只添加一次
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// The footer is attached when the adapter is set, not in initWithContext; its text
			// still stays GONE until pull-load is enabled.
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterText.setText("查看更多");
			mFooterText.setVisibility(View.VISIBLE);
		} else {
			mFooterText.setVisibility(View.GONE);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		mHeaderText.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterText.setText("查看更多");
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	private void setHeaderHeight(int height) {
		// Negative heights from upward drags clamp to 0, which closes the header.
		mHeaderHeight = Math.max(0, height);
		ViewGroup.LayoutParams lp = mHeaderText.getLayoutParams();
		lp.height = mHeaderHeight;
		mHeaderText.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderHeight((int) delta + mHeaderHeight);
		if (!mPullRefreshing) {
			mHeaderText.setText(mHeaderHeight > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
		}
		// Keeps the list pinned to its first row so the growing header stays in view.
		setSelection(0);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderText.setText("正在加载...");
		setHeaderHeight(mRefreshHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterText.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderHeight > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		// Any other action, including up and cancel, clears the baseline and then either starts a
		// refresh or snaps the header closed. At density 2 the threshold is 120 pixels, so a
		// 240-pixel drag (about 133 pixels of header) refreshes on release.
		default:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0) {
				if (mHeaderHeight > mRefreshHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires only while scrolling, not at idle, once the last item (the footer counts) is
		// visible. The guard in startLoadMore makes repeated callbacks call onLoadMore just once
		// until stopLoadMore or setPullLoadEnable(true) resets it.
		if (mScrollState != SCROLL_STATE_IDLE && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}
}

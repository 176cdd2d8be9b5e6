/*
 * Fragment that shows caller-supplied ImageViews in a ViewPager as a carousel. setData loads the
 * views and their ADInfo list; in cycle mode, positions are shifted and remapped so the end copies
 * lead back to real pages. Auto-advance is a loop: runnable posts WHEEL or WHEEL_WAIT to the
 * handler, and the handler moves one page and reposts runnable after time milliseconds.
 * releaseTime turns a tick into a wait when the user has swiped recently. onCreateView must run
 * before setData or setWheel, because both use the layout and handler it creates.
 */
package com.brarorio.brarorio.cycleviewpager;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：循环模式下 views 首尾各多一张（首张为最后一张图，末张为第一张图）
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {
	private static final int WHEEL = 100; // 转动
	private static final int WHEEL_WAIT = 101; // 等待

	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ADInfo> infos;
	private FrameLayout viewPagerFragmentLayout;
	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	private CycleViewPagerHandler handler;
	private ImageCycleViewListener mImageCycleViewListener;

	private int time = 5000; // 默认轮播时间
	private int currentPosition = 0; // 轮播当前位置
	private boolean isScrolling = false; // 是否正在滑动
	private boolean isCycle = false; // 是否循环
	private boolean isWheel = false; // 是否轮播
	private long releaseTime = 0; // 手指松开、页面不滚动的时间，防止松开后短时间内切换

	public interface ImageCycleViewListener {
		public void onImageClick(ADInfo info, int position, View imageView);

		public void onImageChange(int position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewPagerFragmentLayout = new FrameLayout(getActivity());
		viewPager = new ViewPager(getActivity());
		// Gives the ViewPager a unique id; a pager created in code has none otherwise.
		viewPager.setId(View.generateViewId());
		viewPagerFragmentLayout.addView(viewPager, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		handler = new CycleViewPagerHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Each tick advances by one and wraps with modulo. With 6 views and
				// currentPosition 4, the next item is the copy at 5, which onPageSelected maps
				// back to 1. While a drag is in progress the move is skipped, but the timer is
				// still rescheduled.
				if (msg.what == WHEEL && imageViews.size() != 0) {
					if (!isScrolling) {
						int position = (currentPosition + 1) % imageViews.size();
						viewPager.setCurrentItem(position, true);
					}
					// Stamping releaseTime here lets the next tick, a full interval later, pass
					// the check in runnable unless a swipe settles in between.
					releaseTime = System.currentTimeMillis();
					// Removing before posting keeps at most one pending runnable, so ticks never
					// pile up.
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, time);
					return;
				}
				// WHEEL_WAIT only reschedules, which defers the move by one full interval.
				if (msg.what == WHEEL_WAIT && imageViews.size() != 0) {
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, time);
				}
			}
		};
		return viewPagerFragmentLayout;
	}

	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		setData(views, list, listener, 0);
	}

	/**
	 * @param showPosition 默认显示的图片位置
	 */
	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener, int showPosition) {
		mImageCycleViewListener = listener;
		infos = list;
		imageViews.clear();
		// Null or empty input hides the carousel and returns before any new adapter is set;
		// imageViews has already been cleared.
		if (views == null || views.size() == 0) {
			viewPagerFragmentLayout.setVisibility(View.GONE);
			return;
		}
		viewPagerFragmentLayout.setVisibility(View.VISIBLE);
		imageViews.addAll(views);

		adapter = new ViewPagerAdapter();
		// Up to 3 pages on each side stay attached, so with 7 or fewer views the adapter never
		// destroys any of them.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(adapter);
		// An out-of-range start falls back to 0. In cycle mode it is then shifted past the leading
		// copy, so 0 selects pager item 1. setCycle or setWheel must therefore be called before
		// setData for the shift to apply.
		if (showPosition < 0 || showPosition >= views.size()) {
			showPosition = 0;
		}
		if (isCycle) {
			showPosition = showPosition + 1;
		}
		currentPosition = showPosition;
		viewPager.setCurrentItem(showPosition);
	}

	final Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Once the activity is gone or finishing, or wheel is off, runnable posts nothing and
			// the loop ends.
			if (getActivity() != null && !getActivity().isFinishing() && isWheel) {
				// With time 5000, a move is made only when more than 4500 ms have passed since
				// releaseTime; a swipe that settled 2000 ms earlier produces WHEEL_WAIT.
				long now = System.currentTimeMillis();
				// 上一次滑动与本次之间有手动滑动时，等待下次轮播
				if (now - releaseTime > time - 500) {
					handler.sendEmptyMessage(WHEEL);
				} else {
					handler.sendEmptyMessage(WHEEL_WAIT);
				}
			}
		}
	};

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/**
	 * 设置是否自动轮播，轮播时一定循环
	 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// isCycle is set to true even when wheel is being turned off.
		isCycle = true;
		// Uses handler, so this must come after onCreateView.
		handler.removeCallbacks(runnable);
		if (isWheel) {
			handler.postDelayed(runnable, time);
		}
	}

	public boolean isWheel() {
		return isWheel;
	}

	/**
	 * 设置轮播间隔（毫秒）
	 */
	public void setTime(int time) {
		// A new interval applies from the next scheduling; an already pending runnable keeps its
		// old delay.
		this.time = time;
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// A user drag sets isScrolling so that wheel ticks skip their move; SETTLING and IDLE both
		// clear the flag.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isScrolling = true;
			return;
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			// Recording the settle time makes any tick within time-500 ms of it a wait instead of
			// a move.
			releaseTime = System.currentTimeMillis();
			// 循环模式下停在首尾的重复页时跳到对应的真实页
			viewPager.setCurrentItem(currentPosition, false);
		}
		isScrolling = false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Maps the end copies to real pages. With 6 views max is 5, so position 0 becomes 4 and
		// position 5 becomes 1; other positions pass through. The listener receives
		// currentPosition after this mapping.
		int max = imageViews.size() - 1;
		currentPosition = position;
		if (isCycle) {
			if (position == 0) {
				currentPosition = max - 1;
			} else if (position == max) {
				currentPosition = 1;
			}
		}
		if (mImageCycleViewListener != null) {
			mImageCycleViewListener.onImageChange(currentPosition);
		}
	}

	@Override
	public void onDestroyView() {
		// Dropping the pending runnable stops the wheel loop from running against a destroyed
		// view.
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		super.onDestroyView();
	}

	/**
	 * Serves the supplied ImageViews directly, so each view appears at exactly one position. The
	 * count is the full list, including any end copies.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final ImageView v = imageViews.get(position);
			// The click listener is attached only if a listener was set when the item is
			// instantiated. It reports currentPosition and infos at that index, not the position
			// this view was created for.
			if (mImageCycleViewListener != null) {
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						mImageCycleViewListener.onImageClick(infos.get(currentPosition), currentPosition, v);
					}
				});
			}
			container.addView(v);
			return v;
		}
	}
}

/*
 * Full-screen image browser. It reads an array of image URLs and a starting index from the intent
 * and builds a cycling pager whose pages are padded with a copy of the last image at the front and
 * a copy of the first image at the back. A counter shows the position; a tap on an image closes
 * the page while cycling is on, and each page change updates the counter. Resume and pause report
 * page events to analytics, and pause also stores this page tag as the last page visited.
 */
package com.brarorio.brarorio.space;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.cycleviewpager.ADInfo;
import com.brarorio.brarorio.cycleviewpager.CycleViewPager;
import com.brarorio.brarorio.cycleviewpager.ViewFactory;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * PackageName：com.brarorio.brarorio.space
 * Description：查看居中大图页面
 */

public class BigImageCenterActivity extends BaseActivity {
	private static final String TAG = BigImageCenterActivity.class.getSimpleName();
	/**
	 * Intent extra keys: a String array of image URLs, and the int index of the image to show
	 * first.
	 */
	public static final String BIG_IMAGE_URL_LIST = "BIG_image_url_list";
	public static final String BIG_IMAGE_URL_INDEX = "BIG_image_url_index";

	private CycleViewPager mCycleViewPager;
	private int mCountCenter;
	private TextView mTextViewCount;
	private int mCurrentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		mCurrentPageTag = "s_photobrowse";
		setContentView(R.layout.big_image_center_layout);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EaEvent resumeE = AppUtils.getResumeEvent(mActivity, mCurrentPageTag);
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onResumeEvent(mActivity, resumeE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EaEvent pauseE = AppUtils.getPauseEvent(mActivity, mCurrentPageTag);
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onPauseEvent(mActivity, pauseE);
		// Saves this page tag under the lastPage preference.
		PrefsUtils.putString(mActivity, "lastPage", mCurrentPageTag);
	}

	private void initView() {
		mCycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		mTextViewCount = (TextView) findViewById(R.id.image_number);
		String[] urls = this.getIntent().getStringArrayExtra(BIG_IMAGE_URL_LIST);
		// When the extra is missing, the index defaults to 0, which is the first image.
		mCurrentIndex = this.getIntent().getIntExtra(BIG_IMAGE_URL_INDEX, 0);
		// With a null or empty array nothing is set up, and the pager receives no data.
		if (urls != null && urls.length >= 1) {
			mCountCenter = urls.length;
			// The counter is one-based, so index 2 of 5 images shows 3/5.
			mTextViewCount.setText((mCurrentIndex + 1) + "/" + mCountCenter);
			List<ADInfo> infos = new ArrayList<ADInfo>();
			List<ImageView> views = new ArrayList<ImageView>();
			ADInfo info;
			// the first page repeats the last image and the last page repeats the first one, for cycling
			for (int i = 0; i < urls.length + 2; i++) {
				info = new ADInfo();
				// Example: URLs A, B, C give the pages C, A, B, C, A, so there are two more pages
				// than URLs.
				if (i == 0) {
					info.setUrl(urls[urls.length - 1]);
				} else if (i == urls.length + 1) {
					info.setUrl(urls[0]);
				} else {
					info.setUrl(urls[i - 1]);
				}
				infos.add(info);
			}

			for (int i = 0; i < infos.size(); i++) {
				views.add(ViewFactory.getImageView(this, infos.get(i).getUrl()));
			}

			mCycleViewPager.setCycle(true);
			// The starting index passed to the pager is the zero-based value from the intent.
			mCycleViewPager.setData(views, infos, mAdCycleViewListener, mCurrentIndex);
			mCycleViewPager.setWheel(false);
		}
	}

	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// A tap finishes the activity only while the pager is in cycle mode, which initView
			// turns on.
			if (mCycleViewPager.isCycle()) {
				finish();
			}
		}

		@Override
		public void onImageChange(int postion) {
			// The position reported by the pager is stored and shown directly as the counter's
			// first number.
			mCurrentIndex = postion;
			mTextViewCount.setText(mCurrentIndex + "/" + mCountCenter);
		}
	};
}

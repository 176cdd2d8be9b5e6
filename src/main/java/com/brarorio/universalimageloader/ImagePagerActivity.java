/*
 * Full-screen pager for images whose addresses arrive as a JSON array string in the
 * Constants.Extra.IMAGES extra. onCreate parses that string into mImageUrls. The inner adapter
 * then creates one ImageView per page and asks the shared ImageLoader to fill it, caching in
 * memory and on disc.
 */
package com.brarorio.universalimageloader;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.brarorio.brarorio.R;
import com.brarorio.log.MLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

/**
 * 左右滑动查看图片，图片地址为 Extra.IMAGES 中的 JSON 数组
 */
public class ImagePagerActivity extends Activity {
	private static final String TAG = ImagePagerActivity.class.getSimpleName();

	private String[] mImageUrls;
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_pager);

		String data = getIntent().getStringExtra(Constants.Extra.IMAGES);
		MLog.d(TAG, "images=" + data);
		// Any parse failure, including a missing extra or a string that is not a JSON array,
		// leaves an empty array, so the pager shows no pages instead of crashing.
		try {
			JSONArray array = new JSONArray(data);
			mImageUrls = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				mImageUrls[i] = array.getString(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mImageUrls = new String[0];
		}

		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc().build();

		ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(new ImagePagerAdapter());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageUrls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The view is attached to the container here because the pager expects instantiateItem
			// to add the page view itself.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(mImageUrls[position], imageView, mOptions);
			// Returning the view itself as the page key lets isViewFromObject compare by identity.
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page's view when the pager discards that page, so only pages the pager
			// still holds stay attached.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}

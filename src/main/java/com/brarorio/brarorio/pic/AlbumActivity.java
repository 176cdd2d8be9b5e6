/*
 * Lets the user pick up to a set number of device images from a grid and returns the chosen file
 * paths. onCreate reads the limit, loads every image path from the media store, then binds the
 * grid. Taps toggle paths in a selection list that the adapter reads on each bind, and the right
 * title button returns that list.
 */
package com.brarorio.brarorio.pic;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.log.MLog;
import com.brarorio.widget.TitleBarView;

import java.util.ArrayList;

/**
 * 相册：从手机图片中选择至多 imageNmuber 张，以 datalist 返回图片路径
 */
public class AlbumActivity extends AbsActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = AlbumActivity.class.getSimpleName();

	private TitleBarView mTitleBarView;
	private GridView mGridView;
	private AlbumAdapter mAdapter;
	/**
	 * Holds every image path, newest first, filled once in onCreate; grid positions index straight
	 * into it.
	 */
	private ArrayList<String> mImageList = new ArrayList<String>();
	/**
	 * Keeps chosen paths in tap order and never holds more than mMaxNumber entries.
	 */
	private ArrayList<String> mSelectedList = new ArrayList<String>();
	private int mMaxNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		setContentView(R.layout.activity_album);
		// Without the extra, the limit is 1.
		mMaxNumber = getIntent().getIntExtra("imageNmuber", 1);
		initTitleBar();
		loadImages();
		mGridView = (GridView) findViewById(R.id.album_grid);
		mAdapter = new AlbumAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
	}

	private void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setTitle("\u76f8\u518c");
		mTitleBarView.setLeftBtnTitle("");
		Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button leaves without calling setResult, so the caller gets the default
				// cancelled result and no list.
				UISwitcher.goBack(mActThis);
			}
		});
		mTitleBarView.setRightBtnTitle("\u5b8c\u6210");
		mTitleBarView.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Paths return under the "datalist" key with RESULT_OK, in tap order. An empty
				// list is returned if nothing was chosen.
				data.putStringArrayListExtra("datalist", mSelectedList);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void loadImages() {
		// Only the DATA column is read, sorted by DATE_ADDED descending, so the grid shows the
		// newest images first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			// A null cursor leaves the list empty and the grid blank.
			return;
		}
		while (cursor.moveToNext()) {
			mImageList.add(cursor.getString(0));
		}
		cursor.close();
		MLog.d(TAG, "images=" + mImageList.size());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = mImageList.get(position);
		// Tapping a chosen path always removes it, even at the limit. With a limit of 3 and 3
		// chosen, a fourth new path shows a toast and returns before any redraw.
		if (mSelectedList.contains(path)) {
			mSelectedList.remove(path);
		} else if (mSelectedList.size() < mMaxNumber) {
			mSelectedList.add(path);
		} else {
			AppUtils.toastShort(mContext, "\u6700\u591a\u9009\u62e9" + mMaxNumber + "\u5f20\u56fe\u7247");
			return;
		}
		mAdapter.notifyDataSetChanged();
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mImageList.size();
		}

		@Override
		public Object getItem(int position) {
			return mImageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_album_item, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.album_item_image);
				holder.check = (CheckBox) convertView.findViewById(R.id.album_item_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = mImageList.get(position);
			imageLoader.displayImage("file://" + path, holder.image, mImageLoaderOptions);
			// The check state is set on every bind from mSelectedList, so a recycled row never
			// keeps a stale tick.
			holder.check.setChecked(mSelectedList.contains(path));
			return convertView;
		}

		class ViewHolder {
			ImageView image;
			CheckBox check;
		}
	}
}

package com.brarorio.brarorio.cycleviewpager;

import android.content.Context;
import android.widget.ImageView;

import com.brarorio.brarorio.main.MainApplication;

/**
 * 轮播图片的 ImageView
 */
public class ViewFactory {

	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		MainApplication.displayBitmap(url, imageView);
		return imageView;
	}
}

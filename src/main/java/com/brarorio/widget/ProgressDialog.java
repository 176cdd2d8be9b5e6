/*
 * Dialog in the app's dialog style whose layout holds an animated GIF that plays only while the
 * dialog is shown. The constructor sets the layout and loads the GIF resource, so the view exists
 * before any show call. show unpauses the animation, and dismiss or cancel pause it again. An
 * exception from these calls is printed rather than thrown.
 */
package com.brarorio.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.basv.gifmoviewview.widget.GifMovieView;

public class ProgressDialog extends Dialog {
	public Context mContext;
	public ImageView mProgress;
	public TextView mTitle;
	public TextView mMessage;
	public TextView mProgressValue;
	public LayoutInflater mInflater;
	public Animation mOperatingAnim;
	
	//gif图片资源加载
	public GifMovieView mGif;

	public ProgressDialog(Context context) {
		super(context, R.style.dialog);
		
		// The content view must be set before findViewById; otherwise the gif lookup returns null
		// and setMovieResource throws.
		setContentView(R.layout.widget_progress_dialog_layout);
		mContext = context;
		mGif = (GifMovieView)findViewById(R.id.gif);
		mGif.setMovieResource(R.drawable.progress_gif);
	}

	@Override
	public void show() {
		try {
			super.show();
			// Unpaused only after super.show() returns; if show throws, this line is skipped and
			// the GIF stays paused.
			mGif.setPaused(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
			// Paused after the window goes away, so the animation does not keep running behind a
			// hidden dialog.
			mGif.setPaused(true);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void cancel() {
		try {
			super.cancel();
			mGif.setPaused(true);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Passes a click on to onNoDoubleClick only when more than 1000 ms have passed since the last
 * click it passed on; the state is kept per listener instance.
 */
package com.brarorio.brarorio.payment;

import android.view.View;

/**
 * 防止按钮在一秒内被重复点击
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

	private static final int MIN_CLICK_DELAY_TIME = 1000;

	private long mLastClickTime = 0;

	@Override
	public void onClick(View v) {
		long currentTime = System.currentTimeMillis();
		// Ignored clicks do not move the timer. With a click accepted at 0 ms, taps at 500 and 900
		// are dropped and a tap at 1001 is passed on.
		if (currentTime - mLastClickTime > MIN_CLICK_DELAY_TIME) {
			mLastClickTime = currentTime;
			onNoDoubleClick(v);
		}
	}

	protected abstract void onNoDoubleClick(View v);
}

/*
 * Static helpers for unit conversion, number formatting, phone and email checks, date strings,
 * bitmap sampling and a message sent once queued view work is done.
 */
package com.brarorio.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	private static final int MSG_LOAD_OVER = 9000;

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: 15 dp at
		// density 1.5 is 22.5, which becomes 23.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * 去掉价格小数点后多余的0
	 */
	public static String cancelZero(float value) {
		return stripZeros(value);
	}

	/**
	 * 去掉小数点后多余的0，如 12.50 显示 12.5，12.0 显示 12
	 */
	public static String deletePointAfterToZero(float value) {
		return stripZeros(value);
	}

	private static String stripZeros(float value) {
		// Float.toString gives the shortest decimal for the float, so 12.5f becomes 12.5 rather
		// than its full binary expansion; NaN or infinity make the BigDecimal constructor throw.
		BigDecimal decimal = new BigDecimal(Float.toString(value)).stripTrailingZeros();
		// stripTrailingZeros turns 100.0 into 1E+2 with scale -2; setScale(0) brings it back to
		// 100 so the result stays an integer with no exponent.
		if (decimal.scale() < 0) {
			decimal = decimal.setScale(0);
		}
		return decimal.toPlainString();
	}

	public static boolean isPhone(String phone) {
		// Exactly eleven digits, starting with 1 and then a digit from 3 to 9; spaces or a country
		// prefix fail the match.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	public static boolean iSEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static String transformTime(long time) {
		return transformTime(new SimpleDateFormat("yyyy-MM-dd"), time);
	}

	public static String transformTime(SimpleDateFormat format, long time) {
		return format.format(new Date(time));
	}

	public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Doubles the sample size while both halved sides, divided by it, still reach the
			// target, so the result is a power of two that keeps the decoded image at least the
			// requested size: 800 by 600 bounds with 100 by 100 requested give 4.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * view 布局完成后向 handler 发送 9000 消息
	 */
	public static void chechLoadOver(View view, final Handler handler) {
		// post runs the runnable later on the view's UI thread, after work already queued such as
		// a pending layout pass, which is when the message is sent.
		view.post(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_LOAD_OVER);
			}
		});
	}
}

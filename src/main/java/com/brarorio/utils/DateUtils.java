/*
 * Small date helpers: the current time in milliseconds, a yyyy-MM-dd string for a millisecond time
 * in the default time zone, and a weekday name from a Calendar.
 */
package com.brarorio.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public static long getNowOfLong() {
		return System.currentTimeMillis();
	}

	public static String getyyyyMMdd(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	public static String getWeek(Context context, Calendar calendar) {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes WEEKS;
		// Monday, which is 2, gives index 1.
		return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
}

/*
 * Date helpers for the calendar screens. They work on dash-separated year-month(-day) strings and
 * on SimpleDateFormat conversions. Month arithmetic goes through Calendar, so year boundaries roll
 * over correctly.
 */
package com.brarorio.brarorio.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUntil {

	/**
	 * 从 today（yyyy-M-d）所在月份起，之后 count 个月每月第一天的日期（yyyy-M-d）
	 */
	public static String[] createAfterHalfYearTimeArray(String today, int count) {
		// Only the year and month of today are read. The loop adds a month before each entry, so
		// the starting month itself is excluded: for year Y, month 11 and count 3, the result is
		// Y-12-1, (Y+1)-1-1 and (Y+1)-2-1.
		String[] date = today.split("-");
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, 1);
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			calendar.add(Calendar.MONTH, 1);
			result[i] = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-1";
		}
		return result;
	}

	/**
	 * 与当前月份比较：1 以前月份，2 当前月份，3 以后月份
	 */
	public static int compareTime(String time) {
		String[] date = time.split("-");
		// Both sides become an absolute month count, year*12+month, so month 1 of year Y compares
		// as later than month 12 of year Y-1. Only the first two fields are read, and the result
		// depends on the device clock.
		int month = Integer.parseInt(date[0]) * 12 + Integer.parseInt(date[1]);
		Calendar now = Calendar.getInstance();
		int nowMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
		if (month < nowMonth) {
			return 1;
		} else if (month == nowMonth) {
			return 2;
		}
		return 3;
	}

	public static String transformTime(SimpleDateFormat format, long time) {
		return format.format(new Date(time));
	}

	public static long transformTimestamp(SimpleDateFormat format, String time) {
		try {
			// When parsing fails, the stack trace is printed and 0 is returned.
			return format.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 某年某月的天数
	 */
	public static int MonthCountNumber(String year, String month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, 1);
		// getActualMaximum accounts for leap years: month 2 gives 29 in a leap year and 28
		// otherwise.
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 日期是星期几，1 为周日，2 为周一 ... 7 为周六
	 */
	public static int getWeekIndexFristDay(SimpleDateFormat format, String time) {
		Calendar calendar = Calendar.getInstance();
		// A time that cannot be parsed becomes 0 millis, which yields the weekday of the epoch in
		// the device time zone.
		calendar.setTimeInMillis(transformTimestamp(format, time));
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 日历格显示的文字：固定日期的节日显示节日名，其他显示日期数字
	 */
	public static String getHoliday(String year, String month, String day) {
		// Parsing strips zero padding, so month 02 with day 14 still matches 2-14. The year is
		// ignored, and a non-holiday returns the day string exactly as passed in.
		String key = Integer.parseInt(month) + "-" + Integer.parseInt(day);
		if ("1-1".equals(key)) {
			return "元旦";
		} else if ("2-14".equals(key)) {
			return "情人节";
		} else if ("3-8".equals(key)) {
			return "妇女节";
		} else if ("5-1".equals(key)) {
			return "劳动节";
		} else if ("6-1".equals(key)) {
			return "儿童节";
		} else if ("10-1".equals(key)) {
			return "国庆节";
		} else if ("12-25".equals(key)) {
			return "圣诞节";
		}
		return day;
	}
}

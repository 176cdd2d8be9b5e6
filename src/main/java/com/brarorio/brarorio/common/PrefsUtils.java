/*
 * Static helpers that read and write single values in one app-private SharedPreferences file named
 * sys_utils, plus the key names callers use with them. Every writer opens the file, edits one key
 * and calls commit, so the write finishes on the calling thread before the method returns. Every
 * reader opens the same file and falls back to a fixed default when the key is absent. Because all
 * methods share one file, two features that pick the same key string overwrite each other's value.
 */
package com.brarorio.brarorio.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
	private static final String TAG = PrefsUtils.class.getSimpleName();
	public static final String KEY_CHANNEL_ID = "channel_id";
	public static final String KEY_SEARCH_HOTWORDS = "search_hot_twords";
	public static final String KEY_SEARCH_FUNCTIONTYPES = "search_function_types";

	public static final String KEY_FILTER_FUNTIONALITIES = "functionalities";

	public static final String KEY_MOBILE_NUMBER = "mobile";
	public static final String KEY_SESSIONID = "sessionId";

	public static final String KEY_AREA_POS_DATA = "area_pos_data";
	public static final String KEY_AREA_POS_DATA_TWO = "area_pos_data_two";
	public static final String KEY_AREA_POS_DATA_THREE = "area_pos_data_three";
	public static final String KEY_TWO_CONTENT_DATA = "two_content";
	public static final String KEY_FLITER_OK_DATA = "filter_ok_data";
	public static final String KEY_SORT_ID = "sortSelected";

	public static final String KEY_PLACE_SERVICE_DEVICE = "place_service_device";
	public static final String KEY_ORDER_LIST_URL = "orderListUrl";
	public static final String KEY_SCROLL_X = "scrollx";
	public static final String KEY_SCROLL_Y = "scrolly";

	public static final String KEY_FROM_ORDER_DETAIL = "fromOrderDetail";
	public static final String KEY_BACK_FROM_ORDER_DETAIL = "backFromOrderDetail";

	public static final String KEY_SPACE_SORT_LIST = "sequenceList";

	public static final String KEY_FILTER_SELECTED_DATA = "filterSelectedData";
	public static final String KEY_FILTER_SAVED_TMP_DATA = "filterTmpData";
	public static final String KEY_FILTER_AND_SORT_ORIGNAL_DATA = "filterAndSortData";
	public static final String KEY_LAST_PAGE = "lastPage";

	public static final String KEY_ORDER_NAME = "order_name";
	public static final String KEY_ORDER_PHONE = "order_phone";

	public static void putLong(Context context, String key, long value) {
		SharedPreferences shared = context.getSharedPreferences("sys_utils", Context.MODE_PRIVATE);
		// commit writes to disk before returning, so this blocks the caller but the next read is
		// sure to see the new value.
		shared.edit().putLong(key, value).commit();
	}

	/**
	 * Returns -1 when the key is missing, so a stored -1 cannot be told apart from no value; if
	 * the key holds a value of another type, SharedPreferences throws ClassCastException.
	 */
	public static long getLong(Context context, String key) {
		long value = context.getSharedPreferences("sys_utils", Context.MODE_PRIVATE).getLong(key, -1);
		return value;
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences shared = context.getSharedPreferences("sys_utils", Context.MODE_PRIVATE);
		shared.edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		// Missing keys yield an empty string rather than null, so callers need no null check but
		// cannot tell a missing key from a stored empty one.
		String value = context.getSharedPreferences("sys_utils", Context.MODE_PRIVATE).getString(key, "");
		return value;
	}

	public static void setBooleanValue(Context context, String key, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences("sys_utils", Context.MODE_PRIVATE);
		prefs.edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanValue(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences("sys_utils", Context.MODE_PRIVATE);
		// Missing keys read as false; the three-argument overload below lets callers make absence
		// mean true.
		boolean value = prefs.getBoolean(key, false);
		return value;
	}
	public static boolean getBooleanValue(Context context, String key,boolean defaultvalue) {
		SharedPreferences prefs = context.getSharedPreferences("sys_utils", Context.MODE_PRIVATE);
		return prefs.getBoolean(key, defaultvalue);
	}
	public static void putIntValue(Context context, String key, int value) {
		SharedPreferences prefs = context.getSharedPreferences("sys_utils", Context.MODE_PRIVATE);
		prefs.edit().putInt(key, value).commit();
	}

	public static int getIntValue(Context context, String key) {
		// Uses the same -1 sentinel as getLong; the overload below lets callers pick another
		// default where -1 is a meaningful value.
		int value = context.getSharedPreferences("sys_utils", Context.MODE_PRIVATE).getInt(key, -1);
		return value;
	}

	public static int getIntValue(Context context, String key, int def) {
		SharedPreferences prefs = context.getSharedPreferences("sys_utils", Context.MODE_PRIVATE);
		int value = prefs.getInt(key, def);
		return value;
	}
}

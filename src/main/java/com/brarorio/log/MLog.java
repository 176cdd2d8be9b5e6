/*
 * Wraps android.util.Log so that messages are written only when MainApplication.getmBuildTarget()
 * returns anything other than "release"; suppressed calls return 0.
 */
package com.brarorio.log;

import android.util.Log;

import com.brarorio.brarorio.main.MainApplication;

public class MLog {

	public static boolean isDebug () {
		return !MainApplication.getmBuildTarget().equals("release");
	}
	
	public static int i(String tag, String msg) {
		return	isDebug() ? Log.i(tag, msg) : 0;
	}

	public static int d(String tag, String msg) {
		return	isDebug() ? Log.d(tag, msg) : 0;
	}

	public static int e(String tag, Throwable throwable) {
		return	isDebug() ? Log.e(tag, "", throwable) : 0;
	}
	
	public static int e(String tag, String msg) {
		return	isDebug() ? Log.e(tag, msg) : 0;
	}

}

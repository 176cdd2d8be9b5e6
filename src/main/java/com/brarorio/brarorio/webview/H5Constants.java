/*
 * Builds the URLs of the bundled web pages and the WebView user agent. Each route is a hash
 * fragment appended to the local index.html host. getH5Host picks that host from the "h5_moved"
 * preference, which H5CopyService sets after copying the pages out of the assets.
 */
package com.brarorio.brarorio.webview;

import com.brarorio.brarorio.api.ApiConstants;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.log.MLog;

import java.util.HashMap;

public class H5Constants {
	private static final String TAG = H5Constants.class.getSimpleName();

	public static final String WWW_HTML_PREFIX = "http://";
	public static final String WWW_HTMLS_PREFIX = "https://";
	/**
	 * Scheme of app links. getNewUrl maps them onto the local host.
	 */
	public static final String APP_HTML_PREFIX = "app://";
	public static final String LOCAL_HTML_PREFIX = "file:///";

	public static final String UA_APP_NAME = "EcoBraroRio";

	// app://open/?openway=inside#/detail/
	public static final String APP_NEW_IN_JUMP = "inside"; // app页面内跳转
	public static final String APP_OUT_JUMP = "outside"; // app页面外跳转，d打开外部浏览器
	public static final String SPACE_DETAIL = "/detail/";// 空间详情

	public static final String DETAIL_ABOUT = "/detail-about/";// 空间简介
	public static final String DETAIL_SPACE = "/detail-space/";// 空间规模信息
	public static final String DETAIL_FACILITIES = "/detail-facilities/";// 设施信息

	public static final String SPACE_FILTER = "/search-filter/"; // 筛选

	public static final String SPACE_SORT = "/search-sort/";// 排序

	public static final String SPACE_REVIEWS = "/reviews/";// 全部评论

	public static final String ORDER_INQUIRY = "/order/inquiry/";// 询价单首页

	public static final String ORDER_INQUIRIES = "/order/inquiries/";// 询价记录

	public static final String ORDER_DETAIL = "/order/detail/";// 订单详情页

	public static final String TOPAYMENT = "/payment/";// 提交订单支付页

	public static final String SPACE_LIST = "/list/";// 空间列表

	public static final String INQUIRY_FORM = "/inquiry-form/";// 精确询价单

	public static final String INQUIRY_WIDE_FORM = "/inquiry-fuzzy/";

	public static final String ABOUT_US = "/about-us/";

	public static final String ABOUT_WEIXIN = "/about-weixin";

	// H5
	public static final String SIGNUP_HUIZHANG = "/signup-huizhang/"; // 成为会长

	/**
	 * Always resolves the host again, so the result follows the current "h5_moved" preference.
	 */
	public static String get_SPACE_HOME() {
		return getH5Host();// 首页
	}

	public static String get_SIGNUP_HUIZHANG() {
		return get_SPACE_HOME() + H5Constants.SIGNUP_HUIZHANG;
	}

	public static String get_SPACE_LIST() {
		return get_SPACE_HOME() + SPACE_LIST;
	}

	public static String get_SPACE_DETAIL() {
		return get_SPACE_HOME() + SPACE_DETAIL;
	}

	public static String get_ABOUT_US() {
		return get_SPACE_HOME() + ABOUT_US;
	}

	/**
	 * Uses the INQUIRY_FORM route, while the next method uses INQUIRY_WIDE_FORM.
	 */
	public static String get_INQUIRY_FORM_WIDE() {
		return get_SPACE_HOME() + INQUIRY_FORM;
	}

	public static String get_INQUIRY_WIDE_FORM_WIDE() {
		return get_SPACE_HOME() + INQUIRY_WIDE_FORM;
	}

	public static String get_ORDER_INQUIRIES() {
		return get_SPACE_HOME() + ORDER_INQUIRIES;
	}

	public static final String LOCAL_URL_HOST_ASSETS = "file:///android_asset/web/index.html#";

	/**
	 * Evaluated once when the class is initialised, from the data directory returned at that time.
	 */
	public static final String LOCAL_URL_HOST_SD = LOCAL_HTML_PREFIX + AppUtils.getDataDir() + "/web/index.html#";

	// 通过h5路由获取最终URL
	public static String getNewUrl(String appUrl) {
		String url = null;
		String[] params;
		if (appUrl.contains("#")) {
			params = appUrl.split("#");
			url = get_SPACE_HOME() + params[1];
		}
		MLog.d(TAG, "getNewUrl() url=" + url);
		return url;
	}

	public static String uaDuang(String userAgent) {
		if (userAgent.contains(UA_APP_NAME)) {
			return userAgent;
		} else {
			String token = "";

			// With an empty token this appends " EcoBraroRio/<version> (<api host>;)" to the
			// original agent string.
			userAgent += " " + UA_APP_NAME + "/" + AppUtils.getApplicationVersion();

			userAgent += " (" + ApiConstants.getApiHost() + ";" + token + ")";

			return userAgent;
		}

	}
	
	/**
	 * Returns a new map on each call, holding a single "token" header with an empty value.
	 */
	public static HashMap<String, String> getHeader() {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("token", "");
		return headers;
	}

	public static String getH5Host() {

		// Set by H5CopyService once the web folder has been copied. Until then, pages load from
		// the bundled assets.
		boolean isMoved = PrefsUtils.getBooleanValue(AppUtils.getAppContext(), "h5_moved");

		MLog.d(TAG, "getH5Host()-------------------- moved=" + isMoved);
		String url;
		if (isMoved) {
			url = H5Constants.LOCAL_URL_HOST_SD;
		} else {
			url = H5Constants.LOCAL_URL_HOST_ASSETS;
		}
		return url;
	}

}

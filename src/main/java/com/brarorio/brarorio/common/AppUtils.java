/*
 * Static helpers shared across the app: toasts, analytics event records, device and network
 * descriptions, dp conversion, and dialogs. Every event builder goes through newEvent, which
 * stamps the type, key, current time and session id, plus the user's mobile as uid when someone is
 * logged in. getAppi gathers the app label, device id, OS, model, channel, app and H5 versions and
 * screen size. getEnvi gathers the network type and the operator. All the confirm and call dialogs
 * funnel into showDialog, which picks a one- or two-button CustomDialog from the number of labels.
 */
package com.brarorio.brarorio.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.brarorio.payment.OrderConfirmPayActivity;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.log.MLog;
import com.brarorio.sdk.analytics.EaAppi;
import com.brarorio.sdk.analytics.EaEnvi;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.widget.CustomDialog;
import com.brarorio.widget.DialogModeData;

import java.io.File;
import java.util.Map;

public class AppUtils {
	private static final String TAG = AppUtils.class.getSimpleName();

	/**
	 * Supplies the application-wide context to helpers such as getIMEI and getH5Version, which
	 * take no Context argument.
	 */
	public static Context getAppContext() {
		return MainApplication.getAppContext();
	}

	public static void toastShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	// ////////////////////// 统计事件 //////////////////////

	private static EaEvent newEvent(Context context, String et, String ek) {
		// et is the event type (click, show, info, resume or pause) and ek is the key. The session
		// id is read from preferences on every call. uid stays unset when UserManager has no user.
		EaEvent event = new EaEvent();
		event.setEt(et);
		event.setEk(ek);
		event.setStm(System.currentTimeMillis());
		event.setSid(PrefsUtils.getString(context, PrefsUtils.KEY_SESSIONID));
		User user = UserManager.getInstance().getUser();
		if (user != null) {
			event.setUid(user.getMobile());
		}
		return event;
	}

	public static EaEvent getClickEvent(Context context, String eventId) {
		return newEvent(context, "click", eventId);
	}

	public static EaEvent getClickEvent(Context context, String eventId, Map<String, String> atts) {
		EaEvent event = newEvent(context, "click", eventId);
		event.setAtts(atts);
		return event;
	}

	public static EaEvent getShowEvent(Context context, String eventId) {
		return newEvent(context, "show", eventId);
	}

	/**
	 * Unlike the click and info variants, the show variant with attributes also records the page
	 * name in pg.
	 */
	public static EaEvent getShowEvent(Context context, String eventId, String page, Map<String, String> atts) {
		EaEvent event = newEvent(context, "show", eventId);
		event.setPg(page);
		event.setAtts(atts);
		return event;
	}

	public static EaEvent getInfoEvent(Context context, String eventId) {
		return newEvent(context, "info", eventId);
	}

	public static EaEvent getInfoEvent(Context context, String eventId, Map<String, String> atts) {
		EaEvent event = newEvent(context, "info", eventId);
		event.setAtts(atts);
		return event;
	}

	/**
	 * 页面显示事件，fpg 为上一个离开的页面
	 */
	public static EaEvent getResumeEvent(Context context, String page) {
		// The page name serves both as the event key and as pg. fpg is only read here from
		// KEY_LAST_PAGE; this method never writes it.
		EaEvent event = newEvent(context, "resume", page);
		event.setPg(page);
		event.setFpg(PrefsUtils.getString(context, PrefsUtils.KEY_LAST_PAGE));
		return event;
	}

	public static EaEvent getPauseEvent(Context context, String page) {
		EaEvent event = newEvent(context, "pause", page);
		event.setPg(page);
		// etm is copied from stm, so a pause event carries the same instant as both its start time
		// and its end time.
		event.setEtm(event.getStm());
		return event;
	}

	// ////////////////////// 设备与应用信息 //////////////////////

	public static EaAppi getAppi(Context context) {
		// Builds the app-information record. The resolution is stored as width*height in pixels,
		// for example 1080*1920.
		EaAppi appi = new EaAppi();
		ApplicationInfo info = context.getApplicationInfo();
		// getApplicationLabel returns a CharSequence, which String.valueOf turns into plain text.
		appi.setAppn(String.valueOf(context.getPackageManager().getApplicationLabel(info)));
		appi.setDid(getIMEI());
		appi.setOs("android");
		appi.setOsv(getOsVersion());
		appi.setDt(getModel());
		appi.setCid(MainApplication.getmChannelName());
		appi.setAppv(getApplicationVersion(context));
		appi.setH5v(getH5Version());
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		appi.setRsln(dm.widthPixels + "*" + dm.heightPixels);
		return appi;
	}

	public static EaEnvi getEnvi(Context context) {
		EaEnvi envi = new EaEnvi();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Either the connectivity service or the active network can be absent, for example when
		// the device is offline; nt then stays unset.
		NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
		if (network != null) {
			envi.setNt(network.getTypeName());
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			envi.setOp(tm.getNetworkOperatorName());
		}
		return envi;
	}

	public static String getApplicationVersion() {
		return getApplicationVersion(getAppContext());
	}

	/**
	 * Returns the versionName of this package, or an empty string when the lookup throws or no
	 * versionName is declared.
	 */
	public static String getApplicationVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (info.versionName != null) {
				return info.versionName;
			}
		} catch (Exception e) {
			MLog.e(TAG, e);
		}
		return "";
	}

	/**
	 * 本地 H5 版本，未记录时为初始版本 1.0.0
	 */
	public static String getH5Version() {
		String version = PrefsUtils.getString(getAppContext(), Constants.H5_PRE_VERSION);
		if (version == null || version.length() == 0) {
			return "1.0.0";
		}
		return version;
	}

	public static File getDataDir() {
		return getAppContext().getFilesDir();
	}

	/**
	 * Falls back in steps. It tries the telephony device id first, then ANDROID_ID when that call
	 * throws or yields null or empty. If both fail it returns an empty string, so callers never
	 * receive null.
	 */
	public static String getIMEI() {
		Context context = getAppContext();
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
			MLog.d(TAG, "device id na: " + e.getMessage());
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: at density 1.5, 14dp gives 14*1.5+0.5 = 21.5, which
		// truncates to 21.
		return (int) (dpValue * scale + 0.5f);
	}

	// ////////////////////// 对话框 //////////////////////

	private static void showDialog(Activity activity, String title, String content, int contentId, String[] btns,
			CustomDialog.onClickDialog callBack) {
		// Callers fill either content or contentId and leave the other as null or 0.
		DialogModeData data = new DialogModeData();
		data.setDialog_title(title);
		data.setDialog_content(content);
		data.setDialog_content_id(contentId);
		data.setDialog_btn(btns);
		// One label gives TYPE_ONE_BUTTON and two or more give TYPE_TWO_BUTTON. btns must not be
		// null, because its length is read here.
		data.setDialog_type(btns.length > 1 ? CustomDialog.TYPE_TWO_BUTTON : CustomDialog.TYPE_ONE_BUTTON);
		new CustomDialog(activity, data, callBack).show();
	}

	public static void showConfirmDialog(Activity activity, String title, String content) {
		// A single 确定 button with no callback passed.
		showDialog(activity, title, content, 0, new String[] { "确定" }, null);
	}

	public static void showConfirmDialog(Activity activity, String title, int contentId) {
		showDialog(activity, title, null, contentId, new String[] { "确定" }, null);
	}

	/**
	 * btns[0] 为确认按钮（回调 callOk），btns[1] 为取消按钮
	 */
	public static void showConfirmDialog(Activity activity, String title, String content, String[] btns,
			CustomDialog.onClickDialog callBack) {
		showDialog(activity, title, content, 0, btns, callBack);
	}

	public static void showCancelFavorityDialog(Activity activity, String title, String content,
			CustomDialog.onClickDialog callBack) {
		showDialog(activity, title, content, 0, new String[] { "确定", "取消" }, callBack);
	}

	public static void showCallPhoneDialog(final Activity activity, String title, final String phone) {
		// The number is shown as the dialog body. Only callOk is overridden, and it opens the
		// dialer prefilled through ACTION_DIAL, which fills in the number but does not place the
		// call.
		showDialog(activity, title, phone, 0, new String[] { "呼叫", "取消" }, new CustomDialog.onClickDialog() {
			@Override
			public void callOk() {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * 底部单选弹出框，当前 TextView 的文字所在项高亮，选中后回调 callDuration
	 */
	public static void showSinglePopWindow(Activity activity, TextView textView, String title, String[] items,
			final OrderConfirmPayActivity.callBack callBack) {
		// The whole popup is built in code: a white vertical layout holding a grey centred title
		// above a scrollable column of item rows.
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		// Passing true for focusable lets the popup take touches and the back key. Together with
		// the background drawable set below, touching outside dismisses it.
		final PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 14dp of padding is converted once and reused for the title and every row.
		int padding = dip2px(activity, 14);

		TextView titleView = new TextView(activity);
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleView.setTextColor(Color.parseColor("#999999"));
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(padding, padding, padding, padding);
		content.addView(titleView);

		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		// Only the item whose text equals the TextView's current text exactly is coloured #ff6600;
		// all other items use #333333.
		String current = textView.getText().toString();
		for (final String item : items) {
			TextView itemView = new TextView(activity);
			itemView.setText(item);
			itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			itemView.setTextColor(item.equals(current) ? Color.parseColor("#ff6600") : Color.parseColor("#333333"));
			itemView.setGravity(Gravity.CENTER);
			itemView.setPadding(padding, padding, padding, padding);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is dismissed before callDuration runs, so the caller handles the
					// chosen item with the popup already gone.
					popupWindow.dismiss();
					callBack.callDuration(item);
				}
			});
			list.addView(itemView);
		}
		ScrollView scrollView = new ScrollView(activity);
		scrollView.addView(list);
		content.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		// Anchored to the decor view at the bottom edge with no offset. The activity's window must
		// already be attached when this runs.
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
}

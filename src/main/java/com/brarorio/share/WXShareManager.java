/*
 * Opens a bottom popup with friend, timeline and cancel choices; a choice builds a webpage message
 * from a ShareInfo and sends it through the WeChat SDK's IWXAPI. sendReq only shows the popup,
 * while send fills in the link, title, description and a 100 by 100 JPEG thumbnail and issues the
 * request. registerApp registers APP_ID with the SDK and is kept separate from the constructor.
 */
package com.brarorio.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarorio.log.MLog;
import com.brarorio.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 微信分享：选择分享给微信好友或朋友圈，把网页链接交给微信
 */
public class WXShareManager {
	private static final String TAG = WXShareManager.class.getSimpleName();
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/** 分享场地（朋友圈只显示标题，标题带上价格和商圈/品牌） */
	private static final int TYPE_PLACE = 1;
	/**
	 * Edge length in pixels for both the sampling target and the final scaled thumbnail.
	 */
	private static final int THUMB_SIZE = 100;

	private Context mContext;
	private IWXAPI mApi;

	public WXShareManager(Context context) {
		mContext = context;
		mApi = WXAPIFactory.createWXAPI(context, APP_ID);
	}

	public void registerApp() {
		mApi.registerApp(APP_ID);
	}

	public void sendReq(ShareInfo info, View view) {
		// Defaults to TYPE_PLACE, so timeline shares get the joined title.
		sendReq(info, TYPE_PLACE, view);
	}

	/**
	 * @param type 1 分享场地，2 分享应用
	 * @param view 弹出分享选择框的位置
	 */
	public void sendReq(final ShareInfo info, final int type, View view) {
		LinearLayout content = new LinearLayout(mContext);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		// The last argument makes the popup focusable, so it takes key events such as back while
		// it is open.
		final PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		content.addView(createItem("微信好友", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Each choice dismisses the popup first, then sends to its scene.
				send(info, type, SendMessageToWX.Req.WXSceneSession);
			}
		}));
		content.addView(createItem("朋友圈", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				send(info, type, SendMessageToWX.Req.WXSceneTimeline);
			}
		}));
		content.addView(createItem("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		}));

		// A background drawable, even a transparent one, is set so that touches outside can
		// dismiss the popup on older platform versions.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private TextView createItem(String text, View.OnClickListener listener) {
		TextView item = new TextView(mContext);
		// 14 dp of padding on every side, converted to pixels for the current screen.
		int padding = Utils.dip2px(mContext, 14);
		item.setText(text);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		item.setTextColor(Color.parseColor("#333333"));
		item.setGravity(Gravity.CENTER);
		item.setPadding(padding, padding, padding, padding);
		item.setOnClickListener(listener);
		return item;
	}

	private void send(ShareInfo info, int type, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = info.getUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// Only a timeline share of TYPE_PLACE gets the joined title; any other type value, or a
		// friend share, uses the plain title.
		if (scene == SendMessageToWX.Req.WXSceneTimeline && type == TYPE_PLACE) {
			msg.title = join(info.getTitle(), info.getPrice(), info.getBusinessDistrict());
		} else {
			msg.title = info.getTitle();
		}
		msg.description = info.getDesc();
		msg.thumbData = getThumbData(info.getLogo());

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp gives each request its own transaction string.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		// Only the return value is logged; a false result is not retried or reported to the user.
		boolean sent = mApi.sendReq(req);
		MLog.d(TAG, "sendReq scene=" + scene + ", url=" + info.getUrl() + ", sent=" + sent);
	}

	/**
	 * Joins the non-empty parts with single spaces, skipping null and empty strings without
	 * leaving double spaces: join("Loft", null, "CBD") gives "Loft CBD", and all-empty input gives
	 * an empty string.
	 */
	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (!TextUtils.isEmpty(part)) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	/**
	 * 缩略图：已缓存的场地图片，没有时用应用图标
	 */
	private byte[] getThumbData(String logo) {
		Bitmap bitmap = null;
		// The image is read only from ImageLoader's disc cache, keyed by the logo address; nothing
		// is downloaded here, so an image never displayed before falls back to the app icon.
		if (!TextUtils.isEmpty(logo) && ImageLoader.getInstance().isInited()) {
			File file = ImageLoader.getInstance().getDiscCache().get(logo);
			if (file != null && file.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the size, and the sample size is then chosen so the
				// second pass decodes a smaller bitmap: an 800 by 600 image gets inSampleSize 4
				// and decodes at 200 by 150.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getAbsolutePath(), options);
				options.inSampleSize = Utils.caculateInSampleSize(options, THUMB_SIZE, THUMB_SIZE);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			}
		}
		if (bitmap == null) {
			// Falls back to the launcher icon resource; if that cannot be decoded as a bitmap the
			// result stays null and the message goes without a thumbnail.
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), mContext.getApplicationInfo().icon);
		}
		if (bitmap == null) {
			return null;
		}
		// Scales to exactly 100 by 100, so a non-square image is stretched to fit.
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 85 keeps the thumbnail bytes small.
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}
}

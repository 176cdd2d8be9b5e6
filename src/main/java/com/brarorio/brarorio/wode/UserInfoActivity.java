package com.brarorio.brarorio.wode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.media.MediaHttpClient;
import com.brarorio.brarorio.media.QiniuRsp;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserHttpClient;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.log.MLog;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.utils.DateUtils;
import com.brarorio.widget.CustomDialog;
import com.brarorio.widget.TitleBarView;
import com.easemob.chat.EMChatManager;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.brarorio.brarorio.api.ApiConstants;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;

import flexjson.JSONDeserializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = UserInfoActivity.class.getSimpleName();

	private TitleBarView mTitleBarView;

	private ImageView mImgAvatar;

	private TextView mTxtNickname;
	private TextView mTxtBiography;
	private TextView mTxtRegDate;
	
	private View     mLineNickname;
	private View     mLineBiography;

	// 拍照
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	// 从相册中选择
	private static final int PHOTO_REQUEST_GALLERY = 2;
	// 裁剪
	private static final int PHOTO_REQUEST_CUT = 3;
	
	private static final int REQUEST_CODE_GETCITY = 4;
	
	private Bitmap mPhoto;

	/*
	 * 拍照输出的临时文件
	 */
	File tempFile;

	private User mUser;

	private String mAvatarUrl;

	private QiniuRsp mQiniuRsp;
	
	public PopupWindow popupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		mCurrentPageTag = "s_userinfo";
		// The file name is fixed once per activity instance, so every photo taken here overwrites
		// the same file.
		tempFile = new File(mContext.getExternalFilesDir(null), getPhotoFileName());
		// Both handlers are built here, on the UI thread, so they bind to its looper and their
		// handleMessage runs there whatever thread the request callbacks arrive on. They must
		// exist before any request is sent, because the callbacks dereference them.
		mHandlerUpload = new HandlerUpload(mActivity);
		mHandlerLogout = new HandlerLogout(this);
		setContentView(R.layout.user_info_layout);
		initView();
		initTitleBar();
		mUser = UserManager.getInstance().getUser();
		refreshView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EaEvent resumeE = AppUtils.getResumeEvent(mActivity, mCurrentPageTag);
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onResumeEvent(mActivity, resumeE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EaEvent pauseE = AppUtils.getPauseEvent(mActivity, mCurrentPageTag);
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onPauseEvent(mActivity, pauseE);
		PrefsUtils.putString(mActivity, "lastPage", mCurrentPageTag);
	}

	private void initView() {
		mTxtRegDate = (TextView) findViewById(R.id.txt_regdate);
		mImgAvatar = (ImageView) findViewById(R.id.img_avatar);
		mImgAvatar.setOnClickListener(this);
		mTxtNickname = (TextView) findViewById(R.id.txt_nickname);
		mTxtBiography = (TextView) findViewById(R.id.txt_biography);
		mLineNickname = findViewById(R.id.line_nickname);
		mLineBiography = findViewById(R.id.line_biography);
		mLineNickname.setOnClickListener(this);
		mLineBiography.setOnClickListener(this);
		
		TextView lLogingOffline = (TextView)findViewById(R.id.line_logoff);
		lLogingOffline.setOnClickListener(this);
	}

	private void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setTitle(mActivity.getResources().getString(R.string.userinfo_title));
		mTitleBarView.setLeftBtnTitle("");
		Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UISwitcher.goBack(mActivity);
			}
		});
		mTitleBarView.setRightBtnTitle("");
	}

	private void refreshView() {
		if (mUser != null) {

			String url = mUser.getAvatarUrl();

			// URLs of five characters or fewer are treated as absent and get the default avatar.
			if (url != null && url.length() > 5) {
				imageLoader.displayImage(mUser.getAvatarUrl(), mImgAvatar, mImageLoaderOptions, null);
			} else {
				mImgAvatar.setImageResource(R.drawable.img_avatar);
			}
			
			long regDate = mUser.getCreateDate();
			String nickname = mUser.getNickName();
			String biography = mUser.getBiography();

			mTxtRegDate.setText(DateUtils.getyyyyMMdd(regDate));

			// An empty or null value shows the edit placeholder in the secondary colour, so an
			// unset field stands out from real text.
			if (nickname != null && nickname.length() > 0) {
				mTxtNickname.setText(nickname);
				mTxtNickname.setTextColor(mActivity.getResources().getColor(R.color.main_txt));
			} else {
				mTxtNickname.setText(R.string.edit_default);
				mTxtNickname.setTextColor(mActivity.getResources().getColor(R.color.main_sub_txt));
			}

			if (biography != null && biography.length() > 0) {
				mTxtBiography.setText(biography);
				mTxtBiography.setTextColor(mActivity.getResources().getColor(R.color.main_txt));
			} else {
				mTxtBiography.setText(R.string.edit_default);
				mTxtBiography.setTextColor(mActivity.getResources().getColor(R.color.main_sub_txt));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_avatar:
			showDialog();
			break;
		case R.id.line_nickname: {
			Intent intent = ActivityFactory.getActivity(44);
			mActivity.startActivityForResult(intent, 101);
		}

			break;
		case R.id.line_biography: {
			Intent intent = ActivityFactory.getActivity(45);
			mActivity.startActivityForResult(intent, 102);
		}

			break;
		case R.id.line_logoff:
	        EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(), "My_logoff");
	        AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event, "My_LogOff");
			onLogout();
			break;
		default:
			break;
		}
	}
	
	public void onLogout(){
		AppUtils.showCancelFavorityDialog(mActivity,"退出登录", 
				"是否确定退出？退出后将无法实时获取IM信息", new CustomDialog.onClickDialog() {

					@Override
					public void callOk() {
						EMChatManager.getInstance().logout();
						// The mobile number is saved before setUser(null) below, because after
						// that the user can no longer be read.
						if (UserManager.getInstance().getUser() != null) {
							PrefsUtils.putString(mActivity, "mobile",
									UserManager.getInstance().getUser().getMobile());
						}
						UserHttpClient client = UserHttpClient.getInstance(mActivity);
						// The logout request runs alongside the local sign-out. The user is
						// cleared and the next screen opened without waiting for its result.
						client.logout(mCallBackLogout);
						UserManager.getInstance().setUser(null);
						Intent intent = ActivityFactory.getActivity(1);
						intent.putExtra("from", 0);
						UISwitcher.goForward(mActivity, intent);
					}
				});
	}
	
	private void showDialog(){
		View choose_layout = LayoutInflater.from(mContext).inflate(R.layout.touxiang_choose_layout, null);
		Button tack_bt = (Button) choose_layout.findViewById(R.id.tack_bt);
		Button album_bt = (Button) choose_layout.findViewById(R.id.album_bt);
		Button cancel_bt = (Button) choose_layout.findViewById(R.id.cancel_bt);
		tack_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
			}
		});
		album_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			}
		});
		cancel_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		// 创建一个PopuWidow对象  
		popupWindow = new PopupWindow(choose_layout, android.view.ViewGroup.LayoutParams.FILL_PARENT,  
		      android.view.ViewGroup.LayoutParams.WRAP_CONTENT);  
		popupWindow.setBackgroundDrawable(new BitmapDrawable());  
		popupWindow.setOutsideTouchable(true);  
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);  
		popupWindow.update();  
		popupWindow.setTouchable(true);   
		
		// This is always true for a freshly built window; it only guards the show call.
		if (!popupWindow.isShowing()){
			popupWindow.showAtLocation(mImgAvatar, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode == RESULT_OK) {
			MLog.i(TAG, "onActivityResult");
			switch (requestCode) {

			case PHOTO_REQUEST_TAKEPHOTO:
				// The camera wrote to tempFile through EXTRA_OUTPUT, so the crop reads from that
				// file and not from the result intent.
				startPhotoZoom(Uri.fromFile(tempFile), 150);

				break;
			case PHOTO_REQUEST_GALLERY:
				if (data != null)
					startPhotoZoom(data.getData(), 150);
				break;
			// Cropping returns the bitmap inline because of return-data. The token request, and
			// with it the upload, starts only when a user is logged in.
			case PHOTO_REQUEST_CUT:
				if (data != null) {
					setPicToView(data);
					User user = UserManager.getInstance().getUser();
					if (user != null) {
						getUploadToken();

					}
				}
				break;
			// These are the request codes used for the nickname and biography editors in onClick.
			// On return, the user is reloaded and the view redrawn.
			case 101:
			case 102:
				mUser = UserManager.getInstance().getUser();
				refreshView();

				break;
			}
		}
	}

	private void getUploadToken() {
		showProgressDialog();
		MediaHttpClient client = MediaHttpClient.getInstance(mActivity);
		client.mediaUpload(mCallBackUpload);
	}

	private void saveAvatarToQiniu() {

		// Nothing happens unless the token response held at least one identity.
		if (mQiniuRsp != null && mQiniuRsp.getIdentities().length > 0) {
			String token = mQiniuRsp.getIdentities()[0].getToken();
			String key = mQiniuRsp.getIdentities()[0].getUrl();
			// Only the first identity is used: its token authorises the upload and its url field
			// becomes the storage key. The same host is given as both the primary and backup
			// upload address, so there is no fallback to a different server.
			UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(new Zone(new ServiceAddress(ApiConstants.QINIU_UP_HOST), new ServiceAddress(ApiConstants.QINIU_UP_HOST))).build());
			uploadManager.put(Bitmap2Bytes(mPhoto), key, token, new UpCompletionHandler() {

				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					MLog.d(TAG, info.toString());
					// A failed upload returns without a toast, and the stored user keeps the old
					// avatar URL.
					if (!info.isOK()) {
						return;
					}
					AppUtils.toastShort(mActivity, R.string.login_avatar_upload_success);

					String url = null;
					try {
						if (response.has("url")) {
							url = (String) response.get("url");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The user's avatar URL is replaced only when the response carries a "url"
					// longer than one character. The image view already shows the new bitmap from
					// setPicToView either way.
					if (url != null && url.length() > 1) {
						User u = UserManager.getInstance().getUser();
						u.setAvatarUrl(url);
						UserManager.getInstance().setUser(u);
					}
				}
			}, null);
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例,这里设置的是正方形（长宽比为1:1）
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		// With no extras, mPhoto keeps its previous bitmap, and that older bitmap is what gets
		// uploaded.
		if (extras != null) {
			mPhoto = (Bitmap) extras.getParcelable("data");
			mImgAvatar.setImageBitmap(mPhoto);
		}
	}

	/**
	 * 使用当前系统时间作为拍照图片的文件名
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text. The result is IMG_, the date as yyyyMMdd, an
		// underscore, the time as HHmmss, and then .jpg.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	RequestConstants.RequestRawResultCallback mCallBackUpload = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse response) {

			// Message 1 to the parent handler goes out before any check, so it is sent on every
			// outcome, including a null response.
			mParentHandler.sendMessage(mParentHandler.obtainMessage(1));
			if (response != null) {

				String responseBody = response.getResponseBody();
				MLog.d(TAG, "responseBody=" + response.getResponseBody());

				Message msg = null;

				// Codes sent to HandlerUpload: 1 means a 200 response parsed into mQiniuRsp, 2
				// means no response or no body, and 3 means a non-200 status or a parse failure.
				if (responseBody != null) {
					try {
						if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
							mQiniuRsp = new JSONDeserializer<QiniuRsp>().deserialize(responseBody, QiniuRsp.class);
							msg = mHandlerUpload.obtainMessage(1);
							mHandlerUpload.sendMessage(msg);

						} else {
							msg = mHandlerUpload.obtainMessage(3);
							mHandlerUpload.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg = mHandlerUpload.obtainMessage(3);
						mHandlerUpload.sendMessage(msg);
					}

				} else {
					msg = mHandlerUpload.obtainMessage(2);
					mHandlerUpload.sendMessage(msg);
				}
			} else {

				Message msg = mHandlerUpload.obtainMessage(2);
				mHandlerUpload.sendMessage(msg);

			}

		}

	};

	private HandlerUpload mHandlerUpload = null;

	class HandlerUpload extends Handler {
		private final WeakReference<Activity> mOuter;

		public HandlerUpload(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = mOuter.get();
			// Only success continues to the upload. Codes 2 and 3 are just logged, so a failed
			// token request ends the flow silently.
			switch (msg.what) {
			case 1:
				MLog.d(TAG, "MSG_RESPONSE_SUCCESS");
				saveAvatarToQiniu();
				break;
			case 2:
				MLog.d(TAG, "MSG_NETWORK_NA");
				break;
			case 3:
				MLog.d(TAG, "MSG_RESPONSE_FAILURE");
				break;
			}
		}
	}
	
	RequestConstants.RequestRawResultCallback mCallBackLogout = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse response) {
			if (response != null) {

				String responseBody = response.getResponseBody();

				Message msg = null;

				if (responseBody != null) {
					try {
						if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
							msg = mHandlerLogout.obtainMessage(1);
							mHandlerLogout.sendMessage(msg);

						} else {
							msg = mHandlerLogout.obtainMessage(3);
							mHandlerLogout.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg = mHandlerLogout.obtainMessage(3);
						mHandlerLogout.sendMessage(msg);
					}

				} else {
					msg = mHandlerLogout.obtainMessage(2);
					mHandlerLogout.sendMessage(msg);
				}
			} else {

				Message msg = mHandlerLogout.obtainMessage(2);
				mHandlerLogout.sendMessage(msg);

			}

		}

	};

	private HandlerLogout mHandlerLogout = null;

	class HandlerLogout extends Handler {
		private final WeakReference<Activity> mOuter;

		public HandlerLogout(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = mOuter.get();
			switch (msg.what) {
			case 1:
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the open picker window first and consumes the key. Only when no window is
		// showing does it leave the page.
		if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}

	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect. The byte count depends only
		// on the bitmap, for example a 150x150 crop.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}

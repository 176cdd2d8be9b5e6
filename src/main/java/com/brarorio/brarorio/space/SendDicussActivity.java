/*
 * Collects a review of a place and posts it. The review holds a 1–5 score from cumulative check
 * boxes, text, a space chosen from a wheel, an anonymity flag and up to five photos. Without
 * photos, one JSON request carries everything. With photos, a first request registers the review
 * and returns an id; then each bitmap in mImgList is uploaded in turn, one upload credential per
 * image, and a final request carries the review id and the collected image ids. Network callbacks
 * report mostly through three Handlers, which update views, show toasts and close the screen;
 * mSubmitData, mReviewId, uploadImageCount and mImageUpLoads carry one submission's progress
 * between these callbacks.
 */
package com.brarorio.brarorio.space;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.brarorio.media.MediaHttpClient;
import com.brarorio.brarorio.media.QiniuRsp;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.brarorio.wheelview.ArrayWheelAdapter;
import com.brarorio.brarorio.wheelview.WheelView;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.utils.Utils;
import com.brarorio.widget.TitleBarView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

@SuppressLint("NewApi")
public class SendDicussActivity extends BaseActivity implements OnClickListener{
	private final String TAG = SendDicussActivity.class.getSimpleName();
	/**
	 * Intent extra keys read in onCreate; the lists under SPACE_ARRAY and SPACE_ID_ARRAY are
	 * parallel, so the name at index i pairs with the id at index i.
	 */
	public static final String PLACE_NAME = "place_name";
	public static final String PLACE_IMAGE_URL = "place_image_url";
	public static final String SPACE_ARRAY= "space_array_name";
	public static final String SPACE_ID = "space_id";
	public static final String PLACE_ID = "place_id";
	public static final String SPACE_ID_ARRAY = "space_id_array_name";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; a camera
	 * result leads on to a crop request, and the crop result is what adds the bitmap.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private ImageGridviewAdapter mAdapter;
	/**
	 * Selected photos in display order; the grid shows one extra add cell after them, and uploads
	 * walk this list by index.
	 */
	private List<Bitmap> mImgList;
	private TextView mSpaceName;
	private TextView mPlaceNameText;
	private EditText mEditText;
	private String mPlaceName;
	private String mPlaceUrl;
	private String mPlaceId;
	private ImageView mPlaceImage;
	private ArrayList<String> mPlaceSpaceArray;
	private ArrayList<String> mPlaceSpaceIdArray;
	private File tempFile;
	/**
	 * Shared by the space wheel popup and the photo source popup; whichever was built last is the
	 * one held here.
	 */
	public PopupWindow popupWindow;
	private WheelView mWheeView;
	private GridView mGrideView;
	/**
	 * Index into mPlaceSpaceArray and mPlaceSpaceIdArray of the chosen space; mSpaceName's tag
	 * holds the matching id, and that tag is what requests send as the space id.
	 */
	private int mCurrentSpace;
	/**
	 * Score sent with the review, from 1 to 5, kept in step with the check boxes; it starts at 5
	 * to match the initial "非常好" text.
	 */
	private float mCurrentScore;
	private TextView mRatingState;
	private CheckBox mCheckBox2;
	private CheckBox mCheckBox3;
	private CheckBox mCheckBox4;
	private CheckBox mCheckBox5;
	private CheckBox mNmSend;
	private String mSpaceID;
	/**
	 * Written by mCallBackPlaceList before it posts message 1, so HandlerPlaceDetail reads an
	 * already filled value.
	 */
	private PlaceDetainInfoRsp mDetailInfo;
	/**
	 * Image ids gathered during upload, grown by one slot per successful upload and attached to
	 * the final request; reset to null at the start of each submission.
	 */
	private UpLoadImageReq[] mImageUpLoads;

	private HandlerSendInfo mHandlerSendInfo = null;
	/**
	 * Id returned by the first request when photos are attached; every credential request and the
	 * final request use it.
	 */
	private String mReviewId;
	/**
	 * Tells mCallBack how to treat a 200 reply: true means the complete review was sent and the
	 * screen can close; false means the reply should carry the new review id that starts the
	 * uploads.
	 */
	private boolean mSubmitData;
	/**
	 * Index of the next photo to upload; after each completed upload it also equals the number of
	 * uploads finished.
	 */
	private int uploadImageCount = 0;
	private HandlerUpload mHandlerUpload = null;
	private TextView mNickName;
	private LinearLayout mGirdHeith;

	/**
	 * Handles the reply to an upload credential request. A 200 body parsed as QiniuRsp is posted
	 * as message 1, so the upload starts on the main thread where HandlerUpload was created. A
	 * parse failure or another status posts 3, and a null response or null body posts 2.
	 */
	RequestConstants.RequestRawResultCallback mUpdateImageCallBack = new RequestConstants.RequestRawResultCallback() {
		@Override
		public void onRequestRawResult(EtResponse response) {
			if(response!=null){
				String lRspContent = response.getResponseBody();
				if(lRspContent!=null){
					try
					{   
						if(response.getResponseCode()==200){
							JSONDeserializer<QiniuRsp> lDer = new JSONDeserializer<QiniuRsp>();
							QiniuRsp lQiniuRsp = lDer.deserialize(lRspContent, QiniuRsp.class);
							Message msg = mHandlerUpload.obtainMessage(1);// 获取上传凭证成功的消息
							msg.obj = lQiniuRsp;
							mHandlerUpload.sendMessage(msg);
							
						}else{
							Message msg = mHandlerUpload.obtainMessage(3);// 服务端返回数据错误
							mHandlerUpload.sendMessage(msg);
						}
					}catch(Exception e){
						e.printStackTrace();
						Message msg = mHandlerUpload.obtainMessage(3);// 服务端返回数据错误
						mHandlerUpload.sendMessage(msg);
					}
				}else{
					Message msg = mHandlerUpload.obtainMessage(2);// 服务端返回数据 无数据
					mHandlerUpload.sendMessage(msg);
				}
			}else{
				Message msg = mHandlerUpload.obtainMessage(2);// 服务端返回数据 无数据
				mHandlerUpload.sendMessage(msg);
			}
		}
	};

	
	/**
	 * Handles replies to sendDicussInfo; a non-200 status posts 3 and a null response posts 2 to
	 * HandlerSendInfo.
	 */
	RequestConstants.RequestRawResultCallback mCallBack = new RequestConstants.RequestRawResultCallback() {
		@Override
		public void onRequestRawResult(EtResponse response) {
			if(response!=null){
				if(response.getResponseCode()==200){
					// With mSubmitData true the full review was accepted, so message 1 shows a
					// toast and closes the screen. Otherwise this was the registering request:
					// processing continues only if the body has an "id" key, which is stored
					// before the first upload credential is requested.
					if(mSubmitData){
						hideProgressDialog();
						Message msg = mHandlerSendInfo.obtainMessage(1);// 发送评论成功的消息
						mHandlerSendInfo.sendMessage(msg);
					}else{
						String body = response.getResponseBody();
						JSONObject lJsonBody = JSONObject.parseObject(body);
						if(lJsonBody.containsKey("id")){
							mReviewId = lJsonBody.getString("id");
							MediaHttpClient client = MediaHttpClient.getInstance(mActivity);
							client.mediaUploadDiscuss(mReviewId, mPlaceId, mUpdateImageCallBack);
						}
					}
				}else{
					Message msg = mHandlerSendInfo.obtainMessage(3);// 服务端返回数据错误
					mHandlerSendInfo.sendMessage(msg);
				}
			}else{
				Message msg = mHandlerSendInfo.obtainMessage(2);// 服务端返回数据 无数据
				mHandlerSendInfo.sendMessage(msg);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mCurrentPageTag names this page in the resume and pause analytics events and in the
		// lastPage preference.
		mPageTAG = TAG;
		mCurrentPageTag = "s_review_sendreview";
		setContentView(R.layout.send_dicuss);

		// The camera writes its full-size photo to this timestamp-named path in the app's external
		// files directory; the path is fixed once here, so every later shot from this screen
		// targets the same file.
		tempFile = new File(mContext.getExternalFilesDir(null), getPhotoFileName());
		if (getIntent() != null) {
			mPlaceName = getIntent().getStringExtra(PLACE_NAME);
			mPlaceUrl = getIntent().getStringExtra(PLACE_IMAGE_URL);
			mPlaceSpaceArray = getIntent().getStringArrayListExtra(SPACE_ARRAY);
			mPlaceId = getIntent().getStringExtra(PLACE_ID);
			mSpaceID = getIntent().getStringExtra(SPACE_ID);
			mPlaceSpaceIdArray = getIntent().getStringArrayListExtra(SPACE_ID_ARRAY);
		}
		initTitle();
		initView();
		// The Handlers are built before getPlaceDetailInfo starts a request, so a reply always
		// finds them in place.
		mHandlerSendInfo = new HandlerSendInfo(this);
		mHandlerUpload = new HandlerUpload(this);
		mHandlerPlaceDetail = new HandlerPlaceDetail(this);
		// When a space id was passed, the place details are fetched so the image, name and space
		// lists can be replaced with server data and that space preselected.
		if(mSpaceID!=null&&mSpaceID.trim().length()>0){
			getPlaceDetailInfo(mPlaceId);
		}
	}
	
	/**
	 * Shows the progress dialog, which HandlerPlaceDetail hides on every outcome, then requests
	 * the details with mCallBackPlaceList as the callback.
	 */
	private void getPlaceDetailInfo(String placeid) {// 刷新空间数据
		showProgressDialog();
		SpaceHttpClient client = SpaceHttpClient.getInstance(mActivity);
		client.getPlaceDetailInfo(placeid, mCallBackPlaceList);
	}
	@Override
	protected void onResume() {
		super.onResume();
		EaEvent lEvent = AppUtils.getResumeEvent(mActivity, mCurrentPageTag);
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onResumeEvent(mActivity, lEvent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EaEvent lEvent = AppUtils.getPauseEvent(mActivity, mCurrentPageTag);
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onPauseEvent(mActivity, lEvent);
		// Records this page as the last one visited, under the key "lastPage".
		PrefsUtils.putString(mActivity, "lastPage", mCurrentPageTag);
	}

	private void initTitle() {
		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setLeftBtnTitle("");
		Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
		mTitleBarView.setLeftBtnListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UISwitcher.goBack(mActivity);
			}
		});
		mTitleBarView.setTitle("发布评论");
	}

	private void initView() {
		mPlaceImage = (ImageView) findViewById(R.id.place_image);
		if (mPlaceUrl != null && mPlaceUrl.trim().length() > 0) {
			MainApplication.displayBitmap(mPlaceUrl, mPlaceImage);
		}
		mPlaceNameText = (TextView) findViewById(R.id.place_name);
		if (mPlaceName != null && mPlaceName.trim().length() > 0) {
			mPlaceNameText.setText(mPlaceName);
		}

		RelativeLayout lRey = (RelativeLayout) findViewById(R.id.space_name_array_contain);
		lRey.setOnClickListener(this);
		// The first space in the lists is preselected, and its id goes into the tag that
		// sendDiscussContent reads.
		mCurrentSpace = 0;
		mSpaceName = (TextView) findViewById(R.id.space_name);
		if (mPlaceSpaceArray != null&&mPlaceSpaceArray.size()>0) {
			mSpaceName.setText(mPlaceSpaceArray.get(mCurrentSpace));
			mSpaceName.setTag(mPlaceSpaceIdArray.get(mCurrentSpace));
		}
		// The four boxes act as cumulative stars with box2 lowest: checking a box checks those
		// below it, and unchecking one drops the score to that box's value minus one. No box
		// stands for 1, so box2 unchecked means a score of 1.
		mCurrentScore = 5;
		mCheckBox2 = (CheckBox) findViewById(R.id.checkBox2);
		mCheckBox2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking or checking the lowest box clears every higher one. Because
				// setChecked on another box runs that box's listener too, the text and score are
				// written at the end so this listener's values stand.
				mCheckBox2.setChecked(isChecked);
				mCheckBox3.setChecked(false);
				mCheckBox4.setChecked(false);
				mCheckBox5.setChecked(false);
				if (isChecked) {
					mRatingState.setText("差");
					mCurrentScore = 2;
				} else {
					mRatingState.setText("非常差");
					mCurrentScore = 1;
				}
			}
		});
		mCheckBox3 = (CheckBox) findViewById(R.id.checkBox3);
		mCheckBox3.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking a box first checks each unchecked box below it, so the row reads as a
				// contiguous run of stars.
				if (isChecked && !mCheckBox2.isChecked()) {
					mCheckBox2.setChecked(true);
				}
				mCheckBox3.setChecked(isChecked);
				mCheckBox4.setChecked(false);
				mCheckBox5.setChecked(false);
				if (isChecked) {
					mRatingState.setText("一般");
					mCurrentScore = 3;
				} else {
					mRatingState.setText("差");
					mCurrentScore = 2;
				}
			}
		});
		mCheckBox4 = (CheckBox) findViewById(R.id.checkBox4);
		mCheckBox4.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (!mCheckBox2.isChecked()) {
						mCheckBox2.setChecked(true);
					}
					if (!mCheckBox3.isChecked()) {
						mCheckBox3.setChecked(true);
					}
				}
				mCheckBox4.setChecked(isChecked);
				mCheckBox5.setChecked(false);
				if (isChecked) {
					mRatingState.setText("好");
					mCurrentScore = 4;
				} else {
					mRatingState.setText("一般");
					mCurrentScore = 3;
				}
			}
		});
		mCheckBox5 = (CheckBox) findViewById(R.id.checkBox5);
		mCheckBox5.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (!mCheckBox2.isChecked()) {
						mCheckBox2.setChecked(true);
					}
					if (!mCheckBox3.isChecked()) {
						mCheckBox3.setChecked(true);
					}
					if (!mCheckBox3.isChecked()) {
						mCheckBox3.setChecked(true);
					}
					if (!mCheckBox4.isChecked()) {
						mCheckBox4.setChecked(true);
					}
				}
				// The nested listener calls above can clear this box, so its own state is set
				// again; the text and score lines after it run last and decide the result.
				mCheckBox5.setChecked(isChecked);

				if (isChecked) {
					mRatingState.setText("非常好");
					mCurrentScore = 5;
				} else {
					mRatingState.setText("好");
					mCurrentScore = 4;
				}
			}
		});

		mRatingState = (TextView) findViewById(R.id.rating_state);
		mRatingState.setText("非常好");
		mEditText = (EditText) findViewById(R.id.edit_dicuss);
		mGirdHeith = (LinearLayout) findViewById(R.id.ll_gridview_heigth);
		mGrideView=(GridView) findViewById(R.id.gv_pics);
		mImgList=new ArrayList<Bitmap>();
		// A transparent selector hides the default highlight on grid cells.
		mGrideView.setSelector(new ColorDrawable(0));
		mAdapter = new ImageGridviewAdapter();
		mGrideView.setAdapter(mAdapter);
		mGrideView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the trailing add cell, at index mImgList.size(), opens the photo source
				// popup; taps on photos do nothing.
				if (mImgList==null||position>=mImgList.size()) {
					showDialog();
				}
			}
		});
		mGrideView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long-pressing a photo removes it and resizes the grid container; the add cell at
				// index size() is left alone.
				if (position!=mImgList.size()) {
					if(mImgList.size()>0){
						mImgList.remove(position);
						updateGrideHeight();
						mAdapter.notifyDataSetChanged();
					}
				}
				return false;
			}
		});
		Button lSendDicuss = (Button) findViewById(R.id.send_discuss_ok);
		lSendDicuss.setOnClickListener(this);
		mNmSend = (CheckBox) findViewById(R.id.no_send_name);
		mNickName = (TextView) findViewById(R.id.nick_name);
		// The nickname is shown only when a user is present; the anonymity box separately sets the
		// request's isAnonymous flag.
		User lUser = UserManager.getInstance().getUser();
		if(lUser!=null){
			mNickName.setText("昵称: "+lUser.getNickName());
		}
	}

	/**
	 * Builds a bottom popup with a wheel of space names. OK copies the wheel index into
	 * mCurrentSpace and the matching id into mSpaceName's tag, then drops the popup so a new one
	 * is inflated next time.
	 */
	private void showDialogSelectSpace() {
		View choose_layout = LayoutInflater.from(mContext).inflate(R.layout.wheel_space, null);
		TextView ok_bt = (TextView) choose_layout.findViewById(R.id.ok);
		ok_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurrentSpace = mWheeView.getCurrentItem();
				String value = ((ArrayWheelAdapter<?>) mWheeView.getViewAdapter()).getItemText(mCurrentSpace).toString();
				mSpaceName.setText(value);
				mSpaceName.setTag(mPlaceSpaceIdArray.get(mCurrentSpace));
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}

			}
		});
		TextView cancel_bt = (TextView) choose_layout.findViewById(R.id.cancel);
		cancel_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		mWheeView = (WheelView) choose_layout.findViewById(R.id.wheel_view);
		// The wheel adapter takes an array, so names are copied in order, keeping wheel index i
		// aligned with mPlaceSpaceIdArray index i.
		String[] lData = new String[mPlaceSpaceArray.size()];
		for (int i = 0; i < lData.length; i++) {
			lData[i] = mPlaceSpaceArray.get(i);
		}
		ArrayWheelAdapter<String> numericWheelAdapter = new ArrayWheelAdapter<String>(mContext, lData);
		mWheeView.setViewAdapter(numericWheelAdapter);
		mWheeView.setCyclic(false);
		mWheeView.setVisibleItems(0);
		// The height is 200 dp converted to pixels for this screen's density.
		popupWindow = new PopupWindow(choose_layout, ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 200));
		// An empty background drawable together with outside touch lets a tap outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(mGrideView, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.space_name_array_contain:
			showDialogSelectSpace();
			break;
		case R.id.send_discuss_ok:
			SendDicussInfo();
			break;
		}
	}
	
	
	/**
	 * Encodes the whole bitmap as PNG; PNG is lossless, so the quality argument of 100 has no
	 * effect on the bytes.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {  
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    bm.compress(Bitmap.CompressFormat.PNG, 100, baos);  
	    return baos.toByteArray();  
	}
	
	/**
	 * Uploads one photo, mImgList at uploadImageCount, using the first credential in the reply:
	 * its token authorises the upload and its url becomes the storage key. Each completion either
	 * requests the next credential or, after the last photo, sends the full review. Example with
	 * two photos: photo 0 finishes, the count becomes 1, its id gets sequence "1" and a new
	 * credential is requested; photo 1 finishes, the count becomes 2, sequence "2", 2 equals the
	 * list size, so sendDiscussContent(true, mReviewId) runs.
	 */
	private void saveAvatarToQiniu(QiniuRsp lQiniuRsp) {
		if(lQiniuRsp!=null&&lQiniuRsp.getIdentities().length>0){
			String token = lQiniuRsp.getIdentities()[0].getToken();
			String key = lQiniuRsp.getIdentities()[0].getUrl();
			// The upload zone uses the same configured host for both of its service addresses.
			UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(new Zone(new ServiceAddress(ApiConstants.QINIU_UP_HOST), new ServiceAddress(ApiConstants.QINIU_UP_HOST))).build());
			uploadManager.put(Bitmap2Bytes(mImgList.get(uploadImageCount)), key, token, new UpCompletionHandler() {
				
				@Override
				public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
					// Raised first, so on success it is this photo's 1-based sequence number and
					// the number of photos done.
					uploadImageCount++;
					if(info.statusCode == 200){
						try {
							// The upload reply's imageId field holds a JSON string, which is
							// parsed a second time to reach its id.
							if(response.has("imageId")){
								String imageIds = response.getString("imageId");
								org.json.JSONObject lJsonObject =new org.json.JSONObject(imageIds);
								if(lJsonObject.has("id")){
									String imageId = lJsonObject.getString("id");
									UpLoadImageReq lReq = new UpLoadImageReq();
									lReq.setImageId(imageId);
									lReq.setSequenceNum(String.valueOf(uploadImageCount));
									if(mImageUpLoads==null){
										mImageUpLoads = new UpLoadImageReq[1];
									}else{
										// The array grows by one entry per image, copying the old
										// entries, so ids stay in upload order.
										UpLoadImageReq[] temp = new UpLoadImageReq[mImageUpLoads.length+1];
										System.arraycopy(mImageUpLoads, 0, temp, 0, mImageUpLoads.length);
										mImageUpLoads = temp;
									}
									mImageUpLoads[mImageUpLoads.length-1] =lReq;
									if(uploadImageCount==mImgList.size()){
										sendDiscussContent(true, mReviewId);
									}else{
										MediaHttpClient client = MediaHttpClient.getInstance(mActivity);
										client.mediaUploadDiscuss(mReviewId, mPlaceId, mUpdateImageCallBack);
									}
								}
							}
						} catch (JSONException e) {
							// A malformed reply is reported as a response error through
							// HandlerSendInfo, which also hides the progress dialog.
							mHandlerSendInfo.sendMessage(mHandlerSendInfo.obtainMessage(3));
						}
					}else{
						mHandlerSendInfo.sendMessage(mHandlerSendInfo.obtainMessage(3));
					}
				}
			}, null);
		}
		
	}
	
	/**
	 * Builds and posts a SendDicussReq. With haveImage false, it sends one complete request. With
	 * haveImage true and no review id, it sends a stub holding only the place id and name, whose
	 * reply supplies the id for uploads. With haveImage true and an id, it sends the complete
	 * request plus that id and any collected images. mSubmitData records which kind was sent, so
	 * mCallBack can tell the replies apart.
	 */
	private void sendDiscussContent(boolean haveImage,String reciewID){
		SendDicussReq lReq = new SendDicussReq();
		if(haveImage){
			if(reciewID!=null){
				lReq.setReviewId(reciewID);
				lReq.setPlaceId(mPlaceId);
				lReq.setPlaceName(mPlaceName);
				lReq.setSpaceId((String) mSpaceName.getTag());
				lReq.setSpaceName(mSpaceName.getText().toString());
				lReq.setTotalScore(mCurrentScore);
				// Blank text leaves content unset instead of sending whitespace.
				if(mEditText.getText()!=null&&mEditText.getText().toString().trim().length()>0){
					lReq.setContent(mEditText.getText().toString());
				}
				lReq.setIsAnonymous(mNmSend.isChecked());
				if(mImageUpLoads!=null){
					lReq.setImages(mImageUpLoads);
				}
				mSubmitData = true;
			}else{
				lReq.setPlaceId(mPlaceId);
				lReq.setPlaceName(mPlaceName);
				mSubmitData = false;
			}
			
		}else{
			lReq.setPlaceId(mPlaceId);
			lReq.setPlaceName(mPlaceName);
			lReq.setSpaceId((String) mSpaceName.getTag());
			lReq.setSpaceName(mSpaceName.getText().toString());
			lReq.setTotalScore(mCurrentScore);
			if(mEditText.getText()!=null&&mEditText.getText().toString().trim().length()>0){
				lReq.setContent(mEditText.getText().toString());
			}
			lReq.setIsAnonymous(mNmSend.isChecked());
			mSubmitData = true;
		}
		
		// Serialised by fastjson from the request object's getters.
		String jsonReq = JSON.toJSONString(lReq);
		SpaceHttpClient client = SpaceHttpClient.getInstance(mActivity);
		client.sendDicussInfo(jsonReq, mCallBack);
	}
	
	/**
	 * Runs when the send button is pressed. The text must contain at least one non-space
	 * character; otherwise a toast asks for content and nothing is sent. Per-submission state is
	 * cleared first, so an earlier attempt cannot carry its review id, count or image ids into
	 * this one.
	 */
	private void SendDicussInfo() {
		if(mEditText.getText()!=null&&mEditText.getText().toString().trim().length()>=1){
			mReviewId = null;
			uploadImageCount = 0;
			mImageUpLoads = null;
			showProgressDialog();
			if(mImgList!=null&&mImgList.size()>=1){
				sendDiscussContent(true, null);
			}else{
				sendDiscussContent(false, null);
			}
		}else{
			AppUtils.toastShort(mContext, "请添加评论内容");
		}
	}

	/**
	 * Bottom popup offering camera, picker or cancel; each button dismisses it before acting.
	 */
	private void showDialog() {
		View choose_layout = LayoutInflater.from(mContext).inflate(R.layout.touxiang_choose_layout, null);
		Button tack_bt = (Button) choose_layout.findViewById(R.id.tack_bt);
		Button album_bt = (Button) choose_layout.findViewById(R.id.album_bt);
		Button cancel_bt = (Button) choose_layout.findViewById(R.id.cancel_bt);
		tack_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its photo into tempFile instead of returning it, and
				// onActivityResult then crops that file.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
			}
		});
		album_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// Starts the picker intent from ActivityFactory with request code
				// PHOTO_REQUEST_GALLERY. It passes the remaining quota under "imageNmuber": 5
				// minus the photos held, for example 3 when two are present.
				Intent intent = ActivityFactory.getActivity(24);
				if(mImgList!=null){
					intent.putExtra("imageNmuber", 5-mImgList.size());
				}else{
					intent.putExtra("imageNmuber", 5);
				}
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			}
		});
		cancel_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		popupWindow = new PopupWindow(choose_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(mGrideView, Gravity.BOTTOM, 0, 0);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored for all three request codes.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				// A camera result is cropped to a 150×150 square before it is added.
				startPhotoZoom(Uri.fromFile(tempFile), 150);
				break;
			case PHOTO_REQUEST_GALLERY:
				// The picker returns file paths under "datalist"; each is decoded at reduced size
				// and appended.
				ArrayList<String> lList = data.getStringArrayListExtra("datalist");
				if(lList!=null){
					if (mImgList==null) {
						mImgList = new ArrayList<Bitmap>();
					}
					for (int i = 0; i < lList.size(); i++) {
						mImgList.add(getTreateBitmap(lList.get(i)));
					}
					mAdapter.notifyDataSetChanged();
				}
				break;
			case PHOTO_REQUEST_CUT:
				if (data != null) {
					setPicToView(data);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Two-pass decode. The first pass reads only the dimensions, Utils picks a sample size for a
	 * 60×60 dp target, and the second pass decodes at that reduced size in RGB_565.
	 */
	private Bitmap getTreateBitmap(String filename) {
		BitmapFactory.Options options = new BitmapFactory.Options();   
		options.inJustDecodeBounds = true;   
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize=Utils.caculateInSampleSize(options,Utils.dip2px(mContext, 60), Utils.dip2px(mContext,60));
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565; //减少内存消耗一半
		options.inPurgeable = true;//同时设置才会有效
		options.inInputShareable = true;
		return BitmapFactory.decodeFile(filename, options);
	}
	// 将进行剪裁后的图片显示到UI界面上
	private void setPicToView(Intent picdata) {
		// The cropped bitmap comes back inside the result's "data" extra because return-data was
		// requested.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap lPhoto = bundle.getParcelable("data");
			if (mImgList==null) {
				mImgList = new ArrayList<Bitmap>();
			}
			mImgList.add(lPhoto);
			mAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 调用系统的裁剪功能
	 * 
	 * @param uri
	 *            系统拍照后的图片路径uri
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// return-data puts the bitmap in the result Intent instead of a file, and setPicToView
		// reads it from there when PHOTO_REQUEST_CUT returns.
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Produces "IMG_" followed by the date and time to the second, with a ".jpg" suffix; the
	 * quoted 'IMG' is literal text to SimpleDateFormat.
	 */
	private String getPhotoFileName() {
	       Date date = new Date(System.currentTimeMillis());
	       SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
	       return dateFormat.format(date) + ".jpg";
    }
	
	/**
	 * Height of the grid container as first seen; updateGrideHeight captures it lazily and uses it
	 * as the one-row height.
	 */
	private int mGirdLayoutHeith = 0;
	private HandlerPlaceDetail mHandlerPlaceDetail;
	
	/**
	 * Gives the container twice the base height once five or more photos are held, and the base
	 * height otherwise. The base is captured on the first call, before any change, so later calls
	 * do not compound it.
	 */
	private void updateGrideHeight() {// 更新上传图片gride高度
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)mGirdHeith.getLayoutParams();
		if(mGirdLayoutHeith==0){
			mGirdLayoutHeith = linearParams.height;
		} 
		if(mImgList.size()>=5){
			linearParams.height = mGirdLayoutHeith*2;
			mGirdHeith.setLayoutParams(linearParams);
		}else{
			linearParams.height = mGirdLayoutHeith;
			mGirdHeith.setLayoutParams(linearParams);
		}
		
	}
	
	/**
	 * Shows the photos followed by one add cell, which is why the count is the list size plus one.
	 */
	public class ImageGridviewAdapter extends BaseAdapter{
		 
		@Override
		public int getCount() {
			return mImgList == null? 0 : mImgList.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return mImgList != null && position < mImgList.size() ? mImgList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.discuss_grideview_item, null);
				holder.mImg = (ImageView) convertView.findViewById(R.id.iv_add_img);


				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mImg.setVisibility(View.VISIBLE);
			if(mImgList!=null&&position<mImgList.size()){
				Bitmap lItem = mImgList.get(position);
				// A null or recycled bitmap falls back to the icon, since drawing a recycled
				// bitmap throws.
				if(lItem!=null&&!lItem.isRecycled()){
					holder.mImg.setImageBitmap(lItem);
				}else{
					holder.mImg.setImageResource(R.drawable.iconfont_xiangji);
				}
			}else{
				// The add cell shows the camera icon while four or fewer photos are held and is
				// hidden from five on, which caps additions made through the grid.
				if(mImgList.size()<=4){
					holder.mImg.setImageResource(R.drawable.iconfont_xiangji);
				}else{
					holder.mImg.setVisibility(View.GONE);
				}		
			}
			return convertView;
		}

		class ViewHolder{
			ImageView mImg;
		}
	}
	
	/**
	 * Handles the place detail reply: a non-empty 200 body is parsed into mDetailInfo before
	 * message 1 is posted. An empty body or another status posts 3, and a null response posts 2.
	 */
	RequestConstants.RequestRawResultCallback mCallBackPlaceList = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse response) {
			if (response != null) {
				if (response.getResponseCode() == 200) {
					String lRspContent = response.getResponseBody();
					if (lRspContent != null&&lRspContent.trim().length()>0) {
						JSONDeserializer<PlaceDetainInfoRsp> lDer = new JSONDeserializer<PlaceDetainInfoRsp>();
						mDetailInfo = lDer.deserialize(lRspContent, PlaceDetainInfoRsp.class);
						Message msg = mHandlerPlaceDetail.obtainMessage(1);// 发送请求成功的消息
						mHandlerPlaceDetail.sendMessage(msg);
					} else {
						Message msg = mHandlerPlaceDetail.obtainMessage(3);// 服务端返回数据错误
						mHandlerPlaceDetail.sendMessage(msg);
					}
				} else {
					Message msg = mHandlerPlaceDetail.obtainMessage(3);// 服务端返回数据错误
					mHandlerPlaceDetail.sendMessage(msg);
				}
			} else {
				Message msg = mHandlerPlaceDetail.obtainMessage(2);// 服务端返回数据 无数据
				mHandlerPlaceDetail.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Applies place details on the main thread and hides the progress dialog for every message.
	 */
	class HandlerPlaceDetail extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerPlaceDetail(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressDialog();
			Activity outer = mOuter.get();
			switch (msg.what) {
			case 1:
				if (mDetailInfo.getPlaceImages()!=null&&mDetailInfo.getPlaceImages().length>0) {
					mPlaceUrl = mDetailInfo.getPlaceImages()[0].getUrl();
					if(mPlaceUrl!=null&&mPlaceUrl.trim().length()>0){
						MainApplication.displayBitmap(mPlaceUrl, mPlaceImage);
					}
				}
				if (mDetailInfo.getFullName()!=null&&mDetailInfo.getFullName().trim().length()>0) {
					mPlaceName = mDetailInfo.getFullName();
					if(mPlaceName!=null&&mPlaceName.trim().length()>0){
						mPlaceNameText.setText(mPlaceName);
					}
				}
				
				// Server spaces replace the launch lists; the space whose id equals mSpaceID
				// becomes current, and otherwise mCurrentSpace keeps its earlier value.
				Spaceinfo[] lSpaceInfos = mDetailInfo.getSpaces();
				if (lSpaceInfos!=null&& lSpaceInfos.length>0) {
					ArrayList<String> lSpaceArray = new ArrayList<String>();
					ArrayList<String> lSpaceIdArray = new ArrayList<String>();
					for(int i=0;i<lSpaceInfos.length;i++){
						if(mSpaceID.equals(lSpaceInfos[i].getId())){
							mCurrentSpace = i;
						}
						lSpaceArray.add(lSpaceInfos[i].getFullName());
						lSpaceIdArray.add(lSpaceInfos[i].getId());
					}
					mPlaceSpaceArray = lSpaceArray;
					mPlaceSpaceIdArray = lSpaceIdArray;
				}
				if (mPlaceSpaceArray != null&&mPlaceSpaceArray.size()>0) {
					mSpaceName.setText(mPlaceSpaceArray.get(mCurrentSpace));
					mSpaceName.setTag(mPlaceSpaceIdArray.get(mCurrentSpace));
				}
				break;
			case 2:
				AppUtils.toastShort(outer, R.string.network_na);
				break;
			case 3:
				AppUtils.toastShort(outer, R.string.response_error);
				break;
			}
		}
	}
	
	/**
	 * Starts the actual upload when a credential arrives; errors hide the dialog and show a toast.
	 * Message 1 leaves the dialog up because the upload chain is still running.
	 */
	class HandlerUpload extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerUpload(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity outer = mOuter.get();
			switch (msg.what) {
			case 1:
				saveAvatarToQiniu((QiniuRsp) msg.obj);
				break;
			case 2:
				hideProgressDialog();
				AppUtils.toastShort(outer, R.string.network_na);
				break;
			case 3:
				hideProgressDialog();
				AppUtils.toastShort(outer, R.string.response_error);
				break;
			}
		}
	}

	/**
	 * Reports the final outcome of a submission: success shows a toast and closes the activity,
	 * while a failure shows a toast and keeps the screen open for another attempt.
	 */
	class HandlerSendInfo extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerSendInfo(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressDialog();
			Activity outer = mOuter.get();
			switch (msg.what) {
			case 1:
				AppUtils.toastShort(outer, R.string.send_dicuss_ok);
				finish();
				break;
			case 2:
				AppUtils.toastShort(outer, R.string.network_na);
				break;
			case 3:
				AppUtils.toastShort(outer, R.string.response_error);
				break;
			}
		}
	}
}

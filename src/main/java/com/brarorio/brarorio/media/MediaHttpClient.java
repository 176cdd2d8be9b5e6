/*
 * Process-wide singleton that sends API requests and passes the raw response to the callback each
 * caller supplies. All calls share one RequestManager; each call sets its URL and callback just
 * before sending. The GET calls append the city as a query parameter. The two upload calls post a
 * JSON body carrying uploadType and uploadInfo.
 */
package com.brarorio.brarorio.media;

import android.content.Context;

import com.brarorio.brarorio.api.ApiConstants;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.http.request.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaHttpClient {

	private Context mContext;

	private RequestManager mRequestManager;

	private static MediaHttpClient mMediaHttpClient;

	private MediaHttpClient(Context context) {
		mContext = context;
		mRequestManager = new RequestManager(mContext);
	}

	/**
	 * synchronized stops two concurrent first calls from creating two instances. The Context from
	 * the first call is kept for the life of the process, and later context arguments are ignored.
	 */
	public synchronized static MediaHttpClient getInstance(Context context) {
		if (mMediaHttpClient == null) {
			mMediaHttpClient = new MediaHttpClient(context);
		}
		return mMediaHttpClient;
	}

	//获取热门搜索词
	public void getHotWords(String city, RequestConstants.RequestRawResultCallback callBack) {
		// The URL and callback must be set before sendGet, which uses whatever the shared manager
		// holds at that moment.
		mRequestManager.setUrl(ApiConstants.get_API_URL_HOTWORDS() + "?" + "city" + "=" + city);
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}

	//获取服务类型
	public void getFunctionTypes(String city, RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.GET_API_URL_FUNCTIONTYPES() + "?" + "city" + "=" + city);
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}

	//获取过滤集合
	public void getFilterSettings(String city, RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_METADATA_FILTER_SETTINGS() + "?" + "city" + "=" + city);
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}

	public void getMetaGaia(RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_METADATA_GAIA());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}

	//头像上传凭证
	public void mediaUpload(RequestConstants.RequestRawResultCallback callBack) {
		JSONObject jsonObject = new JSONObject();
		User user = UserManager.getInstance().getUser();
		// Without a logged-in user nothing is sent, and the callback is never called.
		if (user != null) {
			try {
				jsonObject.put("uploadType", "USERAVATAR");
				// For an avatar, uploadInfo is an empty string, whereas the review upload sends a
				// serialised JSON object there.
				jsonObject.put("uploadInfo", "");
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			mRequestManager.setUrl(ApiConstants.get_API_URL_MEDIA_UPLOAD());
			mRequestManager.setmRequestRawResultCallback(callBack);
			mRequestManager.sendJsonByPost(jsonObject.toString());
		}
	}

	//评论图片上传凭证
	public void mediaUploadDiscuss(String reviewId, String placeId, RequestConstants.RequestRawResultCallback callBack) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject uploadInfo = new JSONObject();
			uploadInfo.put("reviewId", reviewId);
			uploadInfo.put("placeId", placeId);
			jsonObject.put("uploadType", "REVIEW");
			// uploadInfo holds the nested object's string form, so the body carries it as a JSON
			// string, not as a nested object. Unlike mediaUpload, there is no logged-in check.
			jsonObject.put("uploadInfo", uploadInfo.toString());
		} catch (JSONException e) {
			// A JSONException returns before any request is made, so the callback is not called.
			e.printStackTrace();
			return;
		}
		mRequestManager.setUrl(ApiConstants.get_API_URL_MEDIA_UPLOAD());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendJsonByPost(jsonObject.toString());
	}
}

/*
 * Builds request bodies and URLs for the login, withdrawal, user, account, favorites, IM, upload,
 * apply and seller-notify endpoints and sends them through one RequestManager owned by a lazily
 * created singleton. Every method follows the same order: set the URL, set the raw-result
 * callback, then call a send method, and the reply reaches the caller only through that callback.
 * Bodies come from request beans serialized with flexjson (class fields excluded), from fastjson
 * for the voice code, or from small org.json objects filled from UserManager's cached user.
 */
package com.brarorio.brarorio.user;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.brarorio.brarorio.api.ApiConstants;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.login.ApplyReq;
import com.brarorio.brarorio.wode.FetchMoneyReq;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.http.request.RequestManager;

import flexjson.JSONSerializer;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHttpClient {

	/**
	 * Empty value sent as the source field of the SMS, voice and login requests.
	 */
	private static final String SOURCE = "";

	private static UserHttpClient mUserHttpClient;

	private Context mContext;
	private RequestManager mRequestManager;

	private UserHttpClient(Context context) {
		mContext = context;
		mRequestManager = new RequestManager(mContext);
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance and
	 * ignore their argument.
	 */
	public synchronized static UserHttpClient getInstance(Context context) {
		if (mUserHttpClient == null) {
			mUserHttpClient = new UserHttpClient(context);
		}
		return mUserHttpClient;
	}
	
	//获取登录验证码接口
	public void getloginCode(String mobileNum, RequestConstants.RequestRawResultCallback callBack) {
		SmsReqJson smsReqJson = new SmsReqJson();
		smsReqJson.setMobileNum(mobileNum);
		smsReqJson.setSource(SOURCE);
		smsReqJson.setDeviceId(AppUtils.getIMEI());
		JSONSerializer serializer = new JSONSerializer();
		String phoneJson = serializer.exclude("*.class").serialize(smsReqJson);
		mRequestManager.setUrl(ApiConstants.get_API_URL_GET_SMS_CODE());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendJsonByPost(phoneJson);
	}
	
	//获取提现接口
		public void getFetchMoney(FetchMoneyReq fetchMoneyReq, RequestConstants.RequestRawResultCallback callBack) {
			JSONSerializer serializer = new JSONSerializer();
			String phoneJson = serializer.exclude("*.class").serialize(fetchMoneyReq);
			mRequestManager.setUrl(ApiConstants.get_API_URL_FETCH_MONEY());
			mRequestManager.setmRequestRawResultCallback(callBack);
			mRequestManager.sendJsonByPost(phoneJson);
		}
	
		//获取提现验证码接口
		public void getFetchMoneyCode(String mobileNum, String action, RequestConstants.RequestRawResultCallback callBack) {
			IdentifyingCodeRsp fetchMoneyCodeReq = new IdentifyingCodeRsp();
			fetchMoneyCodeReq.setPhoneNum(mobileNum);
			// verificationId is fixed for this withdrawal code request; the caller's action
			// becomes codeType.
			fetchMoneyCodeReq.setVerificationId("WithdrawBCH");
			fetchMoneyCodeReq.setCodeType(action);
			JSONSerializer serializer = new JSONSerializer();
			String fetchMoneyCodeJson = serializer.exclude("*.class").serialize(fetchMoneyCodeReq);
			mRequestManager.setUrl(ApiConstants.get_API_URL_GET_SMS_CODE_MONEY());
			mRequestManager.setmRequestRawResultCallback(callBack);
			mRequestManager.sendJsonByPost(fetchMoneyCodeJson);
		}
		
		// 语音验证码登录接口
		public void getVoiceloginCode(String mobileNum, RequestConstants.RequestRawResultCallback callBack) {
			SmsReqJson smsReqJson = new SmsReqJson();
			smsReqJson.setMobileNum(mobileNum);
			smsReqJson.setSource(SOURCE);
			smsReqJson.setDeviceId(AppUtils.getIMEI());
			// fastjson writes fields from getters and adds no class field by default, so no
			// exclude is needed here.
			String phoneJson = JSON.toJSONString(smsReqJson);
			mRequestManager.setUrl(ApiConstants.get_API_URL_GET_VOICE_CODE());
			mRequestManager.setmRequestRawResultCallback(callBack);
			mRequestManager.sendJsonByPost(phoneJson);
		}

	public void login(String mobileNum, String smsCode, RequestConstants.RequestRawResultCallback callBack) {
		LoginReqJson lrj = new LoginReqJson();
		lrj.setMobileNum(mobileNum);
		lrj.setSmsCode(smsCode);
		lrj.setSource(SOURCE);
		lrj.setDeviceId(AppUtils.getIMEI());
		JSONSerializer serializer = new JSONSerializer();
		String loginReqJson = serializer.exclude("*.class").serialize(lrj);
		mRequestManager.setUrl(ApiConstants.get_API_URL_USERS_LOGIN());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendJsonByPost(loginReqJson);
	}

	/**
	 * Does nothing without a cached user. The local user is cleared before the request is sent, so
	 * the app is logged out locally whatever the server answers; a JSONException returns early and
	 * keeps the user.
	 */
	public void logout(RequestConstants.RequestRawResultCallback callBack) {
		JSONObject jsonObject = new JSONObject();
		User user = UserManager.getInstance().getUser();
		if (user != null) {
			try {
				jsonObject.put("tokenId", user.getTokenId());
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			UserManager.getInstance().setUser(null);
			String logoutReqJson = jsonObject.toString();
			mRequestManager.setUrl(ApiConstants.get_API_URL_USERS_LOGOUT());
			mRequestManager.setmRequestRawResultCallback(callBack);
			mRequestManager.sendJsonByPost(logoutReqJson);
		}
	}

	public void getUser(RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_USERS_GETUSER());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}
	
	//获取用户账户接口
	public void getUserAccountMoney(RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_USERS_GET_ACCOUNT_MONEY());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}
	
	//获取账户流水接口
	public void getUserAccountDetailMoney(String limit, String offset,RequestConstants.RequestRawResultCallback callBack) {
		// limit and offset are concatenated unencoded right after the constant URL; limit "20" and
		// offset "40" add limit=20&offset=40.
		mRequestManager.setUrl(ApiConstants.get_API_URL_USERS_GET_ACCOUNT_MONEY_DETAIL()+"limit="+limit+"&offset="+offset);
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}
	
	/****
	 * Appends limit and offset as query parameters.
	 * @param callBack
	 */
	public void getFavoritesForBuyer(String limit, String offset,RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_FAVORITES_LIST()+"limit="+limit+"&offset="+offset);
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}

	/**
	 * Repeats the imIds parameter once per id: ["a", "b"] gives ?imIds=a&imIds=b. A null or empty
	 * array sends nothing, so the callback is never invoked.
	 */
	public void getImUsers(String[] imIds, RequestConstants.RequestRawResultCallback callBack) {
		if (imIds != null && imIds.length > 0) {
			String params = "";
			for (String id : imIds) {
				if (params.length() < 1) {
					params = "imIds=" + id;
				} else {
					params += "&imIds=" + id;
				}
			}
			mRequestManager.setUrl(ApiConstants.get_API_URL_IM_USERS() + "?"
					+ params);
			mRequestManager.setmRequestRawResultCallback(callBack);
			mRequestManager.sendGet();
		}
	}

	/**
	 * Sends the cached user's nickName and biography; without a cached user nothing is sent and
	 * the callback is not called.
	 */
	public void updateUser(RequestConstants.RequestRawResultCallback callBack) {
		JSONObject jsonObject = new JSONObject();
		User user = UserManager.getInstance().getUser();
		if (user != null) {
			try {
				jsonObject.put("nickName", user.getNickName());
				jsonObject.put("biography", user.getBiography());
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			String updateUserRequest = jsonObject.toString();
			mRequestManager
					.setUrl(ApiConstants.get_API_URL_USERS_UPDATEUSER());
			mRequestManager.setmRequestRawResultCallback(callBack);
			mRequestManager.sendJsonByPost(updateUserRequest);
		}
	}
	
	//图片上传接口
	public void mediaUpload(RequestConstants.RequestRawResultCallback callBack) {
		// Needs a cached user, though the body holds only a fixed upload type and empty upload
		// info.
		JSONObject jsonObject = new JSONObject();
		User user = UserManager.getInstance().getUser();
		if (user != null) {
			try {
				jsonObject.put("uploadType", "USERAVATAR");
				jsonObject.put("uploadInfo", "");
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			String updateUserRequest = jsonObject.toString();
			mRequestManager.setUrl(ApiConstants.get_API_URL_MEDIA_UPLOAD());
			mRequestManager.setmRequestRawResultCallback(callBack);
			mRequestManager.sendJsonByPost(updateUserRequest);
		}
	}

	public void apply(ApplyReq applyReq, RequestConstants.RequestRawResultCallback callBack) {
		JSONSerializer serializer = new JSONSerializer();
		String applyReqJson = serializer.exclude("*.class").serialize(applyReq);
		mRequestManager.setUrl(ApiConstants.get_API_URL_USERS_APPLY());
		mRequestManager.setmRequestRawResultCallback(callBack);
		// Sent by PUT, unlike the other JSON bodies here, which go by POST.
		mRequestManager.sendJsonByPut(applyReqJson);
	}
	
	public void notifySeller(String sellerIMId, RequestConstants.RequestRawResultCallback callBack) {
		
		// sellerIMId goes unencoded into the query string; the POST body is a fixed literal, not
		// JSON.
		mRequestManager.setUrl(ApiConstants.get_API_URL_SMS_NOTIFY_SELLER()+"?sellerIMId="+sellerIMId);
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendJsonByPost("nofitySeller");
	}

}

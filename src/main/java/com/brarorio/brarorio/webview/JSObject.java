/*
 * Exposes a JavaScript bridge for a WebView page, so the page can reach native screens, storage,
 * chat and analytics. The page calls one of the two invoke overloads with an action name and
 * usually a JSON string; invoke matches the name against the string constants and hands the string
 * to a private handler. Handlers parse the JSON and then start activities, write preferences or
 * offline inquiries, send an IM text, report an analytics event, or call whichever callback the
 * host registered. Several handlers cast mContext to Activity, so the bridge must be built with an
 * Activity. The remaining annotated methods return JSON strings built by concatenation, or show a
 * toast or dialog.
 */
package com.brarorio.brarorio.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.api.ApiConstants;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.brarorio.order.OfflineInquiryManager;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.log.MLog;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.universalimageloader.ImagePagerActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import flexjson.JSONDeserializer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject {

    public static final String TAG = JSObject.class.getSimpleName();

    // method
    public static final String METHOD_CALL = "call";
    /**
     * METHOD_SHOW_MAP and METHOD_SHOWMAP hold the same string; dispatch compares against
     * METHOD_SHOW_MAP.
     */
    public static final String METHOD_SHOW_MAP = "showMap";
    public static final String METHOD_SHOWMAP = "showMap";
    public static final String METHOD_LOGIN = "signIn";
    public static final String METHOD_LOGOFF = "logoff";

    /**
     * The page calls this name to pass a filter selection, which goes to SpaceFilterCallBack
     * unchanged.
     */
    public static final String METHOD_FILTER = "search"; // 地点筛选里面的按空间筛选项
    public static final String METHOD_VIEW_MODEL = "viewModel";

    // online message
    public static final String METHOD_SEND_MESSAGE = "sendMessage";

    // 详情里面的保存草稿的箭头
    public static final String METHOD_IS_FORM_CHANGED = "isFormChanged";

    public static final String METHOD_MY_FEEDBACK = "feedback";

    // user behavior tracking
    public static final String METHOD_ONEVENT = "onEvent";

    public static final String METHOD_CHECK_UPDATE = "checkUpdate";

    public static final String METHOD_SHOW_IMAGES = "showImages";

    public static final String METHOD_CALLIM = "callIM";
    public static final String METHOD_CLOSE = "close";
    public static final String METHOD_GOBACK = "goBack";
    public static final String METHOD_REFRESH = "refresh";

    public static final String METHOD_GETLOCALSTORAGE = "getLocalStorage";
    public static final String METHOD_SETLOCALSTORAGE = "setLocalStorage";

    public static final String METHOD_SETEVENTDATE = "setEventDate";
    public static final String METHOD_SETIMID = "setIMID";

    // ////////////////////////////////////////////////////////////////////////////////////////////
    public static final String LOCALSTORAGE_KEY_INQUIRIES = "storageInquiries";
    public static final String LOCALSTORAGE_KEY_INQUIRY_FORM = "storageInquiryForm";
    /**
     * Separator string kept beside the storage keys; nothing in this class splits or joins with
     * it.
     */
    public static final String SPLIT = ";#!#;";

    // H5 add method
    public static final String GOTO_REMARKON = "toReview";
    public static final String RECORD_CLICK = "recordClick";
    public static final String RECORD_INFO = "recordInfo";
    public static final String RECORD_SHOW = "recordShow";
    public static final String PAY_ACTIVITY = "payment";

    /**
     * Only read by tokenInvalid, which logs it; nothing in this class changes it.
     */
    public boolean mCanRequest = true;

    /**
     * Every callback field is optional; each call site checks for null and skips the action when
     * nothing is registered.
     */
    public CheckUpdateCallBack mCheckUpdateCallBack;
    public RefreshCallBack mRefreshCallBack;
    public LogoutCallBack mLogoutCallBack;
    public FormChangedCallBack mFormChangedCallBack;
    public CloseCallBack mCloseCallBack;
    public SpaceFilterCallBack mSpaceFilterCallBack;
    public ViewModelCallBack mViewModelCallBack;
    public IMCallBack mIMCallBack;
    /**
     * Cast to Activity by goBack, goToReView, logIn and switchPayActivity, so a non-Activity
     * context makes those actions throw ClassCastException.
     */
    public Context mContext;
	/**
	 * Receives the value that getLocalStorage reads, because invoke itself returns null to the
	 * page.
	 */
	public JSObjectCallBack mJSObjectCallBack;

    /**
     * Set from the page by setEventDate; null whenever the page sends a blank value, a pair of
     * quotes or the word null.
     */
    public String mEventDate;
    /**
     * Set from the page by setIMID with the same blank handling as mEventDate.
     */
    public String mIMID;

    public void setRefreshCallBack(RefreshCallBack callBack) {
        mRefreshCallBack = callBack;
    }

    public void setCheckNewVersionCallBack(CheckUpdateCallBack callBack) {
        mCheckUpdateCallBack = callBack;
    }

    public void setLogoutCallBack(LogoutCallBack callBack) {
        mLogoutCallBack = callBack;
    }

    public void setFromChangedCallBack(FormChangedCallBack callBack) {
        mFormChangedCallBack = callBack;
    }

    public void setCloseCallBack(CloseCallBack callBack) {
        mCloseCallBack = callBack;
    }

    public void setSpaceFitlerCallBack(SpaceFilterCallBack callBack) {
        mSpaceFilterCallBack = callBack;
    }

    public ViewModelCallBack getmViewModelCallBack() {
        return mViewModelCallBack;
    }

    public void setViewModelCallBack(ViewModelCallBack mViewModelCallBack) {
        this.mViewModelCallBack = mViewModelCallBack;
    }

    public void setIMCallBack(IMCallBack callBack) {
        mIMCallBack = callBack;
    }

    /**
     * Use this constructor when the page needs getLocalStorage results; the other one leaves
     * mJSObjectCallBack null and the value is dropped.
     */
    public JSObject(Context context, JSObjectCallBack callBack) {
        mContext = context;
		mJSObjectCallBack = callBack;
        mCheckUpdateCallBack = null;
    }

    public JSObject(Context context) {
        mContext = context;
		mJSObjectCallBack = null;
        mCheckUpdateCallBack = null;
    }

    @JavascriptInterface
    public String invoke(String fnName, String fnParams) {  
		MLog.d(TAG,"fnName="+fnName+",fnParams="+fnParams);
       	if (fnName.equals(METHOD_CALLIM)) {
            callIM(fnParams);
        } else if (fnName.equals(METHOD_SHOW_MAP)) {
            showMap(fnParams);
        }else if (fnName.equals(METHOD_ONEVENT)) {
    		onEvent(fnParams);
    	}else if (fnName.endsWith(METHOD_GETLOCALSTORAGE)) {
    		getLocalStorage(fnParams);
    	}else if (fnName.equals(METHOD_SETLOCALSTORAGE)) {
    		setLocalStorage(fnParams);
    	}else if (fnName.equals(METHOD_SETIMID)) {
    		setIMID(fnParams);
    	}else if (fnName.equals(METHOD_CHECK_UPDATE)) {
            if (null != mCheckUpdateCallBack) {
                mCheckUpdateCallBack.checkUpdate();
            }
        } else if (fnName.equals(METHOD_CALL) ) {
            phoneCall(fnParams);
        } else if (fnName.equals(METHOD_LOGIN) ) {
            logIn();
        } else if (fnName.equals(METHOD_LOGOFF)) {
            logOff();
        } else if (fnName.equals(METHOD_GOBACK)) {
            goBack();
        }else if (fnName.equals(METHOD_SETEVENTDATE)) {
    		setEventDate(fnParams);
    	}else if (fnName.equals(METHOD_IS_FORM_CHANGED)) {
            isFormChanged(fnParams);
        }else if (fnName.equals(METHOD_CLOSE)) {
            closePage();
        }else if (fnName.equals(METHOD_FILTER)) {
            filter(fnParams);
        }else if (fnName.equals(METHOD_SHOW_IMAGES)) {
            showImages(fnParams);
        }else if (fnName.equals(METHOD_SEND_MESSAGE)) {
            sendMessage(fnParams);
        }else if (fnName.equals(METHOD_VIEW_MODEL)) {
            if (mViewModelCallBack != null) {
                mViewModelCallBack.onViewModel(fnParams);
            }
        }else if (fnName.equals(METHOD_REFRESH)) {
            if (mRefreshCallBack != null) {
                mRefreshCallBack.onRefresh();
            }
        }else if (fnName.equals(GOTO_REMARKON)) {
            goToReView(fnParams);
        }else if (fnName.equals(RECORD_CLICK)) {
        	// The number chooses the analytics kind in onEventH5: 1 is a click, 2 a show and 3 an
        	// info event.
        	onEventH5(1, fnName, fnParams);
    	}else if (fnName.equals(RECORD_INFO)) {
    		onEventH5(3, fnName, fnParams);
    	}else if (fnName.equals(RECORD_SHOW)) {
    		onEventH5(2, fnName, fnParams);
    	} 
        else {
        	MLog.d(TAG,"--------***---invoke 2------------- no method fnName="+fnName+",fnParams="+fnParams);
        }
        return null;
    }

	/**
	 * Three-argument form. fmParams2 is only logged; dispatch matches the two-argument form except
	 * for the extra payment branch.
	 */
	@JavascriptInterface
    public String invoke(String fnName, String fnParams,String fmParams2) {
		MLog.d(TAG,"fnName="+fnName+",fnParams="+fnParams+",fmParams2="+fmParams2);
       	if (fnName.equals(METHOD_CALLIM)) {
            callIM(fnParams);
        } else if (fnName.equals(METHOD_SHOW_MAP)) {
            showMap(fnParams);
        }else if (fnName.equals(METHOD_ONEVENT)) {
    		onEvent(fnParams);
    	}else if (fnName.endsWith(METHOD_GETLOCALSTORAGE)) {
    		getLocalStorage(fnParams);
    	}else if (fnName.equals(METHOD_SETLOCALSTORAGE)) {
    		setLocalStorage(fnParams);
    	}else if (fnName.equals(METHOD_SETIMID)) {
    		setIMID(fnParams);
    	}else if (fnName.equals(METHOD_CHECK_UPDATE)) {
            if (null != mCheckUpdateCallBack) {
                mCheckUpdateCallBack.checkUpdate();
            }
        } else if (fnName.equals(METHOD_CALL) ) {
            phoneCall(fnParams);
        } else if (fnName.equals(METHOD_LOGIN) ) {
            logIn();
        } else if (fnName.equals(METHOD_LOGOFF) ) {
            logOff();
        } else if (fnName.equals(METHOD_GOBACK) ) {
            goBack();
        }else if (fnName.equals(METHOD_SETEVENTDATE)) {
    		setEventDate(fnParams);
    	}else if (fnName.equals(METHOD_IS_FORM_CHANGED)) {
            isFormChanged(fnParams);
        }else if (fnName.equals(METHOD_CLOSE)) {
            closePage();
        }else if (fnName.equals(METHOD_FILTER)) {
            filter(fnParams);
        }else if (fnName.equals(METHOD_SHOW_IMAGES)) {
            showImages(fnParams);
        }else if (fnName.equals(METHOD_SEND_MESSAGE)) {
            sendMessage(fnParams);
        }else if (PAY_ACTIVITY.equals(fnName)) {
        	switchPayActivity(fnParams);
        } else if (fnName.equals(METHOD_VIEW_MODEL)) {
           if (mViewModelCallBack != null) {
               mViewModelCallBack.onViewModel(fnParams);
            }
        }else if (fnName.equals(METHOD_REFRESH)) {
            if (mRefreshCallBack != null) {
                mRefreshCallBack.onRefresh();
            }
        }else if (fnName.equals(GOTO_REMARKON)) {
            goToReView(fnParams);
        }else if (fnName.equals(RECORD_CLICK)) {
        	onEventH5(1, fnName, fnParams);
    	}else if (fnName.equals(RECORD_INFO)) {
    		onEventH5(3, fnName, fnParams);
    	}else if (fnName.equals(RECORD_SHOW)) {
    		onEventH5(2, fnName, fnParams);
    	} 
        else {
        	MLog.d(TAG,"--------***---invoke 3------------- no method fnName="+fnName+",fnParams="+fnParams);
        }
        return null;
    }
	
	@JavascriptInterface
	public String getHeaders() {
		MLog.d(TAG,"+++++getHeaders()");
		String result = "";
		result = "{\"deviceId\":\"" +AppUtils.getIMEI()
			+ "\",\"os\":\""
			+ "ANDROID"
			+ "\""+",\"osVersion\":\"" +  AppUtils.getOsVersion()
			+ "\""+",\"deviceType\":\"" +  AppUtils.getModel()
			+ "\""+",\"channelid\":\"" +  MainApplication.getmChannelName()
			+ "\""+",\"appVersion\":\"" +  AppUtils.getApplicationVersion()
			+ "\""+",\"h5Version\":\"" +  AppUtils.getH5Version()
			+ "\""+",\"source\":\"" +  ApiConstants.API_SOURCE
			+ "\""+",\"clientType\":\"" +  "android"
			+ "\""+",\"market\":\"" +  MainApplication.getmChannelName()
			+ "\""+"}";
		MLog.d(TAG,"headers="+result);
		return result;
    }
	
	/**
	 * Expects a JSON object with orderId. If orderId is missing or the JSON is malformed, the
	 * JSONException is swallowed and no screen opens; otherwise the id travels under the extra key
	 * payment.
	 */
	private void switchPayActivity(String paraMeter) {
    	try {
			JSONObject jsonObj = new JSONObject(paraMeter);
			String orderId = jsonObj.getString("orderId");
			// payment screen
			Intent paymentActivity = ActivityFactory.getActivity(151);
			paymentActivity.putExtra(PAY_ACTIVITY, orderId);
			UISwitcher.goForwardFinish((Activity) mContext, paymentActivity);
		} catch (JSONException e) {
		}
    }
	
    /**
     * Sends a text chat message to the IM id in the JSON. Parsing happens first and a malformed
     * string aborts, but missing keys leave imID or message null and still go on. Nothing is sent
     * unless a user is logged in with an IM id longer than one character.
     */
    private void sendMessage(String data) {
       String imID = null;
       String message = null;
        try {
            // imID ,message
            JSONObject jsonObj = new JSONObject(data);
            if (jsonObj.has("imID")) {
                imID = jsonObj.getString("imID");
            }
            if (jsonObj.has("message")) {
                message = jsonObj.getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        User user = UserManager.getInstance().getUser();
        if (user == null || user.getImId() == null || user.getImId().length()<=1) {
        	 return;
        }
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		TextMessageBody txtBody = new TextMessageBody(message);
		msg.addBody(txtBody);
		// setReceipt sets the recipient to the IM id from the page; the sender comes from the chat
		// session. The null callback means the result of the send is not observed.
		msg.setReceipt(imID);
		EMChatManager.getInstance().sendMessage(msg, null);
    }
    
    /**
     * The raw data string, not parsed here, goes to ImagePagerActivity under the extra key that
     * activity reads its image list from.
     */
    private void showImages(String data) {
    	Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", data);
        mContext.startActivity(intent);
    }
    
    
    private void filter(String data) {
        if (mSpaceFilterCallBack != null) {
            mSpaceFilterCallBack.onSpaceFilter(data);
        }
    }

    private void closePage() {
        if (mCloseCallBack != null) {
            mCloseCallBack.onPageClose();
        }
    }
    
    /**
     * Fields default to empty strings. A parse failure is only printed, which leaves longitude and
     * latitude empty, so the map is not opened.
     */
    private void showMap(String data) {
        String title = "";
        String content = "";
        String longitude = "";
        String latitude = "";
        try {
            JSONObject jsonObj = new JSONObject(data);
            if (jsonObj.has("title")) {
                title = jsonObj.getString("title");
            }
            if (jsonObj.has("content")) {
                content = jsonObj.getString("content");
            }
            if (jsonObj.has("longitude")) {
                longitude = jsonObj.getString("longitude");
            }
            if (jsonObj.has("latitude")) {
                latitude = jsonObj.getString("latitude");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both coordinates must be non-empty. For example {"latitude":"31.2"} alone opens nothing,
        // and title and content are optional. Coordinates are passed on as strings, as received.
        if (longitude != null && longitude.length() > 0 && latitude != null && latitude.length() > 0) {
            // map screen
            Intent intent = ActivityFactory.getActivity(16);
            intent.putExtra("title", title);
            intent.putExtra("content", content);
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            mContext.startActivity(intent);
        }
    }
    
    /**
     * Only the exact string true reports a change. Null, TRUE or any other text reports false, and
     * nothing happens if no callback is set.
     */
    private void isFormChanged(String changed) {
        if (null == mFormChangedCallBack) {
            return;
        }
        if (null != changed && changed.equals("true")) {
            mFormChangedCallBack.onChanged(true);
        } else {
            mFormChangedCallBack.onChanged(false);
        }
    }
    
    private void setEventDate(String data) {
    	// Trimmed input that is empty, a pair of double quotes or the word null clears the date.
    	// Any other value is stored untrimmed, e.g. " abc " keeps its spaces.
    	if(data==null || data.trim().length()<1 || data.trim().equals("\"\"") || data.trim().equals("null")) {
    		mEventDate = null;
    	}else {
    		mEventDate = data;
    	}
    }
    
    private void goBack() {
    	// Finishes the hosting activity, which requires mContext to be an Activity.
    	Activity act = (Activity)mContext;
    	act.finish();
	}
    
    /**
     * Picks the target before parsing: the screen from factory id 52 when a user is logged in,
     * otherwise the login screen tagged with from = 6. Malformed JSON returns without navigating,
     * while missing spaceId or placeId become empty strings.
     */
    private void goToReView(String data) {

    	// remarkOn 需要登陆
        Intent intentDiscuss;
        
        if ( UserManager.getInstance().getUser() != null) {
        	intentDiscuss = ActivityFactory.getActivity(52);
        } else {
        	// login screen
        	intentDiscuss = ActivityFactory.getActivity(2);
            intentDiscuss.putExtra("from", 6);
        }
    	//fnParams= {"spaceId":"", "placeId":""}
    	String lPlaceId = "";
    	String lSpaceID = "";
        try {
			JSONObject objJson = new JSONObject(data);
			if (objJson.has("spaceId")) {
				lSpaceID = objJson.getString("spaceId");
			}
			if (objJson.has("placeId")) {
				lPlaceId = objJson.getString("placeId");
			}
			
		} catch (Exception e) {
			return;
		}
        
		// Extra keys are renamed here, so placeId from the page arrives as place_id and spaceId as
		// space_id.
		intentDiscuss.putExtra("place_id", lPlaceId);
		intentDiscuss.putExtra("space_id", lSpaceID);
        UISwitcher.goForward((Activity) mContext, intentDiscuss);
    }

    @JavascriptInterface
    public void toast(String msg) {
        AppUtils.toastShort(mContext, msg);
    }

    /**
     * Non-cancelable dialog: back or an outside tap will not close it, so the OK button, whose
     * listener does nothing beyond the default dismiss, is the only way out.
     */
    @JavascriptInterface
    public void alert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @JavascriptInterface
    public void tokenInvalid() { // token失效
        Log.d(TAG, "+++++++++++++tokenInvalid() mCanRequest=" + mCanRequest);
    }

    @JavascriptInterface
    public String getEnv() {
    	MLog.d(TAG,"+++++getEnv()");
        String result = "{\"apiUrl\":\"" + ApiConstants.getApiHost() + "\"}";
        MLog.d(TAG,"getEvn() :"+result);
        return result;
    }

    @JavascriptInterface
    public String getUser() {
    	MLog.d(TAG,"+++++getUser()");
        String result = "";
        String sessionId = PrefsUtils.getString(AppUtils.getAppContext(),"sessionId");
        User user = UserManager.getInstance().getUser();
        if (user == null) {
        	String tokenid = "";
        	String imID = "";
            result = "{\"tokenId\":\"" + tokenid 
            	+ "\",\"imId\":\"" + imID 
            	+ "\",\"sessionId\":\"" + sessionId + "\"}";
        } else {
        	user.getImId();
        	user.getTokenId();
        	user.setSessionid(sessionId);
            result = UserManager.getInstance().getUserJson();
        }
        MLog.d(TAG,"getUser() :"+result);
        return result;
    }

    @JavascriptInterface
    public void getNavibarHeight( ) {
        
    }
    
    
    /**
     * Opens the login screen, tagged with from = 0, only when nobody is logged in; for a logged-in
     * user the call does nothing.
     */
    private void logIn() {
        User user = UserManager.getInstance().getUser();
        if (user == null) {
        	Intent intentDiscuss;
        	// login screen
        	intentDiscuss = ActivityFactory.getActivity(2);
        	intentDiscuss.putExtra("from", 0);
            UISwitcher.goForward((Activity) mContext, intentDiscuss);
        }
    }

    /**
     * Logging out is left to the registered callback; this class clears no user state itself.
     */
    private void logOff() {
        if (mLogoutCallBack != null) {
            mLogoutCallBack.onLogout();
        }
    }

    /**
     * Expects {"phoneNum":"..."}; for example {"phoneNum":"123"} dials tel:123. A missing key or
     * malformed JSON returns without calling. ACTION_CALL places the call directly and needs the
     * CALL_PHONE permission.
     */
    private void phoneCall(String data) {
        String phoneNum = null;
        try {
            JSONObject jsonObj = new JSONObject(data);
            if (jsonObj.has("phoneNum")) {
                phoneNum = jsonObj.getString("phoneNum");
            }
            if (phoneNum == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum)));
    }

    /**
     * Reads one stored value and delivers it through mJSObjectCallBack, even when it is null
     * because the key was missing or the JSON failed to parse.
     */
    private void getLocalStorage(String data) {
    	String key = null;
    	String value = null;
    	String index = null;
        MLog.d(TAG,"getLocalStorage() data="+data);
        try {
            JSONObject jsonObj = new JSONObject(data);
            if (jsonObj.has("key")) {
                key = jsonObj.getString("key");
            }
            if (jsonObj.has("index")) {
                index = jsonObj.getString("index");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (key == null || key.length()<=0) {
        } else {
        	// Inquiries come from OfflineInquiryManager. With index the string must parse as an
        	// integer, e.g. "2" fetches inquiry 2; without it the whole list is returned.
        	if (key.equals(JSObject.LOCALSTORAGE_KEY_INQUIRIES)) {
        		if (index != null) {
        			value = OfflineInquiryManager.getInstance().getInquiry(Integer.valueOf(index));
        		} else {
        			value = OfflineInquiryManager.getInstance().getInquiries();
        		}
        	} else {
        		// values are read once, then cleared
        		value = PrefsUtils.getString(mContext, key);
        		PrefsUtils.putString(mContext, key, "");
        	}
        }
        
        if (mJSObjectCallBack != null) {
        	mJSObjectCallBack.onLocalStorageReady(value);
        }
        MLog.d(TAG,"getLocalStorage() value="+value);
    }
    
    /**
     * Writes one key/value pair. Malformed JSON, a missing or empty key, or an empty value writes
     * nothing.
     */
    private void setLocalStorage(String data) {
    	String key = null;
    	String value = null;
    	MLog.d(TAG,"setLocalStorage() data="+data);
    	try {
            JSONObject jsonObj = new JSONObject(data);
            if (jsonObj.has("key")) {
                key = jsonObj.getString("key");
            }
            if (jsonObj.has("value")) {
                value = jsonObj.getString("value");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ;
        }
        
        if (key == null || value == null ||key.length()<=0 ||value.length()<=0) {
        	return;
        } else {
        	// The inquiry key appends through addInquiry rather than replacing, so repeated calls
        	// accumulate entries; other keys overwrite their preference.
        	if (key.equals(JSObject.LOCALSTORAGE_KEY_INQUIRIES)) {
        		OfflineInquiryManager mManager = OfflineInquiryManager.getInstance();
        		mManager.addInquiry(value);
        	} else {
        		PrefsUtils.putString(mContext, key, value);
        	}
        	
        }
    }
    
    private void setIMID(String data) {
    	// Same rule as setEventDate: blank, a pair of quotes or null clears mIMID, and anything
    	// else is stored untrimmed.
    	if(data==null || data.trim().length()<1 || data.trim().equals("\"\"") || data.trim().equals("null")) {
    		mIMID = null;
    	}else {
    		mIMID = data;
    	}
    }
    
    /**
     * Reports an H5 analytics event. The event name defaults to the invoke name, e.g. recordClick,
     * unless eventKey is given; attributes must be a JSON object and page is used only for show
     * events. Malformed JSON sends nothing.
     */
    private void onEventH5( int type, String name, String data) {
    	String event = "";
    	String params = null;
    	String currentPage = "";
    	event = name;
    	try {
            JSONObject jsonObj = new JSONObject(data);
            if (jsonObj.has("attributes")) {
                params = jsonObj.getJSONObject("attributes").toString();
            }
            if (jsonObj.has("eventKey")) {
                event = jsonObj.getString("eventKey");
            }
            if (jsonObj.has("page")) {
            	currentPage = jsonObj.getString("page");
            }
        } catch (Exception e) {
            return;
        }
    	
        if (event != null ) {
            // Without attributes a bare event is sent and page is ignored, even for show events.
            if (params == null) {
                EaEvent eaEvent = null;
                switch (type) { 
            	case 1:
            		eaEvent = AppUtils.getClickEvent(AppUtils.getAppContext(), event);
            		break;
            	case 2:
            		eaEvent = AppUtils.getShowEvent(AppUtils.getAppContext(), event);
            		break;
            	case 3:
            		eaEvent = AppUtils.getInfoEvent(AppUtils.getAppContext(), event);
            		break;
        		default: 
        		    break;
                }
				AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eaEvent);
            } else {
				// Example: recordShow with {"eventKey":"x","page":"p","attributes":{"a":"1"}}
				// gives params {"a":"1"}, which becomes a map, and type 2 builds
				// getShowEvent(context, "x", "p", map).
				if (params != null && !params.equals("undefined")) {
					Map<String, String> map = new HashMap<String, String>();
					if (params.contains("{")) {
						try {
							JSONDeserializer deserializer = new JSONDeserializer();
							// If flexjson cannot deserialize the attributes, nothing is reported,
							// unlike onEvent, which still sends the event.
							map = (Map<String, String>) deserializer.deserialize(params);
						} catch (Exception e) {
							return;
						}

						Log.d(TAG, "+++++++++++++onEvent() event=" + event + ",params=" + params);
						EaEvent eaEvent = null;
						switch (type) {
						case 1:
							eaEvent = AppUtils.getClickEvent(AppUtils.getAppContext(), event, map);
							break;
						case 2:
							eaEvent = AppUtils.getShowEvent(AppUtils.getAppContext(), event, currentPage, map);
							break;
						case 3:
							eaEvent = AppUtils.getInfoEvent(AppUtils.getAppContext(), event, map);
							break;
						default:
							break;
						}
						AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eaEvent);
					} else {
						Log.d(TAG, "+++++++++++++onEvent() event=" + event + ",params=" + params);
						EaEvent eaEvent = null;
						switch (type) {
						case 1:
							eaEvent = AppUtils.getClickEvent(AppUtils.getAppContext(), event);
							break;
						case 2:
							eaEvent = AppUtils.getShowEvent(AppUtils.getAppContext(), event);
							break;
						case 3:
							eaEvent = AppUtils.getInfoEvent(AppUtils.getAppContext(), event);
							break;
						default:
							break;
						}
						AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eaEvent);
					}
				}
            }
        }
    }
    
    /**
     * Expects {"name":..., "data":...}. getString turns an object value of data into its JSON
     * text, which is then deserialized into a map. Without a name nothing is sent.
     */
    private void onEvent(String data) {
    	String event = null;
    	String params = null;
        try {
            JSONObject jsonObj = new JSONObject(data);
            if (jsonObj.has("name")) {
                event = jsonObj.getString("name");
            }
            if (jsonObj.has("data")) {
                params = jsonObj.getString("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (event != null ) {
       if (params == null) {
        EaEvent eaEvent = AppUtils.getClickEvent(AppUtils.getAppContext(), event);
		AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eaEvent);
       } else {
			Map<String, String> map = new HashMap<String, String>();
			// data equal to the string undefined sends no event at all, while data without a brace
			// sends a plain click event.
			if (params != null && !params.equals("undefined")) {
				if (params.contains("{")) {
					try {
						JSONDeserializer deserializer = new JSONDeserializer();
						// On a deserialization error the map stays empty and the click event is
						// still sent, without attributes.
						map = (Map<String, String>) deserializer.deserialize(params);
					} catch (Exception e) {
						e.printStackTrace();
					}

					Log.d(TAG, "+++++++++++++onEvent() event=" + event + ",params=" + params);
					EaEvent eaEvent = AppUtils.getClickEvent(AppUtils.getAppContext(), event, map);
					AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eaEvent);
				} else {
					Log.d(TAG, "+++++++++++++onEvent() event=" + event + ",params=" + params);
					EaEvent eaEvent = AppUtils.getClickEvent(AppUtils.getAppContext(), event);
					AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eaEvent);
				}
			}
       	}
       }
    }  
    
    /**
     * Reads imID and fullName and passes them to IMCallBack as id and nickname. Nothing happens
     * without an imID or a registered callback, while a missing fullName is passed as null.
     */
    private void callIM(String data) {
        String imID = null;
        String placeName = null;
        try {
            // imID ,placeName
            JSONObject jsonObj = new JSONObject(data);
            if (jsonObj.has("imID")) {
                imID = jsonObj.getString("imID");
            }
            if (jsonObj.has("fullName")) {
                placeName = jsonObj.getString("fullName");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (imID != null && mIMCallBack != null) {
            mIMCallBack.onCallIM(imID, placeName);
        }
    }



    public interface ReceivedTitleCallBack {
        void onReceivedTitle(String title);
    }

    public interface JsAlertCallBack {
        boolean onJsAlert(WebView view, String url, String message, JsResult result);
    }

    /**
     * Receives true only when isFormChanged got the exact string true.
     */
    public interface FormChangedCallBack {
        void onChanged(boolean isChanged);
    }

    public interface LogoutCallBack {
        void onLogout();
    }

    /**
     * Triggered by checkUpdate with no arguments; the page's params are ignored.
     */
    public interface CheckUpdateCallBack {
        void checkUpdate();
    }

    /**
     * Receives the search params string exactly as the page sent it.
     */
    public interface SpaceFilterCallBack {
        void onSpaceFilter(String data);
    }

    public interface CloseCallBack {
        void onPageClose();
    }

    public interface ViewModelCallBack {
        void onViewModel(String data);
    }
    
    /**
     * nickName carries the page's fullName field and may be null.
     */
    public interface IMCallBack {
        void onCallIM(String imId, String nickName);
    }
    
    public interface RefreshCallBack {
        void onRefresh();
    }
}

/*
 * Routes analytics events to MobclickAgent, to a local DBOperator store, or to both, according to
 * the selected channel, and uploads stored data over HTTP. Each local store is followed by
 * dealWithEvents, which triggers a transfer once the stored count reaches the batch size.
 * uploadData posts one stored data string on a background thread; a 200 response deletes it and
 * starts the next upload, so uploads chain until none remain. The isUploading flag, set before the
 * thread starts and cleared in the callback, keeps one upload in flight.
 */
package com.brarorio.sdk.analytics;

import android.content.Context;
import android.util.Log;

import com.brarorio.sdk.analytics.db.DBOperator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class AnalyticsManager {
	
	/**
	 * Created once by getInstance; the first caller's Context is kept for the manager's lifetime
	 * and later contexts are ignored.
	 */
	private static AnalyticsManager mManager;
	private final String TAG = AnalyticsManager.class.getSimpleName();
	private DBOperator mOperator;
	private int mChannel = CHANNEL_BOTH;
	private String mDebugMode = BUILD_TARGET_DEBUG;
	/**
	 * 0 disables uploadData; any other value allows it.
	 */
	private int mEnabled =1;
	/**
	 * Serves both as the threshold checked by dealWithEvents and as the count passed to the
	 * transfer and fetch calls.
	 */
	private int mBatchCount = COUNT;
	/**
	 * Read by AnalyticsUploadService at each tick, so setSettings changes apply at its next
	 * scheduling.
	 */
	private int mIntervalSecond = 60;
	private boolean isUploading = false;

	public static String	URL_DEBUG	= "http://203.0.113.10:12800/l.html";
    public static final String	URL_RELEASE	= "http://analytics.example/l.html"; 
	
	public static final String BUILD_TARGET_RELEASE  =	"release";
	public static final String BUILD_TARGET_DEBUG =	"debug";
	
	public static final int CHANNEL_UMENT=0;
	public static final int CHANNEL_ECOTECH=1;
	public static final int CHANNEL_BOTH =2; 
	
	private final static int COUNT =20;
	private Context mContext;
	
	private AnalyticsManager(Context context){
		mContext = context;
		init();
	}
	
	public static synchronized AnalyticsManager getInstance(Context context){
		if(mManager == null){
			mManager = new AnalyticsManager(context);
		}
		return mManager;
	}
	
	private void init(){
		mOperator = new DBOperator(mContext);
		MobclickAgent.updateOnlineConfig(mContext);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setDebugMode(true);
	}
	
	public void setSettings(int enabled, int batchCount, int intervalSecond){
		mEnabled = enabled;
		mBatchCount = batchCount;
		mIntervalSecond = intervalSecond;
	}

	public int getIntervalSecond(){
		return mIntervalSecond;
	}
	
	public void setDebugMode(String debugMode){
		mDebugMode = debugMode;
	}
	
	/**
	 * Keys other than the three channel constants leave the current channel unchanged.
	 */
	public void setAnaKey(int key){
		switch(key){
		case CHANNEL_UMENT:
			mChannel = CHANNEL_UMENT;
			break;
		case CHANNEL_ECOTECH:
			mChannel = CHANNEL_ECOTECH;
			break;
		case CHANNEL_BOTH:
			mChannel = CHANNEL_BOTH;
			break;
		}		
	}
	
	public void setAppi(EaAppi appi){
		mOperator.setAppi(appi);
	}
	
	public void setEnvi(EaEnvi envi){
		mOperator.setEnvi(envi);
	}
	
	/**
	 * The ECOTECH and BOTH branches store the event before calling dealWithEvents, so the new
	 * event already counts toward the batch threshold.
	 */
	public void onClickEvent(String eventId){
		switch(mChannel){
		case CHANNEL_UMENT:
			MobclickAgent.onEvent(mContext, eventId);
			break;
		case CHANNEL_ECOTECH:
			onClickEventET(eventId);
			dealWithEvents();
			break;
		case CHANNEL_BOTH:
			onClickEventET(eventId);
			dealWithEvents();
			MobclickAgent.onEvent(mContext, eventId);			
			break;
		}
	}
	
	public void onClickEvent(String eventId, Map<String, String> atts){
		switch(mChannel){
		case CHANNEL_UMENT:
			MobclickAgent.onEvent(mContext, eventId,atts);
			break;
		case CHANNEL_ECOTECH:
			onClickEventET(eventId, atts);
			dealWithEvents();
			break;
		case CHANNEL_BOTH:
			onClickEventET(eventId, atts);
			dealWithEvents();
			MobclickAgent.onEvent(mContext, eventId,atts);			
			break;
		}
	}
	
	/**
	 * A null or empty attribute map sends the event to MobclickAgent without attributes.
	 */
	public void onClickEvent(EaEvent event){
		String eventId = event.getEk();
		Map<String, String> atts = event.getAtts();
		switch(mChannel){
		case CHANNEL_UMENT:
			if(atts!= null && atts.size()>0){
				MobclickAgent.onEvent(mContext, eventId,atts);					
			}else{
				MobclickAgent.onEvent(mContext, eventId);
			}
			break;
		case CHANNEL_ECOTECH:
			mOperator.insertEvent(event);
			dealWithEvents();
			break;
		case CHANNEL_BOTH:
			mOperator.insertEvent(event);
			dealWithEvents();
			if(atts!= null && atts.size()>0){
				MobclickAgent.onEvent(mContext, eventId,atts);	
			}else{	
				MobclickAgent.onEvent(mContext, eventId);
			}
			break;
		}	
	}
	
	/**
	 * Local storage keeps the key already in the EaEvent, while MobclickAgent receives um_eventId,
	 * so the two sides can use different identifiers.
	 */
	public void onClickEvent(EaEvent event, String um_eventId) {
		Map<String, String> atts = event.getAtts();
		switch(mChannel){
		case CHANNEL_UMENT:
			if(atts != null && atts.size()>0){
				MobclickAgent.onEvent(mContext, um_eventId,atts);					
			}else{
				MobclickAgent.onEvent(mContext, um_eventId);
			}
			break;
		case CHANNEL_ECOTECH:
			mOperator.insertEvent(event);
			dealWithEvents();
			break;
		case CHANNEL_BOTH:
			mOperator.insertEvent(event);
			dealWithEvents();
			if(atts!= null && atts.size()>0){
				MobclickAgent.onEvent(mContext, um_eventId,atts);	
			}else{	
				MobclickAgent.onEvent(mContext, um_eventId);
			}
			break;
		}
	}
	
	public void onResumeEvent(Context context, EaEvent event){
		switch(mChannel){
		case CHANNEL_UMENT:
			MobclickAgent.onPageStart(event.getPg());
			MobclickAgent.onResume(context);
			break;
		case CHANNEL_ECOTECH:
			mOperator.insertEvent(event);
			dealWithEvents();
			break;
		case CHANNEL_BOTH:
			MobclickAgent.onPageStart(event.getPg());
			MobclickAgent.onResume(context);
			mOperator.insertEvent(event);
			dealWithEvents();
			break;
		}
	}
	
	public void onPauseEvent(Context context, EaEvent event){
		switch(mChannel){
		case CHANNEL_UMENT:
			MobclickAgent.onPageEnd(event.getPg());
			MobclickAgent.onPause(context);
			break;
		case CHANNEL_ECOTECH:
			mOperator.insertEvent(event);
			dealWithEvents();
			break;
		case CHANNEL_BOTH:
			MobclickAgent.onPageEnd(event.getPg());
			MobclickAgent.onPause(context);
			mOperator.insertEvent(event);
			dealWithEvents();
			break;
		}
	}
	
	/**
	 * Stores locally whatever the channel, so these events never reach MobclickAgent.
	 */
	public void onInfoEvent(EaEvent event){
		mOperator.insertEvent(event);
		dealWithEvents();
	}
	
	private void onClickEventET(String eventId){
		EaEvent event = new EaEvent();
		event.setEt("click");
		event.setEk(eventId);
		// Current time in epoch milliseconds, stored through setStm.
		long now = Calendar.getInstance().getTime().getTime();
		event.setStm(now);
		mOperator.insertEvent(event);
	}
	
	private void onClickEventET(String eventId,Map<String, String> atts){
		EaEvent event = new EaEvent();
		event.setEt("click");
		event.setEk(eventId);
		long now = Calendar.getInstance().getTime().getTime();
		event.setStm(now);
		event.setAtts(atts);
		mOperator.insertEvent(event);
	}
	
	private int getEventCount(){
		int count = mOperator.getEventCount();
		return count;
	}
	
	private ArrayList<EaEvent> getEvents(){
		return mOperator.getTopnEvents(mBatchCount);
	}
	
	private void transferEventToData(){
		mOperator.transferEventToData(mBatchCount);
	}
	
	/**
	 * With batch size 20, 19 stored events do nothing and the 20th triggers one
	 * transferEventToData(20) call. Only one transfer happens per call, and a batch size of 0 or
	 * less transfers on every call.
	 */
	public void dealWithEvents(){
		int count = getEventCount();
		if(count >= mBatchCount){
			transferEventToData();
		}
	}
	
	public void uploadData(){
		if(mEnabled ==0 || isUploading){
			return;
		}
		// Null means nothing is waiting, and no thread is started.
		String ss = mOperator.getOneData();
		if(ss != null){
			sendJsonByPost(ss);
		}
	}
	
	public boolean isUploading(){
		return this.isUploading;
	}
	
	///////////////////////Updload///////////////////////////////////////
	private void sendJsonByPost(String requestData){
		if(mDebugMode.equals(BUILD_TARGET_DEBUG)){
			Log.d(TAG,"=============send data via post:"+requestData);
		}
			// A mode other than "debug" or "release" leaves url null, and the method returns
			// before setting isUploading, so nothing is sent.
			String url = null;
			if(mDebugMode.equals(BUILD_TARGET_DEBUG)){
				url = URL_DEBUG;				
			}else if(mDebugMode.equals(BUILD_TARGET_RELEASE)){
				url = URL_RELEASE;
			}
			if(url == null || requestData == null)
				return;
			// Set before the thread starts so a second uploadData arriving meanwhile returns early
			// instead of starting another post.
			isUploading = true;
	        SendJsonByPostRunnable sendRequestRunable = new SendJsonByPostRunnable(mContext, url, requestData, mCallBack);
	        Thread  thread = new Thread(sendRequestRunable);
	        thread.start();
	}
    /**
     * Runs on the worker thread. On 200 the posted string is deleted and uploadData chains to the
     * next one; any other code only clears the flag, leaving the data stored for the service's
     * next tick.
     */
    RequestRawResultCallback mCallBack  = new RequestRawResultCallback() {
		
		@Override
		public void onRequestRawResult(int reponseCode,String requestStr) {
			isUploading = false;
			if(mDebugMode.equals(BUILD_TARGET_DEBUG)){
				Log.d(TAG,"=============reponse:"+reponseCode);
			}
			if(reponseCode ==200){
				mOperator.deleteData(requestStr);
				if(mDebugMode.equals(BUILD_TARGET_DEBUG)){
					Log.d(TAG,"=============delete:"+requestStr);
				}
				uploadData();
			}			
		}
	};
	
    public interface RequestRawResultCallback {
        public abstract void onRequestRawResult(int reponseCode, String requestStr);
    }
    
    class SendJsonByPostRunnable implements Runnable {
        private Context mContext;
        private String mUrl;
        private String mRequestData;
        private RequestRawResultCallback mCallback;

        public SendJsonByPostRunnable(Context context, String request_url, String requestStr, RequestRawResultCallback callback) {
            mContext = context;
            mUrl = request_url;
            mRequestData = requestStr;
            mCallback = callback;
        }
        @Override
        public void run() {
        	NetworkUtils    utils = new NetworkUtils();
        	// A blocking call; its status code and the exact posted string go to the callback so
        	// the matching stored data can be deleted.
        	int reponseCode = utils.postEtString(mContext, mUrl, mRequestData);
			if (mCallback != null) {
				mCallback.onRequestRawResult(reponseCode,mRequestData);
			}
        }
    }
}

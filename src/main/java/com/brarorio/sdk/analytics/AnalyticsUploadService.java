/*
 * A started, unbound Service that drives uploads: onCreate posts an immediate tick, and each tick
 * lets AnalyticsManager transfer full batches, starts an upload when none is running, then
 * reschedules itself.
 */
package com.brarorio.sdk.analytics;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class AnalyticsUploadService extends Service{
	private static final String TAG = AnalyticsUploadService.class.getSimpleName();	
	private Context mContext;
	private AnalyticsManager mManager;
	private int mIntervalSecond;
	private static final int MSG_UPLOAD=1;
	
    Handler mHandler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPLOAD:
				uploadData();
				break;
			}
			super.handleMessage(msg);
		}
    };
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.mContext = this;
		mManager = AnalyticsManager.getInstance(mContext);
		mIntervalSecond = mManager.getIntervalSecond();
		mHandler.sendEmptyMessageDelayed(MSG_UPLOAD,0);
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
	
	private void uploadData(){
		// Re-read every tick so setSettings changes take effect; an interval of 60 gives a delay
		// of 60000 ms, and 0 reschedules at once.
		mIntervalSecond= mManager.getIntervalSecond();
		mManager.dealWithEvents();
		if(!mManager.isUploading()){
			mManager.uploadData();
		}	
		mHandler.sendEmptyMessageDelayed(MSG_UPLOAD, mIntervalSecond*1000);	
	}
}

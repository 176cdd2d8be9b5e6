/*
 * Runs as a started service that cannot be bound and, when it is created, requests a place-service
 * list over HTTP and caches it in shared preferences. The request callback parses the JSON body
 * into mPlaceServiceListRsp and posts message 1 to the handler. A parse failure or empty body
 * posts 3, and a non-200 code posts 2; the handler ignores both. On message 1 the handler stores
 * each item's tag under the item's value as the key, then sets place_service_device to ok.
 */
package com.brarorio.brarorio.space;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;

import flexjson.JSONDeserializer;

/*
 * 场地服务
 */
public class PlaceServiceDeviceService extends Service{

	/**
	 * The callback writes this and the handler reads it on message 1, so it holds the latest
	 * successful parse.
	 */
	private PlaceServiceListMode mPlaceServiceListRsp;
	/**
	 * Created without an explicit Looper, so it is tied to the thread that constructs the service,
	 * and handleMessage runs on that thread.
	 */
	Handler mHandlerPlaceService = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				if(mPlaceServiceListRsp != null){
					PlaceServiceItemMode[] lItems = mPlaceServiceListRsp.getItems();
					if(lItems != null && lItems.length > 0){
						boolean lFond = false;
						for(int i = 0 ; i< lItems.length;i++){
							lFond = true;
							PrefsUtils.putString(getApplicationContext(), lItems[i].getValue(), lItems[i].getTag());
						}
						if(lFond){
							// Written only after the items above are stored, so a reader seeing ok
							// can expect the item keys to be present.
							PrefsUtils.putString(getApplicationContext(), "place_service_device", "ok");
						}
					}
					
				}
				break;
			default:
				break;
			}
			
		}
	};
	
	
	RequestConstants.RequestRawResultCallback mCallBackServiceList = new RequestConstants.RequestRawResultCallback() {
		
		@Override
		public void onRequestRawResult(EtResponse response) {
			if(response != null){
				if(response.getResponseCode() == 200){
					String responseBody = response.getResponseBody();
					if (responseBody != null && responseBody.trim().length() > 0){
						JSONDeserializer<PlaceServiceListMode> lRspList = new JSONDeserializer<PlaceServiceListMode>();
						try {
							mPlaceServiceListRsp = lRspList.deserialize(responseBody,PlaceServiceListMode.class);
							Message msg = mHandlerPlaceService.obtainMessage(1);
							mHandlerPlaceService.sendMessage(msg);
						}catch(Exception e){
							Message msg = mHandlerPlaceService.obtainMessage(3);
							mHandlerPlaceService.sendMessage(msg);
						}
					}else{
						Message msg = mHandlerPlaceService.obtainMessage(3);
						mHandlerPlaceService.sendMessage(msg);
					}
				}else{
					Message msg = mHandlerPlaceService.obtainMessage(2);
					mHandlerPlaceService.sendMessage(msg);
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The list is requested once per service instance, here in onCreate; onStartCommand only
		// returns START_STICKY and sends nothing.
		SpaceHttpClient clientServicelist = SpaceHttpClient.getInstance(getApplicationContext());
		clientServicelist.getServiceListInfo(mCallBackServiceList);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		return START_STICKY;
	}

}

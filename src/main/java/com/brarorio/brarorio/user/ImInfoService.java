/*
 * Background service that fetches profile data for a batch of IM ids and merges it into the
 * ImManager cache. onStartCommand reads the "im_ids" string array from the start intent and asks
 * UserHttpClient for those users. The raw-result callback parses a 200 reply into mImUsersRsp and
 * posts one of three message codes to HandlerImInfo. On success the handler passes the parsed
 * result to ImManager.updateImUsers and broadcasts "im.update.done"; every outcome ends with
 * stopSelf.
 */
package com.brarorio.brarorio.user;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.log.MLog;

import flexjson.JSONDeserializer;

public class ImInfoService extends Service {

	private static final String TAG = ImInfoService.class.getSimpleName();
	private Context mContext;
	private String[] mImIds;
	private ImUsersRsp mImUsersRsp;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// A Handler built with no Looper argument binds to the thread running onCreate, the main
		// thread, so handleMessage and the ImManager update run there; it must exist before
		// onStartCommand starts a request whose callback posts to it.
		mHandlerImInfo = new HandlerImInfo();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// a sticky restart delivers a null intent
		Bundle extras = intent != null ? intent.getExtras() : null;
		MLog.d(TAG, "onStartCommand extras=" + extras);
		if (extras != null) {
			mImIds = extras.getStringArray("im_ids");
			if (mImIds != null && mImIds.length > 0) {
				MLog.d(TAG, "mImIds =" + mImIds.toString());
				UserHttpClient ush = UserHttpClient.getInstance(mContext);
				// No request is made for a missing or empty id array, so the service then stays
				// started until stopped elsewhere.
				ush.getImUsers(mImIds, mCallBackImInfo);
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed; that restart
		// may bring a null intent, which the check above turns into a no-op.
		return START_STICKY;
	}

	RequestConstants.RequestRawResultCallback mCallBackImInfo = new RequestConstants.RequestRawResultCallback() {
		@Override
		public void onRequestRawResult(EtResponse response) {
			if (response != null) {
				String responseBody = response.getResponseBody();
				MLog.d(TAG, "responseBody=" + response.getResponseBody());
				if (responseBody != null) {
					try {
						// Only HTTP 200 is parsed; any other code, or a body that fails to
						// deserialize, becomes MSG_RESPONSE_FAILURE.
						if (response.getResponseCode() == 200) {
							JSONDeserializer<ImUsersRsp> deserializer = new JSONDeserializer<ImUsersRsp>();
							mImUsersRsp = deserializer.deserialize(
									responseBody, ImUsersRsp.class);
							Message msg = mHandlerImInfo
									.obtainMessage(MSG_RESPONSE_SUCCESS);
							mHandlerImInfo.sendMessage(msg);
						} else {
							Message msg = mHandlerImInfo
									.obtainMessage(MSG_RESPONSE_FAILURE);
							mHandlerImInfo.sendMessage(msg);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						Message msg = mHandlerImInfo
								.obtainMessage(MSG_RESPONSE_FAILURE);
						mHandlerImInfo.sendMessage(msg);
					}
				} else {
					// A null response or a null body counts as no network, kept apart from a
					// server failure, though both only stop the service.
					Message msg = mHandlerImInfo.obtainMessage(MSG_NETWORK_NA);
					mHandlerImInfo.sendMessage(msg);
				}
			} else {
				Message msg = mHandlerImInfo.obtainMessage(MSG_NETWORK_NA);
				mHandlerImInfo.sendMessage(msg);
			}
		}
	};

	/**
	 * The success message carries no data itself; the parsed users travel through the mImUsersRsp
	 * field.
	 */
	private static final int MSG_RESPONSE_SUCCESS = 1;
	private static final int MSG_NETWORK_NA = 2;
	private static final int MSG_RESPONSE_FAILURE = 3;
	private HandlerImInfo mHandlerImInfo = null;

	class HandlerImInfo extends Handler {
		public HandlerImInfo() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_RESPONSE_SUCCESS:
				MLog.d(TAG, "MSG_RESPONSE_SUCCESS");
				ImManager im = ImManager.getInstance();
				// mImUsersRsp was set by the callback just before this message was queued.
				im.updateImUsers(mImUsersRsp);
				Intent intent = new Intent("im.update.done");
				mContext.sendBroadcast(intent);
				ImInfoService.this.stopSelf();
				break;
			case MSG_NETWORK_NA:
				MLog.d(TAG, "MSG_NETWORK_NA");
				ImInfoService.this.stopSelf();
				break;
			case MSG_RESPONSE_FAILURE:
				MLog.d(TAG, "MSG_RESPONSE_FAILURE");
				ImInfoService.this.stopSelf();
				break;
			default:
				break;
			}
		}
	}
}

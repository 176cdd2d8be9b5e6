/*
 * Defines the request layer's message codes 0x01 to 0x04, two failure key strings and the callback
 * interfaces; RequestManager hands each EtResponse to RequestRawResultCallback.
 */
package com.brarorio.http.request;

public class RequestConstants {
	public static final int GET = 0;
	public static final int POST = 1;
	
	public static final String STATUS_SUCCESS = "SUCCESS";
	
	public static final String B_FAILURE_CODE = "failureCode";
	
	public static final String B_FAILURE_REASON = "failureReason";
	
	public static final int MSG_RESPONSE_SUCCESS = 0x01;
	
	public static final int MSG_NETWORK_NA = 0x02;

	public static final int MSG_RESPONSE_FAILURE = 0x03;
	
	//登陆信息失效
	public static final int MSG_INVALID_TOKEN = 0x04;
	
	public interface RequestResultCallback {
		public abstract void onRequestResult();
	}
	
	public interface RequestRawResultCallback {
		public abstract void onRequestRawResult(EtResponse response);
	}
}

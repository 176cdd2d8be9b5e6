/*
 * Checks device connectivity through ConnectivityManager and sends a Base64-encoded string to a
 * URL by HTTP POST with Apache HttpClient. The caller gets back the HTTP status code. postEtString
 * first asks isNetworkConnected, then builds a new client through getHttpClient with 60-second
 * limits. It shuts that client's connection manager down in a finally block, so no client outlives
 * a call. The other static strings hold header names and values and multipart form fragments,
 * which callers can build requests from.
 */
package com.brarorio.sdk.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.brarorio.sdk.utils.Base64Utils;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkUtils {
	/**
	 * 60 * 1000 = 60000 ms, applied by getHttpClient as the connect timeout, the socket read
	 * timeout and the wait for a pooled connection.
	 */
	public static final int HTTP_REQUEST_TIMEOUT_MS = 60 * 1000;
	public static final String GET_APPEND_TYPE = "?type=";
	public static final String GET_APPEND_INFO = "&info=";
	private static final String TAG = NetworkUtils.class.getSimpleName();

	/**
	 * Generated once when the class is initialised, so it stays the same for the whole process.
	 */
	private static String BOUNDARY = UUID.randomUUID().toString();
	private static String PREFIX = "--";
	private static String LINE_END = "\r\n";
	private static String CONTENT_TYPE = "application/json";

	private static String CHARSET = "UTF-8";
	public static String CON_TYPE = "Content-Type";
	public static String CONTENT_TYPE_HEADER = CONTENT_TYPE ;
	public static String CONTENT_DISPOSITION = "Content-Disposition: form-data; name=\"updata\"; filename=\"";
	public static String CONTENT_TYPE_BODY = "Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END;

	/**
	 * %1$s takes the form field name, and the caller must append the file name and the closing
	 * quote after the opening quote.
	 */
	public static String CONTENT_DISPOSITION_FORMAT = "Content-Disposition: form-data; name=\"%1$s\"; filename=\"";
	public static String CONTENT_TYPE_BODY_FORMAT = "Content-Type: %1$s; charset=" + CHARSET + LINE_END;

	public static String CONNECTION = "connection";
	public static String KEEP_ALIVE = "keep-alive";

	public static String CHARSERT = "Charsert";
	
	public static String CONTENT_TYPE_IMAGE = "image/jpeg";


	private static String TOKEN = "token";

	private static HashMap<String, Integer> sDirectDownloadMap = new HashMap<String, Integer>();
	private static HashMap<String, Integer> sDirectDownloadProgressMap = new HashMap<String, Integer>();
	


	/**
	 * Returns a new DefaultHttpClient on every call. The caller owns it and must shut down its
	 * connection manager, as postEtString does in its finally block.
	 */
	private HttpClient getHttpClient() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_REQUEST_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(httpParams, HTTP_REQUEST_TIMEOUT_MS);
		ConnManagerParams.setTimeout(httpParams, HTTP_REQUEST_TIMEOUT_MS);
		return httpClient;
	}
	
	
	/**
	 * 检测是否有活动的网络连接
	 * @param context	上下文
	 * @return	是否有可用网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		// A null result from getActiveNetworkInfo means there is no default network and is
		// reported as false. isAvailable, not isConnected, decides the true case.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}
	  /**
     * 获取网络是否WIFI网络
     * @param context
     * @return
     */
  	public static boolean isWIFIConnected(Context context) {
  		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  		// getNetworkInfo returns null when the device has no Wi-Fi interface, which gives false
  		// here.
  		NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
  		if (networkInfo != null) {
  			return networkInfo.isAvailable();
  		}
  		return false;
  	}
  	
    /**
     * 获取网络是否GRPS网络
     * @param context
     * @return
     */
  	public static boolean isMOBILEConnected(Context context) {
  		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  		NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
  		if (networkInfo != null) {
  			return networkInfo.isAvailable();
  		}
  		return false;
  	}


	/**
	 * Returns 404 when there is no network, when url is null, or when anything throws before a
	 * response arrives. Otherwise it returns the server's status code. Example: a 200 reply
	 * returns 200, and an IOException from execute leaves 404.
	 */
	public int postEtString(Context context, String url, String et) {
		HttpPost post = null;
		int statusCode = 404;
		HttpResponse response = null;
		HttpClient httpClient = null;

		if (!isNetworkConnected(context)) {
			Log.w(TAG, "no avaliable network, stop trying to send the message");
			statusCode = 404;
		} else if (null != url) {

			try {
				post = new HttpPost(url);
				
				// All headers are set before the entity is attached, and the Charsert header
				// carries the UTF-8 charset name.
				post.setHeader(CON_TYPE, CONTENT_TYPE_HEADER);
				post.setHeader(CONNECTION, KEEP_ALIVE);
				post.setHeader(CHARSERT, CHARSET);

				// getBytes uses the platform default charset. A null et throws a
				// NullPointerException here, which the catch below absorbs, so the result stays
				// 404.
				String bss = Base64Utils.encodeToString(et.getBytes()) ;
				StringEntity se = new StringEntity(bss);
				post.setEntity(se);

				httpClient = getHttpClient();
				
				response = httpClient.execute(post);

				// statusCode changes only when execute actually returned a response.
				if (response != null) {
					// 服务器执行完成
					statusCode = response.getStatusLine().getStatusCode();
				}
			} catch (Exception e) {
				// 发送失败！
				e.printStackTrace();
			} finally {
				// Each call owns its client, so shutting the manager releases its connections.
				// Errors here are only printed, so they never change the returned status.
				try {
					if (httpClient != null) {
						ClientConnectionManager ccm = httpClient.getConnectionManager();
						if (null != ccm) {
							ccm.closeExpiredConnections();
							ccm.shutdown();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {
			statusCode = 404;
		}
		return statusCode;
	}

}

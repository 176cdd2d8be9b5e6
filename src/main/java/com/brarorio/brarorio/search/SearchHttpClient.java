/*
 * Fetches place-name suggestions through one shared client for the whole process. getInstance
 * creates the instance on its first call and returns that same instance afterwards. getSuggestions
 * builds a GET URL with city and q query parameters and passes it, together with the raw-result
 * callback, to one shared RequestManager.
 */
package com.brarorio.brarorio.search;

import android.content.Context;

import com.brarorio.brarorio.api.ApiConstants;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.http.request.RequestManager;

public class SearchHttpClient {
	private Context mContext;
	private RequestManager mRequestManager;
	private static SearchHttpClient mSearchHttpClient;
	
	
	private SearchHttpClient(Context context) {
		super();
		this.mContext = context;
		mRequestManager = new RequestManager(mContext);
	}

	
	/**
	 * Only the context from the first call is kept, and contexts passed on later calls are
	 * ignored.
	 */
	public synchronized static SearchHttpClient getInstance(Context context) {
		if (mSearchHttpClient == null) {
			mSearchHttpClient = new SearchHttpClient(context);
		}
		return mSearchHttpClient;
	}
	
	public void getSuggestions(String city, String q, RequestConstants.RequestRawResultCallback callBack) {
		
		String url = ApiConstants.get_API_URL_PRODUCT_PLACES_SUGGESTION() + "?" + "city" + "=" + city 
				+ "&" + "q" + "=" + q;
		
		// The single RequestManager is reused, so each call sets its URL and callback again before
		// sending.
		mRequestManager.setUrl(url);
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}
	
}

/*
 * Sends the city-list GET request through one shared RequestManager held by a lazily created
 * singleton.
 */
package com.brarorio.city;

import android.content.Context;

import com.brarorio.brarorio.api.ApiConstants;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.http.request.RequestManager;

public class CityHttpClient {


    private Context mContext;

    private RequestManager mRequestManager;

    private static CityHttpClient mCityManager;

    private CityHttpClient(Context context) {
        mContext = context;
        mRequestManager = new RequestManager(mContext);
    }

    /**
     * The instance is created on the first call and keeps that first context; contexts passed in
     * later calls are ignored.
     */
    public synchronized static CityHttpClient getInstance(Context context) {
        if (mCityManager == null) {
            mCityManager = new CityHttpClient(context);
        }

        return mCityManager;
    }

    /**
     * Each call sets the URL and replaces the callback on the shared RequestManager before
     * sending, so the most recently set callback receives the response.
     */
    public void getCity(RequestConstants.RequestRawResultCallback callBack) {

        mRequestManager.setUrl(ApiConstants.get_API_URL_CITIES());
        mRequestManager.setmRequestRawResultCallback(callBack);
        mRequestManager.sendGet();
    }

}

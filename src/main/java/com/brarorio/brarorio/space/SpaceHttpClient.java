/*
 * Sends the place-related API requests through one shared RequestManager. getInstance creates the
 * single instance on its first call with that context; later calls return it and ignore their
 * context. Each method sets the URL, then the callback, then sends a GET or a JSON POST on the
 * shared manager. Methods with required input return without sending anything, and without calling
 * back, when that input is null, empty or blank.
 */
package com.brarorio.brarorio.space;

import android.content.Context;

import com.brarorio.brarorio.api.ApiConstants;
import com.brarorio.http.request.RequestConstants.RequestRawResultCallback;
import com.brarorio.http.request.RequestManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class SpaceHttpClient {
    private static final String SOURCE = "";
    private static SpaceHttpClient mSpaceHttpClient;
    private RequestManager mRequestManager;
    private Context mContext;

    private SpaceHttpClient(Context context) {
        mContext = context;
        mRequestManager = new RequestManager(mContext);
    }

    /**
     * Synchronized so that two threads calling it at once cannot create two instances.
     */
    public static synchronized SpaceHttpClient getInstance(Context context) {
        if (mSpaceHttpClient == null) {
            mSpaceHttpClient = new SpaceHttpClient(context);
        }
        return mSpaceHttpClient;
    }

    public void getPlaceListInfo(ArrayList<NameValuePair> parms, RequestRawResultCallback callBack) {
        // Builds the query string by joining name=value pairs with & in list order. For [(page,
        // 1), (size, 20)], the URL is the place list base followed by "?page=1&size=20".
        if (parms == null || parms.size() <= 0) return;
        String params = "";
        for (NameValuePair ele : parms) {
            if (params.length() < 1) {
                params = ele.getName() + "=" + ele.getValue();
            } else {
                params = params + "&" + ele.getName() + "=" + ele.getValue();
            }
        }
        mRequestManager.setUrl(ApiConstants.get_API_URL_PLACE_LIST() + "?" + params);
        mRequestManager.setmRequestRawResultCallback(callBack);
        mRequestManager.sendGet();
    }

    /**
     * Builds the query the same way as getPlaceListInfo and sends it to the history list endpoint.
     */
    public void getHistoryHdListInfo(ArrayList<NameValuePair> parms, RequestRawResultCallback callBack) {
        if (parms == null || parms.size() <= 0) return;
        String params = "";
        for (NameValuePair ele : parms) {
            if (params.length() < 1) {
                params = ele.getName() + "=" + ele.getValue();
            } else {
                params = params + "&" + ele.getName() + "=" + ele.getValue();
            }
        }
        mRequestManager.setUrl(ApiConstants.get_API_URL_HISTORY_HD_LIST() + "?" + params);
        mRequestManager.setmRequestRawResultCallback(callBack);
        mRequestManager.sendGet();
    }

    public void getPlaceDetailInfo(String placeid, RequestRawResultCallback callBack) {
        if (placeid == null || placeid.trim().length() < 1) return;

        // The place id is appended directly to the base URL, with no separator added here.
        mRequestManager.setUrl(ApiConstants.get_API_URL_PLACE_DETAIL_INFO() + placeid);
        mRequestManager.setmRequestRawResultCallback(callBack);
        mRequestManager.sendGet();
    }

    /**
     * requestData is the JSON body sent by POST, so a blank string sends nothing.
     */
    public void gotoFavrity(String requestData, RequestRawResultCallback callBack) {
        if (requestData == null || requestData.trim().length() < 1) return;

        mRequestManager.setUrl(ApiConstants.goto_API_FAVRITY());
        mRequestManager.setmRequestRawResultCallback(callBack);
        mRequestManager.sendJsonByPost(requestData);

    }

    public void getFavrity(String placeid, RequestRawResultCallback callBack) {
        if (placeid == null || placeid.trim().length() < 1) return;

        mRequestManager.setUrl(ApiConstants.get_API_FAVRITY() + placeid);
        mRequestManager.setmRequestRawResultCallback(callBack);
        mRequestManager.sendGet();

    }

    public void getReviewSummaryInfo(String placeid, RequestRawResultCallback callBack) {
        if (placeid == null || placeid.trim().length() < 1) return;

        mRequestManager.setUrl(ApiConstants.get_API_URL_REVIEW_SUMMARY_INFO() + placeid);
        mRequestManager.setmRequestRawResultCallback(callBack);
        mRequestManager.sendGet();

    }

    public void sendDicussInfo(String requestData, RequestRawResultCallback callBack) {
        if (requestData == null || requestData.trim().length() < 1) return;

        mRequestManager.setUrl(ApiConstants.get_API_URL_SEND_DICUSS_INFO());
        mRequestManager.setmRequestRawResultCallback(callBack);
        mRequestManager.sendJsonByPost(requestData);

    }

    /**
     * Takes no input to check, so it always sends the request.
     */
    public void getServiceListInfo(RequestRawResultCallback callBack) {
        mRequestManager.setUrl(ApiConstants.get_API_URL_SERVICE_DEVICE_LIST());
        mRequestManager.setmRequestRawResultCallback(callBack);
        mRequestManager.sendGet();
    }
}

/*
 * Singleton that sends order requests through one shared RequestManager; bindOfflineInquiries
 * posts the binding JSON to the inquiries-binding URL and reports the raw result to the callback
 * it is given.
 */
package com.brarorio.brarorio.order;

import android.content.Context;

import com.brarorio.brarorio.api.ApiConstants;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.http.request.RequestManager;

public class OrderHttpClient {
    private Context mContext;
    private static OrderHttpClient mHttpClient = null;
    private RequestManager mRequestManager;

    private OrderHttpClient(Context ctx) {
        mContext = ctx;
        mRequestManager = new RequestManager(mContext);
    }

    /**
     * The context from the first call is kept for the life of the process; contexts passed later
     * are ignored.
     */
    public static synchronized OrderHttpClient getInstance(Context ctx) {
        if (mHttpClient == null) {
            mHttpClient = new OrderHttpClient(ctx);
        }

        return mHttpClient;
    }

    public void bindOfflineInquiries(String req, RequestConstants.RequestRawResultCallback callBack) {
        // URL and callback are set on the shared manager before sending, because each call
        // overwrites both.
        mRequestManager.setUrl(ApiConstants.get_API_URL_ORDER_INQUIRIES_BINDING());
        mRequestManager.setmRequestRawResultCallback(callBack);
        mRequestManager.sendJsonByPost(req);
    }
}

/*
 * Process-wide wrapper that sends the version-check GET through one RequestManager and hands the
 * raw response to the caller's callback.
 */
package com.brarorio.brarorio.upgrade;

import android.content.Context;

import com.brarorio.brarorio.api.ApiConstants;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.http.request.RequestManager;

public class UpgradeHttpClient {
    private static UpgradeHttpClient mUpgradeHttpClient;

    private Context mContext;

    private RequestManager mRequestManager;

    private UpgradeHttpClient(Context context) {
        mContext = context;
        mRequestManager = new RequestManager(mContext);
    }

    /**
     * Only the first context is kept; later calls return the existing instance and ignore their
     * argument.
     */
    public static synchronized UpgradeHttpClient getInstance(Context context) {
        if (mUpgradeHttpClient == null) {
            mUpgradeHttpClient = new UpgradeHttpClient(context);
        }
        return mUpgradeHttpClient;
    }

    public void getAppVersion(RequestConstants.RequestRawResultCallback callBack) {
        // URL and callback are reset on the shared manager on every call, replacing what the
        // previous call set.
        mRequestManager.setUrl(ApiConstants.get_API_URL_VERSION());
        mRequestManager.setmRequestRawResultCallback(callBack);
        mRequestManager.sendGet();
    }
}

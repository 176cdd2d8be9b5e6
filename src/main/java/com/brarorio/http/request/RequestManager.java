/*
 * Runs HTTP GET, DELETE, POST and PUT calls, each on a fresh background thread, and hands the
 * resulting EtResponse to a raw-result callback. Callers set the URL and callback on the manager
 * first. Each send method then copies the context, URL and callback into its own Runnable, which
 * calls NetworkUtils and then the callback. Because the copy happens at send time, changing the
 * URL or callback later does not affect requests already started.
 */
package com.brarorio.http.request;

import android.content.Context;

import com.brarorio.utils.network.NetworkUtils;

public class RequestManager {
    private Context mContext = null;

    private String mUrl = null;

    /**
     * May stay null; the runnables then still perform the request but drop its result.
     */
    private RequestConstants.RequestRawResultCallback mRequestRawResultCallback = null;

    public RequestManager(Context context) {
        mContext = context;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public RequestConstants.RequestRawResultCallback getmRequestRawResultCallback() {
        return mRequestRawResultCallback;
    }

    public void setmRequestRawResultCallback(RequestConstants.RequestRawResultCallback mRequestRawResultCallback) {
        this.mRequestRawResultCallback = mRequestRawResultCallback;
    }

    /**
     * Reads mUrl as set so far, so setUrl must come before this call; a null URL is passed on
     * unchanged. Returns at once, before the request completes.
     */
    public void sendGet () {
        SendGetRunnable sendRequestRunnable = new SendGetRunnable(mContext, mUrl, mRequestRawResultCallback);
        Thread    thread=new Thread(sendRequestRunnable);
        thread.start();
    }

    public void sendDelete () {
        SendDeleteRunnable sendRequestRunnable = new SendDeleteRunnable(mContext, mUrl, mRequestRawResultCallback);
        Thread    thread=new Thread(sendRequestRunnable);
        thread.start();
    }

    /**
     * requestData goes out as the request body exactly as given; this class does no JSON encoding
     * or validation of it.
     */
    public void sendJsonByPost(String requestData) {
        SendJsonByPostRunnable sendRequestRunable = new SendJsonByPostRunnable(mContext, mUrl, requestData, mRequestRawResultCallback);
        Thread    thread=new Thread(sendRequestRunable);
        thread.start();
    }

	public void sendJsonByPut(String requestData) {
		SendJsonByPutRunnable sendRequestRunable = new SendJsonByPutRunnable(mContext, mUrl, requestData, mRequestRawResultCallback);
		Thread    thread=new Thread(sendRequestRunable);
		thread.start();
	}

	/**
	 * Each instance serves one PUT; its fields are fixed at construction and never changed.
	 */
	class SendJsonByPutRunnable implements Runnable {
		private Context mContext;
        private String mUrl;
        private String mRequestData;
        private RequestConstants.RequestRawResultCallback mCallback;

        public SendJsonByPutRunnable(Context context, String request_url, String requestStr, RequestConstants.RequestRawResultCallback callback) {
            mContext = context;
            mUrl = request_url;
            mRequestData = requestStr;
            mCallback = callback;
        }

        /**
         * Runs on the worker thread started by sendJsonByPut, so the callback is invoked on that
         * thread, not the caller's; callers touching the UI must switch threads themselves.
         */
        @Override
        public void run() {
			NetworkUtils    utils = new NetworkUtils();
			EtResponse ret = utils.putEtString(mContext, mUrl, mRequestData);

			// With a null callback the response is built and then discarded.
			if (mCallback != null) {
				mCallback.onRequestRawResult(ret);
			}

        }
    }
    
    class SendJsonByPostRunnable implements Runnable {
        private Context mContext;
        private String mUrl;
        private String mRequestData;
        private RequestConstants.RequestRawResultCallback mCallback;

        public SendJsonByPostRunnable(Context context, String request_url, String requestStr, RequestConstants.RequestRawResultCallback callback) {
            mContext = context;
            mUrl = request_url;
            mRequestData = requestStr;
            mCallback = callback;
        }

        @Override
        public void run() {
        	NetworkUtils    utils = new NetworkUtils();
			EtResponse ret = utils.postEtString(mContext, mUrl, mRequestData);

			if (mCallback != null) {
				mCallback.onRequestRawResult(ret);
			}

        }
    }

    class SendDeleteRunnable implements Runnable {
        private Context                             mContext;
        private String                              mUrl;
        private RequestConstants.RequestRawResultCallback mCallback;

        public SendDeleteRunnable(Context context, String request_url, RequestConstants.RequestRawResultCallback callback) {
            mContext = context;
            mUrl = request_url;
            mCallback = callback;
        }

        @Override
        public void run() {
            NetworkUtils    utils = new NetworkUtils();

            // Unlike POST and PUT, no body is passed; only the stored URL identifies the target.
            EtResponse ret = utils.deleteEtString(mContext, mUrl);

            if (mCallback != null) {
                mCallback.onRequestRawResult(ret);
            }

        }
    }

    class SendGetRunnable implements Runnable {
        private Context                             mContext;
        private String                              mUrl;
        private RequestConstants.RequestRawResultCallback mCallback;

        public SendGetRunnable(Context context, String request_url, RequestConstants.RequestRawResultCallback callback) {
            mContext = context;
            mUrl = request_url;
            mCallback = callback;
        }

        @Override
        public void run() {
            NetworkUtils    utils = new NetworkUtils();
            // Same flow as the other runnables: the blocking network call first, then the callback
            // with whatever NetworkUtils returned.
            EtResponse ret = utils.getEtString(mContext, mUrl);

            if (mCallback != null) {
                mCallback.onRequestRawResult(ret);
            }

        }
    }
}

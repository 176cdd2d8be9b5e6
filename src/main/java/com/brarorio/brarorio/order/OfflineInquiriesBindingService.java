/*
 * Sends the offline inquiries stored on the device to the server for binding, then drops the ones
 * the server accepted. onStartCommand asks OfflineInquiryManager for the request JSON and posts it
 * through OrderHttpClient. The callback turns the raw response into one of three message codes for
 * HandlerBinding. On success the handler runs updateOfflineInquiries, and in every case it stops
 * the service. The parsed response waits in mRsp between the callback and the handler, so the
 * handler reads it only after the callback has stored it.
 */
package com.brarorio.brarorio.order;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.log.MLog;

import flexjson.JSONDeserializer;

import java.util.ArrayList;

public class OfflineInquiriesBindingService extends Service {
    private final static String TAG = OfflineInquiriesBindingService.class.getSimpleName();
    private Context mContext;
    /**
     * Set only when the response code is 200 and the body parses; read afterwards by
     * updateOfflineInquiries on the handler's thread.
     */
    private OfflineInquiriesRsp mRsp = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // The handler is built here on the thread running onCreate, so its messages run on that
        // thread's looper; the callback needs it to be non-null before any response arrives.
        mHandlerBinding = new HandlerBinding();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null when no user is signed in or nothing is stored, in which case no request is made.
        String reqJson = OfflineInquiryManager.getInstance().getOfflineInquiriesReq();
        if (reqJson!= null) {
            OrderHttpClient httpClient = OrderHttpClient.getInstance(mContext);
            httpClient.bindOfflineInquiries(reqJson, mCallBack);
        }
        // START_STICKY lets the system recreate the service if it is killed while the request is
        // pending.
        return START_STICKY;
    }

    RequestConstants.RequestRawResultCallback mCallBack = new RequestConstants.RequestRawResultCallback() {
        @Override
        public void onRequestRawResult(EtResponse response) {
            if (response != null) {
                String responseBody = response.getResponseBody();
                MLog.d(TAG, "responseBody=" + response.getResponseBody());
                if (responseBody != null) {
                    try {
                        if (response.getResponseCode() == 200) {
                            mRsp = new JSONDeserializer<OfflineInquiriesRsp>().deserialize(responseBody, OfflineInquiriesRsp.class);
                            Message msg = mHandlerBinding.obtainMessage(MSG_RESPONSE_SUCCESS);
                            mHandlerBinding.sendMessage(msg);
                        } else {
                            Message msg = mHandlerBinding.obtainMessage(MSG_RESPONSE_FAILURE);
                            mHandlerBinding.sendMessage(msg);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        Message msg = mHandlerBinding.obtainMessage(MSG_RESPONSE_FAILURE);
                        mHandlerBinding.sendMessage(msg);
                    }
                } else {
                    Message msg = mHandlerBinding.obtainMessage(MSG_NETWORK_NA);
                    mHandlerBinding.sendMessage(msg);
                }
            } else {
                Message msg = mHandlerBinding.obtainMessage(MSG_NETWORK_NA);
                mHandlerBinding.sendMessage(msg);
            }
        }
    };

    private final static int MSG_RESPONSE_SUCCESS = 1;
    private final static int MSG_NETWORK_NA = 2;
    private final static int MSG_RESPONSE_FAILURE = 3;
    private HandlerBinding mHandlerBinding = null;
    class HandlerBinding extends Handler {
        public HandlerBinding(){
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each handled code ends in stopSelf, so one binding request runs per start.
            switch (msg.what) {
                case MSG_NETWORK_NA:
                    MLog.d(TAG, "MSG_NETWORK_NA");
                    OfflineInquiriesBindingService.this.stopSelf();
                    break;

                case MSG_RESPONSE_SUCCESS:
                    MLog.d(TAG, "MSG_RESPONSE_SUCCESS");
                    updateOfflineInquiries();
                    OfflineInquiriesBindingService.this.stopSelf();
                    break;

                case MSG_RESPONSE_FAILURE:
                    MLog.d(TAG, "MSG_RESPONSE_FAILURE");
                    OfflineInquiriesBindingService.this.stopSelf();

                default:
                    break;
            }
        }
    }
    /**
     * Matches results to stored inquiries by the result's inquiryId, not by map key, and removes
     * each inquiry whose result is SUCCESS. Example: stored A, B, C with results A SUCCESS and B
     * failed with reason "full". The kept list is B, C, the toast shows "full", and B, C are
     * saved.
     */
    private void updateOfflineInquiries(){
        if (mRsp != null && mRsp.getBindResults() != null && mRsp.getBindResults().size() > 0) {
            OfflineInquiries offlineInquiries = OfflineInquiryManager.getInstance().getOfflineInquiries();
            // Starts as a copy of every stored inquiry so that only matched successes are removed.
            ArrayList<OfflineInquiry> newInquires = new ArrayList<OfflineInquiry>();
            if (offlineInquiries != null) {
                if (offlineInquiries.getInquiries() != null && offlineInquiries.getInquiries().size() > 0) {
                    for (OfflineInquiry iq : offlineInquiries.getInquiries()) {
                        newInquires.add(iq);
                    }

                    // When several results fail, the toast shows the last failure reason met in
                    // loop order.
                    String errorMsg = null;
                    for (OfflineInquiry iq : offlineInquiries.getInquiries()) {
                        for (String k : mRsp.getBindResults().keySet()) {
                            OfflineInquiryRsp rsp = mRsp.getBindResults().get(k);
                            MLog.d(TAG, "iq:" + iq.getInquiryReqId() + ",rsp:" + rsp.getInquiryId() + ",status:" + rsp.getStatus());
                            if (rsp.getInquiryId().equals(iq.getInquiryReqId())) {
                                if (rsp.getStatus().equals("SUCCESS")) {
                                    newInquires.remove(iq);
                                } else {
                                    if (rsp.getFailureReason() != null) {
                                        errorMsg = rsp.getFailureReason();
                                    }
                                }
                            }
                        }
                    }

                    if (errorMsg != null) {
                        AppUtils.toastShort(mContext, errorMsg);
                    } else {
                        AppUtils.toastShort(mContext, mContext.getResources().getString(R.string.inquiry_binding_success));
                    }
                }
            }

            // An empty remainder, including the case where nothing was stored, clears storage
            // through setOfflineInquiries(null).
            if (newInquires != null && newInquires.size() >= 1) {
                offlineInquiries.setInquiries(newInquires);
                OfflineInquiryManager.getInstance().setOfflineInquiries(offlineInquiries);
            } else {
                OfflineInquiryManager.getInstance().setOfflineInquiries(null);
            }
        }
    }
}

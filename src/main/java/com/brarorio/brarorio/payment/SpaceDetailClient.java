/*
 * Process-wide singleton that wraps one RequestManager for the payment and space-detail requests.
 * Each method builds a URL from ApiConstants, registers the caller's raw-result callback and sends
 * a GET, a JSON POST or a JSON PUT, with request bodies serialized by fastjson. Every method
 * reconfigures the same RequestManager, so the URL and callback in effect are those of the most
 * recent call.
 */
package com.brarorio.brarorio.payment;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.brarorio.brarorio.api.ApiConstants;
import com.brarorio.brarorio.order.PreciseInquiryReq;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.http.request.RequestManager;

public class SpaceDetailClient {

    private Context mContext;
    private static SpaceDetailClient client = null;
    private RequestManager mRequestManager;

    private SpaceDetailClient(Context context) {
        mContext = context;
        mRequestManager = new RequestManager(mContext);
    }

    /**
     * synchronized so that concurrent first calls create only one client. The context from that
     * first call is kept, and the contexts passed later are ignored.
     */
    public static synchronized SpaceDetailClient getInstance(Context context) {
        if (client == null) {
            client = new SpaceDetailClient(context);
        }
        return client;
    }

    public void getBackmoneyRuleData(String companyid, RequestConstants.RequestRawResultCallback callBack) {
        mRequestManager.setUrl(ApiConstants.get_API_URL_BIZ_METADATA() + companyid);
        mRequestManager.setmRequestRawResultCallback(callBack);
        mRequestManager.sendGet();
    }

    public void getPayExplainData(String id, RequestConstants.RequestRawResultCallback callBack) {

        // The id is appended as given; for example, "A1" produces getPayExplain() + "?orderId=A1".
        mRequestManager.setUrl(ApiConstants.getPayExplain() + "?orderId=" + id);
        mRequestManager.setmRequestRawResultCallback(callBack);
        mRequestManager.sendGet();

    }

    public void getBackmoneyData(BackMoneyReq backMoneyReq, RequestConstants.RequestRawResultCallback callBack) {
        // The request object is sent as a JSON POST body to the back-money endpoint.
        String requestedStr = JSON.toJSONString(backMoneyReq);
        mRequestManager.setUrl(ApiConstants.get_API_URL_BACK_MONEY());
        mRequestManager.setmRequestRawResultCallback(callBack);
        mRequestManager.sendJsonByPost(requestedStr);
    }

    public void getSpaceDetailData(String placeId, RequestConstants.RequestRawResultCallback callBack) {
        // The path is the space-detail base, then "/", then placeId, so "p9" ends in "/p9".
        mRequestManager.setUrl(ApiConstants.get_API_URL_SPACEDETAIL() + "/" + placeId);
        String requestUrl = ApiConstants.get_API_URL_SPACEDETAIL() + "/" + placeId;
        Log.e("SpaceDetailClient : url=", ApiConstants.get_API_URL_SPACEDETAIL() + "/"
                + placeId);

        mRequestManager.setmRequestRawResultCallback(callBack);
        mRequestManager.sendGet();
    }

    public void requestOrdeIdFromServer(CreateOrderReq cor, RequestConstants.RequestRawResultCallback callBack) {
        String body = JSON.toJSONString(cor);
        mRequestManager.setUrl(ApiConstants.getCreateOrderID());
        mRequestManager.setmRequestRawResultCallback(callBack);
        mRequestManager.sendJsonByPost(body);
    }

    public void getPayment(String orderId, RequestConstants.RequestRawResultCallback callBack) {
        // paymentSource is always "android"; for example, order "A1" gives
        // "?orderId=A1&paymentSource=android".
        String url = ApiConstants.getPayment() + "?orderId=" + orderId + "&paymentSource="
                + "android";
        mRequestManager.setUrl(url);
        mRequestManager.setmRequestRawResultCallback(callBack);
        mRequestManager.sendGet();
    }

    public void requestOrderNumber(String venderId, RequestConstants.RequestRawResultCallback callBack) {
        // The vendor id is appended with no separator, so the base URL must already end where the
        // id belongs.
        String url = ApiConstants.getOrderNumber() + venderId;
        mRequestManager.setUrl(url);
        mRequestManager.setmRequestRawResultCallback(callBack);
        mRequestManager.sendGet();
    }

    public void getServeForPayResult(String orderID, RequestConstants.RequestRawResultCallback callBack) {
        // Like requestOrderNumber, the order id is appended directly to the base URL.
        String uurl = ApiConstants.getPayResultInformation() + orderID;
        mRequestManager.setUrl(uurl);
        mRequestManager.setmRequestRawResultCallback(callBack);
        mRequestManager.sendGet();
    }

    public void sendPreciseInquiry(PreciseInquiryReq req, RequestConstants.RequestRawResultCallback callBack) {

        String body = JSON.toJSONString(req);
        mRequestManager.setUrl(ApiConstants.getSendPreciseInquiry());
        mRequestManager.setmRequestRawResultCallback(callBack);
        // Unlike the other methods, this one sends its JSON body with PUT.
        mRequestManager.sendJsonByPut(body);
    }

    

}

// Stand-in for the BeeCloud payment SDK's BCPay. No payment service exists here, so by default every payment
// request answers FAIL ("the payment was not made"); nothing is charged.
//
// Test switch: BCPay.setNextPaymentSucceeds(notifyUrl) makes the NEXT payment request (one only) succeed. On the
// worker thread it first reports the paid bill to notifyUrl by an HTTP POST of a JSON body
//   {"billNo": "...", "channel": "ALI_APP" | "WX_APP", "totalFee": <int, fen>, "optional": {...} | null}
// made of what the app handed over, then answers SUCCESS. If that POST does not get a 2xx answer, the
// payment answers FAIL instead. Only a test calls this switch; the app never does.
package cn.beecloud;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class BCPay {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static BCPay sInstance;
    private static Context sContext;
    private static String sWechatAppId;
    private static String sNextPaymentNotifyUrl;

    private BCPay() {
    }

    public static synchronized BCPay getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BCPay();
        }
        if (context != null) {
            sContext = context.getApplicationContext();
        }
        return sInstance;
    }

    /** Test switch (see the top of this file): the next payment succeeds and is reported to notifyUrl. */
    public static synchronized void setNextPaymentSucceeds(String notifyUrl) {
        sNextPaymentNotifyUrl = notifyUrl;
    }

    private static synchronized String takeNextPaymentNotifyUrl() {
        String url = sNextPaymentNotifyUrl;
        sNextPaymentNotifyUrl = null;
        return url;
    }

    /** Keeps the WeChat app id; returns null, meaning no error. */
    public static synchronized String initWechatPay(Context context, String wechatAppId) {
        sContext = context.getApplicationContext();
        sWechatAppId = wechatAppId;
        return null;
    }

    /** Whether the WeChat app is installed on this device. */
    public static synchronized boolean isWXAppInstalledAndSupported() {
        if (sContext == null) {
            return false;
        }
        try {
            sContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWXPaySupported() {
        return isWXAppInstalledAndSupported();
    }

    public void reqWXPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
                                  Map<String, String> optional, BCCallback callback) {
        pay("WX_APP", billTotalFee, billNum, optional, callback);
    }

    public void reqAliPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
                                   Map<String, String> optional, BCCallback callback) {
        pay("ALI_APP", billTotalFee, billNum, optional, callback);
    }

    private void pay(final String channel, final Integer totalFee, final String billNo,
                     final Map<String, String> optional, final BCCallback callback) {
        final String notifyUrl = takeNextPaymentNotifyUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BCPayResult result;
                if (notifyUrl == null) {
                    result = new BCPayResult(BCPayResult.RESULT_FAIL, -1, "payment not made",
                            "no payment service is available, nothing was charged");
                } else {
                    String error = notifyPaid(notifyUrl, channel, totalFee, billNo, optional);
                    result = error == null
                            ? new BCPayResult(BCPayResult.RESULT_SUCCESS, 0, "OK", "")
                            : new BCPayResult(BCPayResult.RESULT_FAIL, -1, "payment not made", error);
                }
                if (callback != null) {
                    callback.done(result);
                }
            }
        }, "BCPay").start();
    }

    /** POSTs the paid bill to notifyUrl; returns null when it was accepted, else what went wrong. */
    private static String notifyPaid(String notifyUrl, String channel, Integer totalFee, String billNo,
                                     Map<String, String> optional) {
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            body.put("billNo", billNo == null ? JSONObject.NULL : billNo);
            body.put("channel", channel);
            body.put("totalFee", totalFee == null ? JSONObject.NULL : totalFee);
            body.put("optional", optional == null ? JSONObject.NULL : new JSONObject(optional));
            byte[] bytes = body.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            return code >= 200 && code < 300 ? null : "notify answered HTTP " + code;
        } catch (Exception e) {
            return "notify failed: " + e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

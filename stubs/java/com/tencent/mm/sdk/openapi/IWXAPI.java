// Stand-in for the WeChat open SDK's IWXAPI (only the calls the app makes). WeChat is another app on the
// device; see WXAPIFactory for what this stand-in does with what it is handed.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}

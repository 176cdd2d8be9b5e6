// Stand-in for the WeChat open SDK's WXAPIFactory. The api it creates hands nothing to WeChat: it keeps in
// memory the last request it was handed, and answers true.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new RecordingWXAPI();
    }

    public static class RecordingWXAPI implements IWXAPI {
        private SendMessageToWX.Req lastReq;

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            lastReq = req;
            return true;
        }

        public SendMessageToWX.Req getLastReq() {
            return lastReq;
        }
    }
}

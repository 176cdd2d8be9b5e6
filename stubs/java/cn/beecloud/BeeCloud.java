// Stand-in for the BeeCloud payment SDK's BeeCloud: keeps the app id and secret the app sets.
package cn.beecloud;

public class BeeCloud {

    private static String sAppId;
    private static String sAppSecret;

    private BeeCloud() {
    }

    public static synchronized void setAppIdAndSecret(String appId, String appSecret) {
        sAppId = appId;
        sAppSecret = appSecret;
    }
}

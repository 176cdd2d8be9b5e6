// Stand-in for the Baidu map SDK's SDKInitializer: remembers the application context it is handed;
// there is no key check and no network, so neither of its broadcasts is ever sent.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /** Action of the broadcast the SDK sends when the app key fails its check. */
    public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR = "com.baidu.mapapi.PERMISSION_CHECK_ERROR";

    /** Action of the broadcast the SDK sends when it cannot reach the network. */
    public static final String SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR = "com.baidu.mapapi.NETWORK_ERROR";

    private static Context sContext;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}

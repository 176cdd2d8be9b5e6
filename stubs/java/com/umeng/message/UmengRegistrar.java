// Stand-in for Umeng's push SDK UmengRegistrar: with no push server the device is never registered and has no token.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    private UmengRegistrar() {
    }

    public static boolean isRegisteredToUmeng(Context context) {
        return false;
    }

    public static boolean isRegistered(Context context) {
        return false;
    }

    /** No device token: an empty string, as for a device that never registered. */
    public static String getRegistrationId(Context context) {
        return "";
    }

    public static void unregister(Context context) {
    }
}

// Stand-in for Easemob's IM SDK EMLog: writes to android.util.Log.
package com.easemob.util;

import android.util.Log;

public class EMLog {

    private EMLog() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

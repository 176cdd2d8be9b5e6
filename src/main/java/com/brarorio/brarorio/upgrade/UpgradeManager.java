/*
 * Singleton that stores and reads one app version string in the private "share_version"
 * preferences file.
 */
package com.brarorio.brarorio.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

public class UpgradeManager {
    public static final String SHARED_PREF = "share_version";
    public static final String APP_VERSION = "app_version";
    private static UpgradeManager mVersionManager = null;
    private Context mContext;
    private SharedPreferences mShared;

    private UpgradeManager(Context context) {
        mContext = context;
        mShared = mContext.getSharedPreferences(SHARED_PREF, mContext.MODE_PRIVATE);

    }

    /**
     * The first caller's context opens the preferences; later contexts are ignored.
     */
    public static synchronized UpgradeManager getInstance(Context context) {
        if (mVersionManager == null) {
            mVersionManager = new UpgradeManager(context);
        }
        return mVersionManager;
    }

    public void setAppVersion(String appVersion) {
        // commit writes synchronously and blocks the calling thread until the file is saved.
        mShared.edit().putString(APP_VERSION, appVersion).commit();
    }

    public String getAppVersion() {
        String appVersion=null;
        // Null when no version has been saved.
        appVersion = mShared.getString(APP_VERSION, null);
        return appVersion;
    }
}

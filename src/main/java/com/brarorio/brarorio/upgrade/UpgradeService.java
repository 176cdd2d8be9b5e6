/*
 * Checks the server for newer app and H5 versions and then prompts, downloads or reports the
 * result. onStartCommand decides whether to check; UpgradeHttpClient fetches the version JSON, the
 * callback deserializes it into mVersionRsp and posts a result code to HandlerUpgrade, which calls
 * checkAppVersion on success. mFrom selects the mode: 1 acts on its own, 2 broadcasts
 * "check.versin.done" with the VersionRsp and a type of "app", "h5" or "no". mIsChecking, set
 * before the request and cleared by the handler, keeps a second start from sending a parallel
 * request.
 */
package com.brarorio.brarorio.upgrade;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.log.MLog;

import flexjson.JSONDeserializer;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Date;

public class UpgradeService extends Service {
    private static final String TAG = UpgradeService.class.getSimpleName();

    private String mAppVersion;

    private String mH5Version;

    private Context mContext;

    /**
     * 1 when started without a from extra; any value other than 1 or 2 makes checkAppVersion just
     * stop the service.
     */
    private int mFrom = 1;

    private boolean mIsChecking = false;

    /**
     * Turns the HTTP outcome into a handler message: 1 when a 200 body parsed, 2 when the response
     * or its body is null, 3 for another status code or a parse exception.
     */
    RequestConstants.RequestRawResultCallback mCallBackUpgrade = new RequestConstants.RequestRawResultCallback() {
        @Override
        public void onRequestRawResult(EtResponse response) {

            if (response != null) {

                String responseBody = response.getResponseBody();
                JSONDeserializer<VersionRsp> deserializer;

                MLog.d(TAG, "responseBody=" + response.getResponseBody());

                if (responseBody != null) {
                    try {
                        if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            deserializer = new JSONDeserializer<VersionRsp>();
                            mVersionRsp = deserializer.deserialize(responseBody, VersionRsp.class);
                            // The result is posted rather than handled here so checkAppVersion and
                            // the broadcasts run on the thread that created mHandlerUpgrade, the
                            // main thread where onStartCommand runs.
                            Message msg = mHandlerUpgrade.obtainMessage(1);
                            mHandlerUpgrade.sendMessage(msg);
                        } else {
                            Message msg = mHandlerUpgrade.obtainMessage(3);
                            mHandlerUpgrade.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        Message msg = mHandlerUpgrade.obtainMessage(3);
                        mHandlerUpgrade.sendMessage(msg);
                    }
                } else {
                   Message msg = mHandlerUpgrade.obtainMessage(2);
                    mHandlerUpgrade.sendMessage(msg);
                }
            } else {
                Message msg = mHandlerUpgrade.obtainMessage(2);
                mHandlerUpgrade.sendMessage(msg);
            }

        }
    };
    private HandlerUpgrade mHandlerUpgrade = null;
    private VersionRsp mVersionRsp;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean moved = true;
        // Starts without extras, including a sticky restart's null intent, skip the check, but the
        // service keeps running.
        if (intent != null && intent.getExtras() != null) {
            mFrom = intent.getIntExtra("from", 1);


            MLog.d(TAG, "======================moved=" + moved);
            if (moved) {
                // Both times are in seconds, e.g. a cancel 3600 s ago gives 3600 < 86400, so an
                // automatic start stops here, while a from==2 start still checks.
                long now = new Date().getTime()/1000;
                long cancelDate=PrefsUtils.getLong(AppUtils.getAppContext(), "upgrade.cancel");
                MLog.d(TAG,"upgrade canceled="+String.valueOf(now-cancelDate));
                // an automatic check is skipped for one day after the user cancelled an upgrade
                if (mFrom == 1 && (now-cancelDate) < 24 * 60 * 60) {
                    stopSelf();
                } else {
                    if (!mIsChecking) {
                        mIsChecking = true;
                        mHandlerUpgrade = new HandlerUpgrade(mContext);
                        mAppVersion = AppUtils.getApplicationVersion(mContext);
                        String h5version = AppUtils.getH5Version();
                        if (h5version != null) {
                            mH5Version = h5version;
                        } else {
                            mH5Version = "1.0.0";
                        }

                        MLog.i(TAG, "appversion=" + mAppVersion + ",H5version=" + mH5Version);

                        getAppNewVersion();

                    } else {
                        // A from==2 start while a check is in flight gets an immediate "no" reply
                        // carrying whatever mVersionRsp holds, possibly null or from an earlier
                        // check.
                        if (mFrom == 2) {
                            String type = "no";
                            Intent rsp = new Intent("check.versin.done");
                            Bundle data = new Bundle();
                            data.putSerializable("upgrade_info", mVersionRsp);
                            data.putString("type", type);
                            rsp.putExtras(data);
                            sendBroadcast(rsp);
                        }
                    }
                }
            } else {
                if (mFrom == 2) {
                    String type = "no";
                    Intent rsp = new Intent("check.versin.done");
                    Bundle data = new Bundle();
                    data.putSerializable("upgrade_info", mVersionRsp);
                    data.putString("type", type);
                    rsp.putExtras(data);
                    sendBroadcast(rsp);
                }

                stopSelf();
            }


        }
        // START_STICKY lets the system restart the service with a null intent, which the extras
        // check above tolerates.
        return Service.START_STICKY;
    }

    private void getAppNewVersion() {
        UpgradeHttpClient upgradeHttpClient = UpgradeHttpClient.getInstance(mContext);
        upgradeHttpClient.getAppVersion(mCallBackUpgrade);
    }

    /**
     * Runs on the looper of the thread that built it. mIsChecking is cleared for every message so
     * the next start can check again; codes 2 and 3 both broadcast a bare "check.versin.done" with
     * no extras, so receivers cannot tell a missing response from a failed one.
     */
    class HandlerUpgrade extends Handler {
        private WeakReference<Context> mOuter;

        public HandlerUpgrade(Context context) {
            mOuter = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            mIsChecking = false;
            Context outer = mOuter.get();
            switch (msg.what) {
                case 1:
                    checkAppVersion();
                    break;
                case 2:
                    Intent rsp = new Intent("check.versin.done");
                    mContext.sendBroadcast(rsp);
                    break;
                case 3:
                    rsp = new Intent("check.versin.done");
                    mContext.sendBroadcast(rsp);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * App updates take priority: H5 is considered only when no app update applies, and each kind
     * needs both its latest version and its download URL to be non-null.
     */
    private void checkAppVersion() {

        if (mVersionRsp == null) {
            stopSelf();
        } else {
            if (mFrom == 1) {

                if (mVersionRsp.getLatestAppVersion() != null && mVersionRsp.getAppDownloadUrl() != null) {
                    // A negative result means the installed version is older than the server's
                    // latest.
                    if (compareVersions(AppUtils.getApplicationVersion(), mVersionRsp.getLatestAppVersion()) < 0) {
                        upgradeApp("app");
                    } else {
                        if (mVersionRsp.getLatestH5Version() != null && mVersionRsp.getH5DownloadUrl() != null) {
                            if (compareVersions(AppUtils.getH5Version(), mVersionRsp.getLatestH5Version()) < 0) {
                                upgradeApp("h5");
                            } else {
                                stopSelf();
                            }
                        } else {
                            stopSelf();
                        }
                    }

                } else {
                    if (mVersionRsp.getLatestH5Version() != null && mVersionRsp.getH5DownloadUrl() != null) {
                        if (compareVersions(AppUtils.getH5Version(), mVersionRsp.getLatestH5Version()) < 0) {
                            upgradeApp("h5");
                        } else {
                            stopSelf();
                        }
                    } else {
                        stopSelf();
                    }
                }
            } else if (mFrom == 2) {
                // type stays "no" unless a newer app or H5 version is found, then goes out in the
                // broadcast together with the response.
                String type = "no";
                if (mVersionRsp.getLatestAppVersion() != null && mVersionRsp.getAppDownloadUrl() != null) {
                    if (compareVersions(AppUtils.getApplicationVersion(), mVersionRsp.getLatestAppVersion()) < 0) {
                        type = "app";
                    } else {
                        if (mVersionRsp.getLatestH5Version() != null && mVersionRsp.getH5DownloadUrl() != null) {
                            if (compareVersions(AppUtils.getH5Version(), mVersionRsp.getLatestH5Version()) < 0) {
                                type = "h5";
                            }
                        }
                    }

                } else {
                    if (mVersionRsp.getLatestH5Version() != null && mVersionRsp.getH5DownloadUrl() != null) {
                        if (compareVersions(AppUtils.getH5Version(), mVersionRsp.getLatestH5Version()) < 0) {
                            type = "h5";
                        }
                    }
                }

                Intent rsp = new Intent("check.versin.done");
                Bundle data = new Bundle();
                data.putSerializable("upgrade_info", mVersionRsp);
                data.putString("type", type);
                rsp.putExtras(data);
                sendBroadcast(rsp);
                // For an H5 update this mode also starts the download itself; an app update is
                // left to the broadcast's receiver.
                if (type.equals("h5")) {
                    upgradeH5InBackGround();
                }

                stopSelf();

            } else {
                stopSelf();
            }
        }
    }

    /**
     * Compares dot-separated versions part by part, numerically where both parts parse as longs
     * and as strings otherwise; missing parts count as "0". E.g. "1.2" vs "1.10" compares 2 with
     * 10 and returns negative, "1.2" equals "1.2.0", and "1.2a" vs "1.10" falls back to
     * "2a".compareTo("10"), which is positive.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i].trim() : "0";
            String y = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                c = Long.valueOf(x).compareTo(Long.valueOf(y));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * "app" opens the upgrade dialog, flagged NEW_TASK since it starts from a service; any other
     * type downloads the H5 bundle without asking. The service stops right after either hand-off.
     */
    private void upgradeApp(String type) {
        if (type.equals("app")) {
            Intent intent = ActivityFactory.getActivity(71);
            Bundle data = new Bundle();
            data.putSerializable("upgrade_info", mVersionRsp);
            data.putString("type", type);
            intent.putExtras(data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            upgradeH5InBackGround();
        }

        stopSelf();

    }

    /**
     * Starts the factory's service with the current response and type "h5", under the same keys
     * the dialog's OK button uses.
     */
    private void upgradeH5InBackGround() {
        Intent intent = ActivityFactory.getActivity(72);
        Bundle data = new Bundle();
        data.putSerializable("upgrade_info", mVersionRsp);
        data.putString("type", "h5");
        intent.putExtras(data);
        startService(intent);

    }

}

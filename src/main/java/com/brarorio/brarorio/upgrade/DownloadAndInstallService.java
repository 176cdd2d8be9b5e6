/*
 * Downloads either an app package or a zipped H5 bundle through the system DownloadManager, then
 * installs or unpacks it. onStartCommand reads the VersionRsp and type, checks the URL and
 * enqueues the download. The receiver matches each completion broadcast against the stored id and
 * calls installApp or installH5, which read the result through getBytesAndStatus and stop the
 * service only after a successful download.
 */
package com.brarorio.brarorio.upgrade;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.Constants;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.log.MLog;
import com.brarorio.utils.file.FileHelper;

public class DownloadAndInstallService extends Service {
    private static final String TAG = DownloadAndInstallService.class.getSimpleName();
    private DownloadManager mDownloadManager;
    /**
     * Id returned by enqueue and compared with each completion broadcast; -1 until a download is
     * queued.
     */
    private long mDownloadId = -1;

    private VersionRsp mVersionRsp = null;

    /**
     * "app" or "h5" picks the URL in onStartCommand and the completion step in the receiver.
     */
    private String mType;

    private Context mContext;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MLog.d(TAG, "onCreate()");
        mContext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, so extras are read only when present;
        // otherwise the fields keep values from an earlier start.
        Bundle data = intent != null ? intent.getExtras() : null;
        if (data != null) {
            mVersionRsp = (VersionRsp) data.getSerializable("upgrade_info");
            mType = data.getString("type");
        }

        mDownloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
        IntentFilter intentFilter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registering before the early exits keeps it paired with the unregister in onDestroy,
        // which throws for a receiver that was never registered.
        registerReceiver(mReceiver, intentFilter);
        if (mType == null || mVersionRsp == null) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        if (mType.equals("app")) {
            String url = mVersionRsp.getAppDownloadUrl();
            // An app URL must start with http and end in apk, e.g. a path ending "/pkg.apk"
            // passes, while one ending "/pkg.apk?x=1" is rejected and the service stops.
            if (url.endsWith("apk") && url.startsWith("http")) {
                downloadApp(url);
            } else {
                stopSelf();
            }
        } else if (mType.equals("h5")) {

            String url = mVersionRsp.getH5DownloadUrl();
            if (url.endsWith("zip")) {
                downloadApp(url);
            } else {
                stopSelf();
            }
        }
        return Service.START_STICKY;
    }

    private void downloadApp(String url) {
        Uri resource = Uri.parse(url);
        // The last path segment becomes the local file name, e.g. ".../dl/pkg.apk" gives
        // "pkg.apk", saved in the app's external Downloads directory.
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        DownloadManager.Request request = new DownloadManager.Request(resource);
        request.setTitle(this.mContext.getResources().getString(R.string.app_name));
        request.setDestinationInExternalFilesDir(this,
                Environment.DIRECTORY_DOWNLOADS, fileName);
        mDownloadId = mDownloadManager.enqueue(request);

        PrefsUtils.putLong(mContext, "download.id", mDownloadId);
    }

    private void installH5() {
        String[] result = getBytesAndStatus(mDownloadId);

        // Index 2 holds the status as a decimal string; any other status, or an empty one when no
        // row was found, leaves the service running and unpacks nothing.
        if (result[2].endsWith(String.valueOf(DownloadManager.STATUS_SUCCESSFUL))) {
            //解压
            String path = AppUtils.getDataDir() + "/web/";
            MLog.d(TAG, "unzip path=" + path);
            // Index 4 is the local file path; the stored H5 version is updated only when unzipping
            // into the web directory succeeds, yet the service stops either way.
            if (FileHelper.unZip(result[4], path)) {
                PrefsUtils.putString(mContext, Constants.H5_PRE_VERSION, mVersionRsp.getLatestH5Version());
            }
            stopSelf();
        }

    }

    private void installApp() {
        String[] result = getBytesAndStatus(mDownloadId);

        if (result[2].endsWith(String.valueOf(DownloadManager.STATUS_SUCCESSFUL))) {
            //install app
            Intent intentInstall = new Intent(Intent.ACTION_VIEW);
            intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Index 3 is the local URI, handed to the package installer with the APK MIME type;
            // NEW_TASK is needed because a service has no task of its own.
            intentInstall.setDataAndType(Uri.parse(result[3]), "application/vnd.android.package-archive");
            mContext.startActivity(intentInstall);
            stopSelf();
        }

    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            long id = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The completion action fires for every download in the system, so only the id this
            // service queued is handled.
            if (mDownloadId == id) {
                MLog.i(TAG, "download complete!");
                if (mType.equals("app")) {
                    installApp();
                } else {
                    installH5();
                }
            }
        }
    };

    /**
     * Returns five strings for one download: bytes so far, total bytes, status, local URI and its
     * file path. All stay empty when no row matches; index 3 may be null, and index 4 is then
     * empty.
     */
    public String[] getBytesAndStatus(long downloadId) {
        String[] bytesAndStatus = new String[]{"", "", "", "", ""};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = mDownloadManager.query(query);

            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = String.valueOf(c.getInt(c
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
                bytesAndStatus[1] = String.valueOf(c.getInt(c
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
                bytesAndStatus[2] = String.valueOf(c.getInt(c.
                        getColumnIndex(DownloadManager.COLUMN_STATUS)));

                bytesAndStatus[3] = c.getString(c.
                        getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                bytesAndStatus[4] = bytesAndStatus[3] == null ? "" : Uri.parse(bytesAndStatus[3]).getPath();


                String localFileName = c.getString(c.
                        getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));

                String localUri = c.getString(c.
                        getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                String uri = c.getString(c.
                        getColumnIndex(DownloadManager.COLUMN_URI));


                MLog.i(TAG, "sofar=" + bytesAndStatus[0] + ",size=" + bytesAndStatus[1] + ",status=" + bytesAndStatus[2] + ",localfilename=" + localFileName + ",localUri=" + localUri + ",uri=" + uri);

            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
}

/*
 * Runs the location SDK client inside a started service. When the start intent carries a target
 * point, it registers a proximity notification that broadcasts the distance when it fires. Each
 * start replaces the previous client. Each start also spawns a background HandlerThread that asks
 * the client for a location 5 seconds later. Periodic fixes after that come from the 5-second scan
 * span set in getOptions.
 */
package com.brarorio.baidumap;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.brarorio.log.MLog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLBSNotifyService extends Service {

    private static final String TAG = BaiduLBSService.class.getSimpleName();

    private static final int REQUEST_LOCATION = 0;

    public static final String EXTRA_LAT = "lat";

    public static final String EXTRA_LON = "lon";
    
    public static final String EXTRA_DISTANCE = "distance";

    public static final String EXTRA_RADIUS = "radius";

    public static final String EXTRA_COORTYPE = "coortype";

    public static final String EXTRA_LOCATION = "location";

    /**
     * Action of the broadcast sent from onNotify; the broadcast carries only EXTRA_DISTANCE.
     */
    public static final String ACTION_LOCATION_NOTIFY = "net.test.pine.ACTION_LOCATION_NOTIFY";

    private LocationClient mClient;

    private Handler mHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (mClient != null) {
            mClient.stop();
        }
        super.onDestroy();
    }

    /**
     * START_STICKY lets the system restart the service with a null intent; in that case no notify
     * listener is registered, and only the client and the delayed request are set up. The
     * registered location listener has an empty body, so received fixes are not stored here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mClient != null) {
            mClient.stop();
        }
        mClient = new LocationClient(getApplication());

        mClient.setLocOption(getOptions());
        mClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {

            }
        });
        mClient.start();
        if (intent != null) {
            // Missing extras default to lat 0, lon 0 and radius 100; coorType may be null if it
            // was not supplied.
            double lat = intent.getDoubleExtra(EXTRA_LAT, 0);
            double lon = intent.getDoubleExtra(EXTRA_LON, 0);
            float radius = intent.getFloatExtra(EXTRA_RADIUS, 100);
            String coorType = intent.getStringExtra(EXTRA_COORTYPE);
            BDNotifyListener notify = new BDNotifyListener() {
                @Override
                public void onNotify(BDLocation location, float distance) {
                    Intent intent = new Intent();
                    intent.setAction(ACTION_LOCATION_NOTIFY);
                    intent.putExtra(EXTRA_DISTANCE, distance);
                    BaiduLBSNotifyService.this.sendBroadcast(intent);
                }
            };
            notify.SetNotifyLocation(lat, lon, radius, coorType);
            mClient.registerNotify(notify);
        }
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mHandler = new LocationHandler(thread.getLooper());
        // 5 * 1000 = 5000 ms, the same interval as the scan span.
        mHandler.sendEmptyMessageDelayed(REQUEST_LOCATION, 5 * 1000);
        return Service.START_STICKY;
    }

    /**
     * Turns GPS on, requests address details, uses bd09ll coordinates and sets a 5000 ms scan
     * span.
     */
    private LocationClientOption getOptions() {

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIgnoreKillProcess(false);
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(5 * 1000);
        return option;
    }

    /**
     * Handles messages on the background looper. The request is sent only while the client reports
     * that it has started, and it is not re-posted, so it fires once per start.
     */
    private class LocationHandler extends Handler {
        public LocationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_LOCATION:
                    if (mClient.isStarted()) {
                        mClient.requestLocation();
                    } else {
                        MLog.i(TAG, "baidu client is not started");
                    }
                    break;
            }
        }
    }

}

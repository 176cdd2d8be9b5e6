/*
 * Gets one location fix each time the service is started and hands it to BaiduLBSHelper. The first
 * start command builds a Baidu LocationClient with GPS, address lookup and bd09ll coordinates, and
 * registers a listener on it. The listener saves the first non-null result, then stops the client
 * and the service. Later start commands reuse that client and only call start when it is not
 * already running.
 */
package com.brarorio.baidumap;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brarorio.log.MLog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 启动时定位一次，结果由 BaiduLBSHelper 保存
 */
public class BaiduLBSService extends Service {

    private static final String TAG = BaiduLBSService.class.getSimpleName();

    private LocationClient mClient;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The client and its listener are created once for each service instance, so repeated
        // start commands never register a second listener.
        if (mClient == null) {
            mClient = new LocationClient(getApplication());
            mClient.setLocOption(getOptions());
            mClient.registerLocationListener(new BDLocationListener() {

                @Override
                public void onReceiveLocation(BDLocation location) {
                    if (location == null) {
                        return;
                    }
                    MLog.d(TAG, "onReceiveLocation type=" + location.getLocType());
                    BaiduLBSHelper.saveLocation(getApplicationContext(), location);
                    // Stopping the client ends the fix after the first saved result, so onDestroy
                    // finds it already stopped.
                    mClient.stop();
                    stopSelf();
                }
            });
        }
        if (!mClient.isStarted()) {
            mClient.start();
        }
        // START_NOT_STICKY means that if the process is killed, the system does not restart the
        // service to retry the fix.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mClient != null && mClient.isStarted()) {
            mClient.stop();
        }
        super.onDestroy();
    }

    private LocationClientOption getOptions() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll");
        return option;
    }
}

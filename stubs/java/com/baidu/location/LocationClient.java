// Stand-in for the Baidu location SDK's LocationClient. There is no positioning hardware or service
// here: the device's position is a FIXED one taken from settings (system properties
// brarorio.location.lat, brarorio.location.lng, in the coordinates the caller asks for, and
// brarorio.location.city, brarorio.location.address, brarorio.location.street), by default a point
// in Beijing. On start() and on requestLocation() it delivers that position as a network fix
// (locType 161) to every registered listener on the main thread, and tells each registered
// BDNotifyListener when the fix lies within its radius. The address fields are filled only when the
// option asks for an address, as the SDK does.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {

    private static final double DEFAULT_LAT = 39.915119;

    private static final double DEFAULT_LNG = 116.403963;

    private static final String DEFAULT_CITY = "北京";

    private static final String DEFAULT_ADDRESS = "北京市东城区东长安街";

    private static final String DEFAULT_STREET = "东长安街";

    private static final double EARTH_RADIUS = 6378137.0;

    private final Context mContext;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();

    private final List<BDNotifyListener> mNotifyListeners = new CopyOnWriteArrayList<BDNotifyListener>();

    private volatile LocationClientOption mOption = new LocationClientOption();

    private volatile boolean mStarted;

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            if (mStarted) {
                deliver(currentLocation());
            }
        }
    };

    public LocationClient(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        mContext = context;
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option != null ? option : new LocationClientOption();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener == null) {
            throw new IllegalStateException("please set a non-null listener");
        }
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void registerNotify(BDNotifyListener listener) {
        if (listener != null && !mNotifyListeners.contains(listener)) {
            mNotifyListeners.add(listener);
        }
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mMainHandler.post(mDeliver);
    }

    public void stop() {
        mStarted = false;
        mMainHandler.removeCallbacks(mDeliver);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** Asks for a fix: 0 when one will be delivered, 1 when the client is not started. */
    public int requestLocation() {
        if (!mStarted) {
            return 1;
        }
        mMainHandler.post(mDeliver);
        return 0;
    }

    private BDLocation currentLocation() {
        String latSetting = System.getProperty("brarorio.location.lat");
        String lngSetting = System.getProperty("brarorio.location.lng");
        boolean defaultPoint = latSetting == null && lngSetting == null;

        BDLocation location = new BDLocation();
        location.mLatitude = parse(latSetting, DEFAULT_LAT);
        location.mLongitude = parse(lngSetting, DEFAULT_LNG);
        location.mLocType = BDLocation.TypeNetWorkLocation;
        if (mOption.mIsNeedAddress) {
            location.mCity = System.getProperty("brarorio.location.city", DEFAULT_CITY);
            location.mAddrStr = System.getProperty("brarorio.location.address", defaultPoint ? DEFAULT_ADDRESS : null);
            location.mStreet = System.getProperty("brarorio.location.street", defaultPoint ? DEFAULT_STREET : null);
        }
        return location;
    }

    private static double parse(String value, double fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : mListeners) {
            listener.onReceiveLocation(location);
        }
        for (BDNotifyListener notify : mNotifyListeners) {
            float distance = (float) distance(location.mLatitude, location.mLongitude,
                    notify.mLatitude, notify.mLongitude);
            boolean inside = distance <= notify.mRadius;
            if (inside && !notify.mInside) {
                notify.mInside = true;
                notify.onNotify(location, distance);
            } else if (!inside) {
                notify.mInside = false;
            }
        }
    }

    private static double distance(double lat1Deg, double lng1Deg, double lat2Deg, double lng2Deg) {
        double lat1 = Math.toRadians(lat1Deg);
        double lat2 = Math.toRadians(lat2Deg);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(lng2Deg - lng1Deg);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}

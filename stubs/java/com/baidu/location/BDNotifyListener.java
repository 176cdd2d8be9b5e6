// Stand-in for the Baidu location SDK's BDNotifyListener: told, once, when a fix falls within the
// given radius of the point it was set to watch (and again only after a fix outside it).
package com.baidu.location;

public abstract class BDNotifyListener {

    double mLatitude;

    double mLongitude;

    float mRadius;

    String mCoorType;

    boolean mInside;

    public BDNotifyListener() {
    }

    public void SetNotifyLocation(double latitude, double longitude, float radius, String coorType) {
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mCoorType = coorType;
        mInside = false;
    }

    public abstract void onNotify(BDLocation location, float distance);
}

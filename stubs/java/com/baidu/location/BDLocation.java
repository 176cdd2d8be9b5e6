// Stand-in for the Baidu location SDK's BDLocation: one position fix, as LocationClient delivers it.
package com.baidu.location;

public class BDLocation {

    /** locType of a fix computed from the network (cell towers / Wi-Fi). */
    public static final int TypeNetWorkLocation = 161;

    double mLatitude;

    double mLongitude;

    int mLocType;

    String mAddrStr;

    String mCity;

    String mStreet;

    public BDLocation() {
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public int getLocType() {
        return mLocType;
    }

    public String getAddrStr() {
        return mAddrStr;
    }

    public String getCity() {
        return mCity;
    }

    public String getStreet() {
        return mStreet;
    }
}

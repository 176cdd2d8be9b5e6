// Stand-in for the Baidu location SDK's LocationClientOption: the settings a LocationClient is given.
package com.baidu.location;

public class LocationClientOption {

    boolean mOpenGps;

    boolean mIgnoreKillProcess = true;

    boolean mIsNeedAddress;

    String mCoorType = "gcj02";

    int mScanSpan;

    public LocationClientOption() {
    }

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        mIgnoreKillProcess = ignoreKillProcess;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }
}

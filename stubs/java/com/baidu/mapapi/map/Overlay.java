// Stand-in for the Baidu map SDK's Overlay: something added to a BaiduMap, kept in the map's list
// until it is removed.
package com.baidu.mapapi.map;

public abstract class Overlay {

    int mZIndex;

    BaiduMap mMap;

    Overlay() {
    }

    public int getZIndex() {
        return mZIndex;
    }

    public void remove() {
        if (mMap != null) {
            mMap.removeOverlay(this);
        }
    }
}

// Stand-in for the Baidu map SDK's PoiInfo: one point of interest in a POI search answer.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

    public String name;

    public String address;

    public LatLng location;

    public PoiInfo() {
    }
}

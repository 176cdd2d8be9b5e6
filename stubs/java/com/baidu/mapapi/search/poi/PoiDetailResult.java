// Stand-in for the Baidu map SDK's PoiDetailResult: the details of one POI. The stand-in never has
// any POI to detail, so nothing in it is filled.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

    private String mName;

    private String mAddress;

    private LatLng mLocation;

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public LatLng getLocation() {
        return mLocation;
    }
}

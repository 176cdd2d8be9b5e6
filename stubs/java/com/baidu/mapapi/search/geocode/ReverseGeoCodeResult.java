// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the answer to a point-to-address search.
// The stand-in's GeoCoder has no address data, so its answers carry RESULT_NOT_FOUND and no address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    private String mAddress;

    ReverseGeoCodeResult(ERRORNO error) {
        this.error = error;
    }

    public String getAddress() {
        return mAddress;
    }
}

// Stand-in for the Baidu map SDK's PoiResult: the answer to a POI search. The stand-in's PoiSearch
// has no POI data, so its answers carry RESULT_NOT_FOUND and no POIs.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    private List<PoiInfo> mPoiInfos;

    PoiResult(ERRORNO error) {
        this.error = error;
    }

    public List<PoiInfo> getAllPoi() {
        return mPoiInfos;
    }
}

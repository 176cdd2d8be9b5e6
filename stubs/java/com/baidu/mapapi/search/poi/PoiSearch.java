// Stand-in for the Baidu map SDK's PoiSearch. The real one asks Baidu's servers; this one has no POI
// data, so it answers every search the way the SDK does when nothing is found: a PoiResult with
// error RESULT_NOT_FOUND and no POIs, delivered to the listener on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private OnGetPoiSearchResultListener mListener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option == null || option.mLocation == null || option.mKeyword == null) {
            throw new IllegalArgumentException("option or location or keyworld can not be null");
        }
        postNotFound();
        return true;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null || option.mCity == null || option.mKeyword == null) {
            throw new IllegalArgumentException("option or city or keyworld can not be null");
        }
        postNotFound();
        return true;
    }

    private void postNotFound() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetPoiSearchResultListener listener = mListener;
                if (listener != null) {
                    listener.onGetPoiResult(new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND));
                }
            }
        });
    }
}

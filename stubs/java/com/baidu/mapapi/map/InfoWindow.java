// Stand-in for the Baidu map SDK's InfoWindow: keeps the view to show, the point it belongs to and
// its vertical offset in pixels.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    final android.view.View mView;

    final LatLng mPosition;

    final int mYOffset;

    public InfoWindow(android.view.View view, LatLng position, int yOffset) {
        if (view == null || position == null) {
            throw new IllegalArgumentException("view and position can not be null");
        }
        mView = view;
        mPosition = position;
        mYOffset = yOffset;
    }
}

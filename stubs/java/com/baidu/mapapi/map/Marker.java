// Stand-in for the Baidu map SDK's Marker: an overlay holding a position, an icon and whether it can
// be dragged, as its MarkerOptions gave them.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    LatLng mPosition;

    BitmapDescriptor mIcon;

    boolean mDraggable;

    Marker() {
    }
}

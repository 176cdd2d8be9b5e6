// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map's centre and/or zoom, applied
// by BaiduMap to the status it keeps.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

    private static final float MIN_ZOOM = 3f;

    private static final float MAX_ZOOM = 21f;

    private final LatLng mTarget;

    private final Float mZoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    MapStatus applyTo(MapStatus current) {
        LatLng target = mTarget != null ? mTarget : current.target;
        float zoom = mZoom != null ? clampZoom(mZoom) : current.zoom;
        return new MapStatus(target, zoom);
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}

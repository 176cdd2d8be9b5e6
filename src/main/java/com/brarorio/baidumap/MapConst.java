/*
 * Holds a location key, three route-mode codes (walk 1, bus 2, drive 3) and a factory for layout
 * parameters that place a map overlay.
 */
package com.brarorio.baidumap;

import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.model.LatLng;

public class MapConst {

    public static final String BD_LOCATION = "baidu.location";

    public static final int ROUTE_WALK = 1;

    public static final int ROUTE_BUS = 2;

    public static final int ROUTE_DRIVE = 3;

    /**
     * The parameters use wrap-content size and mapMode layout, so the view is anchored at the
     * given LatLng on the map rather than at screen coordinates.
     */
    public static MapViewLayoutParams getLayoutParams(LatLng ll) {
        return new MapViewLayoutParams.Builder().height(MapViewLayoutParams.WRAP_CONTENT)
                .width(MapViewLayoutParams.WRAP_CONTENT)
                .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                .position(ll)
                .build();
    }
}

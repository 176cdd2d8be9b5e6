// Stand-in for the Baidu map SDK's BaiduMap: keeps in memory the overlays added to the map, the
// InfoWindow shown, the map status and the listeners it is handed; nothing is drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    private static final float DEFAULT_ZOOM = 12f;

    private final MapView mMapView;

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();

    private InfoWindow mInfoWindow;

    private MapStatus mMapStatus = new MapStatus(null, DEFAULT_ZOOM);

    private boolean mMyLocationEnabled;

    private OnMarkerClickListener mOnMarkerClickListener;

    private OnMapLongClickListener mOnMapLongClickListener;

    BaiduMap(MapView mapView) {
        mMapView = mapView;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mOnMapLongClickListener = listener;
    }

    public final Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.getOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
        overlay.mMap = null;
    }

    /** Removes every overlay and the shown InfoWindow. */
    public final void clear() {
        for (Overlay overlay : mOverlays) {
            overlay.mMap = null;
        }
        mOverlays.clear();
        hideInfoWindow();
    }

    public final void showInfoWindow(InfoWindow infoWindow) {
        hideInfoWindow();
        if (infoWindow == null) {
            return;
        }
        mInfoWindow = infoWindow;
        if (infoWindow.mView != null) {
            mMapView.attachInfoWindowView(infoWindow.mView);
        }
    }

    public final void hideInfoWindow() {
        if (mInfoWindow != null && mInfoWindow.mView != null) {
            mMapView.detachInfoWindowView(mInfoWindow.mView);
        }
        mInfoWindow = null;
    }

    public final void setMapStatus(MapStatusUpdate update) {
        if (update != null) {
            mMapStatus = update.applyTo(mMapStatus);
        }
    }

    /** Same as setMapStatus: there is no rendering to animate. */
    public final void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public final void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    void zoomBy(float amount) {
        setMapStatus(MapStatusUpdateFactory.zoomTo(mMapStatus.zoom + amount));
    }
}

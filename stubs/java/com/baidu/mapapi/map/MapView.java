// Stand-in for the Baidu map SDK's MapView: a plain FrameLayout; no map is drawn. Its first child is
// an empty surface where the SDK would render tiles, followed by zoom controls that change the zoom of
// its BaiduMap; an InfoWindow shown on the map is added as a child view while it is shown.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {

    private final BaiduMap mBaiduMap;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBaiduMap = new BaiduMap(this);

        View surface = new View(context);
        addView(surface, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ZoomControls zoomControls = new ZoomControls(context);
        zoomControls.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaiduMap.zoomBy(1f);
            }
        });
        zoomControls.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaiduMap.zoomBy(-1f);
            }
        });
        addView(zoomControls, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
    }

    public final BaiduMap getMap() {
        return mBaiduMap;
    }

    /** Nothing is rendered, so there is no rendering to resume. */
    public final void onResume() {
    }

    /** Nothing is rendered, so there is no rendering to pause. */
    public final void onPause() {
    }

    /** Releases what the map holds: its overlays and its shown InfoWindow. */
    public final void onDestroy() {
        mBaiduMap.clear();
    }

    void attachInfoWindowView(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    void detachInfoWindowView(View view) {
        if (view.getParent() == this) {
            removeView(view);
        }
    }
}

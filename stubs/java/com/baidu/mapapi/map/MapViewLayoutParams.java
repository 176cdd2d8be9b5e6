// Stand-in for the Baidu map SDK's MapViewLayoutParams: layout parameters for a view placed on the
// map, keeping the geographic point it is attached to.
package com.baidu.mapapi.map;

import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public final class MapViewLayoutParams extends ViewGroup.LayoutParams {

    public enum ELayoutMode {
        mapMode
    }

    final ELayoutMode mLayoutMode;

    final LatLng mPosition;

    MapViewLayoutParams(int width, int height, ELayoutMode layoutMode, LatLng position) {
        super(width, height);
        mLayoutMode = layoutMode;
        mPosition = position;
    }

    public static final class Builder {

        private int mWidth = WRAP_CONTENT;

        private int mHeight = WRAP_CONTENT;

        private ELayoutMode mLayoutMode = ELayoutMode.mapMode;

        private LatLng mPosition;

        public Builder() {
        }

        public Builder width(int width) {
            mWidth = width;
            return this;
        }

        public Builder height(int height) {
            mHeight = height;
            return this;
        }

        public Builder layoutMode(ELayoutMode layoutMode) {
            mLayoutMode = layoutMode;
            return this;
        }

        public Builder position(LatLng position) {
            mPosition = position;
            return this;
        }

        public MapViewLayoutParams build() {
            if (mLayoutMode == ELayoutMode.mapMode && mPosition == null) {
                throw new IllegalStateException("if it is map mode, you must supply position info");
            }
            return new MapViewLayoutParams(mWidth, mHeight, mLayoutMode, mPosition);
        }
    }
}

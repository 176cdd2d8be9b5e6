// Stand-in for the Baidu map SDK's BitmapDescriptor: keeps the bitmap drawn from a view, or the
// drawable resource id, that a marker's icon is made from.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap mBitmap;

    final int mResourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        mBitmap = bitmap;
        mResourceId = resourceId;
    }
}

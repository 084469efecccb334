// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): wraps the bitmap or drawable resource a marker shows; not the real SDK.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The wrapped bitmap; null when the descriptor names a drawable resource instead. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}

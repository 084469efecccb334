// Stand-in for the Google Maps Android API (com.google.android.gms.maps.model): wraps the bitmap or drawable resource a marker shows; not the real library.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return bitmap != null ? "BitmapDescriptor{" + bitmap + "}" : "BitmapDescriptor{resource 0x" + Integer.toHexString(resourceId) + "}";
    }
}

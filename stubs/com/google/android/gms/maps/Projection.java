// Stand-in for the Google Maps Android API (com.google.android.gms.maps): converts map view pixels to points, for the camera at the time it was made
// (web mercator); not the real library.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final CameraPosition camera;
    private final double centerX;
    private final double centerY;
    private final float density;

    /** The camera target sits at the centre of the view area left inside the padding. */
    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.camera = camera;
        this.centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        this.centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
        this.density = density;
    }

    public LatLng fromScreenLocation(Point point) {
        double[] ll = WebMercator.fromScreen(camera.target.latitude, camera.target.longitude, camera.zoom,
                density, centerX, centerY, point.x, point.y);
        return new LatLng(ll[0], ll[1]);
    }
}

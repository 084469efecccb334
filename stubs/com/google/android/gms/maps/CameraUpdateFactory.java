// Stand-in for the Google Maps Android API (com.google.android.gms.maps): builds camera changes (move, zoom, fit bounds); not the real library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((cur, w, h, d) -> new CameraPosition(latLng, cur.zoom, cur.tilt, cur.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((cur, w, h, d) -> new CameraPosition(latLng, zoom, cur.tilt, cur.bearing));
    }

    /**
     * Centres the bounds and picks the largest zoom that shows them, padding pixels in from each edge. The map
     * must have been laid out.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((cur, w, h, d) -> {
            if (w <= 0 || h <= 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                        + "Most likely, layout has not yet occured for the map view.");
            }
            double[] center = WebMercator.center(bounds.southwest.latitude, bounds.southwest.longitude,
                    bounds.northeast.latitude, bounds.northeast.longitude);
            double zoom = WebMercator.zoomToFit(bounds.southwest.latitude, bounds.southwest.longitude,
                    bounds.northeast.latitude, bounds.northeast.longitude,
                    Math.max(1, w - 2 * padding), Math.max(1, h - 2 * padding), d);
            return new CameraPosition(new LatLng(center[0], center[1]), (float) zoom, 0f, 0f);
        });
    }
}

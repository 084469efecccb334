// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): builds camera changes (move, zoom, fit bounds); not the real SDK.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {}

    public static MapStatusUpdate newLatLng(final LatLng latLng) {
        return new MapStatusUpdate((cur, w, h, d) -> new MapStatus(latLng != null ? latLng : cur.target, cur.zoom));
    }

    public static MapStatusUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new MapStatusUpdate((cur, w, h, d) -> new MapStatus(latLng != null ? latLng : cur.target, zoom));
    }

    /** Fields the given status leaves unset keep their current value. */
    public static MapStatusUpdate newMapStatus(final MapStatus status) {
        return new MapStatusUpdate((cur, w, h, d) -> status == null ? cur : new MapStatus(
                status.target != null ? status.target : cur.target,
                Float.isNaN(status.zoom) ? cur.zoom : status.zoom));
    }

    /** Centres the bounds and picks the largest zoom that shows them all in the map view. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
        return new MapStatusUpdate((cur, w, h, d) -> {
            if (bounds == null) return cur;
            double[] center = WebMercator.center(bounds.southwest.latitude, bounds.southwest.longitude,
                    bounds.northeast.latitude, bounds.northeast.longitude);
            float zoom = (float) WebMercator.zoomToFit(bounds.southwest.latitude, bounds.southwest.longitude,
                    bounds.northeast.latitude, bounds.northeast.longitude, w, h, d);
            return new MapStatus(new LatLng(center[0], center[1]), Float.isNaN(zoom) ? cur.zoom : zoom);
        });
    }
}

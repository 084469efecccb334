// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): converts between map view pixels and points for the map's current status (web mercator); not the real SDK.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    /** The point under a pixel of the map view; the status target sits at the view's centre. */
    public LatLng fromScreenLocation(Point point) {
        if (point == null) return null;
        MapStatus status = map.getMapStatus();
        MapView view = map.view;
        double[] ll = WebMercator.fromScreen(status.target.latitude, status.target.longitude, status.zoom,
                map.density(), view.getWidth() / 2.0, view.getHeight() / 2.0, point.x, point.y);
        return new LatLng(ll[0], ll[1]);
    }

    /** How many pixels a distance in metres along the equator covers at the current zoom. */
    public float metersToEquatorPixels(float meters) {
        return (float) WebMercator.metersToEquatorPixels(meters, map.getMapStatus().zoom, map.density());
    }
}

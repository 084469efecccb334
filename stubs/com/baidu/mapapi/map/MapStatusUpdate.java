// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): a change of the map camera, applied by BaiduMap.setMapStatus/animateMapStatus; not the real SDK.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    /** Computes the new status from the current one and the map view's size in pixels. */
    interface Change {
        MapStatus apply(MapStatus current, int width, int height, float density);
    }

    final Change change;

    MapStatusUpdate(Change change) {
        this.change = change;
    }
}

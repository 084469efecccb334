// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): a marker that keeps its position, icon and screen pinning; not the real SDK.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    LatLng position;
    BitmapDescriptor icon;
    String title;
    float anchorX;
    float anchorY;
    /** Screen point the marker is pinned to; null when it follows its position. */
    Point fixedScreenPosition;

    Marker() {}

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("BDMapSDKException: marker's position can not be null");
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        if (icon == null) throw new IllegalArgumentException("BDMapSDKException: marker's icon can not be null");
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    /** Draws this marker above every other overlay of its map. */
    public void setToTop() {
        if (map != null) map.bringToTop(this);
    }

    /** Pins the marker to a point of the map view (in pixels), whatever the camera does. */
    public void setFixedScreenPosition(Point point) {
        if (point == null) throw new IllegalArgumentException("BDMapSDKException: the screenPosition can not be null");
        this.fixedScreenPosition = new Point(point);
    }
}

// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search): the point a reverse geocoding request asks about; not the real SDK.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

    LatLng location;
    int newVersion;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }

    /** 1 asks for the current result format (with POIs); 0 for the old one. */
    public ReverseGeoCodeOption newVersion(int newVersion) {
        this.newVersion = newVersion;
        return this;
    }

    public LatLng getLocation() {
        return location;
    }
}

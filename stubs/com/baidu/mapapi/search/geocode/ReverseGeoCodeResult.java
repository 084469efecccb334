// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search): the address found for a point; not the real SDK.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

    LatLng location;
    String address;
    String sematicDescription;
    List<PoiInfo> poiList = new ArrayList<>();

    ReverseGeoCodeResult(ERRORNO error) {
        super(error);
    }

    /** The searched point. */
    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    /** A description relative to nearby places; null when the service gave none. */
    public String getSematicDescription() {
        return sematicDescription;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}

// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search): a place near a searched point; not the real SDK.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

    public String name;
    public String address;
    public LatLng location;
}

// Stand-in for the Baidu Location SDK (com.baidu.location): receives the fixes of a LocationClient; not the real SDK.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}

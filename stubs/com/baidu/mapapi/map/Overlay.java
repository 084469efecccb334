// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): an item kept on a BaiduMap; nothing is drawn; not the real SDK.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {

    /** The map holding this overlay; null once it is cleared off the map. */
    BaiduMap map;
    boolean visible = true;
    int zIndex;
    Bundle extraInfo;

    Overlay() {}

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }
}

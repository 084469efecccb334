// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): the map's on-screen control switches; not the real SDK.
package com.baidu.mapapi.map;

public final class UiSettings {

    private boolean compassEnabled = true;

    UiSettings() {}

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
    }
}

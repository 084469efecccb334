// Stand-in for the Baidu Location SDK (com.baidu.location): the settings of a LocationClient; not the real SDK.
package com.baidu.location;

import java.util.Locale;

public class LocationClientOption {

    public enum LocationMode {
        /** GPS (when allowed by setOpenGps) and network positioning. */
        Hight_Accuracy,
        /** Network positioning only. */
        Battery_Saving,
        /** GPS only. */
        Device_Sensors
    }

    private boolean openGps;
    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private String coorType = "gcj02";
    private int scanSpan;
    private boolean needAddress;

    public boolean isOpenGps() {
        return openGps;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public LocationMode getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(LocationMode mode) {
        if (mode != null) this.locationMode = mode;
    }

    public String getCoorType() {
        return coorType;
    }

    /** "gcj02" (default), "bd09ll" or "wgs84". */
    public void setCoorType(String coorType) {
        if (coorType != null) this.coorType = coorType.toLowerCase(Locale.ROOT);
    }

    public int getScanSpan() {
        return scanSpan;
    }

    /** Milliseconds between fixes; below 1000 the client locates once per start(). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}

package com.android.mileslife.model.entity;

/**
 * <b>Descriptions:</b> 可更新的经纬度 (定位结果随时写入); 0.0 纬度表示尚未定位
 */
public class MutableLatLng {

    private double latitude;

    private double longitude;

    public MutableLatLng() {
    }

    public MutableLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * "lat,lng": the two arguments of the page's latlngUpdate(lat, lng) and the latlng parameter
     * of a geocoding request.
     */
    public String js_params() {
        return latitude + "," + longitude;
    }

    @Override
    public String toString() {
        return "MutableLatLng{" + js_params() + "}";
    }
}

/*
 * Holds the coordinates, region flag, distance and total count for a POI request, and builds a
 * lat/lng query fragment from the coordinates. The page size is fixed at 50.
 */
package com.android.mileslife.model.entity;

/**
 * 高德获取POI, 的请求参数
 *
 */

public class MapParam {

    /**
     * Boxed Double, so it stays null until set, and passedLatLng then prints the text null.
     */
    private Double lat;

    private Double lng;

    /**
     * 是否在中国境内
     */
    private boolean inChina;

    /**
     * 提交给服务器的常量
     */
    private int distance;

    /**
     * Starts at 0 and changes only through setTotal_count.
     */
    private int total_count = 0;

    /**
     * 此值固定 50
     */
    public int getPage_size() {
        return 50;
    }

    public MapParam() {
    }


    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public boolean isInChina() {
        return inChina;
    }

    public void setInChina(boolean inChina) {
        this.inChina = inChina;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    /**
     * return string like: lat=XXX&lng=XXX
     */
    public String passedLatLng() {
        // Relies on Double string conversion; for example, lat 31.2 and lng 121.5 give
        // lat=31.2&lng=121.5, and unset values appear as null.
        return ("lat=" + this.lat + "&lng=" + this.lng);
    }



    @Override
    public String toString() {
        return "MapParam{" +
                "lat=" + lat +
                ", lng=" + lng +
                ", inChina=" + inChina +
                ", distance=" + distance +
                ", total_count=" + total_count +
                ", X_PI=" + X_PI +
                '}';
    }

    /**
     * 角度 PI
     */
    private final double X_PI = 52.35987755982988;

}

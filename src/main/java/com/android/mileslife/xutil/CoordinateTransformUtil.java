package com.android.mileslife.xutil;

import com.baidu.mapapi.model.LatLng;

/**
 * Conversions between WGS-84 (GPS), GCJ-02 (China's offset datum, used by the Baidu client with
 * coorType "gcj02") and BD-09 (Baidu's own datum). Outside China GCJ-02 equals WGS-84, so points
 * there are returned unchanged.
 */
public class CoordinateTransformUtil {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    /**
     * Krasovsky 1940 ellipsoid: semi-major axis and eccentricity squared.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    private CoordinateTransformUtil() {
    }

    /**
     * BD-09 to GCJ-02.
     */
    public static LatLng bd09togcj02(double bdLat, double bdLng) {
        double x = bdLng - 0.0065;
        double y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
    }

    /**
     * GCJ-02 to BD-09.
     */
    public static LatLng gcj02tobd09(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    /**
     * WGS-84 to GCJ-02.
     */
    public static LatLng wgs84togcj02(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new LatLng(lat, lng);
        }
        double[] d = delta(lat, lng);
        return new LatLng(lat + d[0], lng + d[1]);
    }

    /**
     * GCJ-02 to WGS-84. The offset is not invertible in closed form; starting from the usual
     * one-step estimate, the point is refined until its GCJ-02 image is within about 1e-7 degrees
     * (a centimetre) of the input.
     */
    public static LatLng gcj02towgs84(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new LatLng(lat, lng);
        }
        double[] d = delta(lat, lng);
        double wLat = lat - d[0];
        double wLng = lng - d[1];
        for (int i = 0; i < 10; i++) {
            double[] dd = delta(wLat, wLng);
            double errLat = wLat + dd[0] - lat;
            double errLng = wLng + dd[1] - lng;
            if (Math.abs(errLat) < 1e-7 && Math.abs(errLng) < 1e-7) {
                break;
            }
            wLat -= errLat;
            wLng -= errLng;
        }
        return new LatLng(wLat, wLng);
    }

    /**
     * The GCJ-02 offset {dLat, dLng} in degrees at a WGS-84 point.
     */
    private static double[] delta(double lat, double lng) {
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLng};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * The rough bounding box of mainland China that the GCJ-02 offset applies to.
     */
    private static boolean outOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}

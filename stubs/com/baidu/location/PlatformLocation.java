// Stand-in for the Baidu Location SDK (com.baidu.location): reads the platform's last known location and turns it into a BDLocation; not the real SDK.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;

import java.io.IOException;
import java.util.List;

final class PlatformLocation {

    /** Krasovsky 1940 ellipsoid, as used by the GCJ-02 offset. */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private PlatformLocation() {}

    /** The newest last known fix the option allows, converted to its coordinate type; null when there is none. */
    static BDLocation read(Context context, LocationClientOption option) {
        LocationClientOption.LocationMode mode = option.getLocationMode();
        boolean gps = option.isOpenGps() && mode != LocationClientOption.LocationMode.Battery_Saving;
        boolean network = mode != LocationClientOption.LocationMode.Device_Sensors;
        Location last = lastKnown(context, gps, network);
        if (last == null) return null;

        BDLocation fix = new BDLocation();
        double lat = last.getLatitude();
        double lng = last.getLongitude();
        String type = option.getCoorType();
        if ("wgs84".equals(type)) {
            fix.latitude = lat;
            fix.longitude = lng;
        } else {
            double[] gcj = wgs84ToGcj02(lat, lng);
            double[] out = "bd09ll".equals(type) ? gcj02ToBd09(gcj[0], gcj[1]) : gcj;
            fix.latitude = out[0];
            fix.longitude = out[1];
            if (!"bd09ll".equals(type)) type = "gcj02";
        }
        fix.coorType = type;
        fix.radius = last.hasAccuracy() ? last.getAccuracy() : 0f;
        if (option.isNeedAddress()) fillAddress(context, last, fix);
        return fix;
    }

    private static Location lastKnown(Context context, boolean gps, boolean network) {
        if (!granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            // The passive provider only repeats the other providers' fixes.
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
            boolean isGps = LocationManager.GPS_PROVIDER.equals(provider);
            if (isGps ? !gps : !network) continue;
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
            } catch (SecurityException | IllegalArgumentException ignored) {
                // this provider needs a permission the app lacks
            }
        }
        return newest;
    }

    private static boolean granted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /** Country and city from the platform geocoder, when it is present and knows the place. */
    private static void fillAddress(Context context, Location location, BDLocation fix) {
        if (!Geocoder.isPresent()) return;
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found == null || found.isEmpty()) return;
            Address address = found.get(0);
            String code = address.getCountryCode();
            fix.countryCode = "CN".equalsIgnoreCase(code) ? "0" : code;
            fix.country = address.getCountryName();
            fix.city = address.getLocality();
        } catch (IOException | IllegalArgumentException ignored) {
            // no address: country and city stay null
        }
    }

    private static double[] gcj02ToBd09(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    private static double[] wgs84ToGcj02(double lat, double lng) {
        // The offset applies inside mainland China only.
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lng};
        }
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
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
}

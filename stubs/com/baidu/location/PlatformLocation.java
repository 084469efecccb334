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

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.IOException;
import java.util.List;

final class PlatformLocation {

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
            // the map SDK's converter does the offsets (one formula for both SDKs)
            double[] gcj = CoordinateConverter.wgs84ToGcj02(lat, lng);
            LatLng out = "bd09ll".equals(type)
                    ? new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(new LatLng(gcj[0], gcj[1])).convert()
                    : new LatLng(gcj[0], gcj[1]);
            fix.latitude = out.latitude;
            fix.longitude = out.longitude;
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
}

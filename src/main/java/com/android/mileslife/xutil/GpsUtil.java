package com.android.mileslife.xutil;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Location-provider state and the system location settings.
 */
public class GpsUtil {

    private GpsUtil() {
    }

    /**
     * @param orNetwork true: the network provider also counts (a fix by cell/Wi-Fi is enough);
     *                  false: only the GPS provider counts.
     */
    public static boolean isGPSEnabled(Context context, boolean orNetwork) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps || !orNetwork) {
            return gps;
        }
        return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Opens the system location settings, or the general settings where that screen is missing.
     */
    public static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                LogPrinter.d("no settings activity");
            }
        }
    }
}

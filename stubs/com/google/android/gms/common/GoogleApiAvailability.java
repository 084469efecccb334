// Stand-in for Google Play services base (com.google.android.gms.common): reports Play services as available, since
// the stand-ins of this folder do their work on this device, and keeps the usual dialog that sends the user to get,
// update or enable Play services for an error the user can fix; not the real library.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class GoogleApiAvailability {

    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {}

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** SUCCESS: the stand-ins provide Play services here. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Whether the user can fix the error (by installing, updating or enabling Play services). */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED
                || errorCode == ConnectionResult.SERVICE_INVALID;
    }

    /**
     * A dialog that explains the error and whose button opens the store page (or, when disabled, the app
     * settings) of Play services, for a result under requestCode; null for an error the user cannot fix.
     */
    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode) {
        if (!isUserResolvableError(errorCode)) return null;
        final String message;
        final String button;
        final Intent fix;
        if (errorCode == ConnectionResult.SERVICE_DISABLED) {
            message = "This app won't run unless you enable Google Play services.";
            button = "Enable Google Play services";
            fix = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + GMS_PACKAGE));
        } else {
            message = errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                    ? "This app won't run unless you update Google Play services."
                    : "This app won't run without Google Play services, which are missing from your device.";
            button = errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                    ? "Update Google Play services" : "Get Google Play services";
            fix = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GMS_PACKAGE));
        }
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(button, (dialog, which) -> {
                    try {
                        activity.startActivityForResult(fix, requestCode);
                    } catch (ActivityNotFoundException ignored) {
                        // no store or settings screen on this device
                    }
                })
                .create();
    }
}

// Stand-in for Google Play services location (com.google.android.gms.location): receives location updates; not the real library.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}

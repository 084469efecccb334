// Stand-in for Google Play services location (com.google.android.gms.location): entry point of the fused location provider. Its API is served here (by the
// platform's LocationManager), so a GoogleApiClient with it connects; not the real library.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API", true);

    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}

// Stand-in for the Google Maps Android API (com.google.android.gms.maps): readies the maps API before a map exists. The stand-in maps need nothing
// from Play services, so this always succeeds; not the real library.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    /** ConnectionResult.SUCCESS */
    private static final int SUCCESS = 0;

    private MapsInitializer() {}

    /** Returns a ConnectionResult code: SUCCESS. */
    public static synchronized int initialize(Context context) {
        if (context == null) throw new NullPointerException("Context is null");
        return SUCCESS;
    }
}

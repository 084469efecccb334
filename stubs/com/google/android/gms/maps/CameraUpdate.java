// Stand-in for the Google Maps Android API (com.google.android.gms.maps): a camera change, applied by GoogleMap.moveCamera/animateCamera; not the real library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    /** Computes the new camera from the current one and the map's size (less its padding) in pixels. */
    interface Change {
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}

// Stand-in for the Google Maps Android API (com.google.android.gms.maps): receives the map once it can be used; not the real library.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}

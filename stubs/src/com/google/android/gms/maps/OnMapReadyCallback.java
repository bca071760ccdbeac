package com.google.android.gms.maps;

/**
 * Stand-in for Google's map library: told when a MapView's map can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}

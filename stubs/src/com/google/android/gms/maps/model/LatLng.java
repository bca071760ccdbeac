package com.google.android.gms.maps.model;

import java.util.Locale;

/**
 * Stand-in for Google's map library: a position in degrees.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Unlike Google's LatLng, values are not clamped or wrapped and there is no equals.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "lat/lng: (%.7f,%.7f)", latitude, longitude);
    }
}

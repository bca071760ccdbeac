package com.google.android.gms.maps;

import android.location.Location;

/**
 * Stand-in for Google's map library: where the map's "my location" comes from.
 */
public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}

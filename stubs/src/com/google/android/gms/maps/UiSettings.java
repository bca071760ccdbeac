package com.google.android.gms.maps;

/**
 * Stand-in for Google's map library: which controls and gestures the map offers.
 */
public final class UiSettings {
    /**
     * Setters only store flags here; Google's turn map controls and gestures on or off.
     */
    public boolean myLocationButton = true, compass = true, rotateGestures = true, scrollGestures = true, tiltGestures = true;

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }

    public void setCompassEnabled(boolean enabled) { compass = enabled; }

    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }

    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }

    public void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }
}

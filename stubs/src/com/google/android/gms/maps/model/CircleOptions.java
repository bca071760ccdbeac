package com.google.android.gms.maps.model;

/**
 * Stand-in for Google's map library: centre, radius (metres) and colours of a new circle.
 */
public final class CircleOptions {
    LatLng center;
    double radius;
    /**
     * Default stroke width is 2 here; Google's default is 10 pixels.
     */
    float strokeWidth = 2;
    int strokeColor = 0xFF000000, fillColor = 0;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }
}

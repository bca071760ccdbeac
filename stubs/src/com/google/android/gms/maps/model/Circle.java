package com.google.android.gms.maps.model;

/**
 * Stand-in for Google's map library: a circle kept by its map.
 */
public final class Circle {
    private final java.util.List<Circle> owner;
    private final Runnable onChange;
    private LatLng center;
    private double radius;
    /**
     * Unlike Google's Circle, colours are fixed at creation and stroke width is not kept.
     */
    public final int strokeColor, fillColor;

    public Circle(CircleOptions o, java.util.List<Circle> owner, Runnable onChange) {
        center = o.center;
        radius = o.radius;
        strokeColor = o.strokeColor;
        fillColor = o.fillColor;
        this.owner = owner;
        this.onChange = onChange;
    }

    public LatLng getCenter() { return center; }

    public void setCenter(LatLng center) {
        this.center = center;
        onChange.run();
    }

    public double getRadius() { return radius; }

    public void setRadius(double radius) {
        this.radius = radius;
        onChange.run();
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }
}

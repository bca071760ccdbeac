package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google's map library: a line kept by its map.
 */
public final class Polyline {
    private final List<Polyline> owner;
    private final Runnable onChange;
    private List<LatLng> points;
    public final float width;
    public final int color;

    public Polyline(PolylineOptions o, List<Polyline> owner, Runnable onChange) {
        points = new ArrayList<>(o.points);
        width = o.width;
        color = o.color;
        this.owner = owner;
        this.onChange = onChange;
    }

    /**
     * Returns the stored list itself, where Google's returns a copy; editing it changes the line
     * without a redraw.
     */
    public List<LatLng> getPoints() { return points; }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        onChange.run();
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }
}

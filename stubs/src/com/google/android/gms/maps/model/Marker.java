package com.google.android.gms.maps.model;

/**
 * Stand-in for Google's map library: a marker kept by its map.
 */
public final class Marker {
    private final Runnable onChange;
    private final java.util.List<Marker> owner;
    private LatLng position;
    private float rotation = 0;
    private String title;
    private Object tag;
    private boolean infoShown = false;
    public final BitmapDescriptor icon;

    /**
     * Unlike Google's Marker, the options' anchor and draggable are dropped and the icon is fixed.
     */
    public Marker(MarkerOptions o, java.util.List<Marker> owner, Runnable onChange) {
        this.position = o.position;
        this.title = o.title;
        this.icon = o.icon;
        this.owner = owner;
        this.onChange = onChange;
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public float getRotation() { return rotation; }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        onChange.run();
    }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public Object getTag() { return tag; }

    public void setTag(Object tag) { this.tag = tag; }

    /**
     * Only sets a flag; no info window is drawn.
     */
    public void showInfoWindow() { infoShown = true; }

    public void hideInfoWindow() { infoShown = false; }

    public boolean isInfoWindowShown() { return infoShown; }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }
}

package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google's map (Google Play services is absent here): keeps the markers, lines and
 * circles added to it and its camera, projects with a plain Web Mercator projection, and has its
 * MapView draw them over a plain background (no tiles).
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0, MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2, MAP_TYPE_TERRAIN = 3, MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public final List<Circle> circles = new ArrayList<>();
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 3, 0, 0);
    private float minZoom = 2, maxZoom = 21;
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapClickListener clickListener = null;
    private OnCameraMoveListener cameraListener = null;
    private LocationSource locationSource = null;
    private boolean myLocationEnabled = false;
    Location myLocation = null;

    GoogleMap(MapView view) {
        this.view = view;
    }

    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            view.postInvalidate();
        }
    };

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options, markers, redraw);
        markers.add(m);
        redraw.run();
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options, polylines, redraw);
        polylines.add(p);
        redraw.run();
        return p;
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(options, circles, redraw);
        circles.add(c);
        redraw.run();
        return c;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
        redraw.run();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = update.zoom != null ? Math.max(minZoom, Math.min(maxZoom, update.zoom)) : camera.zoom;
        camera = new CameraPosition(target, zoom, camera.tilt, camera.bearing);
        if (cameraListener != null) cameraListener.onCameraMove();
        redraw.run();
    }

    public void animateCamera(CameraUpdate update) {
        // Moves at once with no animation, unlike Google's map, which animates the camera over
        // time.
        moveCamera(update);
    }

    public Projection getProjection() {
        // Tilt and bearing play no part in this projection, unlike Google's map.
        return new Projection(camera.target, camera.zoom, view.getWidth(), view.getHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        redraw.run();
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
    }

    /**
     * Ignored, unlike Google's map, which shows or hides 3D buildings.
     */
    public void setBuildingsEnabled(boolean enabled) {
    }

    /**
     * Ignored, unlike Google's map, which turns its traffic layer on or off.
     */
    public void setTrafficEnabled(boolean enabled) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /**
     * The listener is dropped, so marker drags are never reported.
     */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraListener = listener;
    }

    /** The map's own location dot follows this source while the location layer is on. */
    public void setLocationSource(LocationSource source) {
        if (locationSource != null && myLocationEnabled) locationSource.deactivate();
        locationSource = source;
        if (locationSource != null && myLocationEnabled) activate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (locationSource == null) return;
        if (enabled) activate();
        else locationSource.deactivate();
    }

    private void activate() {
        locationSource.activate(new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                myLocation = location;
                redraw.run();
            }
        });
    }

    /** A tap on the map at a screen point (from MapView). */
    void click(int x, int y) {
        if (clickListener != null) clickListener.onMapClick(getProjection().fromScreenLocation(new android.graphics.Point(x, y)));
    }
}

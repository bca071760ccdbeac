package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * One kind of map behind OsmMapManager (GoogleMapPresenter is the one there is): the map view in
 * its container, the phone's position, the route markers, the drone and record markers, and the
 * map's lifecycle. It keeps the state the manager reads: listener, zoom, the phone's position
 * (currentPoint, map coordinates) and the time of its last fix.
 */
public abstract class MapPresenterBase {
    public OsmMapManager.OnMapListener listener = null;
    protected Context context = null;
    protected final CoordinateUtils.GeoPoint currentPoint = new CoordinateUtils.GeoPoint();
    public float zoom = OsmMapManager.DEFAULT_ZOOM;
    protected float scale = 1024;
    protected long intervalMs = 0;
    public long lastLocationTime = 0;
    protected float bearingOffset = 0;
    protected float mapBearing = 0;
    protected boolean autoCenter = false;
    protected float accuracy = 0;
    protected float accuracyRadius = 0;

    public abstract void onCreate(Context context, Bundle savedInstanceState);
    public abstract void onStart();
    public abstract void onResume();
    public abstract void onPause();
    public abstract void onStop();
    public abstract void onDestroy();
    public abstract void onLowMemory();
    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void attach(ViewGroup container, float scale);
    public abstract void detach(ViewGroup container);
    public abstract FrameLayout getMapView();

    public abstract void setAutoCenter(boolean value);
    public abstract void setSatelliteMode(boolean value);
    public abstract void setMapBearing(float mapBearing);
    public abstract boolean moveToTarget();
    public abstract boolean moveToCurrent();
    public abstract boolean moveToPlane();

    public abstract CoordinateUtils.GeoPoint getCurrentPoint();
    public abstract void updateTarget(double lat, double lng, float accuracy, float bearing);
    public abstract void clearTarget();
    public abstract void drawTargetLine();
    public abstract void updateAccuracyCircle(double lat, double lng, double radius);
    public abstract void updatePlane(LogStore.LogEntry record);
    public abstract void clearPlane();

    public abstract boolean addMarkerAt(double lat, double lng);
    public abstract void onTouchPath(List<PointF> pointList);
    public abstract int iterateRoute(int times, OsmMapManager.RouteListener visitor);
    public abstract CoordinateUtils.GeoPoint getPoint(int index);
    public abstract int getMarkerCount();
    public abstract void drawRouteWithPosition();
    public abstract void clearMarkers();

    /** The map view exists (onCreate has run). */
    public boolean isReady() {
        return getMapView() != null;
    }

    /** Back to no route and no record shown. */
    public void reset() {
        clearMarkers();
        clearPlane();
    }

    /** The flight screen's centre button (OsmMapManager.isAnimating): the camera moves to the drone. */
    public boolean isAnimating() {
        return moveToTarget();
    }

    /** The map's own compass stays off; the drone marker shows the heading. */
    public boolean isCompassEnabled() {
        return false;
    }
}

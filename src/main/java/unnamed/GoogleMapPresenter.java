package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.xdrone.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.CoordinateUtils.GeoPoint;
import unnamed.OsmMapManager.RouteListener;

/**
 * Besides the base presenter API, it receives Play-services connection callbacks, the async
 * map-ready callback and fused location fixes.
 */
public class GoogleMapPresenter extends MapPresenterBase implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback,
        LocationListener {
    /**
     * onCreate reads the MapView's own state from a Bundle nested under this key in the host's
     * saved state, and onSaveInstanceState writes it there.
     */
    private static final String mapViewBundleKey = "MapViewBundleKey";
    private static final String mapLabel = "谷歌地图";
    /**
     * onCreate creates it only if it is still null, so a view passed to setMapView beforehand is
     * used instead.
     */
    private MapView mapView = null;
    /**
     * It is null until onMapReady and is set back to null in onDestroy, which is why most drawing
     * entry points check it first.
     */
    private GoogleMap googleMap;
    private UiSettings uiSettings;
    /**
     * Waypoints in insertion order; each marker's tag is its zero-based index and its label is
     * that index plus one. The list holds at most 18 entries, and code that walks or changes it
     * locks on the list itself.
     */
    public final List<Marker> markers = new ArrayList<>();
    /**
     * Created by updatePlane and removed by clearPlane or detach.
     */
    private Marker planeMarker;
    /**
     * The aircraft target marker. updateTarget rotates it by the heading relative to the camera
     * bearing, and camera moves keep that rotation current.
     */
    private Marker droneMarker;
    private boolean satelliteMode = false;
    /**
     * Created on the first updateAccuracyCircle call and moved and resized after that.
     */
    private Circle accuracyCircle;
    /**
     * Built in onCreate; while it is null, setLocationUpdates starts no updates.
     */
    private LocationRequest locationRequest = null;
    private GoogleApiClient apiClient;
    /**
     * The map supplies this when it activates the source. onLocationUpdate passes converted fixes
     * to it, so the map's own location dot uses the same coordinates as the markers.
     */
    private LocationSource.OnLocationChangedListener locationListener = null;
    /**
     * onConnected installs this source on the map. Enabling the map's my-location layer makes the
     * map call activate, which starts fused updates, and deactivate stops them.
     */
    private LocationSource locationSource = new LocationSource() {
        @Override
        public void activate(OnLocationChangedListener listener) {
            locationListener = listener;
            setLocationUpdates(true);
        }

        @Override
        public void deactivate() {
            locationListener = null;
            setLocationUpdates(false);
        }
    };
    private GeoPoint lastPoint = null;
    private long lastTime = 0;
    /**
     * Holds the last raw fix before conversion. It is moved to every new fix, including ones that
     * are rejected. For example, fix B lands 40 m from A and is dropped, but a following fix C 5 m
     * from B is kept, so a real relocation is accepted one fix later.
     */
    private final GeoPoint filterPoint = new GeoPoint();
    /**
     * attach resets this, so the first fix after attaching gets through even when showMarker is
     * false.
     */
    private boolean firstFix = true;
    /**
     * Built by the reverse-geocode thread and sent along with every onLocationInfo callback.
     */
    private String region = null;
    /**
     * True while a lookup runs. It also stays true once a lookup has found a locality, so
     * reverseGeocode then starts no further threads.
     */
    private boolean geocoding = false;
    public Polyline trackLine;
    public Polyline routeLine;


    /**
     * These static helpers let the anonymous listeners in onMapReady and the geocode thread reach
     * private state.
     */
    private static GoogleMap getGoogleMap(GoogleMapPresenter presenter) {
        return presenter.googleMap;
    }

    private static Marker getTargetMarker(GoogleMapPresenter presenter) {
        return presenter.droneMarker;
    }

    private static String setRegion(GoogleMapPresenter presenter, String region) {
        return presenter.region = region;
    }

    private static boolean setGeocoding(GoogleMapPresenter presenter, boolean flag) {
        return presenter.geocoding = flag;
    }

    /**
     * Zoom 18 is the default for the moveTo methods, updatePlane and onMapReady; it lies inside
     * the 3–19 range that onMapReady allows.
     */
    public GoogleMapPresenter() {
        super();
        zoom = 18;
    }

    /**
     * Adds a numbered marker unless 18 already exist, reports the new count through onSwitch, and
     * returns true once the list is full. Unlike addMarkerAt it does not redraw the line;
     * onTouchPath draws once after all its points are added.
     */
    private boolean addPoint(double lat, double lng) {
        synchronized (markers) {
            if (markers.size() < 18) {
                Marker marker = createNumberedMarker(lat, lng, markers.size());
                markers.add(marker);
            }
        }
        if (listener != null) {
            listener.onSwitch(markers.size());
        }
        return markers.size() >= 18;
    }

    /**
     * Walks the whole view tree so that every TextView in it gets setHorizontallyScrolling(false)
     * before captureView measures the tree.
     */
    private static void disableTextWrap(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                disableTextWrap(group.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setHorizontallyScrolling(false);
        }
    }

    /**
     * Turns a position as shown on the map into the outgoing coordinate form with convertToMap;
     * toLatLng does the opposite conversion.
     */
    private LatLng toMapPoint(LatLng location) {
        GeoPoint xp = CoordinateUtils.convertToMap(new GeoPoint(location.latitude, location.longitude));
        return new LatLng(xp.latitude, xp.longitude);
    }

    /**
     * Only copies the fields; no coordinate conversion happens here.
     */
    private GeoPoint toGeoPoint(LatLng location) {
        return new GeoPoint(location.latitude, location.longitude);
    }

    /**
     * Makes a plain-icon marker with the title "Path", its coordinates as the snippet, and a tag
     * the caller chooses. It requires googleMap to be set.
     */
    private Marker createPathMarker(double lat, double lng, Object tag) {
        LatLng location = new LatLng(lat, lng);
        MarkerOptions options = new MarkerOptions();
        options.position(location);
        options.title("Path").snippet(location.toString());
        options.draggable(false);
        options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_0));
        Marker result = googleMap.addMarker(options);
        result.setTag(tag);
        return result;
    }

    /**
     * Draws the number into a TextView over the marker image and turns that view into the icon.
     * Sizes come from scale: with scale 1080 the view is 75.6 px square, the text is 30.24 px and
     * the top padding is (int) 4.914 = 4 px.
     */
    private Marker createNumberedMarker(double lat, double lng, int number) {
        float width = scale * 0.07f;
        TextView textView = new TextView(context);
        // This is evaluated left to right, so the integer addition comes first: index 0 gives "1",
        // not "01".
        textView.setText(number + 1 + "");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.4f);
        textView.setGravity(Gravity.CENTER | Gravity.TOP);
        textView.setPadding(0, (int) (0.065f * width), 0, 0);
        textView.setTextColor(0xFF0091FF);
        textView.setBackgroundResource(R.mipmap.map_marker_0);
        LxUtil.setViewLayoutSize(width, width, textView);

        LatLng location = new LatLng(lat, lng);
        MarkerOptions options = new MarkerOptions();
        options.position(location);
        options.draggable(false);
        options.icon(viewToDescriptor(textView));
        Marker result = googleMap.addMarker(options);
        result.setTag(number);
        return result;
    }

    /**
     * Rotates the target marker before moving the camera, then reports the requested target
     * together with the camera's resulting zoom and bearing. newLatLngZoom leaves the bearing as
     * it is.
     */
    private void moveCameraTo(LatLng target, float zoom) {
        if (googleMap == null) {
            return;
        }
        if (droneMarker != null) {
            // The marker is rotated to 360 minus (camera bearing minus heading). With a camera
            // bearing of 30 and a heading of 90, the offset is -60 and the rotation is 420, the
            // same as 60 degrees.
            float bearing = googleMap.getCameraPosition().bearing - bearingOffset;
            droneMarker.setRotation(360f - bearing);
        }

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(target.latitude, target.longitude), zoom));
        if (listener != null) {
            listener.onCameraChanged(target.latitude, target.longitude,
                    googleMap.getCameraPosition().zoom, googleMap.getCameraPosition().bearing);
        }
    }

    /**
     * The lock on this together with the geocoding flag ensures at most one lookup thread runs at
     * a time. The thread uses currentPoint, which is already converted, and not the location
     * argument.
     */
    private void reverseGeocode(final Location location) {
        synchronized (this) {
            if (geocoding) {
                return;
            }
            geocoding = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Geocoder coder = new Geocoder(context);

                        double lat;
                        double lng;
                        // The pair is copied under the same lock that onLocationUpdate uses, so
                        // the lookup never reads a latitude from one fix and a longitude from
                        // another.
                        synchronized (currentPoint) {
                            lat = currentPoint.latitude;
                            lng = currentPoint.longitude;
                        }

                        // getFromLocation can block while it waits on a geocoding backend, which
                        // is why the lookup runs off the calling thread. It returns up to 10
                        // addresses.
                        List<Address> fromLocation = coder.getFromLocation(lat, lng, 10);
                        if (fromLocation == null) {
                            setGeocoding(GoogleMapPresenter.this, false);
                            return;
                        }
                        String adminName;
                        String countryName;
                        String locality = null;
                        Address address;
                        for (Address addres : fromLocation) {
                            address = addres;
                            countryName = address.getCountryName();
                            adminName = address.getAdminArea();
                            locality = address.getLocality();
                            String featureName = address.getFeatureName();

                            // The text is the country followed by the admin area and locality. If
                            // the admin area and locality are both missing, the feature name is
                            // used instead. For example, country A, admin area B and no locality
                            // give "AB".
                            StringBuffer sb = new StringBuffer();
                            if (!TextUtils.isEmpty(countryName)) {
                                sb.append(countryName);
                            }
                            if (!TextUtils.isEmpty(adminName) || !TextUtils.isEmpty(locality)) {
                                if (!TextUtils.isEmpty(adminName)) {
                                    sb.append(adminName);
                                }
                                if (!TextUtils.isEmpty(locality)) {
                                    sb.append(locality);
                                }
                            } else if (!TextUtils.isEmpty(featureName)) {
                                sb.append(featureName);
                            }
                            // Every address overwrites region, so the text from the last address
                            // in the list is the one kept.
                            setRegion(GoogleMapPresenter.this, sb.toString());
                        }

                        // Stays set once a locality is known, so the lookup is not repeated
                        setGeocoding(GoogleMapPresenter.this, !TextUtils.isEmpty(locality));
                    } catch (IOException e) {
                        // Clearing the flag after a failure lets the next accepted fix try again.
                        setGeocoding(GoogleMapPresenter.this, false);
                    }
                }
            }).start();

        }
    }

    @SuppressLint("RestrictedApi")
    private void createLocationRequest() {

        // Asks for high-accuracy fixes every 100 ms. onLocationChanged then drops fixes that
        // arrive 100 ms or less after the previous callback.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(100);
        locationRequest.setFastestInterval(100);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Handles each fix in order: gate it, record its accuracy, apply the jump filter, convert it,
     * rewrite the Location, notify the map and the listener, update the circle, optionally follow
     * it with the camera, then start the geocode. Following with the camera requires googleMap to
     * be set.
     */
    private void onLocationUpdate(Location location, boolean showMarker) {

        // onLocationChanged always passes true; with false, only the first fix after attach gets
        // through.
        if (!firstFix && !showMarker) {
            return;
        }
        firstFix = false;
        this.accuracy = location.getAccuracy();

        // Drops fixes that jumped more than 25 m from the previous raw fix
        double disten = CoordinateUtils.distance(filterPoint, new GeoPoint(location.getLatitude(), location.getLongitude()));
        filterPoint.set(location.getLatitude(), location.getLongitude());
        if (disten > 25) {
            return;
        }

        synchronized (currentPoint) {
            // Every later use in this method (the map source, the listener, the circle and the
            // camera) works with the converted point.
            GeoPoint gxPoint = CoordinateUtils.convertFromMap(new GeoPoint(location.getLatitude(), location.getLongitude()));
            currentPoint.set(gxPoint.latitude, gxPoint.longitude);

            // This changes the caller's Location object itself, so the map's location layer
            // receives the converted coordinates.
            location.setLongitude(currentPoint.longitude);
            location.setLatitude(currentPoint.latitude);

            if (locationListener != null) {
                locationListener.onLocationChanged(location);
            }
            if (listener != null) {
                listener.onLocationInfo(currentPoint.latitude, currentPoint.longitude, true, region);
            }
            long nowTime = System.currentTimeMillis();
            if (lastTime == 0) {
                lastTime = nowTime;
            }
            if (lastPoint == null) {
                lastPoint = currentPoint;
            }

            CoordinateUtils.distance(lastPoint, currentPoint);
            lastPoint = currentPoint;
            lastTime = nowTime;

            // The radius comes from accuracyRadius, which updateTarget sets, and not from the
            // accuracy of this fix.
            updateAccuracyCircle(currentPoint.latitude, currentPoint.longitude, accuracyRadius);
            if (autoCenter) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(currentPoint.latitude, currentPoint.longitude)));
            }
        }
        // It is called outside the currentPoint lock because the worker thread takes that lock
        // itself.
        reverseGeocode(location);
    }

    /**
     * It returns quietly if the client is missing or not connected, or if neither location
     * permission has been granted. Failures from the fused API are printed and ignored. It is
     * called from the location source and from onPause/onResume.
     */
    private void setLocationUpdates(boolean val) {
        if (LocationServices.FusedLocationApi == null) {
            return;
        }

        if (apiClient == null || !apiClient.isConnected()) {
            return;
        }

        if (val) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            try {
                if (locationRequest != null) {
                    LocationServices.FusedLocationApi.
                            requestLocationUpdates(apiClient, locationRequest, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always removes the previous red line first, then rebuilds it from the current marker
     * positions, optionally starting at the aircraft marker. It needs googleMap set whenever there
     * are markers.
     */
    private void drawRoute(@NonNull List<Marker> lstMarker, boolean includeTarget) {
        if (trackLine != null) {
            trackLine.remove();
            trackLine = null;
        }
        List<LatLng> lstPoint = new ArrayList<>();
        if (includeTarget) {
            if (droneMarker != null) {
                lstPoint.add(droneMarker.getPosition());
            }
        }
        for (Marker tmpMarker : lstMarker) {
            lstPoint.add(tmpMarker.getPosition());
        }
        // The line depends only on the waypoints: with includeTarget true and an aircraft marker
        // but no waypoints, the list has one point and no line is drawn.
        if (lstMarker.size() == 0) {
            trackLine = null;
        } else {
            trackLine = googleMap.addPolyline(new PolylineOptions().addAll(lstPoint).
                    width(6).color(Color.argb(0XFF, 0XFF, 0, 0)));
        }
    }

    /**
     * Removes the custom location source from the map before switching the my-location layer. If
     * neither location permission has been granted, it leaves the layer unchanged.
     */
    private void setMyLocation(boolean myLocation) {
        googleMap.setLocationSource(null);
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(myLocation);
    }

    /**
     * Converts incoming coordinates into the form the map displays.
     */
    private LatLng toLatLng(double lat, double lng) {
        GeoPoint gxPoint = CoordinateUtils.convertFromMap(new GeoPoint(lat, lng));
        return new LatLng(gxPoint.latitude, gxPoint.longitude);
    }

    @Override
    public void setAutoCenter(boolean value) {
        autoCenter = value;
    }

    /**
     * The flag is kept even when no map exists yet, and onConnected applies it again later.
     */
    @Override
    public void setSatelliteMode(boolean value) {
        satelliteMode = value;
        if (googleMap != null) {
            googleMap.setMapType(satelliteMode ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_TERRAIN);
        }
    }

    @Override
    public void setMapBearing(float mapBearing) {
        // Only the inherited field is set here; the camera is left unchanged.
        this.mapBearing = mapBearing;
        if (googleMap != null) {
            float bearing = googleMap.getCameraPosition().bearing;

        }
    }

    /**
     * Replaces all waypoints with points sampled from a drawn path, converting screen pixels to
     * positions through the current projection, then draws the line once at the end.
     */
    @Override
    public void onTouchPath(List<PointF> pointList) {
        if (pointList == null || googleMap == null) {
            return;
        }
        clearMarkers();
        String strAccuracy = "onlxPathViewTouchEvent list: " + pointList.size();
        int index = 0;
        // Every sixth touch point becomes a marker
        for (PointF point : pointList) {
            if (index++ % 6 == 0) {
                Projection projection = googleMap.getProjection();
                LatLng latLng = projection.fromScreenLocation(new Point((int) point.x, (int) point.y));
                boolean inserted = addPoint(latLng.latitude, latLng.longitude);
                // With 200 touch points, the samples are indices 0, 6, …, 102; the 18th sample
                // fills the list and the loop stops there.
                if (inserted) {
                    break;
                }
            }
        }
        drawRoute(markers, false);
    }

    /**
     * Passes the waypoints to the visitor in the outgoing coordinate form, one pass per repeat,
     * with times below 1 treated as one pass. For 5 markers each pass calls onResult(0, 5,
     * [p0,p1,p2]) and then onResult(3, 5, [p3,p4]). The list stays locked during every callback,
     * and the return value is the marker count.
     */
    @Override
    public int iterateRoute(int times, RouteListener visitor) {
        synchronized (markers) {
            int length = markers.size();
            int n = Math.max(1, times);
            for (int j = 0; j < n; j++) {
                // Markers are handed over in groups of up to three
                for (int i = 0; i < length; i += 3) {
                    GeoPoint p1 = toGeoPoint(toMapPoint(markers.get(i).getPosition()));
                    GeoPoint[] segment = new GeoPoint[]{p1};
                    if (i + 2 < length) {
                        GeoPoint p2 = toGeoPoint(toMapPoint(markers.get(i + 1).getPosition()));
                        GeoPoint p3 = toGeoPoint(toMapPoint(markers.get(i + 2).getPosition()));
                        segment = new GeoPoint[]{p1, p2, p3};

                    } else if (i + 1 < length) {
                        GeoPoint p2 = toGeoPoint(toMapPoint(markers.get(i + 1).getPosition()));
                        segment = new GeoPoint[]{p1, p2};
                    }
                    visitor.onResult(i, length, segment);
                }
            }
            return length;
        }
    }

    /**
     * Measures the view with no size limits so it takes its natural size, lays it out at the
     * origin, and copies the drawing cache into a new ARGB_8888 bitmap. It returns null if there
     * is no cache or if anything throws.
     */
    public Bitmap captureView(View view) {
        try {
            disableTextWrap(view);
            view.destroyDrawingCache();
            int measuredWidth = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int measuredHeight = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            view.measure(measuredWidth, measuredHeight);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            view.layout(0, 0, width, height);
            Bitmap bitmap = view.getDrawingCache();
            if (bitmap != null) {
                return bitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public BitmapDescriptor viewToDescriptor(View view) {
        try {
            // The wrapping layout gives the view a parent and turns on the drawing cache that
            // captureView reads.
            FrameLayout layout = new FrameLayout(context);
            layout.addView(view);
            layout.setDrawingCacheEnabled(true);
            return BitmapDescriptorFactory.fromBitmap(captureView(layout));
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * Uses the same lock on this as clearPlane and updatePlane.
     */
    @Override
    public void clearTarget() {
        synchronized (this) {
            if (droneMarker != null) {
                droneMarker.hideInfoWindow();
                droneMarker.remove();
                droneMarker = null;
            }
        }
    }

    /**
     * This must be called before onCreate for the given view to be used.
     */
    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public boolean addMarkerAt(double lat, double lng) {
        boolean inserted;
        synchronized (markers) {
            if (markers.size() < 18) {
                Marker marker = createNumberedMarker(lat, lng, markers.size());
                markers.add(marker);
                drawRoute(markers, false);
            }
        }
        if (listener != null) {
            listener.onSwitch(markers.size());
        }
        inserted = markers.size() >= 18;
        return inserted;
    }

    @Override
    public void drawRouteWithPosition() {
        drawRoute(markers, true);
    }

    @Override
    public void detach(ViewGroup container) {
        if (container == null) {
            return;
        }
        // Removing the view before the client is disconnected means nothing is left on screen if a
        // later step fails.
        container.removeView(mapView);
        if (droneMarker != null) {
            droneMarker.remove();
            droneMarker = null;
        }
        if (planeMarker != null) {
            planeMarker.remove();
            planeMarker = null;
        }
        if (locationSource != null) {
            locationSource.deactivate();
        }
        if (googleMap != null) {
            googleMap.setLocationSource(null);
            setMyLocation(false);
        }
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    @Override
    public GeoPoint getCurrentPoint() {
        synchronized (currentPoint) {
            return CoordinateUtils.convertToMap(new GeoPoint(currentPoint.latitude, currentPoint.longitude));
        }
    }

    @Override
    public GeoPoint getPoint(int index) {
        synchronized (markers) {
            if (index >= 0 && index < markers.size()) {
                return toGeoPoint(toMapPoint(markers.get(index).getPosition()));
            }
        }
        return null;
    }

    @Override
    public FrameLayout getMapView() {
        return mapView;
    }

    @Override
    public int getMarkerCount() {
        return markers.size();
    }

    @Override
    public void attach(ViewGroup container, float scale) {
        container.removeView(mapView);
        container.addView(mapView, 0);

        this.scale = scale;
        this.firstFix = true;
        this.lastLocationTime = 0;
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    @Override
    public boolean moveToTarget() {
        if (googleMap != null && droneMarker != null) {
            moveCameraTo(droneMarker.getPosition(), zoom);
            return true;
        }
        return false;
    }

    @Override
    public boolean moveToCurrent() {
        synchronized (currentPoint) {
            if (googleMap == null || currentPoint.isEmpty()) {
                return false;
            }
            moveCameraTo(new LatLng(currentPoint.latitude, currentPoint.longitude), zoom);
        }
        String cameraPosition = "moveCameraDef: " + googleMap.getCameraPosition().target + "  " + currentPoint;
        return true;
    }

    @Override
    public boolean moveToPlane() {
        if (googleMap != null && planeMarker != null) {
            moveCameraTo(planeMarker.getPosition(), zoom);
            return true;
        }
        return false;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (googleMap == null || LocationServices.FusedLocationApi == null) {
            String log = "onConnected: gMap = " + (googleMap != null) +
                    "  FusedLocationApi = " + (LocationServices.FusedLocationApi != null);

            return;
        }
        LocationAvailability locationAvailability = LocationServices.FusedLocationApi.getLocationAvailability(apiClient);
        boolean isAvailable = locationAvailability != null && locationAvailability.isLocationAvailable();
        Location location = isAvailable ? LocationServices.FusedLocationApi.getLastLocation(apiClient) : null;

        // The zero fallback is never stored, because the store below runs only when location is
        // available.
        double latitude = isAvailable && location != null ? location.getLatitude() : 0;
        double longitude = isAvailable && location != null ? location.getLongitude() : 0;
        if (locationAvailability != null && locationAvailability.isLocationAvailable()) {
            synchronized (currentPoint) {
                currentPoint.set(latitude, longitude);
            }
            String log = "onConnected:第一次获取 " + (location != null ? location.toString() : "null");
        }

        googleMap.setLocationSource(locationSource);
        googleMap.setBuildingsEnabled(true);
        googleMap.setMyLocationEnabled(true);
        setSatelliteMode(satelliteMode);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        long nowTime = System.currentTimeMillis();
        if (lastLocationTime == 0) {
            lastLocationTime = nowTime;
        }
        intervalMs = nowTime - lastLocationTime;
        lastLocationTime = nowTime;
        if (intervalMs > 100) {
            onLocationUpdate(location, true);
        }
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        googleMap = gMap;
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng location) {
                String onMapClick = "onMapClick: " + location.toString() + " mMapCbk:" + listener;
                if (listener != null) {
                    listener.onLocationChanged(location.latitude, location.longitude);
                }
            }
        });
        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {
                synchronized (markers) {
                    drawRoute(markers, false);
                }
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                synchronized (markers) {
                    drawRoute(markers, false);
                }
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
                // A 70 ms pulse signals the start of a drag.
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(70);
            }
        });
        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {

            @Override
            public void onCameraMove() {
                // This is the same rotation rule as moveCameraTo, so the target marker keeps its
                // heading while the camera rotates.
                float bearing = getGoogleMap(GoogleMapPresenter.this).getCameraPosition().bearing;
                float offset = bearing - bearingOffset;
                if (getTargetMarker(GoogleMapPresenter.this) != null) {
                    getTargetMarker(GoogleMapPresenter.this).setRotation(360f - offset);
                }
                LatLng target = getGoogleMap(GoogleMapPresenter.this).getCameraPosition().target;
                if (listener != null) {
                    listener.onCameraChanged(target.latitude, target.longitude,
                            getGoogleMap(GoogleMapPresenter.this).getCameraPosition().zoom, getGoogleMap(GoogleMapPresenter.this).getCameraPosition().bearing);
                }
            }
        });
        googleMap.setMinZoomPreference(3);
        googleMap.setMaxZoomPreference(19);
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));

        uiSettings = googleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
    }

    @Override
    public void onPause() {
        mapView.onPause();
        if (apiClient.isConnected()) {
            setLocationUpdates(false);
        }
    }

    @Override
    public void onResume() {
        mapView.onResume();
        if (apiClient.isConnected()) {
            setLocationUpdates(true);
        }
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        this.context = context.getApplicationContext();
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(mapViewBundleKey);
        }

        if (mapView == null) {
            mapView = new MapView(this.context);
        }

        try {
            mapView.onCreate(mapViewBundle);
            mapView.getMapAsync(this);
        } catch (Exception e) {
        }

        apiClient = new GoogleApiClient.Builder(this.context).
                addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).
                addApi(LocationServices.API).
                build();
        createLocationRequest();
    }

    @Override
    public void onDestroy() {
        if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
            apiClient.disconnect();
        }
        googleMap = null;
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle mapViewBundle = outState.getBundle(mapViewBundleKey);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(mapViewBundleKey, mapViewBundle);
        }
        mapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    public void onStart() {
        mapView.onStart();
    }

    @Override
    public void onStop() {
        mapView.onStop();
    }

    @Override
    public void clearPlane() {
        synchronized (this) {
            if (planeMarker != null) {
                planeMarker.hideInfoWindow();
                planeMarker.remove();
                planeMarker = null;
            }
        }
    }

    @Override
    public void updatePlane(LogStore.LogEntry flightRecord) {
        if (flightRecord == null) {
            return;
        }
        clearTarget();
        GeoPoint point = flightRecord.droneLocation;
        LatLng location = toLatLng(point.latitude, point.longitude);
        String format = "yyyy-MM-dd HH:mm:ss";
        String time = LxUtil.formatTime(format, flightRecord.getStartTime());
        String distance = String.format(Locale.ENGLISH,
                "D:%.1fm", flightRecord.distance);
        String height = String.format(Locale.ENGLISH, "H:%.1fm", flightRecord.high);

        synchronized (this) {
            if (planeMarker == null) {
                float width = scale * 0.07f;
                TextView textView = new TextView(context);
                textView.setText(null);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.32f);
                textView.setGravity(Gravity.CENTER | Gravity.TOP);
                textView.setPadding(0, 0, 0, 0);
                textView.setTextColor(0xFF0091FF);
                textView.setBackgroundResource(R.mipmap.aircraft_icon);
                LxUtil.setViewLayoutSize(width, width, textView);

                MarkerOptions options = new MarkerOptions();
                options.position(location);
                options.anchor(0.5f, 0.5f);
                options.draggable(false);
                options.icon(viewToDescriptor(textView));
                planeMarker = googleMap.addMarker(options);
            } else {
                planeMarker.setPosition(location);
            }
            planeMarker.setTitle(time);
            planeMarker.showInfoWindow();
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
        }
    }

    @Override
    public void updateTarget(double lat, double lng, float accuracy, float bearing) {
        if (googleMap == null) {
            return;
        }
        // Both coordinates must be more than 0.00001 from zero. For example, latitude 0.000005
        // causes the position to be ignored even when the longitude is normal.
        if (Math.abs(lat - 0) > 0.00001 && Math.abs(lng - 0) > 0.00001) {
            LatLng location = toLatLng(lat, lng);
            if (droneMarker == null) {
                float width = scale * 0.07f;
                TextView textView = new TextView(context);
                textView.setText(null);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.32f);
                textView.setGravity(Gravity.CENTER | Gravity.TOP);
                textView.setPadding(0, 0, 0, 0);
                textView.setTextColor(0xFF0091FF);
                textView.setBackgroundResource(R.mipmap.aircraft_icon);
                LxUtil.setViewLayoutSize(width, width, textView);

                MarkerOptions options = new MarkerOptions();
                options.position(location);
                options.anchor(0.5f, 0.5f);
                options.draggable(false);
                options.icon(viewToDescriptor(textView));
                droneMarker = googleMap.addMarker(options);
            } else {
                droneMarker.setPosition(location);
            }
            // The heading is kept so that camera moves can recompute the marker's rotation.
            bearingOffset = bearing;
            float mapBearing = googleMap.getCameraPosition().bearing;
            float offset = mapBearing - bearing;
            droneMarker.setRotation(360f - offset);
        }
        this.accuracyRadius = accuracy;
        if (currentPoint.isEmpty() || currentPoint.isOutOfRange()) {
            return;
        }
        updateAccuracyCircle(currentPoint.latitude, currentPoint.longitude, accuracyRadius);

    }

    @Override
    public void drawTargetLine() {
        if (droneMarker == null || googleMap == null) {
            return;
        }
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }
        List<LatLng> polylineList = new ArrayList<>();
        polylineList.add(droneMarker.getPosition());
        polylineList.add(new LatLng(currentPoint.latitude, currentPoint.longitude));
        routeLine = googleMap.addPolyline(new PolylineOptions().
                addAll(polylineList).
                width(6).
                color(Color.argb(0XFF, 0, 0, 0XFF)));
    }

    @Override
    public void clearMarkers() {
        synchronized (markers) {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();

            if (trackLine != null) {
                trackLine.remove();
            }
            if (listener != null) {
                listener.onSwitch(markers.size());
            }
        }

    }

    @Override
    public void updateAccuracyCircle(double lat, double lng, double radius) {
        if (accuracyCircle == null) {
            accuracyCircle = googleMap.addCircle(
                    new CircleOptions().
                            center(new LatLng(lat, lng)).
                            radius(radius).
                            fillColor(Color.argb(0X66, 0X8C, 0X97, 0XCD)).
                            strokeColor(Color.argb(0XFF, 0XFF, 0X00, 0X00)).
                            strokeWidth(2));
        } else {
            accuracyCircle.setCenter(new LatLng(lat, lng));
            accuracyCircle.setRadius(radius);
        }
    }
}

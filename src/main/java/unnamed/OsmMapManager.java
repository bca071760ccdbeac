/*
 * Singleton front for the map screen that forwards each map operation to the presenter registered
 * for the current map type and keeps the chosen type in shared preferences. Nearly every method
 * locks mapImpls, looks up the presenter for mapType and does nothing, or returns a fixed
 * fallback, when there is none. onCreate must run first: it stores the container and scale, opens
 * preferences, hands the MapView to the Google presenter, restores the saved type and registers
 * the orientation sensor. Lifecycle calls go to every presenter, while the listener is given only
 * to the active one.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.MapView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @Describe地图工具类
 */
public class OsmMapManager implements SensorEventListener {
    private static final String LOG_TAG = "lxMapUtil";
    private static final String PREFS_NAME = "prefsData";
    private static final String KEY_MAP_TYPE = "mapType";
    private static final String KEY_MAP_SWITCH = "mapSwitch";

    public static final int DEFAULT_ZOOM = 18;         //默认缩放
    public static final float DEFAULT_TILT = 30;       //默认倾斜

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final OsmMapManager INSTANCE = new OsmMapManager();

    private Context context = null;
    private SharedPreferences prefs = null;
    private int switchIndex = 0;
    private MapType mapType = MapType.Null;
    /**
     * Placeholder until onCreate passes the real scale that attach receives.
     */
    private float scale = 1024;
    private ViewGroup container = null;
    /**
     * Anonymous HashMap subclass filled in its initializer; only Google is registered, so lookups
     * for Gaoder find nothing and setMapType(Gaoder) returns early.
     */
    private final Map<MapType, MapPresenterBase> mapImpls = new HashMap<MapType, MapPresenterBase>() {
        {
            put(MapType.Google, new GoogleMapPresenter());          //谷歌地图
        }
    };
    private SensorManager sensorManager;
    private Sensor sensor;
    private OnMapListener listener = null;
    /**
     * One shared instance, returned by getCurrentPoint itself, so holders of that object see later
     * updateCamera values.
     */
    private final CoordinateUtils.GeoPoint currentPoint = new CoordinateUtils.GeoPoint();

    public enum MapType {Null, Gaoder, Google}

    private OsmMapManager() {
    }

    public static OsmMapManager getInstance() {
        return INSTANCE;
    }

    /**
     * 设置地图状态
     */
    public void setMapStyle(LogStore.LogEntry record) {
        synchronized (mapImpls) {
            MapPresenterBase impl = mapImpls.get(mapType);
            // Does nothing when the current type has no presenter, for example Null before
            // onCreate or after onDestroy.
            if (null != impl) impl.updatePlane(record);
        }
    }

    /**
     * 更新地图目标点经纬度值
     * @param lat 纬度
     * @param lon 经度
     * @param zoom 缩放
     * @param tilt 倾斜
     */
    public void updateCamera(double lat, double lon, float zoom, float tilt) {
        /**
         * 记录当前位置
         */
        currentPoint.set(lat, lon);              //更新缓存类
        synchronized (mapImpls) {
            //如果map引用不为空
            MapPresenterBase impl = mapImpls.get(mapType);
            if (null != impl) impl.updateTarget(lat, lon, zoom, tilt);   //更新点
        }
    }

    /** Centres the map on the flight record shown (setMapStyle). */
    public boolean centerCamera() {
        synchronized (mapImpls) {
            MapPresenterBase impl = mapImpls.get(mapType);
            // False both when no presenter is active and when the presenter reports it could not
            // move.
            return null != impl && impl.moveToPlane();
        }
    }

    /** Centres the map on the phone. */
    public boolean resetCamera() {
        synchronized (mapImpls) {
            MapPresenterBase impl = mapImpls.get(mapType);
            return null != impl && impl.moveToCurrent();
        }
    }

    public void clearOverlays() {
        synchronized (mapImpls) {
            MapPresenterBase impl = mapImpls.get(mapType);
            if (null != impl) impl.clearMarkers();
        }
    }

    /**
     * Passes the flag to the active presenter's setAutoCenter.
     */
    public void setTrafficEnabled(boolean autoPos) {
        synchronized (mapImpls) {
            MapPresenterBase impl = mapImpls.get(mapType);
            if (null != impl) {
                impl.setAutoCenter(autoPos);
            }
        }
    }

    /**
     * Passes the flag to the active presenter's setSatelliteMode.
     */
    public void setBuildingsEnabled(boolean autoPos) {     //建筑
        synchronized (mapImpls) {
            MapPresenterBase impl = mapImpls.get(mapType);
            if (null != impl) {
                impl.setSatelliteMode(autoPos);
            }
        }
    }

    /**
     * 设置值
     *
     * @param type
     */
    public void setMapType(MapType type) {
        // Returns without effect for null, for the current type, or for a type with no presenter;
        // mapType itself is assigned outside the lock.
        if (null == type || mapType == type) return;                                //类型为空或未变化时不处理
        if (!mapImpls.containsKey(type)) return;
        mapType = type;                                                           //地图类型赋值
        synchronized (mapImpls) {
            // Only the new type keeps the listener and is attached to the container with the
            // stored scale; every other presenter is detached, so only one map view stays in the
            // container.
            for (MapType t : mapImpls.keySet()) {
                MapPresenterBase impl = mapImpls.get(t);

                if (null != impl) {
                    impl.listener = t == mapType ? listener : null;             // only the current map keeps the listener
                    if (t == mapType) {                                         // attach map view.
                        impl.attach(container, scale);
                    } else {                                                    // detach and clear map view.
                        impl.detach(container);
                    }
                }
            }
            // Notified while the lock is held, so the listener must not block for long.
            if (null != listener) listener.onMapTypeChanged(mapType);            //改变监听事件
        }
        // prefs is null before onCreate, so a type chosen earlier is not saved; commit writes
        // synchronously.
        if(null != prefs) {             //如果有本地数据
            final boolean ok = prefs.edit().putString(KEY_MAP_TYPE, mapType.toString()).commit();
            String message = "mapType 1:" + (ok ? 1 : -1) + "  " + mapType.toString() + "  " + switchIndex;
        }
    }

    public void setPolygonPoints(List<PointF> points) {
        synchronized (mapImpls) {
            MapPresenterBase impl = mapImpls.get(mapType);
            if (null != impl) impl.onTouchPath(points);
        }
    }

    public int addMarker(int count, RouteListener l) {
        synchronized (mapImpls) {
            MapPresenterBase impl = mapImpls.get(mapType);
            // Returns 0 when no presenter is active, otherwise whatever iterateRoute returns.
            return null != impl ? impl.iterateRoute(count, l) : 0;
        }
    }

    /*
    切换
     */
    public int switchMapType() {
        // With fewer than two presenters the index never changes; with only Google registered this
        // always returns here.
        if (mapImpls.size() < 2) return switchIndex;
        // Cycles over one more value than there are presenters, e.g. with two presenters 0, 1, 2,
        // 0; value 0 changes no type, leaving automatic choice to selectMapTypeByLocation.
        switchIndex = (switchIndex + 1) % (mapImpls.size() + 1);
        // Needs prefs from onCreate; the index is saved before the type switch.
        final boolean ok = prefs.edit().putInt(KEY_MAP_SWITCH, switchIndex).commit();
        switch (switchIndex) {
            case 1:
                setMapType(MapType.Gaoder);
                break;
            case 2:
                setMapType(MapType.Google);
                break;
            default:
                break;
        }
        String message = "switchMapType: type:" + switchIndex + "   map:" + getMapType() + "  save:" + ok;

        return switchIndex;
    }

    public boolean containsPoint(double lat, double lon) {
        synchronized (mapImpls) {
            MapPresenterBase impl = mapImpls.get(mapType);
            // Forwards to addMarkerAt and returns its result, or false without a presenter.
            return null != impl && impl.addMarkerAt(lat, lon);
        }
    }

    public void reset() {
        synchronized (mapImpls) {
            MapPresenterBase impl = mapImpls.get(mapType);
            if (null != impl) impl.reset();
        }
    }

    public long getLastUpdateTime() {
        synchronized (mapImpls) {
            MapPresenterBase impl = mapImpls.get(mapType);
            return null != impl ? impl.lastLocationTime : 0;
        }
    }

    /*
    默认地图类型
     */
    public MapType getDefaultMapType() {
        for (Map.Entry<MapType, MapPresenterBase> kv : mapImpls.entrySet()) {
            String message = "getDefaultMapType: " + kv.getKey();
        }
        // HashMap order is unspecified, so with several presenters the default is whichever entry
        // iterates first; with only Google it is Google, and with none it is Null.
        final Iterator<Map.Entry<MapType, MapPresenterBase>> i = mapImpls.entrySet().iterator();
        if (i.hasNext()) return i.next().getKey();
        return MapType.Null;
    }



    /**
     * @return 返回地图的中心点坐标
     */

    public CoordinateUtils.GeoPoint getCenter() {
        synchronized (mapImpls) {
            MapPresenterBase impl = mapImpls.get(mapType);
            // A new empty GeoPoint rather than null when no map is active.
            return null != impl ? impl.getCurrentPoint() : new CoordinateUtils.GeoPoint();
        }
    }

    /**
     * Position last passed to updateCamera, kept here, not read from the map.
     */
    public CoordinateUtils.GeoPoint getCurrentPoint() {
        return currentPoint;
    }

    public CoordinateUtils.GeoPoint getPointAt(int idx) {
        synchronized (mapImpls) {
            MapPresenterBase impl = mapImpls.get(mapType);
            // Null without a presenter, unlike getCenter, so callers must check.
            return null != impl ? impl.getPoint(idx) : null;
        }
    }

    public MapType getMapType() {
        return mapType;
    }

    public FrameLayout getMapContainer() {
        synchronized (mapImpls) {
            MapPresenterBase impl = mapImpls.get(mapType);
            return null != impl ? impl.getMapView() : null;
        }
    }

    public int getLevel() {
        synchronized (mapImpls) {
            MapPresenterBase impl = mapImpls.get(mapType);
            // Returns the presenter's marker count.
            return null != impl ? impl.getMarkerCount() : 0;
        }
    }

    public float getZoomLevel() {
        synchronized (mapImpls) {
            MapPresenterBase impl = mapImpls.get(mapType);
            // -1 marks that no map is active, since a real zoom level is not negative.
            return null != impl ? impl.zoom : -1;
        }
    }

    public boolean isReady() {
        synchronized (mapImpls) {
            MapPresenterBase impl = mapImpls.get(mapType);
            return null != impl && impl.isReady();
        }
    }

    public boolean isMapType(MapType type) {
        return type == mapType;
    }

    public void selectMapTypeByLocation(double lat, double lon) {
        // Skipped once the user has picked a type with switchMapType, i.e. any index other than 0.
        if (0 != switchIndex) return;
        final CoordinateUtils.GeoPoint p = new CoordinateUtils.GeoPoint(lat, lon);
        // Empty or out-of-range coordinates leave the type unchanged.
        if (!p.isEmpty() && !p.isOutOfRange()) {
            final boolean overseas = ConfigStore.isOverseas(lat, lon);
            MapType type = overseas ? MapType.Google : MapType.Gaoder;
            // Outside the overseas area Gaoder is wanted but not registered, so the default type
            // is used instead.
            if (!mapImpls.containsKey(type)) type = getDefaultMapType();
            setMapType(type);
            String.format(Locale.ENGLISH,
                    "确定地图类型 当前地图:%s  定位%s {lat:%f, lon:%f}", mapType, overseas ? "国外" : "国内", lat, lon);
        }
    }

    /**
     * 方向传感器监听
     * @param event
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only orientation-sensor events are used; values[0] is the azimuth in degrees, used as
        // the map bearing.
        if (event.sensor.getType() != Sensor.TYPE_ORIENTATION) return;
        float azimuth = event.values[0];
        synchronized (mapImpls) {
            MapPresenterBase impl = mapImpls.get(mapType);
            if (null != impl) impl.setMapBearing(azimuth);
        }
    }





    /**
     * @return isAnimating
     */
    public boolean isAnimating() {
        synchronized (mapImpls) {
            MapPresenterBase impl = mapImpls.get(mapType);
            return null != impl && impl.isAnimating();
        }
    }

    /**
     * Returns whether or not the compass is enabled.
     *
     * @return true if the compass is enabled; false otherwise.
     */
    public boolean isCompassEnabled() {
        synchronized (mapImpls) {
            MapPresenterBase impl = mapImpls.get(mapType);
            return null != impl && impl.isCompassEnabled();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    /**
     * 地图监听接口
     */
    public interface OnMapListener {
        /**
         * Callbacks given to the active presenter through its listener field; setMapType calls
         * onMapTypeChanged itself.
         */
        void onSwitch(int type);

        void onLocationChanged(double lat, double lon);     //位置

        void onCameraChanged(double lat, double lon, float zoom, float tilt);

        void onLocationInfo(double lat, double lon, boolean reset, String addrs);

        void onMapTypeChanged(MapType mapType);
    }

    public interface RouteListener {
        /**
         * Receives route points in batches from addMarker, with the batch index and count.
         */
        void onResult(int idx, int count, CoordinateUtils.GeoPoint... pts);
    }

    /**
     * 地图生命周期与该类生命周期绑定
     *
     * @param context
     * @param savedInstanceState
     */
    public void onCreate(@NonNull Context context, Bundle savedInstanceState, ViewGroup container, MapView mapView, float scale) {

        // Stored before setMapType runs below, because attach uses container and scale.
        this.context = context;
        this.container = container;
        this.scale = scale;

        // Opened before the type is restored, so setMapType can save it.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);      //保存状态
        synchronized (mapImpls) {
            for (MapType t : mapImpls.keySet()) {
                final MapPresenterBase impl = mapImpls.get(t);
                if (null != impl) {
                    if (impl instanceof GoogleMapPresenter)
                        ((GoogleMapPresenter) impl).setMapView(mapView);
                    // Every presenter is created, not only the one that will be attached.
                    impl.onCreate(context, savedInstanceState);
                }
            }
        }

        //地图类型
        MapType defaultType = getDefaultMapType();

        // Restores the switch cycle position, so selectMapTypeByLocation stays off after a manual
        // choice.
        switchIndex = prefs.getInt(KEY_MAP_SWITCH, 0);
        final String type = prefs.getString(KEY_MAP_TYPE, defaultType.toString());
        // A saved name matching no registered type keeps the default; mapType is still Null here,
        // so setMapType always attaches the chosen presenter.
        for (MapType t : mapImpls.keySet()) {                                        //遍历最后一个状态
            if (t.toString().equals(type)) {
                defaultType = t;
                break;
            }
        }
        setMapType(defaultType);

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // The listener is the manager itself; onDestroy must unregister it.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);  //添加监听
    }

    /**
     * 地图销毁
     */
    public void onDestroy() {
        // Every presenter is detached and destroyed; resetting mapType to Null makes a later
        // setMapType with the same type attach again instead of returning early.
        if (null != sensorManager) sensorManager.unregisterListener(this);
        synchronized (mapImpls) {
            for (MapType t : mapImpls.keySet()) {
                final MapPresenterBase impl = mapImpls.get(t);
                if (null != impl) {
                    impl.detach(container);
                    impl.onDestroy();
                }
            }
            mapType = MapType.Null;
        }
    }

    /**
     * Stored before the loop, so a later setMapType also passes it to the new active presenter.
     */
    public void setOnMapListener(OnMapListener l) {
        listener = l;
        synchronized (mapImpls) {
            for (MapType t : mapImpls.keySet()) {
                MapPresenterBase impl = mapImpls.get(t);
                if (null != impl) {
                    //检测地图类型是否相同
                    impl.listener = t == mapType ? listener : null;
                }
            }
        }
    }

    /**
     * Forwarded to every presenter, including detached ones.
     */
    public void onResume() {
        synchronized (mapImpls) {
            for (MapType t : mapImpls.keySet()) {
                final MapPresenterBase impl = mapImpls.get(t);
                if (null != impl) impl.onResume();
            }
        }
    }

    public void onPause() {
        synchronized (mapImpls) {
            for (MapType t : mapImpls.keySet()) {
                final MapPresenterBase impl = mapImpls.get(t);
                if (null != impl) impl.onPause();
            }
        }
    }

    public void onStop() {
        synchronized (mapImpls) {
            for (MapType t : mapImpls.keySet()) {
                final MapPresenterBase impl = mapImpls.get(t);
                if (null != impl) impl.onStop();
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        synchronized (mapImpls) {
            for (MapType t : mapImpls.keySet()) {
                final MapPresenterBase impl = mapImpls.get(t);
                if (null != impl) impl.onSaveInstanceState(outState);
            }
        }
    }

    public void onLowMemory() {
        synchronized (mapImpls) {
            for (MapType t : mapImpls.keySet()) {
                final MapPresenterBase impl = mapImpls.get(t);
                if (null != impl) impl.onLowMemory();
            }
        }
    }

    public void onStart() {
        synchronized (mapImpls) {
            for (MapType t : mapImpls.keySet()) {
                final MapPresenterBase impl = mapImpls.get(t);
                if (null != impl) impl.onStart();
            }
        }
    }

    public void onMapReady() {
        synchronized (mapImpls) {
            MapPresenterBase impl = mapImpls.get(mapType);
            // Only the active presenter is cleared when the map reports ready.
            if (null != impl) impl.clearPlane();
        }
    }
}

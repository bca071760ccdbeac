/*
 * Keeps a persistent list of flight records and aggregate statistics over them. The single
 * instance loads a JSON array from SharedPreferences in init. addOrUpdate inserts or replaces an
 * entry keyed by start time, then rewrites the whole array and recomputes the totals. LogEntry
 * builds up one flight from repeated samples: update gathers drone height, distance and speed
 * peaks plus active time, and setPhoneSample records phone position and locality. init must run
 * before anything persists, since load and save both return -1 without preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CoordinateUtils.GeoPoint;

public class LogStore {

    public static final String TAG = "FlyLog";
    /**
     * Names both the SharedPreferences file and the string key inside it that holds the JSON array
     * of entries.
     */
    public static final String PREFS_KEY = "FlyLog";

    private static final LogStore INSTANCE = new LogStore();

    /**
     * One flight record. Times are epoch milliseconds from System.currentTimeMillis; through
     * update, high, distance and speed hold the largest values seen, not the latest ones.
     */
    public static class LogEntry {

        public static final String KEY_NAME     = "Name";
        public static final String KEY_LOCALITY = "Locality";
        // 开始和结束时间戳 ms
        public static final String KEY_START_TIME = "StTMs";
        public static final String KEY_END_TIME   = "EnTMs";
        public static final String KEY_DURATION   = "DurMs";
        public static final String KEY_PHONE = "Phone";
        public static final String KEY_DRONE = "Drone";
        public static final String KEY_HIGH = "High";
        public static final String KEY_DISTANCE = "Distance";
        public static final String KEY_SPEED = "Speed";
        public static final String KEY_LAT      = "Lat";
        public static final String KEY_LON      = "Lon";

        private String name = null;
        private String locality = null;
        private long   startTime = 0;
        private long   endTime   = 0;
        private long   durationMs = 0;

        public double  high = 0;
        public double  distance = 0;
        public double  speed = 0;

        private final GeoPoint phoneLocation = new GeoPoint();
        public  final GeoPoint droneLocation = new GeoPoint();

        /**
         * active turns true at the first sample update records, and it gates both duration
         * accumulation and periodic logging; neither it nor lastDurationMs is copied by copyFrom
         * or stored in JSON.
         */
        private boolean active = false;
        private long lastDurationMs = 0;

        public LogEntry() {

        }

        public LogEntry( LogEntry entry) {
            copyFrom(entry);
        }

        public LogEntry(long startTimeMs) {
            this.startTime = startTimeMs;
        }

        public LogEntry(String jsonString) {
            fromJsonString(jsonString);
        }


        /**
         * Feeds one drone sample. Returns true when the sample was recorded into this entry, and
         * false when it was only logged at debug level.
         */
        public boolean update( Context appCtx,
                          double droneLat, double droneLon,
                          double height, double diatance, double speed) {
            long nowMillis = System.currentTimeMillis();

            // 两次采样间隔小于2秒时累计时长
            if ( active && endTime != 0 && (nowMillis - endTime < 2 * 1000) ) {
                durationMs += nowMillis - endTime;
            }
            endTime = nowMillis;

            // The name is fetched from LxUtil.getWifiSsid once and then kept; a null context
            // leaves it null for a later call to fill.
            if ( name == null && appCtx != null) {
                name = LxUtil.getWifiSsid( appCtx);
            }

            // 时长每增加1s以上记录一次
            boolean emitLog = active && (durationMs - lastDurationMs > 1000);
            if ( emitLog) {
                lastDurationMs = durationMs;
            }

            // Distance from the previously stored drone position to the new one, as computed by
            // CoordinateUtils.distance.
            double deltaDistance = CoordinateUtils.distance( droneLocation, new GeoPoint(droneLat, droneLon));
            // 记录是否需要添加到 LOG 集合
            boolean emitSend = height > 0 &&
                    ( ( high > 0 && distance > 0 && deltaDistance > 1) ||
                      (height > high) || (diatance > distance) || (speed > this.speed) );

            if ( !emitSend && !emitLog) {
                Logger.debug( LogStore.TAG, "日志[%d] %-15s Ds:%-4.2f  Mh:%5.2f/%-5.2f  Mds:%5.2f/%-5.2f Msp:%4.2f/%-4.2f  DurMs:%-5d",
                        emitLog ? 1 : 0,
                        name != null ? name : "null",
                        deltaDistance,
                        height, high,
                        diatance, distance,
                        speed, this.speed,
                        durationMs);
                return false;
            }

            active = true;
            Logger.info(LogStore.TAG, "日志[%d] %-15s Ds:%-4.2f  Mh:%5.2f/%-5.2f  Mds:%5.2f/%-5.2f Msp:%4.2f/%-4.2f  DurMs:%-5d",
                    emitLog ? 1 : 0,
                    name != null ? name : "null",
                    deltaDistance,
                    height, high,
                    diatance, distance,
                    speed, this.speed,
                    durationMs);

            // The position always takes the new sample while the three measures keep their peaks,
            // so a lower reading never shrinks them.
            setDroneSample( droneLat, droneLon,
                    Math.max( height, high),
                    Math.max( diatance, distance),
                    Math.max( this.speed, speed));

            return true;
        }

        // 重置数据
        public void reset() {
            active = false;
            startTime = 0;
            endTime   = 0;
            durationMs = 0;
            lastDurationMs = 0;

            high = 0;
            distance = 0;
            speed = 0;

            droneLocation.set(0, 0);
            phoneLocation.set(0, 0);
        }
        public GeoPoint getDroneLocation() {
            return droneLocation;
        }
        /**
         * Phone and drone positions nest as objects with Lat and Lon keys; any exception while
         * building yields null.
         */
        public String toJson() {
            try {
                JSONObject phone = new JSONObject();
                phone.put(KEY_LAT, phoneLocation.latitude);
                phone.put(KEY_LON, phoneLocation.longitude);

                JSONObject drone = new JSONObject();
                drone.put(KEY_LAT, droneLocation.latitude);
                drone.put(KEY_LON, droneLocation.longitude);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_NAME,     name);
                jsonObject.put(KEY_LOCALITY, locality);
                jsonObject.put(KEY_START_TIME, startTime);
                jsonObject.put(KEY_END_TIME,   endTime);
                jsonObject.put(KEY_DURATION,   durationMs);

                jsonObject.put(KEY_PHONE,      phone);
                jsonObject.put(KEY_DRONE,      drone);

                jsonObject.put(KEY_HIGH,       high);
                jsonObject.put(KEY_DISTANCE,   distance);
                jsonObject.put(KEY_SPEED,      speed);

                return jsonObject.toString();
            } catch (Exception e) {
                return null;
            }
        }

        public GeoPoint getPhoneLocation() {
            return phoneLocation;
        }
        public static long getDuration(LogEntry entry) {
            return entry.durationMs;
        }
        public static String getName(LogEntry entry) {
            return entry.name;
        }
        public static String getLocality(LogEntry entry) {
            return entry.locality;
        }
        public long    getStartTime() { return startTime; }
        public static long getStartTime( LogEntry entry) { return entry.startTime; }
        /**
         * An entry counts only with positive height and distance, a non-empty drone position and a
         * non-zero start time; addOrUpdate and findEntry reject anything else.
         */
        public boolean isInvalid() {
            return high <= 0 || distance <= 0 || droneLocation.isEmpty() || startTime == 0;
        }
        public void setDroneSample( double lat, double lon, double height, double distance, double speed) {
            this.high = height;
            this.distance = distance;
            this.speed = speed;
            droneLocation.set( lat, lon);
        }
        public void setDroneSampleAt( GeoPoint geoPoint, double height, double distance, double speed) {
            this.high = height;
            this.distance = distance;
            this.speed = speed;
            droneLocation.copyFrom( geoPoint);
        }

        /**
         * Copies the stored fields only; active and lastDurationMs keep this object's own values.
         */
        public void copyFrom( LogEntry another) {
            this.startTime = another.startTime;
            this.endTime   = another.endTime;
            this.durationMs = another.durationMs;

            this.high      = another.high;
            this.distance  = another.distance;
            this.speed     = another.speed;

            this.locality = another.locality;
            this.name = another.name;

            this.phoneLocation.copyFrom( another.phoneLocation);
            this.droneLocation.copyFrom( another.droneLocation);
        }
        /**
         * Returns -1 for a null or empty string, -2 when the text is not a JSON object, and
         * otherwise the result of readFromJson.
         */
        public int fromJsonString(String jsonStr) {
            if ( TextUtils.isEmpty( jsonStr) ) return -1;

            try {
                return readFromJson( new JSONObject( jsonStr));
            } catch (Exception e) {

            }
            return -2;
        }
        /**
         * Missing keys fall back to null or 0, so a partial object still returns 0. A value of the
         * wrong type returns -2, after fields read before it have already been overwritten.
         */
        public int readFromJson( JSONObject jsonObject) {
            if ( jsonObject == null) return -1;

            try {
                this.name = jsonObject.has(KEY_NAME) ? jsonObject.getString(KEY_NAME) : null;
                this.locality = jsonObject.has(KEY_LOCALITY) ? jsonObject.getString(KEY_LOCALITY) : null;

                this.startTime  = jsonObject.has(KEY_START_TIME) ? jsonObject.getLong(KEY_START_TIME) : 0;
                this.endTime    = jsonObject.has(KEY_END_TIME) ? jsonObject.getLong(KEY_END_TIME) : 0;
                this.durationMs = jsonObject.has(KEY_DURATION) ? jsonObject.getLong(KEY_DURATION) : 0;

                this.high     = jsonObject.has(KEY_HIGH) ? jsonObject.getDouble(KEY_HIGH) : 0;
                this.distance = jsonObject.has(KEY_DISTANCE) ? jsonObject.getDouble(KEY_DISTANCE) : 0;
                this.speed    = jsonObject.has(KEY_SPEED) ? jsonObject.getDouble(KEY_SPEED) : 0;

                JSONObject phone = jsonObject.has(KEY_PHONE) ? jsonObject.getJSONObject(KEY_PHONE) : null;
                JSONObject drone = jsonObject.has(KEY_DRONE) ? jsonObject.getJSONObject(KEY_DRONE) : null;
                double phoneLat = phone != null && phone.has(KEY_LAT) ? phone.getDouble(KEY_LAT) : 0;
                double phoneLon = phone != null && phone.has(KEY_LON) ? phone.getDouble(KEY_LON) : 0;
                double droneLat = drone != null && drone.has(KEY_LAT) ? drone.getDouble(KEY_LAT) : 0;
                double droneLon = drone != null && drone.has(KEY_LON) ? drone.getDouble(KEY_LON) : 0;
                this.phoneLocation.set( phoneLat, phoneLon);
                this.droneLocation.set( droneLat, droneLon);

                return 0;
            } catch (Exception e) {

            }

            return -2;
        }

        public void setPhoneSample( double lat, double lon, String locality) {
            // Locality is set only while still empty, so the first non-empty value supplied wins;
            // the phone position is replaced on every call.
            if ( TextUtils.isEmpty( this.locality)) {
                this.locality = locality;
            }
            phoneLocation.set( lat, lon);
        }

        public void setPhoneSampleAt( GeoPoint geoPoint, String locality) {
            if ( TextUtils.isEmpty( this.locality)) {
                this.locality = locality;
            }
            phoneLocation.copyFrom( geoPoint);
        }

        public void setStartTime(long startTime) { this.startTime = startTime; }

        @Override
        public String toString() {
            return String.format( Locale.ENGLISH, "日期时间:%s  时长(ms):%-8d 高度:%-5.2f  距离:%-5.2f  速度:%-4.2f  经纬度{手机:%s  飞机:%s}  %s %s",
                    LxUtil.formatTime( null, startTime),
                    durationMs,
                    high, distance, speed,
                    phoneLocation.toString(), droneLocation.toString(),
                    name, locality);
        }
    }

    /**
     * Distinct non-empty localities and names across all entries, counted as 1 when entries exist
     * but none has a value.
     */
    private int localityCount = 0;
    private int nameCount     = 0;

    /**
     * Totals are recomputed from the whole list on every load and save; the three maxima are only
     * ever raised by updateMaxima and never lowered.
     */
    private long   totalDurationMs = 0;
    private double maxHeight = 0;
    private double maxDistance = 0;
    private double totalDistance = 0;
    private double maxSpeed     = 0;

    private Context appCtx = null;
    private SharedPreferences prefs = null;
    private final List<LogEntry> entries = new ArrayList<>();

    private LogStore() {

    }
    /**
     * Replaces the in-memory list with the parsed entries, skipping objects that fail
     * readFromJson. Returns -1 before init, -2 if the stored string or an element is not valid
     * JSON, and otherwise 0.
     */
    private int loadEntries() {
        if ( prefs == null) return -1;
        try {
            JSONArray jsonArray = new JSONArray( prefs.getString( PREFS_KEY, "[]"));

            synchronized (entries) {
                List<String> names = new ArrayList<>();
                List<String> localities = new ArrayList<>();

                entries.clear();
                boolean isAddResult = false;
                long totalDuration = 0;
                double totalDistance = 0;

                for( int i = 0; i < jsonArray.length(); ++ i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    LogEntry entry = new LogEntry();
                    if ( entry.readFromJson( jsonObject) == 0) {
                        updateMaxima(entry);

                        totalDuration += LogEntry.getDuration(entry);
                        // Adds each entry's stored distance, which update keeps as that flight's
                        // peak.
                        totalDistance += entry.distance;

                        if ( !TextUtils.isEmpty( LogEntry.getName(entry)) && !names.contains( LogEntry.getName(entry))) {
                            names.add( LogEntry.getName(entry));
                        }
                        if ( !TextUtils.isEmpty( LogEntry.getLocality( entry)) && !localities.contains( LogEntry.getLocality(entry))) {
                            localities.add( LogEntry.getLocality(entry));
                        }

                        entries.add(entry);

                        isAddResult = true;
                    }
                }// for

                // For example, three entries with no names give nameCount 1, names A, A, B give 2,
                // and an empty list gives 0.
                this.localityCount = localities.size() > 0 ? localities.size() : isAddResult ? 1 : 0;
                this.nameCount     = names.size() > 0 ? names.size() : isAddResult ? 1 : 0;

                this.totalDurationMs = totalDuration;
                this.totalDistance   = totalDistance;
            }

            Logger.info( LogStore.TAG, "LogList 加载:%s", toString());

            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -2;
    }

    /**
     * Rewrites the whole stored array from the list and refreshes counts and totals the same way
     * loadEntries does. Returns -1 before init, -2 on an exception, and otherwise 0 once the write
     * is attempted; commit's result is only logged.
     */
    private int saveEntries() {
        if ( prefs == null) return -1;

        try {
            synchronized (entries) {
                List<String> names = new ArrayList<>();
                List<String> localities = new ArrayList<>();

                long totalDuration = 0;
                double totalDistance = 0;
                JSONArray jsonArray = new JSONArray();

                boolean isAddResult = false;
                for( LogEntry entry: entries) {
                    totalDuration += LogEntry.getDuration(entry);
                    totalDistance += entry.distance;

                    if ( !TextUtils.isEmpty( LogEntry.getName(entry)) && !names.contains( LogEntry.getName(entry))) {
                        names.add( LogEntry.getName(entry));
                    }
                    if ( !TextUtils.isEmpty( LogEntry.getLocality( entry)) && !localities.contains( LogEntry.getLocality(entry))) {
                        localities.add( LogEntry.getLocality(entry));
                    }

                    // Each entry goes through its JSON string to become an array element.
                    jsonArray.put( new JSONObject(entry.toJson()));

                    isAddResult = true;
                }// for

                this.localityCount = localities.size() > 0 ? localities.size() : isAddResult ? 1 : 0;
                this.nameCount     = names.size() > 0 ? names.size() : isAddResult ? 1 : 0;

                this.totalDurationMs = totalDuration;
                this.totalDistance   = totalDistance;

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString( PREFS_KEY, jsonArray.toString());

                // commit writes synchronously on the calling thread while the entries lock is
                // still held.
                boolean result = editor.commit();
                Logger.info( LogStore.TAG, "LogList 保存:%d  %s", result ? 1 : -1, jsonArray.toString());
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -2;
    }

    public static LogStore getInstance() {
        return INSTANCE;
    }

    private void updateMaxima( LogEntry entry) {
        if ( entry == null) return;

        if ( entry.high > maxHeight) maxHeight = entry.high;
        if ( entry.distance > maxDistance) maxDistance = entry.distance;
        if ( entry.speed > maxSpeed) maxSpeed = entry.speed;
    }

    /**
     * Matches on start time alone and returns the first stored entry with that value; a null or
     * invalid probe returns null.
     */
    public LogEntry findEntry( LogEntry logEntry) {
        if ( logEntry == null || logEntry.isInvalid()) return null;

        for( LogEntry entry: entries) {
            if ( LogEntry.getStartTime(entry) == LogEntry.getStartTime( logEntry)) {
                return entry;
            }
        }

        return null;
    }

    public int getNameCount() {
        return nameCount;
    }

    /**
     * Returns the live list itself, so changes made through it skip saving and the aggregates.
     */
    public List<LogEntry> getEntries() { return entries; }

    /**
     * Keeps the application context and its private preferences, then loads the stored entries; a
     * null context does nothing.
     */
    public void init( Context context) {
        if ( context == null) return;

        appCtx = context.getApplicationContext();
        prefs = appCtx.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        loadEntries();
    }

    public int getLocalityCount() {
        return localityCount;
    }

    public double getMaxDistance() {
        return maxDistance;
    }

    public double getMaxHeight() {
        return maxHeight;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }
    public int getEntryCount() { return entries.size(); }

    public double getTotalDistance() {
        return totalDistance;
    }

    public long getTotalDuration() {
        return totalDurationMs;
    }

    /**
     * Returns -1 for a null or invalid entry. A new start time appends the given object itself,
     * while a known one copies its fields into the stored entry. Either way the maxima may rise
     * and the full list is saved again, and the method returns 0 whatever saveEntries returns.
     */
    public int addOrUpdate( LogEntry entry) {
        if ( entry == null || entry.isInvalid()) return -1;

        synchronized (entries) {
            LogEntry oldEntry = findEntry( entry);
            if (oldEntry == null) {
                entries.add(entry);
            } else {
                oldEntry.copyFrom(entry);
            }

            updateMaxima( entry);

            String msg = "update 数据: ";
            msg += oldEntry == null ? ("添加:" + entry.toString()) : ("更新:" + oldEntry.toString());

            saveEntries();

            return 0;
        }
    }

    @Override
    public String toString() {
        // Locks the list so code that also takes this lock cannot change it mid-listing.
        synchronized (entries) {
            StringBuilder builder = new StringBuilder();
            builder.append( "LogList size:" + entries.size() + " ------------------------------------------------\n");
            for( LogEntry entry: entries) {
                builder.append( entry.toString() + "\n");
            }

            return builder.toString();
        }
    }

}

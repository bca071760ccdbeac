package unnamed;

import java.util.Locale;

/**
 * Positions on the earth: GeoPoint (latitude and longitude in degrees) and the distance between
 * two of them.
 */
public class CoordinateUtils {
    private static final double EARTH_RADIUS_M = 6371000.0;

    public static class GeoPoint {
        public double latitude;
        public double longitude;

        public GeoPoint() {
        }

        public GeoPoint(double latitude, double longitude) {
            set(latitude, longitude);
        }

        /** A position from its text form ("22.5431", "113.9585"). */
        public GeoPoint(String latitude, String longitude) {
            this(toDouble(latitude), toDouble(longitude));
        }

        public void set(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public void copyFrom(GeoPoint other) {
            set(other.latitude, other.longitude);
        }

        /** No position yet (0, 0). */
        public boolean isEmpty() {
            return latitude == 0 && longitude == 0;
        }

        public boolean isOutOfRange() {
            return Math.abs(latitude) > 90 || Math.abs(longitude) > 180;
        }

        /** A position that can be sent: set and within range. */
        public boolean isValid() {
            return !isEmpty() && !isOutOfRange();
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "%.7f,%.7f", latitude, longitude);
        }
    }

    /** A coordinate's text as degrees: 0 (no position) for no text or text that is no number. */
    public static double toDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // GCJ-02, the offset coordinates that maps inside mainland China use, computed from WGS-84
    private static final double GCJ_A = 6378245.0, GCJ_EE = 0.00669342162296594323;

    private static double offsetLat(double x, double y) {
        double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        r += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return r;
    }

    private static double offsetLon(double x, double y) {
        double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        r += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return r;
    }

    /** A GPS (WGS-84) position as the map draws it: shifted to GCJ-02 inside China. */
    public static GeoPoint convertFromMap(GeoPoint gps) {
        if (ConfigStore.isOverseas(gps.latitude, gps.longitude)) return new GeoPoint(gps.latitude, gps.longitude);
        double dLat = offsetLat(gps.longitude - 105.0, gps.latitude - 35.0);
        double dLon = offsetLon(gps.longitude - 105.0, gps.latitude - 35.0);
        double rad = Math.toRadians(gps.latitude);
        double magic = 1 - GCJ_EE * Math.sin(rad) * Math.sin(rad);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((GCJ_A * (1 - GCJ_EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (GCJ_A / sqrtMagic * Math.cos(rad) * Math.PI);
        return new GeoPoint(gps.latitude + dLat, gps.longitude + dLon);
    }

    /** A position on the map back to GPS (WGS-84): the inverse of convertFromMap. */
    public static GeoPoint convertToMap(GeoPoint map) {
        GeoPoint gps = new GeoPoint(map.latitude, map.longitude);
        for (int i = 0; i < 5; i++) {
            GeoPoint shifted = convertFromMap(gps);
            gps.set(gps.latitude + map.latitude - shifted.latitude, gps.longitude + map.longitude - shifted.longitude);
        }
        return gps;
    }

    /** The great-circle distance in metres. */
    public static double distance(GeoPoint a, GeoPoint b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}

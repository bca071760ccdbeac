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

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "%.7f,%.7f", latitude, longitude);
        }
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

package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Facts about the phone's location that the map and the flight commands check: whether a
 * location service is on, whether the app may use it, and whether a position is outside
 * mainland China (where maps use GPS coordinates as they are).
 */
public class ConfigStore {
    private static final ConfigStore INSTANCE = new ConfigStore();

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager m = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return m != null && (m.isProviderEnabled(LocationManager.GPS_PROVIDER) || m.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isLocationGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Outside mainland China's bounding box (Hong Kong, Macau and Taiwan count as outside). */
    public static boolean isOverseas(double lat, double lon) {
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) return true;
        boolean hongKongMacau = lat > 22.1 && lat < 22.6 && lon > 113.5 && lon < 114.5;
        boolean taiwan = lat > 21.8 && lat < 25.4 && lon > 119.9 && lon < 122.1;
        return hongKongMacau || taiwan;
    }
}

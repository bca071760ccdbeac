package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' fused locations: they come from Android's LocationManager
 * (GPS, then network), which the host sets.
 */
public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    @SuppressLint("MissingPermission")
    public static class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
        }

        public Location getLastLocation(GoogleApiClient client) {
            LocationManager m = manager(client);
            Location gps = m.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : m.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        public LocationAvailability getLocationAvailability(GoogleApiClient client) {
            return new LocationAvailability(getLastLocation(client) != null);
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            android.location.LocationListener l = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            listeners.put(listener, l);
            // Only the GPS provider is asked, with the request's interval and no minimum distance.
            // The fastest interval and the priority play no part, unlike the fused provider, which
            // mixes several sources.
            manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, l, Looper.getMainLooper());
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener l = listeners.remove(listener);
            if (l != null) manager(client).removeUpdates(l);
        }
    }
}

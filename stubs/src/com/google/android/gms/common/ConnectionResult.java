package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (a separate app on a phone, absent here): why a connection
 * to it failed.
 */
public class ConnectionResult {
}

package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services: names a service a GoogleApiClient connects to.
 */
public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}

package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google's map library: screen pixels to positions and back, in the Web Mercator
 * projection (256 px world at zoom 0), the camera's target in the centre of the view.
 */
public final class Projection {
    private final LatLng target;
    private final double scale;
    private final int width, height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        this.scale = 256 * Math.pow(2, zoom);
        this.width = width;
        this.height = height;
    }

    private double x(double lng) {
        return (lng + 180) / 360 * scale;
    }

    private double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * scale;
    }

    public Point toScreenLocation(LatLng p) {
        return new Point((int) Math.round(x(p.longitude) - x(target.longitude) + width / 2.0),
                (int) Math.round(y(p.latitude) - y(target.latitude) + height / 2.0));
    }

    public LatLng fromScreenLocation(Point p) {
        double wx = x(target.longitude) + p.x - width / 2.0;
        double wy = y(target.latitude) + p.y - height / 2.0;
        double lng = wx / scale * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / scale))));
        return new LatLng(lat, lng);
    }
}

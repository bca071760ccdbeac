/*
 * Draws the map's shapes over a flat colour, with no tiles and no pan or zoom gestures; unlike
 * Google's MapView, the lifecycle calls here do nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * Stand-in for Google's MapView (Google Play services is absent here): getMapAsync hands over a
 * GoogleMap once the view is created; the view draws the map's lines, circles and markers over a
 * plain background, and a tap is a map click.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        map = new GoogleMap(this);
        setWillNotDraw(false);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public void onCreate(Bundle state) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle state) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every finger lift counts as a map click, even at the end of a drag.
        if (event.getAction() == MotionEvent.ACTION_UP) map.click((int) event.getX(), (int) event.getY());
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? 0xFFE8E4D8 : 0xFF50604A);
        Projection proj = map.getProjection();
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.polylines) {
            paint.setColor(line.color);
            paint.setStrokeWidth(line.width);
            Point last = null;
            for (LatLng p : line.getPoints()) {
                Point s = proj.toScreenLocation(p);
                if (last != null) canvas.drawLine(last.x, last.y, s.x, s.y, paint);
                last = s;
            }
        }
        for (Circle c : map.circles) {
            Point s = proj.toScreenLocation(c.getCenter());
            double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(c.getCenter().latitude)) / Math.pow(2, map.getCameraPosition().zoom);
            // Only the fill is drawn; unlike Google's circles, there is no stroke.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(c.fillColor);
            canvas.drawCircle(s.x, s.y, (float) (c.getRadius() / metresPerPixel), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker m : map.markers) {
            Point s = proj.toScreenLocation(m.getPosition());
            Bitmap icon = m.icon == null ? null
                    : m.icon.bitmap != null ? m.icon.bitmap : BitmapFactory.decodeResource(getResources(), m.icon.resId);
            if (icon != null) {
                canvas.save();
                canvas.rotate(m.getRotation(), s.x, s.y);
                // Icons are centred on the position, not anchored bottom-centre as Google's
                // markers are by default.
                canvas.drawBitmap(icon, s.x - icon.getWidth() / 2f, s.y - icon.getHeight() / 2f, null);
                canvas.restore();
            } else {
                // A marker without an icon is a red dot here, not Google's default pin.
                paint.setColor(Color.RED);
                canvas.drawCircle(s.x, s.y, 12, paint);
            }
        }
        if (map.myLocation != null) {
            Point s = proj.toScreenLocation(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(s.x, s.y, 10, paint);
        }
    }
}

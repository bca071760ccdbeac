package com.github.pengrad.mapscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.Locale;

/**
 * Stand-in for the map scale bar library (not served by any registry): a bar of a round length
 * in metres for the map's zoom at a latitude (Web Mercator, 256 px world at zoom 0).
 */
public class MapScaleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float barPixels = 0;
    private String label = "";

    public MapScaleView(Context context) {
        super(context);
        paint.setColor(0xFF333333);
        paint.setStrokeWidth(3);
    }

    public void updateScale(float zoom, double latitude) {
        double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(latitude)) / Math.pow(2, zoom);
        double maxMetres = metresPerPixel * Math.max(1, getWidth() > 0 ? getWidth() : 200);
        double metres = Math.pow(10, Math.floor(Math.log10(maxMetres)));
        if (metres * 5 <= maxMetres) metres *= 5;
        else if (metres * 2 <= maxMetres) metres *= 2;
        barPixels = (float) (metres / metresPerPixel);
        label = metres >= 1000 ? String.format(Locale.ENGLISH, "%.0f km", metres / 1000) : String.format(Locale.ENGLISH, "%.0f m", metres);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() - 4;
        canvas.drawLine(0, y, barPixels, y, paint);
        paint.setTextSize(getHeight() * 0.5f);
        canvas.drawText(label, 0, y - 6, paint);
    }
}

package com.github.pengrad.mapscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.Locale;

import unnamed.LabelLineRenderer;
import unnamed.ScaleLabel;
import unnamed.ScaleLabels;

/**
 * Stand-in for the map scale bar library (not served by any registry): a bar of a round length
 * in metres for the map's zoom at a latitude (Web Mercator, 256 px world at zoom 0), drawn by the
 * app's LabelLineRenderer.
 */
public class MapScaleView extends View {
    private final LabelLineRenderer renderer = new LabelLineRenderer(0xFF333333, 24, 3, 1, true, false);
    private ScaleLabels labels = null;

    public MapScaleView(Context context) {
        super(context);
    }

    public void updateScale(float zoom, double latitude) {
        double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(latitude)) / Math.pow(2, zoom);
        double maxMetres = metresPerPixel * Math.max(1, getWidth() > 0 ? getWidth() : 200);
        double metres = Math.pow(10, Math.floor(Math.log10(maxMetres)));
        if (metres * 5 <= maxMetres) metres *= 5;
        else if (metres * 2 <= maxMetres) metres *= 2;
        String label = metres >= 1000 ? String.format(Locale.ENGLISH, "%.0f km", metres / 1000) : String.format(Locale.ENGLISH, "%.0f m", metres);
        labels = new ScaleLabels(new ScaleLabel(label, (float) (metres / metresPerPixel)), null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        renderer.draw(canvas, labels);
    }
}

package unnamed;

import android.graphics.Canvas;

/**
 * Draws over the page a PDF view shows: the canvas, the page's size and its number (from 1).
 */
public interface OverlayDrawer {
    void drawOverlay(Canvas canvas, float width, float height, int page);
}

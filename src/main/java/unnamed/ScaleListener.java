package unnamed;

import android.view.MotionEvent;

/** Reads a two-finger scale gesture from a view's touch events (ScaleGestureHandler). */
public interface ScaleListener {
    boolean isScaling();

    void setScaling(boolean scaling);

    boolean onTouchEvent(MotionEvent event);
}

/*
 * Turns horizontal finger drags into a value between minValue and maxValue and reports it to an
 * optional listener. onTouchEvent shifts currentValue by the distance the finger moved since the
 * last event, scaled so a drag across the full view width spans the whole range. setLayoutParams
 * and onSizeChanged keep the width used for that scaling.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xdrone.app.R;

public class lgTouchView extends FrameLayout {

    /**
     * Called with the new value and touchState: 1 for down, 2 for move, 3 for up; other actions
     * such as cancel set state 0 and are not reported.
     */
    public interface OnValueChangeListener {
        void onValueChanged(float value, int state);
    }

    public OnValueChangeListener listener = null;
    public boolean touchEnabled = true;
    public int touchState = 0;
    public float maxValue = 1.0f;
    public float minValue = 0;
    public float currentValue = 0;

    /**
     * Pixel width that maps to the whole value range; stays 0 until layout params or a size change
     * supply it.
     */
    private float viewWidth = 0;
    private float viewHeight = 0;
    private FrameLayout touchLayout = null;
    private float lastX = 0;

    public lgTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.view_touch, this, true);
        touchLayout = rootView.findViewById(R.id.View_TouchLayout);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (touchEnabled == false) {
            // A disabled view still consumes the gesture, so touches do not fall through to views
            // underneath.
            return  true;
        }


        float x = event.getX();
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                touchState = 1;
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
                touchState = 3;
                break;
            case MotionEvent.ACTION_MOVE: {
                touchState = 2;
                // Value to pixel offset, add the finger movement, then back to a value. Example:
                // range 0..1, width 200, value 0.5 gives offset 100; a 20-pixel move makes 120,
                // which maps back to 0.6.
                float ofset = (currentValue-minValue) / (maxValue-minValue) * viewWidth;
                float dx = x - lastX;
                ofset += dx;
                ofset /= viewWidth;
                ofset *= (maxValue-minValue);
                ofset += minValue;
                currentValue = ofset;
                // Clamping keeps the value in range when the finger runs past either edge of the
                // view.
                if (currentValue < minValue) currentValue = minValue;
                else if (currentValue > maxValue) currentValue = maxValue;
                // Storing the position makes the next move add only the new movement, not the
                // distance since the press.
                lastX = x;
            }
            break;
            default:
                touchState = 0;
                break;
        }

        if (listener != null && touchState > 0) {
            listener.onValueChanged(currentValue, touchState);
        }

        return  true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width >= 0 && params.height >= 0) {
            viewWidth = params.width;
            viewHeight = params.height;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }
}

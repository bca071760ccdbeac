/*
 * A horizontal spring slider inflated from a layout resource. Dragging maps the finger's x
 * position into the configured range and moves the thumb, and releasing snaps back to the
 * midpoint. Every setValue reports Direction.Down to the listener, whether it comes from a drag, a
 * range change or a layout change.
 */
package com.almeDor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xdrone.app.R;

import unnamed.LxUtil;

public class lxPtzSlider1 extends FrameLayout{
    private static final String TAG = "lxPtzSlider1";
    private Context context = null;
    private View rootView = null;
    private FrameLayout bgView = null, thumbView = null;

    public enum Direction{ Down, Up }; ;

    public interface Listener {
        void onValueChanged(lxPtzSlider1 ui, Direction coefficient);
    }
    public Listener listener = null;

    public float totalWidth = 0, thumbWidth = 40, height = 40;
    /**
     * After setRange, maxValue holds the smaller bound and minValue the larger; the defaults give
     * a range of 0 to 1 starting at 0.5.
     */
    private float minValue = 1, maxValue = 0, value = 0.5f;
    public boolean enabled = true;
    private float trackStart = 0, trackEnd = 0;

    public lxPtzSlider1(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.lx_ptzslder, this, true);
        bgView     = (FrameLayout) rootView.findViewById(R.id.lxPtzSliderBgView);
        thumbView  = (FrameLayout) rootView.findViewById(R.id.lxPtzSliderThView);
    }

    public boolean isSliderEnabled() {
        return enabled;
    }

    /**
     * The argument order does not matter. The current value is re-clamped, which also moves the
     * thumb and notifies the listener.
     */
    public void setRange(float from, float to) {
        maxValue = Math.min(from, to);
        minValue = Math.max(from, to);
        setValue(value);
    }

    public float getMidValue() {
        return maxValue + (minValue - maxValue) / 2;
    }

    /**
     * Returns 0 at the smaller bound and 1 at the larger.
     */
    public float getPercent() {
        return (value - maxValue) / (minValue - maxValue);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        if (!enabled)
            return false;

        // Subtracting half the thumb width centres the thumb under the finger rather than aligning
        // its left edge.
        float nv = event.getX() - bgView.getLeft() - thumbWidth / 2;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press alone changes nothing; the value follows only moves.
                break;
            case MotionEvent.ACTION_MOVE:

                // The offset is normalised over the thumb's travel. With a width of 300 and a
                // height of 80, the thumb is 32 and the travel 268, so x = 150 gives 134 / 268 =
                // 0.5.
                nv = nv / (totalWidth - thumbWidth);
                setValue(maxValue + nv * (minValue - maxValue));

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release or cancel always returns the thumb to the middle of the range.
                setValue(getMidValue());
                break;

        }
        return true;
    }

    public void setEnable(boolean s) {
        enabled = s;
        this.setAlpha(enabled ? 1.0f : 0.3f);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) return;

        this.totalWidth = params.width;
        // The thumb width is 32/80 of the height, so an 80 px tall slider has a 32 px thumb.
        this.thumbWidth = 32f * params.height / 80f;
        this.height = params.height;

        LxUtil.setFrameLayoutMargins(0, 0, this.totalWidth, height, bgView);
        setValue(value);
    }

    public void setValue(float coff) {

        // Clamps out-of-range input to the nearer bound, so dragging past either end pins the
        // thumb there.
        if (coff <= maxValue) {
            coff = maxValue;
        } else if (coff >= minValue) {
            coff = minValue;
        }

        value = coff;
        // The thumb's left edge is its travel distance times the fraction from getPercent.
        LxUtil.setFrameLayoutMargins((totalWidth - thumbWidth) * getPercent(),  0, thumbWidth, height,thumbView);

        // The listener fires on every call, even when the value has not changed.
        if (listener != null) {
            listener.onValueChanged(this, Direction.Down);
        }
    }

    public lxPtzSlider1(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxPtzSlider1(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}

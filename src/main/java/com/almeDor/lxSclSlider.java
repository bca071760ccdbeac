/*
 * A horizontal slider made of a square button on the left, a track to its right, a thumb, and a
 * value label on the bottom edge that follows the thumb. Dragging turns the touch x into a
 * fraction of the track. setValue then snaps that fraction down to a whole displayed value before
 * moving the thumb and label. The displayed scale is the internal minValue..maxValue value mapped
 * by (v - 1) * 10 + 1. Geometry fields are set in setLayoutParams and read by onTouchEvent and
 * setValue, so a setValue call before layout uses the field defaults.
 */
package com.almeDor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xdrone.app.R;

import java.util.Locale;

import unnamed.LxUtil;

public class lxSclSlider extends FrameLayout implements android.view.View.OnClickListener {
    public interface OnSclSliderActionListener {
        void onAction(lxSclSlider view, SclSliderAction action);
    }

    public enum SclSliderAction {
        Down, Move, Up, Click
    }

    @SuppressWarnings("FieldCanBeLocal")
    private static final String TAG = "lxSclSlider";

    private Context context = null;
    private View rootView = null;
    private FrameLayout bgView = null;
    private FrameLayout thumbView = null;
    private lxBtn button = null;
    private TextView valueText = null;

    /**
     * Receives Down, Move and Up from touches and Click from the side button.
     */
    public OnSclSliderActionListener listener = null;
    /**
     * Pixel width of the track, which is the view width minus the square button; 0 until
     * setLayoutParams runs.
     */
    public float trackLength = 0.0F;
    public float thumbWidth = 40.0F;
    public float viewHeight = 40.0F;
    public float textWidth = 40.0F;
    public float textHeight = 15.0F;
    private float maxValue = 5.9F;
    private float minValue = 1.0F;

    /**
     * Holds the snapped fraction, not the raw touch fraction.
     */
    private float percent = 0.0F;
    public boolean enabled = true;
    private float spare1 = 0.0F;
    private float spare2 = 0.0F;

    public lxSclSlider(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxSclSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxSclSlider(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflated into this view; the lookups below rely on these ids existing in that layout.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.lx_sclslder, this, true);
        this.bgView = this.rootView.findViewById(R.id.lxSclSliderBgView);
        this.thumbView = this.rootView.findViewById(R.id.lxSclSliderThView);
        this.button = this.rootView.findViewById(R.id.lxSclSliderBtn);
        this.valueText = this.rootView.findViewById(R.id.lxSclSliderText);
        this.button.setOnClickListener(this);
        this.button.updateSelection(false, R.mipmap.scl_slider_lbtn_nor, R.mipmap.scl_slider_lbtn_sel);
    }

    public float valueToPercent(float value) {
        float val = (value - 1.0F) / 10.0F + 1.0F;
        return (val - this.minValue) / (this.maxValue - this.minValue);
    }

    public boolean isEnable() {
        return this.enabled;
    }

    public void setRange(float min, float max) {
        this.minValue = Math.min(min, max);
        this.maxValue = Math.max(min, max);
        this.setValue(this.percent);
    }

    /**
     * Despite its name, this takes a value on the internal minValue..maxValue scale, clamps it to
     * that range and maps it to the displayed scale, so 3.45 becomes 25.5.
     */
    public float percentToValue(float percent) {
        if (percent < this.minValue) {
            percent = this.minValue;
        } else if (percent > this.maxValue) {
            percent = this.maxValue;
        }

        return (percent - 1.0F) * 10.0F + 1.0F;
    }

    public float getPercent() {
        return this.percent;
    }

    public float getValue() {
        return this.percent * (this.maxValue - this.minValue) + this.minValue;
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // Only the side button's id fires Click; falling through into the empty default has no
        // effect.
        switch (v.getId()) {
            case R.id.lxSclSliderBtn:
                if (this.listener != null) {
                    this.listener.onAction(this, SclSliderAction.Click);
                }
            default:
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class still sees each event, even when the slider is disabled.
        super.onTouchEvent(event);
        if (!this.enabled) {
            return false;
        } else {
            // Touch position relative to the track's left edge, shifted by half a thumb so the
            // finger lands on the thumb's center.
            float x = event.getX() - (float) this.bgView.getLeft() - this.thumbWidth / 2.0F;
            // These are MotionEvent's action codes: 0 down, 1 up, 3 cancel, 2 move.
            switch (event.getAction()) {
                case 0:
                    if (this.listener != null) {
                        this.listener.onAction(this, SclSliderAction.Down);
                    }
                    break;
                case 1:
                case 3:
                    if (this.listener != null) {
                        this.listener.onAction(this, SclSliderAction.Up);
                    }
                    break;
                case 2:
                    // Only this part of the track maps to 0..1. For a 270 px track, len is 212 px,
                    // so an x of 106 gives 0.5 before clamping and snapping. The same length is
                    // used in setValue, so both must change together.
                    float len = this.trackLength - this.trackLength * 58.0F / 270.0F;
                    this.setValue(x / len);
                    if (this.listener != null) {
                        this.listener.onAction(this, SclSliderAction.Move);
                    }
            }

            // Returning true claims the gesture, so the following move and up events are delivered
            // here.
            return true;
        }
    }

    /**
     * Dims to 30 percent opacity and stops clicks on the container and the side button;
     * onTouchEvent also checks enabled.
     */
    public void setEnable(boolean enable) {
        this.enabled = enable;
        this.setAlpha(enable ? 1.0F : 0.3F);
        this.setClickable(this.enabled);
        this.button.setClickable(this.enabled);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width >= 0 && params.height >= 0) {
            float w = params.width;
            float h = params.height;
            // The button is a square of side s and the track fills the rest. For 400 x 80, s is
            // 80, the track is 320, the thumb 32 wide, and the label 34 high and 102 wide.
            float s = Math.min(w, h);
            this.trackLength = w - s;
            this.thumbWidth = h * 32.0F / 80.0F;
            this.viewHeight = h;
            this.textHeight = h * 0.425F;
            this.textWidth = this.textHeight * 3.0F;
            LxUtil.setFrameLayoutMargins(0.0F, 0.0F, s, s, this.button);
            LxUtil.setFrameLayoutMargins(s, 0.0F, this.trackLength, s, this.bgView);
            this.valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textHeight * 0.65F);
            // Re-runs setValue so the thumb and label move to the new geometry.
            this.setValue(this.percent);
        }
    }

    public void setValue(float percent) {
        if (percent <= 0.0F) {
            percent = 0.0F;
        } else if (percent >= 1.0F) {
            percent = 1.0F;
        }

        this.percent = percent;
        // Snaps to whole displayed steps. With the defaults, 0.5 gives 3.45 internally and 25.5
        // displayed, which floors to 25 and maps back to 3.4, a fraction of about 0.49.
        float curVal = this.getValue();
        float newVal = this.percentToValue(curVal);
        newVal = (float) Math.floor(newVal);
        percent = this.valueToPercent(newVal);
        this.percent = percent;
        float len = this.trackLength - this.trackLength * 58.0F / 270.0F;
        float x = len * percent;
        // Left edge that centers the label over the thumb. viewHeight is added next, which equals
        // the button's width when the height is the smaller side.
        float h = x + this.thumbWidth / 2.0F - this.textWidth / 2.0F;
        LxUtil.setFrameLayoutMargins(x, 0.0F, this.thumbWidth, this.viewHeight, this.thumbView);
        // The label sits on the bottom edge, textHeight tall.
        LxUtil.setFrameLayoutMargins(this.viewHeight + h, this.viewHeight - this.textHeight, this.textWidth, this.textHeight, this.valueText);
        float val = this.percentToValue(this.getValue());
        // Shows the floored displayed value, matching the snapped thumb position.
        this.valueText.setText(String.format(Locale.ENGLISH, "%.0f", Math.floor(val)));
    }
}

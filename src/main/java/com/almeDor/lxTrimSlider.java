/*
 * Implements a stepping trim control whose value stays within MIN_VALUE to MAX_VALUE, starts at 32
 * and is shown as value minus 32, so the label runs from -32 to 32. Each touch-down moves the
 * value one step through setValue, which clamps it, places the label and thumb and refreshes the
 * text. Sizes come only from setLayoutParams with positive pixel sizes, and the listener hears the
 * value once per gesture, on release or cancel.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.activity.basic.lxApplication;
import com.xdrone.app.R;

import java.util.Locale;

import unnamed.ViewFactory;

public class lxTrimSlider extends FrameLayout {
    public static final float MAX_VALUE = 64f;
    public static final float MIN_VALUE = 0f;
    public boolean touchEnabled = true;
    private Context context = null;
    private float paddingPx=0;
    private float trackWidth =1;
    private float trackHeight=1;
    private float thumbWidth=1;
    private float value = 32;
    private FrameLayout thumbLayout=null;
    private TextView valueText =null;

    public interface OnValueChangeListener {
        void onValueChanged(lxTrimSlider slider, float value);
    }
    public OnValueChangeListener listener = null;

    public float getValue() {
        return value;
    }

    public float getSeekPrecent() {
        return (value - MIN_VALUE) / (MAX_VALUE - MIN_VALUE);
    }

    public float getMidValue() {
        return (MAX_VALUE + MIN_VALUE) / 2.0f;
    }

    public lxTrimSlider(Context context) {
        super(context);
        initView(context);
    }


    public lxTrimSlider(Context context,  AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxTrimSlider(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context){
        this.context = context;
        View v=LayoutInflater.from(context).inflate(R.layout.lx_car_slider, this,true);
        thumbLayout=v.findViewById(R.id.sliderth_layout);
        valueText =v.findViewById(R.id.slidertext);
        // The starting value 32 makes the label read "0"; a value of 31 would read "-1".
        valueText.setText(String.format(Locale.ENGLISH,"%.0f",(value -32f)));
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        super.onTouchEvent(event);
        // The gesture is still consumed when touch is disabled, so the parent never receives it,
        // but the value stays put.
        if (!touchEnabled) return true;
        float touchX = event.getX();  // 获取触摸点的 X 坐标

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only which half is touched sets the direction: on a 400 px track a touch at
                // x=150 steps down and one at x=250 steps up; at either end setValue clamps, so
                // the step is lost but a sound still plays.
                if (touchX < trackWidth / 2) {
                    setValue(value-1);
                } else {
                    setValue(value+1);
                }
                // The cast truncates, so any value from 32 up to just below 33 picks the first
                // sound code; every other value picks the second.
                if ((int)value==32)
                    lxApplication.playSound(2,0);
                else
                    lxApplication.playSound(1,0);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Fires with the current value even when no step changed it.
                if (listener != null)
                    listener.onValueChanged(this, getValue());
                break;
        }
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        int width = params.width;   // 获取布局宽度
        int height = params.height; // 获取布局高度
        // MATCH_PARENT and WRAP_CONTENT are negative, so such params keep the old sizes. A width
        // of 1000 px gives a thumb about 6.81 px wide and a side padding of about 126.06 px.
        if (width > 0 && height > 0) {
            trackWidth = width;
            trackHeight = height;
            thumbWidth=trackWidth * 0.006814310051107325f;
            paddingPx=trackWidth * 0.12606473594548555f;

            // The label box is trackHeight/3 tall, and the text takes 0.7 of that.
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, trackHeight/3*0.7f);
            setValue(value);
        }
    }


    /**
     * Clamps x so the thumb centre stays inside the padded track, then scales its distance from
     * the left stop over the usable width: with trackWidth 1000 that width is about 741.06, and
     * x=500 gives (500-129.47)/741.06*64 ≈ 32. A usable width of zero or less leaves the value
     * unchanged.
     */
    private void setValueOffsetX(float x) {
        float OffsetWidth = trackWidth - thumbWidth - 2 * paddingPx;
        if (OffsetWidth <= 0) {
            return;
        }
        if (x < thumbWidth / 2 + paddingPx) {
            x = thumbWidth / 2+paddingPx;
        } else if (x > trackWidth - thumbWidth / 2-paddingPx) {
            x = trackWidth - thumbWidth / 2-paddingPx;
        }
        value = MIN_VALUE + (x-thumbWidth / 2-paddingPx) / OffsetWidth * (MAX_VALUE - MIN_VALUE);
        setValue(value);
    }

    public void setValue(float newValue) {
        // 计算范围
        if (newValue < MIN_VALUE) {
            newValue = MIN_VALUE;
        } else if (newValue > MAX_VALUE) {
            newValue = MAX_VALUE;
        }
        value = newValue;
        // ml is the thumb's left offset: value 32 on a 1000 px track gives 0.5*741.06+126.06 ≈
        // 496.6, which puts the thumb centre at 500.
        float OffsetWidth = trackWidth - thumbWidth-paddingPx*2;
        float ml =getSeekPrecent()*OffsetWidth+paddingPx;
        // Shifting left by trackHeight/2 with a width of trackHeight centres the label box on ml.
        ViewFactory.setFrameWithMargins(ml-trackHeight/2, 0, trackHeight, trackHeight/3, valueText);
        ViewFactory.setFrameWithMargins(ml, 0, thumbWidth, trackHeight, thumbLayout);
        valueText.setText(String.format(Locale.ENGLISH,"%.0f",(value -32f)));

    }

}

/*
 * Draws a five-step horizontal slider whose steps stand for 100, 200, 400, 800 and 1600, with a
 * clickable value label on its right. The selection is held as an index in value, where -1 means
 * nothing is selected: the thumb is hidden and the label turns blue. Touches map the x position to
 * an index and report each phase to listener. A click on the label clears the selection and
 * reports a Click action. Geometry exists only after setLayoutParams supplies an exact size, and
 * setIndex and setCurValue move the thumb without notifying.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import unnamed.LxUtil;
import unnamed.ViewFactory;

public class lxIosSliderView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "lxIosSliderView";
    private Context context = null;

    public enum TouchAction {
        TouchDown,
        TouchMove,
        TouchUp,
        Click;
    }

    private List<View> ticks = new ArrayList<>();
    private List<TextView> tickLabels = new ArrayList<>();
    private View thumb = null;
    private TextView valueText = null;

    public ValueListener listener = null;

    private float width = 0;
    private float height = 0;
    private float trackWidth = 0;
    private float thumbSize = 0;
    private float thumbY = 0;
    private float step = 0;
    private float stepWidth = 0;
    private float labelHeight = 0;

    /**
     * Index into tickLabels from 0 to 4, or -1 for no selection; setValue clamps every write into
     * this range.
     */
    private int value = -1;
    private boolean enabled = true;
    private boolean reserved = false;

    public interface ValueListener {
        void onValueSelected(lxIosSliderView self, TouchAction action);
    }

    private void initViews(Context c) {
        context = c;

        ticks.clear();
        tickLabels.clear();

        // Thirteen ticks, with a labelled major tick at every third one. Label i / 3 therefore
        // runs from 0 to 4 and reads 2^(i/3) * 100, from 100 at i 0 to 1600 at i 12.
        for (int i = 0; i < 13; i++) {
            ticks.add(ViewFactory.createFrameLayout(context, this, 0xff666666));

            if (i % 3 == 0) {
                int tickValue = (int) Math.pow(2, i / 3.0f) * 100;
                tickLabels.add(ViewFactory.createAlignedTextView(context, this, "" + tickValue, Color.WHITE, 0, null));
            }
        }

        thumb = ViewFactory.createFrameLayout(context, this, 0xff666666);

        // The label is the only child that gets this view as its click handler, so onClick reacts
        // only to it.
        valueText = ViewFactory.createAlignedTextView(context, this, null, Color.WHITE, 0, this);
        LxUtil.setTextColorStates(context, valueText, Color.WHITE, 0xff666666);
    }

    /**
     * Values above the last index clamp to it, and setValue turns values below zero into -1. The
     * listener fires on every emitting call even when the index did not change, such as each move
     * within one step.
     */
    private void selectValue(int value, TouchAction action, boolean emit) {
        if (value >= tickLabels.size()) {
            value = tickLabels.size() - 1;
        }

        if (value != this.value) {
            setValue(value);
        }

        if ((listener != null) && (emit)) {
            listener.onValueSelected(this, action);
        }
    }

    private void layoutViews(float w, float h) {
        if ((w <= 0) || (h <= 0)) return;

        labelHeight = h * 0.7f;

        // The right 31.36% of the width holds the value label. The track uses the rest and is
        // split into 15 step units, and stepWidth equals three of them.
        trackWidth = w - w * 0.31355932f;

        step = trackWidth / 15.f;
        stepWidth = trackWidth / 5.f;

        {
            // With height 90, th is 30 and thumbSize is 15. Tick bottoms sit on y = 52.2 with
            // labels hanging below, and the thumb top lands at 52.2 - 34.8 - 15 = 2.4.
            float th = h / 3.f;
            thumbSize = th / 2f;
            float tw = thumbSize * 0.31578946f;
            float y = h * 0.58f;
            float rh = 1.16f * th;

            thumbY = y - rh - thumbSize;

            ViewFactory.setFrameWithMargins(trackWidth, (h - labelHeight) / 2f, w * 0.31355932f, labelHeight, valueText);
            LxUtil.setRoundedBackground(0xff4b8aea, 0, 0, labelHeight * 0.2f, valueText);
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelHeight * 0.4f);

            updateLabelSize((int) (labelHeight * 0.4f));

            for (int i = 0; i < ticks.size(); i++) {
                View tick = ticks.get(i);

                boolean isCalib = (i % 3 == 0);
                float rh1 = isCalib ? th : thumbSize;
                float rh2 = this.step * i;
                // Tick i is centered at (1.5 + i) * step, so labelled tick k sits at (1.5 + 3k) *
                // step, the middle of the touch band from k * stepWidth to (k + 1) * stepWidth.
                // With trackWidth 300, tick k = 1 sits at 90 inside band 60 to 120.
                float l = (1.5f * step) + rh2 - tw / 2f;
                float t = y - rh1;

                ViewFactory.setFrameWithMargins(l, t, tw, rh1, tick);
                LxUtil.setRoundedBackground(0xff666666, 0, 0, tw / 2f, tick);

                if ((isCalib)) {
                    TextView tickValue = tickLabels.get(i / 3);
                    float tv = (i / 3f) * stepWidth;

                    ViewFactory.setFrameWithMargins((1.5f * step) + tv - stepWidth / 2f, y, stepWidth, th, tickValue);
                    tickValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, th * 0.65f);
                }

            }

            // Re-running setValue moves the thumb onto the new geometry.
            setValue(value);
        }
    }

    /**
     * Text from the first '(' onward gets 60% of size, and the text before it gets size; text
     * without '(' is left unchanged. Only layoutViews calls this, so text set later through
     * setRText carries no size spans until the next layout.
     */
    private void updateLabelSize(int size) {
        int minSize = (int) (size * 0.6f);
        int labelLen = -1;
        String lbl = valueText.getText().toString();
        if (lbl != null) labelLen = lbl.indexOf("(");
        if (labelLen < 0) return;

        SpannableStringBuilder ss = new SpannableStringBuilder(lbl);
        ss.setSpan(new AbsoluteSizeSpan(size), 0, labelLen, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(minSize), labelLen, lbl.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        valueText.setText(ss);
    }

    private void setValue(int value) {
        if (value < 0) {
            value = -1;
        } else if (value >= tickLabels.size()) {
            value = tickLabels.size() - 1;
        }

        this.value = value;

        if (this.value < 0) {
            thumb.setVisibility(GONE);

            LxUtil.setRoundedBackground(0xff4b8aea, 0, 0, labelHeight * 0.2f, valueText);
        } else {
            thumb.setVisibility(VISIBLE);

            LxUtil.setRoundedBackground(0xff333333, 0, 0, labelHeight * 0.2f, valueText);
            float tv = this.value * 3;
            // The thumb centers over tick value * 3, the labelled tick for this index.
            ViewFactory.setFrameWithMargins((1.5f * step) + tv * step - thumbSize / 2f, thumbY, thumbSize, thumbSize, thumb);
            LxUtil.setRoundedBackground(0xff666666, 0, 0, thumbSize / 2f, thumb);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == valueText) {
            selectValue(-1, TouchAction.Click, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, the view still consumes every touch but leaves the selection unchanged.
        super.onTouchEvent(event);

        if (!enabled) return true;

        float tx = event.getX();
        // For x >= 0 this is floor(x / stepWidth). Negative x truncates toward zero instead: x
        // between -stepWidth and 0 gives 0, and anything farther left gives a negative index that
        // setValue turns into -1.
        int value = (int) (tx / stepWidth);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                selectValue(value, TouchAction.TouchDown, true);

                // Stops a scrolling parent from taking over a gesture that started here.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                selectValue(value, TouchAction.TouchUp, true);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                selectValue(value, TouchAction.TouchMove, true);
            }
            break;
        }

        return true;
    }

    public lxIosSliderView(@NonNull Context context) {
        super(context);

        initViews(context);
    }

    public lxIosSliderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public lxIosSliderView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        width = params.width;
        height = params.height;
        if ((width < 0) || (height < 0)) return;

        layoutViews(width, height);
    }

    public int getCurValue() {
        int value = this.value;
        // For index -1 this returns 0, because pow gives 0.5, which is truncated before the
        // multiply.
        return (int) Math.pow(2, value) * 100;
    }

    public int getIndex() {
        return value;
    }

    /**
     * Picks the first index whose tick value is at least value, or the last index when value
     * exceeds 1600. For 300 it passes 100 and 200 and stops at 400, index 2. It never yields -1.
     */
    public void setCurValue(int value) {
        int idx = 0;

        for (int i = 0; i < tickLabels.size(); i++) {
            int curtick = (int) Math.pow(2, i) * 100;
            idx = i;
            if (value <= curtick) break;
        }

        setValue(idx);
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;

        valueText.setEnabled(enabled);
        // While disabled, the label loses its click listener, so clearing the selection through a
        // click is impossible.
        valueText.setOnClickListener(enabled ? this : null);
        valueText.setClickable(enabled);
        valueText.setFocusable(enabled);

        setAlpha(enable ? 1f : 0.3f);
    }

    public void setIndex(int index) {
        setValue(index);
    }

    public void setRText(String text) {
        valueText.setText(text);
    }
}

package com.almeDor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import unnamed.LxUtil;

/**
 * On-screen stick: a square pad (background image) with a thumb that follows the finger. X and Y
 * run over the range given by setRange; getValueX/getValueY give them as 0..1 with 0.5 in the
 * centre (Y grows upwards). On release the thumb springs back to the centre, except Y in leftMode
 * (a throttle stick keeps its height). EnMg blocks directions; in gyroMode the pad takes no touch.
 */
public class lxHraeSlider extends FrameLayout {
    private static final String TAG = "lxHraeSlider";

    /** Where the thumb is, in the slider's range, and whether the finger is still down. */
    public static class Position {
        public float x, y;
        public boolean touching;
    }

    public interface OnSliderListener {
        void onSliderChanged(lxHraeSlider slider, Position position);
    }

    /** Which directions the thumb may move: up, down, left, right. */
    public static class EnMg {
        public boolean up, down, left, right;

        public EnMg(boolean up, boolean down, boolean left, boolean right) {
            this.up = up;
            this.down = down;
            this.left = left;
            this.right = right;
        }
    }

    /** Shift of the pad inside the view, as a share of its size. */
    public static class Offset {
        public float x, y;

        public Offset(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public OnSliderListener sliderListener = null;
    public boolean needRefresh = false;
    public boolean gyroMode = false;
    public boolean leftMode = false;

    private final ImageView bgView;
    private final ImageView thumbView;
    private final Position position = new Position();
    private float minValue = 0, maxValue = 100;
    private float progressMin = 0, progressMax = 100;
    private EnMg enMg = new EnMg(true, true, true, true);
    private Offset offset = new Offset(0, 0);
    private boolean hideThumb = false;
    private float padSize = 0, thumbSize = 0, padLeft = 0, padTop = 0;

    public lxHraeSlider(@NonNull Context context) {
        super(context);
        bgView = new ImageView(context);
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(bgView);
        thumbView = new ImageView(context);
        LxUtil.setRoundedBackground(0xCCFFFFFF, 2, 0xFF4B8AEA, 1000, thumbView);
        addView(thumbView);
        centre(true);
    }

    public void setRange(float from, float to) {
        minValue = Math.min(from, to);
        maxValue = Math.max(from, to);
        centre(true);
    }

    /** The range the thumb's travel shows. */
    public void setProgressRange(float from, float to) {
        progressMin = Math.min(from, to);
        progressMax = Math.max(from, to);
    }

    public void setOfst(Offset offset) {
        this.offset = offset;
        // Sized params are applied again, so the pad and thumb move by the new offset.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.width >= 0 && params.height >= 0) setLayoutParams(params);
        else refreshView();
    }

    /** With true, the thumb is shown only while the finger is down. */
    public void setbHidden(boolean hidden) {
        hideThumb = hidden;
        refreshView();
    }

    public void setEnMg(EnMg mask) {
        enMg = mask;
    }

    public void setBgImg(int resId) {
        bgView.setImageResource(resId);
    }

    public float getValueX() {
        return (position.x - minValue) / (maxValue - minValue);
    }

    public float getValueY() {
        return (position.y - minValue) / (maxValue - minValue);
    }

    /** Moves the thumb to x, y in the slider's range (tilt control). */
    public void setSelectPoint(float x, float y) {
        position.x = Math.max(minValue, Math.min(maxValue, x));
        position.y = Math.max(minValue, Math.min(maxValue, y));
        refreshView();
        if (sliderListener != null) sliderListener.onSliderChanged(this, position);
    }

    public float getSldViewHeight() {
        return padSize;
    }

    public void updateMode() {
        setAlpha(gyroMode ? 0.5f : 1.0f);
        if (gyroMode) centre(true);
    }

    private void centre(boolean both) {
        float mid = (minValue + maxValue) / 2f;
        position.x = mid;
        if (both || !leftMode) position.y = mid;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gyroMode || padSize <= 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // 0..1 across the pad, Y upwards
                float fx = (event.getX() - padLeft - thumbSize / 2) / (padSize - thumbSize);
                float fy = 1f - (event.getY() - padTop - thumbSize / 2) / (padSize - thumbSize);
                fx = Math.max(enMg.left ? 0f : 0.5f, Math.min(enMg.right ? 1f : 0.5f, fx));
                fy = Math.max(enMg.down ? 0f : 0.5f, Math.min(enMg.up ? 1f : 0.5f, fy));
                position.x = minValue + fx * (maxValue - minValue);
                position.y = minValue + fy * (maxValue - minValue);
                position.touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                position.touching = false;
                centre(false);
                break;
            default:
                return true;
        }
        refreshView();
        if (sliderListener != null) sliderListener.onSliderChanged(this, position);
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) return;
        padSize = Math.min(params.width, params.height);
        thumbSize = padSize * 0.4f;
        padLeft = (params.width - padSize) / 2f + offset.x * padSize;
        padTop = (params.height - padSize) / 2f + offset.y * padSize;
        refreshView();
    }

    public void refreshView() {
        needRefresh = false;
        if (padSize <= 0) return;
        LxUtil.setFrameLayoutMargins(padLeft, padTop, padSize, padSize, bgView);
        float span = progressMax - progressMin;
        float fx = Math.max(0f, Math.min(1f, (position.x - progressMin) / span));
        float fy = Math.max(0f, Math.min(1f, (position.y - progressMin) / span));
        LxUtil.setFrameLayoutMargins(padLeft + fx * (padSize - thumbSize), padTop + (1f - fy) * (padSize - thumbSize),
                thumbSize, thumbSize, thumbView);
        thumbView.setVisibility(hideThumb && !position.touching ? INVISIBLE : VISIBLE);
    }
}

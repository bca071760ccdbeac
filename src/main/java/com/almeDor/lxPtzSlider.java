/*
 * A vertical two-way control made of two coloured track halves, a centre thumb and two arrow
 * images. The first touch only expands it. Once it is expanded, touching the upper or lower half
 * pushes the thumb that way, and the listener is told of the press and the release. Releasing
 * recentres the thumb and, after three seconds, a Handler that holds the view only weakly
 * collapses it. setFrame recomputes all geometry from the stored width and height.
 */
package com.almeDor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xdrone.app.R;

import java.lang.ref.WeakReference;

import unnamed.ViewFactory;
import unnamed.LxUtil;

public class lxPtzSlider extends FrameLayout {
    private static final String TAG = "lxPtzSlider";
    private Context context = null;

    private FrameLayout trackTop = null, trackBottom = null; // 上下滑道（可用背景色或资源）
    private FrameLayout thumb = null; // 圆形滑块（圆角矩形）

    private ImageView arrowUp = null, arrowDown = null; // 箭头按钮（图片）

    /**
     * In listener calls, Down marks a press on the expanded slider and Up marks its release; the
     * value passed is not the thumb direction.
     */
    public enum Direction {Down, Up}

    ;

    ;

    public interface ValueListener {
        void onDirectionChanged(lxPtzSlider ui, Direction coefficient);
    }

    ;
    public ValueListener valueListener = null;

    private float width = 0, height = 0;
    /**
     * pressed means the slider is in its expanded geometry; active means the current gesture began
     * while it was already expanded.
     */
    private boolean pressed = false;
    private boolean active = false;
    private float trackWidth = 0, trackHeight = 0, thumbWidth = 0, thumbTravel = 0, arrowSize = 0;
    public boolean enabled = true;
    private float rw = 0, rh = 0;
    /**
     * value is -1, 0 or 1. lastValue starts at -100 so the first setValue is never mistaken for a
     * repeat.
     */
    private int value = 0, lastValue = -100;

    private static final int MSG_AUTO_HIDE = 0x5555;

    public lxPtzSlider(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        trackTop = ViewFactory.createFrameLayout(this.context, this, 0xff4b8aea);
        trackBottom = ViewFactory.createFrameLayout(this.context, this, 0xff8cc63f);
        thumb = ViewFactory.createFrameLayout(this.context, this, 0xffffffff);

        arrowUp = ViewFactory.createScaledImageView(this.context, this, R.mipmap.ptz_slider_pt, true);
        arrowDown = ViewFactory.createScaledImageView(this.context, this, R.mipmap.ptz_slider_pt, true);
        arrowDown.setRotation(180);
    }

    /**
     * The argument picks expanded or collapsed widths. For a 100x400 view, the track is 14 and the
     * thumb 40 when collapsed, or 60 and 90 when expanded. In both cases the track halves are 164
     * tall, the thumb 28 tall and the arrows 60.
     */
    private void setFrame(boolean s) {
        if (width <= 0 || height <= 0)
            return;

        pressed = s;
        trackWidth = width * (s ? 0.60f : 0.14f);
        thumbWidth = width * (s ? 0.90f : 0.40f);
        trackHeight = height * 0.41f;
        thumbTravel = (height * 0.07f); // thumb 滑动的距离范围
        arrowSize = width * 0.6f;

        LxUtil.setFrameLayoutMargins((width - trackWidth) / 2, 0, trackWidth, trackHeight, trackTop);
        LxUtil.setFrameLayoutMargins((width - trackWidth) / 2, height - trackHeight, trackWidth, trackHeight, trackBottom);
        // The thumb is centred vertically; with the numbers above its top is (400 - 28) / 2 = 186.
        LxUtil.setFrameLayoutMargins((width - thumbWidth) / 2, (height - thumbTravel) / 2, thumbWidth, thumbTravel, thumb);

        LxUtil.setFrameLayoutMargins((width - trackWidth) / 2, 0, trackWidth, arrowSize, arrowUp);
        LxUtil.setFrameLayoutMargins((width - trackWidth) / 2, height - arrowSize, trackWidth, arrowSize, arrowDown);


        // A radius of half the track width fully rounds the outer end; the top half rounds only
        // its top corners and the bottom half only its bottom corners.
        float rdus = trackWidth / 2f;
        float thumbRadus = thumbTravel * 0.27f;
        float[] radii1 = new float[]{rdus, rdus, rdus, rdus, 0, 0, 0, 0};
        float[] radii2 = new float[]{0, 0, 0, 0, rdus, rdus, rdus, rdus};

        LxUtil.setRoundedBackgroundRadii(0xff4b8aea, 0, 0, radii1, trackTop);// 左上、右上、右下、左下
        LxUtil.setRoundedBackgroundRadii(0xff8cc63f, 0, 0, radii2, trackBottom);// 左上、右上、右下、左下
        LxUtil.setRoundedBackground(0xffffffff, 0, 0, thumbRadus, thumb);

        // The line above has already centred the thumb, so this records value 0 even when the
        // repeat check skips repositioning.
        setValue(0);
    }

    public boolean isSliderEnabled() {
        return enabled;
    }

    /**
     * Maps the three values to a fraction: -1 gives 0, 0 gives 0.5 and 1 gives 1.
     */
    public float getPercent() {
        if (value == 0)
            return 0.5f;
        else
            return value > 0 ? 1 : 0;
    }

    /**
     * Holds the view through a weak reference, so a pending collapse message does not keep a
     * detached slider alive.
     */
    public static class TimeoutHandler extends Handler {
        private WeakReference<lxPtzSlider> ui = null;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            lxPtzSlider ui = this.ui.get();
            if (ui == null || msg == null) return;

            if (msg.what == MSG_AUTO_HIDE) {
                ui.setFrame(false);
            }
        }

        private TimeoutHandler(lxPtzSlider ui) {
            this.ui = new WeakReference<>(ui);
        }
    }

    private final TimeoutHandler timeoutHandler = new TimeoutHandler(this);

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Returning false while disabled leaves the gesture unconsumed, so no move or up events
        // follow.
        if (!enabled)
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                timeoutHandler.removeMessages(MSG_AUTO_HIDE);
                // A touch on the collapsed slider only expands it; its moves are ignored, and its
                // release still schedules the collapse.
                active = pressed;
                if (!pressed) {
                    setFrame(true);
                } else {
                    // Touches below the middle move the thumb down (-1), and touches above it move
                    // the thumb up (+1).
                    if (event.getY() > height / 2) {
                        setValue(-1);
                    } else {
                        setValue(1);
                    }
                    if (valueListener != null) {
                        valueListener.onDirectionChanged(this, Direction.Down);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (active) {
                    if (event.getY() > height / 2) {
                        setValue(-1);
                    } else {
                        setValue(1);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Each release, or a cancel, restarts the three-second countdown to the collapsed
                // geometry.
                timeoutHandler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, 3000);
                if (active) {
                    if (valueListener != null) {
                        valueListener.onDirectionChanged(this, Direction.Up);
                    }
                }
                setValue(0);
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
        // Zero sizes are still stored, but setFrame returns early until both are positive.
        if (params.width < 0 || params.height < 0) return;

        this.width = params.width;
        this.height = params.height;
        setFrame(pressed);
    }

    public void setValue(int coff) {

        // The thumb moves 1.5 thumb heights, upward for positive values. With a thumb height of 28
        // it shifts by 42, putting its top at 144 or 228 instead of 186.
        float pixel = coff == 0 ? 0 : 1.5f * (coff > 0 ? -thumbTravel : thumbTravel);

        value = coff;
        // A repeated value is stored but causes no relayout.
        if (lastValue == coff) {
            return;
        }
        lastValue = coff;

        LxUtil.setFrameLayoutMargins((width - thumbWidth) / 2, (height - thumbTravel) / 2 + pixel, thumbWidth, thumbTravel, thumb);
    }

    public lxPtzSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxPtzSlider(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}

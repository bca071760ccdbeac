/*
 * Turns raw two-finger touch events into scale changes on a ZoomTarget: the finger distance at the
 * second touch-down is the baseline, each move multiplies the target's scale by the ratio of the
 * new distance to that baseline, and lifting a finger ends the gesture and sets scaling for
 * callers to read and clear.
 */
package unnamed;

import android.view.MotionEvent;

/**
 * 双指缩放手势处理器。
 *
 * <p>类用途：在原生触摸事件中识别双指手势，并将缩放增量转发给目标对象。
 *
 * <p>覆盖范围：监听双指按下/抬起/移动，计算手势跨度变化，驱动缩放回调。
 *
 * <p>数据结构：依赖 {@link ZoomTarget} 提供缩放控制能力，内部维护上一手势跨度与缩放标记。
 *
 * <p>核心字段：
 * - lastSpan：上一时刻的双指距离，用于计算缩放比例。
 * - scaling：双指抬起后置为 true，表示发生过缩放手势，由外部读取和重置。
 */
public class ScaleGestureHandler implements ScaleListener {
    private final ZoomTarget zoomTarget;
    private float lastSpan;
    private boolean scaling;

    public ScaleGestureHandler(ZoomTarget target) {
        this.zoomTarget = target;
    }

    /**
     * Euclidean distance between pointers 0 and 1, so the event must carry at least two pointers.
     */
    private float spanBetween(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(Math.pow(dx, 2.0) + Math.pow(dy, 2.0));
    }

    @Override
    public boolean isScaling() {
        return scaling;
    }

    @Override
    public void setScaling(boolean v) {
        scaling = v;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Masked tests let the action through even when pointer-index bits are set in the value.
        if ((action & MotionEvent.ACTION_POINTER_DOWN) == MotionEvent.ACTION_POINTER_DOWN) {
            lastSpan = spanBetween(event);
            return true;
        }
        if (action == MotionEvent.ACTION_CANCEL) {
            lastSpan = 0;
            return false;
        }
        if ((action & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
            lastSpan = 0;
            zoomTarget.onScaleEnd();
            // Left true until a caller clears it with setScaling(false).
            scaling = true;
            return true;
        }
        // A zero lastSpan means no two-finger gesture is active, and it also prevents dividing by
        // zero. Example: scale 2, lastSpan 100, curSpan 120 gives 2.4, and 120 becomes the next
        // baseline.
        if (action == MotionEvent.ACTION_MOVE && lastSpan != 0) {
            float curSpan = spanBetween(event);
            zoomTarget.setScale(zoomTarget.getScale() * curSpan / lastSpan);
            lastSpan = curSpan;
            return true;
        }
        return false;
    }
}

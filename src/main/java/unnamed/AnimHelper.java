package unnamed;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

/**
 * Slides a view between two positions: animate runs a ValueAnimator over Offset values from one
 * to the other; the update listener places the view at each animated Offset.
 */
public class AnimHelper {

    public static class Offset {
        public float x, y;

        public Offset(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private static final TypeEvaluator<Offset> EVALUATOR = new TypeEvaluator<Offset>() {
        @Override
        public Offset evaluate(float f, Offset from, Offset to) {
            return new Offset(from.x + (to.x - from.x) * f, from.y + (to.y - from.y) * f);
        }
    };

    public static ValueAnimator animate(long durationMs, ValueAnimator.AnimatorUpdateListener update,
                                        Animator.AnimatorListener listener, Offset from, Offset to) {
        ValueAnimator animator = ValueAnimator.ofObject(EVALUATOR, from, to);
        animator.setDuration(durationMs);
        animator.addUpdateListener(update);
        if (listener != null) animator.addListener(listener);
        animator.start();
        return animator;
    }
}

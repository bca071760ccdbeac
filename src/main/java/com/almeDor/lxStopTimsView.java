/*
 * A full-size overlay that counts down in milliseconds in a centered label and then hides itself.
 * show makes it visible, stores the listener and starts a CountdownThread if none is running. The
 * thread checks the clock every 5 ms and posts the remaining time to the UI thread about ten times
 * a second. At zero it posts a task that calls the listener and then hide. hide clears the
 * listener, stops the thread and makes the view GONE, so a later show must pass its listener
 * again.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.LxUtil;
import unnamed.ViewFactory;

public class lxStopTimsView extends FrameLayout {
    @SuppressWarnings("FieldCanBeLocal")
    private static final String TAG = "lxStopTimsView";

    public interface OnCountdownListener {
        void onCountdownFinished(lxStopTimsView sender);
    }

    /**
     * An inner class, so its posted tasks can reach the view's label, listener and hide on the UI
     * thread.
     */
    public class CountdownThread extends Thread {
        /**
         * Set by stopTimer and checked by the loop and again by the posted finish task, so a
         * countdown stopped before that task runs does not call the listener.
         */
        public boolean stopRequested = false;
        private int durationMs = 0;

        public CountdownThread(int durationMs) {
            this.durationMs = durationMs;
        }

        @Override
        public void run() {
            long startTick = 0;
            long lastShowTick = 0;

            while (!stopRequested) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException ignored) {
                    break;
                }

                long tick = System.currentTimeMillis();
                // Timing starts at the first tick after the first sleep.
                if (startTick == 0) {
                    startTick = tick;
                }
                // For example, a 3000 ms duration with 1200 ms elapsed gives 1800.
                final long remaining = durationMs - (tick - startTick);
                if (remaining <= 0) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (stopRequested) {
                                return;
                            }
                            if (listener != null) {
                                listener.onCountdownFinished(lxStopTimsView.this);
                            }
                            hide();
                        }
                    });
                    // Leaves the loop after posting the finish task once.
                    break;
                }
                // Text updates are throttled to one per more than 100 ms; the first pass always
                // updates because lastShowTick starts at 0.
                if (tick - lastShowTick > 100) {
                    lastShowTick = tick;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Shows the raw millisecond count, such as "1800".
                            countText.setText("" + remaining);
                        }
                    });
                }
            }
        }
    }

    private Context context = null;
    private TextView countText = null;
    private OnCountdownListener listener = null;
    private boolean running = false;
    private CountdownThread timerThread = null;

    public static TextView getCountText(lxStopTimsView view) {
        return view.countText;
    }

    public static OnCountdownListener getListener(lxStopTimsView view) {
        return view.listener;
    }

    private void startTimer(int durationMs) {
        // A second show while a thread runs keeps the old countdown but swaps the listener. A
        // duration of zero or less starts nothing, leaving the overlay shown until hide is called.
        if (timerThread == null && durationMs > 0) {
            timerThread = new CountdownThread(durationMs);
            timerThread.start();
        }
    }

    private void stopTimer() {
        if (timerThread != null) {
            timerThread.stopRequested = true;
            // Interrupting wakes the thread from its sleep, so it exits without finishing the
            // current wait.
            timerThread.interrupt();
            timerThread = null;
        }
    }

    public void init(Context context) {
        setBackgroundColor(0x80000000);
        this.context = context;
        countText = ViewFactory.createAlignedTextView(context, this, null, 0xffffffff, 0, null);
        setClickable(true); // 捕获事件
        // Starts hidden with no timer.
        hide();
    }

    public lxStopTimsView(Context context) {
        super(context);
        init(context);
    }

    public lxStopTimsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxStopTimsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Also called by the finish task, after the listener has run on the UI thread.
     */
    public void hide() {
        listener = null;
        setVisibility(GONE);
        running = false;
        stopTimer();
    }

    public boolean isRunning() {
        return running;
    }

    public void show(int durationMs, OnCountdownListener listener) {
        setVisibility(VISIBLE);
        running = true;
        this.listener = listener;
        startTimer(durationMs);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        float w = params.width;
        float h = params.height;
        if (w > 0.0F && h > 0.0F) {
            float p = 0.6F;
            // The label is a centered square 0.6 of the smaller side. For 300 x 200, s is 120,
            // placed at 90, 40, with 48 px text.
            float s = Math.min(w, h) * p;
            float x = (w - s) / 2.0F;
            float y = (h - s) / 2.0F;
            ViewFactory.setFrameWithMargins(x, y, s, s, countText);
            LxUtil.setRoundedBackground(0x30999999, (int) (s * 0.03F), 0xffff0000, s / 2.0F, countText);
            countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, s * 0.4F);
        }
    }
}

/*
 * An overlay with a dim background that counts down a given number of milliseconds on a background
 * thread and shows the remaining time in a centered rounded box. show makes it visible, stores the
 * listener and starts a CountdownThread. The thread posts text updates to the UI thread roughly
 * every 100 ms through formatRemaining, and at the end posts onTimeout followed by reset. reset
 * hides the overlay, clears the listener and stops the thread; init calls it, so the view starts
 * hidden. The box size comes from setLayoutParams, which should run before show so the background
 * scales.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ViewFactory;
import unnamed.LxUtil;

public class lxDelayTimsView extends FrameLayout {
    private static final String TAG = "lxDelayTimsView";

    public interface OnTimeoutListener {
        void onTimeout(lxDelayTimsView view);
        String formatRemaining(lxDelayTimsView view, long remaining);
    }

    private Context context = null;
    private TextView countdownText = null;
    private com.almeDor.lxDelayTimsView.OnTimeoutListener listener = null;
    private float textSize = 0;
    private boolean active = false;
    /**
     * startThread does nothing while this is non-null and stopThread clears it, so at most one
     * countdown runs per view.
     */
    private CountdownThread countdownThread = null;

    // 内部倒计时线程类
    public class CountdownThread extends Thread {
        /**
         * Checked on each loop pass; stopThread also interrupts the sleep so the loop ends
         * promptly.
         */
        public boolean cancelled = false;
        private int durationMs = 0;

        public CountdownThread(int duration) {
            durationMs = duration;
        }

        @Override
        public void run() {
            // startTime is taken on the first pass after a 5 ms sleep, not when the thread is
            // created.
            long startTime = 0, lastUpdateTime = 0;
            final long UPDATE_INTERVAL = 100; // 100ms更新一次UI
            final long THREAD_SLEEP = 5; // 线程休眠时间

            while (!cancelled) {
                try {
                    Thread.sleep(THREAD_SLEEP);
                } catch (InterruptedException e) {
                    // 线程被中断，正常退出
                    break;
                }

                long now = System.currentTimeMillis();
                if (startTime == 0) {
                    startTime = now;
                }

                // Example: duration 3000 with 1250 ms elapsed gives remaining 1750, which goes to
                // formatRemaining.
                long remaining = durationMs - (now - startTime);

                if (remaining <= 0) {
                    // 倒计时结束
                    post(new Runnable() {
                        public void run() {
                            if (getListener(lxDelayTimsView.this) != null) {
                                getListener(lxDelayTimsView.this).onTimeout(lxDelayTimsView.this);
                            }
                            // Runs after onTimeout, so the callback still sees the view visible
                            // and active.
                            reset();
                        }
                    });
                    break;
                }

                // 控制UI更新频率
                if (now - lastUpdateTime > UPDATE_INTERVAL) {
                    post(new Runnable() {
                        public void run () {
                            // With no listener, the text is set to null and so shows empty.
                            getCountdownText(lxDelayTimsView.this).setText(getListener(lxDelayTimsView.this) != null ? getListener(lxDelayTimsView.this).formatRemaining(lxDelayTimsView.this, remaining) : null);
                        }
                    });
                    lastUpdateTime = now;
                }
            }
        }
    }

    // 构造函数重载
    public lxDelayTimsView(Context context) {
        super(context);
        init(context);
    }

    public lxDelayTimsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxDelayTimsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * These accessors let the posted Runnables reach the outer view's listener and text view.
     */
    public static OnTimeoutListener getListener(lxDelayTimsView targetView) {
        return targetView.listener;
    }
    public static TextView getCountdownText(lxDelayTimsView targetView) {
        return targetView.countdownText;
    }

    private void startThread(int duration) {
        // A non-positive duration starts no thread, leaving the overlay shown until reset is
        // called.
        if(countdownThread == null && duration > 0 ){
            countdownThread = new CountdownThread(duration);
            countdownThread.start();
        }
    }

    private void stopThread() {
        if (countdownThread != null) {
            countdownThread.cancelled = true;
            countdownThread.interrupt();
            countdownThread = null;
        }
    }

    public void init(Context context) {
        setBackgroundColor(0x80000000);
        this.context = context;
        countdownText = ViewFactory.createAlignedTextView(context,this,null,0xFFFFFFFF,
                0, null);
        setClickable(true);
        reset();
    }

    public void reset() {
        listener = null;
        setVisibility(GONE);
        active = false;

        stopThread();
    }

    public boolean isActive() {
        return active;
    }
    /**
     * Calling show again while a thread runs replaces the listener and background but keeps the
     * running countdown and its original duration.
     */
    public void show(int duration, int bk_color, com.almeDor.lxDelayTimsView.OnTimeoutListener l) {
        setVisibility(VISIBLE);
        active = true;
        listener = l;

        // 设置圆角背景
        LxUtil.setRoundedBackground(0x30999999, (int)(textSize*0.03f), bk_color, textSize/2.0f, countdownText);

        // 启动倒计时
        startThread(duration);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        float broad = params.width, height = params.height;

        if (broad <= 0 || height <= 0) {
            return;
        }
        // Example 400×300: box side 90 px at (155, 105), text 45 px. Zero sizes are rejected
        // above, so textSize stays positive once set.
        textSize = Math.min(broad, height) * 0.3f;

        ViewFactory.setFrameWithMargins((broad - textSize)/2.0f, (height-textSize)/2.0f,textSize, textSize, countdownText);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.5f);

    }
}

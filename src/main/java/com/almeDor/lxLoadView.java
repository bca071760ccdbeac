/*
 * Shows a modal loading overlay: a translucent backdrop that swallows clicks, with a centered
 * white card holding a continuously rotating icon above a message. show() sets the text, brings
 * the overlay to the front and, when given a positive timeout, schedules hideRunnable. When that
 * fires, it hides the overlay and reports the timeout to the listener passed to the same show()
 * call. hide() cancels any pending timeout, so a later show() or hide() never fires a stale one.
 * The card's geometry comes entirely from the numbers passed to setLayoutParams.
 */
package com.almeDor;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xdrone.app.R;

import unnamed.LxUtil;

public class lxLoadView extends FrameLayout {
    private Context context = null;
    private LoadTimeoutListener listener = null;
    private ImageView iconView = null;
    private TextView textView = null;
    private FrameLayout container = null;
    private boolean showing = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so the
     * timeout callback runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Hides first and then notifies, so a listener that calls show() again is not undone by this
     * hide.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
            if (listener!=null){
                listener.onTimeout(lxLoadView.this);
            }
        }
    };

    public boolean isShowing() {
        return showing;
    }

    private static final String TAG = "lxLoadView";
    public lxLoadView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxLoadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxLoadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull Context context) {
        this.context = context;
        setBackgroundColor(0x80666666);
        addView(container = new FrameLayout(this.context));
        container.addView(iconView=new ImageView(this.context));
        iconView.setImageResource(R.mipmap.loading_icon);

        container.addView(textView=new TextView(this.context));
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(6);

        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setClickable(true); //阻止事件传递

        // Spins the icon a full turn every 2000 ms around its own center, at a steady speed and
        // forever; the animation is attached once here, and show() only changes visibility.
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        LinearInterpolator lir = new LinearInterpolator();
        animation.setInterpolator(lir);
        animation.setDuration(2000); //持续时间
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(true);//当前View停在最后一帧
        animation.setStartOffset(0);
        iconView.setAnimation(animation);

        // Starts hidden, so nothing appears until show() is called.
        setVisibility(View.GONE);
    }

    public void hide() {
        showing = false;
        handler.removeCallbacks(hideRunnable);
        setText(null);
        setVisibility(View.GONE);
    }

    public void show(String text, long timeoutMillis, LoadTimeoutListener futon) {
        showing = true;
        setText(text);
        iconView.setVisibility(View.VISIBLE);
        // The listener is replaced on every show(), so only the most recent caller hears about a
        // timeout.
        this.listener = futon;
        // Clears a timeout left from an earlier show() before scheduling a new one; a timeout of
        // zero or less keeps the overlay up until hide().
        handler.removeCallbacks(hideRunnable);
        if (timeoutMillis > 0)
            handler.postDelayed(hideRunnable, timeoutMillis);
        this.bringToFront();
        setVisibility(View.VISIBLE);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Every card size is a fraction of the requested size. For example, 1000x600 gives size
        // 420 (0.7 of the smaller side), card height ih 294, padding 84, iconPadding 58.8 and
        // textMargin 16.8. The card then sits at (290,153), the icon box is 386.4x58.8 at
        // (16.8,25.2), the text box is 386.4x210 at (16.8,84), the text is 23.52 px and the corner
        // value is 25.2.
        float width = params.width;
        float height = params.height;
        float size = Math.min(width, height)*0.7f;
        float ih = size*0.7f;
        float padding = ih /3.5f;
        float ratio = 0.7f;
        float iconPadding = padding*ratio;
        float textMargin = padding*0.2f;
        float textWidth = size-textMargin*2;
        float textHeight = ih-padding;
        LxUtil.setFrameLayoutParams((width - size) / 2,(height-ih)/2,size,ih,container); //lOut各部分的尺寸
        LxUtil.setFrameLayoutParams(textMargin,padding-iconPadding,textWidth,iconPadding,iconView);
        LxUtil.setFrameLayoutParams(textMargin,padding,textWidth, textHeight,textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,padding*0.28f);
        LxUtil.setRoundedBackground(0xFFFFFFFF,0,0,padding*0.3f,container);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public interface LoadTimeoutListener {
        public void onTimeout(lxLoadView futon);
    }
}

/*
 * A button that draws an icon and a label inside one horizontally centered, rounded, outlined pill
 * whose width follows the label text. setLayoutParams records the size and setText re-measures,
 * both through layoutContent, which clamps the pill width and positions both children. Touches
 * tint the label when a press lands within the pill's horizontal span and report a tap to the
 * OnCountryClickListener.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.ViewFactory;
import unnamed.LxUtil;

public class lxCountryBtn  extends FrameLayout {
    private static final String TAG = "lxCountryBtn";

    public interface OnCountryClickListener {
        void onCountryClick(lxCountryBtn view);
    }
    public com.almeDor.lxCountryBtn.OnCountryClickListener listener = null;
    private Context context = null;
    private ImageView iconView = null;
    private TextView textView = null;
    private float viewWidth = 0, viewHeight = 0;
    private int normalTextColor = 0xFF333333;
    private int pressedTextColor = 0xFFAA0000;

    private boolean pressed = false;
    /**
     * Counts moves since ACTION_DOWN, capped at 200; a release below 18 is a tap.
     */
    private int moveCount = 0;

    public lxCountryBtn(@NonNull Context context0) {
        super(context0);
        init(context0);
    }

    private void init(@NonNull Context context0) {
        context = context0;

        // This view is passed to ViewFactory as the parent for both children.
        iconView = ViewFactory.createScaledImageView(context,this, 0,true);
        textView = ViewFactory.createAlignedTextView(context,this,null,normalTextColor, 0, null);
    }

    /**
     * w and h are the view size; the method returns until setLayoutParams has stored positive
     * sizes, so a setText call made earlier only stores the text.
     */
    private void layoutContent(float w, float h){
        if(viewWidth <=0 || viewHeight<=0) {
            return;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.4f);

        int padding = (int) (h * 0.2f);
        // 重新计算文字宽度
        float text_w = LxUtil.measureTextWidth(textView) + h + padding*2;
        float min_w = h * 3f;
        float max_w = w - min_w;

        // 调整文字宽度
        if (text_w > max_w) {
            text_w = max_w;
        }else if (text_w < min_w) {
            text_w = min_w;
        }
        float text_x = (w - text_w) / 2f;
        ViewFactory.setFrameWithMargins(text_x, 0, text_w, h, textView);
        // The icon is a square at the pill's left end; the left padding of h + padding keeps the
        // text off it.
        ViewFactory.setFrameWithMargins(text_x, 0, h, h, iconView);
        // 设置内边距
        textView.setPadding((int) (padding + h), 0, padding, 0);
        // 设置圆角背景
        LxUtil.setRoundedBackground(0, 1,0x80333333, h/2f, textView);
    }

    private void setTextState(boolean state) {
        int newColor = state ? pressedTextColor : normalTextColor;
        textView.setTextColor(newColor);
    }

    public void setImageAndText(int resId, String string) {
        setImg(resId);
        setText(string);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handling runs, but every event is consumed.
        super.onTouchEvent(event);
        float touchX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (moveCount < 200) {
                    moveCount++;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                float textLeft = textView.getLeft();
                float textRight = textLeft + textView.getWidth();
                // Only the label's horizontal span is checked; a press outside it gets no color
                // change but can still fire the listener on release.
                pressed = touchX >= textLeft && touchX <= textRight;
                moveCount = 0;
                if (pressed) {
                    setTextState(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Fewer than 18 moves since ACTION_DOWN counts as a tap.
                if (moveCount < 18 && listener != null) {
                    listener.onCountryClick(this);
                }
                // 继续执行恢复文字颜色
            case MotionEvent.ACTION_CANCEL:
                // Reached by falling through from ACTION_UP, so the label reverts after both a
                // release and a cancel.
                setTextState(false);
                break;
            default:
                break;
        }
        return true;
    }

    public void setImg(int resId) {
        iconView.setImageResource(resId);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        int broad = params.width, height = params.height;
        // Negative MATCH_PARENT or WRAP_CONTENT sizes skip layout.
        if (broad < 0 || height < 0) {
            return;
        }
        viewWidth = broad;
        viewHeight = height;

        layoutContent(viewWidth, viewHeight);
    }

    public void setText(String string) {
        textView.setText(string);
        layoutContent(viewWidth, viewHeight);
    }

    public lxCountryBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxCountryBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}

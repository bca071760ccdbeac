/*
 * Pairs a square toggle button with a text label to its right inside one frame. Tapping the button
 * flips the selection, swaps its background resource through setSel, then notifies
 * OnViewClickListener with item 0. Tapping the text notifies with item 1 without changing the
 * selection. setLayoutParams sizes both children from the explicit height, and setContent supplies
 * the background resources and label.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.LxUtil;

public class lxBtnTextView extends FrameLayout {
    private static final String TAG = "lxBtnTextView";

    private Context context = null;
    private Button button = null;
    private TextView textView = null;
    private boolean selected = false;
    public OnViewClickListener clickListener = null;
    private int unselectedBg = 0;
    private int selectedBg = 0;
    private boolean enabled = true;
    private float textSizeScale = 0.4f;

    public interface OnViewClickListener {
        void onClick2(lxBtnTextView view,int itemId);
    }

    public lxBtnTextView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxBtnTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxBtnTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Static accessor for the private selection flag, used from the anonymous click handlers.
     */
    public static boolean isSelectedView(lxBtnTextView view) {
        return view.selected;
    }

    private void init(@NonNull Context context) {
        this.context = context;
        button = new Button(this.context);
        button.setAllCaps(false);
        addView(button);

        button.setPadding(0, 0, 0, 0);
        // Selection flips before the listener runs, so a call to getSel in onClick2 already sees
        // the new state.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                lxBtnTextView.this.setSel(!lxBtnTextView.isSelectedView(lxBtnTextView.this));
                if (clickListener != null) clickListener.onClick2(lxBtnTextView.this,0);
            }
        });

        textView = new TextView(this.context);
        textView.setTextColor(Color.BLACK);
        addView(textView);
        // Text taps report item 1 and leave the selection unchanged.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) clickListener.onClick2(lxBtnTextView.this,1);
            }
        });
        textView.setSingleLine(false);
    }

    public boolean isEnabledState() {
        return enabled;
    }

    /**
     * Stores the two background resources and reapplies the current selection, so the new resource
     * appears immediately.
     */
    public void setContent(int ubg,int sbg,CharSequence text,int gravity) {
        unselectedBg = ubg;
        selectedBg = sbg;
        setSel(selected);
        textView.setText(text);
        textView.setGravity(gravity);
    }

    public boolean getSel() {
        return selected;
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Disabling stops both children taking clicks and dims the view to 30 %; the enabled flag
     * itself is only reported by isEnabledState.
     */
    public void setIsEnable(boolean b) {
        this.enabled = b;
        button.setClickable(b);
        textView.setClickable(b);
        setAlpha(b ? 1.0f : 0.3f);
    }

    /**
     * Only explicit pixel sizes trigger this layout. Example: height 40, width 200 gives a
     * 44-pixel left strip with a 40 × 40 button at x 2, text from x 44 with width 156, size 16 and
     * 4 pixels of left padding.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width >= 0 && params.height >= 0) {
            float h = params.height;
            float w = params.width;
            float leftWidth = h * 1.1f;

            LxUtil.setFrameLayoutMargins((leftWidth-h)/2.0f,0,h,h,button);
            LxUtil.setFrameLayoutMargins(leftWidth,0,w-leftWidth,h,textView);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,h*textSizeScale);
            textView.setPadding((int)(h*0.1f), 0, 0, 0);
        }
    }

    public void setSel(boolean selected) {
        this.selected = selected;
        // Resource ID 0 is passed straight to setBackgroundResource.
        this.button.setBackgroundResource(selected ? selectedBg : unselectedBg);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        this.textView.setTextColor(color);
    }

    public void setTextSizeScl(float value) {
        // Takes effect at the next setLayoutParams with explicit sizes.
        this.textSizeScale = value;
    }


}

/*
 * A settings-style row with a label and a value laid over the same full area, plus a thin bottom
 * divider. Layout comes from the stored size. setTexts re-runs the layout so the value's left
 * padding tracks the label's measured width, while setText and setValue change only the text.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.ViewFactory;
import unnamed.LxUtil;

public class lxRlTextBtn extends FrameLayout{
    private static final String TAG = "lxRlTextBtn";

    private Context context = null;

    private TextView valueView = null, labelView = null;
    private FrameLayout divider = null;

    public Object tag = null;
    public int state = -1;

    public lxRlTextBtn(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        valueView   = ViewFactory.createAlignedTextView(context, this, null, 0x80333333, 1, null);
        labelView   = ViewFactory.createAlignedTextView(this.context, this, null, 0xff333333, -1, null);
        divider     = ViewFactory.createFrameLayout(this.context, this, 0x30333333);
    }

    private float width = 0, height = 0;

    private void layoutContent(float width, float height) {
        if (width <= 0 || height <= 0)
            return;

        // h1, a third of the height, serves as the side inset for the label, the value and the
        // divider.
        float h1 = height/3;
        LxUtil.setFrameLayoutMargins(0, 0, width, height, valueView);
        LxUtil.setFrameLayoutMargins(0, 0, width, height, labelView);

        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.4f);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.4f);

        labelView.setPadding((int)h1, 0, 0, 0);

        // The label must already have its text size for this measurement. For a height of 60 and a
        // label 100 px wide, the value padding is 130, so the value never starts under the label.
        int w1 = (int) (LxUtil.measureTextWidth(labelView) + height / 2);
        valueView.setPadding(w1, 0, (int)h1, 0);

        // The divider is one pixel tall on the bottom edge, inset h1 on both sides.
        LxUtil.setFrameLayoutMargins((int) h1, height-1, width - (int) h1 * 2, 1, divider);

    }

    public void setTexts(String label, String value) {
        labelView.setText(label);
        valueView.setText(value);

        // Before any layout params arrive the stored size is zero, so only the texts are set and
        // layoutContent returns early.
        layoutContent(width, height);
    }

    public String getValue() {
        return valueView.getText().toString();
    }
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) return;

        layoutContent(width = params.width, height = params.height);
    }

    /**
     * Changes only the label; the value padding keeps the width measured at the last layout.
     */
    public void setText(String text) {
        labelView.setText(text);
    }
    public void setValue(String value) {
        valueView.setText(value);
    }

    public lxRlTextBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxRlTextBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}

/*
 * A zoom-style step control: three image buttons of equal width (add, reset, subtract) side by
 * side, with a small value label across the top. All of its state is one clamped fraction,
 * percent, in 0..1. Add and subtract move that fraction by 0.1 and reset returns it to 0; every
 * change goes through setValue, which refreshes the label. The fraction is mapped onto the
 * minValue..maxValue range and then onto a displayed scale by (v - 1) * 10 + 1, so with the
 * defaults 1.0..5.9 the label runs from 1 to 50.
 */
package com.almeDor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xdrone.app.R;

import java.util.Locale;

import unnamed.LxUtil;
import unnamed.ViewFactory;

public class lxSclBtn extends FrameLayout implements View.OnClickListener {
    public enum SclBtnAction {
        Down, Move, Up, Click
    }

    public interface OnSclBtnActionListener {
        void onAction(lxSclBtn view, SclBtnAction action);
    }

    @SuppressWarnings("FieldCanBeLocal")
    private static final String TAG = "lxSclBtn";

    private Context context = null;
    private lxImg addButton = null;
    private lxImg subButton = null;
    private lxImg resetButton = null;
    private TextView valueText = null;

    /**
     * Called with Click at the end of every onClick, after the value has already changed.
     */
    public com.almeDor.lxSclBtn.OnSclBtnActionListener listener = null;
    private float textHeight = 0.0F;
    private float buttonWidth = 0.0F;
    /**
     * The defaults give an internal range 4.9 wide; percentToValue turns it into the displayed
     * numbers.
     */
    private float maxValue = 5.9F;
    private float minValue = 1.0F;

    /**
     * setValue keeps this within 0..1.
     */
    private float percent = 0.0F;
    public boolean enabled = true;

    public lxSclBtn(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxSclBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxSclBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Each child is created with this view as its parent and this view as the last argument; sizes
     * and positions are set later in setLayoutParams.
     */
    private void init(Context context) {
        this.context = context;
        addButton = ViewFactory.createLxImg(context, this, false, R.mipmap.ic_sld_add_nor, R.mipmap.ic_sld_add_sel, this);
        subButton = ViewFactory.createLxImg(this.context, this, false, R.mipmap.ic_sld_sub_nor, R.mipmap.ic_sld_sub_sel, this);
        resetButton = ViewFactory.createLxImg(this.context, this, false, R.mipmap.ic_sld_reset_nor, R.mipmap.ic_sld_reset_sel, this);
        valueText = ViewFactory.createAlignedTextView(this.context, this, null, -2130706433, 0, null);
    }

    /**
     * Inverse of percentToValue, without clamping. 50 becomes 49 / 10 + 1 = 5.9, which with the
     * defaults gives (5.9 - 1) / 4.9 = 1. A result outside 0..1 is left for setValue to clamp.
     */
    public float valueToPercent(float value) {
        float val = (value - 1.0F) / 10.0F + 1.0F;
        return (val - this.minValue) / (this.maxValue - this.minValue);
    }

    public boolean isEnable() {
        return this.enabled;
    }

    /**
     * The bounds may be passed in either order. percent is kept, so the label shows the same
     * fraction of the new range.
     */
    public void setRange(float min, float max) {
        this.minValue = Math.min(min, max);
        this.maxValue = Math.max(min, max);
        this.setValue(this.percent);
    }

    /**
     * Clamps to 0..1, then maps through the range. With the defaults, 0.5 gives 1 + 2.45 = 3.45
     * internally and (3.45 - 1) * 10 + 1 = 25.5 displayed.
     */
    public float percentToValue(float percent) {
        if (percent <= 0.0F) {
            percent = 0.0F;
        } else if (percent >= 1.0F) {
            percent = 1.0F;
        }

        return ((this.maxValue - this.minValue) * percent + this.minValue - 1.0F) * 10.0F + 1.0F;
    }

    public float getPercent() {
        return this.percent;
    }

    /**
     * Returns a value on the internal minValue..maxValue scale, not the displayed one.
     */
    public float getValue() {
        return this.percent * (this.maxValue - this.minValue) + this.minValue;
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // One step is a tenth of the range, so with the defaults 0.1 moves the label by 4.9 before
        // flooring.
        if (v == this.addButton) {
            this.setValue(this.percent + 0.1F);
        } else if (v == this.resetButton) {
            this.setValue(0.0F);
        } else if (v == this.subButton) {
            this.setValue(this.percent - 0.1F);
        }

        if (this.listener != null) {
            this.listener.onAction(this, SclBtnAction.Click);
        }

    }

    /**
     * Dims the view to 30 percent opacity and turns off clicks on the container and on each of the
     * three buttons.
     */
    public void setEnable(boolean enable) {
        this.enabled = enable;
        this.setAlpha(enable ? 1.0F : 0.3F);
        this.setClickable(this.enabled);
        this.addButton.setClickable(this.enabled);
        this.subButton.setClickable(this.enabled);
        this.resetButton.setClickable(this.enabled);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative and carry no pixel size, so layout is skipped
        // for them.
        if (params.width >= 0 && params.height >= 0) {
            float w = params.width;
            float h = params.height;
            this.buttonWidth = w / 3.0F;
            this.textHeight = h * 0.3761468F;
            LxUtil.setFrameLayoutMargins(0.0F, 0.0F, this.buttonWidth, h, this.addButton);
            LxUtil.setFrameLayoutMargins(this.buttonWidth, 0.0F, this.buttonWidth, h, this.resetButton);
            LxUtil.setFrameLayoutMargins(this.buttonWidth * 2.0F, 0.0F, this.buttonWidth, h, this.subButton);
            // The label is about 0.376 of the view's height. For example, a view 109 px high gives
            // a 41 px label with 26.65 px text.
            LxUtil.setFrameLayoutMargins(0.0F, 0.0F, w - this.textHeight / 2.0F, this.textHeight, this.valueText);
            this.valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textHeight * 0.65F);
            // Re-applies the current fraction so the label text is refreshed after resizing.
            this.setValue(this.percent);
        }
    }

    public void setValue(float percent) {
        if (percent <= 0.0F) {
            percent = 0.0F;
        } else if (percent >= 1.0F) {
            percent = 1.0F;
        }

        this.percent = percent;
        float val = this.percentToValue(percent);
        // Flooring shows whole numbers only, so 25.5 shows as 25. Locale.ENGLISH keeps ASCII
        // digits whatever the device locale.
        this.valueText.setText(String.format(Locale.ENGLISH, "%.0f", Math.floor(val)));
    }
}

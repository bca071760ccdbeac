/*
 * Button with its own selected flag that swaps background resources and text colours when the
 * selection changes. setSel records the selection time and goes through setMode to
 * applyBackground, which picks backgrounds and text colour from the stored resource IDs and
 * colours. setEnable detaches the click listener and dims the button while keeping the listener so
 * it can be reattached.
 */
package com.almeDor;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.LxUtil;

public class lxBtn extends Button {
    private static final String TAG = "lxBtn";

    private Context context = null;
    private boolean selected = false;
    /**
     * Passed to applyBackground as its flag. True applies one fixed resource for the current
     * selection; false hands both resources to LxUtil.setStateBackground.
     */
    private boolean mode = false;
    private boolean enabled = true;
    private int unselectedBg = 0;
    private int selectedBg = 0;
    /**
     * Time in milliseconds of the last selection, reset to 0 when deselected.
     */
    public long selectTime = 0;
    public boolean flagged = false;
    public Object tag = null;
    private int unselectedTextColor = 0;
    private int selectedTextColor = 0;
    private OnClickListener clickListener = null;


    public lxBtn(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public lxBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public lxBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private void applyBackground(boolean enabled) {
        // With both resource IDs 0 the background is left untouched.
        if (selectedBg != 0 || unselectedBg != 0) {
            if (enabled) {
                if (this.selected == true) {
                    setBackgroundResource(selectedBg);
                } else {
                    setBackgroundResource(unselectedBg);
                }

            } else {
                if (this.selected == true) {
                    LxUtil.setStateBackground(context, this, selectedBg, unselectedBg);
                } else {
                    LxUtil.setStateBackground(context, this, unselectedBg, selectedBg);
                }
            }
        }


        // Text colour is set only when the button has text, so icon-only buttons keep their own
        // colour.
        if (TextUtils.isEmpty(this.getText()) == false) {
            if (selected) {
                setTextColor(this.selectedTextColor);
            } else {
                setTextColor(this.unselectedTextColor);
            }
        }
    }

    /**
     * Reapplies only when the selection or either resource differs, which avoids redundant
     * background resets.
     */
    public void updateSelection(boolean newSel,int uBgResId,int sBgRedId) {
        if (this.selected != newSel || this.unselectedBg != uBgResId || this.selectedBg != sBgRedId) {
            this.unselectedBg = uBgResId;
            this.selectedBg = sBgRedId;
            setSel(newSel);
        }
    }

    /**
     * A change of mode alone does not pass this check, so it is not stored.
     */
    public void updateSelectionMode(boolean newSel,boolean mode,int uBgResId,int sBgRedId) {
        if (this.selected != newSel || this.unselectedBg != uBgResId || this.selectedBg != sBgRedId) {
            this.unselectedBg = uBgResId;
            this.selectedBg = sBgRedId;
            this.mode = mode;
            setSel(newSel);
        }
    }

    /**
     * colorA is used when unselected and colorB when selected.
     */
    public void setStyle(boolean selected,boolean onTimeTick,int colorA,int colorB) {
        this.setAllCaps(false);
        mode = onTimeTick;
        unselectedTextColor = colorA;
        selectedTextColor = colorB;
        this.setSel(selected);
    }

    public void setLabelAndStyle(boolean selected,boolean onTimeTick,String label, int colorA,int colorB) {
        this.setText(label);
        this.setStyle(selected,onTimeTick,colorA,colorB);
    }

    public boolean toggle() {
        boolean newState = !selected;
        setSel(newState);
        // Returns the new selection state.
        return  selected;
    }

    public boolean getIsEnable() {
        return enabled;
    }

    public boolean getSel() {
        return selected;
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
        // Disabling removes the listener from the view but keeps it in clickListener, so
        // re-enabling restores it.
        super.setOnClickListener(enabled ? clickListener : null);
        setAlpha(enable ? 1.0f : 0.3f);
        // The background is refreshed here with the enabled flag, not with mode.
        applyBackground(enable);
    }

    public void setMode(boolean onTimeTick) {
        mode = onTimeTick;
        applyBackground(onTimeTick);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        // The listener is recorded so setEnable can reattach it.
        clickListener = l;
    }

    public void setSel(boolean selected) {
        this.selected = selected;
        this.selectTime = selected ? System.currentTimeMillis() : 0;
        // Selection and timestamp are stored even without a context, but the background is only
        // refreshed when one exists.
        if (this.context == null) return;
        this.setMode(this.mode);
    }

}

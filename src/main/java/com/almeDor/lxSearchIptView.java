/*
 * A search field built in code: a rounded background, a search icon, a single-line text box and a
 * text cancel button, laid side by side. Every change to the text, and every press on the box,
 * sends the full current text to the listener through onQueryChanged. The cancel button clears the
 * text, calls onCancel and then asks LxUtil to hide the keyboard. Sizes come only from
 * setLayoutParams, which scales text, widths and padding from the given height and width.
 */
package com.almeDor;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xdrone.app.R;

import unnamed.LxUtil;

public class lxSearchIptView extends FrameLayout implements View.OnClickListener, TextWatcher, View.OnTouchListener {
    public interface OnSearchListener {
        void onQueryChanged(lxSearchIptView view, String query);

        void onCancel(lxSearchIptView view);
    }

    @SuppressWarnings("FieldCanBeLocal")
    private static final String TAG = "lxSearchIptView";

    private Context context = null;
    private FrameLayout container = null;
    private Button searchIcon = null;
    private EditText editText = null;
    private Button cancelButton = null;
    public com.almeDor.lxSearchIptView.OnSearchListener listener = null;

    public lxSearchIptView(@NonNull Context context) {
        super(context);
        this.init(context);
    }

    public lxSearchIptView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public lxSearchIptView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    /**
     * Static access to the text box, used by the focus listener below.
     */
    public static EditText getEditText(lxSearchIptView view) {
        return view.editText;
    }

    private void init(@NonNull Context context) {
        this.context = context;
        this.setBackgroundColor(0);
        // Children are added in drawing order, so the container sits behind the icon, text box and
        // button.
        this.addView(this.container = new FrameLayout(context));
        this.addView(this.searchIcon = new Button(context));
        this.searchIcon.setAllCaps(false);
        this.searchIcon.setBackgroundResource(R.mipmap.searchicon_nor);
        this.searchIcon.setPadding(0, 0, 0, 0);
        this.addView(this.editText = new EditText(context));
        this.editText.setBackground(null);
        this.editText.setTextColor(-16777216);
        this.editText.setHintTextColor(-7039852);
        this.editText.setHint(context.getString(R.string.SearchIpt_search));
        this.editText.setMaxLines(1);
        // 1 is InputType.TYPE_CLASS_TEXT; together with IME_ACTION_SEARCH, the keyboard shows a
        // search action.
        this.editText.setInputType(1);
        this.editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The cursor shows only while the box has focus, toggled by the focus listener below.
        this.editText.setCursorVisible(false);
        this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                getEditText(lxSearchIptView.this).setCursorVisible(hasFocus);
            }
        });
        this.editText.addTextChangedListener(this);
        this.editText.setOnTouchListener(this);
        this.addView(this.cancelButton = new Button(context));
        this.cancelButton.setAllCaps(false);
        this.cancelButton.setBackgroundColor(0);
        this.cancelButton.setPadding(0, 0, 0, 0);
        this.cancelButton.setTextColor(-10303259);
        this.cancelButton.setText(context.getString(R.string.SearchIpt_cancelbtn));
        this.cancelButton.setOnClickListener(this);
    }

    /**
     * Sends the whole text, not the changed range, after every edit, including the clearing done
     * by the cancel button.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (this.listener != null) {
            this.listener.onQueryChanged(this, s.toString());
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Re-reads both strings from the stored context so they follow the current resources.
     */
    public void refreshTexts() {
        this.editText.setHint(this.context.getString(R.string.SearchIpt_search));
        this.cancelButton.setText(this.context.getString(R.string.SearchIpt_cancelbtn));
    }

    @Override
    public void onClick(View v) {
        if (v == this.cancelButton) {
            // Clearing the text fires afterTextChanged with an empty query before onCancel is
            // called.
            this.editText.setText((CharSequence) null);
            if (this.listener != null) {
                this.listener.onCancel(this);
            }

            LxUtil.hideInputMethod(this.context, this.editText);
        }

    }

    /**
     * Reports the current text again on each press, even when it has not changed. Returning false
     * leaves the touch to the text box, so focus and cursor handling still happen.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && this.listener != null) {
            this.listener.onQueryChanged(this, this.editText.getText().toString());
        }
        return false;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width >= 0 && params.height >= 0) {
            float w = (float) params.width;
            float h = (float) params.height;
            // Both text sizes are set before the cancel text is measured, so the measured width
            // follows the new size.
            this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.45F);
            this.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.45F);
            // The cancel button is as wide as its text plus 0.3 of the height, but at least a
            // fifth of the width. For 600 x 60 with 80 px of text, 98 loses to 120, so innerX is
            // 480.
            float cBtnWidth = Math.max((float) LxUtil.measureTextWidth(this.cancelButton) + h * 0.3F, w * 0.2F);
            float innerX = w - cBtnWidth;
            LxUtil.setFrameLayoutMargins(0.0F, 0.0F, innerX, h, this.container);
            LxUtil.setFrameLayoutMargins(0.0F, 0.0F, h, h, this.searchIcon);
            // The text box starts after the square icon and ends where the cancel button begins.
            LxUtil.setFrameLayoutMargins(h, 0.0F, innerX - h, h, this.editText);
            LxUtil.setFrameLayoutMargins(innerX, 0.0F, w - innerX, h, this.cancelButton);
            LxUtil.setRoundedBackground(-2236963, 0, 0, h * 0.23F, this.container);
            // Side padding is a fifth of the height, 12 px for a 60 px field.
            int spare = (int) (h * 0.2F);
            this.editText.setPadding(spare, 0, spare, 0);
        }
    }
}

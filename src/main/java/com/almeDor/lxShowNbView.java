/*
 * Two stacked labels: the top one takes three quarters of the height and shows a main text with an
 * optional suffix drawn at 30 percent size, and the bottom quarter holds a separate line. setTexts
 * fills the top label and setText fills the bottom one, while setLayoutParams sizes both from the
 * view's height.
 */
package com.almeDor;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.ViewFactory;

public class lxShowNbView extends FrameLayout {
    @SuppressWarnings("FieldCanBeLocal")
    private static final String TAG = "lxVTextBtn";

    private Context context = null;
    private TextView leftText = null;
    private TextView rightText = null;

    public lxShowNbView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxShowNbView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxShowNbView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        leftText = ViewFactory.createAlignedTextView(context, this, null, 0xff333333, 0, null);
        rightText = ViewFactory.createAlignedTextView(this.context, this, null, 0xff333333, 0, null);
    }

    /**
     * Null or empty parts count as "". The top label first gets the plain joined text and is
     * replaced with a styled copy only when rightTxt is not empty. For example, "12" and "km" show
     * "12km", with "km" spanning 2..4 at 30 percent size.
     */
    public void setTexts(String leftTxt, String rightTxt) {
        String strLeft = TextUtils.isEmpty(leftTxt) ? "" : leftTxt;
        String strRight = TextUtils.isEmpty(rightTxt) ? "" : rightTxt;
        String leftAndRight = strLeft + strRight;
        leftText.setText(leftAndRight);
        // With an empty suffix, the plain text set on the line above stays.
        if (!(TextUtils.isEmpty(leftAndRight) || TextUtils.isEmpty(rightTxt))) {
            int leftAndRightLen = leftAndRight.length();
            int startPos = strLeft.length();
            int rightLen = strRight.length();
            int endPos = startPos + rightLen;
            if (startPos <= leftAndRightLen && endPos <= leftAndRightLen && startPos != endPos) {
                SpannableStringBuilder builder = new SpannableStringBuilder(leftAndRight);
                // Exclusive at both ends, so text inserted at the span's edges is not shrunk.
                builder.setSpan(new RelativeSizeSpan(0.3F), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                leftText.setText(builder);
            }
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        float w = params.width;
        float h = params.height;
        // Skips MATCH_PARENT, WRAP_CONTENT and zero sizes.
        if (w > 0.0F && h > 0.0F) {
            float heightRate = 0.75F;
            // For an 80 px height, the top label is 60 px with 42 px text, the bottom is 20 px
            // with 14 px text, and both get 6 px side padding.
            float leftH = h * heightRate;
            float rightH = h - leftH;
            ViewFactory.setFrameWithMargins(0.0F, 0.0F, w, leftH, leftText);
            ViewFactory.setFrameWithMargins(0.0F, leftH, w, rightH, rightText);
            leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftH * 0.7F);
            rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightH * 0.7F);
            int sp = (int) (rightH / 3.0F);
            leftText.setPadding(sp, 0, sp, 0);
            rightText.setPadding(sp, 0, sp, 0);
        }
    }

    /**
     * Sets only the bottom label; the top one keeps what setTexts gave it.
     */
    public void setText(String text) {
        rightText.setText(text);
    }
}

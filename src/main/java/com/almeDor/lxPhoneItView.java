/*
 * A fixed contact panel that builds its email, telephone and web icons, text lines and dividers
 * once at construction. It positions and sizes them each time layout params with positive width
 * and height are set. The layout stacks three sections top to bottom. Every row height comes from
 * a fifth of the panel height, and widths come from the panel width minus the inset stored by
 * setIdn. setIdn must therefore be called before setLayoutParams for the inset to take effect.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xdrone.app.R;

import unnamed.ViewFactory;

public class lxPhoneItView extends FrameLayout {
    private static final String TAG = "lxVTextBtn";
    private Context context = null;

    private ImageView emailIcon = null;
    private TextView emailLine1 = null, emailLine2 = null, emailLine3 = null, emailLine4 = null;
    private FrameLayout emailDivider = null;

    private ImageView telIcon = null;
    private TextView telText = null;
    private FrameLayout telDivider = null;

    private ImageView webIcon = null;
    private TextView webText = null;
    private FrameLayout webDivider = null;

    /**
     * Horizontal inset in pixels, read only inside setLayoutParams; changing it later has no
     * visible effect until layout params are set again.
     */
    private float margin = 0;

    public lxPhoneItView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public void setIdn(float margin) {
        this.margin = margin;
    }

    /**
     * ViewFactory adds each child to this view as it is created, so the email, telephone and web
     * views are stacked in this order.
     */
    private void init(Context context) {
        this.context = context;
        emailIcon = ViewFactory.createScaledImageView(this.context, this, R.mipmap.center_email, true);
        emailLine1 = ViewFactory.createAlignedTextView(this.context, this, this.context.getString(R.string.center_phone_email1), 0xff343434, -1, null);
        emailLine2 = ViewFactory.createAlignedTextView(this.context, this, this.context.getString(R.string.center_phone_email2), 0xff343434, -1, null);
        emailLine3 = ViewFactory.createAlignedTextView(this.context, this, this.context.getString(R.string.center_phone_email3), 0xff343434, -1, null);
        emailLine4 = ViewFactory.createAlignedTextView(this.context, this, this.context.getString(R.string.center_phone_email4), 0xff343434, -1, null);
        emailDivider = ViewFactory.createFrameLayout(this.context, this, 0x30333333);

        telIcon = ViewFactory.createScaledImageView(this.context, this, R.mipmap.center_tel, true);
        telText = ViewFactory.createAlignedTextView(this.context, this, this.context.getString(R.string.center_phone_tel1), 0xff343434, -1, null);
        telDivider = ViewFactory.createFrameLayout(this.context, this, 0x30333333);

        webIcon = ViewFactory.createScaledImageView(this.context, this, R.mipmap.center_web, true);
        webText = ViewFactory.createAlignedTextView(this.context, this, this.context.getString(R.string.center_phone_web1), 0xff343434, -1, null);
        webDivider = ViewFactory.createFrameLayout(this.context, this, 0x30333333);


        this.setBackgroundColor(0xfff7f7f7);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        float w0 = params.width;
        float h0 = params.height;
        // Negative special sizes such as MATCH_PARENT or WRAP_CONTENT, or zero, skip the layout
        // and leave the children at whatever frames they already had.
        if (w0 <= 0 || h0 <= 0)
            return;

        // h1 is the row unit and h2 is a half row; for a height of 500, h1 = 100 and h2 = 50.
        float h1 = h0 / 5;
        float h2 = h1 / 2;

        float xg = margin;
        float yg = 0;

        // The inner width is split 53/47 between the two email columns; for w0 = 1000 and margin =
        // 20, w1 = 960 * 0.53 = 508.8 and w2 = 451.2.
        float w1 = (w0 - margin * 2) * 0.53f;
        float w2 = w0 - margin * 2 - w1;

        //------------------------------------------------------------------------------------------
        ViewFactory.setFrameWithMargins(xg, yg, h1, h1, emailIcon);
        // yg is the running top offset, and each section advances it; the divider shares its top
        // with the first email row so it marks the boundary under the icon.
        yg += h1;
        ViewFactory.setFrameWithMargins(margin, yg, w0 - margin * 2, 1, emailDivider);

        // Each email row is h1 * 0.65 / 2 tall, so two rows take 65 px when h1 = 100; with h0 =
        // 500 the web text ends at 465, leaving 35 px free at the bottom.
        ViewFactory.setFrameWithMargins(xg, yg, w1, h1 * 0.65f / 2, emailLine1);
        ViewFactory.setFrameWithMargins(xg + w1, yg, w2, h1 * 0.65f / 2, emailLine2);
        yg += h1 * 0.65f / 2;
        ViewFactory.setFrameWithMargins(xg, yg, w1, h1 * 0.65f / 2, emailLine3);
        ViewFactory.setFrameWithMargins(xg + w1, yg, w2, h1 * 0.65f / 2, emailLine4);
        yg += h1 * 0.65f / 2;

        ViewFactory.setFrameWithMargins(margin, yg, h1, h1, telIcon);
        yg += h1;
        ViewFactory.setFrameWithMargins(margin, yg, w0 - margin * 2, 1, telDivider);
        ViewFactory.setFrameWithMargins(margin, yg, w0 - margin * 2, h2, telText);
        yg += h2;

        ViewFactory.setFrameWithMargins(margin, yg, h1, h1, webIcon);
        yg += h1;
        ViewFactory.setFrameWithMargins(margin, yg, w0 - margin * 2, 1, webDivider);
        ViewFactory.setFrameWithMargins(margin, yg, w0 - margin * 2, h2, webText);

        // A single text size keeps all six lines matching; for h1 = 100 it is 32.5 * 0.55, about
        // 17.9 px.
        float ts1 = h1 * 0.65f / 2 * 0.55f;
        emailLine1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts1);
        emailLine2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts1);
        emailLine3.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts1);
        emailLine4.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts1);

        telText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts1);
        webText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts1);

    }


    /**
     * Every constructor, including the XML inflation ones, routes through init, so children exist
     * before any layout params arrive.
     */
    public lxPhoneItView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxPhoneItView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}

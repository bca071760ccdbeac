/*
 * Builds a screen whose upper 85% shows a scaled image and whose lower 15% is a dark bar. The bar
 * holds reset and exit buttons, a centered image with tip text, and left and right image buttons.
 * Taps on the four buttons reach actionListener as one ButtonAction each, and Null is never sent.
 * Every child frame is computed in setLayoutParams from the exact pixel size, so nothing is placed
 * until a non-negative width and height arrive.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almeDor.lxImg;
import com.xdrone.app.R;

import unnamed.LxUtil;
import unnamed.ViewFactory;

public class lxPtzHTimView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "lxPtzHTimView";
    private Context context = null;
    private ImageView background = null;
    /**
     * Set by the owner; while it is null, button taps are dropped.
     */
    public com.velneRia.lxPtzHTimView.ActionListener actionListener = null;

    private ViewGroup container = null;   // bottom

    private TextView resetBtn = null;
    private TextView exitBtn = null;
    private ImageView midImage = null;
    private TextView tipText = null;

    private lxImg leftBtn = null;
    private lxImg rightBtn = null;

    public enum ButtonAction {
        Null,
        eReset,
        eExit,
        eLbtn,
        eRbtn;
    }

    public interface ActionListener {
        void onButtonAction(lxPtzHTimView self, com.velneRia.lxPtzHTimView.ButtonAction action);
    }

    private void initViews(Context c) {
        context = c;

        background = ViewFactory.createScaledImageView(context, this, R.mipmap.ptz_checkimg, true);
        container = ViewFactory.createFrameLayout(context, this, 0xff202123);

        resetBtn = ViewFactory.createTextView(context, container, context.getString(R.string.ptzSetView_ptzTimResetBtn), Color.WHITE, 0xff4b8aea, 0, this);
        exitBtn = ViewFactory.createTextView(context, container, context.getString(R.string.ptzSetView_ptzTimExitBtn), Color.WHITE, 0xff4b8aea, 0, this);
        midImage = ViewFactory.createScaledImageView(context, container, R.mipmap.ptz_midimg, true);
        // tipText also gets this view as its click handler, but onClick has no branch for it, so
        // its taps do nothing.
        tipText = ViewFactory.createAlignedTextView(context, container, context.getString(R.string.ptzSetView_ptzTimTip), Color.WHITE, 0, this);

        leftBtn = ViewFactory.createLxImg(context, container, false, R.mipmap.ptz_lbtn_nor, R.mipmap.ptz_lbtn_sel, this);
        rightBtn = ViewFactory.createLxImg(context, container, false, R.mipmap.ptz_rbtn_nor, R.mipmap.ptz_rbtn_sel, this);

        // Multi-line text lets the labels wrap inside their fixed frames.
        resetBtn.setSingleLine(false);
        exitBtn.setSingleLine(false);
        tipText.setSingleLine(false);

        // Listening on the view itself makes it clickable, so taps on the image do not pass
        // through to views underneath.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            // taps on the background are consumed without action
        } else if (v == resetBtn) {
            if (actionListener != null) actionListener.onButtonAction(this, ButtonAction.eReset);
        } else if (v == exitBtn) {
            if (actionListener != null) actionListener.onButtonAction(this, ButtonAction.eExit);
        } else if (v == leftBtn) {
            if (actionListener != null) actionListener.onButtonAction(this, ButtonAction.eLbtn);
        } else if (v == rightBtn) {
            if (actionListener != null) actionListener.onButtonAction(this, ButtonAction.eRbtn);
        }
    }

    public lxPtzHTimView(@NonNull Context context) {
        super(context);

        initViews(context);
    }

    public lxPtzHTimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public lxPtzHTimView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        int width = params.width;
        int height = params.height;
        if ((width < 0) || (height < 0)) return;

        {
            // At height 1000 the bar is 150 high under an 850-high image. The mid image is 164.34
            // wide and 99 high, the tip is 328.68 wide and 51 high, and the button row is 82.5
            // high, starting 33.75 into the bar.
            float bottomHeight = (float) height * 0.15f;
            float topHeight = height - bottomHeight;

            float imgHeight = (float) bottomHeight * 0.66f;
            float imgWidth = (float) imgHeight * 1.66f;

            float tipHeight = bottomHeight - imgHeight;
            float tipWidth = (float) imgWidth * 2f;

            float bRowHeight = (float) bottomHeight * 0.55f;

            float y6 = (bottomHeight - bRowHeight) / 2f;
            float btnWidth = bottomHeight * 1.2f;

            float textSize = (float) bRowHeight * 0.33f;
            float btnradius = (float) bRowHeight * 0.2f;

            ViewFactory.setFrameWithMargins(0, 0, width, topHeight, background);
            ViewFactory.setFrameWithMargins(0, topHeight, width, bottomHeight, container);

            ViewFactory.setFrameWithMargins((width - imgWidth) / 2f, 0, imgWidth, imgHeight, midImage);
            ViewFactory.setFrameWithMargins((width - tipWidth) / 2f, imgHeight, tipWidth, tipHeight, tipText);

            // The square side buttons, each as wide as the bar is high, touch the tip's left and
            // right edges, so the whole group stays centered.
            ViewFactory.setFrameWithMargins((width / 2f) - (tipWidth / 2f) - (bottomHeight * 1), 0, bottomHeight, bottomHeight, leftBtn);
            ViewFactory.setFrameWithMargins((width / 2f) + (tipWidth / 2f) + (bottomHeight * 0), 0, bottomHeight, bottomHeight, rightBtn);

            // Reset is inset 0.3 bar heights from the left and is 2 bar heights wide. Exit is
            // inset the same amount from the right and is 1.2 bar heights wide, which gives 300
            // and 180 at height 1000.
            ViewFactory.setFrameWithMargins(bottomHeight * 0.3f, y6, bottomHeight * 2f, bRowHeight, resetBtn);
            ViewFactory.setFrameWithMargins(width - bottomHeight * 0.3f - btnWidth, y6, btnWidth, bRowHeight, exitBtn);

            resetBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            exitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipHeight * 0.33f);

            // Corner radius is 20% of the button row height.
            LxUtil.setRoundedBackground(0, 2, Color.WHITE, btnradius, resetBtn);
            LxUtil.setRoundedBackground(0, 2, Color.WHITE, btnradius, exitBtn);
        }
    }

}

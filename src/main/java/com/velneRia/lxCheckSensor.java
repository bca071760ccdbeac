/*
 * Shows a card with a title bar, a large icon, a multi-line tip and a centered button. create
 * builds, fills, styles and adds a card to a parent in one call, and update refills every part
 * later and also shades the title bar. Button taps go to listener, while setEnableBtn and
 * isButtonEnabled pass straight through to the button. setLayoutParams derives every frame and
 * text size from the height alone, using fixed fractions of 1030 units.
 */
package com.velneRia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almeDor.lxBtn;
import com.xdrone.app.R;

import unnamed.ViewFactory;

public class lxCheckSensor extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "lxCheckSensor";
    public interface ButtonClickListener{
        void onButtonClick(lxCheckSensor view);
    }

    public ButtonClickListener listener = null;
    private Context context = null;
    private TextView title = null;
    private ImageView icon = null;
    private TextView tip = null;
    private lxBtn button = null;
    
    private boolean selected = false;
    private int tipColor = 0xffffffff;

    public lxCheckSensor(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public lxCheckSensor(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxCheckSensor(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Unlike update, this does not set the title bar's background color; parent must be non-null,
     * since the card is added to it here.
     */
    public static lxCheckSensor create(@NonNull Context context, ViewGroup parent, String title, int iconId, String tip, String btnTxt, int tipColor){
        lxCheckSensor view = new lxCheckSensor(context);
        view.setTitleAndButton(title, btnTxt, R.mipmap.chk_sensor_btn_nor, R.mipmap.chk_sensor_btn_sel);
        view.setIconAndTip(iconId, tip);
        view.setTipTxtColor(tipColor);
        view.setBackgroundColor(0xff141414);
        parent.addView(view);

        return view;
    }

    private void initView(@NonNull Context context){
        this.context = context.getApplicationContext();

        this.title = ViewFactory.createAlignedTextView(this.context, this, null, -1, 0, null);
        this.icon = ViewFactory.createScaledImageView(this.context, this, 0, true);
        this.tip = ViewFactory.createAlignedTextView(this.context, this, null, -1, 0, null);
        this.button = ViewFactory.createLxTextBtn(this.context, this, false, null, -1, 0xff666666, this);
        // Lets the tip wrap over several lines inside its fixed-height frame.
        this.tip.setSingleLine(false);
    }

    public boolean isButtonEnabled(){
        return this.button.getIsEnable();
    }

    /**
     * Resets the button images to the same two mipmaps create uses, so both paths leave the button
     * in the same state.
     */
    public void update(String title, int iconId, String tip, String btnTxt, int tipColor){

        this.setTitleAndButton(title, btnTxt, R.mipmap.chk_sensor_btn_nor, R.mipmap.chk_sensor_btn_sel);
        this.setIconAndTip(iconId, tip);
        this.tipColor = tipColor;
        this.tip.setTextColor(tipColor);
        this.title.setBackgroundColor(0xff1a1a1a);
        this.setBackgroundColor(0xff141414);
    }

    public void setIconAndTip(int iconId, String tip){
        this.icon.setImageResource(iconId);
        this.tip.setText(tip);
    }

    public void setTipTxtColor(int color){
        this.tipColor = color;
        this.tip.setTextColor(color);
    }

    public void setTitleAndButton(String title, String btnTxt, int nor, int sel){
        this.title.setText(title);
        this.button.setText(btnTxt);
        this.button.updateSelection(false, nor, sel);
    }

    @Override
    public void onClick(View v) {
        // Compared by identity, so only the card's own button triggers listener.
        if (v==this.button){
            if (null!=listener){
                listener.onButtonClick(this);
            }
        }
    }

    public void setEnableBtn(boolean enable){
        this.button.setEnable(enable);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // No check for negative sizes here, so exact values are expected before this is called.
        float w = (float)params.width;
        float h = (float)params.height;

        // With h = 1030: title 140, icon 530 from y = 140, tip 120 from y = 670, and button 130
        // high, leaving 240 below the tip.
        float titleH = 140.0f*h/1030.0f;
        float iconH = 530.0f*h/1030.0f;
        float tipH = 120.0f*h/1030.0f;
        float btnH = 130.0f*h/1030.0f;
        // Width follows the height at 538:121, about 578 for h = 1030, and does not depend on w.
        float btnW = btnH*538.0f/121.0f;
        float marginX = 0.1f*titleH;
        // Scales 48 units of the 538-wide button; about 51 px in the h = 1030 example after
        // truncation.
        int padding = (int)(48.0f*btnW/538.0f);

        ViewFactory.setFrameWithMargins(0, 0, w, titleH, this.title);
        float y = titleH;
        ViewFactory.setFrameWithMargins(marginX, y, w-marginX*2, iconH, this.icon);
        y += iconH;
        ViewFactory.setFrameWithMargins(marginX, y, w-marginX*2, tipH, this.tip);
        y += tipH;
        // Centers the button in the leftover height: (1030 - 790 - 130) / 2 = 55, so it sits at y
        // = 845.
        float btnSty = (h-y-btnH)/2.0f;
        ViewFactory.setFrameWithMargins((w-btnW)/2.0f, y+btnSty, btnW, btnH, this.button);

        // Each text size is a fixed fraction of its row height, for example 49 px for the title at
        // h = 1030.
        this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleH*0.35f);
        this.tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipH*0.35f);
        this.button.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH*0.33f);

        button.setPadding(padding, 0, padding, 0);
    }
}

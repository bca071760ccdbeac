/*
 * Shows a row-shaped switch: a full-width text label with an icon drawn at its right end, sized
 * from explicit pixel layout params. The view never flips its own state. A tap on the icon reports
 * action 1 and a tap elsewhere reports action 0 through the listener, and the caller decides
 * whether to call toggle or setOn, which swap the icon between its off and on images. create
 * builds a ready instance with default images and an icon 1.5 times the height wide.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xdrone.app.R;

import unnamed.LxUtil;

/**
 * 按钮和单选框
 */
public class lxTSwitchView  extends FrameLayout  implements View.OnClickListener {
    private static final String TAG = "lxTSwitchView";

    //监听
    public interface OnSwitchActionListener {
        /**
         * action is 1 for a click on the icon and 0 for a short tap on the rest of the view.
         */
        void    onSwitchAction(lxTSwitchView swc, int action);
    }

    private Context  context = null;
    private TextView label = null;          //文字
    private ImageView icon = null;         //图标

    public  Object tag = null;       //外部控制

    public  int        state  = -1;      //状态
    private boolean     on    = false;  //是否设定了
    /**
     * -1 means no image; updateImage only loads ids above 0.
     */
    private int offResId = -1;
    private int onResId  = -1;
    //
    public  OnSwitchActionListener listener = null;

    private float extraX = 0.0f;
    private float extraY = 0.0f;
    private float imgScale = 1.0f;

    //数值
    private  float  viewWidth  = 0.0f;    //尺寸
    private  float  viewHeight = 0.0f;
    /**
     * Counts MOVE events since the last press, capped at 200.
     */
    private  int    pressTicks = 0;       //按住时候量

    public static lxTSwitchView create(@NonNull Context context, ViewGroup parent, String text, OnSwitchActionListener listener) {
        lxTSwitchView me = new lxTSwitchView(context);
        me.setStateContent(R.mipmap.set_off_0,R.mipmap.set_on_0, text, 0xFF000000);
        me.setImgSel(1.5f);
        me.listener = listener;
        // Without a parent the caller must add the view itself.
        if (parent != null)   parent.addView(me);
        return me;
    }

    public lxTSwitchView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public lxTSwitchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxTSwitchView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        addView(icon = new ImageView(this.context));
        addView(label = new TextView(this.context));
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        label.setGravity(Gravity.START|Gravity.CENTER);

        // The icon is clickable and consumes its own taps, so only touches outside it reach
        // onTouchEvent.
        icon.setOnClickListener(this);
    }

    private void updateImage(boolean on) {
        //图片
        int rsc = offResId;
        if (on) rsc = onResId;
        // A missing id (0 or below) clears the image.
        if (rsc > 0)   icon.setImageResource(rsc);
        else           icon.setImageResource(0);
    }
    //布局
    //文字在左边
    private void layoutChildren(float width, float height) {
        if (width <= 0 || height <= 0)   return;

        // The icon is as wide as height*imgScale and pinned to the right edge. For example, height
        // 40 and scale 1.5 give a 60 px icon, 14 px text and 8 px padding. The label spans the
        // full width under it.
        float ex_width = (float) (height* imgScale);
        int pd = (int) (height*0.20f);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*0.35f);
        LxUtil.setFrameLayoutParams(0,0, width, height, label);
        LxUtil.setFrameLayoutParams(width-ex_width,0, ex_width, height, icon);
        label.setPadding(pd,0,pd,0);
    }

    public  String getText() {
        return label == null?"":label.getText().toString();
    }

    public  void    setOn(boolean on) {
        this.on = on;
        updateImage(on);
    }
    //
    public  void    setStateContent(int offsc, int onsc, String txt, int textColor) {
        // Only guards against being called before initView has created the children.
        if (this.icon == null || this.label == null)   return;
        this.offResId = offsc; this.onResId = onsc;
        label.setTextColor(textColor);
        label.setText(txt);
        // Re-applies the current state so the new images are loaded at once.
        setOn(on);
    }

    //判断当前开关
    public  boolean isOn() {
        return  on;
    }

    //额外的尺寸
    public  void    setExtraSize(float sx, float sy) {
        // Lays out again with the last stored size; nothing happens before setLayoutParams has
        // given one.
        extraX = sx; extraY = sy;
        layoutChildren(viewWidth, viewHeight);
    }

    public  void    setLabel(String lb, int clr) {
        this.label.setText(lb);
        this.label.setTextColor(clr);
    }

    //切换开关(返回新的开关状态)
    public  boolean toggle() {
        // Only changes the state and icon; the listener is not called.
        setOn(!this.on);
        return  on;
    }

    //消息处理
    @Override
    public void onClick(View v) {
        if (v == icon) {
            if (listener != null) listener.onSwitchAction(this, 1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pressTicks = 0;
            } break;
            case MotionEvent.ACTION_UP: {
                // A release after fewer than 18 MOVE events counts as a tap. Longer gestures
                // report nothing.
                if (pressTicks < 18) {
                    if (listener != null) listener.onSwitchAction(this, 0);
                }
            } break;
            case MotionEvent.ACTION_MOVE: {
                if (pressTicks < 200) pressTicks++;
            }
        }
        return true;
    }

    //设置右图标占比
    public void setImgSel(float imgScale) {
        this.imgScale = imgScale;
        layoutChildren(viewWidth, viewHeight);
    }

    //布局
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative MATCH_PARENT or WRAP_CONTENT sizes are ignored, so layout needs explicit pixel
        // sizes.
        if (params.width < 0 || params.height < 0)   return;
        viewWidth  = params.width;
        viewHeight = params.height;
        layoutChildren(viewWidth, viewHeight);
    }

    //设置内容
    public void setText(String txt) {
        label.setText(txt);
    }

    public void  setTextColor(int clr) {
        label.setTextColor(clr);
    }
}

/*
 * A light-gray panel with one or two stacked text rows separated by a thin line, reporting which
 * row was tapped. setText and setTexts switch between one and two rows by setting itemCount and
 * the second row's and divider's visibility. setLayoutParams then splits the height by itemCount
 * and places both rows with spacing as the side margin. onClick maps a click on the first label to
 * index 0 and on the second to 1.
 */
package com.almeDor;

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

import unnamed.ViewFactory;

public class lxHelpItView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "lxVTextBtn";

    public interface OnHelpClickListener {
        void onHelpItemClick(lxHelpItView view, int index);
    }
    private Context context = null;
    private TextView leftText = null;
    private TextView rightText = null;
    private FrameLayout divider = null;

    public com.almeDor.lxHelpItView.OnHelpClickListener listener = null;
    /**
     * Set by setIdn and read only in setLayoutParams, so it must be set before layout.
     */
    private float spacing = 0;                                 // 左右外边距
    private int itemCount = 1;                                 // 项目数量


    public lxHelpItView(@NonNull Context context0) {
        super(context0);
        init(context0);
    }

    private void init(Context context0) {
        context = context0;

        // 创建文本视图
        leftText = ViewFactory.createAlignedTextView(context,this,null,0xFF343434, -1,this);
        rightText = ViewFactory.createAlignedTextView(context,this,null,0xFF343434, -1,this);
        // 创建分隔线
        divider = ViewFactory.createFrameLayout(context,this,0x30333333);
        // 设置背景色
        this.setBackgroundColor(0xFFF7F7F7);
    }

    // 设置双文本
    public void setTexts(String text0, String text1) {
        leftText.setText(text0);
        rightText.setText(text1);
        // The new row count shows only after the next setLayoutParams.
        itemCount = 2;
        rightText.setVisibility(VISIBLE);
        divider.setVisibility(VISIBLE);
    }

    // 获取项目数量
    public int getItemCount() {
        return itemCount;
    }


    @Override
    public void onClick(View view) {
        // Clicks from any other view map to -1 and are dropped.
        int index = view == leftText ? 0 : view == rightText ? 1 : -1;
        if (index != -1 && listener != null) {
            listener.onHelpItemClick(this, index);
        }
    }

    public void setIdn(float idn) {
        spacing = idn;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        float broad = params.width, height = params.height;
        if (broad <= 0 || height <= 0) {
            return;
        }
        // Example 600×120 with two rows and spacing 20: each row is 60 tall and 560 wide, the
        // second row and divider start at y = 60, and text is 18 px. With one row the first fills
        // all 120 and the hidden second row is placed below it.
        float itemHeight = height / Math.max(1, itemCount);
        // 设置项目高度和布局

        // 设置左侧文本
        ViewFactory.setFrameWithMargins(spacing, 0,broad-spacing*2,itemHeight, leftText);


        // 设置右侧文本
        ViewFactory.setFrameWithMargins(spacing,itemHeight,broad-spacing*2,itemHeight,rightText);


        // 设置分隔线
        ViewFactory.setFrameWithMargins(spacing,itemHeight,broad-spacing*2,1,divider);

        // 设置文本大小
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight*0.3f);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight*0.3f);


    }

    // 设置单文本
    public void setText(String text) {
        leftText.setText(text);
        // As with setTexts, the height split changes only on the next setLayoutParams.
        itemCount = 1;
        rightText.setVisibility(GONE);
        divider.setVisibility(GONE);
    }
    public lxHelpItView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxHelpItView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}

/*
 * Draws an icon with an optional text label beside it, sized from an explicit width and height
 * given through setLayoutParams. layoutContent centres the icon when there is no text and
 * otherwise shifts it left and pads the text to start right of the centre; it reruns whenever the
 * text, a scale or the size changes. A list of image resources is swapped with setState, which
 * also colours the text red for index 0 and white otherwise. Until a non-negative size has been
 * given, layout calls return early.
 */
package com.velneRia;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xdrone.app.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.LxUtil;

public class lxTextImg extends FrameLayout {

    //===========================================================
    private static final String TAG = "lxTextImg";

    private Context context = null;                                 // 上下文
    private View rootView = null;                                   // 根视图

    private ImageView imageView = null;                             //  图标
    private TextView textView = null;                               //  文字

    /**
     * Values go to setImageResource, so these are drawable resource IDs.
     */
    private final List<Integer> stateColors = new ArrayList<>();    //  状态对应的图标资源

    /**
     * -1 until setLayoutParams supplies a size, which makes layoutContent return early.
     */
    private float layoutWidth = -1;                                 // 布局大小
    private float layoutHeight = -1;

    private float indicatorSize = 0;                               //  控件大小
    private float contentSize = 0;

    private float textScale = 1 * 0.28f;                                //  文字占比
    /**
     * Moves the icon left by this fraction of half its size, and only when there is no text.
     */
    private float indicatorScale = 0;                                  // 图标偏移比例

    //===========================================================

    public lxTextImg(@NonNull Context context){
        super(context);
        initViews(context);
    }
    public lxTextImg(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    public lxTextImg(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    private void initViews(Context context) {

        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.lx_h_text_btn, this, true);

        this.rootView = view.findViewById(R.id.lxHTextBtn_mainView);

        this.imageView = view.findViewById(R.id.lxHTextBtn_img);
        this.textView = view.findViewById(R.id.lxHTextBtn_text);

        this.rootView.setPadding(0,0,0,0);
        this.textView.setGravity(Gravity.START|Gravity.BOTTOM);

    }

    /**
     * For w=300, h=100: icon 100, content 50; text band y=25, height 50. Without text and scale 0
     * the icon sits at x=100; with text at x=80, text size 28 px, left padding 165.
     */
    private void layoutContent(float w, float h){

        if(imageView == null || textView == null)return;
        if(w < 0 || h < 0)return;

        this.indicatorSize = Math.min(w, h);
        // Also limited by the stored width; with the stored size passed in this matches min(w, h).
        this.indicatorSize = Math.min(this.layoutWidth, this.indicatorSize);

        this.contentSize = indicatorSize*0.5f;

        // 文字区域
        LxUtil.setFrameLayoutMargins(0, h/2 - this.contentSize /2, w, this.contentSize, this.textView);

        if(TextUtils.isEmpty(textView.getText())) {

            // 图标
            LxUtil.setFrameLayoutMargins(
                    w / 2 - this.indicatorSize / 2 - indicatorScale * this.indicatorSize / 2,
                    h / 2 - this.indicatorSize / 2, this.indicatorSize, this.indicatorSize,
                    this.imageView);
        }
        else{
            //  图标
            LxUtil.setFrameLayoutMargins(
                    w / 2 - 0.7f * indicatorSize,
                    h / 2 - this.indicatorSize / 2,
                    this.indicatorSize, this.indicatorSize,
                    this.imageView);

            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.indicatorSize * this.textScale);

            int padding = (int)(w / 2 + this.contentSize * 0.3f);

            LxUtil.measureTextWidth(this.textView);

            this.textView.setPadding(padding, 0, 0, 0);
        }

    }

    public String getText(){

        // Returns "" before the text view exists.
        return this.textView == null ? "" : this.textView.getText().toString();

    }

    /**
     * Text is set before layout so the text branch is used. setState(0) then turns the text red
     * when any resource was given, so textColor stays only when the list is empty.
     */
    public void setTextAndColors(String text, int textColor, int... stateColor) {

        // 状态图标
        if (this.imageView == null || this.textView == null) return;

        this.textView.setText(text);
        this.layoutContent(this.layoutWidth, this.layoutHeight);
        this.textView.setTextColor(textColor);
        this.stateColors.clear();

        if (stateColor != null) {
            for (int color : stateColor) this.stateColors.add(color);
        }

        this.setState(0);

    }

    /**
     * Hides the text by clearing it and making it transparent. No relayout runs here, so the icon
     * keeps its position until the next layoutContent.
     */
    public void setStateColors(int... stateColor) {

        // 状态图标
        if (this.imageView == null || this.textView == null) return;

        this.textView.setText(null);
        this.textView.setTextColor(0x00000000);
        this.stateColors.clear();

        if (stateColor != null) {
            for (int color : stateColor) this.stateColors.add(color);
        }

        this.setState(0);

    }

    public void setIndScl(float indScl) {

        this.indicatorScale = indScl;
        this.layoutContent(this.layoutWidth, this.layoutHeight);

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {

        super.setLayoutParams(params);

        // Negative MATCH_PARENT or WRAP_CONTENT sizes are ignored and the previous size is kept.
        if(params.width < 0 || params.height < 0)return;

        this.layoutWidth = params.width;
        this.layoutHeight = params.height;

        this.layoutContent(this.layoutWidth, this.layoutHeight);

    }

    /**
     * Clamps the index: with 3 resources, 5 becomes 2 and -1 becomes 0. An empty list does
     * nothing.
     */
    public void setState(int index){

        if(this.stateColors.size() < 1)return;

        if(index < 0)index = 0;
        else if(index >= this.stateColors.size()) {
            index = this.stateColors.size() - 1;
        }

        this.imageView.setImageResource(stateColors.get(index));
        this.textView.setTextColor(index == 0 ? 0xFFFF0000 : 0xFFFFFFFF);

    }

    public void setText(String text) {

        this.textView.setText(text);
        this.layoutContent(this.layoutWidth, this.layoutHeight);

    }

    public void setTextScl(float textScl) {

        this.textScale = textScl;
        // Scale of the icon size used as text size in pixels, 0.28 by default.
        this.layoutContent(this.layoutWidth, this.layoutHeight);

    }
}

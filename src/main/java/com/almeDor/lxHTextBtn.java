/*
 * A button built from an inflated layout holding a root view, an icon and a label. It is drawn
 * either as icon and label centered as a group, or as a square icon cell with the label filling
 * the rest of the row. layoutViews does all geometry from the stored size and is re-run by
 * setLayoutParams, setCheckedState, setIndScl and setTextScl. Every content setter ends in
 * setCheckedState, which rebuilds the icon background and label color states from the checked flag
 * and then lays out. Clicks and long clicks on the root view go to the two callbacks.
 */
package com.almeDor;

import android.content.Context;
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

import unnamed.LxUtil;

public class lxHTextBtn extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "lxVTextBtn";

    public interface ClickCallback {
        void onItemClick(lxHTextBtn view);
    }
    public interface LongClickCallback {
        boolean onLongItemClick(lxHTextBtn view);
    }
    private Context context = null;
    private View rootView = null;
    private ImageView iconView = null;
    private TextView textView = null;

    private boolean centeredLayout = true;                     // 居中模式
    private boolean checked = false;                             // 选中指示
    private int normalColor = 0xFFFFFFFF;                              // 图形底色
    private int checkedColor = 0xFFffffff;                             // 选中颜色
    private int normalTextColor = 0;                                   // 文字底色
    private int checkedTextColor = 0;                                  // 选中文字颜色
    public com.almeDor.lxHTextBtn.ClickCallback clickListener = null;
    public com.almeDor.lxHTextBtn.LongClickCallback longClickListener = null;
    /**
     * -1 until the first setLayoutParams; layoutViews returns on negative sizes, so setters called
     * earlier lay nothing out.
     */
    private float viewWidth = -1,  viewHeight = -1;              // 总尺寸
    private float iconSize = 0;                                  // 图标大小
    /**
     * In centered mode this equals iconSize and is the label's height; the left-aligned branch
     * leaves it unchanged.
     */
    private float textIconSize = 0;                              // 文字图标大小
    private float textScale = 0.66f;                             // 字体比例
    /**
     * Centered mode moves the icon left and the label right by indicatorScale*iconSize/2 each;
     * left mode shrinks the icon by this fraction of its cell.
     */
    private float indicatorScale = 0.25f;                         // 指示图标大小比例

    public lxHTextBtn(@NonNull Context context0) {
        super(context0);
        init(context0);
    }

    private void init(Context context0) {
        context = context0;

        // With attachToRoot true the inflated views are added to this view and this view is
        // returned, so the lookups search inside it.
        final View rtView = LayoutInflater.from(context).inflate(R.layout.lx_h_text_btn, this, true);
        // 查找子视图
        rootView = rtView.findViewById(R.id.lxHTextBtn_mainView);
        iconView = rtView.findViewById(R.id.lxHTextBtn_img);
        textView = rtView.findViewById(R.id.lxHTextBtn_text);
        // 设置点击监听器
        rootView.setOnClickListener(this);
        // Both listeners are set on the inflated root view, not on this FrameLayout.
        rootView.setOnLongClickListener(this);
    }

    private void layoutViews(float w, float h) {
        // 参数校验
        if (iconView == null || textView == null || w < 0 || h < 0) {
            return;
        }

        float minSize = Math.min(w, h);

        if (centeredLayout) {
            // 居中模式布局
            iconSize = textIconSize = Math.min(viewWidth/2f, minSize*0.5f);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize * textScale);

            // 计算文字宽度和位置
            float textWidth = LxUtil.measureTextWidth(textView);
            float totalWidth = iconSize + textWidth;
            float startX = (w - totalWidth) / 2f;
            float offsetX = indicatorScale*iconSize/2f;

            // 图像
            LxUtil.setFrameLayoutMargins(startX - offsetX,
                    (h - iconSize) / 2f,
                    iconSize, iconSize, iconView);


            // 文字
            LxUtil.setFrameLayoutMargins(startX + iconSize + offsetX,
                    (h - textIconSize) / 2f,
                    textWidth, textIconSize, textView);
            textView.setGravity(Gravity.CENTER);
            // The negative top padding nudges the text up: for iconSize 50 it is (int)(-6.6) = -6.
            textView.setPadding(0, (int)(-textIconSize*0.2f*textScale), 0, 0);
        } else {
            // 左对齐布局
            iconSize = minSize - indicatorScale*minSize;

            // Left mode uses a minSize square cell. With h = 100, w = 300 and indicatorScale 0.25
            // this gives a 75 px icon inset 12.5 px, a label from x = 100 that is 200 px wide, and
            // 49.5 px text.
            LxUtil.setFrameLayoutMargins((minSize - iconSize) / 2f,
                    (minSize - iconSize) / 2f,
                    iconSize, iconSize, iconView);

            LxUtil.setFrameLayoutMargins(minSize, 0,
                    w - minSize, minSize, textView);
            textView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize * textScale);
        }
    }

    public String getText() {
        return textView == null ? "" : textView.getText().toString();
    }

    /**
     * The same two helpers serve both states; the checked and normal colors are passed in swapped
     * order depending on state.
     */
    public void setCheckedState(boolean state) {
        checked = state;
        if (state) {
            LxUtil.setStateBackground(context, iconView, checkedColor, normalColor);
            LxUtil.setTextColorStates(context, textView, checkedTextColor, normalTextColor);
        }
        else {
            LxUtil.setStateBackground(context, iconView, normalColor, checkedColor);
            LxUtil.setTextColorStates(context, textView, normalTextColor, checkedTextColor);
        }
        // Re-laid out because callers change the text just before, and the centered layout depends
        // on its measured width.
        layoutViews(viewWidth, viewHeight);
    }

    public void setImageColorsAndText(int color0, int color1, String string) {
        if (iconView == null || textView == null) {
            return;
        }
        normalColor = color0;
        checkedColor = color1;
        textView.setText(string);
        setCheckedState(checked);
    }
    public void setIconsAndText(int color0, int color1, String string,  int textColor0, int textColor1) {
        if (iconView == null || textView == null) {
            return;
        }
        normalColor = color0;
        checkedColor = color1;
        normalTextColor = textColor0;
        checkedTextColor = textColor1;
        textView.setText(string);
        setCheckedState(checked);
    }
    public void setTextAndLayout(int color0, String string,  int textColor0, boolean center) {
        if (iconView == null || textView == null) {
            return;
        }
        centeredLayout = center;
        // One color for both states, so checking changes nothing visible.
        normalColor = checkedColor = color0;
        normalTextColor = checkedTextColor = textColor0;
        textView.setText(string);
        setCheckedState(checked);
    }

    // 获取当前选中状态
    public boolean isCheckedState() {
        return checked;
    }
    // 实现点击事件处理
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only clicks from the root view's id reach the callback.
        if (viewId == R.id.lxHTextBtn_mainView && clickListener != null) {
            clickListener.onItemClick(this);
        }
    }
    @Override
    public boolean onLongClick(View v) {
        // Returns false with no callback, leaving the long press unconsumed.
        return longClickListener != null && longClickListener.onLongItemClick(this);
    }

    /**
     * Disabling removes the click listener and dims the root view; the long-click listener stays
     * set.
     */
    public void setEnableTouch(boolean is_enable) {
        if (rootView != null) {
            rootView.setAlpha(is_enable ? 1.0f : 0.3f);
            rootView.setOnClickListener(is_enable ? this : null);
        }
        if (textView != null) {
            textView.setEnabled(is_enable);
        }
        if (iconView != null) {
            iconView.setEnabled(is_enable);
        }
    }
    public void setIndScl(float scl) {
        indicatorScale = scl;
        layoutViews(viewWidth, viewHeight);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        int broad = params.width, height = params.height;
        // Negative MATCH_PARENT or WRAP_CONTENT sizes skip layout.
        if (broad < 0 || height < 0) {
            return;
        }
        viewWidth = broad;
        viewHeight = height;

        layoutViews(viewWidth, viewHeight);
    }

    public void setOnClick(ClickCallback call) {
        clickListener = call;
    }
    public void setOnLongClick(LongClickCallback call) {
        longClickListener = call;
    }
    public void setText(String str) {
        // Does not lay out again; in centered mode the label keeps its old width until another
        // layout-triggering call.
        textView.setText(str);
    }
    public void setTextScl(float scl) {
        textScale = scl;
        layoutViews(viewWidth, viewHeight);
    }

    public lxHTextBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxHTextBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}

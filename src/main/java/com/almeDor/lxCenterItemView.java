/*
 * A selectable row view built on FrameLayout: a full-size left icon, a square selected icon, a
 * left label, an arrow and an optional right label, with a thin line along the bottom.
 * setLayoutParams does the geometry. It stores the width and height, derives the text sizes,
 * indicator size and bottomPadding, places each child, then calls layoutRightText and setSel so
 * the arrow and colors match the stored state. The content setters only change text, images and
 * visibility, so call them before setLayoutParams or follow them with another layout pass. Touches
 * tint the label while held and report a tap to the OnSelectListener.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xdrone.app.R;

import unnamed.LxUtil;
import unnamed.Logger;

public class lxCenterItemView extends FrameLayout {
    private static final String TAG = "lxStoreView";
    private Context context = null;
    private ImageView leftIcon = null;
    private ImageView selectedIcon = null;
    private TextView leftText = null;
    private TextView rightText = null;
    private ImageView arrowIcon = null;
    private FrameLayout bottomLine = null;
    public int index = -1;
    public com.almeDor.lxCenterItemView.OnSelectListener listener = null;
    /**
     * Fraction of the row height used as the left label's pixel size; the right label gets 0.85 of
     * that. Read only in setLayoutParams, so setTextScl must come first.
     */
    private float textScale = 0.35f;                                     // 字体比例
    /**
     * Set to 0.7 of the height in setLayoutParams; it stays 0 until then, which makes
     * layoutRightText return early.
     */
    private float bottomPadding = 0;
    private float viewWidth = 0, viewHeight = 0;                         // 总尺寸
    /**
     * A quarter of the row height; it insets the bottom line and is returned by getIdn.
     */
    private float indicatorSize = 0;
    private int normalTextColor = 0xFF666666;                            // 文字颜色
    private int selectedTextColor = 0xFF4B8AEA;                          // 文字选中颜色
    private boolean changeImageFlag = false;                             // true 图片切换方式
    /**
     * Arrow images for image-swap mode; both are 0 until setSelectedIcons supplies them.
     */
    private int  normalIcon = 0, selectedIconRes = 0;
    private boolean selected = false;                            // 选中指示
    private int topColorNormal = 0xFFFFFFFF;
    private int topColorSelected = 0xFF666666;
    private int rightColorNormal = 0xFF666666;
    private int rightColorSelected = 0xFF4B8AEA;
    /**
     * When set, setSel also repaints the right label's rounded background with rightColorSelected
     * or rightColorNormal.
     */
    private boolean rtextSelectable = false;                             // true该按钮可编程控制选中
    private boolean touchEnabled = true;                                 // 允许点击
    /**
     * Counts ACTION_MOVE events since the last ACTION_DOWN, capped at 200; a release counts as a
     * tap only while it is below 18.
     */
    private int moveCount = 0;

    public interface OnSelectListener {
        void onSelected(lxCenterItemView view);
    }

    public lxCenterItemView(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * Children are added in a fixed order, and FrameLayout draws later children on top, so the
     * label and arrow sit over both icons and the bottom line is uppermost. The right label starts
     * GONE, giving the single-text layout until setDoubleText or setRTextVisible shows it.
     */
    private void init(@NonNull Context context2) {
        context = context2;

        addView(leftIcon = new ImageView(context));
        addView(selectedIcon = new ImageView(context));
        addView(leftText = new TextView(context));
        addView(arrowIcon = new ImageView(context));
        arrowIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(rightText = new TextView(context));
        addView(bottomLine = new FrameLayout(context));
        bottomLine.setBackgroundColor(0x30ffffff);
        arrowIcon.setImageResource(R.mipmap.center_nexticon);
        leftText.setTextColor(normalTextColor);
        rightText.setTextColor(0xFF000000);
        leftText.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        rightText.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        leftText.setSingleLine(false);
        rightText.setSingleLine(false);
        rightText.setVisibility(GONE);
    }

    /**
     * Places the right label against the right edge and pads the left label so its text stops
     * before whatever occupies the right side.
     */
    private void layoutRightText() {
        // 参数检查
        if (viewWidth <= 0 || viewHeight <= 0 || bottomPadding <= 0) {
            return;
        }

        boolean showRightText = rightText.getVisibility() == VISIBLE;
        boolean showArrow = arrowIcon.getVisibility() == VISIBLE;

        float padding = bottomPadding * 0.3f;

        // 设置右侧文字的布局
        float availableHeight = viewHeight - bottomPadding;
        // A visible right label is its text width plus padding, but at least 1.5 row heights. With
        // height 100: bottomPadding 70, padding 21, and a 60 px text gives max(81, 150) = 150.
        float rtextWidth = showRightText ? Math.max(LxUtil.measureTextWidth(rightText) + padding, viewHeight*1.5f) : 0;

        // 设置布局参数
        float rightX = viewWidth - rtextWidth;
        // The label is bottomPadding tall, and its top sits at half of (height - bottomPadding),
        // which centers it vertically: for height 100 it is 70 tall starting at y = 15.
        LxUtil.setFrameLayoutMargins(rightX, availableHeight / 2f,
                rtextWidth, bottomPadding, rightText);

        // 设置左侧文字的右内边距
        leftText.setPadding(0, 0, (int)(showRightText ? rtextWidth : showArrow ? viewHeight : padding / 2f), 0);
    }

    /**
     * Only flips visibility; the right label is placed again on the next setRText or
     * setLayoutParams.
     */
    public void setRTextVisible(boolean show) {
        rightText.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * resId goes to the square selected icon, not the left icon. The colors are stored, but the
     * label is not recolored until setSel or a touch.
     */
    public void setSingleText(int resId, String string, int normalColor, int selectedColor) {
        normalTextColor = normalColor;
        selectedTextColor = selectedColor;
        selectedIcon.setImageResource(resId);
        leftText.setText(string);
        arrowIcon.setVisibility(VISIBLE);
        rightText.setVisibility(GONE);
    }

    /**
     * Shows the right label and hides the arrow; the bottom line width and the left padding follow
     * only on the next setLayoutParams.
     */
    public void setDoubleText(int resId, String string0, String string1, int normalColor, int selectedColor) {
        normalTextColor = normalColor;
        selectedTextColor = selectedColor;
        selectedIcon.setImageResource(resId);
        leftText.setText(string0);
        rightText.setText(string1);
        arrowIcon.setVisibility(GONE);
        rightText.setVisibility(VISIBLE);
    }

    /**
     * The left icon spans the whole row, so FIT_XY stretches the image to it while FIT_CENTER
     * keeps its aspect ratio.
     */
    public void setIconImage(int resId, boolean keep_scale) {
        leftIcon.setImageResource(resId);
        leftIcon.setScaleType(keep_scale ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
    }

    /**
     * Switches setSel into image-swap mode; the arrow image changes only on the next setSel call.
     */
    public void setSelectedIcons(int normal, int selected) {
        normalIcon = normal;
        selectedIconRes = selected;
        changeImageFlag = true;
        arrowIcon.setVisibility(VISIBLE);
        rightText.setVisibility(GONE);
    }

    public float getIdn() { return indicatorSize; }
    public boolean getSel() { return selected; }
    /**
     * The last two colors fill the right label's background in setSel once setEnableRtxtSel(true)
     * is on.
     */
    public void setTextColors (int normal0, int selected0, int normal1, int selected1) {
        topColorNormal = normal0;
        topColorSelected = selected0;
        rightColorNormal = normal1;
        rightColorSelected = selected1;
    }

    /**
     * 改变选择状态
     * @return 改变后的状态
     */
    public boolean toggle() {
        // Goes through setSel, so the arrow, the label color and the right background all update
        // together.
        setSel(!selected);
        return selected;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点击状态检查
        if (!touchEnabled) {
            // Returning false leaves the event unconsumed, so it goes to the parent and this row
            // shows no press feedback.
            return false;
        }
        // The base handling still runs, but its result is ignored; every gesture reaching here is
        // consumed.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (moveCount < 200) {
                    moveCount++;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                moveCount = 0;
                // Press feedback shows the opposite state's color: an unselected row turns
                // selectedTextColor while held.
                leftText.setTextColor(selected ? normalTextColor : selectedTextColor);
                break;
            case MotionEvent.ACTION_UP:
                // The view never changes selected itself on a tap; the listener decides whether to
                // call setSel.
                if (moveCount < 18 && listener != null) {
                    listener.onSelected(this);
                }
                // 继续执行恢复文字颜色
            case MotionEvent.ACTION_CANCEL:
                // Runs after the listener, so a setSel made inside onSelected is what the restored
                // color reflects.
                leftText.setTextColor(selected ? selectedTextColor : normalTextColor);
                break;
            default:
                break;
        }
        return true;
    }

    public void setBtmLineShow(boolean is_show) {
        bottomLine.setVisibility(is_show ? VISIBLE : GONE);
    }

    public void setChNimgFlag(boolean flag){
        changeImageFlag = flag;
    }

    /**
     * Only gates onTouchEvent and dims the row to 30% alpha; the setters keep working while it is
     * disabled.
     */
    public void setEnable(boolean is_enable) {
        touchEnabled = is_enable;
        setAlpha(touchEnabled ? 1 : 0.3f);
    }

    public void setEnableRtxtSel(boolean enable) {rtextSelectable = enable; }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        float broad = params.width, height = params.height;
        // MATCH_PARENT and WRAP_CONTENT are negative, so only exact pixel sizes lay out the
        // children.
        if (broad < 0 || height < 0) {
            return;
        }
        boolean showRightText = rightText.getVisibility() == VISIBLE;

        // 1. 计算布局参数
        float arrowIconWidth = broad - height;
        // Example for a 600×100 row: arrow box at x = 500, indicatorSize 25, bottomPadding 70,
        // left text 35 px, right text 29.75 px. The bottom line then starts at x = 25, sits at y =
        // 99, and is 550 px wide, or 575 px with a right label.
        float indicatorSize = height * 0.25f;

        // 2. 保存基础参数
        viewWidth = broad;
        viewHeight = height;
        this.indicatorSize = indicatorSize;
        bottomPadding = height * 0.7f;

        // 3. 设置文字大小
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * textScale);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * textScale * 0.85f);

        // 4. 批量设置布局参数
        LxUtil.setFrameLayoutMargins(0, 0, broad, height, leftIcon);
        LxUtil.setFrameLayoutMargins(0, 0, height, height, selectedIcon);

        // The label runs from x = height to the right edge and overlaps the arrow box; the right
        // padding from layoutRightText keeps its text clear.
        LxUtil.setFrameLayoutMargins(height, 0, arrowIconWidth, height, leftText);

        // 箭头图标位置
        LxUtil.setFrameLayoutMargins(arrowIconWidth, 0, height, height, arrowIcon);

        // 底部分隔线
        LxUtil.setFrameLayoutMargins(indicatorSize, height - 1, broad - (showRightText ? indicatorSize : 2*indicatorSize), 1, bottomLine);
        // 最后更新右侧文字布局
        layoutRightText();
        // Reapplied last so the arrow rotation or image and the label colors match the stored
        // state after every resize.
        setSel(selected);
    }

    /**
     * Re-runs only layoutRightText, so a longer text widens the right label and the left padding
     * without a full layout pass.
     */
    public void setRText(String string) {
        rightText.setText(string);
        // 当改变文字时，重新计算布局
        layoutRightText();
    }
    public void setRTextGGravity(int gravity) {
        // Negative picks START, positive END and zero CENTER_HORIZONTAL; vertical centering is
        // always kept.
        int rtx_gravity = gravity<0 ? Gravity.START : gravity>0 ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        rightText.setGravity(rtx_gravity | Gravity.CENTER_VERTICAL);
    }
    public void setRtextColor(int color){rightText.setTextColor(color);}

    /**
     * Updates visuals only and never notifies the listener.
     */
    public void setSel(boolean select) {
        selected = select;
        if(changeImageFlag) {
            arrowIcon.setImageResource(selected? selectedIconRes : normalIcon);
        }else {
            // In rotation mode the arrow turns 90 degrees when selected and returns to 0 when not.
            arrowIcon.setRotation(selected ? 90.0f : 0);
        }
        Logger.log(TAG,"setSel: %s  %b %b 0x%08x, 0x%08x", leftText.getText(), changeImageFlag, selected, normalIcon, selectedIconRes);
        leftText.setTextColor(selected ? selectedTextColor : normalTextColor);
        if (rtextSelectable) {
            int newColor = selected ? rightColorSelected : rightColorNormal;
            // The radius passed is bottomPadding/2, half the right label's height; before the
            // first layout it is 0.
            LxUtil.setRoundedBackground(newColor, 0, 0, bottomPadding/2f,rightText);
        }
    }

    public void setText(String string) {
        leftText.setText(string);
    }

    /**
     * Takes effect on the next setLayoutParams only.
     */
    public void setTextScl(float scl) {
        textScale = scl;
    }

    public lxCenterItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxCenterItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}

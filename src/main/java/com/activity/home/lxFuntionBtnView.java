/*
 * Bottom bar that lays out three icon-and-text buttons side by side at equal width and tracks
 * which one is selected. A button click calls selectIndex, which asks the OnFuncSelectListener
 * whether to switch and, if allowed, marks only the chosen button as checked. setLayoutParams
 * positions the buttons whenever the bar is given a concrete size.
 */
package com.activity.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almeDor.lxVTextBtn;
import com.xdrone.app.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.LxUtil;

public class lxFuntionBtnView extends FrameLayout implements com.almeDor.lxVTextBtn.OnItemClickListener {
    private static final String TAG = "lxBtmView";

    public interface OnFuncSelectListener {
        boolean onFuncSelected(lxFuntionBtnView fBtmBtns, int oldIdx, int newIdx);
    }

    private Context context = null;
    private final List<lxVTextBtn> buttons= new ArrayList<>();

    public lxFuntionBtnView(@NonNull Context context) {
        super(context);
        initButtons(context);
    }
    public lxFuntionBtnView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initButtons(context);
    }
    public lxFuntionBtnView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initButtons(context);
    }

    /**
     * 底部管理按钮初始化
     */
    private lxVTextBtn createButton(int idx, int resN, int resS, int resName) {
        // this.context must be set before this runs, which initButtons does first. The tag stores
        // the string resource id so refreshTexts can reload the label, and the position doubles as
        // the fragment index in ActHome.
        lxVTextBtn btn = new lxVTextBtn(this.context);
        btn.setItemText(resN, resS, context.getString(resName), 0xFF666666, 0xFF4B8AEA);
        btn.listener = this;
        btn.position = idx;
        btn.tag = resName;
        btn.setImgSel(0.63f);
        addView(btn);
        return btn;
    }

    private void initButtons(@NonNull Context context) {
        this.context = context;

        buttons.add(createButton(0, R.mipmap.devimg_nor, R.mipmap.devimg_sel, R.string.homebar_home));
        buttons.add(createButton(1, R.mipmap.albumimg_nor, R.mipmap.albumimg_sel, R.string.homebar_album));
        buttons.add(createButton(2, R.mipmap.centerimg_nor, R.mipmap.centerimg_sel, R.string.homebar_center));
    }

    /**
     * 底部管理按钮处理事件
     */
    @Override public void onItemClick(lxVTextBtn btn) {
        if (btn == null) {
            return;
        }

        selectIndex(btn.position);
    }

    /**
     * 按钮选择
     */
    public OnFuncSelectListener listener = null;
    private long lastSwitchTime = 0;
    private int selectedIndex = -1;
    /**
     * Calls are ignored for the already selected index, an out-of-range index, a missing listener,
     * or within 250 ms of the last accepted attempt. lastSwitchTime is updated before the listener
     * is asked, so a refused switch still starts the 250 ms window. With nothing selected yet, idx
     * is passed as the old index, so the difference is 0.
     */
    public void selectIndex(int idx) {
        if (selectedIndex == idx
                || idx < 0 || idx >= buttons.size()
                || listener == null) {
            return;
        }

        long curT = System.currentTimeMillis();
        if ((curT - lastSwitchTime) < 250) { // 防止点击过多
            return;
        }

        lastSwitchTime = curT;
        if (listener.onFuncSelected(this, selectedIndex<0 ? idx : selectedIndex, idx)) {
            for (lxVTextBtn btnInfo : buttons) {
                btnInfo.setChecked(btnInfo.position == idx);
                if (btnInfo.isChecked()) {
                    selectedIndex = idx;
                }
            }
        }
    }

    public void refreshTexts() {
        for (lxVTextBtn btn : buttons) {
            if (btn.tag instanceof Integer) {
                btn.setText(context.getString((Integer)btn.tag));
            }
        }
    }
    /**
     * Reads the buttons' checked state rather than selectedIndex and returns -1 when none is
     * checked.
     */
    public int getSelIndx(){
        int selIdx = -1;
        for (lxVTextBtn btn : buttons) {
            if (btn.isChecked()) {
                selIdx = btn.position;
            }
        }
        return selIdx;
    }

    /**
     * 布局调整
     * 注意int和long的运算，float和double的运算
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so layout waits for concrete pixel sizes.
        if (params.width < 0 || params.height < 0) {
            return;
        }

        float selfHeight = params.height, marginPercent = 0.15f;
        float padding = selfHeight * marginPercent;
        // For example, 1080 by 120 gives buttons 360 wide with padding 18, placed at x 0, 360 and
        // 720.
        float eachWidth = ((float)params.width) / buttons.size();

        float nextX = 0;
        for (lxVTextBtn btn : buttons) {
            btn.setPadding(padding, padding);
            LxUtil.setFrameLayoutMargins(nextX, 0, eachWidth, selfHeight, btn);
            nextX += eachWidth;
        }
    }
}

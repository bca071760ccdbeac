/*
 * Shows a framed dialog panel with a title, divider, tip image and text, and confirm/cancel
 * buttons. showTip selects mode 0 (image and text, no buttons, no callback); showWithCallback
 * selects mode 1 (text and two buttons). All positions and sizes are computed in pixels from an
 * explicit width and height given through setLayoutParams, using one sixth of the height as the
 * unit. The mode must be chosen before setLayoutParams, since only layoutViews applies visibility.
 * Button clicks become 0 or 1 and go to the callback.
 */
package com.velneRia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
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

public class lxSubmitView extends FrameLayout implements View.OnClickListener {

    //===========================================================
    private static final String TAG = "lxCalibrationView";

    private Context context = null;                                 // 上下文
    private View rootView = null;                                   // 根视图

    private TextView titleView = null;                              //	标题视图
    private View topLine = null;                                    //	顶部分割线

    private ImageView tipImage = null;                              //  提示图片
    private TextView tipText = null;                                //  提示文本

    private TextView btnNo = null;                                  //  取消按钮
    private TextView btnYes = null;                                 //  确认按钮

    public SubmitCallback callback = null;                          //  回调

    /**
     * Read only by layoutViews, so a change shows after the next setLayoutParams.
     */
    private int mode = 0;               //  模式 ： 0：提示， 1： 操作
    private float lastHeight = 0;
    private float lastWidth = 0;
    //===========================================================

    public lxSubmitView(@NonNull Context context){
        super(context);
        initViews(context);
    }
    public lxSubmitView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    public lxSubmitView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    private void initViews(Context context) {

        this.context = context;

        // attachToRoot is true, so inflate returns this FrameLayout itself, which then also
        // receives the rounded background.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.lx_submit_view, this, true);

        this.titleView = this.rootView.findViewById(R.id.lxSubmitViewTipTitle);
        this.topLine = this.rootView.findViewById(R.id.lxSubmitViewTopLine);

        this.tipText = this.rootView.findViewById(R.id.lxSubmitViewTipText);
        this.tipImage = this.rootView.findViewById(R.id.lxSubmitViewTipImg);

        this.btnNo = this.rootView.findViewById(R.id.lxSubmitViewBtnNo);
        this.btnYes = this.rootView.findViewById(R.id.lxSubmitViewBtnYes);

        this.btnNo.setOnClickListener(this);
        this.btnYes.setOnClickListener(this);

    }

    /**
     * Unit vmax = h/6. For w=900, h=600: vmax=100; title 0–100; divider at 100; image from 100,
     * height 380; tip text at 480, height 120; buttons at y=450, 300×100, Yes at x=75 and No at
     * x=525, 75 px either side of the centre.
     */
    private void layoutViews(float w, float h){

        float vmax = h/ 6;

        // 标题
        LxUtil.setFrameLayoutMargins(0, 0, w, vmax, this.titleView);
        LxUtil.setFrameLayoutMargins(0, vmax, w, 2, this.topLine);
        // 提示数据 布局
        LxUtil.setFrameLayoutMargins(0, vmax, w, h - vmax - 1.2f * vmax, this.tipImage);
        if (this.mode == 0) {
            LxUtil.setFrameLayoutMargins(0, vmax + (h - vmax - 1.2f * vmax), w, 1.2f * vmax, this.tipText);
        } else {
            // In mode 1 the text fills from the title down to where the buttons start: height
            // 500−150=350, ending at 450 for h=600.
            LxUtil.setFrameLayoutMargins(0, vmax, w, (h - vmax) - vmax * 1.5f, this.tipText);
        }
        // 按钮布局
        LxUtil.setFrameLayoutMargins(w/2 + 0.25f * (vmax * 3), h - vmax * 1.5f, vmax * 3, vmax, this.btnNo);
        LxUtil.setFrameLayoutMargins(w/2 - 1.25f * (vmax * 3), h - vmax * 1.5f, vmax * 3, vmax, this.btnYes);

        // 文本大小
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, vmax*0.5f);
        this.tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, vmax*0.5f);
        this.btnNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, vmax*0.5f);
        this.btnYes.setTextSize(TypedValue.COMPLEX_UNIT_PX, vmax*0.5f);

        this.topLine.setBackgroundColor(0xFF999999);
        // Corner radius 7% of height, 42 px for h=600.
        LxUtil.setRoundedBackground(0xCC000000, 2, 0xFF999999, h * 0.07f, this.rootView);

        // 按钮背景
        LxUtil.setRoundedBackground(0x00000000, 2, 0xFF700000, vmax * 0.3f, this.btnNo);
        LxUtil.setRoundedBackground(0x00000000, 2, 0xFF5F97ED, vmax * 0.3f, this.btnYes);

        // 提示图片
        int padding = (int)(vmax * 0.5f);
        this.tipText.setPadding(padding, 0, padding, 0);
        this.tipImage.setPadding(padding, padding, padding, padding);

        // 调整控件可见性
        this.tipImage.setVisibility(this.mode == 0 ? VISIBLE : GONE);
        this.btnNo.setVisibility(this.mode == 1 ? VISIBLE : GONE);
        this.btnYes.setVisibility(this.mode == 1 ? VISIBLE : GONE);

    }

    /**
     * Drops any callback and switches to mode 0 without relayout.
     */
    public void showTip(String tip, int res){

        this.tipText.setText(tip);
        this.tipImage.setImageResource(res);
        this.callback = null;
        this.mode = 0;

    }

    public void showWithCallback(String tip, SubmitCallback callback){

        this.tipText.setText(tip);
        this.callback = callback;
        this.mode = 1;

    }


    /**
     * No maps to 0, Yes to 1; other views are ignored.
     */
    @Override
    public void onClick(View v) {

        int result;

        switch (v.getId()){

            case R.id.lxSubmitViewBtnNo : result = 0; break;
            case R.id.lxSubmitViewBtnYes : result = 1; break;
            default: return;

        }

        // 回调
        if (this.callback != null) this.callback.onSubmitResult(this, result);

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {

        super.setLayoutParams(params);

        // MATCH_PARENT and WRAP_CONTENT are negative, so only explicit pixel sizes trigger layout.
        if(params.width < 0 || params.height < 0)return;

        this.lastHeight = params.height;
        this.lastWidth = params.width;

        layoutViews(this.lastWidth , this.lastHeight);

    }

    /**
     * Leaves the mode unchanged.
     */
    public void setCallback(SubmitCallback callback) {
        this.callback = callback;
    }

    /**
     * 回调接口
     *   - 结果对话框，描述是否执行某个操作
     *   - result : 0 取消， 1 确认
     *   - mode = 0, 为常规提示，应忽略回调事件
     */
    public  interface SubmitCallback {

        void onSubmitResult(lxSubmitView view, int result);

    }
}

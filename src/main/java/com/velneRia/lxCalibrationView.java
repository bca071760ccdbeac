/*
 * Shows a panel inflated from a layout resource with a top image, two tip lines and a close button
 * in the top right corner. setContent or setContentWithCallback fills the image and texts, and a
 * tap on the close button reports result 0 to callback. Children are placed only when
 * setLayoutParams gets exact sizes, and that call also applies the rounded, dark background.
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

import com.almeDor.lxBtn;
import com.xdrone.app.R;

import unnamed.LxUtil;

public class lxCalibrationView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "lxCalibrationView";
    /**
     * In this class result is always 0.
     */
    public interface CloseListener{
        void onClose(lxCalibrationView view, int result);
    }
    private Context context = null;
    private View rootView = null;
    private ImageView topImg = null;
    private lxBtn closeBtn = null;
    private TextView tip1 = null;
    private TextView tip2 = null;
    public CloseListener callback = null;

    public lxCalibrationView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public lxCalibrationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxCalibrationView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        this.rootView = LayoutInflater.from(context).inflate(R.layout.lx_calibration_view, this, true);

        topImg = rootView.findViewById(R.id.lxCalibrationViewTopImg);
        closeBtn = rootView.findViewById(R.id.lxCalibrationViewCloesBtn);
        tip1 = rootView.findViewById(R.id.lxCalibrationViewTip1);
        tip2 = rootView.findViewById(R.id.lxCalibrationViewTip2);

        closeBtn.setOnClickListener(this);
        closeBtn.updateSelection(false, R.mipmap.tipclose_nor, R.mipmap.tipclose_sel);
    }

    public void setContent(int imgID, String tip1, String tip2){
        this.topImg.setImageResource(imgID);
        this.tip1.setText(tip1);
        this.tip2.setText(tip2);
    }

    /**
     * Same as setContent but also replaces callback; passing null stops close reports.
     */
    public void  setContentWithCallback(int imgID, String tip1, String tip2, CloseListener call){
        this.topImg.setImageResource(imgID);
        this.tip1.setText(tip1);
        this.tip2.setText(tip2);
        this.callback = call;
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled; other ids fall through silently.
        switch (v.getId()){
            case R.id.lxCalibrationViewCloesBtn:
                if (null!=callback){
                    callback.onClose(this, 0);
                }
                break;
        }
    }

    public void setCallback(CloseListener callback) {
        this.callback = callback;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so for them the children keep their previous
        // frames and background.
        if (0 > params.height || 0 > params.width) return;
        float w = (float)params.width;
        float h = (float)params.height;

        // With h = 300: the top image is 120 high at y = 30, the tips share the remaining 120 as
        // 36 at y = 150 and 84 at y = 186, leaving 30 at the bottom; the close button is 60 square
        // at x = w - 60, and both tip texts are 23.4 px.
        float topMarginY = h*0.1f;
        float topH = h*0.4f;
        float TipH = (h-topMarginY*2-topH)*0.3f;
        float closeSize = h*0.2f;

        LxUtil.setFrameLayoutMargins(w-closeSize, 0, closeSize, closeSize, closeBtn);
        LxUtil.setFrameLayoutMargins(0, topMarginY, w, topH, topImg);
        float sty = topMarginY+topH;
        LxUtil.setFrameLayoutMargins(0, sty, w, TipH, tip1);
        LxUtil.setFrameLayoutMargins(0, sty+TipH, w, (h-topMarginY*2-topH-TipH), tip2);

        this.tip1.setTextSize(TypedValue.COMPLEX_UNIT_PX, TipH*0.65f);
        this.tip2.setTextSize(TypedValue.COMPLEX_UNIT_PX, TipH*0.65f);

        // The size passed here is 7% of h, so the background is rebuilt on every exact layout.
        LxUtil.setRoundedBackground(0xdd000000, 1, 0xff999999, h*0.07f, rootView);

        // Horizontal padding is half the first tip's height, 18 px in the h = 300 example.
        int ofsety = (int)(TipH/2.0f);
        this.tip1.setPadding(ofsety, 0, ofsety, 0);
        this.tip2.setPadding(ofsety, 0, ofsety, 0);
    }
}

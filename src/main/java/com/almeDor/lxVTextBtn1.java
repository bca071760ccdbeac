/*
 * Inflates a vertical icon-over-label button whose clicks come through the inner main view and are
 * debounced: a click is passed on only when more than clickTimeout milliseconds have gone by since
 * the last accepted click or the last recordClickTime. In mode 0 the checked flag decides the
 * order of the normal and selected image and colour pairs handed to LxUtil. setItemText switches
 * to mode 1, which shows one image and one colour whatever the checked flag. Layout follows
 * setLayoutParams: a square image centred horizontally above a text band that textScale can
 * stretch about its own centre.
 */
package com.almeDor;

import android.annotation.SuppressLint;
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

public class lxVTextBtn1 extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "lxVTextBtn1";
    private Context context = null;
    private View mainView = null;
    private ImageView imageView = null;
    private TextView textView = null;
    private boolean checked = false;
    private int normalImageRes = -1;
    private int selectedImageRes = -1;
    private int normalTextColor = 0;
    private int selectedTextColor = 0;
    //点击事件
    public interface  OnItemClickListener1{
        void onItemClick(lxVTextBtn1 item);
    }
    public OnItemClickListener1 listener=null;

    /**
     * Starts at 0 and becomes 1 in setItemText; nothing in this class sets it back, so a later
     * setItem still paints in mode 1.
     */
    private int mode=0;
    private boolean selectTextEnabled = true;
    private float paddingStart=0;
    private float paddingEnd=0;
    private float offsetTextY=0;
    private float textScale=1;
    private float imgSel=0.6f;
    private float width=0;
    private float height=0;
    private long lastClickTime=0;
    /**
     * In milliseconds; the default of 10 only filters near-simultaneous repeats.
     */
    private long clickTimeout=10;

    public lxVTextBtn1(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public lxVTextBtn1(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxVTextBtn1(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View v = LayoutInflater.from(this.context).inflate(R.layout.lx_v_text_btn1, this,true);
        mainView = v.findViewById(R.id.lxVTextBtn1_mainView);
        imageView = v.findViewById(R.id.lxVTextBtn1_img);
        textView = v.findViewById(R.id.lxVTextBtn1_text);
        // Clicks are taken from the inflated main view, not from this FrameLayout's own touch
        // handling.
        mainView.setOnClickListener(this);
    }


    /**
     * Example: 100 by 120, no padding, imgSel 0.6 and textScale 1.5 give contentSize 100, image
     * 60, text 40 and a stretched band of 60. The image sits at x 20, y 10, 60 square. The text
     * band sits at y 60 with height 60, so it grows 10 above and 10 below its unscaled place. The
     * font is 40/1.5 ≈ 26.7 px and ignores textScale.
     */
    private void layoutContent(float width, float height) {
        if (width <= 0 || height <= 0) return;
        float contentSize = Math.min(width, height)-(paddingStart+paddingEnd);
        float imageSize = contentSize * imgSel;
        float textSize = contentSize - imageSize;
        float textSizeS=textSize*textScale;
        float topOffset = (height - contentSize) / 2.0f;
        LxUtil.setFrameLayoutMargins((width-imageSize)/2, topOffset,imageSize,imageSize,imageView);
        LxUtil.setFrameLayoutMargins(0, topOffset + imageSize+ offsetTextY-(textSizeS-textSize)/2, width, textSizeS,textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize/1.5f);
    }

    public String getText(){
        if (textView==null) return "";
        return textView.getText().toString();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // The pair for the current state is passed first, and that order is what shows the checked
        // look.
        if (mode==0){
            if (checked){
                LxUtil.setStateBackground(context,imageView,selectedImageRes,normalImageRes);
                if (selectTextEnabled)
                    LxUtil.setTextColorStates(context,textView,selectedTextColor,normalTextColor);
            }else {
                LxUtil.setStateBackground(context,imageView,normalImageRes,selectedImageRes);
                if (selectTextEnabled)
                    LxUtil.setTextColorStates(context,textView,normalTextColor,selectedTextColor);
            }
        }else {
            // Mode 1 ignores both the checked flag and selectTextEnabled.
            imageView.setBackgroundResource(normalImageRes);
            textView.setTextColor(normalTextColor);
        }
    }


    public boolean isChecked() {
        return checked;
    }

    public void setItem(
            int normalImageRes,
            int selectedImageRes,
            CharSequence text,
            int normalTextColor,
            int selectedTextColor) {
        if (imageView==null||textView==null) return;
        this.normalImageRes = normalImageRes;
        this.selectedImageRes = selectedImageRes;
        this.normalTextColor = normalTextColor;
        this.selectedTextColor = selectedTextColor;
        textView.setText(text);
        setChecked(checked);
    }

    /**
     * Uses one resource and one colour for both states and turns on mode 1 for good.
     */
    public void setItemText(
                            int normalImageRes,
                            String text,
                            int normalTextColor) {
        this.normalImageRes = normalImageRes;
        this.selectedImageRes = normalImageRes;
        this.normalTextColor = normalTextColor;
        this.selectedTextColor = normalTextColor;
        textView.setText(text);
        this.mode=1;
        setChecked(checked);
    }

    /**
     * Stamps the current time, so any click within clickTimeout after this call is dropped.
     */
    public void recordClickTime() {
        this.lastClickTime = System.currentTimeMillis();
    }

    public void setTextLayout(float offsetTextY, float textScale) {
        this.offsetTextY = offsetTextY;
        this.textScale = textScale;
        layoutContent(width,height);
    }

    public void setPadding(float paddingStart,float paddingEnd){
        this.paddingStart=paddingStart;
        this.paddingEnd=paddingEnd;
        layoutContent(width,height);
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        // The test is strict: with the default of 10 ms, a click 10 ms after the last one is
        // dropped and one 11 ms after passes.
        if (currentTime - lastClickTime > clickTimeout) {
            lastClickTime = currentTime;
            switch (view.getId()){
                case R.id.lxVTextBtn1_mainView:
                    if (listener!=null) {
                        listener.onItemClick(lxVTextBtn1.this);
                    }
                    break;
            }
        }
    }
    /**
     * A timeout of 0 still drops a second click in the same millisecond.
     */
    public void setClickTimeOut(long timeOut){
        clickTimeout=timeOut;
    }
    public void setImgSel(float imgSel) {
        this.imgSel = imgSel;
        layoutContent(width,height);
    }

    public void setOffsetTextY(float offsetTextY) {
        this.offsetTextY = offsetTextY;
        layoutContent(width,height);
    }

    /**
     * Uses the current colour pair, so call it after setItem or setItemText.
     */
    public void setSelectTextstatus(boolean selectTextEnabled) {
        this.selectTextEnabled = selectTextEnabled;
        if (!selectTextEnabled)
            LxUtil.setTextColorStates(context,textView,normalTextColor,selectedTextColor);
    }

    /**
     * The TextView calls this listener itself, so those clicks bypass the timeout check in
     * onClick.
     */
    public void setTextClick(OnClickListener listener) {
        textView.setOnClickListener(listener);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        int width = params.width;
        int height = params.height;
        // Negative values are MATCH_PARENT or WRAP_CONTENT and leave the old size; zero is stored,
        // but layoutContent rejects it.
        if (width < 0 || height < 0) return;
        this.width=width;
        this.height=height;
        layoutContent(width,height);
    }
}

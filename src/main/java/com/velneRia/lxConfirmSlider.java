/*
 * Implements a slide-to-confirm control: a round thumb moves along a rounded track, with a filled
 * strip behind it and a label across the whole view. A drag that starts on the thumb updates value
 * through setOfsetX; releasing above 96% of the range snaps to maxValue and calls listener, and
 * any other release or a cancel snaps back to minValue. setValue is the single place that clamps
 * value, truncates it to a whole number and moves the thumb and fill. That is why setRange and
 * setLayoutParams call it again. Geometry comes only from setLayoutParams with exact sizes, so
 * positions before that are meaningless.
 */
package com.velneRia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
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

public class lxConfirmSlider extends FrameLayout {
    private static final String TAG = "lx2bSlider";
    public interface SlideListener{
        void onSlideComplete(lxConfirmSlider view);
    }

    private Context context = null;
    private View rootView = null;
    private View bgView = null;
    private View qjView = null;
    private TextView thTxt = null;
    private TextView text = null;
    private ImageView img = null;

    public SlideListener listener = null;

    /**
     * Set only by setLayoutParams with exact sizes; until then setValue positions everything
     * against zero.
     */
    public float viewWidth = 0;
    public float viewHeight = 0;
    public float slideWidth = 0;
    public float slideHeight = 0;
    /**
     * Equals the view height, since the thumb is a square as tall as the view.
     */
    public float thumbSize = 0; //滑块大小

    public float maxValue = 100.0f;
    public float minValue = 0.0f;

    /**
     * After setValue this is always a whole number within [minValue, maxValue].
     */
    public float value = 0.0f; //当前位置
    public boolean enabled = true;

    /**
     * True only between a down on the thumb and the next up or cancel.
     */
    public boolean dragging = false;

    public lxConfirmSlider(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public lxConfirmSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxConfirmSlider(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(@NonNull Context context){
        this.context = context;
        this.rootView = LayoutInflater.from(context).inflate(R.layout.lx_confirm_slder, this, true);

        this.bgView = rootView.findViewById(R.id.lxConfirmSliderBg);
        this.qjView = rootView.findViewById(R.id.lxConfirmSliderQj);
        this.thTxt = rootView.findViewById(R.id.lxConfirmSliderTh);
        this.img = rootView.findViewById(R.id.lxConfirmSliderImg);
        this.text = rootView.findViewById(R.id.lxConfirmSliderText);

        // The thumb is a TextView used only for its round background, so it shows no text.
        thTxt.setText(null);
    }

    /**
     * Maps a touch x to a value by clamping it to the range of thumb centers. With viewWidth 500,
     * thumb width 100 and range 0..100, xr = 50 and mn = 450, so x = 250 gives 50, x = 20 gives 0
     * and x = 480 gives 100.
     */
    private void setOfsetX(float x){
        float w0 = thTxt.getWidth();
        float w1 = viewWidth-w0;
        float xr = w0/2.0f;
        float mn = (w1+xr);
        float xo = x;
        if (x <= xr){
            xo = xr;
        }else if (x >= mn ){
            xo = mn;
        }
        float per = (xo-xr)/(mn-xr);
        float val = minValue+per*(maxValue-minValue);
        setValue(val);
    }

    public boolean isSlideEnabled(){
        return enabled;
    }

    public void setRange(float min, float max){
        // Bounds given in either order are accepted, and the current value is clamped into the new
        // range.
        this.minValue = Math.min(min, max);
        this.maxValue = Math.max(min, max);
        this.setValue(this.value);
    }

    public float getPercent(){
        // Returns a fraction from 0 to 1 of the current value's place in the range.
        float per = (this.value-this.minValue)/(this.maxValue-this.minValue);
        return per;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Returning false on ACTION_DOWN means this view gets no further events for that gesture.
        if (!enabled) return false;

        float x = event.getX();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN: {
                float w0 = thTxt.getWidth();
                float xr = thTxt.getX() + w0 / 2.0f;
                // Only the thumb's horizontal span counts and y is ignored; with the thumb at x =
                // 0 and 100 wide, a down at 80 starts a drag and one at 120 does not.
                dragging = (x < xr - w0 * 0.5f || x > xr + w0 * 0.5f) ? false : true;
            }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) setOfsetX(x);
                break;
            // A cancelled drag snaps back to minValue and never completes.
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) break;
                dragging = false;
                setValue(this.minValue);
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) break;
                dragging = false;
                float per = this.getPercent();
                // Because value is whole, with a 0..100 range it must reach 97; exactly 96 gives
                // 0.96 and snaps back.
                if (per > 0.96f) {
                    setValue(maxValue);
                    if (null != listener) listener.onSlideComplete(this);
                } else {
                    setValue(this.minValue);
                }
                break;
        }
        return true;
    }

    public void setBgColor(int color){
        // Uses slideHeight, so this needs a prior exact layout; setLayoutParams also repaints the
        // track with the resource color, overriding this call.
        LxUtil.setRoundedBackground(color, 0, 0, this.slideHeight/2, this.bgView);
    }

    public void setEnable(boolean enable){
        this.enabled = enable;
        this.setAlpha(enable==true?1.0f:0.3f);
        // Touch handling checks enabled itself; clickable only mirrors it for the framework.
        this.setClickable(this.enabled);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        if (0 > params.height || 0 > params.width) return;

        viewWidth = (float)params.width;
        viewHeight = (float)params.height;

        float w = viewWidth;
        float h = viewHeight;

        // With w = 500 and h = 100: 100-square thumb, 496x96 track inset by 2 on each side, arrow
        // image about 44x40 at x of about 442.5 and y = 30, label text 25 px and thumb text 30 px.
        float imgH = h*0.4f;
        float imgW = 42.0f*imgH/38.0f;
        thumbSize = h;
        slideWidth = viewWidth -h*0.02f*2;
        slideHeight = viewHeight - h*0.02f*2;

        LxUtil.setFrameLayoutMargins(0, 0, w, h, this.text);
        LxUtil.setFrameLayoutMargins((w-slideWidth)/2.0f, (h-slideHeight)/2.0f, slideWidth, slideHeight, this.bgView);
        LxUtil.setFrameLayoutMargins((w-slideWidth)/2.0f, (h-slideHeight)/2.0f, slideWidth, slideHeight, this.qjView);
        LxUtil.setFrameLayoutMargins(0, 0, h, h, this.thTxt);
        LxUtil.setFrameLayoutMargins(w-imgW*1.3f, (h-imgH)/2.0f, imgW, imgH, this.img);
        this.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, h*0.25f);
        thTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, h*0.3f);

        // Half the height is passed as the size, so each color set earlier by setBgColor,
        // setQjColor or setThColor is replaced here on every exact layout.
        LxUtil.setRoundedBackground(LxUtil.getColorCompat(context, R.color.colorSliderBg), 0, 0, slideHeight/2.0f, this.bgView);
        LxUtil.setRoundedBackground(LxUtil.getColorCompat(context, R.color.colorSliderQj), 0, 0, slideHeight/2.0f, this.qjView);
        LxUtil.setRoundedBackground(0xffffffff, 0, 0, h/2.0f, this.thTxt);

        // Re-places the thumb and fill for the new width.
        this.setValue(this.value);
    }

    public void setQjColor(int color){
        LxUtil.setRoundedBackground(color, 0, 0, this.slideHeight/2, this.qjView);
    }

    public void setThColor(int color){
        // Uses viewHeight, matching the thumb's size, so the shape needs a prior exact layout.
        LxUtil.setRoundedBackground(color, 0, 0, this.viewHeight/2, this.thTxt);
    }

    public void setText(String txt){
        text.setText(txt);
    }

    public void setValue(float value){
        float w;

        // Clamps first, then truncates toward zero, so 42.9 stores 42.
        value = value<=this.minValue?this.minValue:(value>=this.maxValue?this.maxValue:value);
        int valueInt = (int)value;
        this.value = valueInt;
        float viewWidth = this.viewWidth;
        float handleWidth = thumbSize;
        float minHandleOffset = 0;
        // The thumb's left edge moves from 0 to viewWidth - thumbSize; with w = 500, h = 100 and
        // value 50 of 0..100, thT is 200.
        float maxHandleOffset = viewWidth - handleWidth;
        float thT = minHandleOffset+((((float)valueInt-this.minValue)/(this.maxValue-this.minValue))*(maxHandleOffset-minHandleOffset));

        this.thTxt.setX(thT);
        // the filled track stretches from the left edge up to the thumb
        w = (this.viewWidth-this.slideWidth)/2.0f;
        // In that example the fill starts at x = 2 and is 200 + 100 - 5 = 295 wide, ending just
        // inside the thumb's right edge.
        LxUtil.setFrameLayoutMargins(w, (this.viewHeight-this.slideHeight)/2.0f, thT+this.thumbSize-5.0f, this.slideHeight, this.qjView);
    }
}

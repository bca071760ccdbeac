/*
 * Draws a horizontal slider with a left icon/text panel, a track with a blue fill, and a draggable
 * thumb showing two scales at once. The bottom scale is the slider's own value in
 * minValue..maxValue, and the top scale is the same position mapped into topMin..topMax.
 * setLayoutParams stores the pixel size and calls layoutViews, which places every child from that
 * size and then calls setValue. setValue moves the thumb, resizes the fill and rewrites all six
 * labels. onTouchEvent drags the thumb through setOfsetX and setPercent, which end in setValue,
 * and forwards touch and left-panel clicks to OnSliderListener.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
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

import java.util.Locale;

import unnamed.LxUtil;

public class lx2ImgSlider extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "lx2bSlider";

    private Context context = null;
    private View rootView = null;
    private FrameLayout mainView = null;
    private FrameLayout sliderTrack = null;
    private View sliderBg = null;
    private View sliderFg = null;
    private FrameLayout thumb = null;
    private ImageView thumbImage = null;
    private TextView thumbTopText = null;
    private TextView thumbBottomText = null;
    private TextView leftTopText = null;
    private TextView rightTopText = null;
    private TextView leftBottomText = null;
    private TextView rightBottomText = null;
    private FrameLayout leftPanel = null;
    private ImageView leftImage = null;
    private TextView leftText = null;

    public int selectedIndex = -1;
    public String label = null;
    public Object userData = null; //附加数据
    public OnSliderListener listener = null;

    private boolean topFloat = false; //上方文本是否浮点数
    private boolean bottomFloat = false; //下方文本是否浮点数

    /**
     * Pixel size from explicit layout params; layoutViews derives every child position and size
     * from these two numbers.
     */
    public float sliderWidth = 0;
    public float sliderHeight = 0;
    public float trackLength = 0;     //可活动长度
    public float trackOffsetX = 0; //第一个位置
    public float contentHeight = 0;
    public float barHeight = 0;
    public float thumbWidth = 0;
    //注：topValue = (value-minValue)/(maxValue-minValue) * (topMax-topMin) + topMin

    public float topMax = 200.0f;
    public float topMin = 0;
    /**
     * Starts at the middle of the default top range; each setValue that passes its trackLength
     * check recomputes it from value.
     */
    public float topValue = (topMax - topMin) / 2.0f;

    
    public float maxValue = 100.0f;
    public float minValue = 0;
    /**
     * Bottom-scale value; setValue only stores it once layoutViews has produced a positive
     * trackLength.
     */
    public float value = 0;

    public boolean sliderEnabled = true;
    public boolean dragging = false;
    private String topMinUnit = null;
    private String topMaxUnit = null;
    private String bottomMinUnit = null;
    private String bottomMaxUnit = null;

    /**
     * Fraction of the total width taken by the left panel; setLViewW changes it and relays out at
     * once.
     */
    private float panelRatio = 0.2f;
    /**
     * Left text size as a fraction of the view height, read only when layoutViews runs.
     */
    private float textScale = 0.2f;

    /**
     * Sent to OnSliderListener: LBtn for a click on the left text, TDown, TMove and TUp for a drag
     * that started on the thumb; Nil marks a touch with nothing to report.
     */
    public enum SliderAction {
        Nil,
        LBtn,
        Add,
        Sub,
        TDown,
        TMove,
        TUp,
    }

    public interface OnSliderListener {
        void onSliderAction(lx2ImgSlider view, SliderAction type);
    }

    public lx2ImgSlider(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lx2ImgSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lx2ImgSlider(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.lx_2img_slder, this, true);
        mainView = rootView.findViewById(R.id.lx2imgSlderMainView);
        sliderTrack = rootView.findViewById(R.id.lx2imgSlderView);
        sliderBg = rootView.findViewById(R.id.lx2imgSlderViewBg);
        sliderFg = rootView.findViewById(R.id.lx2imgSlderViewQj);
        thumb = rootView.findViewById(R.id.lx2imgSlderThView);
        thumbImage = rootView.findViewById(R.id.lx2imgSlderViewThImg);
        thumbTopText = rootView.findViewById(R.id.lx2imgSlderViewThTText);
        thumbBottomText = rootView.findViewById(R.id.lx2imgSlderViewThBText);
        leftTopText = rootView.findViewById(R.id.lx2imgSlderViewTLText);
        rightTopText = rootView.findViewById(R.id.lx2imgSlderViewTRText);
        leftBottomText = rootView.findViewById(R.id.lx2imgSlderViewBLText);
        rightBottomText = rootView.findViewById(R.id.lx2imgSlderViewBRText);
        leftPanel = rootView.findViewById(R.id.lx2ImgSlderViewLView);
        leftImage = rootView.findViewById(R.id.lx2ImgSlderViewLViewImg);
        leftText = rootView.findViewById(R.id.lx2ImgSlderViewLViewText);

        // These texts stay visible until the first setValue that gets past the trackLength check
        // rewrites all six labels.
        leftTopText.setText("Tl");
        rightTopText.setText("Tr");
        leftBottomText.setText("Bl");
        rightBottomText.setText("Br");
        thumbTopText.setText("Tht");
        thumbBottomText.setText("Thb");

        // Only the left text takes clicks here; onClick turns them into LBtn actions.
        leftText.setOnClickListener(this);
    }

    /**
     * Splits the width into the left panel and the main area, with a label column of 1.1 × height
     * at each end of the main area and the track between them. Example: width 500, height 50,
     * panelRatio 0.2 gives panel 100, main area 400, label columns 55, track 400 − 110 = 290, bar
     * height 6.5, thumb width 66, thumb dot about 16.7, text size 10.
     */
    private void layoutViews() {
        float w = sliderWidth;
        float h = sliderHeight;

        float p1Width = w * panelRatio;
        float mainW = w - p1Width;
        float sideW = h*1.1f;
        float barH = h * 0.13f;
        // Diameter of the round thumb image, a third of the height; this local shadows the thumb
        // field, which is reached as this.thumb below.
        float thumb = h / 3.0f;

        float trackLength = mainW - sideW * 2;
        float thumbWidth = sideW * 1.2f;
        this.thumbWidth = thumbWidth;

        this.trackLength = trackLength;
        contentHeight = h;
        barHeight = barH;
        // The track starts after the left label column, so the thumb centre sits trackOffsetX +
        // offset from the main area's left edge.
        trackOffsetX = sideW;

        LxUtil.setFrameLayoutMargins(0, 0, p1Width, h,leftPanel);
        LxUtil.setFrameLayoutMargins(0, 0, p1Width, h,leftImage);
        LxUtil.setFrameLayoutMargins(0, 0, p1Width, h,leftText);
        LxUtil.setFrameLayoutMargins(p1Width, 0, mainW, h,mainView);
        LxUtil.setFrameLayoutMargins(sideW, 0, trackLength, h,sliderTrack);

        // Centres the bar vertically; both the grey background and the blue fill use the same
        // band.
        float sliderY = (h-barH)/2.0f;
        LxUtil.setFrameLayoutMargins(0,sliderY, trackLength, barH,sliderBg);
        LxUtil.setFrameLayoutMargins(0,sliderY, trackLength, barH, sliderFg);
        LxUtil.setFrameLayoutMargins(0,0,thumbWidth,h,this.thumb);
        // Centres the dot inside the thumb frame both ways.
        LxUtil.setFrameLayoutMargins((thumbWidth-thumb)/2.0f,(h-thumb)/2.0f,thumb,thumb,thumbImage);
        LxUtil.setFrameLayoutMargins(0,0,thumbWidth,h,thumbTopText);
        LxUtil.setFrameLayoutMargins(0,0,thumbWidth,h,thumbBottomText);

        LxUtil.setFrameLayoutMargins(0,0,sideW,h,leftTopText);
        // Right-hand labels sit in the last label column of the main area.
        LxUtil.setFrameLayoutMargins(mainW-sideW,0,sideW,h,rightTopText);
        LxUtil.setFrameLayoutMargins(0,0,sideW,h,leftBottomText);
        LxUtil.setFrameLayoutMargins(mainW-sideW,0,sideW,h,rightBottomText);

        float textSize = h * 0.2f;
        thumbTopText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        thumbBottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        leftTopText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        rightTopText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        leftBottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        rightBottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h*textScale);

        // A corner radius of half the height turns the dot into a circle and the bars into pills.
        LxUtil.setRoundedBackground(Color.WHITE,0,Color.TRANSPARENT,thumb/2.0f, thumbImage);
        LxUtil.setRoundedBackground(0xffb6b6b6,0,Color.TRANSPARENT,barH/2.0f, sliderBg);
        LxUtil.setRoundedBackground(0xff4b8aea,0,Color.TRANSPARENT,barH/2.0f, sliderFg);

        // Reapplies the current value so the thumb position and fill width match the new geometry.
        setValue(this.value);
    }

    /**
     * x arrives in main-area coordinates; subtracting the track's left edge gives a position along
     * the track. That position is clamped to the grey bar's current width and passed on as a
     * fraction.
     */
    private void setOfsetX(float offsetX) {
        offsetX -= sliderTrack.getLeft();
        float max = sliderBg.getWidth();

        if (offsetX <= 0) {
            offsetX = 0;
        } else if (offsetX >= max) {
            offsetX = max;
        }

        float pencet = offsetX / max;
        setPercent(pencet);
    }

    /**
     * Mode 0 shows the top labels and pins the bottom labels to the bottom; any other mode hides
     * the top labels and centres the bottom ones.
     */
    public void setLeftPanel(int imagId,CharSequence text,int mode) {
        leftText.setText(text);
        leftImage.setImageResource(imagId);
        leftText.setTextColor(0xffffffff);

        thumbTopText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        thumbBottomText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        thumbTopText.setVisibility(mode == 0 ? VISIBLE : GONE);
        leftTopText.setVisibility(mode == 0 ? VISIBLE : GONE);
        rightTopText.setVisibility(mode == 0 ? VISIBLE : GONE);

        leftTopText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        rightTopText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        leftBottomText.setGravity(mode == 0 ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
        rightBottomText.setGravity(mode == 0 ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
    }

    public void setLeftPanelText(int mid, String text, int mode) {
        leftText.setText(text);
        leftImage.setImageResource(mid);
        leftText.setTextColor(0xffffffff);

        thumbTopText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        thumbBottomText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        thumbTopText.setVisibility(mode == 0 ? VISIBLE : GONE);
        leftTopText.setVisibility(mode == 0 ? VISIBLE : GONE);
        rightTopText.setVisibility(mode == 0 ? VISIBLE : GONE);

        leftTopText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        rightTopText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        leftBottomText.setGravity(mode == 0 ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
        rightBottomText.setGravity(mode == 0 ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
    }

    /**
     * Clamps the fraction to 0..1, then maps it linearly. Example: range 10..30 and 0.25 give 15.
     */
    public float percentToValue(float pencet) {
        if (pencet > 1.0f) pencet = 1.0f;
        else if (pencet < 0) pencet = 0;

        return (maxValue-minValue) * pencet + minValue;
    }
    
    public boolean isSliderEnabled() {
        return sliderEnabled;
    }

    /**
     * The two bounds may come in either order; the current value is then re-clamped and all labels
     * redrawn.
     */
    public void setBottomRange(float m1, float m2,String u1,String u2) {
        bottomMinUnit = u1;
        bottomMaxUnit = u2;
        maxValue = Math.max(m1, m2);
        minValue = Math.min(m1, m2);
        this.setValue(value);
    }

    public ImageView getLImg() {
        return leftImage;
    }
    
    public TextView getLText() {
        return leftText;
    }
    
    public float getPercent() {
        // Fraction of the bottom range covered by value: value 25 in 0..100 gives 0.25.
        return (value-minValue) / (maxValue-minValue);
    }

    /**
     * Top bounds may come in either order; setValue redraws the top labels and recomputes
     * topValue.
     */
    public void setTopRange(float m1, float m2,String u1,String u2) {
        topMinUnit = u1;
        topMaxUnit = u2;
        topMax = Math.max(m1, m2);
        topMin = Math.min(m1, m2);
        this.setValue(value);
    }    
    

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.lx2ImgSlderViewLViewText:{
                if (listener != null) listener.onSliderAction(this,SliderAction.LBtn);
            }
            break;
        }
    }

    /**
     * A gesture counts as a drag only when it starts over the thumb; otherwise it is consumed
     * without moving the thumb or notifying anyone.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        if (sliderEnabled == false) {
            // Returning false while disabled means this view gets no further events from the
            // gesture.
            return  false;
        }

        SliderAction touch = SliderAction.Nil;
        // Converts to main-area coordinates, the same space as the thumb's x position.
        float x = event.getX() - mainView.getLeft();

        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN: {
                // Hit test on the thumb's horizontal span. Example: track 290, offset 55, thumb
                // width 66 at value 50 of 0..100 puts the thumb at 55 + 145 − 33 = 167, so a press
                // strictly between 167 and 233 starts a drag.
                float w = thumb.getWidth();
                float ofsetX = thumb.getX() + w /2.0f;
                float min = ofsetX - w / 2.0f;
                float max = ofsetX + w / 2.0f;
                dragging = (x > min && x < max);
                String info = String.format(Locale.ENGLISH, "按下 %d  %6.1f [%5.1f, %5.1f|%5.1f,%5.1f] %5.1f", dragging ? 1 : 0, x, ofsetX - w*2.0f, thumb.getX(), ofsetX, max, w);
                touch = SliderAction.TDown;
                // While dragging, the parent is told not to intercept, so a scrolling container
                // cannot take the gesture away.
                getParent().requestDisallowInterceptTouchEvent(dragging);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                touch = SliderAction.TMove;
                if (dragging) {
                    setOfsetX(x);
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                touch = SliderAction.TUp;
                if (dragging) {
                    // The release position is applied too, so the final value matches where the
                    // finger lifted.
                    setOfsetX(x);
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            break;
            default:
                break;
        }

        // dragging is set at each press, so TDown, TMove and TUp reach the listener only for
        // gestures that began on the thumb.
        if (listener != null && dragging && touch != SliderAction.Nil) {
            listener.onSliderAction(this, touch);
        }

        return  true;
    }

    /**
     * Switches the bottom labels between whole numbers and one decimal, redrawn at once.
     */
    public void setBomIsFloat(boolean b) {
        bottomFloat = b;
        setValue(value);
    }
    
    public void setEnable(boolean b) {
        sliderEnabled = b;
        // Disabled sliders are drawn at 30 % opacity.
        setAlpha(b ? 1.0f : 0.3f);
        setClickable(sliderEnabled);
    }
    
    /**
     * Negative aligns the left text to the start, positive to the end, zero centres it.
     */
    public void setLTextGravity(int i) {
        int g = Gravity.CENTER;
        if (i < 0) {
            g = Gravity.START | Gravity.CENTER_VERTICAL;
        } else if (i > 0) {
            g = Gravity.END | Gravity.CENTER_VERTICAL;
        }

        leftText.setGravity(g);
    }

    public void setLViewW(float pencet) {
        panelRatio = pencet;
        layoutViews();
    }

    /**
     * MATCH_PARENT and WRAP_CONTENT are negative, so only explicit pixel sizes trigger a layout.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width >= 0 && params.height >= 0) {
            sliderWidth = params.width;
            sliderHeight = params.height;
            float h = sliderHeight;
            // Image padding is 15 % of the height above and 30 % below; the text starts at 70 % of
            // the height, so it sits under the icon.
            leftImage.setPadding(0, (int)(h*0.15f),0,(int)(h*0.3f));
            leftText.setPadding(0, (int)(h*0.7f),0,0);
            layoutViews();
        }
    }

    public void setLtextScl(float value) {
        // Takes effect only at the next layoutViews call.
        this.textScale = value;
    }

    public void setPercent(float pencet) {
        // Clamps to 0..1 before mapping onto the bottom range.
        if (pencet > 1.0f) pencet = 1.0f;
        else if (pencet < 0) pencet = 0;
        this.setValue((maxValue-minValue) * pencet + minValue);
    }

    public void setSliderBgColor(int color) {
        mainView.setBackgroundColor(color);
    }

    public void setTopIsFloat(boolean b) {
        topFloat = b;
        setValue(value);
    }

    /**
     * Clamps the value, moves the thumb, recomputes topValue, rewrites the labels and resizes the
     * fill. If layout has not run yet it returns without storing anything.
     */
    public void setValue(float value) {
        float length = trackLength;
        if (length <= 0) return;

        if (value <= minValue) {
            value = minValue;
        } else if (value >= maxValue) {
            value = maxValue;
        }

        this.value = value;

        float w = thumbWidth;
        // Pixel offset along the track. Example: value 25 in 0..100 on a 290 track gives 72.5.
        float ofset = (value-minValue) / (maxValue-minValue) * length;
        // Subtracting half the thumb width puts the thumb's centre on the offset point.
        thumb.setX(trackOffsetX + ofset - w / 2.0f);

        float p = (value-minValue) / (maxValue-minValue);
        // Same fraction on the top scale: value 25 of 0..100 with a top range of 0..200 gives 50.
        topValue = p * (topMax-topMin) + topMin;

        if (topFloat) {
            thumbTopText.setText(String.format(Locale.ENGLISH,"%.1f",topValue));
            // Units are appended only to the end labels, with null units printed as nothing.
            leftTopText.setText(String.format(Locale.ENGLISH,"%.1f%s",topMin,topMinUnit != null ? topMinUnit : ""));
            rightTopText.setText(String.format(Locale.ENGLISH,"%.1f%s",topMax,topMaxUnit != null ? topMaxUnit : ""));
        } else {
            thumbTopText.setText(String.format(Locale.ENGLISH,"%.0f",topValue));
            leftTopText.setText(String.format(Locale.ENGLISH,"%.0f%s",topMin,topMinUnit != null ? topMinUnit : ""));
            rightTopText.setText(String.format(Locale.ENGLISH,"%.0f%s",topMax,topMaxUnit != null ? topMaxUnit : ""));
        }

        if (bottomFloat) {
            thumbBottomText.setText(String.format(Locale.ENGLISH, "%.1f", value));
            leftBottomText.setText(String.format(Locale.ENGLISH, "%.1f%s", minValue, bottomMinUnit != null ? bottomMinUnit : ""));
            rightBottomText.setText(String.format(Locale.ENGLISH, "%.1f%s", maxValue, bottomMaxUnit != null ? bottomMaxUnit : ""));
        } else {
            // %.0f rounds, so 72.5 shows as 73 in whole-number mode.
            thumbBottomText.setText(String.format(Locale.ENGLISH, "%.0f", value));
            leftBottomText.setText(String.format(Locale.ENGLISH, "%.0f%s", minValue, bottomMinUnit != null ? bottomMinUnit : ""));
            rightBottomText.setText(String.format(Locale.ENGLISH, "%.0f%s", maxValue, bottomMaxUnit != null ? bottomMaxUnit : ""));
        }

        float h = contentHeight;
        float barH = barHeight;
        // The blue fill grows from the track start to the thumb centre, so its width equals the
        // offset.
        LxUtil.setFrameLayoutMargins(0,(h-barH)/2.0f, ofset, barH, sliderFg);
    }

}

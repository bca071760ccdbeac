/*
 * Builds a slider row from an inflated layout: a title, a detail text, a horizontal track with a
 * round thumb and a value label, and a right-hand icon or text button. Sizes come only from
 * explicit pixel layout params. setLayoutParams stores width and height, and layoutAll derives
 * every child frame from fixed ratios and then re-places the thumb through setValue. Values arrive
 * from touch (onTouchEvent, then setOfsetX, then setValue) or from callers (setRange, setValue,
 * setValueLimt). setValue clamps, truncates and moves the thumb, the fill and the label together,
 * and taps and drags are reported through OnSliderActionListener.
 */
package com.almeDor;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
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

import java.util.Locale;

import unnamed.BitmapSpan;
import unnamed.LxUtil;
import unnamed.Logger;

public class lxTBSlider extends FrameLayout {

    private static final String TAG = "lxTBSlider";
    //-------------------------------------------------------------------------------------------
    public enum  SliderAction {
        /**
         * Nil is the starting action in onTouchEvent, and the listener is called only when the
         * action has changed from it.
         */
        Nil,        //空动作
        LBtn,       //左板
        OnOff,      //启用禁用
        TDown,      //滑块按下
        TMove,      //滑动
        TUp,        //滑块起来
        ReDef,      //重置
    }

    /**
     * Receives this slider and the action. OnOff and ReDef are sent after the state has already
     * changed, and touch actions are sent only while a drag that began near the thumb is active.
     */
    public interface OnSliderActionListener {
        void onSliderAction(lxTBSlider or, SliderAction act);
    }
    //-------------------------------------------------------------------------------------------
    //主布局
    private Context    context = null;
    private View       rootView = null;
    private FrameLayout mainView = null;    //主布局
    private FrameLayout sliderView = null;  //滑动条布局
    private View           bgView = null;       //背景滑块布局
    private View           qjView = null;       //启用区间滑块布局
    private ImageView    thumbImg = null;    //滑块圆点
    private TextView     thumbText = null;   //显示滑块位置值
    private TextView    titleText = null;    //标题
    private TextView    detailText = null;   //详情
    private ImageView    rightImg = null;    //右边图标
    private TextView    rightText = null;    //右边文字

    private FrameLayout tLine = null;       //顶部直线
    private FrameLayout bLine = null;       //底部直线
    private FrameLayout maxLine = null;     //缩倍时最高线
    private TextView    maxText = null;     //缩倍时最高线value


    //尺寸数据
    public  boolean scaled = false;             //开启缩倍
    public  boolean fixedFlag = false;
    /**
     * isStateChanged compares these two; setPendingState writes both, so they are equal right
     * after it.
     */
    public  boolean pendingState = false;       //当前状态
    public  boolean committedState = false;     //初始状态

    //监听器
    public  OnSliderActionListener listener = null;

    //尺寸比例(宽度影响的尺寸)
    private float ratioW      = 0.70f;
    private float ratioX      = 0.05f;
    private float thumbRatio  = 0.30f;     //圆按钮占比
    private float ratioZ      = 0.37f;
    private float leftRatio   = 0.18902439f;   //标题占比(左)
    private float rightRatio  = 0.27439025f;   //详情占比(右)

    //右场占比
    private float rTextRatio = 0.15853658f;
    private float lineRatio = 6.0f/95.0f;

    //尺寸
    public  float width = 0.0f;                 //总宽
    public  float height = 0.0f;                //总高
    public  float trackWidth = 0.0f;            //滑动槽的宽度
    public  float trackHeight = 0.0f;           //滑动槽的高度
    public  float usableWidth = 0.0f;           //滑动槽实际宽度
    public  float lineThickness = 0.0f;         //线条厚度
    public  float thumbSize = 0.0f;             //圆点大小
    public  float leftInset = 0.0f;             //标题宽度
    public  float rightInset = 0.0f;            //详情宽度
    public  float strokeSize = 0.0f;            //右边文字框高度

    //线条隐藏
    private int   hidLineMask = 0;              //线隐藏掩码

    //数据
    private float lastLimit = 100.0f;       //最后一次Limit阈值
    public float maxValue = 100;         //最大值
    public float minValue = 0;          //最小值
    public float defaultValue = 0;        //默认值
    /**
     * Field initialisers run in order, so this starts at (100-0)/2 = 50 until setRange or setValue
     * replaces it.
     */
    public float currentValue = (maxValue-minValue)/2;      //当前值(恢复也使用)

    public  boolean enabled = true;                     //是否启用了
    public  boolean dragging = false;                   //是否按压着滑块
    private boolean onOff = true;                       //开关
    /**
     * When set, values above maxValue show as ∞ in the thumb label.
     */
    private boolean infiniteFlag = false;               //无穷大标记
    /**
     * Multiplies only the numbers shown in the texts, never the stored values.
     */
    private float   valueScale = 1.0f;                  //值放大
    /**
     * Stays 1 until layoutAll sets it to usableWidth/trackWidth.
     */
    private float   limitScale = 1.0f;                  //缩放范围

    /**
     *  构造
     */
    public  lxTBSlider(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public lxTBSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxTBSlider(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     *  初始化界面
     */
    private void initView(Context context) {
        this.context = context;
        // With attachToRoot true the layout is added under this view and this view is returned, so
        // the lookups below search its subtree.
        rootView = LayoutInflater.from(context).inflate(R.layout.lx_tb_slder, this, true);
        mainView    = rootView.findViewById(R.id.lxTBSliderMainView);
        sliderView  = rootView.findViewById(R.id.lxTBSliderView);
        bgView      = rootView.findViewById(R.id.lxTBSliderViewBg);     //背景
        qjView      = rootView.findViewById(R.id.lxTBSliderViewQj);     //滑块
        thumbImg    = rootView.findViewById(R.id.lxTBSliderViewThImg);     //外框圆点
        thumbText   = rootView.findViewById(R.id.lxTBSliderViewThText);     //滑块数值
        titleText   = rootView.findViewById(R.id.lxTBSliderViewTitleText);     //标题
        detailText  = rootView.findViewById(R.id.lxTBSliderViewLText);     //详情
        rightImg    = rootView.findViewById(R.id.lxTBSliderViewRimg);     //图标
        rightText   = rootView.findViewById(R.id.lxTBSliderViewRText);     //按钮

        tLine = rootView.findViewById(R.id.lxTBSliderViewTLine);        //顶线
        bLine = rootView.findViewById(R.id.lxTBSliderViewBLine);        //底线
        maxLine = rootView.findViewById(R.id.lxTBSliderViewMaxLine);    //最高线
        // Hidden until setMaxTextVisible(true).
        maxText = rootView.findViewById(R.id.lxTBSliderViewMaxText); maxText.setVisibility(GONE);

        // Flips the switch before notifying, so the listener reads the new state from getOnOff.
        // setEnable decides whether this image takes clicks at all.
        rightImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnOff(!lxTBSlider.this.getOnOff());
                if (listener != null) listener.onSliderAction(lxTBSlider.this, SliderAction.OnOff);
            }
        });

        // This is the reset button and it does nothing while disabled. setValue moves the thumb
        // and redraws this button's outline before ReDef is reported.
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!enabled) return;
                setValue(defaultValue);
                if (listener != null) listener.onSliderAction(lxTBSlider.this, SliderAction.ReDef);
            }
        });

        detailText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onSliderAction(lxTBSlider.this, SliderAction.LBtn);
            }
        });

        // Only bit 0 is set, so by default the top line is shown and the bottom line is hidden.
        setHidLine(0b01);
    }

    //都线框
    private void setViewStroke(boolean enable, View v) {
        // The radius is half of strokeSize, so the outline is rounded to the text box height. The
        // blue colour is passed when the value sits at its default. strokeSize is 0 until
        // layoutAll has run.
        LxUtil.setRoundedBackground(0, 2, enable?0xff4B8AEA:0xffffffff, strokeSize*0.50f, v);
    }

    //计算布局数据(这个使用在设置尺寸时用，修改值不用)
    private void layoutAll() {
        // Width and height are set only by setLayoutParams. Until explicit pixel sizes arrive,
        // nothing is laid out, and setLineRatios and setRtextScl have no visible effect.
        if (width <= 0 || height <= 0)  return;

        float _linesize      = height * lineRatio;
        float _thumbSize     = height * thumbRatio;
        float _leftInset     = width * leftRatio;
        float _rightInset    = width * rightRatio;
        float _rightInsetTxt = width * rTextRatio;
        float _trackWidth    = width - _leftInset - _rightInset - _rightInsetTxt;
        float _usableWidth   = _trackWidth - _thumbSize - _linesize*3;

        // In the example this gives strokeSize 95*100/190 = 50. The text box height is then
        // min(175, 130) = 130 and its width 117.
        float _strokeSize   = height * 100/190;   //文字框
        float _txtSclHeight = Math.min(_strokeSize*3.5f, _rightInsetTxt);
        float _txtSclWidth  = _txtSclHeight*0.9f;    //手动压缩一点宽度

        leftInset       = _leftInset;
        thumbSize       = _thumbSize;
        trackWidth      = _trackWidth;
        trackHeight     = height;
        usableWidth     = _usableWidth;
        lineThickness   = _linesize;
        rightInset      = _rightInset;
        // In the example limitScale is 263.5/310 = 0.85. getmaxLimtValue divides maxValue by it
        // when scaled, so a max of 100 becomes about 117.6.
        float usableScl = _usableWidth/_trackWidth;
        strokeSize      = _strokeSize;
        limitScale      = usableScl;

        float tx,ty,tw,th;
        float _maxLineHeigt = _thumbSize * 0.8f;
        //分隔线
        ty = 0;
        tx = 0;
        tw = width;
        th = 1;
        LxUtil.setFrameLayoutParams(tx, ty, tw, th, tLine);

        ty = height - th;
        LxUtil.setFrameLayoutParams(tx, ty, tw, th, bLine);

        //主界面
        tx = 0;
        ty = 0;
        tw = width;
        th = height;
        LxUtil.setFrameLayoutParams(tx, ty, tw, th, mainView);

        // The track frame starts right after the title and detail columns. onTouchEvent subtracts
        // this left edge from touch x.
        tx = _leftInset + _rightInset;
        tw = _trackWidth;
        LxUtil.setFrameLayoutParams(tx, ty, tw, th, sliderView);

        //滑块框  滑块圆
        tx = 0;
        // Vertically centres the line of thickness _linesize.
        ty = (height-_linesize)/2;
        tw = _trackWidth;
        th = _linesize;
        LxUtil.setFrameLayoutParams(tx, ty, tw, th, bgView);
        // The fill starts at full track width; setValue then shortens it to end at the thumb
        // centre.
        LxUtil.setFrameLayoutParams(tx, ty, tw, th, qjView);
        // The max marker is one line thick and 80% of the thumb height, centred vertically at
        // usableWidth plus 1.5 line widths.
        LxUtil.setFrameLayoutParams(_usableWidth + _linesize*1.5f, (height-_maxLineHeigt)/2, _linesize, _maxLineHeigt, maxLine);

        ty = (height - _thumbSize)/2;
        tx = 0;
        tw = _thumbSize;
        th = _thumbSize;
        LxUtil.setFrameLayoutParams(tx, ty, tw, th, thumbImg);

        //滑块数字
        ty = height - _thumbSize * 1.20f;
        tx = 0;
        // The label is three thumbs wide so setValue can centre it over the thumb.
        tw = _thumbSize*3.0f;
        th = _thumbSize;
        LxUtil.setFrameLayoutParams(tx, ty, tw, th, thumbText);
        th = _thumbSize;
        tw = _thumbSize;
        // Aligns the max label's right edge with the track end.
        tx = _trackWidth-tw;
        ty = height - th * 1.20f;
        LxUtil.setFrameLayoutParams(tx, ty, tw, th, maxText);

        //标题
        tx = 0;
        ty = 0;
        tw = _leftInset;
        th = height;
        LxUtil.setFrameLayoutParams(tx, ty, tw, th, titleText);

        //详情
        tx = _leftInset;
        ty = 0;
        tw = _rightInset;
        th = height;
        LxUtil.setFrameLayoutParams(tx, ty, tw, th, detailText);

        //开关按钮
        tx = width - _rightInsetTxt;
        ty = 0;
        tw = _rightInsetTxt;
        th = height;
        LxUtil.setFrameLayoutParams(tx, ty, tw, th, rightImg);

        //开关文字
        tx = width - _txtSclWidth;
        ty = (height-_strokeSize)/2;
        tw = _txtSclWidth;
        th = _strokeSize;
        LxUtil.setFrameLayoutParams(tx, ty, tw, th, rightText);
        //文字大小
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*0.25f);
        detailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*0.20f);
        thumbText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _thumbSize*0.70f);
        maxText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _thumbSize*0.70f);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*0.20f);

        // Horizontal padding is 8% of the height, for example 7 px at height 95.
        int pading = (int) (height*0.08f);
        rightText.setPadding(pading,0,pading,0);
        detailText.setPadding(pading,0,pading,0);

        //都线框
        LxUtil.setRoundedBackground(0xffffffff, 0, 0, _thumbSize/2, thumbImg);
        // Backgrounds are rebuilt with radii from the new sizes. After them,
        // setValue(currentValue) re-places the thumb, fill and label to fit.
        LxUtil.setRoundedBackground(0xffB6B6B6, 0, 0, _linesize/2, bgView);
        LxUtil.setRoundedBackground(0xff4B8AEA, 0, 0, _linesize/2, qjView);
        LxUtil.setRoundedBackground(0xffB6B6B6, 0, 0, _linesize/2, maxLine);
        LxUtil.setTextColorStates(context, rightText, 0xffffffff, 0xff4B8AEA);

        //刷风
        setValue(currentValue);
    }

    //刷新icon
    private void updateIcon(boolean onOff) {
        // Uses the image ids stored by setIcons.
        rightImg.setImageResource(onOff?onResId:offResId);
    }

    //开关图标
    private int offResId;
    private int onResId;

    //设定x坐标，按最小到最大能到的偏移值
    private void setOfsetX(float x) {
        // Maps touch x to a value. x is clamped to 0..(track width - thumb width) and turned into
        // a fraction, which is scaled over min..getmaxLimtValue(). Example: with track 310 and
        // thumb 28.5, x 140.75 is 0.5, which gives 50 for the range 0..100. Live view widths are
        // read, so this depends on layout having run.
        float imgmax = bgView.getWidth() - thumbImg.getWidth();
        if (x <= 0) x = 0; else if (x >= imgmax)  x = imgmax;

        //计算x的比例
        float xBl = (x-0)/(imgmax-0);

        float rang = getmaxLimtValue()-minValue;   //范围
        float vl = rang * xBl + minValue;

        setValue(vl); //算出真实

    }


    //都端点值
    private void setValueText(float vl) {

        // Otherwise the shown number is value*valueScale truncated toward zero; for example 37
        // with scale 0.1 shows 3.
        if (infiniteFlag&&vl>maxValue)
            thumbText.setText("∞");
        else
            thumbText.setText(String.format(Locale.ENGLISH,"%d", (int) (vl*valueScale)));
    }

    //都左右处的i
    public void setIcons(int offRsc, int onRsc) {
        offResId = offRsc;
        onResId  = onRsc;
        // The icon and the text share the right column, so this shows the icon and hides the text;
        // showRightText does the reverse.
        rightText.setVisibility(GONE);  rightImg.setVisibility(VISIBLE);
        updateIcon(onOff);
    }

    //都左-右处的t
    public void showRightText(String txt) {
        rightImg.setVisibility(GONE); rightText.setVisibility(VISIBLE);
        rightText.setText(txt);
    }

    //判断状态相关
    //已经恢复默认高度了
    public boolean  isDefault() {
        // currentValue is stored truncated to an int. So a default of 20.05 still counts as
        // reached when the value is 20.
        return Math.abs(defaultValue - currentValue) < 0.1f;
    }
    //判断状态是否改变了
    public boolean  isStateChanged() {
        return pendingState != committedState;
    }
    //是否是可点击
    public boolean  isSliderEnabled() {
        return enabled;
    }

    public boolean  getOnOff() {
        return onOff;
    }

    public float getPercent() {
        // Uses maxValue rather than the scaled limit, so in the overflow region the result goes
        // above 1; 117 in 0..100 gives 1.17. Equal max and min give a non-finite result.
        return (currentValue-minValue)/(maxValue - minValue);
    }



    //更新显示值
    //all的原始值
    public float getmaxLimtValue() {
        // Before layout usableWidth is 0, so the limit is plain maxValue. When scaled, it is
        // maxValue/limitScale, about 117.6 for 100 and 0.85. The result is also stored in
        // lastLimit.
        if (usableWidth <= 0) return maxValue;
        float rLastLimit = scaled? maxValue/limitScale:maxValue;    //相交的值
        return lastLimit = rLastLimit;
    }


    //都细节文字
    public void setRangeText(float rateScl, String extText, String unit, boolean fixFalg) {
        this.valueScale = rateScl;
        setValueText(currentValue);

        // For example, scale 1, extText "Speed", range 0..20 and unit "m/s" give Speed(0~20m/s).
        if (!fixFalg) {
            detailText.setText(String.format(Locale.ENGLISH,"%s(%d~%d%s)", extText==null?"":extText,
                    (int) (minValue*valueScale), (int) (maxValue*valueScale), unit==null?"":unit));
        } else {
            String frmt = String.format(Locale.ENGLISH,"%s(%d~%d%s) *", extText==null?"":extText,
                    (int) (minValue*valueScale), (int) (maxValue*valueScale), unit==null?"":unit);
            BitmapSpan      span = new BitmapSpan(context, R.mipmap.carmersethelp_nor);
            SpannableString ssbf = new SpannableString(frmt);
            // The bitmap span replaces only the trailing asterisk, the last character of the
            // formatted text.
            ssbf.setSpan(span, frmt.length()-1, frmt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            detailText.setText(ssbf);
        }
    }

    //都线尺寸
    public void setLineRatios(float lh, float rh) {
        // lh sets the detail-column ratio and rh the right-button ratio, then the row is laid out
        // again.
        rightRatio = lh;
        rTextRatio = rh;
        layoutAll();
    }

    public void setRange(float max, float min, float def) {
        // The bounds are ordered so swapped arguments still give max ≥ min. def is stored
        // unclamped as the default, but setValue clamps the value it shows.
        maxValue = Math.max(max,min);
        minValue = Math.min(max,min);
        currentValue = defaultValue = def;
        setValue(def);
    }

    /**
     * Stores the ratios without laying out again; the new thumbRatio takes effect at the next
     * layoutAll.
     */
    public void setRatios(float width, float timesW, float circleW, float timesK) {
        ratioW      = width;
        ratioX    = timesW;
        thumbRatio  = circleW;
        ratioZ      = timesK;
    }

    //都详情文字
    public void setDetailText(float rateScl, String def, String prefix, String unit) {
        this.valueScale = rateScl;
        setValueText(currentValue);
        titleText.setText(def);
        // For example, prefix "Default", default 30, range 0..120 and unit "m" produce "Default
        // 30m" with "(0~120m)" on a second line.
        String frmt = String.format(Locale.ENGLISH,"%s %d%s\n(%d~%d%s)", prefix, (int) (defaultValue*valueScale), unit,
                (int) (minValue*valueScale), (int) (maxValue*valueScale), unit);
        detailText.setText(frmt);
    }

    //触摸滑动
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled slider returns false, so the event is not consumed here.
        super.onTouchEvent(event);
        if (!enabled) return false;

        SliderAction act = SliderAction.Nil;
        float x = event.getX() - sliderView.getLeft();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float thumbW = thumbImg.getWidth();
                bgView.getWidth();
                float centerX = thumbImg.getX() + thumbW/2;
                float range = thumbW*1.5f;
                //按在滑块附近才算拖动
                dragging = x > centerX - range && x < centerX + range;
                // While dragging, the parent is asked not to intercept later events so a scrolling
                // container cannot take the gesture. UP and CANCEL release this request.
                getParent().requestDisallowInterceptTouchEvent(dragging);
                act = SliderAction.TDown;
            } break;
            case MotionEvent.ACTION_MOVE: {
                if (!dragging) return true;
                setOfsetX(x);
                act = SliderAction.TMove;
            } break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (!dragging) return true;
                // Applies the release position before reporting TUp.
                setOfsetX(x);
                getParent().requestDisallowInterceptTouchEvent(false);
                act = SliderAction.TUp;
            } break;
        }
        if (listener != null && dragging && act != SliderAction.Nil) listener.onSliderAction(this, act);
        return true;
    }

    public void setDetailTextMin(float rateScl, String def, String prefix, String unit) {
        this.valueScale = rateScl;
        setValueText(currentValue);
        titleText.setText(def);
        // The same as setDetailText, but the range shows only a lower bound, for example (≥5m).
        String frmt = String.format(Locale.ENGLISH,"%s %d%s\n(≥%d%s)", prefix, (int) (defaultValue*valueScale), unit,
                (int) (minValue*valueScale), unit);
        detailText.setText(frmt);
    }

    public void setMaxLineVisible(boolean visible){
        maxLine.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMaxTextVisible(boolean visible){
        maxText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnOff(boolean onOff) {
        this.onOff = onOff;
        updateIcon(this.onOff);
    }

    public void setPendingState(boolean pendingState) {
        this.pendingState = pendingState;
        // Writes both fields, so isStateChanged returns false right after.
        committedState = pendingState;

    }

    public void setEnable(boolean en) {
        enabled = en;
        if (enabled) setAlpha(1.0f); else setAlpha(0.3f);
        this.setClickable(enabled);
        // rightText stays clickable, but its handler returns early while disabled.
        rightImg.setClickable(enabled);
    }

    public void setHidLine(int lineMask) {
        hidLineMask = lineMask;
        // A set bit shows its line: bit 0 is the top line and bit 1 the bottom line.
        tLine.setVisibility((hidLineMask&(1<<0)) == (1<<0)? VISIBLE:GONE);
        bLine.setVisibility((hidLineMask&(1<<1)) == (1<<1)? VISIBLE:GONE);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {

        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so only explicit pixel sizes lead
        // to a layout. The params are still applied to the view in either case.
        if (params.width < 0 || params.height < 0)   return;
        width = (float) params.width;
        height = (float) params.height;
        layoutAll();
    }

    public void setLge(boolean infiniteflag) {
        this.infiniteFlag = infiniteflag;
    }

    public void setRtextScl(float rTextRatio) {
        this.rTextRatio = rTextRatio;
        layoutAll();
    }

    public void setVTxtHidden(boolean hild) {
        thumbText.setVisibility(hild?GONE:VISIBLE);
    }

    //设置滑动条值
    public void setValue(float vl) {
        // Values at or below min become min. When not scaled the limit equals maxValue, so
        // anything above max becomes max. When scaled with max 100 and limit 117.6, the value 110
        // snaps back to 100, and 120 becomes 117.6, which is truncated to 117.
        float maxLmt   = getmaxLimtValue();
        float clamped  = vl;
        if (vl <= minValue) clamped = minValue;
        else {
            if (vl > maxValue && vl < maxLmt)   clamped = maxValue;
            else if (vl >= maxLmt)  clamped = maxLmt;

        }

        Logger.log(TAG, "setValue: limtmax:%.2f   MaxValue:%.2f   vl:%.2f    tmpvl:%.2f", maxLmt, maxValue, clamped, vl);
        // Truncating here is why isDefault and the stroke check compare with a tolerance.
        currentValue = (int) (clamped);
        float thumbImgwidth = trackWidth - thumbSize;
        // The thumb travels over trackWidth - thumbSize; value 50 of 0..100 on a 310 px track with
        // a 28.5 px thumb puts it at 140.75.
        float thumbX = (currentValue - minValue) / (maxLmt - minValue) * (thumbImgwidth - 0) + 0;  //滑块坐标
        thumbImg.setX(thumbX);
        // leftInset + rightInset is the track start. Subtracting 1.5 thumbs and adding half a
        // thumb centres the three-thumb-wide label on the thumb.
        thumbText.setX(leftInset + thumbX + rightInset - thumbSize*1.5f + thumbSize/2);
        // The fill runs from the track start to the thumb centre.
        LxUtil.setFrameLayoutParams(0, (trackHeight - lineThickness)/2, thumbX + thumbSize/2, lineThickness, qjView);

        setValueText(currentValue);
        setViewStroke(Math.abs(defaultValue - currentValue) < 0.05, rightText);
    }

    public void setValueLimt(float vl) {
        // Overshoot jumps straight to the limit instead of snapping to max: with limit 117.6, the
        // value 110 shows at the far end.
        vl = vl > maxValue ? this.getmaxLimtValue() : vl;
        this.setValue(vl);
    }
}

/*
 * Builds a vertical icon-over-label button in code, with an ImageView above a TextView inside the
 * band left after padding, sized from the pixel width and height given to setLayoutParams. The
 * checked flag picks between a normal and a selected image resource and text colour through
 * applyState. Touch-down shows the selected look, release or cancel brings back the look of the
 * checked flag, and release fires the listener only if fewer than 18 move events came in between.
 * Setters that change geometry store their value and re-run layoutContent, which does nothing
 * until a positive size is known.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.BitmapSpan;
import unnamed.LxUtil;

public class lxVTextBtn extends FrameLayout {
    private static final String TAG = "lxVTextBtn";
    private Context context = null;
    private ImageView imageView = null;
    private TextView textView = null;

    /**
     * Public slots that this class never reads; callers may attach their own data or index.
     */
    public Object tag = null;
    public int position = -1;
    private boolean checked = false;
    /**
     * A resource id of -1 or 0 is treated by applyState as no image.
     */
    private int normalImageRes = -1;
    private int selectedImageRes = -1;
    private int normalTextColor = 0;
    private int selectedTextColor = 0;
    //点击事件
    public interface  OnItemClickListener{
        void onItemClick(lxVTextBtn item);
    }
    public OnItemClickListener listener=null;

    private float paddingStart=0;
    private float paddingEnd=0;
    private float offsetTextY=0;
    private float imageOffsetY=1;
    /**
     * Fraction of the content band given to the image; the text takes the rest.
     */
    private float imgSel=0.6f;
    private float width=0;
    private float height=0;
    /**
     * Holds the text band height from the last layout, which setTextWithIcon uses to scale its
     * icon.
     */
    private float contentSize=0;
    private boolean selectTextEnabled = true;
    public lxVTextBtn(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public lxVTextBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxVTextBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        imageView = new ImageView(this.context);
        addView(imageView);
        textView  = new TextView(this.context);
        addView(textView);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        textView.setGravity(Gravity.CENTER);
    }

    /**
     * Only repaints and never changes the checked field, so touch feedback can show the selected
     * look for a while and then drop it.
     */
    private void applyState(boolean isChecked) {
        int imageResId = normalImageRes;
        int textColor = normalTextColor;
        if (isChecked) {
            imageResId = selectedImageRes;
            textColor = selectedTextColor;
        }
        if (imageResId > 0) {
            imageView.setImageResource(imageResId);
        } else {
            // Resource id 0 leaves the ImageView without a drawable.
            imageView.setImageResource(0);
        }

        // With state colours turned off, the colour is left as setSelectTextstatus set it.
        if (selectTextEnabled)
            textView.setTextColor(textColor);
    }

    /**
     * Example: 100 by 120 with paddings 10 and 10 gives contentSize 80, image 48, text 32 and
     * topOffset 20; the image spans the full width from y 20, the text band starts at y 68 plus
     * offsetTextY, and the font is about 21.3 px.
     */
    private void layoutContent(float width, float height) {
        // Sizes are zero before setLayoutParams, so setters called earlier only store their value,
        // which takes effect at the next layout.
        if (width <= 0 || height <= 0) return;
        float contentSize = Math.min(width, height)-(paddingStart+paddingEnd);
        float imageSize = contentSize * imgSel;
        float textSize = contentSize - imageSize;
        this.contentSize = textSize;
        float topOffset = (height - contentSize) / 2.0f;
        LxUtil.setFrameLayoutMargins(0, topOffset, width,imageSize,imageView);
        LxUtil.setFrameLayoutMargins(0, topOffset + imageSize + offsetTextY, width, textSize,textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize*0.667f);
    }

    public String getText(){
        if (textView==null) return "";
        return textView.getText().toString();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        applyState(checked);
    }


    public boolean isChecked() {
        return checked;
    }

    /**
     * Stores both the resource pair and the colour pair, then reapplies the current checked state
     * so the new look shows at once; setItemText does the same for a String.
     */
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
        setChecked(this.checked);
    }

    public void setItemText(
            int normalImageRes,
            int selectedImageRes,
            String text,
            int normalTextColor,
            int selectedTextColor) {
        if (imageView==null||textView==null) return;
        this.normalImageRes = normalImageRes;
        this.selectedImageRes = selectedImageRes;
        this.normalTextColor = normalTextColor;
        this.selectedTextColor = selectedTextColor;
        textView.setText(text);
        setChecked(this.checked);
    }


    public void setOffsetTextY(float offsetTextY) {
        this.offsetTextY = offsetTextY;
        layoutContent(width,height);
    }

    /**
     * Hands over the current normal and selected colours, so call it after setItem or setItemText
     * has set them.
     */
    public void setSelectTextstatus(boolean selectTextEnabled) {
        this.selectTextEnabled = selectTextEnabled;
        if (!selectTextEnabled)
            LxUtil.setTextColorStates(context,textView,normalTextColor,selectedTextColor);
    }

    public void setText(CharSequence text){
        textView.setText(text);
    }

    /**
     * Counts move events since the last touch-down and stops at 200, so the counter cannot grow
     * without bound.
     */
    private int pressCount=0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Brings back the look of the checked flag; checking or unchecking is left to the
                // listener.
                applyState(checked);
                // 18 or more move events turn the press into a drag and no click is delivered;
                // this counts events, not distance.
                if (pressCount<18) {
                    if (listener != null)
                        listener.onItemClick(lxVTextBtn.this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressCount<200)
                    pressCount++;
                break;
            case MotionEvent.ACTION_DOWN:
                pressCount=0;
                // The selected look shows while pressed, whether or not the item is checked.
                applyState(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                applyState(checked);
                break;
        }
        return true;
    }

    public void setImgSel(float imgSel) {
        this.imgSel = imgSel;
        layoutContent(width,height);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        int width = params.width;   // 获取布局宽度
        int height = params.height; // 获取布局高度
        // Negative values are MATCH_PARENT or WRAP_CONTENT and are ignored; zero is stored, but
        // layoutContent rejects it.
        if (width < 0 || height < 0) return;
        this.width=width;
        this.height=height;
        layoutContent(width,height);
    }

    public void setPadding(float paddingStart,float paddingEnd){
        this.paddingStart=paddingStart;
        this.paddingEnd=paddingEnd;
        layoutContent(width,height);
    }
    /**
     * A placeholder "1" goes at the start or the end with a space, and the span draws the icon
     * over it: "Go" with append becomes "Go 1" with the span on index 3, otherwise "1 Go" with the
     * span on index 0.
     */
    public void setTextWithIcon(String text, int iconRes,boolean append) {
        String orgText=append?" 1":"1 ";
        if (append)
            orgText=text+orgText;
        else
            orgText=orgText+text;
        SpannableString spannableString = new SpannableString(orgText);
        Bitmap original = BitmapFactory.decodeResource(getResources(), iconRes);
        // Scales to a square two thirds of the text band height, so call it after a layout has set
        // contentSize.
        original=BitmapSpan.scaleBitmap(original,(int)(contentSize*0.667f),(int)(contentSize*0.667f));
        BitmapSpan imageSpan = new BitmapSpan(context, original,2);
        if (append) {
            spannableString.setSpan(imageSpan, orgText.length() - 1, orgText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }else {
            spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        if (textView !=null){
            // 将带有图标的文本设置给 TextView
            textView.setText(spannableString);
        }
    }


    /**
     * The first argument replaces the text offset, as setOffsetTextY does, and the layout is
     * redone.
     */
    public void setImageOffset(float v,float imageOffsetY) {
        this.offsetTextY = v;
        this.imageOffsetY=imageOffsetY;
        layoutContent(width,height);
    }
}

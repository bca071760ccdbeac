/*
 * Tab-style text button with a short rounded bar under its label that shows only while selected.
 * The label fills the view, and the bar is sized from the label's measured text width;
 * layoutContent places both whenever setLayoutParams gives an exact size or setSel runs. Selection
 * is frozen while disabled: setSel returns early, and setIsEnable removes the click listener. The
 * setOnClickListener override keeps that listener so it can be restored.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.LxUtil;
import unnamed.ViewFactory;

public class lxLineBtn extends FrameLayout {
	private static final String TAG = "lxVTextBtn";
	
	private Context context			= null;
	private TextView label 			= null;
	private FrameLayout indicator 	= null;
	
	public  Object	tag				= null; //状态量
	public  int		index			= -1;	//状态量
	
	private int     normalColor     = 0;    //状态色
	private int     selectedColor   = 0;    //状态色
	
	public  boolean enabled         = true; //状态量

	/**
	 * The latest listener passed to setOnClickListener, attached again when the button is
	 * re-enabled.
	 */
	private View.OnClickListener clickListener = null;

	//缓存
	private boolean selected    = false;    //是否被选择 //Cache
	/**
	 * The last exact size from setLayoutParams; it is 0 until then, which makes layoutContent do
	 * nothing.
	 */
	private  float  viewWidth   = 0;        //Cache
	private  float  viewHeight  = 0;        //Cache
	private void init(Context context) {
		this.context    = context;
		this.label      = ViewFactory.createAlignedTextView(context, this, null, 0xff000000, 0, null);
		this.indicator  = ViewFactory.createFrameLayout(this.context, this, 0xff000000);
		
		this.label.setBackgroundColor(0);
		this.label.setPadding(0, 0, 0, 0);
		
		// This runs before any size is known, so it only applies the colours and the bar's
		// visibility.
		setSel(selected);
	}

	//创建系统控件
	public lxLineBtn(@NonNull Context context) {
		super(context);
		
		init(context);
	}
	
	public lxLineBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}
	
	public lxLineBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context);
	}
	
	private void layoutContent(float totalWidth, float totalHeight) {
		if (totalWidth <= 0 || totalHeight <= 0) {
			return;
		}
		
		//先确定下划线宽度 宽度不能超过最大值
		float maxLineWidth  = totalWidth * 0.9f;
		float textPaddingW	= totalHeight * 0.2f;
		// The text is measured at the label's current size, before this call sets the new size
		// further down.
		float textW			= LxUtil.measureTextWidth(label);
		// For 200 x 60 with text 80 px wide: padding 12, bar 92 wide (cap 180) and 3 tall, placed
		// at x 54, y 57 with radius 1.5; the text becomes 19.8 px.
		float lineWidth     = Math.min(textW + textPaddingW, maxLineWidth);
		float lineHeight	= totalHeight * 0.05f;
		float labelLeft		= 0;
		float labelTop		= 0;
		float labelWidth	= totalWidth;
		float labelHeight	= totalHeight;
		float lineLeft    	= (totalWidth - lineWidth) / 2;
		float lineTop     	= totalHeight - lineHeight;
		float labHeightRate	= 0.33f;
		
		LxUtil.setFrameLayoutMargins(labelLeft, labelTop, labelWidth, labelHeight, label);
		LxUtil.setFrameLayoutMargins(lineLeft , lineTop , lineWidth , lineHeight , indicator);
		
		// The bar is always drawn in selectedColor, whatever the state.
		LxUtil.setRoundedBackground(selectedColor, 0, 0, lineHeight / 2, indicator);

		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, totalHeight * labHeightRate);
	}
	
	public void setColors(int normalColor, int selectedColor) {
		this.normalColor  	= normalColor;
		this.selectedColor	= selectedColor;
		
		setSel(selected); //给颜色后立即生效
	}
	
	public void setTextAndColors(String text, int normalColor, int selectedColor) {
		this.normalColor  	= normalColor;
		this.selectedColor	= selectedColor;
		
		// setText alone does not re-lay out; the setSel that follows resizes the bar to the new
		// text, but not while the button is disabled.
		setText(text);
		setSel(selected); //给颜色后立即生效
	}

	public boolean getSelected() {
		return selected;
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		
		if (params.width < 0 || params.height < 0) {
			return;
		}

		viewWidth   = params.width;
		viewHeight  = params.height;
		
		layoutContent(viewWidth, viewHeight);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		super.setOnClickListener(listener);

		clickListener	= listener;
	}



	public void setIsEnable(boolean enable) {
    	enabled = enable;
    	
    	setAlpha(enable ? 1.0f : 0.3f);
		if (enable) {
			setSel(selected); //给颜色后立即生效
		}
		else {
			// While disabled, the label gets one plain colour with no state list.
			label.setTextColor(selected ? selectedColor : normalColor);
		}
		
		// Passing null removes the handler while disabled; re-enabling restores the cached one.
		super.setOnClickListener(enable ? clickListener : null);
    }
	
	public void setSel(boolean selected) {
		// While disabled, both the flag and the look stay as they were.
		if (!enabled) {
			return;
		}

		this.selected = selected;
		
		int textColor = selected ? selectedColor : normalColor;
		// The second colour passed to setTextColorStates is always the opposite of the current
		// text colour.
		int lineColor = selected ? normalColor : selectedColor;

		LxUtil.setTextColorStates(context, label, textColor, lineColor);
		
		indicator.setVisibility(this.selected ? VISIBLE : GONE);
		
		// Lays the content out again, so the bar follows the current text width.
		layoutContent(viewWidth, viewHeight); //重排内容
	}
	
	public void setText(String text) {
		label.setText(text);
	}
}

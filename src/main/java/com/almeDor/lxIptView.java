/*
 * Input row made of an optional icon on the left, an lxInputView filling the rest, and a one-pixel
 * divider across the bottom, all built in code. configure sets the icon and the field's type, text
 * and hint. setLayoutParams then splits the width according to whether the icon is visible, so
 * configure should run before the size is set.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.LxUtil;

public class lxIptView extends FrameLayout {
	private final static String TAG = "lxIptView";
	
	private Context			context		= null;
	private	ImageView		icon		= null;
	private lxInputView		input		= null;
	private FrameLayout		divider		= null;
	
	private void init(@NonNull Context context) {
		this.context = context;
		
		this.icon	= new ImageView	(this.context);
		this.input	= new lxInputView	(this.context);
		this.divider= new FrameLayout	(this.context);
		
		addView(this.icon);		
		addView(this.input);
		addView(this.divider);	
		
		// Translucent black until setHintTextColor recolours it to the hint colour.
		this.divider.setBackgroundColor(0x76000000);

		this.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	//创建系统控件
	public lxIptView(@NonNull Context context) {
		super(context);
		
		init(context);
	}
	
	public lxIptView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}
	
	public lxIptView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context);
	}
	
	
	//清空文字
	public void clear() {
		input.clearText();
	}
	
	//设置参数
	public void configure(int iconRes, com.almeDor.lxInputView.InputType type, String text, String tips) {
		icon.setImageResource(iconRes);
		input.configure(type, text, tips);
		
		// A zero resource hides the icon, so the next layout gives the field the full width.
		icon.setVisibility(iconRes == 0 ? GONE : VISIBLE);
	}
   
	//获取文字
	public String getText() {
		return input.getText();
	}


	//文本颜色
	public void setHintTextColor(int color) {
		input.setHintTextColor(color);
		divider.setBackgroundColor(color);
	}

	//背景颜色
	public void setIptBackgroundColor(int color) {
		input.setIptBackgroundColor(color);
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);

		if (params.width < 0 || params.height < 0) {
			return;
		}

		float w       = params.width;
		float h       = params.height;
		// The icon box is 1.1 times the height when shown. For 600 x 80: icon 88 wide, field at x
		// 88 and 512 wide, divider at y 79. A visibility change after this call has no effect
		// until new layout params are set.
		float iconW   = (icon.getVisibility() == VISIBLE) ? h * 1.1f : 0;
		float inputW  = w - iconW;
		
		LxUtil.setFrameLayoutMargins(0    , 0    , iconW , h    , icon  );
		LxUtil.setFrameLayoutMargins(iconW, 0    , inputW, h    , input );
		LxUtil.setFrameLayoutMargins(0    , h - 1, w     , 1    , divider);
	}

	//设置文字
	public void setText(String text) {
		input.setText(text);
	}
	
	//文字颜色
	public void setTextColor(int color) {
		input.setTextColor(color);
	}
}

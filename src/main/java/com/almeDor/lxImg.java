/*
 * Image view that keeps a selected flag and two drawable resource ids, and shows them through a
 * pressed-state drawable list so the other image appears while a finger is down. updateState,
 * setResIds and toggleSel all route into setSel, which records the selection time and rebuilds the
 * drawable. setEnable dims the view, and when disabled it replaces the list with one fixed image.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxImg extends ImageView {
	private static final String TAG = "lxBtn";

	/**
	 * Kept from the constructor because applyStateDrawable needs it to load resources; setSel
	 * draws nothing while it is null.
	 */
	private Context context		= null;
	private boolean	selected	= false;
	private int		normalResId	= 0;
	private int		selectedResId	= 0;

	public  long	selectedTime	= 0;
	public  int		tag				= 0;
	public  boolean pressed			= false;
	public  Object  userData		= null;
	
	private boolean enabled = true;
	
	//------------------------------------------
	// 创建  【 lxBtn 】
	//------------------------------------------
	public lxImg(@NonNull Context context) {
		super(context);
		
		this.context = context;
	}
	
	public lxImg(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
	}
	
	public lxImg(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		this.context = context;
	}
	
	public void updateState(boolean sel, int normalId, int selectedId) {
		// Nothing is rebuilt when the selection and both ids are unchanged, so selectedTime also
		// keeps its earlier value.
		if (selected == sel && this.normalResId == normalId && this.selectedResId == selectedId) {
			return;
		}

		this.normalResId	= normalId;
		this.selectedResId	= selectedId;
		
		setFocusable(true);
		setClickable(true);
		setSel(sel);
	}
	
	public void setResIds(int normalId, int selectedId) {
		normalResId		= normalId;
		selectedResId	= selectedId;
		
		setSel(selected);
	}
	
	public void applyStateDrawable(Context context, int normalId, int selectedId) {
		// A zero id for either image leaves the current drawable as it is; a negative id instead
		// gives a null drawable for that state.
		if (context == null || normalId == 0 || selectedId == 0) {
			return;
		}
		
		StateListDrawable drawable = new StateListDrawable();
		
		Drawable drawableN = (normalId  < 0) ? null : context.getResources().getDrawable(normalId);
		Drawable drawableS = (selectedId < 0) ? null : context.getResources().getDrawable(selectedId);;
		
		// StateListDrawable uses the first entry whose states all match, so the pressed entry must
		// come before the enabled one; the empty set goes last and matches everything else,
		// including the disabled state.
		drawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, drawableS);
		drawable.addState(new int[] { android.R.attr.state_enabled }, drawableN	);
		drawable.addState(new int[] {							   }, drawableN	);
		
		setImageDrawable(drawable);
	}
	
	public  boolean toggleSel() {
		setSel(!selected);
		
		return selected;
	}
	//***********************************************
	// 获得是否有效
	//***********************************************
	public boolean getIsEnable() {
		return enabled;
	}
	//***********************************************
	// 获得是否选中
	//***********************************************
	public boolean getSel() {
		return selected;
	}
	
	//***********************************************
	// 设置是否有效
	//***********************************************
	public void setEnable(boolean enable) {
		enabled = enable;
		
		setClickable(enable);
		setAlpha(enable ? 1.0f : 0.3f);
		if (enable) {
			if (selected) {
				// Selected swaps the arguments: with normal A and selected B, the view shows B at
				// rest and A while pressed.
				applyStateDrawable(context, selectedResId,	normalResId);
			}
			else {
				applyStateDrawable(context, normalResId,	selectedResId);
			}
		}
		else {
			// A disabled view gets a fixed image with no pressed variant, so touching it changes
			// nothing.
			if (selected) {
				setImageResource(selectedResId);
			}
			else {
				setImageResource(normalResId);
			}
		}
	}

	//***********************************************
	// 设置是否选中
	//***********************************************
	public void setSel(boolean sel) {
		
		selected 	 = sel;
		// 0 means unselected; otherwise it holds the milliseconds of the latest selection,
		// refreshed on every setSel(true), including repeats.
		selectedTime = sel ? System.currentTimeMillis() : 0;
	
		// The image is left alone until both ids are set; this does not check enabled, so calling
		// it on a disabled view puts the state list back in place of the fixed image.
		if (context != null && normalResId != 0 && selectedResId != 0) {
			if (selected) {
				applyStateDrawable(context, selectedResId,	normalResId	 );
			}
			else {
				applyStateDrawable(context, normalResId,	selectedResId);
			}
		}
		
	}
}

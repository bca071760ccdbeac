/*
 * Image button that swaps between two resource images according to a selected flag, and dims
 * itself as touch feedback. setSel records the selection time and sets the matching image
 * directly; updateState, setResIds and toggleSel all go through it. onTouchEvent lowers the
 * opacity while pressed and consumes every event, while setEnable switches off clicking and fades
 * the view.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxImgBtn extends ImageView {
	private static final String TAG = "lxBtn";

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
	public lxImgBtn(@NonNull Context context) {
		super(context);
		
		this.context = context;
	}
	
	public lxImgBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
	}
	
	public lxImgBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		this.context = context;
	}
	
	public void updateState(boolean sel, int normalId, int selectedId) {
		// Returns early when nothing changed, so selectedTime stays as it was.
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
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The base handler runs first so normal click dispatch still happens; the method then
		// always returns true, so this view keeps receiving the rest of each gesture.
		super.onTouchEvent(event);

		// A disabled view skips the press feedback, so the 0.3 alpha set by setEnable stays in
		// place.
		if(!enabled) {
			return true;
		}
		
		int action = event.getAction();
        switch(action) {
            case MotionEvent.ACTION_DOWN: {
            	// 0.6 alpha is the pressed look; UP and CANCEL both restore full opacity, so an
            	// aborted gesture does not leave the button dimmed.
            	setAlpha(0.6f);
            } break;
            case MotionEvent.ACTION_MOVE: {
            } break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
            	setAlpha(1.0f);
            } break;
        }
        
        return true;
	}
	
	//***********************************************
	// 设置是否有效
	//***********************************************
	public void setEnable(boolean enable) {
		enabled = enable;
		
		setClickable(enable);
		setAlpha(enable ? 1.0f : 0.3f);
	}

	//***********************************************
	// 设置是否选中
	//***********************************************
	public void setSel(boolean sel) {
		
		selected 	 = sel;
		// 0 means unselected; otherwise it holds the milliseconds of the latest selection,
		// refreshed even when the view is already selected.
		selectedTime = sel ? System.currentTimeMillis() : 0;
	
		// Nothing is shown until both ids are non-zero; after that the selected flag picks which
		// resource is shown.
		if (context != null && normalResId != 0 && selectedResId != 0) {
			this.setImageResource(selected ? selectedResId : normalResId);
		}
		
	}
}

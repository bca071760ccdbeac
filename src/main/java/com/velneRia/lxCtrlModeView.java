/*
 * Draws a selectable tile with a title strip, a thin divider and an icon filling the rest, all
 * placed from the pixel sizes in the layout params. Touches dim the tile while pressed and report
 * a tap on release when few move events came in. setSel repaints the rounded background in the
 * selected or unselected colour with a radius scaled from the height. setColors and
 * setLayoutParams both call setSel, so colour and corners follow the current selection and size.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xdrone.app.R;

import unnamed.LxUtil;

public class lxCtrlModeView extends FrameLayout {
    private static final String TAG = "lxCtrlModeView";

    public interface ModeCallback {
        public void onTap(lxCtrlModeView lxCtrlModeView);
    }

    private Context context = null;

    private FrameLayout modeContainer = null;
    private TextView titleText = null;
    private View line = null;
    private ImageView icon = null;

    public ModeCallback listener = null;

    /**
     * Defaults hold until params arrive; setSel derives its corner radius from viewHeight as
     * 21/340 of it.
     */
    private float viewWidth = 100f;
    private float viewHeight = 100f;

    private int unselColor = 0xff393a3a;
    private int selColor = 0xff4a801f;

    private boolean selected = false;
    private boolean enabled = true;

    /**
     * Counts move events since the last down, capped at 200.
     */
    private int moveCount = 0;

   public lxCtrlModeView(@NonNull Context context) {
		super(context);
		initViews(context);
	}

   public lxCtrlModeView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

   public lxCtrlModeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}
	private void initViews(@NonNull Context context) {
		this.context = context;
		View v = LayoutInflater.from(context).inflate(R.layout.lx_ctrlmode_view, this, true);
		this.modeContainer = (FrameLayout) v.findViewById(R.id.lxCtrlModeViewMain);
		this.titleText = (TextView) v.findViewById(R.id.lxCtrlModeViewTitle);
		this.line = (View) v.findViewById(R.id.lxCtrlModeViewLine);
		this.icon = (ImageView) v.findViewById(R.id.lxCtrlModeViewImg);
	}

	public boolean isEnable() {
		return this.enabled;
	}

	public boolean isSel() {
		return this.selected;
	}

	public void setTitleAndIcon(int resId, String title) {
		this.titleText.setText(title);
		this.icon.setImageResource(resId);
	}

	public void setColors(int unselColor, int selColor) {
		this.unselColor = unselColor;
		this.selColor = selColor;
		this.setSel(this.selected);
	}

	/**
	 * super runs first, and true is always returned so the gesture keeps coming; when disabled the
	 * events are consumed with no feedback or tap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (!this.enabled) return true;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				this.moveCount = 0;
				setAlpha(0.6f);
			}
			break;

			case MotionEvent.ACTION_MOVE: {
				if (this.moveCount < 200) this.moveCount++;
			}
			break;

			case MotionEvent.ACTION_UP: {
				// A tap is judged by the number of move events, under 18, not by distance moved.
				if (this.moveCount < 18 && this.listener != null) this.listener.onTap(this);
				setAlpha(1f);
			}
			break;

			case MotionEvent.ACTION_CANCEL: {
				setAlpha(1f);
			}
			break;
		}
		String msg = "onTouchEvent xxh: " + event.getAction() + "  mMoveCount:" + this.moveCount;
		return true;
	}

	public void setEnable(boolean enable) {
		this.enabled = enable;
		// A disabled tile is drawn at 30% opacity.
		this.setAlpha(enable ? 1f : 0.3f);
	}

	public void setImageFit(boolean enable){
	    this.icon.setScaleType(enable ? ImageView.ScaleType.FIT_CENTER: ImageView.ScaleType.FIT_XY);
    }

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		this.viewWidth = params.width;
		this.viewHeight = params.height;
		if (this.viewWidth < 0 || this.viewHeight < 0) return;

		// The title strip is 40/340 of the height; for a 340 px tile that is 40 px with 24 px
		// text. The 2 px line starts at hh and the icon starts at hh + 1.
		float hh = this.viewHeight * 40f / 340f;

		LxUtil.setFrameLayoutMargins(0, 0, this.viewWidth, hh, this.titleText);
		LxUtil.setFrameLayoutMargins(0, hh, this.viewWidth, 2, this.line);
		LxUtil.setFrameLayoutMargins(0, hh + 1, this.viewWidth, this.viewHeight - (hh + 1), this.icon);

		this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, hh * 0.6f);
		// Repaints the background so the corner radius follows the new height.
		this.setSel(this.selected);
	}

	public void setSel(boolean sel) {
		this.selected = sel;
		LxUtil.setRoundedBackground(sel ? this.selColor : this.unselColor, 2, 0xffb2b2b2, 21f * this.viewHeight / 340f, this.modeContainer);
	}
}

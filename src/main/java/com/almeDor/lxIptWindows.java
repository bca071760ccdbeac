/*
 * Modal text-entry dialog: a dimmed full-size overlay holding a white rounded box with a title, an
 * lxInputView, divider lines, and cancel and OK buttons. show fills in the title, the field
 * settings and a listener, then makes the dialog visible. Cancel hides it and dismisses the soft
 * keyboard, while OK only passes the field's text to the listener, which must call hide itself to
 * close the dialog. setLayoutParams sizes the box from the overlay's dimensions.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xdrone.app.R;

import unnamed.LxUtil;
import unnamed.ViewFactory;

public class lxIptWindows extends FrameLayout implements View.OnClickListener {
	private static final	String	TAG			       = "lxIptWindows";

	private Context         context             = null;
	
	private FrameLayout     root                = null;
	private TextView        title               = null;     //标题
	private lxInputView     input               = null;
	private FrameLayout     topDivider          = null;
	private FrameLayout     middleDivider       = null;
	private Button          cancelButton        = null;
	private Button          okButton            = null;
	private OnConfirmListener listener          = null;

	private boolean         shown               = false;    //是否被显示
	
	@Override
	public void onClick(View view) {
		if (view == okButton) {
			if (listener != null) {
				// The dialog stays open after OK; the listener decides what to do with the text.
				listener.onConfirm(this, input.getText());
			}
		}
		else if (view == cancelButton) {
			hide();
		}
	}
	
	public interface OnConfirmListener {
		public void onConfirm(lxIptWindows view, String newText);
	}
	

	private Button createButton(@NonNull Context context, String text, int gravity, FrameLayout parent) {
		Button btn = new Button(context);
		
		parent.addView(btn);

		// Negative gravity aligns the text to the start, positive to the end, and zero centres it;
		// both buttons here pass 0.
		btn.setGravity(gravity < 0 ? (Gravity.START | Gravity.CENTER_VERTICAL) : (gravity > 0 ? (Gravity.END | Gravity.CENTER_VERTICAL) : Gravity.CENTER));
		btn.setText   (text);
		btn.setAllCaps(false);
		
		LxUtil.setTextColorStates(context, btn, 0xff000000, 0xff63c8e6);
		
		btn.setPadding(0, 0, 0, 0);
		// Colour 0 is fully transparent, so only the text shows on the white box.
		btn.setBackgroundColor(0);
		btn.setOnClickListener(this);
		
		return btn;
	}
	
	private lxInputView createInput(@NonNull Context context, FrameLayout parent) {
		lxInputView inp = new lxInputView(context);
		parent.addView(inp);

		return inp;
	}
	
	private void init(@NonNull Context context) {
		this.context = context;

		// Half-opaque black dims whatever lies behind the box.
		setBackgroundColor(0x80000000);

		root       	    = ViewFactory.createFrameLayout(this.context, this     , 0xffffffff);
		title      	    = ViewFactory.createAlignedTextView(this.context, root, null, 0xff000000, 0, null);
		input	        = createInput (this.context   , root);
		topDivider      = ViewFactory.createFrameLayout(this.context, root     , 0x40333333);
		middleDivider   = ViewFactory.createFrameLayout(this.context, root     , 0x40333333);
		cancelButton    = createButton(this.context, this.context.getString(R.string.promitview_cancel   ), 0, root);
		okButton        = createButton(this.context, this.context.getString(R.string.promitview_determine ), 0, root);

		// Clickable, so touches on the dimmed area are consumed instead of reaching the views
		// underneath.
		setClickable(true);
		// The dialog starts hidden and appears only through show.
		hide();
	}

	//创建系统控件
	public lxIptWindows(@NonNull Context context) {
		super(context);
		
		init(context);
	}
	
	public lxIptWindows(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}
	
	public lxIptWindows(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context);
	}
	
	
	public void hide() {
		shown       = false;
		super.setVisibility(GONE);
		
		// Also closes any keyboard the field has opened.
		LxUtil.hideInputMethod(context, input.getEditView());
	}
	
	//param title为标题
	public void show(String winTitle, com.almeDor.lxInputView.InputType inputType, String defaultContent, String hintTips, OnConfirmListener listener) {
		this.listener = listener;
		shown         = true;

		title.setText(winTitle);
		input.configure(inputType, defaultContent, hintTips);

		super.setVisibility(VISIBLE);
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		
		float width   = params.width;
		float height  = params.height;
		
		// The box is 70% of the shorter side, with height 0.6 of its width; the title band takes
		// 30%, the button row 27% and the field area the remaining 43%. For 1000 x 800: boxW 560,
		// boxH 336, topH 100.8, btnH 90.72, opcH 144.48, text 35.28 px.
		float boxW  = Math.min(width, height) * 0.7f;
		float boxH  = boxW * 0.6f;
		float topH  = boxH * 0.30f;
		float btnH  = boxH * 0.27f;
		float opcH  = (boxH - topH - btnH);
		float textH = topH * 0.35f;
		float radW  = boxW * 0.80f;

		// The box is centred, then raised by topH: x 220, y 131.2 in the example.
		LxUtil.setFrameLayoutMargins((width - boxW)/2, (height - boxH)/2 - topH, boxW, boxH, root   );

		LxUtil.setFrameLayoutMargins(0, 0, boxW, topH, title );
		// The field is 80% of the box width and one title band tall, centred in the middle area: x
		// 56, y 122.64 in the example.
		LxUtil.setFrameLayoutMargins((boxW - radW)/2, (opcH - topH)/2 + topH, radW, topH, input );

		// One-pixel lines: a horizontal one above the buttons, and a vertical one splitting them
		// at the box's midpoint.
		LxUtil.setFrameLayoutMargins(0    , topH + opcH    , boxW    , 1,    topDivider);
		LxUtil.setFrameLayoutMargins(boxW / 2, topH + opcH, 1, btnH, middleDivider);
		
		LxUtil.setFrameLayoutMargins(0        		, topH + opcH, boxW / 2, btnH, cancelButton);
		LxUtil.setFrameLayoutMargins(boxW / 2    	, topH + opcH, boxW / 2, btnH, okButton    );

		title.setTextSize       (TypedValue.COMPLEX_UNIT_PX, textH);
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH);
		okButton.setTextSize    (TypedValue.COMPLEX_UNIT_PX, textH);

		// The corner radius is 7% of the box height, 23.52 px in the example.
		LxUtil.setRoundedBackground(0xffffffff, 0, 0, boxH * 0.07f, root);
	}
}

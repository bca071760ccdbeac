/*
 * Text field composite that inflates a layout holding an EditText, a clear button, a password eye
 * toggle and a thin divider, then positions them itself from the size given to setLayoutParams.
 * configure picks the keyboard type and which icons show. The right padding it gives the text
 * depends on contentHeight, which only a layout pass sets, so setLayoutParams runs configure again
 * with the current text and hint after every resize. Both icons share one click listener, which
 * either clears the text or flips password visibility.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xdrone.app.R;

public class lxInputView extends FrameLayout {
	private final static String TAG = "lxInputView";
	
	//输入框类型: 文字.邮箱.手机号.密码
	public enum InputType {
		TEXT,
		EMAIL,
		NUMBER,
		PHONE,
		PASW,
		PASWVIS
	}
	
	/**
	 * True while a PASW field shows its characters; only setPwdEditState changes it.
	 */
	public  boolean	passwordVisible		= false;
	
	private Context context = null;
	
	private View		rootView	= null;
	private EditText	editText	= null;
	private ImageView	pwdToggle	= null;
	private ImageView	clearButton	= null;
	private View		underline		= null;

	/**
	 * type and hint are kept so setLayoutParams can run configure again after a resize.
	 */
	private InputType  	type			= InputType.TEXT;	//状态量
	private String  	hint			= "";		//状态量
	/**
	 * Side length of the square icons from the last layout, 0 before any layout.
	 */
	private float		contentHeight	= 0;		//状态量
	
	public class Size {
		public float width		= 0;
		public float height	    = 0;
		
		public Size() {
		}
		public Size(float w, float h) {
			width	= w;
			height	= h;
		}
		public void setSize(float w, float h) {
			width	= w;
			height	= h;
		}
	}
	/**
	 * Reused on every layout to hold the latest non-negative width and height.
	 */
	private Size		sizeCache		= null;	 // 临时量

	//创建系统控件
	public lxInputView(@NonNull Context context) {
		super(context);
		
		init(context);
	}
	
	public lxInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}
	
	public lxInputView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context);
	}
	
	
	private void init(Context context) {
		this.context	= context;
		// With attachToRoot true, inflate returns this view itself, so the lookups below search
		// the children just added.
		this.rootView	= LayoutInflater.from(context).inflate(R.layout.lg_input_view, this, true);
		
		this.editText	= rootView.findViewById(R.id.lgInputViewEdit);
		this.pwdToggle	= rootView.findViewById(R.id.lgInputViewPwdImg);
		this.clearButton= rootView.findViewById(R.id.lgInputViewCroImg);
		this.underline	= rootView.findViewById(R.id.lgInputViewLine );

		// The icons and the divider stay hidden until configure picks a type.
		this.pwdToggle	.setVisibility(GONE);
		this.pwdToggle	.setClickable(true);
		this.pwdToggle	.setOnClickListener(clickListener);

		this.clearButton.setVisibility(GONE);
		this.clearButton.setClickable(true);
		this.clearButton.setOnClickListener(clickListener);

		this.underline	.setVisibility(GONE);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.lgInputViewPwdImg) {
				if (editText == null) {
					return;
				}
				// The eye responds only for PASW; PASWVIS keeps the characters visible and hides
				// the eye.
				if (type == InputType.PASW)
					setPwdEditState(!passwordVisible);
			}
			else if (id == R.id.lgInputViewCroImg) {
				if (editText == null) {
					return;
				}
				editText.setText("");

			}
		}
	};

	
	//------------------------------------------
	// 按照给定的大小设定控件位置
	//------------------------------------------
	private static void placeView(float x, float y, float width, float height, View view) {
		// Absolute placement: the position becomes top-left margins inside the FrameLayout, and
		// every value is truncated to whole pixels.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)width, (int)height);
		params.setMargins((int)x, (int)y, 0, 0);
		view.setLayoutParams(params);
	}
	//***********************************************
	// 隐藏编辑图标状态设置
	//***********************************************
	private void setPwdEditState(boolean visible) {
		//状态
		this.passwordVisible = visible;

		//图标&状态
		if (visible) {
			// setInputType replaces the whole value, so each toggle yields the text class with
			// exactly one of the two password variations.
			editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			pwdToggle.setBackgroundResource(R.mipmap.set_eye_open);
		}
		else {
			editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
			pwdToggle.setBackgroundResource(R.mipmap.set_eye_close);
		}
	}
	
	//------------------------------------------
	// 清空文字内容
	//------------------------------------------
	public void clearText() {
		if (editText != null) {
			editText.setText("");
		}
	}

	//------------------------------------------
	// 设置样式
	//------------------------------------------
	public void configure(InputType input, String defaultContent, String hintTips) {
		//织入属性
		type	= input;
		hint	= hintTips;
		
		//输入框基本属性
		editText.setText(defaultContent != null ? defaultContent : "");
		editText.setHint(hintTips       != null ? hintTips       : "");

		// Leaves room on the right for the icons: one icon width, or two for PASW, where the eye
		// sits beside the clear button. With contentHeight 80 this gives 80 px, or 160 px for
		// PASW; before any layout it is 0.
		float conPad	= contentHeight   * (type == InputType.PASW ? 2 : 1);
		int   padding	= 10;

		editText.setPadding(padding, 0, (int)conPad, 0);
		
		//输入框状态属性

		if (type == InputType.TEXT) {
			editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
			
			clearButton.setBackgroundResource(R.mipmap.set_cross);
			clearButton.setVisibility(VISIBLE);
			
			underline.setVisibility(GONE);
			pwdToggle.setVisibility(GONE);
		}
		else if (type == InputType.EMAIL) {
			editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			
			clearButton.setBackgroundResource(R.mipmap.set_cross);
			clearButton.setVisibility(VISIBLE);
			
			underline.setVisibility(GONE);
			pwdToggle.setVisibility(GONE);
		}
		else if (type == InputType.NUMBER) {
			editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
			
			clearButton.setBackgroundResource(R.mipmap.set_cross);
			clearButton.setVisibility(VISIBLE);
			
			underline.setVisibility(GONE);
			pwdToggle.setVisibility(GONE);
		}
		else if (type == InputType.PHONE) {
			editText.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
			
			clearButton.setBackgroundResource(R.mipmap.set_cross);
			clearButton.setVisibility(VISIBLE);
			
			underline.setVisibility(GONE);
			pwdToggle.setVisibility(GONE);
		}
		else if (type == InputType.PASWVIS) {
			editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			clearButton.setBackgroundResource(R.mipmap.set_cross);
			clearButton.setVisibility(VISIBLE);
			
			underline.setVisibility(GONE);
			pwdToggle.setVisibility(GONE);
		}
		else if (type == InputType.PASW) {
			underline.setVisibility(VISIBLE);
			pwdToggle.setVisibility(VISIBLE);
			clearButton.setVisibility(VISIBLE);

			// Every configure call, including the one after each resize, returns a password field
			// to hidden characters.
			setPwdEditState(false);
		}
	}

	
	public EditText getEditView() {
		return editText;
	}
	
	//------------------------------------------
	// 获取文字
	//------------------------------------------

	public String getText() {
		return editText != null ? editText.getText().toString() : "";
	}
	
	//------------------------------------------
	// 设置占位符文字颜色
	//------------------------------------------

	public void setHintTextColor(int color) {
		editText.setHintTextColor(color);
	}
	
	//------------------------------------------
	// 设置背景颜色
	//------------------------------------------

	public void setIptBackgroundColor(int color) {
		editText.setBackgroundColor(color);
	}
	
	//------------------------------------------
	// 自适应控件位置
	//------------------------------------------
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		
		// MATCH_PARENT and WRAP_CONTENT are negative constants, so only exact pixel sizes drive
		// this layout.
		if (params.width < 0 || params.height < 0) {
			return;
		}
		
		if (sizeCache == null) {
			sizeCache = new Size(params.width, params.height);
		}
		else {
			sizeCache.setSize(params.width, params.height);
		}
		
		if (sizeCache.width < 0 || sizeCache.height < 0) {
			return;
		}
		else if (rootView == null) {
			return;
		}

		// The margin is 10% of the height on each side. For 500 x 100: padding 20, itemSize 80,
		// itemPos 10, editWidth 480, editLeft 10, editRel 490.
		float padding	= 0.1f * sizeCache.height * 2;
		float itemSize  = sizeCache.height - padding;
		float itemPos   = (sizeCache.height-itemSize )/ 2;
		float editWidth = sizeCache.width - padding;
		float editPos   = sizeCache.width - editWidth;
		float editLeft	= editPos / 2;;
		float editTop	= itemPos;;
		float editRel   = editLeft + editWidth;;
		float lineHeight= itemSize * 0.6f;

		contentHeight   = itemSize;
		
		placeView(editLeft				, editTop			, editWidth, itemSize	, editText	 );
		// The icons are squares at the right end, overlapping the edit text, which is why
		// configure pads its right side. In the 500 x 100 example the clear button sits at x 410
		// and the eye at x 330.
		placeView(editRel - itemSize 	, editTop			, itemSize	, itemSize	, clearButton);
		placeView(editRel - itemSize * 2, editTop			, itemSize	, itemSize	, pwdToggle );
		
		// A vertical bar 2 px wide and 48 px tall, centred on the clear button's left edge,
		// between the eye and the clear icon.
		placeView(editRel - itemSize - 1.0f, (sizeCache.height - lineHeight) / 2, 2.0f, lineHeight, underline);
		
		// The text is 40% of the icon size, which is 32 px in the example.
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize / 2.5f);
		// configure reads the contentHeight set above, so the padding now matches this size.
		configure(type, getText(), hint);
	}
	//------------------------------------------
	// 设置文字
	//------------------------------------------
	public void setText(String text) {
		if (editText != null) {
			editText.setText(text);
		}
	}
	
	//------------------------------------------
	// 设置字体颜色
	//------------------------------------------

	public void setTextColor(int color) {
		editText.setTextColor(color);
	}
}

/*
 * Shows a confirmation panel with a top image, two tip lines, a slider, set and cancel buttons,
 * and a bottom text line. Every child is placed by absolute margins worked out from the pixel
 * width and height in the layout params. Callers fill the content through a show method, which
 * sets the texts and the set button's visibility and then re-applies the current params so the
 * positioning pass runs again. User actions reach the ConfirmCallback as an int event.
 * setLayoutParams stores the width and bottom-row height that layoutBottomRow reads, so that row
 * has real sizes only after params with non-negative sizes are applied.
 */
package com.velneRia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almeDor.lxBtn;
import com.xdrone.app.R;

import java.util.Locale;

import unnamed.BitmapSpan;
import unnamed.LxUtil;

public class lxConfirmView extends FrameLayout implements View.OnClickListener,com.velneRia.lxConfirmSlider.SlideListener {

	/**
	 * The Event values used here are 0 for the close or cancel button, 1 when the slider reports
	 * completion, and 2 for the set button.
	 */
	public interface ConfirmCallback {
		public void onAction(lxConfirmView confirmView, int Event);
	}

	private static final String TAG = "lxConfirmView";

	private Context context = null;
	private View rootView = null;
	private ImageView topImg = null;
	private lxBtn closeBtn = null;
	private TextView tip1 = null;
	private TextView tip2 = null;
	private lxConfirmSlider slider = null;
	private TextView setBtn = null;
	private TextView cancelBtn = null;

	private FrameLayout bottomView = null;
	private TextView bottomText = null;

	private TextView bottomTextL = null;
	private ImageView bottomImg = null;
	private TextView bottomTextR = null;

	/**
	 * Public, so it can be assigned directly, through setCallback, or by the show methods that
	 * take a callback; showWithBottomImage leaves it as it was.
	 */
	public ConfirmCallback callback = null;

	/**
	 * Written only by setLayoutParams, as the full width and the bottom band height, and read by
	 * layoutBottomRow; both stay 0 until params with non-negative sizes arrive.
	 */
	private float viewWidth = 0f;
	private float viewHeight = 0f;

	public lxConfirmView(@NonNull Context context) {
		super(context);
		initViews(context);
	}

	public lxConfirmView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public lxConfirmView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}
	/**
	 * Inflating with attachToRoot true returns this view itself, so rootView is this FrameLayout
	 * and the rounded background set on it later styles the whole panel.
	 */
	private void initViews(Context context){
		this.context = context;
		// 加载布局
		this.rootView = LayoutInflater.from(context).inflate(R.layout.lx_confirm_view, this, true);
		topImg = (ImageView) rootView.findViewById(R.id.lxConfirmViewTopImg);
		closeBtn = (lxBtn) rootView.findViewById(R.id.lxConfirmViewCloesBtn);
		tip1 = (TextView)  rootView.findViewById(R.id.lxConfirmViewTip1);
		tip2 = (TextView)  rootView.findViewById(R.id.lxConfirmViewTip2);

		slider = (lxConfirmSlider) rootView.findViewById(R.id.lxConfirmViewSliderView);
		setBtn = (TextView)  rootView.findViewById(R.id.lxConfirmViewSetBtn);
		cancelBtn = (TextView)  rootView.findViewById(R.id.lxConfirmViewCancelBtn);

		bottomView = (FrameLayout) rootView.findViewById(R.id.lxConfirmViewBtomView);
		bottomText = (TextView)  rootView.findViewById(R.id.lxConfirmViewBtomText);

		bottomTextL =(TextView) rootView.findViewById(R.id.lxConfirmViewBtomViewTextL);
		bottomImg =(ImageView) rootView.findViewById(R.id.lxConfirmViewBtomViewImg);
		bottomTextR =(TextView) rootView.findViewById(R.id.lxConfirmViewBtomViewTextR);

		// 事件
		closeBtn.setOnClickListener(this);

		setBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		// Assigning the slider's listener field is what routes slide completion to
		// onSlideComplete.
		this.slider.listener = this;

		closeBtn.updateSelection(false, R.mipmap.tipclose_nor, R.mipmap.tipclose_sel);
	}

	// 文本
	private void layoutBottomRow() {
		// 测量（图片宽度取行高）
		float textWL = LxUtil.measureTextWidth(bottomTextL);
		float imgW = viewHeight;
		float textWR = LxUtil.measureTextWidth(bottomTextR);
		float totalW = textWL + imgW + textWR;
		float space = (viewWidth - totalW) / 2;

		float hMarg = space + textWL;
		float cx = 0;
		float cy = 0;
		float cW = hMarg;
		float cH = viewHeight;
		LxUtil.setFrameLayoutMargins(cx, cy, cW, cH, bottomTextL);

		cx += cW;
		cy =0;
		cW = imgW;
		cH = viewHeight;
		LxUtil.setFrameLayoutMargins(cx, cy, cW, cH, bottomImg);

		cx += imgW;
		cy = 0;
		cW = viewWidth - hMarg - imgW;
		cH = viewHeight;
		LxUtil.setFrameLayoutMargins(cx, cy, cW, cH, bottomTextR);


	}

	/**
	 * A completed slide is reported as event 1.
	 */
	@Override
	public void onSlideComplete(lxConfirmSlider view) {
		if (this.callback != null) {
			this.callback.onAction(this, 1);
		}
	}

	/**
	 * The set button is made visible before the params are re-applied, so setLayoutParams lays out
	 * the two-button row. The image-row views are hidden and the caller's spannable goes straight
	 * into bottomText.
	 */
	public void showWithSpannableBottom(int icon, String tips, SpannableString message, String SlideTitle,
	                           SpannableString bottomText, ConfirmCallback callback)
	{
		this.topImg.setImageResource(icon);
		this.tip1.setText(tips);
		this.tip2.setText(message);
		this.slider.setText(SlideTitle);
		this.callback = callback;
		this.setBtn.setVisibility(View.VISIBLE);
		// Passing the same params object back in reruns this class's positioning with the new
		// button visibility and texts; without params nothing is placed yet.
		if (getLayoutParams() != null) setLayoutParams(getLayoutParams());

		bottomImg.setVisibility(View.GONE);
		bottomTextL.setVisibility(View.GONE);
		bottomTextR.setVisibility(View.GONE);

		this.bottomText.setText(bottomText);
	}

	public void showWithBottomImage(int icon, String tips, String message, String SlideTitle,
	                           String bottomLText, String bottomRText,int bottomImageId)
	{
		this.topImg.setImageResource(icon);
		this.tip1.setText(tips);
		this.tip2.setText(message);
		this.slider.setText(SlideTitle);

		this.setBtn.setVisibility(View.GONE);
		if (getLayoutParams() != null) setLayoutParams(getLayoutParams());

		// An id of 0 means no image: the image is not loaded and the text is joined without a
		// placeholder.
		if (bottomImageId != 0) {
			bottomImg.setImageResource(bottomImageId);
		}
		bottomImg.setVisibility(bottomImageId!=0? View.VISIBLE:View.GONE);

		bottomTextL.setVisibility(bottomImageId!=0? View.VISIBLE:View.GONE);
		bottomTextR.setVisibility(bottomImageId!=0? View.VISIBLE:View.GONE);

		bottomTextL.setText(bottomLText);
		bottomTextR.setText(bottomRText);
		// The row views are positioned here and then hidden below, so what shows is bottomText.
		layoutBottomRow();


		// 隐藏图片行，改用富文本显示
		bottomImg.setVisibility(View.GONE);
		bottomTextL.setVisibility(View.GONE);
		bottomTextR.setVisibility(View.GONE);

		if (bottomImageId != 0){
			// The asterisk is a placeholder that the bitmap span covers. Its position is taken
			// from the length of bottomLText, so an asterisk inside bottomLText stays as text.
			String bottomText = String.format(Locale.ENGLISH, "%s*%s",bottomLText,bottomRText);
			// String.valueOf and the %s format both render a null bottomLText as "null", so the
			// index still lands on the asterisk. Example: "Tap " and " to go" give "Tap * to go"
			// with index 4.
			int index = String.valueOf(bottomLText).length();
			BitmapSpan bs = new BitmapSpan(this.context, bottomImageId);
			SpannableString ss = new SpannableString(bottomText);
			// The span covers exactly the one placeholder character.
			ss.setSpan(bs, index, index+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			this.bottomText.setText(ss);
		} else {
			this.bottomText.setText(String.format(Locale.ENGLISH, "%s%s", bottomLText, bottomRText));
		}


	}

	/**
	 * Same steps as showWithBottomImage, except that it also stores the callback.
	 */
	public void showWithCallbackAndBottomImage(int icon, String tips, String message, String SlideTitle,
	                         String bottomLText, String bottomRText,int bottomImageId, ConfirmCallback callback)
	{
		this.topImg.setImageResource(icon);
		this.tip1.setText(tips);
		this.tip2.setText(message);
		this.slider.setText(SlideTitle);
		this.callback = callback;
		this.setBtn.setVisibility(View.GONE);
		if (getLayoutParams() != null) setLayoutParams(getLayoutParams());

		if (bottomImageId != 0) {
			bottomImg.setImageResource(bottomImageId);
		}
		bottomImg.setVisibility(bottomImageId!=0? View.VISIBLE:View.GONE);

		bottomTextL.setVisibility(bottomImageId!=0? View.VISIBLE:View.GONE);
		bottomTextR.setVisibility(bottomImageId!=0? View.VISIBLE:View.GONE);

		bottomTextL.setText(bottomLText);
		bottomTextR.setText(bottomRText);
		layoutBottomRow();

		// 隐藏图片行，改用富文本显示
		bottomImg.setVisibility(View.GONE);
		bottomTextL.setVisibility(View.GONE);
		bottomTextR.setVisibility(View.GONE);

		if (bottomImageId != 0){
			String bottomText = String.format(Locale.ENGLISH, "%s*%s",bottomLText,bottomRText);
			int index = String.valueOf(bottomLText).length();
			BitmapSpan bs = new BitmapSpan(this.context, bottomImageId);
			SpannableString ss = new SpannableString(bottomText);
			ss.setSpan(bs, index, index+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			this.bottomText.setText(ss);
		} else {
			this.bottomText.setText(String.format(Locale.ENGLISH, "%s%s", bottomLText, bottomRText));
		}
	}


	/**
	 * The lint suppression is for switching on R.id values, which lint flags because resource ids
	 * may not be compile-time constants. Close and cancel share event 0, the set button gives 2,
	 * and any other id is ignored.
	 */
	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lxConfirmViewCloesBtn:
			case R.id.lxConfirmViewCancelBtn:
				if (this.callback != null )this.callback.onAction(this, 0);
				break;
			case R.id.lxConfirmViewSetBtn:
				if (this.callback != null )this.callback.onAction(this, 2);
				break;
		}
	}

	public void setCallback(ConfirmCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * Params must not be null, since their width is read. super gets them first; a negative width
	 * or height, such as MATCH_PARENT or WRAP_CONTENT, stops before any child is placed.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		if (params.width < 0 || params.height<0) return;

		float cX = 0;
		float cY = 0;
		float cW = params.width;
		float cH = params.height;

		// Height splits into three title-sized bands and a bottom band of 16% of the height.
		// Example: cH 500 gives titleViewH 140 and bottomViewH 80.
		float titleViewH = cH * 0.28f;
		float bottomViewH = cH - titleViewH - titleViewH * 2f;

		// 关闭按钮位置
		float fTpH = 0.2f * cH;
		float fTpW = fTpH;
		float fTpX = cW - fTpW;
		float fTpY = 0;

		// 小标题
		float ttH = 0.3f * titleViewH;
		float imgOff = titleViewH * 0.1f;
		float perH = imgOff + titleViewH * 0.15f;
		float tt1X = 0;
		float tt1Y = titleViewH - perH;
		float tt1W = cW;
		float tt1H = ttH;

		float tt2X = tt1X;
		float tt2Y = titleViewH + ttH - perH;
		float tt2W = cW;
		float tt2H = titleViewH - ttH + perH;

		// slider 位置
		float sliderRowY = titleViewH + ttH + (titleViewH - ttH);
		float sliderTipH = titleViewH * 0.52f;
		float sliderY = titleViewH * 0.03f + sliderRowY;
		float sliderW = cW * 0.5f;
		float sliderW1 = cW * 0.2f;
		float sliderX = (cW - sliderW) / 2;
		float sliderH = sliderTipH;
		float sliderPad = ttH;

		// 底部小标题位置
		float btTpX = 0;
		// The bottom band starts at 3 * titleViewH (420) and fills the rest of the height (80).
		float btTpY = sliderRowY + titleViewH;
		float btTpW = cW;
		float btTpH = bottomViewH;

		// 按钮位置
		float btnY = btTpY - ttH - 5;

		// 底部大标题位置
		float bigY = btTpY;
		float bigH = bottomViewH;

		// 布置位置
		LxUtil.setFrameLayoutMargins(cX, cY - imgOff, cW, titleViewH, this.topImg);

		LxUtil.setFrameLayoutMargins(fTpX, fTpY, fTpW, fTpH,  this.closeBtn);

		LxUtil.setFrameLayoutMargins(tt1X, tt1Y, tt1W, tt1H, this.tip1);
		LxUtil.setFrameLayoutMargins(tt2X, tt2Y, tt2W, tt2H, this.tip2);

		LxUtil.setFrameLayoutMargins(sliderX, sliderY, sliderW, sliderH, this.slider);

		// The buttons are placed from setBtn's visibility at the time the params are applied. The
		// show methods apply the params again after setting that visibility, so both arrangements
		// show at once.
		if (this.setBtn.getVisibility() == GONE) {
			// A single cancel button, a fifth of the width wide, is centred.
			LxUtil.setFrameLayoutMargins((cW - sliderW1) / 2, btnY, sliderW1, ttH, this.cancelBtn);
		} else {
			// The set button is twice as wide as cancel, with a gap of sliderPad between them.
			// Example cW 800: w 160, pad 42, set at x 139 spanning 320, cancel at x 501.
			LxUtil.setFrameLayoutMargins((cW-3*sliderW1-sliderPad)/2,btnY,sliderW1*2, ttH, this.setBtn);
			LxUtil.setFrameLayoutMargins(cW-(cW-3*sliderW1-sliderPad)/2-sliderW1,btnY, sliderW1, ttH, this.cancelBtn);
		}

		LxUtil.setFrameLayoutMargins(btTpX, btTpY, btTpW, btTpH, this.bottomText);
		LxUtil.setFrameLayoutMargins(btTpX, bigY, btTpW, bigH, this.bottomView);
		viewWidth = cW;
		viewHeight = bigH;

		// Text sizes are raw pixels scaled from ttH or bigH, so fonts follow the panel size.
		tip1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ttH*0.65f);
		tip2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ttH*0.65f);
		bottomTextL.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigH*0.5f);
		bottomTextR.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigH*0.5f);


		setBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ttH*0.7f);
		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ttH*0.7f);
		bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ttH*0.5f);

		// The panel's corner radius is 7% of its height, and the buttons' radius is 30% of ttH.
		LxUtil.setRoundedBackground(0xdd000000, 1, 0xff999999, cH*0.07f,this.rootView);
		LxUtil.setRoundedBackground(0x00000000,2,0xff5f97ed, 0.3f*ttH, this.setBtn);
		LxUtil.setRoundedBackground(0x00000000,2,0xff5f97ed, 0.3f*ttH, this.cancelBtn);

		int pad = (int)(ttH/2.0f);
		int pad1 =(int)(bigH*0.1f);
		this.tip1.setPadding(pad, 0, pad, 0);
		this.tip2.setPadding(pad, 0, pad, 0);
		bottomImg.setPadding(pad1, pad1, pad1, pad1);
		// Runs last because it reads viewWidth and viewHeight stored above and measures text at
		// the sizes just set.
		this.layoutBottomRow();
	}

	/**
	 * Variant of setLayoutParams: the title bands are 30% of the height, leaving 10% for the
	 * bottom band. The two buttons span 3.5 button widths, so the gap is half a button width. It
	 * sets no text size or background on setBtn, and sizes bottomText from bigH. It is not an
	 * override, so only direct calls reach it.
	 */
	public void setLayoutParams1(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		if (params.width < 0 || params.height<0) return;

		float cX = 0;
		float cY = 0;
		float cW = params.width;
		float cH = params.height;

		float titleViewH = cH * 0.3f;
		float bottomViewH = cH - titleViewH - titleViewH * 2f;

		// 关闭按钮位置
		float fTpH = 0.2f * cH;
		float fTpW = fTpH;
		float fTpX = cW - fTpW;
		float fTpY = 0;

		// 小标题
		float ttH = 0.3f * titleViewH;
		float imgOff = titleViewH * 0.1f;
		float perH = imgOff + titleViewH * 0.15f;
		float tt1X = 0;
		float tt1Y = titleViewH - perH;
		float tt1W = cW;
		float tt1H = ttH;

		float tt2X = tt1X;
		float tt2Y = titleViewH + ttH - perH;
		float tt2W = cW;
		float tt2H = titleViewH - ttH + perH;

		// slider 位置
		float sliderRowY = titleViewH + ttH + (titleViewH - ttH);
		float sliderTipH = titleViewH * 0.52f;
		float sliderY = titleViewH * 0.03f + sliderRowY;
		float sliderW = cW * 0.5f;
		float sliderW1 = cW * 0.2f;
		float sliderX = (cW - sliderW) / 2;
		float sliderH = sliderTipH;

		// 底部小标题位置
		float btTpX = 0;
		float btTpY = sliderRowY + titleViewH;
		float btTpW = cW;
		float btTpH = bottomViewH;

		// 按钮位置
		float btnY = btTpY - ttH - 5;

		// 底部大标题位置
		float bigY = btTpY;
		float bigH = bottomViewH;

		// 布置位置
		LxUtil.setFrameLayoutMargins(cX, cY - imgOff, cW, titleViewH, this.topImg);

		LxUtil.setFrameLayoutMargins(fTpX, fTpY, fTpW, fTpH,  this.closeBtn);

		LxUtil.setFrameLayoutMargins(tt1X, tt1Y, tt1W, tt1H, this.tip1);
		LxUtil.setFrameLayoutMargins(tt2X, tt2Y, tt2W, tt2H, this.tip2);

		LxUtil.setFrameLayoutMargins(sliderX, sliderY, sliderW, sliderH, this.slider);

		if (this.setBtn.getVisibility() == GONE) {
			LxUtil.setFrameLayoutMargins((cW - sliderW1) / 2, btnY, sliderW1, ttH, this.cancelBtn);
		} else {
			LxUtil.setFrameLayoutMargins((cW-3.5f*sliderW1)/2,btnY,sliderW1*2, ttH, this.setBtn);
			LxUtil.setFrameLayoutMargins(cW-(cW-3.5f*sliderW1)/2-sliderW1,btnY, sliderW1, ttH, this.cancelBtn);
		}

		LxUtil.setFrameLayoutMargins(btTpX, btTpY, btTpW, btTpH, this.bottomText);
		LxUtil.setFrameLayoutMargins(btTpX, bigY, btTpW, bigH, this.bottomView);
		viewWidth = cW;
		viewHeight = bigH;

		tip1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ttH*0.65f);
		tip2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ttH*0.65f);
		bottomTextL.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigH*0.5f);
		bottomTextR.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigH*0.5f);

		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ttH*0.7f);
		bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigH*0.5f);

		LxUtil.setRoundedBackground(0xdd000000, 1, 0xff999999, cH*0.07f,this.rootView);
		LxUtil.setRoundedBackground(0x00000000,2,0xff5f97ed, 0.3f*ttH, this.cancelBtn);

		int pad = (int)(ttH/2.0f);
		int pad1 =(int)(bigH*0.1f);
		this.tip1.setPadding(pad, 0, pad, 0);
		this.tip2.setPadding(pad, 0, pad, 0);
		bottomImg.setPadding(pad1, pad1, pad1, pad1);
		this.layoutBottomRow();
	}
}

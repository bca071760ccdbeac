/*
 * Builds a settings overlay with two pages, image and stream, that the two mode buttons switch
 * between. Outside code pushes device state in through setStreamInfo, setSdInfo, setCacheSlider
 * and setPresetValues. User input from sliders, switches, centre items and buttons arrives through
 * the listener interfaces this class implements and is passed on to Callback, either as an Action
 * or as a typed event. Setters called with their sync flag false only change what is shown. Two
 * pieces of shared state shape the results: streamEffectOn decides whether picking an effect moves
 * the sliders, and setLayoutParams caches the sizes that the SD bar, corner radii and text spans
 * need, so those stay zero-sized until it runs with explicit pixel dimensions.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixviVan.lgPro;
import com.almeDor.lx2ImgSlider;
import com.almeDor.lxCenterItemView;
import com.almeDor.lxImg;
import com.almeDor.lxTSwitchView;
import com.xdrone.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AppConfig;
import unnamed.Backend;
import unnamed.LxUtil;
import unnamed.ViewFactory;

/**
 * Every child widget reports to this one instance. Each handler compares the sender against the
 * stored fields to decide which control fired.
 */
public class lxSettingView extends FrameLayout implements
        com.almeDor.lxTSwitchView.OnSwitchActionListener,
        View.OnClickListener,
        com.almeDor.lx2ImgSlider.OnSliderListener,
        com.velneRia.lxIosSliderView.ValueListener,
        com.almeDor.lxCenterItemView.OnSelectListener
{
    private static final String TAG = "lxSettingView";

    /**
     * Tiers returned by pickSizeTier. Each tier is double the one below it.
     */
    public static final int     TIER_HIGH = 2048;
    public static final int     TIER_MID  = 1024;
    public static final int     TIER_LOW  = 512;

    /**
     * Codes for setResolution. setResolution also compares against the literals 0 and 1, which
     * equal these two values.
     */
    public static final int     RESOLUTION_4K    = 0;
    public static final int     RESOLUTION_1080P = 1;

    private static final boolean DEBUG = false;

    /**
     * One-based positions. setSliderIndex subtracts one before passing an index to iosSlider.
     */
    public static final int     INDEX_FIRST  = 1;
    public static final int     INDEX_SECOND = 2;

    /**
     * The mode decides which of the two scroll views setMode makes visible.
     */
    public enum Mode { Img, Stm }

    /**
     * Values sent through Callback.onAction. setResolution sends eNull when the code matches
     * neither resolution constant.
     */
    public enum Action
    {
        eNull,
        eFormat,
        eVideo4K,
        eVideo1080P,
        ePtzCheck,
        ePtzTim,
        eEffBlackWhite,
        eEffOvercast,
        eEffSunny,
        eEffHighcontrast,
        eEffNostalgia,
        eEffNomal,
    }

    /**
     * A named set of the four picture values. It is used both to apply an effect and to recognise
     * which effect a set of slider values belongs to.
     */
    public static class EffectPreset
    {
        public enum EffectType { eCustom, eDefault, eGrayscale, eCloudyDay, eSunnyDay, eBright, eNostalgic }
        /**
         * The only constructor overwrites every one of these initialisers, so each instance holds
         * exactly the values passed to it.
         */
        public EffectType  effect     = null;
        public int         brightness = 128;
        public int         contrast   = 120;
        public int         saturation = 72;
        public int         sharpness  = 50;

        public EffectPreset(EffectType effect, int brightness, int contrast, int saturation, int sharpness)
        {
            this.effect = effect; this.brightness = brightness; this.contrast = contrast; this.saturation = saturation; this.sharpness = sharpness;
        }
        /**
         * Exact comparison of all four values, so a difference of 1 in any one of them makes the
         * match fail.
         */
        public boolean matches(int brightness, int contrast, int saturation, int sharpness)
        {
            return this.brightness == brightness && this.contrast == contrast && this.saturation == saturation && this.sharpness == sharpness;
        }
    }

    /**
     * Both lookups scan this list in order and return the first hit, so if two entries had the
     * same four values, findPreset would report the earlier one. The list has no eCustom entry, so
     * findPresetByEffect(eCustom) returns null. All values lie inside the 0–100 range that init
     * sets on the picture sliders.
     */
    private static final List<EffectPreset> PRESETS = new ArrayList<EffectPreset>() {{
        add(new EffectPreset(EffectPreset.EffectType.eDefault,      50, 47, 28, 20));
        add(new EffectPreset(EffectPreset.EffectType.eGrayscale,    50, 50,  0, 12));
        add(new EffectPreset(EffectPreset.EffectType.eCloudyDay,    85, 47, 28, 12));
        add(new EffectPreset(EffectPreset.EffectType.eSunnyDay,     65, 47, 28, 12));
        add(new EffectPreset(EffectPreset.EffectType.eBright,       50, 53, 100, 12));
        add(new EffectPreset(EffectPreset.EffectType.eNostalgic,    59, 47, 30, 12));
    }};

    /**
     * Written only by setMode, which also reads it to decide whether the help tip stays visible.
     */
    private Mode                		mode        = Mode.Img;
    private Context             		context     = null;
    /**
     * setMode shows this scroll view in Stm mode and stSclv in Img mode. setLayoutParams gives
     * both the same frame.
     */
    private ScrollView          		sclv        = null;
    private FrameLayout 				sclvFrame	= null;

    private FrameLayout         		ctrlView    = null;
    private FrameLayout         		mainView    = null;
    private View                		vLine1      = null;
    private View                		vLine2      = null;
    /**
     * Both mode buttons sit in a column padding wide on the left of the panel: the image button
     * fills the top half and the stream button the bottom half.
     */
    private lxImg                		imgModeBtn  = null;
    private lxImg                		stmModeBtn  = null;

    private TextView            		imgTitle1   = null;
    private FrameLayout         		imgView1    = null;
    private TextView            		imgTitle2   = null;
    private FrameLayout         		imgView2    = null;
    private TextView            		imgTitle3   = null;
    private FrameLayout         		imgView3    = null;

    // 码流设置功能相关视图
    private ScrollView          		stSclv       = null;
    private FrameLayout         		stmView      = null;
    private FrameLayout         		stmSetView   = null;
    /**
     * Copied from the last setStreamInfo. While it is true, choosing an effect changes only the
     * highlight and the callback, and the sliders keep the values the device reported.
     */
    private boolean             		streamEffectOn = false;
    /**
     * Visible only when AppConfig.isFeatureEnabled() is true at init. Its on state changes through
     * onSwitchAction or setSliderIndex.
     */
    private lxTSwitchView       		eisSwitch      = null;

    // 回调句柄
    public  Callback            		callback    = null;

    // SD 卡已用比例
    private	float						zoomRatio 	= 0.0f;

    // SD 卡总容量
    private	long						sdTotal		= 0;

    // 组件尺寸与间距（布局缓存）
    private float                       layoutWidth  = 0.0f;
    /**
     * layoutHeight scales almost every size in setLayoutParams and the corner radii of the tint
     * helpers. It stays 0 until setLayoutParams receives explicit pixel sizes, so frames drawn
     * before that have square corners.
     */
    private float                       layoutHeight = 0.0f;
    private float                       sliderGap   = 0.0f;
    private float                       labelGap    = 0.0f;
    private float                       itemGap     = 0.0f;

    // 帮助提示文本
    private TextView            		helpTipText = null;

    ///////////////////////////////////////////////////////////////////////////////
    private TextView            		stmViewTitle = null;
    private TextView            		setVideoTitle = null;
    private TextView            		setVideoTip = null;
    private TextView            		set4KBtn = null;
    private TextView            		set1080PBtn = null;
    private TextView            		set2p5KBtn = null;

    /**
     * Each picture slider carries a Backend.ParamKey in userData, set in init. onSliderAction
     * sends that key with the value on touch-up.
     */
    private lx2ImgSlider        		brightnessSlider = null;
    private lx2ImgSlider        		contrastSlider = null;
    private lx2ImgSlider        		saturationSlider = null;
    private lx2ImgSlider        		sharpnessSlider = null;
    /**
     * init hides the exposure, sunny-day and cloudy-day labels, yet setLayoutParams still
     * positions and sizes them.
     */
    private TextView            		exposureLabel = null;
    private TextView            		sunnyDayLabel = null;
    private TextView            		cloudyDayLabel = null;
    private TextView            		effectLabel = null;
    private TextView            		grayscaleLabel = null;
    private TextView            		brightLabel = null;
    private TextView            		nostalgicLabel = null;
    private TextView            		restoreBtn = null;
    ///////////////////////////////////////////////////////////////////////////////

    // 码流视图基础组件
    private FrameLayout         		ptzView          = null;
    /**
     * Top scale is 0–60 FPS as whole numbers and bottom scale is 0–3 S with decimals. Its value
     * comes from setCacheSlider, and every touch action on it is passed straight to onSliderTouch.
     */
    private lx2ImgSlider        		cacheSlider      = null;
    private FrameLayout         		sdLine           = null;
    private FrameLayout         		sdIfView         = null;
    private TextView            		sdInfoText       = null;
    /**
     * sdCapacity is drawn at the full bar width, and sdFree is drawn over it at zoomRatio of that
     * width (see updateSdInfo).
     */
    private FrameLayout         		sdCapacity       = null;
    private FrameLayout         		sdFree           = null;
    private TextView            		formatBtn        = null;
    /**
     * Floating readout of a slider's value while it is dragged. It is hidden in init and again on
     * touch-up.
     */
    private TextView            		valueText        = null;

    // 云台控制组件
    private TextView            		ptzTitle         = null;
    private TextView            		ptzChtckTxt      = null;
    private TextView            		ptzChtckBtn      = null;
    private TextView            		ptzTimTxt        = null;
    private TextView            		ptzTimBtn        = null;

    // 白平衡条目
    private lxCenterItemView    		automaticIt      = null;
    /**
     * Each item's index holds the number passed to setupCenterItem (0 for automatic).
     * updateSelection selects an item by matching that number.
     */
    private lxCenterItemView    		daylightIt       = null;
    private lxCenterItemView    		shadowIt         = null;
    private lxCenterItemView    		cloudyIt         = null;
    private lxCenterItemView    		tungstenIt       = null;
    private lxCenterItemView    		incandescentIt   = null;
    /**
     * Reports positions zero-based. onValueSelected converts them to one-based before calling
     * back.
     */
    private lxIosSliderView     		iosSlider        = null;

    // 布局尺寸
    private	float						sdMargin		= 0.0f;
    /**
     * setLayoutParams computes these sizes and updateSdInfo uses them, so before the first sized
     * layout the SD bars are drawn with zero dimensions.
     */
    private float                       sdTextHeight    = 0.0f;
    private float                       sdBarWidth      = 0.0f;
    private float                       sdBarHeight     = 0.0f;

    /**
     * Set in setLayoutParams to 0.8 of baseSize. setPtzCheckTint reuses it for the corner radius.
     */
    private float                       ptzBtnHeight    = 0.0f;

    // 构造相关
    public lxSettingView(@NonNull Context context)
    {
        // All three constructors run the same init, so a view inflated from XML and one built in
        // code end up with identical wiring.
        super(context);
        init(context);
    }
    /**
     * Switches a view's click routing together with its enabled look. A disabled view loses this
     * listener, so onClick can no longer fire for it, and it is dimmed to 30% opacity.
     */
    private void setViewEnabled(View view, boolean enabled)
    {
        view.setClickable(enabled);
        view.setFocusable(enabled);
        view.setEnabled(enabled);
        view.setOnClickListener(enabled ? this : null);
        view.setAlpha(enabled ? 1.0f : 0.3f);
    }
    /**
     * The order of steps matters. Every findViewById lookup runs before the setup calls that
     * dereference those fields (updateSdInfo, setMode, resetEffect). bindListeners runs only after
     * resetEffect(false) has placed the default preset values on the sliders.
     */
    private void init(@NonNull Context context)
    {
        this.context = context;

        // Inflated with attachToRoot true, so the returned view is this FrameLayout and the
        // lookups below search the inflated children.
        LayoutInflater inflater = LayoutInflater.from(context); View view = inflater.inflate(R.layout.lx_setting_view, this, true);

        mainView          = view.findViewById(R.id.lxSettingViewMainView);
        vLine1            = view.findViewById(R.id.lxSettingViewVLine1);
        vLine2            = view.findViewById(R.id.lxSettingViewVLine2);
        ctrlView          = view.findViewById(R.id.lxSettingViewCtrlView);
        sclvFrame         = view.findViewById(R.id.lxSettingViewSclvFrame);
        imgModeBtn        = view.findViewById(R.id.lxSettingViewImgMode); imgModeBtn.updateState(false, R.mipmap.set_img_icon, R.mipmap.set_img_icon);
        stmModeBtn        = view.findViewById(R.id.lxSettingViewStmMode); stmModeBtn.updateState(false, R.mipmap.setstrm_nor, R.mipmap.setstrm_sel);

        sclv              = view.findViewById(R.id.lxSettingViewSclv);
        imgTitle1         = view.findViewById(R.id.lxSettingViewImgVTitle1);
        imgView1          = view.findViewById(R.id.lxSettingViewImgView1);
        imgTitle2         = view.findViewById(R.id.lxSettingViewImgVTitle2);
        imgView2          = view.findViewById(R.id.lxSettingViewImgView2);
        iosSlider         = view.findViewById(R.id.lxSettingViewIosSlider); iosSlider.listener = this;
        imgTitle3         = view.findViewById(R.id.lxSettingViewImgVTitle3);
        imgView3          = view.findViewById(R.id.lxSettingViewImgView3);
        helpTipText       = view.findViewById(R.id.lxSettingViewHelpTipText); helpTipText.setMovementMethod(ScrollingMovementMethod.getInstance());

        ///////////////////////////////////////////////////////////////////////////////
        stmViewTitle      = view.findViewById(R.id.lxSettingViewStmViewTitle);
        setVideoTitle     = view.findViewById(R.id.lxSettingViewSetVideoTitle);
        setVideoTip       = view.findViewById(R.id.lxSettingViewSetVideoTip);
        stmSetView        = view.findViewById(R.id.lxSettingViewStmSetView);

        // EIS 切换按钮
        set4KBtn          = view.findViewById(R.id.lxSettingViewSet4KBtn);
        set1080PBtn       = view.findViewById(R.id.lxSettingViewSet1080PBtn);
        set2p5KBtn        = view.findViewById(R.id.lxSettingViewSet2p5KBtn);
        eisSwitch         = view.findViewById(R.id.lxSettingViewEisOnOffIt);
        eisSwitch.setVisibility(AppConfig.isFeatureEnabled() ? View.VISIBLE : View.GONE);

        // lx2bSlider
        brightnessSlider  = view.findViewById(R.id.lxSettingViewBrightness); brightnessSlider.setLeftPanelText(R.mipmap.set_brig_icon, context.getString(R.string.set_Brightness), 1);
        contrastSlider    = view.findViewById(R.id.lxSettingViewContrast); contrastSlider.setLeftPanelText(R.mipmap.set_contrast_icon, context.getString(R.string.set_Contrast), 1);
        saturationSlider  = view.findViewById(R.id.lxSettingViewSaturation); saturationSlider.setLeftPanelText(R.mipmap.set_saturation_icon, context.getString(R.string.set_Saturation), 1);
        sharpnessSlider   = view.findViewById(R.id.lxSettingViewSharpness); sharpnessSlider.setLeftPanelText(R.mipmap.set_sharpness_icon, context.getString(R.string.set_Sharpness), 1);
        // Pairs each picture slider with a label string and the ParamKey it reports.
        brightnessSlider.label = lgPro.lgStrSet.keyBrightness(); brightnessSlider.userData = Backend.ParamKey.eBrightness;
        contrastSlider.label   = lgPro.lgStrSet.keyContrasts(); contrastSlider.userData = Backend.ParamKey.eContrasts;
        saturationSlider.label = lgPro.lgStrSet.keySaturation(); saturationSlider.userData = Backend.ParamKey.eSaturation;
        sharpnessSlider.label  = lgPro.lgStrSet.keySharpness(); sharpnessSlider.userData = Backend.ParamKey.eSharpness;
        
        ///////////////////////////////////////////////////////////////////////////////
        contrastSlider.setVisibility(View.GONE); sharpnessSlider.setVisibility(View.GONE);

        // EffectBtn
        exposureLabel      = view.findViewById(R.id.lxSettingViewExposure); exposureLabel.setVisibility(View.GONE);
        sunnyDayLabel      = view.findViewById(R.id.lxSettingViewSunnyDay); sunnyDayLabel.setVisibility(View.GONE);
        cloudyDayLabel     = view.findViewById(R.id.lxSettingViewCloudyDay); cloudyDayLabel.setVisibility(View.GONE);
        effectLabel        = view.findViewById(R.id.lxSettingViewEffect);
        grayscaleLabel     = view.findViewById(R.id.lxSettingViewGrayscale);
        brightLabel        = view.findViewById(R.id.lxSettingViewBright);
        nostalgicLabel     = view.findViewById(R.id.lxSettingViewNostalgic);
        restoreBtn         = view.findViewById(R.id.lxSettingViewRestore);

        // 中心条目视图
        automaticIt        = view.findViewById(R.id.lxSettingViewAutomaticIt);
        daylightIt         = view.findViewById(R.id.lxSettingViewDaylightIt);
        shadowIt           = view.findViewById(R.id.lxSettingViewShadowIt);
        cloudyIt           = view.findViewById(R.id.lxSettingViewCloudyIt);
        tungstenIt         = view.findViewById(R.id.lxSettingViewTungstenIt);
        incandescentIt     = view.findViewById(R.id.lxSettingViewIncandescentIt);
        ///////////////////////////////////////////////////////////////////////////////

        // 码流资源
        stSclv             = view.findViewById(R.id.lxSettingViewStSclv);
        stmView            = view.findViewById(R.id.lxSettingViewStmView);

        // 缓存与 SD 卡资源
        cacheSlider        = view.findViewById(R.id.lxSettingViewCache);
        sdLine             = view.findViewById(R.id.lxSettingViewSdLine);
        sdIfView           = view.findViewById(R.id.lxSettingViewSdIfView);
        sdInfoText         = view.findViewById(R.id.lxSettingViewSdInFo);
        sdCapacity         = view.findViewById(R.id.lxSettingViewSdCapacity);
        sdFree             = view.findViewById(R.id.lxSettingViewSdFree);
        formatBtn          = view.findViewById(R.id.lxSettingViewFormat);
        valueText          = view.findViewById(R.id.lxSettingViewValueText); valueText.setVisibility(View.GONE);

        // ptz 控制
        ptzView            = ViewFactory.createFrameLayout(context, stmView, 0xFF141414);
        ptzTitle           = ViewFactory.createAlignedTextView(context, stmView, context.getString(R.string.ptzSetView_ptzTitle), 0xFF666666, Color.WHITE, null);
        ptzChtckTxt        = ViewFactory.createAlignedTextView(context, ptzView, context.getString(R.string.ptzSetView_ptzChtckTxt), Color.WHITE, -1, null);
        ptzChtckBtn        = ViewFactory.createAlignedTextView(context, ptzView, context.getString(R.string.ptzSetView_ptzChtckBtn), Color.WHITE, 0, this);
        ptzTimTxt          = ViewFactory.createAlignedTextView(context, ptzView, context.getString(R.string.ptzSetView_ptzTimTxt), Color.WHITE, -1, null);
        ptzTimBtn          = ViewFactory.createAlignedTextView(context, ptzView, context.getString(R.string.ptzSetView_ptzTimBtn), Color.WHITE, 0, this);

        // Allows wrapping, so the longer PTZ texts fit inside the text width computed in
        // setLayoutParams.
        ptzChtckTxt.setSingleLine(false); ptzChtckBtn.setSingleLine(false); ptzTimTxt.setSingleLine(false); ptzTimBtn.setSingleLine(false);
        LxUtil.setTextColorStates(context, formatBtn, 0xFF4B8AEA, 0xFF666666);
        LxUtil.setTextColorStates(context, restoreBtn, 0xFF4B8AEA, 0xFF666666);

        // Only the automatic item uses the double-text style with a default right-hand label. The
        // other five use the single-text style with selection icons.
        setupCenterItem(automaticIt  , 0    , true , R.mipmap.it_automatic_nor , context.getString(R.string.lxCamerSetView_Automatic));
        setupCenterItem(daylightIt   , 5200 , false, R.mipmap.it_daylight_nor  , context.getString(R.string.lxCamerSetView_Daylight));
        setupCenterItem(shadowIt     , 7000 , false, R.mipmap.it_shadow_nor    , context.getString(R.string.lxCamerSetView_Shadow));
        setupCenterItem(cloudyIt     , 6000 , false, R.mipmap.it_cloudy_nor    , context.getString(R.string.lxCamerSetView_Cloudy));
        setupCenterItem(tungstenIt   , 3200 , false, R.mipmap.it_tungsten_nor  , context.getString(R.string.lxCamerSetView_Tungsten));
        setupCenterItem(incandescentIt, 4000 , false, R.mipmap.it_incandescent_nor, context.getString(R.string.lxCamerSetView_Incandescent));

        eisSwitch.setStateContent(R.mipmap.set_off_0, R.mipmap.set_on_0, "EIS稳像开关", Color.WHITE);
        eisSwitch.listener = this;
        cacheSlider.setLeftPanelText(0, context.getString(R.string.set_DelayingCache), 0);
        iosSlider.setRText(context.getString(R.string.ios_auto_txt));
        // Gives the title a second, parenthesised hint line. applyVideoTitleSpan later finds its
        // "(" to shrink and grey that part.
        setVideoTitle.setText(context.getString(R.string.lxCamerSetView_sreSizeTx) + "\n(" + context.getString(R.string.lxCamerSetView_defRecTip) + ")");
        exposureLabel.setText(context.getString(R.string.set_Exposure));
        sunnyDayLabel.setText(context.getString(R.string.set_SunnyDay));
        cloudyDayLabel.setText(context.getString(R.string.set_CloudyDay));
        effectLabel.setText(context.getString(R.string.set_Effect));
        grayscaleLabel.setText(context.getString(R.string.set_Grayscale));
        brightLabel.setText(context.getString(R.string.set_Bright));
        nostalgicLabel.setText(context.getString(R.string.set_Nostalgic));
        restoreBtn.setText(context.getString(R.string.set_Restore));
        // Runs before any size is known, so this sets the text but lays the bars out at zero size
        // until setLayoutParams calls it again.
        updateSdInfo(false);
        formatBtn.setText(context.getString(R.string.set_Format));
        // All four picture sliders share a 0–100 bottom scale, which is the range the PRESETS
        // values fall in.
        brightnessSlider.setBottomRange(0.0f, 100.0f, null, null);
        contrastSlider.setBottomRange(0.0f, 100.0f, null, null);
        saturationSlider.setBottomRange(0.0f, 100.0f, null, null);
        sharpnessSlider.setBottomRange(0.0f, 100.0f, null, null);
        cacheSlider.setTopRange(0.0f, 60.0f, "FPS", "FPS");
        cacheSlider.setBottomRange(0.0f, 3.0f, "S", "S");
        cacheSlider.setTopIsFloat(false);
        cacheSlider.setBomIsFloat(true);
        cacheSlider.setValue(0.0f);

        // 默认图像模式
        setMode(Mode.Img);

        // 设置默认效果状态
        resetEffect(false);

        // 设置回调
        bindListeners();

        // 默认
        updateResolutionViews(false, false);
	}

    /**
     * Static entry point used by the mode buttons' click handlers. It only forwards to setMode.
     */
    public static void switchMode(lxSettingView view, Mode mode)
    {
        view.setMode(mode);
    }
    /**
     * Returns the first preset whose four values all equal the arguments, or null when none match.
     * setPresetValues turns null into eCustom.
     */
    private EffectPreset findPreset(int brightness, int contrast, int saturation, int sharpness)
    {
        for (EffectPreset preset : PRESETS) {
            if (preset.matches(brightness, contrast, saturation, sharpness)) {
                return preset;
            }
        }
        return null;
    }
    /**
     * Returns null for eCustom and for any type without a PRESETS entry, and setEffect stops early
     * in that case.
     */
    private EffectPreset findPresetByEffect(@NonNull EffectPreset.EffectType effect)
    {
        for (EffectPreset preset : PRESETS) {
            if (preset.effect == effect) {
                return preset;
            }
        }
        return null;
    }
    /**
     * Example: (50, 50, 0, 12) equals the grayscale preset, so grayscale is highlighted. (50, 50,
     * 0, 13) matches nothing, so nothing is highlighted and the state is eCustom. The highlight is
     * set before the sliders move, and no callback fires.
     */
    public void setPresetValues(int brightness, int contrast, int saturation, int sharpness)
    {
        EffectPreset preset = findPreset(brightness, contrast, saturation, sharpness);
        setEffectState(preset != null ? preset.effect : EffectPreset.EffectType.eCustom);

        brightnessSlider.setValue(brightness);
        contrastSlider.setValue(contrast);
        saturationSlider.setValue(saturation);
        sharpnessSlider.setValue(sharpness);
    }
    /**
     * signle picks the item's style. Every item gets its index and this view as listener, so taps
     * arrive in onSelected.
     */
    private lxCenterItemView setupCenterItem(lxCenterItemView item, int index, boolean signle, int icon, String text)
    {
        if (signle) { item.setDoubleText(icon, text, null, 0xFF666666, Color.WHITE); item.setRText(context.getString(R.string.configure_DefaultTx)); item.setEnableRtxtSel(true); item.setRTextGGravity(0); item.setRtextColor(Color.WHITE); }
        else        { item.setSingleText(icon, text, 0xFF666666, Color.WHITE); item.setChNimgFlag(true); item.setSelectedIcons(R.mipmap.it_sel_nor, R.mipmap.it_sel_sel); }
        item.index     = index;
        item.listener  = this;
        item.setTextScl(0.35f);
        item.setBtmLineShow(true);
        return item;
    }
    /**
     * Draws a frame whose selected/unselected colour is the third argument to
     * setRoundedBackground. The radius is 2% of layoutHeight, e.g. 20 for a 1000-pixel height.
     */
    private void applyHighlightFrame(boolean selected, View view)
    {
        LxUtil.setRoundedBackground(0, 1, selected ? 0xFF5F97ED : 0xFFFFFFFF, layoutHeight * 0.02f, view);
    }
    /**
     * Same radius rule, but here the selected/unselected colour is passed as the first argument.
     */
    private void applyPlainFrame(boolean selected, View view)
    {
        LxUtil.setRoundedBackground(selected ? 0xFF3FB2DE : 0xFF404040, 0, 0, layoutHeight * 0.02f, view);
    }

    // type: 1 左侧圆角，2 右侧圆角，0 无圆角
    private void applyEffectTint(boolean selected, View view, int type)
    {
        // Builds eight corner values as four pairs. Type 1 puts the radius in the first and last
        // pairs, any other non-zero type puts it in the two middle pairs, and type 0 sets the
        // radius to zero so all eight values are 0. Callers use 1 for the leftmost segment of a
        // row, 2 for the rightmost and 0 for the ones between (grayscale and nostalgic in
        // setEffectState, 1080P and 4K in setResolution).
        boolean left = (type == 1);
        float radius = (type == 0) ? 0.0f : layoutHeight * 0.02f;

        LxUtil.setRoundedBackgroundRadii(
                selected ? 0xFF4B8AEA : 0xFF404040, 0, 0,
                new float[]
                {
                        left ? radius : 0.0f, left ? radius : 0.0f,
                        left ? 0.0f : radius, left ? 0.0f : radius,
                        left ? 0.0f : radius, left ? 0.0f : radius,
                        left ? radius : 0.0f, left ? radius : 0.0f
                },
                view
        );
    }

    // 设置监听
    private void bindListeners()
    {
        // cacheSlider shares this listener. onSliderAction tells it apart from the picture sliders
        // by identity.
        brightnessSlider.listener = this;
        contrastSlider.listener = this;
        saturationSlider.listener = this;
        sharpnessSlider.listener = this;
        cacheSlider.listener = this;

        // Tapping mainView hides the overlay through the overridden setVisibility, which also
        // hides the help tip.
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { setVisibility(GONE); }
        });
        // Even an empty handler makes ctrlView clickable, so taps landing on it are consumed
        // there.
        ctrlView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {  }
        });
        imgModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { switchMode(lxSettingView.this, Mode.Img); }
        });
        stmModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { switchMode(lxSettingView.this, Mode.Stm); }
        });
    }

    // 显示Tip
    private void showTip(int tag, String text)
    {
        // Acts as a toggle. If the tip is visible and carries the same tag, the call hides it; in
        // every other case it is shown with the new text. Example: two LBtn presses on the cache
        // slider (tag 3) first show the tip, then hide it. The text and tag are written in both
        // cases.
        Object lastTag = helpTipText.getTag();
        boolean isSame = (lastTag instanceof Integer) && (((Integer) lastTag) == tag) && (helpTipText.getVisibility() == View.VISIBLE);
        helpTipText.setVisibility(isSame ? View.GONE : View.VISIBLE);
        helpTipText.setText(text);
        helpTipText.setTag(tag);
    }

    // 文字重点处理
    private void applyTimeSpan(int textSize)
    {
        // Splits the PTZ timing text at its first "(". The part before it keeps textSize; the part
        // from "(" to the end turns grey and shrinks to 75% (35 px becomes 26 px). Without a "("
        // the text is left as ViewFactory set it.
        int tipSize = (int)(textSize * 0.75f);
        String timText = context.getString(R.string.ptzSetView_ptzTimTxt);
        int splitIndex = timText.indexOf("(");
        if (splitIndex < 0) return;

        SpannableString span = new SpannableString(timText);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), splitIndex, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(textSize), 0, splitIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(tipSize), splitIndex, timText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ptzTimTxt.setText(span);
    }
    /**
     * Sets a fixed-length prefix of each resolution label to twice unitSize and the rest to
     * unitSize: 2 characters for 4K, 5 for 1080P and 4 for 2.5K. Each string must be at least that
     * long, because setSpan throws when an end index passes the text length.
     */
    private void applyEisSpans(int unitSize)
    {
        int unitSize2 = unitSize * 2;
        String txt4K = context.getString(R.string.set_EisSet4KBtn); SpannableStringBuilder span4K = new SpannableStringBuilder(txt4K); span4K.setSpan(new AbsoluteSizeSpan(unitSize2), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE); span4K.setSpan(new AbsoluteSizeSpan(unitSize), 2, txt4K.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE); set4KBtn.setText(span4K);
        String txt1080 = context.getString(R.string.set_EisSet1080PBtn); SpannableStringBuilder span1080 = new SpannableStringBuilder(txt1080); span1080.setSpan(new AbsoluteSizeSpan(unitSize2), 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE); span1080.setSpan(new AbsoluteSizeSpan(unitSize), 5, txt1080.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE); set1080PBtn.setText(span1080);
        String txt2K5 = context.getString(R.string.set_EisSet2p5KBtn); SpannableStringBuilder span2K5 = new SpannableStringBuilder(txt2K5); span2K5.setSpan(new AbsoluteSizeSpan(unitSize2), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE); span2K5.setSpan(new AbsoluteSizeSpan(unitSize), 4, txt2K5.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE); set2p5KBtn.setText(span2K5);
    }
    /**
     * Same split as applyTimeSpan, but applied to the title's current text. It therefore acts only
     * while the title still has its "(" hint line; after updateResolutionViews(true) replaces the
     * title, it returns without change.
     */
    private void applyVideoTitleSpan(int textSize)
    {
        int unitSize = (int)(textSize * 0.75f);
        String label = setVideoTitle.getText().toString();
        int paren = label.indexOf("(");

        if (paren < 0) return;
        SpannableString sp = new SpannableString(label);

        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), paren, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(textSize), 0, paren, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(unitSize), paren, label.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        setVideoTitle.setText(sp);
    }

    /**
     * Rounds a sum up to a tier: above 1024 gives 2048, above 512 gives 1024, and anything else,
     * including zero or negative values, gives 512. Examples: 700 gives 1024, 1024 gives 1024,
     * 1025 gives 2048.
     */
    private int pickSizeTier(int valueSum)
    {
        if (valueSum > TIER_MID) return TIER_HIGH;
        if (valueSum > TIER_LOW) return TIER_MID;
        return TIER_LOW;
    }
    /**
     * Clamps the value into [min, max] and maps it to 0..1. Value 75 on 50..150 gives 0.25; value
     * 200 clamps to 150 and gives 1.0. When min equals max the float division is 0/0 and yields
     * NaN.
     */
    private float clampRatio(int value, int min, int max)
    {
        if (value < min) value = min;
        else if (value > max) value = max;
        return (value - min) * 1.0f / (max - min);
    }

	// 切换当前显示的模式
	private void setMode(Mode mode)
	{
		// 设置对象
		this.mode = mode;

		// 设置视图状态
		sclv.setVisibility(mode == Mode.Stm ? View.VISIBLE : View.GONE);
		// The selected mode button gets the 0xFF262626 background. The separator line beside the
		// other button is shown: vLine1 (top half, next to the image button) appears only in Stm
		// mode, and vLine2 only in Img mode.
		stSclv.setVisibility(mode == Mode.Img ? View.VISIBLE : View.GONE);
		imgModeBtn.setBackgroundColor(mode == Mode.Img ? 0xFF262626 : Color.TRANSPARENT);
		stmModeBtn.setBackgroundColor(mode == Mode.Stm ? 0xFF262626 : Color.TRANSPARENT);
		vLine1.setVisibility(mode == Mode.Img ? View.GONE : View.VISIBLE);
		vLine2.setVisibility(mode == Mode.Stm ? View.GONE : View.VISIBLE);

        // 非图像模式时隐藏提示
        if (this.mode != Mode.Img) helpTipText.setVisibility(View.GONE);
	}

    // 功能显示位控制
    private void setSliderIndex(int index, boolean eis)
    {
        // Converts the one-based index to iosSlider's zero-based one, so 1 selects position 0. It
        // sets the EIS switch directly, not through onSwitchAction, so onEisToggled is not called
        // from here.
        iosSlider.setIndex(index - 1); eisSwitch.setOn(eis);
	}

    /**
     * Selects the item whose index equals the value. A value that matches no item, such as 5000,
     * leaves all six unselected. With sync true and a callback set, the raw value is reported;
     * setStreamInfo passes false so device updates are not echoed back.
     */
    private void updateSelection(int index, boolean sync)
    {
        automaticIt.setSel     (automaticIt.index    == index);
        daylightIt.setSel      (daylightIt.index     == index);
        shadowIt.setSel        (shadowIt.index       == index);
        cloudyIt.setSel        (cloudyIt.index       == index);
        tungstenIt.setSel      (tungstenIt.index     == index);
        incandescentIt.setSel  (incandescentIt.index == index);
        if(!sync || callback == null) return;
        callback.onCenterItemChanged(this, index);
	}

    /**
     * Used amount is sdTotal × zoomRatio. Example: at zoomRatio 0.25, one quarter of the total is
     * printed as used, and sdFree is drawn 250.25 px wide out of a 1001 px bar for a 1000-px
     * height. Formatting needs both a known capacity and available == true. setViewEnabled would
     * dim the button, but its opacity is set back to 1 straight away, so the whole sdIfView block
     * carries the dimming instead.
     */
    private void updateSdInfo(boolean available)
    {
        String used = LxUtil.formatSizeWithUnit((long)(sdTotal * zoomRatio), null), all = LxUtil.formatSizeWithUnit(sdTotal, null);
        sdInfoText.setText(context.getString(R.string.set_SdInFo) + " " + used + "/" + all);
        LxUtil.setFrameLayoutMargins(sdMargin, sdTextHeight, sdBarWidth , sdBarHeight, sdCapacity);
        LxUtil.setFrameLayoutMargins(sdMargin, sdTextHeight, sdBarWidth * zoomRatio, sdBarHeight, sdFree);
        LxUtil.setRoundedBackground (0xFF666666            , 0, 0, sdBarHeight * 0.2f, sdCapacity);
        LxUtil.setRoundedBackground (0xFF999999            , 0, 0, sdBarHeight * 0.2f, sdFree    );
        boolean     fmtable = sdTotal > 0 && available;
        setViewEnabled(formatBtn, fmtable); formatBtn.setAlpha(1.0f);
        sdIfView.setAlpha(fmtable ? 1.0f : 0.3f);
    }

    /**
     * Tints 1080P as the left segment and 4K as the right one; any other code highlights neither.
     * With synchr and a callback set, it sends eVideo4K or eVideo1080P, or eNull for any other
     * code.
     */
    public void setResolution(int resolution, boolean synchr)
    {
        applyEffectTint(resolution == 1, set1080PBtn, 1);
        applyEffectTint(resolution == 0, set4KBtn   , 2);
        if(synchr && callback != null)
        {
            Action action = Action.eNull;
            if (resolution == RESOLUTION_4K)    { action = Action.eVideo4K;    }
            else if (resolution == RESOLUTION_1080P) { action = Action.eVideo1080P; }
            callback.onAction(this, action);
        }
    }
    /**
     * Redraws the check button's outline in the pressed or normal colour. The radius comes from
     * ptzBtnHeight, which is 0 before the first sized layout.
     */
    public void setPtzCheckTint(boolean pressed)
    {
        LxUtil.setRoundedBackground(0, 2, pressed ? 0xFF4B8AEA : 0xFFFFFFFF, ptzBtnHeight * 0.2f, ptzChtckBtn);
    }
    /**
     * Returns at once if a view is missing or if the 2.5K button's visibility already equals
     * expanded, so repeating a call with the same flag does nothing. Expanded shows only the 2.5K
     * button and drops the hint line. Collapsing rebuilds and restyles the hint line only when
     * applyTimeSpan is true and a height is known; otherwise the title text stays as it was.
     */
    public void updateResolutionViews(boolean expanded, boolean applyTimeSpan)
    {
        if(set2p5KBtn == null || setVideoTip == null) return;
        if(expanded == (set2p5KBtn.getVisibility() == View.VISIBLE)) return;

        set4KBtn.setVisibility  (expanded ? View.GONE : View.VISIBLE);
        set1080PBtn.setVisibility(expanded ? View.GONE : View.VISIBLE);
        setVideoTip.setVisibility(expanded ? View.GONE : View.VISIBLE);
        set2p5KBtn.setVisibility(expanded ? View.VISIBLE : View.GONE);
        if (expanded) { setVideoTitle.setText(context.getString(R.string.lxCamerSetView_sreSizeTx)); }
        else if (applyTimeSpan && viewHeight > 0.0f)
        {
            String def = "\n(" + context.getString(R.string.lxCamerSetView_defRecTip) + ")";
            setVideoTitle.setText(context.getString(R.string.lxCamerSetView_sreSizeTx) + def);
            // Uses 3.5% of the height, the same factor setLayoutParams uses for labelSize, so the
            // restored title matches the other labels.
            applyVideoTitleSpan((int)(viewHeight * 0.035f));
        }
    }
    /**
     * Changes only opacity, focusability and click routing; the row stays in the layout.
     */
    public void setPtzCheckEnable(boolean enabled)
    {
        ptzChtckTxt.setAlpha(enabled ? 1.0f : 0.3f);
        ptzChtckBtn.setAlpha(enabled ? 1.0f : 0.3f);
        ptzChtckBtn.setFocusable(enabled);
        ptzChtckBtn.setOnClickListener(enabled ? this : null);
    }
	/**
	 * A tap on an item is a user choice, so it is reported with sync true.
	 */
	@Override public void onSelected(lxCenterItemView view) {
        updateSelection(view.index, true);
    }
	/**
	 * The switch does not flip itself here: this handler toggles it and then reports the new
	 * state. Events from other switches are ignored.
	 */
	@Override public void onSwitchAction(lxTSwitchView view, int tag) {
        if(view == eisSwitch)
        {
            eisSwitch.toggle();
            if(callback != null) callback.onEisToggled(this, eisSwitch.isOn());
        }
	}
	@Override public void onSliderAction(lx2ImgSlider slider, com.almeDor.lx2ImgSlider.SliderAction action)
    {
        if (slider == null) return;
        // An LBtn press on the cache slider only toggles its help tip and returns, with no readout
        // and no callback.
        if(slider == cacheSlider && action == com.almeDor.lx2ImgSlider.SliderAction.LBtn) { this.showTip(3, context.getString(R.string.bar_state_connected3)); return; }
        // The cache slider shows one decimal (e.g. 1.5) and the others whole numbers (e.g. 47).
        // Locale.ENGLISH keeps "." as the separator whatever the device language. The readout
        // shows during TDown and TMove and is hidden on TUp and on any other action.
        if(action == com.almeDor.lx2ImgSlider.SliderAction.TDown || action == com.almeDor.lx2ImgSlider.SliderAction.TMove || action == com.almeDor.lx2ImgSlider.SliderAction.TUp) { valueText.setText(String.format(Locale.ENGLISH, slider == cacheSlider ? "%.1f" : "%.0f", slider.value)); valueText.setVisibility(action == com.almeDor.lx2ImgSlider.SliderAction.TUp ? View.GONE : View.VISIBLE); }
        else                                                                                                                        { valueText.setVisibility(View.GONE); }
        String log = "onlx2bSliderValueChange: " + valueText.getText() + "  " + valueText.getVisibility();

        // Every action on the cache slider is forwarded, including each drag step.
        if (slider == cacheSlider)
        {
            if(callback != null) callback.onSliderTouch(this, slider, action);
        }
        else if (slider == brightnessSlider || slider == contrastSlider || slider == saturationSlider || slider == sharpnessSlider)
        {
            // Picture sliders report only on release. The highlight switches to eCustom first,
            // even when no callback is set; then the slider's ParamKey and value are sent.
            if(action == com.almeDor.lx2ImgSlider.SliderAction.TUp)
            {
                setEffectState(EffectPreset.EffectType.eCustom);
                if (callback == null) return; String msg = "自定义效果: " + (int)slider.value;
                if(slider.userData instanceof Backend.ParamKey) { callback.onEffectValueChanged(this, (Backend.ParamKey) slider.userData, slider.value); }
            }
        }
    }
    @Override public void onValueSelected(lxIosSliderView view, com.velneRia.lxIosSliderView.TouchAction action)
    {
        if(view == iosSlider && callback != null) {
            String msg = "onlxIosSliderViewCbk: " + action + "  " + view.getIndex();
            // Reacts only to TouchUp and Click. The zero-based index becomes one-based, and any
            // negative index becomes 0: 2 gives 3, -1 gives 0, -5 gives 0.
            if(action == com.velneRia.lxIosSliderView.TouchAction.TouchUp || action == com.velneRia.lxIosSliderView.TouchAction.Click) { int index = view.getIndex(); if(index < 0) index = -1; callback.onIosSliderChanged(this, ++index); }
        }
    }
    /**
     * Routes clicks by identity. The effect, restore, resolution and format views get this
     * listener through setViewEnabled, and the PTZ buttons through ViewFactory and
     * setPtzCheckEnable. Effect clicks go through setEffect with synchr true, so the matching
     * action is sent.
     */
    @Override public void onClick(View view) {
        if(view == formatBtn) { if(callback != null) callback.onAction(this, Action.eFormat); return; }
        if(view == cloudyDayLabel) { setEffect(EffectPreset.EffectType.eCloudyDay, true); }
        else if(view == sunnyDayLabel) { setEffect(EffectPreset.EffectType.eSunnyDay, true); }
        else if(view == grayscaleLabel){ setEffect(EffectPreset.EffectType.eGrayscale, true); }
        else if(view == brightLabel)   { setEffect(EffectPreset.EffectType.eBright, true); }
        else if(view == nostalgicLabel){ setEffect(EffectPreset.EffectType.eNostalgic, true); }
        else if(view == restoreBtn)    { resetEffect(true); }
        else if(view == set4KBtn)      { setResolution(RESOLUTION_4K, true); }
        else if(view == set1080PBtn)   { setResolution(RESOLUTION_1080P, true); }
        else if(view == set2p5KBtn)    {  }
        else if(view == ptzChtckBtn)
        {
            if(callback == null) return; callback.onAction(this, Action.ePtzCheck);
        }
        else if(view == ptzTimBtn)
        {
            if(callback == null) return; callback.onAction(this, Action.ePtzTim);
        }
    }

    // 外部控制
    public void setSdInfo(Backend.Event data)
    {
        // With null data, only the format button is disabled; the stored capacity, ratio and text
        // stay as they were. Otherwise the total is clamped to at least 0 and the used ratio to
        // 0..1 (1.3 becomes 1.0, -0.2 becomes 0.0) before the SD block is redrawn.
        if(data == null)
        {
            setViewEnabled(formatBtn, false);
            return;
        }
        sdTotal           = Math.max(0, data.totalBytes);
        zoomRatio         = data.usedRatio() > 1.0f ? 1.0f : Math.max(0.0f, data.usedRatio());
        updateSdInfo(data.available);
    }
    /**
     * Applies a whole device snapshot. Enablement, PTZ visibility, effect, resolution, white
     * balance, slider index and EIS are all set through calls with their sync flag false, so no
     * onAction, onCenterItemChanged or effect callback is sent from here. A null snapshot is
     * ignored.
     */
    public void setStreamInfo(Backend.StatusSnapshot info)
    {
        if (info == null) return;
        setViewEnabled(set1080PBtn, info.enabled); setViewEnabled(set4KBtn, info.enabled); setViewEnabled(set2p5KBtn, info.enabled);
        automaticIt.setEnable(info.enabled); daylightIt.setEnable(info.enabled); shadowIt.setEnable(info.enabled); cloudyIt.setEnable(info.enabled); tungstenIt.setEnable(info.enabled); incandescentIt.setEnable(info.enabled);
        brightnessSlider.setEnable(info.enabled); contrastSlider.setEnable(info.enabled); saturationSlider.setEnable(info.enabled); sharpnessSlider.setEnable(info.enabled); iosSlider.setEnable(info.enabled);
        setViewEnabled(grayscaleLabel, info.enabled); setViewEnabled(brightLabel, info.enabled); setViewEnabled(nostalgicLabel, info.enabled); setViewEnabled(restoreBtn, info.enabled);
        ptzTitle.setVisibility(info.ptzSupported ? View.VISIBLE : View.GONE); ptzView.setVisibility(info.ptzSupported ? View.VISIBLE : View.GONE);
        // Flags are checked in a fixed priority: grayscale, cloudy, sunny, bright, nostalgic,
        // default. The first true flag wins, and none gives eCustom. With the effect on, the
        // sliders always take the snapshot's four values and only the highlight follows the flags.
        streamEffectOn   = info.effectOn; if (streamEffectOn)
        {
            EffectPreset.EffectType effect = EffectPreset.EffectType.eCustom;
            if      (info.grayscale)     effect = EffectPreset.EffectType.eGrayscale;
            else if (info.cloudyDay)     effect = EffectPreset.EffectType.eCloudyDay;
            else if (info.sunnyDay)      effect = EffectPreset.EffectType.eSunnyDay;
            else if (info.bright)        effect = EffectPreset.EffectType.eBright;
            else if (info.nostalgic)     effect = EffectPreset.EffectType.eNostalgic;
            else if (info.defaultEffect) effect = EffectPreset.EffectType.eDefault;
            setEffectState(effect); brightnessSlider.setValue(info.brightness); contrastSlider.setValue(info.contrast); saturationSlider.setValue(info.saturation); sharpnessSlider.setValue(info.sharpness);
        }
        else
        {
            // With the effect off, a named effect goes through setEffect, which copies that
            // preset's values onto the sliders and ignores the snapshot's values. With no flag
            // set, the snapshot values go to the sliders and setEffect(eCustom) only changes the
            // highlight, because eCustom has no preset.
            EffectPreset.EffectType effect = EffectPreset.EffectType.eCustom;
            if      (info.grayscale) { effect = EffectPreset.EffectType.eGrayscale; } else if (info.cloudyDay) { effect = EffectPreset.EffectType.eCloudyDay; }
            else if (info.sunnyDay) { effect = EffectPreset.EffectType.eSunnyDay; } else if (info.bright) { effect = EffectPreset.EffectType.eBright; }
            else if (info.nostalgic) { effect = EffectPreset.EffectType.eNostalgic; } else if (info.defaultEffect) { effect = EffectPreset.EffectType.eDefault; }
            else { brightnessSlider.setValue(info.brightness); contrastSlider.setValue(info.contrast); saturationSlider.setValue(info.saturation); sharpnessSlider.setValue(info.sharpness); }
            setEffect(effect, false);
        }
        // Anything other than video4K is shown as 1080P.
        setResolution(info.video4K ? RESOLUTION_4K : RESOLUTION_1080P, false); setVideoTitle.setAlpha(info.enabled ? 1.0f : 0.3f);
        updateSelection(info.whiteBalance, false);
        setSliderIndex(info.sliderIndex, info.eisOn);
    }
    public void setCallback(Callback callback) { this.callback = callback; }
    /**
     * A null effect counts as eCustom, which highlights none of the five buttons. The two colours
     * given to the restore button swap while eDefault is active.
     */
    public void setEffectState(EffectPreset.EffectType effect)
    {
        if (effect == null) effect = EffectPreset.EffectType.eCustom;
        applyEffectTint(effect == EffectPreset.EffectType.eGrayscale, grayscaleLabel, 1);
        applyEffectTint(effect == EffectPreset.EffectType.eCloudyDay, cloudyDayLabel, 0);
        applyEffectTint(effect == EffectPreset.EffectType.eSunnyDay, sunnyDayLabel, 0);
        applyEffectTint(effect == EffectPreset.EffectType.eBright, brightLabel, 0);
        applyEffectTint(effect == EffectPreset.EffectType.eNostalgic, nostalgicLabel, 2);

        boolean def = (effect == EffectPreset.EffectType.eDefault);
        LxUtil.setTextColorStates(context, restoreBtn, def ? 0xFF4B8AEA : Color.WHITE, def ? Color.WHITE : 0xFF4B8AEA);
    }

    // 缓存尺寸
    private float viewHeight   = 0.0f;
    /**
     * Lays out the whole panel from the new pixel size each time explicit params are set. A
     * negative width or height (MATCH_PARENT, WRAP_CONTENT) returns right after the super call and
     * keeps the sizes cached earlier.
     */
    @Override public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);

        if(params.width < 0 || params.height < 0) return;
        // viewHeight mirrors layoutHeight so that updateResolutionViews can size the title span
        // later.
        layoutWidth = params.width; layoutHeight = params.height; viewHeight = layoutHeight;

        // 基准系数
        float baseSize  = 122.0f * layoutHeight / 1063.0f;

        // 组件尺寸与间距
        float left      = layoutWidth * 0.6f;
        // The panel takes the right 60% of the width, with a mode column padding wide. Worked
        // example at 2000×1000: left 1200, padding 100, halfH 500, width 1100, gap 38.5, rowH 70,
        // btnW 220, and baseSize 122×1000/1063 ≈ 114.8.
        float padding   = layoutHeight * 0.1f;
        float halfH     = layoutHeight / 2.0f;
        float width     = left - padding - 0.0f;
        float gap       = width * 0.035f;

        // 定义统一行高和按钮宽度
        float rowH      = layoutHeight * 0.07f;
        float btnW      = width * 0.2f;

        // 文字弹窗（位于右侧区域中央）
        float tipHeight = layoutHeight * 0.45f;
        // Centres the help tip in the area left of the panel: rightW 800 and tipWidth 720, with
        // tipHeight 450, put it at x 40, y 275.
        float rightW    = layoutWidth - left;
        float tipWidth  = rightW * 0.9f;
        LxUtil.setFrameLayoutMargins((rightW - tipWidth) / 2.0f, (layoutHeight - tipHeight) / 2.0f, tipWidth, tipHeight, helpTipText);
        int gapPx = (int)gap;
        helpTipText.setPadding(gapPx, gapPx, gapPx, gapPx);
        LxUtil.setRoundedBackground(0xFF1A1A1A, 2, 0xFFFFFFFF, tipHeight * 0.08f, helpTipText);

        // 数值提示
        LxUtil.setFrameLayoutMargins(rightW - baseSize - gap, (layoutHeight - rowH) / 2.0f, baseSize, rowH, valueText);

        // 基础布局尺寸
        LxUtil.setFrameLayoutMargins(rightW + 1.0f, 0, left, layoutHeight, ctrlView);

        // halfPadding places the 2-px separator on the right edge of the mode column, e.g. from x
        // 98 to 100.
        float halfPadding = padding - 2.0f;
        LxUtil.setFrameLayoutMargins(halfPadding, 0     , 2, halfH, vLine1);
        LxUtil.setFrameLayoutMargins(0          , 0     , padding, halfH, imgModeBtn);
        LxUtil.setFrameLayoutMargins(halfPadding, halfH , 2, halfH, vLine2);
        LxUtil.setFrameLayoutMargins(0          , halfH , padding, halfH, stmModeBtn);

        // 码流数据布局
        LxUtil.setFrameLayoutMargins(padding, 0, width, layoutHeight, sclv);
        LxUtil.setFrameLayoutMargins(padding, 0, width, layoutHeight, stSclv);

        float btnSmall  = gap * 0.6f, gap2 = gap * 2.0f;
        float sliderW   = width - gap2;
        // The three effect buttons share the slider width left after the effect label and one gap:
        // (1023 − 220 − 38.5) / 3 ≈ 254.8, truncated to 254.
        int   effectButtonW = (int)((sliderW - btnW - gap) / 3.0f);
        // Visibility is read here: a hidden slider takes no vertical space and the rows below
        // close up.
        boolean contrastShown  = contrastSlider.getVisibility() == View.VISIBLE;
        boolean sharpnessShown = sharpnessSlider.getVisibility() == View.VISIBLE;

        // 各区域高度
        float ptzContentH    = gap2 + baseSize * 2.0f;
        float rowSpan        = rowH + gap;
        // With both optional sliders hidden: 200 + 23.1 + 38.5 + 217 + 38.5 = 517.1. Each shown
        // slider adds padding + btnSmall = 123.1.
        float sliderSectionH = padding * 2.0f + btnSmall + gap + rowSpan * 2.0f + gap + (contrastShown ? padding + btnSmall : 0.0f)
                + (sharpnessShown ? padding + btnSmall : 0.0f);
        // Example: 400 + 69.3 + 19.25 + 217 = 705.55.
        float videoSectionH  = 4.0f * padding + btnSmall * 3.0f + 0.5f * gap + rowSpan * 2.0f;
        float iosSliderH     = padding * 1.4f;

        // 标题
        LxUtil.setFrameLayoutMargins(0, rowH, width, padding, stmViewTitle);
        LxUtil.setFrameLayoutMargins(0, rowH, width, padding, imgTitle1);

        // 码流设置区域
        float setVideoY = rowH + padding;
        // setVideoY is rowH + padding = 170. The stream area and the first image area start at the
        // same height because they sit on different pages.
        LxUtil.setFrameLayoutMargins(0, setVideoY, width, videoSectionH, stmSetView);
        // The bottom padding of baseSize leaves room under the last stream block.
        stmView.setPadding(0, 0, 0, (int)baseSize);

        // 云台控制布局
        float ptzTitleY = videoSectionH + setVideoY + gap;
        // The PTZ title sits one gap below the video section, e.g. at 170 + 705.55 + 38.5 =
        // 914.05.
        LxUtil.setFrameLayoutMargins(gap, ptzTitleY, width, rowH, ptzTitle);
        LxUtil.setFrameLayoutMargins(0, ptzTitleY + rowH, width, ptzContentH, ptzView);

        // 图像设置区域
        LxUtil.setFrameLayoutMargins(0, setVideoY, width, sliderSectionH, imgView1);
        // Each image title starts at the previous section's bottom plus rowH, or plus gap for the
        // third title.
        float imgTitle2Y = setVideoY + (sliderSectionH + rowH);
        LxUtil.setFrameLayoutMargins(0, imgTitle2Y, width, padding, imgTitle2);
        float imgView2Y = imgTitle2Y + padding;
        float imgView2H = gap2 + iosSliderH;
        LxUtil.setFrameLayoutMargins(0, imgView2Y, width, imgView2H, imgView2);
        float imgTitle3Y = imgView2Y + (imgView2H + gap);
        // iosSlider is inset by gap inside imgView2, whose height gap2 + iosSliderH leaves one gap
        // above and one below it.
        LxUtil.setFrameLayoutMargins(gap, gap, sliderW, iosSliderH, iosSlider);
        LxUtil.setFrameLayoutMargins(0, imgTitle3Y, width, padding, imgTitle3);
        LxUtil.setFrameLayoutMargins(0, imgTitle3Y + padding, width, layoutHeight, imgView3);

        // 统一标题样式
        float titleSize = padding * 0.4f;
        stmViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize); stmViewTitle.setPadding(gapPx, 0, 0, 0);
        imgTitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize); imgTitle1.setPadding(gapPx, 0, 0, 0);
        imgTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize); imgTitle2.setPadding(gapPx, 0, 0, 0);
        imgTitle3.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize); imgTitle3.setPadding(gapPx, 0, 0, 0);

        // 滑块布局
        LxUtil.setFrameLayoutMargins(gap, gap, sliderW, padding, brightnessSlider);
        // sliderStep is padding + btnSmall, e.g. 123.1. Brightness sits at 38.5 and saturation at
        // 161.6 with contrast hidden (284.7 if contrast is shown); the effect row is one step
        // lower, at 284.7.
        float sliderStep = padding + btnSmall;
        float sliderYPos = gap + sliderStep;
        if (contrastShown)
        {
            LxUtil.setFrameLayoutMargins(gap, sliderYPos, sliderW, padding, contrastSlider);
            sliderYPos += sliderStep;
        }
        LxUtil.setFrameLayoutMargins(gap, sliderYPos, sliderW, padding, saturationSlider);
        float effectY = sliderYPos + sliderStep;
        float effectX;
        // With sharpness shown, the effect row moves down by padding + gap and starts at x gap;
        // otherwise it starts at x 0.
        if (sharpnessShown)
        {
            LxUtil.setFrameLayoutMargins(gap, effectY, sliderW, padding, sharpnessSlider);
            effectY += padding + gap;
            effectX = gap;
        }
        else
        {
            effectX = 0.0f;
        }

        // 效果按钮
        LxUtil.setFrameLayoutMargins(effectX, effectY, btnW, rowH, exposureLabel);
        float effectStep = btnW + gap / 2.0f;
        float sunnyX = effectX + effectStep;
        LxUtil.setFrameLayoutMargins(sunnyX, effectY, btnW, rowH, sunnyDayLabel);
        LxUtil.setFrameLayoutMargins(sunnyX + effectStep, effectY, btnW, rowH, cloudyDayLabel);
        // effectLabel is always at x gap, whatever effectX is. The three effect buttons start one
        // effectStep + gap further on and touch each other, e.g. at 277.75, 531.75 and 785.75, so
        // their end rounding from applyEffectTint reads as one bar.
        LxUtil.setFrameLayoutMargins(gap, effectY, btnW, rowH, effectLabel);
        float effectStartX = effectStep + gap;
        LxUtil.setFrameLayoutMargins(effectStartX, effectY, effectButtonW, rowH, grayscaleLabel);
        float brightX = effectStartX + effectButtonW;
        LxUtil.setFrameLayoutMargins(brightX, effectY, effectButtonW, rowH, brightLabel);
        LxUtil.setFrameLayoutMargins(brightX + effectButtonW, effectY, effectButtonW, rowH, nostalgicLabel);

        // 恢复按钮
        float restoreBtnW = btnW * 1.8f;
        // The restore button is centred one rowSpan below the effect row: width 396, x 352, y
        // 393.2.
        LxUtil.setFrameLayoutMargins((width - restoreBtnW) / 2.0f, effectY + rowSpan, restoreBtnW, rowH, restoreBtn);

        // 中心条目尺寸
        float itWidth = sliderW - rowH; float btnY = 0.0f;
        // The six items are one sliderStep apart starting at y 0. The += keeps btnY pointing at
        // the latest item, so the last one lands at 615.5.
        LxUtil.setFrameLayoutMargins(rowSpan, btnY, itWidth, padding, automaticIt);
        LxUtil.setFrameLayoutMargins(rowSpan, btnY+=sliderStep, itWidth, padding, daylightIt);
        LxUtil.setFrameLayoutMargins(rowSpan, btnY+=sliderStep, itWidth, padding, shadowIt);
        LxUtil.setFrameLayoutMargins(rowSpan, btnY+=sliderStep, itWidth, padding, cloudyIt);
        LxUtil.setFrameLayoutMargins(rowSpan, btnY+=sliderStep, itWidth, padding, tungstenIt);
        // After this line btnY holds the sixth item's y, which the EIS switch uses: 615.5 + 123.1
        // + 23.1 = 761.7.
        LxUtil.setFrameLayoutMargins(rowSpan, btnY+=sliderStep, itWidth, padding, incandescentIt);

        // EIS 开关按钮
        LxUtil.setFrameLayoutMargins(width*0.15f, btnY + sliderStep + btnSmall, width*0.7f, padding, eisSwitch);

        // 视频分辨率按钮
        float videoResolutionBtnH = layoutHeight / 3.0f * 0.4f;
        // Button height is 0.4 of a third of the height (133.3) and each button is 330 wide.
        // startX = (1100 − 660) / 3 × 0.6 / 2 = 44.
        float videoResolutionBtnW = width * 0.3f;
        float videoResolutionTotalW = videoResolutionBtnW * 2.0f;
        float videoResolutionStartX = (width - videoResolutionTotalW) / 3.0f * 0.6f / 2.0f;
        LxUtil.setFrameLayoutMargins(videoResolutionStartX, gap, width, videoResolutionBtnH, setVideoTitle);

        float videoResolutionEndX = width - videoResolutionStartX;
        float videoResolution1080X = videoResolutionEndX - videoResolutionTotalW;
        // The 2.5K button starts half a button right of 1080P, which centres it over the pair.
        // 1080P spans 396–726 and 4K spans 725–1055, so the two segments overlap by one pixel;
        // 2.5K spans 561–891.
        LxUtil.setFrameLayoutMargins(videoResolutionBtnW / 2.0f + videoResolution1080X, gap, videoResolutionBtnW, videoResolutionBtnH, set2p5KBtn);
        LxUtil.setFrameLayoutMargins(videoResolution1080X, gap, videoResolutionBtnW, videoResolutionBtnH, set1080PBtn);
        LxUtil.setFrameLayoutMargins(videoResolutionEndX - videoResolutionBtnW - 1.0f, gap, videoResolutionBtnW, videoResolutionBtnH, set4KBtn);

        // 视频TIPS
        float videoTipsY = gap + videoResolutionBtnH;
        float doubleStartX = videoResolutionStartX * 2.0f;
        float videoTipsH = videoResolutionBtnH * 0.8f;
        LxUtil.setFrameLayoutMargins(videoResolutionStartX, videoTipsY, width - doubleStartX, videoTipsH, setVideoTip);
        // SD content starts below the tip: 171.8 + 106.7 + 44 = 322.5.
        float sdTop = videoTipsY + (videoTipsH + videoResolutionStartX);
        // The 2.5K button always gets the 0xFF4B8AEA background, whereas setResolution tints 4K
        // and 1080P by selection.
        LxUtil.setRoundedBackground(0xFF4B8AEA, 0, 0, layoutHeight * 0.02f, set2p5KBtn);

        // SD卡显示
        float sdInfoW = 0.6f * width;
        float sdAreaW = width * 0.95f;
        float labelSize = layoutHeight * 0.035f;
        formatBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        // Text size is set first so the measured width uses the final size; the button width is
        // that text width plus startX.
        float sdBtnWidth = LxUtil.measureTextWidth(formatBtn) + videoResolutionStartX;
        // Cached for updateSdInfo, e.g. text height 80, bar 1001×50, margin 44.
        sdTextHeight    = 0.08f * layoutHeight;
        sdMargin        = videoResolutionStartX;
        sdBarWidth      = sdAreaW - videoResolutionStartX;
        sdBarHeight     = 0.05f * layoutHeight;

        LxUtil.setFrameLayoutMargins(0, sdTop, sdAreaW, padding, cacheSlider); // 缓存滑块
        // sdIfView sits 2×startX below the cache slider and is tall enough for the text row, a
        // 2-px line and the bar.
        LxUtil.setFrameLayoutMargins(0, sdTop + (padding + doubleStartX), sdAreaW, sdTextHeight + 2.0f + sdBarHeight, sdIfView);
        LxUtil.setFrameLayoutMargins(videoResolutionStartX, 0, sdBarWidth, 2, sdLine);
        LxUtil.setFrameLayoutMargins(videoResolutionStartX, 0, sdInfoW, sdTextHeight, sdInfoText);
        LxUtil.setFrameLayoutMargins(sdAreaW - sdBtnWidth, 0, sdBtnWidth, sdTextHeight, this.formatBtn);
        // Redraws the SD block at the new sizes. Because false is passed, the format button stays
        // disabled until setSdInfo next reports available data.
        updateSdInfo(false);

        // 云台
        ptzBtnHeight    = baseSize * 0.8f;
        // The PTZ buttons take the right quarter of the SD width. The text runs from startX up to
        // the button. The second row is one baseSize lower, and the buttons are inset 0.1 baseSize
        // from their row's top.
        float ptzBtnW   = 0.25f * sdAreaW;
        float ptzBtnX   = sdAreaW - ptzBtnW;
        float ptzTextW  = ptzBtnX - 1.2f * videoResolutionStartX;
        LxUtil.setFrameLayoutMargins(videoResolutionStartX, videoResolutionStartX, ptzTextW, baseSize, ptzChtckTxt);
        float ptzBtnOffset = 0.1f * baseSize;
        LxUtil.setFrameLayoutMargins(ptzBtnX, videoResolutionStartX + ptzBtnOffset, ptzBtnW, ptzBtnHeight, ptzChtckBtn);
        float ptzTimY   = videoResolutionStartX + baseSize;
        LxUtil.setFrameLayoutMargins(videoResolutionStartX, ptzTimY, ptzTextW, baseSize, ptzTimTxt);
        LxUtil.setFrameLayoutMargins(ptzBtnX, ptzTimY + ptzBtnOffset, ptzBtnW, ptzBtnHeight, ptzTimBtn);

        // Unpressed outlines; setPtzCheckTint later redraws the check button's.
        LxUtil.setRoundedBackground(0, 2, 0xFFFFFFFF, ptzBtnHeight*0.2f, ptzChtckBtn);
        LxUtil.setRoundedBackground(0, 2, 0xFFFFFFFF, ptzBtnHeight*0.2f, ptzTimBtn);

        // 设置按钮文本颜色状态
        LxUtil.setTextColorStates(context, ptzChtckBtn, Color.WHITE, 0xFF4B8AEA);
        LxUtil.setTextColorStates(context, ptzTimBtn, Color.WHITE, 0xFF4B8AEA);

        // 重设组件尺寸
        float tipTextSize = 0.03f * layoutHeight;
        helpTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipTextSize);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        applyHighlightFrame(false, valueText);

        stmViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        setVideoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        float smallSize = 0.025f * layoutHeight;
        setVideoTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
        // setResolution(RESOLUTION_1080P, false) resets the highlight to 1080P on every sized
        // relayout, until setStreamInfo applies the device's resolution again.
        set4KBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize); setResolution(RESOLUTION_1080P, false); set1080PBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize); set2p5KBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
        exposureLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize); sunnyDayLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize); cloudyDayLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
        effectLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize); grayscaleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize); brightLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize); nostalgicLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
        // Likewise re-highlights eDefault and, unless streamEffectOn is true, puts the default
        // preset values back on the sliders.
        setEffect(EffectPreset.EffectType.eDefault, false);
        restoreBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipTextSize);
        sdInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);

        ptzTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize); ptzChtckTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize); ptzChtckBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        ptzTimTxt.setTextSize   (TypedValue.COMPLEX_UNIT_PX, labelSize); ptzTimBtn.setTextSize   (TypedValue.COMPLEX_UNIT_PX, labelSize);
        // Spans carry absolute pixel sizes, so they are rebuilt after the text sizes change.
        // applyVideoTitleSpan acts only while the title still contains "(".
        applyTimeSpan((int) labelSize);
        applyVideoTitleSpan((int) labelSize);
        applyEisSpans((int) smallSize);

        // 调整缓存滑块左侧文字
        cacheSlider.getLText().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        cacheSlider.getLText().setPadding((int) videoResolutionStartX, 0, 0, 0);
        cacheSlider.setLViewW(0.35f);
        // 德语使用较小字号
        boolean isGerman = "de".equals(context.getString(R.string.help_language));
        // Compares a string resource with "de" to pick 2.8% or 3.5% of the height for the cache
        // label: 28 or 35 px at a 1000-px height.
        float cacheBase = layoutHeight * (isGerman ? 0.028f : 0.035f);
        cacheSlider.getLText().setTextSize(TypedValue.COMPLEX_UNIT_PX, cacheBase);
    }

    /**
     * The highlight is updated first, even when no preset exists. Preset values reach the sliders
     * only while streamEffectOn is false, and the callback fires only with synchr and a callback
     * set.
     */
    public void setEffect(EffectPreset.EffectType effect, boolean synchr)
    {
        setEffectState(effect);
	    EffectPreset preset = findPresetByEffect(effect); String msg = "setEffect: " + (preset == null ? "null" : preset.effect) + "  " + effect;
        // eCustom stops here, so it never sends an action.
        if (preset == null) { return; }

        if (preset.effect != EffectPreset.EffectType.eCustom && !streamEffectOn)
        { brightnessSlider.setValue(preset.brightness); contrastSlider.setValue(preset.contrast); saturationSlider.setValue(preset.saturation); sharpnessSlider.setValue(preset.sharpness); }

        if (synchr && callback != null)
        {
            msg = "设置图像效果: " + effect;
            Action action = null;
            // Maps the preset type to its Action. The default branch leaves action null, so
            // nothing is sent.
            switch (preset.effect)
            {
                case eDefault:    { action = Action.eEffNomal; break; }
                case eGrayscale:  { action = Action.eEffBlackWhite; break;}
                case eCloudyDay:  { action = Action.eEffOvercast; break;}
                case eSunnyDay:   { action = Action.eEffSunny; break;}
                case eBright:     { action = Action.eEffHighcontrast; break;}
                case eNostalgic:  { action = Action.eEffNostalgia; break;}
                default:          { break; }
            }

            if (action != null) { callback.onAction(this, action); }
        }
	}
    @Override public void setVisibility(int visibility) {
        // Hiding the overlay, whether INVISIBLE or GONE, also hides the help tip.
        super.setVisibility(visibility); if(visibility != VISIBLE) { helpTipText.setVisibility(GONE); }
    }

    public void resetEffect(boolean synchr)
    {
        // When called with synchr true, as onClick does for the restore button, this sends
        // eEffNomal.
        setEffect(EffectPreset.EffectType.eDefault, synchr);
    }
    public void setCacheSlider(boolean enable, int bValue)
    {
        // Sets enabled state and value together; the int value is passed to the slider unchanged.
        cacheSlider.setEnable(enable); cacheSlider.setValue(bValue);
    }

    public lxSettingView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public lxSettingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Receives user-driven events from this view, registered with setCallback or by assigning the
     * public field. Setters called with their sync flag false skip it.
     */
    public interface Callback
	{
        /**
         * Format, PTZ, resolution and effect-preset choices all arrive here as an Action.
         */
        void    onAction            (lxSettingView sender, Action action);
        /**
         * Receives the raw item number, e.g. 5200 for the daylight item and 0 for automatic.
         */
        void    onCenterItemChanged (lxSettingView sender, int index);
        void    onEisToggled        (lxSettingView sender, boolean enabled);
        /**
         * The index is one-based; a negative slider index arrives as 0.
         */
        void    onIosSliderChanged  (lxSettingView sender, int index);
        /**
         * Called for every touch action on the cache slider, including drag steps.
         */
        void    onSliderTouch       (lxSettingView sender, lx2ImgSlider slider, com.almeDor.lx2ImgSlider.SliderAction action);
        /**
         * Called on release with the slider's ParamKey and its value on the 0–100 scale.
         */
        void    onEffectValueChanged(lxSettingView sender, Backend.ParamKey key, float value);
	}
}

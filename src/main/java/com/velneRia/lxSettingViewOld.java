/*
 * A full-screen settings overlay: tapping its backdrop hides it, and its right-hand control area
 * holds a three-button menu that switches between three stacked panes plus a column of photo,
 * record and close buttons. Clicks and slider moves update highlight state and report choices
 * through SettingListener. apply*, update* and set* calls from outside push device state in,
 * mostly with notification turned off so no callback echoes back. The widgets get their real
 * positions and text sizes only when setLayoutParams is given explicit pixel sizes, and every such
 * pass re-highlights the stored bitrate, quality, resolution and effect.
 */
package com.velneRia;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixviVan.lgPro;
import com.almeDor.lx2ImgSlider;
import com.almeDor.lxBtn;
import com.almeDor.lxImg;
import com.xdrone.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.BitmapSpan;
import unnamed.Backend;
import unnamed.LxUtil;
import unnamed.Logger;

/**
 * 设置图层，可切换三个设置页面，支持拍照、录像、图像效果、码率、SD卡格式化等功能
 */
public class lxSettingViewOld extends FrameLayout implements com.almeDor.lx2ImgSlider.OnSliderListener, View.OnClickListener {
    private static final boolean DEBUG = false;
    /**
     * Compared by setQuality; because quality starts at -1, neither quality button is highlighted
     * until a mode is set.
     */
    public static final int QUALITY_HD = 1;
    public static final int QUALITY_FLUENT = 2;

    /**
     * Each value shows exactly one of setView, imgView or stmView in setMode and gives its menu
     * button the highlight colour.
     */
    public enum ViewMode {
        Set,
        Img,
        Stm
    }

    /**
     * User taps always reach these callbacks, but the programmatic setters call them only when
     * their callListener/applyProgress flag is true; applyStreamCfg, applyStreamInfo,
     * applyPresetValues and layout passes pass false.
     */
    public interface SettingListener {
        void onSliderChanged(lxSettingViewOld sender, lx2ImgSlider slider, com.almeDor.lx2ImgSlider.SliderAction action);
        void onCustomAdjust(lxSettingViewOld sender, Backend.ParamKey key, float value);
        void onActionRequested(lxSettingViewOld sender, ActionType type);
        void onQualityChanged(lxSettingViewOld sender, int mode);
        void onBitrateChanged(lxSettingViewOld sender, int bitrate);
    }

    /**
     * Passed to onActionRequested; eNull is sent only when setResolution is asked to notify for a
     * string other than the two known resolutions.
     */
    public enum ActionType {
        eNull,
        eFormat,        //格式化SD卡
        ePhoto,         //拍照
        eRecode,        //开始（停止）录像
        eSd4K,          //SD卡存储设置成4K模式
        eSd2_5K,        //SD卡存储设置成2.5K模式
        eEffBlackWhite, //图像效果 - 黑白
        eEffOvercast,   //图像效果 - 阴天
        eEffSunny,      //图像效果 - 晴天
        eEffHighcontrast,//图像效果 - 高对比
        eEffNostalgia,  //图像效果 - 怀旧
        eEffNomal,      //图像效果 - 自然
    }

    /**
     * One named picture-effect tuple of brightness, contrast, saturation and sharpness, recognised
     * only by exact equality of all four values.
     */
    public static class EffectPreset {

        public enum EffectKind {
            eCustom,        //自定义
            eDefault,       //默认
            eGrayscale,     //灰度
            eCloudyDay,     //阴天
            eSunnyDay,      //晴天
            eBright,        //高对比
            eNostalgic,     //怀旧
        }

        /**
         * These initialisers match the eDefault entry, but the constructor always overwrites them.
         */
        public EffectKind kind = null;
        public int brightness = 128;
        public int contrast = 120;
        public int saturation = 72;
        public int sharpness = 50;

        public EffectPreset(EffectKind kind, int brightness, int contrast, int saturation, int sharpness) {
            this.kind = kind;
            this.brightness = brightness;
            this.contrast = contrast;
            this.saturation = saturation;
            this.sharpness = sharpness;
        }

        /**
         * Integer equality on all four fields; callers truncate slider floats with (int) first, so
         * a brightness slider left at 128.9 becomes 128 and still matches eDefault, while 127.9
         * becomes 127 and matches nothing.
         */
        public boolean matches(int brightness, int contrast, int saturation, int sharpness) {
            return this.brightness == brightness
                    && this.contrast == contrast
                    && this.saturation == saturation
                    && this.sharpness == sharpness;
        }
    }

    private static final String LOG_TAG = "lxSettingView";
    /**
     * The six tuples are all distinct and each kind appears once, so findPreset and
     * findPresetByKind each have at most one hit; eCustom has no entry, which is how a missing
     * match is represented.
     */
    private static final List<EffectPreset> EFFECT_PRESETS = new ArrayList<EffectPreset>() {{
        add(new EffectPreset(EffectPreset.EffectKind.eDefault, 128, 120, 72, 50));
        add(new EffectPreset(EffectPreset.EffectKind.eGrayscale, 142, 127, 1, 32));
        add(new EffectPreset(EffectPreset.EffectKind.eCloudyDay, 216, 120, 72, 32));
        add(new EffectPreset(EffectPreset.EffectKind.eSunnyDay, 65, 120, 72, 32));
        add(new EffectPreset(EffectPreset.EffectKind.eBright, 128, 136, 133, 32));
        add(new EffectPreset(EffectPreset.EffectKind.eNostalgic, 100, 120, 72, 32));
    }};

    private FrameLayout mainView;
    private View vLine, hLine1, hLine2;
    private FrameLayout ctrlView;
    private lxImg setModeBtn, imgModeBtn, stmModeBtn;
    private FrameLayout setView, imgView, stmView;
    private TextView helpTipText;

    private TextView setTitle;
    private TextView set4KBtn;
    private TextView set2p5KBtn;
    private lx2ImgSlider brightnessSlider;
    private lx2ImgSlider contrastSlider;
    private lx2ImgSlider saturationSlider;
    private lx2ImgSlider sharpnessSlider;
    private TextView exposureText;
    private TextView sunnyDayText;
    private TextView cloudyDayText;
    private TextView effectText;
    private TextView grayscaleText;
    private TextView brightText;
    private TextView nostalgicText;
    private TextView restoreText;
    private TextView bitrateLabel;
    private TextView bps1MBtn;
    private TextView bps2MBtn;
    private TextView bps05MBtn;
    private TextView qualityLabel;
    private TextView hdBtn;
    private TextView fluentBtn;
    private lx2ImgSlider cacheSlider;
    private TextView sdInfoText;
    private TextView sdCapacityText;
    private TextView formatText;

    private FrameLayout btnView;
    private TextView valueText;
    private lxBtn photoBtn;
    private lxBtn recodeBtn;
    private lxBtn imgSetBtn;
    private View rvLine;

    /**
     * The pane currently shown; setMode is the only writer.
     */
    private ViewMode viewMode = ViewMode.Set;
    private Context context = null;
    /**
     * Holds the mapped value from setBitrate, so after any setBitrate call it is 512, 1024 or
     * 2048; layout passes reapply it.
     */
    public int bitrate = 1024;
    public int quality = -1;
    /**
     * Compared by exact string in setResolution; only "3840x2160" and "2560x1440" produce a
     * highlight.
     */
    public String resolution = "2560x1440";
    public SettingListener listener = null;
    /**
     * Fraction of the card that is free, clamped to 0..1 by updateSdUsage; refreshSdDisplay
     * multiplies it by sdTotal.
     */
    private float sdFreeRatio = 0;
    /**
     * Total card size from the last event, never negative; zero means no card figures are shown
     * and formatting stays disabled.
     */
    private long sdTotal = 0;

    /**
     * All three constructors defer to initViews, so a view built from XML or code gets the same
     * wiring.
     */
    public lxSettingViewOld(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxSettingViewOld(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxSettingViewOld(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates the layout, caches every child, fills labels and slider ranges, hides the bitrate
     * and quality controls, then selects the Set pane, loads the default effect silently and
     * attaches listeners.
     */
    private void initViews(@NonNull Context context) {

        this.context = context;
        // Inflating with attachToRoot true returns this view itself, so every findViewById below
        // searches this overlay's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.lx_setting_view_old, this, true);

        mainView = (FrameLayout) view.findViewById(R.id.lxSettingViewMainView);
        vLine = view.findViewById(R.id.lxSettingViewVLine);
        hLine1 = view.findViewById(R.id.lxSettingViewHLine1);
        hLine2 = view.findViewById(R.id.lxSettingViewHLine2);
        ctrlView = (FrameLayout) view.findViewById(R.id.lxSettingViewCtrlView);
        setModeBtn = (lxImg) view.findViewById(R.id.lxSettingViewSetMode);
        // Both state icons are the same, so the menu buttons show selection only through the
        // background colour set in setMode.
        setModeBtn.updateState(false, R.mipmap.set_set_icon, R.mipmap.set_set_icon);
        imgModeBtn = (lxImg) view.findViewById(R.id.lxSettingViewImgMode);
        imgModeBtn.updateState(false, R.mipmap.set_img_icon, R.mipmap.set_img_icon);
        stmModeBtn = (lxImg) view.findViewById(R.id.lxSettingViewStmMode);
        stmModeBtn.updateState(false, R.mipmap.set_stm_icon, R.mipmap.set_stm_icon);

        setView = (FrameLayout) view.findViewById(R.id.lxSettingViewSetView);
        imgView = (FrameLayout) view.findViewById(R.id.lxSettingViewImgView);
        stmView = (FrameLayout) view.findViewById(R.id.lxSettingViewStmView);
        helpTipText = (TextView) view.findViewById(R.id.lxSettingViewHelpTipText);
        // Lets a help tip longer than its fixed box scroll instead of being cut off.
        helpTipText.setMovementMethod(ScrollingMovementMethod.getInstance());

        setTitle = (TextView) view.findViewById(R.id.lxSettingViewSetTitle);
        set4KBtn = (TextView) view.findViewById(R.id.lxSettingViewSet4KBtn);
        set2p5KBtn = (TextView) view.findViewById(R.id.lxSettingViewSet2p5KBtn);
        brightnessSlider = (lx2ImgSlider) view.findViewById(R.id.lxSettingViewBrightness);
        brightnessSlider.setLeftPanelText(R.mipmap.set_brig_icon, context.getString(R.string.set_Brightness), 1);
        contrastSlider = (lx2ImgSlider) view.findViewById(R.id.lxSettingViewContrast);
        contrastSlider.setLeftPanelText(R.mipmap.set_contrast_icon, context.getString(R.string.set_Contrast), 1);
        saturationSlider = (lx2ImgSlider) view.findViewById(R.id.lxSettingViewSaturation);
        saturationSlider.setLeftPanelText(R.mipmap.set_saturation_icon, context.getString(R.string.set_Saturation), 1);
        sharpnessSlider = (lx2ImgSlider) view.findViewById(R.id.lxSettingViewSharpness);
        sharpnessSlider.setLeftPanelText(R.mipmap.set_sharpness_icon, context.getString(R.string.set_Sharpness), 1);
        // userData carries the Backend.ParamKey that onSliderAction forwards to onCustomAdjust;
        // cacheSlider gets none, so it never triggers onCustomAdjust.
        brightnessSlider.label = lgPro.lgStrSet.keyBrightness();
        brightnessSlider.userData = Backend.ParamKey.eBrightness;
        contrastSlider.label = lgPro.lgStrSet.keyContrasts();
        contrastSlider.userData = Backend.ParamKey.eContrasts;
        saturationSlider.label = lgPro.lgStrSet.keySaturation();
        saturationSlider.userData = Backend.ParamKey.eSaturation;
        sharpnessSlider.label = lgPro.lgStrSet.keySharpness();
        sharpnessSlider.userData = Backend.ParamKey.eSharpness;
        exposureText = (TextView) view.findViewById(R.id.lxSettingViewExposure);
        sunnyDayText = (TextView) view.findViewById(R.id.lxSettingViewSunnyDay);
        cloudyDayText = (TextView) view.findViewById(R.id.lxSettingViewCloudyDay);
        effectText = (TextView) view.findViewById(R.id.lxSettingViewEffect);
        grayscaleText = (TextView) view.findViewById(R.id.lxSettingViewGrayscale);
        brightText = (TextView) view.findViewById(R.id.lxSettingViewBright);
        nostalgicText = (TextView) view.findViewById(R.id.lxSettingViewNostalgic);
        restoreText = (TextView) view.findViewById(R.id.lxSettingViewRestore);
        bitrateLabel = (TextView) view.findViewById(R.id.lxSettingViewBitrateTextL);
        bps1MBtn = (TextView) view.findViewById(R.id.lxSettingViewBps1MBtn);
        bps2MBtn = (TextView) view.findViewById(R.id.lxSettingViewBps2MBtn);
        bps05MBtn = (TextView) view.findViewById(R.id.lxSettingViewBps05MBtn);
        qualityLabel = (TextView) view.findViewById(R.id.lxSettingViewQualityTextL);
        hdBtn = (TextView) view.findViewById(R.id.lxSettingViewHD);
        fluentBtn = (TextView) view.findViewById(R.id.lxSettingViewFluent);

        cacheSlider = (lx2ImgSlider) view.findViewById(R.id.lxSettingViewCache);
        sdInfoText = (TextView) view.findViewById(R.id.lxSettingViewSdInFo);
        sdCapacityText = (TextView) view.findViewById(R.id.lxSettingViewSdCapacity);
        formatText = (TextView) view.findViewById(R.id.lxSettingViewFormat);
        btnView = (FrameLayout) view.findViewById(R.id.lxSettingViewBtnView);
        valueText = (TextView) view.findViewById(R.id.lxSettingViewValueText);
        // Shown only while a slider is being dragged; see onSliderAction.
        valueText.setVisibility(View.GONE);
        photoBtn = (lxBtn) view.findViewById(R.id.lxSettingViewPhotoBtn);
        photoBtn.updateSelection(false, R.mipmap.pic_nor, R.mipmap.pic_sel);
        recodeBtn = (lxBtn) view.findViewById(R.id.lxSettingViewRecodeBtn);
        recodeBtn.updateSelectionMode(false, true, R.mipmap.video_nor, R.mipmap.video_sel);
        imgSetBtn = (lxBtn) view.findViewById(R.id.lxSettingViewImgSetBtn);
        imgSetBtn.updateSelection(false, R.mipmap.parameter_l, R.mipmap.parameter_h);
        rvLine = view.findViewById(R.id.lxSettingViewRVLine);

        String string = context.getString(R.string.set_DelayingCache);
        cacheSlider.setLeftPanelText(0, string, 0);
        // The " * " placeholder is swapped for an image span on the first '*' in the text, so the
        // help icon sits between the label and the colon; the label is tapped to show a help tip.
        string = context.getString(R.string.set_BitRate_text) + " * :";
        int pos = string.indexOf("*");
        BitmapSpan imgSpan = new BitmapSpan(context, R.mipmap.carmersethelp_nor);
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(imgSpan, pos, pos + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        bitrateLabel.setText(spannableString);

        string = context.getString(R.string.set_ImgQuality) + " * :";
        pos = string.indexOf("*");
        imgSpan = new BitmapSpan(context, R.mipmap.carmersethelp_nor);
        spannableString = new SpannableString(string);
        spannableString.setSpan(imgSpan, pos, pos + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        qualityLabel.setText(spannableString);

        setTitle.setText(context.getString(R.string.set_SetTitel));
        exposureText.setText(context.getString(R.string.set_Exposure));
        sunnyDayText.setText(context.getString(R.string.set_SunnyDay));
        cloudyDayText.setText(context.getString(R.string.set_CloudyDay));
        effectText.setText(context.getString(R.string.set_Effect));
        grayscaleText.setText(context.getString(R.string.set_Grayscale));
        brightText.setText(context.getString(R.string.set_Bright));
        nostalgicText.setText(context.getString(R.string.set_Nostalgic));
        restoreText.setText(context.getString(R.string.set_Restore));
        bps1MBtn.setText(context.getString(R.string.set_Bps1MBtn));
        bps2MBtn.setText(context.getString(R.string.set_Bps2MBtn));
        bps05MBtn.setText(context.getString(R.string.set_Bps05MBtn));
        hdBtn.setText(context.getString(R.string.set_HD));
        fluentBtn.setText(context.getString(R.string.set_Fluent));
        sdInfoText.setText(context.getString(R.string.set_SdInFo));
        sdCapacityText.setText("--/--");
        formatText.setText(context.getString(R.string.set_Format));

        // Brightness and contrast start at 50 rather than 0; every preset value lies inside these
        // ranges, so setEffect can place each preset exactly.
        brightnessSlider.setBottomRange(50, 255, null, null);
        contrastSlider.setBottomRange(50, 255, null, null);
        saturationSlider.setBottomRange(0, 255, null, null);
        sharpnessSlider.setBottomRange(0, 255, null, null);
        // The cache slider has a top scale in FPS and a bottom scale in seconds; the top range set
        // here is replaced in applyStreamCfg, and the bottom scale is shown with decimals.
        cacheSlider.setTopRange(0, 60, "FPS", "FPS");
        cacheSlider.setBottomRange(0, 3, "S", "S");
        cacheSlider.setTopIsFloat(false);
        cacheSlider.setBomIsFloat(true);
        cacheSlider.setValue(0);

        // These controls stay hidden; they still get listeners and highlights, so the stored
        // bitrate and quality keep being tracked.
        bitrateLabel.setVisibility(View.GONE);
        bps1MBtn.setVisibility(View.GONE);
        bps2MBtn.setVisibility(View.GONE);
        bps05MBtn.setVisibility(View.GONE);
        qualityLabel.setVisibility(View.GONE);
        hdBtn.setVisibility(View.GONE);
        fluentBtn.setVisibility(View.GONE);

        // The Set pane is shown first and the default effect is loaded without notification;
        // listeners are attached last so these initial values are in place before this view takes
        // any slider or click callbacks.
        setMode(viewMode);
        resetDefault(false);
        bindListeners();
    }

    /**
     * Linear search over EFFECT_PRESETS by exact values; null means the values form a custom
     * effect.
     */
    private EffectPreset findPreset(int brightness, int contrast, int saturation, int sharpness) {
        for (EffectPreset item : EFFECT_PRESETS) {
            if (item.matches(brightness, contrast, saturation, sharpness)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns null for eCustom or null, since no entry has those kinds; setEffect relies on this
     * to leave slider values untouched.
     */
    private EffectPreset findPresetByKind(@NonNull EffectPreset.EffectKind kind) {
        for (EffectPreset preset : EFFECT_PRESETS) {
            if (kind==preset.kind) {
                return preset;
            }
        }
        return null;
    }

    /**
     * Blue fill when selected, white otherwise, with a corner radius of 2% of viewHeight; before
     * the first sized layout viewHeight is 0, so the corners are square until setLayoutParams
     * reapplies the highlights.
     */
    private void setEffectHighlight(boolean selected, View target) {
        int fillColor = selected ? 0xFF4B8AEA : 0xFFFFFFFF;
        LxUtil.setRoundedBackground(0, 1, fillColor, viewHeight * 0.02f, target);
    }

    /**
     * Wires the five sliders to onSliderAction and every button to its setter; formatText is left
     * out here because setEnabledState attaches or removes its listener.
     */
    private void bindListeners() {
        brightnessSlider.listener = this;
        contrastSlider.listener = this;
        saturationSlider.listener = this;
        sharpnessSlider.listener = this;
        cacheSlider.listener = this;

        // Tapping the dim backdrop closes the whole overlay.
        mainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
        // 吞掉点击，避免穿透到背景而关闭设置页面
        ctrlView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        setModeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(ViewMode.Set);
            }
        });
        imgModeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(ViewMode.Img);
            }
        });
        stmModeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(ViewMode.Stm);
            }
        });

        // The strings passed here are the same ones setResolution compares, so a tap highlights
        // the button and sends eSd4K or eSd2_5K.
        set4KBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setResolution("3840x2160", true);
            }
        });
        set2p5KBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setResolution("2560x1440", true);
            }
        });

        // Each effect button loads its preset into the sliders and sends the matching ActionType;
        // exposureText and effectText have no listener and act only as row labels.
        grayscaleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setEffect(EffectPreset.EffectKind.eGrayscale, true);
            }
        });
        cloudyDayText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setEffect(EffectPreset.EffectKind.eCloudyDay, true);
            }
        });
        sunnyDayText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setEffect(EffectPreset.EffectKind.eSunnyDay, true);
            }
        });
        brightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setEffect(EffectPreset.EffectKind.eBright, true);
            }
        });
        nostalgicText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setEffect(EffectPreset.EffectKind.eNostalgic, true);
            }
        });
        // These values are already steps of mapBitrate, so they are stored unchanged and sent
        // through onBitrateChanged.
        bps05MBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setBitrate(512, true);
            }
        });
        bps1MBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setBitrate(1024, true);
            }
        });
        bps2MBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setBitrate(2048, true);
            }
        });
        hdBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setQuality(QUALITY_HD, true);
            }
        });
        fluentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setQuality(QUALITY_FLUENT, true);
            }
        });
        // Restore goes through resetDefault(true), which sends eEffNomal exactly once.
        restoreText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDefault(true);
            }
        });

        // Photo and record only forward the request; the record button's selected and enabled
        // looks are set from outside through setRecordState.
        photoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onActionRequested(lxSettingViewOld.this, ActionType.ePhoto);   // 拍照
                }
            }
        });
        recodeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onActionRequested(lxSettingViewOld.this, ActionType.eRecode);  // 录像
                }
            }
        });
        // Closing through this button uses the overridden setVisibility, so any open help tip is
        // hidden too.
        imgSetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);//收回设置页面
            }
        });

        // Tip id 0; the text is a format string filled with 100 converted to the display unit for
        // the saved metric setting, plus that unit's name, using Locale.ENGLISH so the decimal
        // separator is a dot.
        bitrateLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean bl = lxFlySetView.isMetricSaved(context);
                final float value = lxFlySetView.toDisplayUnit(bl, 100.0f);
                showHelpTip(lxSettingViewOld.this, 0, String.format(Locale.ENGLISH, contextOf(lxSettingViewOld.this).getString(R.string.bar_state_connected1), value, lxFlySetView.getSpeedUnit(bl, contextOf(lxSettingViewOld.this))));
            }
        });
        // Tip id 1; the ids let toggleHelpTip tell a second tap on the same label from a tap on
        // another one.
        qualityLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpTip(lxSettingViewOld.this, 1, contextOf(lxSettingViewOld.this).getString(R.string.bar_state_connected2));
            }
        });
    }

    /**
     * The view's tag records which tip is showing. Example: the first tap on the bitrate label
     * finds no tag, so the tip is shown with tag 0; a second tap finds tag 0 and the tip visible,
     * so it hides; tapping the quality label then sees id 1 and shows the new text. Text and tag
     * are updated even when the tip hides.
     */
    private void toggleHelpTip(int tipId, String message) {
        boolean isVisibleForSameTip = false;
        Object tag = helpTipText.getTag();
        if (tag instanceof Integer) {
            int currentTipId = ((Integer) tag).intValue();
            if (currentTipId == tipId && helpTipText.getVisibility() == View.VISIBLE) {
                isVisibleForSameTip = true;
            }
        }
        helpTipText.setVisibility(isVisibleForSameTip ? View.GONE : View.VISIBLE);

        helpTipText.setText(message);
        helpTipText.setTag(Integer.valueOf(tipId));
    }

    /**
     * The first 2 characters of the 4K label and the first 4 of the 2.5K label are drawn at twice
     * the unit size, for example 52 px against 26 px. The strings must be at least that long or
     * setSpan throws IndexOutOfBoundsException.
     */
    private void updateResolutionLabels(int unitTextSizePx) {
        int bigTextSizePx = unitTextSizePx * 2;

        String text = context.getString(R.string.set_Set4KBtn);
        String text2 = context.getString(R.string.set_Set2p5KBtn);

        Spannable spannableString = new SpannableStringBuilder(text);
        spannableString.setSpan(new AbsoluteSizeSpan(bigTextSizePx), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(unitTextSizePx), 2, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        Spannable spannableString2 = new SpannableStringBuilder(text2);
        spannableString2.setSpan(new AbsoluteSizeSpan(bigTextSizePx), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString2.setSpan(new AbsoluteSizeSpan(unitTextSizePx), 4, text2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        set4KBtn.setText(spannableString);
        set2p5KBtn.setText(spannableString2);
    }

    /**
     * Free space is total times ratio: 32,000,000,000 with ratio 0.25 shows the formatted
     * 8,000,000,000 before the slash. The flag is ANDed with a non-zero total, so a card without
     * figures always dims the labels to 0.3 alpha and disables formatting.
     */
    private void refreshSdDisplay(boolean enabledSD) {
        float freeRatio = sdFreeRatio;

        long currentSdTotal = sdTotal;
        if (currentSdTotal <= 0) {
            sdCapacityText.setText("--/--");
        } else {
            String free = LxUtil.formatSizeWithUnit((long) (currentSdTotal * freeRatio), null);
            String total = LxUtil.formatSizeWithUnit(sdTotal, null);
            sdCapacityText.setText(free + "/" + total);
        }

        enabledSD = sdTotal > 0 && enabledSD;
        sdInfoText.setAlpha(enabledSD ? 1 : 0.3f);
        sdCapacityText.setAlpha(enabledSD ? 1 : 0.3f);
        setEnabledState(formatText, enabledSD);
    }

    /**
     * Shows one pane, colours its menu button dark red and the others dark grey.
     */
    private void setMode(ViewMode viewMode) {

        this.viewMode = viewMode;

        setView.setVisibility(viewMode == ViewMode.Set ? VISIBLE : GONE);
        imgView.setVisibility(viewMode == ViewMode.Img ? VISIBLE : GONE);
        stmView.setVisibility(viewMode == ViewMode.Stm ? VISIBLE : GONE);

        setModeBtn.setBackgroundColor(viewMode == ViewMode.Set ? 0xFF730000 : 0xFF1F1D1C);
        imgModeBtn.setBackgroundColor(viewMode == ViewMode.Img ? 0xFF730000 : 0xFF1F1D1C);
        stmModeBtn.setBackgroundColor(viewMode == ViewMode.Stm ? 0xFF730000 : 0xFF1F1D1C);

        // A help tip stays open only when switching to the Stm pane; any other pane closes it.
        if (viewMode != ViewMode.Stm) {
            helpTipText.setVisibility(GONE);
        }
    }

    /**
     * The click listener is attached or removed together with the enabled state, so formatText
     * reaches onClick only after a refresh has enabled it; before the first updateSdUsage with a
     * card, it has no listener at all.
     */
    private void setEnabledState(View view, boolean enabled) {
        view.setClickable(enabled);
        view.setFocusable(enabled);
        view.setEnabled(enabled);
        view.setOnClickListener(enabled ? this : null);
        view.setAlpha(enabled ? 1 : 0.3f);
    }

    /**
     * Shows the given values and highlights the preset they match exactly, or none for a custom
     * mix, without calling the listener.
     */
    public void applyPresetValues(int brightness, int contrasts, int saturation, int sharpness) {

        EffectPreset preset = findPreset(brightness, contrasts, saturation, sharpness);

        setEffectState(preset != null ? preset.kind : EffectPreset.EffectKind.eCustom);

        brightnessSlider.setValue(brightness);
        contrastSlider.setValue(contrasts);
        saturationSlider.setValue(saturation);
        sharpnessSlider.setValue(sharpness);

    }


    /**
     * LBtn on the cache slider toggles tip 3 and stops. Other actions show the value bubble while
     * touching: TDown and TMove show it, TUp and anything else hide it. The cache slider's value
     * shows one decimal and the others whole numbers, so 127.6 appears as "128".
     */
    @Override
    public void onSliderAction(lx2ImgSlider slider, com.almeDor.lx2ImgSlider.SliderAction action) {
        if (slider == null) {
            return;
        }

        if (slider == cacheSlider && action == com.almeDor.lx2ImgSlider.SliderAction.LBtn) {
            toggleHelpTip(3, context.getString(R.string.bar_state_connected3));
            return;
        }

        if (action != com.almeDor.lx2ImgSlider.SliderAction.TDown && action != com.almeDor.lx2ImgSlider.SliderAction.TMove && action != com.almeDor.lx2ImgSlider.SliderAction.TUp) {
            valueText.setVisibility(GONE);
        } else {
            valueText.setText(String.format(Locale.ENGLISH, slider == cacheSlider ? "%.1f" : "%.0f", slider.value));
            valueText.setVisibility(action == com.almeDor.lx2ImgSlider.SliderAction.TUp ? GONE : VISIBLE);
        }

        // The cache slider forwards every action. The four image sliders act only on TUp: they
        // re-match all four truncated values against the presets, update the highlight and send
        // the moved slider's key with its float value.
        if (slider == cacheSlider) {
            if (null != listener) {
                listener.onSliderChanged(this, slider, action);
            }
        } else if (brightnessSlider == slider || contrastSlider == slider || saturationSlider == slider || sharpnessSlider == slider) {

            if (action == com.almeDor.lx2ImgSlider.SliderAction.TUp) {
                EffectPreset preset = findPreset((int) brightnessSlider.value, (int) contrastSlider.value, (int) saturationSlider.value, (int) sharpnessSlider.value);
                setEffectState(preset != null ? preset.kind : EffectPreset.EffectKind.eCustom);
                if (null != listener) {
                    Object uobj = slider.userData;
                    if (uobj instanceof Backend.ParamKey) {
                        listener.onCustomAdjust(this, (Backend.ParamKey) uobj, slider.value);
                    }
                }
            }
        }
    }

    /**
     * Needs both arguments; with either one null nothing changes.
     */
    public void applyStreamCfg(lgPro.lgExtendCfg.Mjx caps, lgPro pro) {
        if (null == caps || null == pro) {
            return;
        }

        // Sliders get the stream values first; setEffect with a preset kind then rewrites them to
        // that preset's identical values, while eCustom returns early and leaves the custom values
        // in place.
        brightnessSlider.setValue(pro.mStreamCfig.StBrightness);
        contrastSlider.setValue(pro.mStreamCfig.StContrasts);
        saturationSlider.setValue(pro.mStreamCfig.StSaturation);
        sharpnessSlider.setValue(pro.mStreamCfig.StSharpness);

        EffectPreset preset = findPreset(pro.mStreamCfig.StBrightness, pro.mStreamCfig.StContrasts, pro.mStreamCfig.StSaturation, pro.mStreamCfig.StSharpness);
        setEffect(preset != null ? preset.kind : EffectPreset.EffectKind.eCustom, false);

        setResolution(caps.curSdRlt, false);
        // Mapped to a step, so a stored 1500 becomes 2048 and 800 becomes 1024.
        setBitrate(pro.mStreamCfig.StMinorBps, false);
        setQuality(pro.mStreamCfig.StCurRltIdx, false);

        // A non-positive rate falls back to 10 so the scaled top range is not empty.
        float flt = pro.mStreamCfig.StMinorFps;
        if (flt <= 0) {
            flt = 10.0f;
        }

        // The top range becomes fps times maxValue, and the slider is set to maxValue times the
        // share of ListCount inside 0..that range. For example, with fps 10 and a maxValue of 3,
        // the range is 0..30, and a ListCount of 45 is clamped to 30, giving ratio 1 and value 3.
        flt *= cacheSlider.maxValue;
        cacheSlider.setTopRange(0, flt, "FPS", "FPS");

        flt = cacheSlider.maxValue * ratioOf(pro.ListCount, 0, (int) flt);
        cacheSlider.setValue(flt);
    }

    /**
     * A null event shows the placeholder and disables formatting but keeps the previous sdTotal
     * and ratio; otherwise the total is floored at 0 and the ratio clamped to 0..1 before the
     * display is rebuilt.
     */
    public void updateSdUsage(Backend.Event evt) {
        if (null == evt) {
            sdCapacityText.setText("--/--");
            setEnabledState(formatText, false);
            return;
        }

        sdTotal = Math.max(0, evt.totalBytes);
        sdFreeRatio = evt.freeRatio() > 1.0f ? 1.0f : Math.max(0.0f, evt.freeRatio());
        refreshSdDisplay(evt.available);
    }

    /**
     * Shows used over capacity, the reverse order of refreshSdDisplay's free over total, and
     * leaves sdTotal and the format button untouched; whichever of the two runs last decides the
     * text.
     */
    public void setSdDeviceInfo(lgPro.lgDevInFo fo) {
        String text = "--/--";
        if (null != fo && fo.IsOnline) {
            text = LxUtil.formatSizeUpper(fo.SdUse) + "/" + LxUtil.formatSizeUpper(fo.SdCap);
        }
        sdCapacityText.setText(text);
    }

    /**
     * Reached only from formatText, because setEnabledState is the only place that registers this
     * object as a click listener.
     */
    @Override
    public void onClick(View v) {
        if(v == formatText){//格式化SD卡
            if(null!=listener){
                listener.onActionRequested(this, ActionType.eFormat);
            }

        }
    }

    /**
     * Flags are checked in a fixed order and the first true one wins, so grayscale outranks every
     * other flag; with none set the effect stays eDefault. The sliders take the preset's values,
     * not info's, which are only logged.
     */
    public void applyStreamInfo(Backend.StatusSnapshot info) {
        if (null == info) {
            return;
        }

        EffectPreset.EffectKind kind = EffectPreset.EffectKind.eDefault;
        if (info.grayscale) {
            kind = EffectPreset.EffectKind.eGrayscale;    //黑白
        } else if (info.cloudyDay) {
            kind = EffectPreset.EffectKind.eCloudyDay;      //阴天
        } else if (info.sunnyDay) {
            kind = EffectPreset.EffectKind.eSunnyDay;      //晴天
        } else if (info.bright) {
            kind = EffectPreset.EffectKind.eBright;      //高对比
        } else if (info.nostalgic) {
            kind = EffectPreset.EffectKind.eNostalgic;      //怀旧
        } else if (info.defaultEffect) {
            kind = EffectPreset.EffectKind.eDefault;      //默认
        }
        setEffect(kind, false);
        Logger.d(LOG_TAG, "onSetStreamInFo type:%s   brig:%d  contrasts:%d  saturation:%d  sharpness:%d", kind, info.brightness, info.contrast, info.saturation, info.sharpness);

        setResolution(info.video4K ? "3840x2160" : "2560x1440", false);
    }

    /**
     * Both looks are set from outside; tapping the record button only sends eRecode.
     */
    public void setRecordState(boolean isSel, boolean enable) {
        recodeBtn.setSel(isSel);
        recodeBtn.setEnable(enable);
    }

    /**
     * Same effect as assigning the public listener field.
     */
    public void setCallback(SettingListener listener) {
        this.listener = listener;
    }

    /**
     * Null is treated as eCustom, which highlights no button; restoreText stands for eDefault.
     */
    public void setEffectState(EffectPreset.EffectKind kind) {
        if (kind == null) {
            kind = EffectPreset.EffectKind.eCustom;
        }
        setEffectHighlight(kind == EffectPreset.EffectKind.eDefault, restoreText);
        setEffectHighlight(kind == EffectPreset.EffectKind.eGrayscale, grayscaleText);
        setEffectHighlight(kind == EffectPreset.EffectKind.eCloudyDay, cloudyDayText);
        setEffectHighlight(kind == EffectPreset.EffectKind.eSunnyDay, sunnyDayText);
        setEffectHighlight(kind == EffectPreset.EffectKind.eBright, brightText);
        setEffectHighlight(kind == EffectPreset.EffectKind.eNostalgic, nostalgicText);
    }

    /**
     * Last explicit pixel size from setLayoutParams, 0 until then; setEffectHighlight reads
     * viewHeight for its corner radius.
     */
    public float viewWidth = 0;
    public float viewHeight = 0;

    public float scratchA = 0;
    public float scratchB = 0;
    public float scratchC = 0;
    /**
     * Negative sizes are the MATCH_PARENT and WRAP_CONTENT constants, so only explicit pixel sizes
     * lay out the children. For example, 2000x1063 gives a button column width of 122, a menu
     * width of 106.3, menu thirds of 354.33, a ctrl area of 1200 and a main pane width of
     * 1200-106.3-164.52=929.18.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) {
            return;
        }

        this.viewWidth = (float)params.width;
        this.viewHeight = (float)params.height;

        float offsetWSImgHeight = viewHeight*0.02f;
        float parrotMonitorWidth = 122.0f*viewHeight/1063.0f;
        float stmViewWidth = viewWidth*0.6f;
        float leftWidth = offsetWSImgHeight*2+parrotMonitorWidth;
        float menuWidth = viewHeight*0.1f;
        float menuHeight = viewHeight/3;
        float mainWidth=stmViewWidth-menuWidth-leftWidth;
        float padding = mainWidth*0.035f;

        // The tip is centred in the area left of ctrlView: with 2000x1063 it is 720 wide at x 40
        // and 478.35 high at y 292.3.
        float helpTipHeight = viewHeight*0.45f;
        float helpTipWidth = (viewWidth-stmViewWidth)*0.9f;
        LxUtil.setFrameLayoutMargins((viewWidth-stmViewWidth-helpTipWidth)/2,(viewHeight-helpTipHeight)/2,helpTipWidth,helpTipHeight,helpTipText);
        helpTipText.setPadding((int)padding,(int)padding,(int)padding,(int)padding);
        LxUtil.setRoundedBackground(0xFF1A1A1A,2,0xFFFFFFFF,helpTipHeight*0.08f,helpTipText);
        // ctrlView takes the rightmost 60% of the width.
        LxUtil.setFrameLayoutMargins(viewWidth-stmViewWidth,0,stmViewWidth,viewHeight,ctrlView);

        LxUtil.setFrameLayoutMargins(0,0,1,viewHeight,vLine);
        LxUtil.setFrameLayoutMargins(0,menuHeight,menuWidth,1,hLine1);
        LxUtil.setFrameLayoutMargins(0,menuHeight*2,menuWidth,1,hLine2);

        // The three menu buttons stack in equal thirds of the height, and the three panes share
        // one rectangle, with setMode deciding which one shows.
        LxUtil.setFrameLayoutMargins(0,0,menuWidth,menuHeight,setModeBtn);
        LxUtil.setFrameLayoutMargins(0,menuHeight,menuWidth,menuHeight,imgModeBtn);
        LxUtil.setFrameLayoutMargins(0,menuHeight*2,menuWidth,menuHeight,stmModeBtn);
        LxUtil.setFrameLayoutMargins(menuWidth,0,mainWidth,viewHeight,setView);
        LxUtil.setFrameLayoutMargins(menuWidth,0,mainWidth,viewHeight,imgView);
        LxUtil.setFrameLayoutMargins(menuWidth,0,mainWidth,viewHeight,stmView);

        // The gap is 30% of a third of the width left over by two resolution buttons: with
        // mainWidth 929.18, each button is 241.59 wide and the gap is (929.18-483.18)/3*0.3=44.6,
        // and the two buttons sit that far either side of the pane's centre.
        float setHeightS1 = menuHeight*0.4f;
        float setWidthS1 = mainWidth*0.26f;
        float setWidthInterval = ((mainWidth-setWidthS1*2)/3)*0.6f/2;

        LxUtil.setFrameLayoutMargins(0,padding,mainWidth,setHeightS1,setTitle);
        float resBtnY = padding+(setHeightS1+setWidthInterval);
        LxUtil.setFrameLayoutMargins(mainWidth/2-setWidthInterval-setWidthS1,resBtnY,setWidthS1,setHeightS1,set4KBtn);
        LxUtil.setFrameLayoutMargins(mainWidth/2+setWidthInterval,resBtnY,setWidthS1,setHeightS1,set2p5KBtn);

        float txtHeight = viewHeight*0.07f;
        float listWidth = mainWidth*0.2f;

        // The four sliders stack from y = gap in steps of 0.6 gaps plus one slider height.
        float sliderWidth = mainWidth-setWidthInterval*2;
        LxUtil.setFrameLayoutMargins(setWidthInterval,setWidthInterval,sliderWidth,menuWidth,brightnessSlider);
        float sliderStep = setWidthInterval*0.6f+menuWidth;
        float sliderY = setWidthInterval+sliderStep;
        LxUtil.setFrameLayoutMargins(setWidthInterval,sliderY,sliderWidth,menuWidth,contrastSlider);
        sliderY += sliderStep;
        LxUtil.setFrameLayoutMargins(setWidthInterval,sliderY,sliderWidth,menuWidth,saturationSlider);
        sliderY += sliderStep;
        LxUtil.setFrameLayoutMargins(setWidthInterval,sliderY,sliderWidth,menuWidth,sharpnessSlider);

        // Two rows of effect labels start one gap below the last slider, in columns spaced by
        // listWidth plus half a gap; only the second row has a fourth column, and Restore is
        // centred below at 1.8 times listWidth.
        float distance = sliderY+(menuWidth+setWidthInterval);
        float columnStep = setWidthInterval/2+listWidth;
        float column2X = setWidthInterval+columnStep;
        float column3X = column2X+columnStep;
        LxUtil.setFrameLayoutMargins(setWidthInterval,distance,listWidth,txtHeight,exposureText);
        LxUtil.setFrameLayoutMargins(column2X,distance,listWidth,txtHeight,sunnyDayText);
        LxUtil.setFrameLayoutMargins(column3X,distance,listWidth,txtHeight,cloudyDayText);
        float rowStep = txtHeight+setWidthInterval;
        distance += rowStep;
        LxUtil.setFrameLayoutMargins(setWidthInterval,distance,listWidth,txtHeight,effectText);
        LxUtil.setFrameLayoutMargins(column2X,distance,listWidth,txtHeight,grayscaleText);
        LxUtil.setFrameLayoutMargins(column3X,distance,listWidth,txtHeight,brightText);
        LxUtil.setFrameLayoutMargins(column3X+columnStep,distance,listWidth,txtHeight,nostalgicText);
        float restoreWidth = listWidth*1.8f;
        LxUtil.setFrameLayoutMargins((mainWidth-restoreWidth)/2,distance+rowStep,restoreWidth,txtHeight,restoreText);

        float dis = mainWidth*0.3f;
        float dis2 = mainWidth*0.25f;
        LxUtil.setFrameLayoutMargins(0,setWidthInterval*2,mainWidth*0.95f,menuWidth,cacheSlider);
        // The SD row sits two text heights plus a gap above the bottom: label, then capacity, then
        // the format button, each separated by one gap.
        float sdRowY = viewHeight-txtHeight*2-setWidthInterval;
        LxUtil.setFrameLayoutMargins(0,sdRowY,dis,txtHeight,sdInfoText);
        float sdCapacityX = dis+setWidthInterval+0;
        LxUtil.setFrameLayoutMargins(sdCapacityX,sdRowY,dis2,txtHeight,sdCapacityText);
        LxUtil.setFrameLayoutMargins(sdCapacityX+(setWidthInterval+dis2),sdRowY,dis2,txtHeight,formatText);

        // Photo starts 1.5 button sizes above the vertical centre, record follows after a small
        // gap, and the close button sits directly under record.
        LxUtil.setFrameLayoutMargins(stmViewWidth-leftWidth+2,0,leftWidth,viewHeight,btnView);
        float btnX = (leftWidth-parrotMonitorWidth)/2;
        LxUtil.setFrameLayoutMargins(btnX,txtHeight*0.4f,parrotMonitorWidth,txtHeight,valueText);
        float photoY = viewHeight/2-parrotMonitorWidth*1.5f;
        LxUtil.setFrameLayoutMargins(btnX,photoY-0.3f,parrotMonitorWidth,parrotMonitorWidth,photoBtn);
        float recodeY = photoY+(offsetWSImgHeight+parrotMonitorWidth);
        LxUtil.setFrameLayoutMargins(btnX,recodeY,parrotMonitorWidth,parrotMonitorWidth,recodeBtn);
        LxUtil.setFrameLayoutMargins(btnX,recodeY+parrotMonitorWidth,parrotMonitorWidth,parrotMonitorWidth,imgSetBtn);

        LxUtil.setFrameLayoutMargins(0,0,2,viewHeight,rvLine);

        // Text sizes scale with height: 3% for the tip, 3.5% for the value bubble and title, 2.5%
        // for the rest. The stored resolution, bitrate and quality are re-highlighted without
        // notification so their corners use the new viewHeight.
        helpTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.03f);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.035f);
        setEffectHighlight(false,valueText);
        setTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.035f);
        set4KBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.025f);
        setResolution(resolution, false);
        set2p5KBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.025f);
        exposureText.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.025f);
        sunnyDayText.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.025f);
        cloudyDayText.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.025f);
        effectText.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.025f);
        grayscaleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.025f);
        brightText.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.025f);
        nostalgicText.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.025f);
        // Every sized layout pass reapplies the effect highlight for the current slider values so
        // its rounded corners use the new viewHeight. It does not notify the listener.
        EffectPreset preset = findPreset((int) brightnessSlider.value, (int) contrastSlider.value, (int) saturationSlider.value, (int) sharpnessSlider.value);
        setEffectState(preset != null ? preset.kind : EffectPreset.EffectKind.eCustom);
        restoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.025f);
        bitrateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.025f);
        setBitrate(bitrate, false);
        bps1MBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.025f);
        bps2MBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.025f);
        bps05MBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.025f);
        qualityLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.025f);
        hdBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.025f);
        fluentBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.025f);
        setQuality(quality, false);
        sdInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.025f);
        sdCapacityText.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.025f);
        formatText.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.025f);
        setEffectHighlight(false,formatText);

        // Runs after the plain setTextSize calls; the absolute spans then override the size per
        // character, for example 26 px and 52 px when viewHeight is 1063.
        updateResolutionLabels((int)(viewHeight*0.025f));

        // The cache slider's left label is centred, unpadded and given 35% of the slider width.
        cacheSlider.getLText().setGravity(Gravity.CENTER);
        cacheSlider.getLText().setPadding(0,0,0,0);
        cacheSlider.setLViewW(0.35f);
        cacheSlider.getLText().setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHeight*0.025f);

    }

    /**
     * The tip's own visibility stays GONE after the overlay is hidden, so showing the overlay
     * again never brings back an old tip.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            helpTipText.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing if no eDefault preset exists. setEffect is called with false so that only the
     * single eEffNomal below is sent, and only when attachState is true and a listener is set.
     */
    public void resetDefault(boolean attachState) {
        EffectPreset preset = findPresetByKind(EffectPreset.EffectKind.eDefault);
        if (preset == null) {
            return;
        }
        brightnessSlider.setValue(preset.brightness);
        contrastSlider.setValue(preset.contrast);
        saturationSlider.setValue(preset.saturation);
        sharpnessSlider.setValue(preset.sharpness);
        setEffect(preset.kind,false);
        if (attachState && listener != null) {
            listener.onActionRequested(lxSettingViewOld.this, ActionType.eEffNomal);
        }
    }

    /**
     * Writes straight to the cache slider without calling the listener.
     */
    public void setDelayCache(boolean enable, int value) {
        cacheSlider.setEnable(enable);
        cacheSlider.setValue(value);
    }

    /**
     * The highlight is updated before the lookup, so eCustom or null clears all effect highlights
     * and then returns with the sliders untouched. Kinds that have a preset load its four values
     * and, when applyProgress is true, send the matching ActionType; eCustom never reaches the
     * switch.
     */
    public void setEffect(EffectPreset.EffectKind kind, boolean applyProgress){
        setEffectState(kind);
        EffectPreset cur = findPresetByKind(kind);
        String stc = "setEffect: " + (cur == null ? "null" : cur.kind) + "  " + kind;
        if(cur == null){
            return;
        }

        brightnessSlider.setValue(cur.brightness);
        contrastSlider.setValue(cur.contrast);
        saturationSlider.setValue(cur.saturation);
        sharpnessSlider.setValue(cur.sharpness);

        if (applyProgress && listener != null) {
            ActionType type = null;
            switch (cur.kind) {
                case eDefault:
                    type = ActionType.eEffNomal;
                    break;
                case eGrayscale:
                    type = ActionType.eEffBlackWhite;
                    break;
                case eCloudyDay:
                    type = ActionType.eEffOvercast;
                    break;
                case eSunnyDay:
                    type = ActionType.eEffSunny;
                    break;
                case eBright:
                    type = ActionType.eEffHighcontrast;
                    break;
                case eNostalgic:
                    type = ActionType.eEffNostalgia;
                    break;
            }
            if (type != null) {
                listener.onActionRequested(this, type);
            }
        }

    }

    /**
     * Any int is stored and forwarded; only QUALITY_HD and QUALITY_FLUENT light a button.
     */
    public void setQuality(int mode,boolean callListener){
        quality = mode;
        setEffectHighlight(mode == QUALITY_HD, hdBtn);
        setEffectHighlight(quality == QUALITY_FLUENT, fluentBtn);
        if (callListener && listener != null) {
            listener.onQualityChanged(this, quality);
        }
    }

    /**
     * Only the two exact strings light a button; any other string, including null, lights neither
     * and sends eNull when notifying.
     */
    public void setResolution(String str,boolean callListener){
        resolution = str;
        setEffectHighlight("3840x2160".equals(str), set4KBtn);
        setEffectHighlight("2560x1440".equals(resolution), set2p5KBtn);
        if (callListener && listener != null) {
            ActionType type = ActionType.eNull;
            if ("3840x2160".equals(resolution)) {
                type = ActionType.eSd4K;
            } else if ("2560x1440".equals(resolution)) {
                type = ActionType.eSd2_5K;
            }
            listener.onActionRequested(this, type);
        }
    }

    /**
     * Stores the mapped step, highlights the one matching button and sends the mapped value rather
     * than the raw one.
     */
    public void setBitrate(int bitrate,boolean callListener){
        this.bitrate = mapBitrate(bitrate);
        setEffectHighlight(this.bitrate == 2048, bps2MBtn);
        setEffectHighlight(this.bitrate == 1024, bps1MBtn);
        setEffectHighlight(this.bitrate == 512, bps05MBtn);
        if(callListener && listener !=null) {
            listener.onBitrateChanged(this, this.bitrate);
        }
    }

    /**
     * Rounds up to the next step: above 1024 gives 2048, 513 to 1024 gives 1024, and 512 or less,
     * including zero and negatives, gives 512.
     */
    private int mapBitrate(int bitrate) {
        if (bitrate > 1024) {
            return 2048;
        }
        if (bitrate > 512) {
            return 1024;
        }
        return 512;
    }

    /**
     * Static helpers that forward to this view's context, setMode and toggleHelpTip.
     */
    public static Context contextOf(lxSettingViewOld view) {
        return view.context;
    }

    public static void setModeOf(lxSettingViewOld view, ViewMode mode) {
        view.setMode(mode);
    }

    public static void showHelpTip(lxSettingViewOld view, int tipId, String message) {
        view.toggleHelpTip(tipId, message);
    }

    /**
     * Clamps value into min..max, then scales it to 0..1: 15 in 0..30 gives 0.5, -5 gives 0 and 40
     * gives 1.
     */
    private float ratioOf(int value, int min, int max) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return (value - min) * 1.0f / (max - min);
    }

}

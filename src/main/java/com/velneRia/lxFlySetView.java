/*
 * Shows a right-aligned overlay for flight limits and sensor checks, with a Drone tab for radius,
 * distance, altitude and return-height sliders, novice mode, GPS and control mode, and a Check tab
 * for compass calibration. applyConfig or applyConfigLite loads a FlightStatus into the sliders,
 * records the loaded values as the saved baseline and infers novice mode from them. The user edits
 * sliders or toggles. Tapping the dimmed background hides the panel and reports through
 * Callback.onSaveRequest whether hasUnsavedChanges found any difference from that baseline. GPS,
 * control-mode and calibration taps are only forwarded to the host, which pushes the resulting
 * state back through setGpsState, setCtrlMode and setCalibStep.
 */
package com.velneRia;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almeDor.lxImgBtn;
import com.almeDor.lxLineBtn;
import com.almeDor.lxTBSlider;
import com.xdrone.app.R;

import java.util.Locale;

import unnamed.DroneCommandCodec;
import unnamed.FlyRecordAdapter;
import unnamed.LogStore;
import unnamed.LxUtil;
import unnamed.Logger;
import unnamed.Prefs;

/**
 * Acts as the listener for its four sliders and both sensor-check views, so every slider gesture
 * and check-button tap arrives in onSliderAction or onButtonClick.
 */
public class lxFlySetView extends FrameLayout implements
        com.almeDor.lxTBSlider.OnSliderActionListener,
        FlyRecordAdapter.OnItemButtonListener, com.velneRia.lxCheckSensor.ButtonClickListener {

    /**
     * Also used as the SharedPreferences file name by both isMetricSaved and initView, so changing
     * it would lose the stored unit choice.
     */
    private static final String TAG = "lxConfigureView";

    private Context          context = null;
    private FrameLayout      mainView,ctrlView; //设置界面主背景
    private ScrollView       droneScrollView = null;

    // 右上角实时状态值
    private TextView         valueText;
    /**
     * Holds true for metric. Both readers fall back to true when the key was never written.
     */
    private static final String UNIT_KEY = "eUnitKey";


    private TextView          unitText,metricText,britishText;

    private lxImgBtn          gpsBtn;

    private lxTBSlider        altitudeSlider,distanceSlider,radiusSlider,returnSlider;
    private TextView         tipText,gpsText,gpsTip;

    private FrameLayout gpsView,gpsLine;

    private TextView ctrlModeText ;
    private FrameLayout ctrlModeView,ctrlModeLine;
    private lxCtrlModeView ctrlMode1,ctrlMode2;

    private FrameLayout lineView;
    private TextView  noviceText,noviceTip;
    private lxImgBtn  noviceBtn;

    private lxCheckSensor geoCheckView,gyoCheckView;

    private FrameLayout checkView;

    private FrameLayout droneView;

    //底部按钮
    private lxLineBtn   droneBtn,checkBtn;

    /**
     * Starts on the Drone tab. initView applies it through setMode before any click is bound.
     */
    private Mode mode = Mode.Drone;

    private SharedPreferences prefs = null;
    /**
     * Novice state as inferred by the last applyConfig call. hasNoviceChanged compares it with the
     * button, so toggling the button does not update this field.
     */
    private boolean novice = false;
    /**
     * These baselines are written only by applyConfig and applyConfigLite, and hasRangeChanges and
     * hasRadiusChanged compare the getters against them.
     */
    private int savedAltitude = 0, savedDistance = 0, savedRadius = 0, savedReturnH = 0; // 新手配置保存后的值，用于比较变更

    private LogStore flyLogHelper = LogStore.getInstance();

    /**
     * Every use is null-checked, so the view works without a host but then never saves, switches
     * modes or runs checks.
     */
    public Callback listener = null;
    /**
     * Starts at -1 so the first setCtrlMode call with 1 or 2 differs from it and updates both mode
     * views.
     */
    private int ctrlMode = -1;
    /**
     * Set true when novice mode is switched off through setNoviceMode. Cleared by any slider
     * gesture or ReDef action.
     */
    private boolean manualLimit = false;
    /**
     * Starts at -1, so a first setGpsState(-1) call is skipped and the button keeps the off icon
     * set in initView.
     */
    private int gpsState = -1;
    /**
     * Time of the last accepted compass check and the host-supplied wait in milliseconds;
     * onButtonClick ignores compass taps that arrive within geoCheckDelay of lastGeoCheckTime.
     */
    private long lastGeoCheckTime = 0;
    private long lastEventTime  = 0;
    private long geoCheckDelay  = 0;

    private long lastSyncTime = 0;

    public void setCallback(Callback cbk) {
        listener = cbk;
    }

    /**
     * onGeoCheck receives 0 for the compass view and 1 for the gyro view, and its return value is
     * used as the compass re-tap delay in milliseconds. onSaveRequest receives the result of
     * hasUnsavedChanges.
     */
    public interface Callback {
        void onSaveRequest(lxFlySetView view, boolean needUpload);
        boolean onRcModeButton(lxFlySetView view, boolean isMode2);
        long onGeoCheck(lxFlySetView view, int geo);
        // GPS 开关被点击，参数为期望的开启状态
        void onGpsToggle(lxFlySetView view, boolean isOpenEnable);
    }

    /**
     * All three constructors finish in initView, so XML inflation and code construction get the
     * same setup.
     */
    public lxFlySetView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public lxFlySetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxFlySetView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    @Override
    public void onFlyLogAptBtnClick(FlyRecordAdapter adapter, LogStore.LogEntry logEntry) {
        String msg = "onFlyLogAptBtnClick: " + logEntry.toString();
    }

    /**
     * Attached as a view tag to the radius and return sliders only.
     */
    public static class SliderTag {
        public SliderKind kind = SliderKind.Null;
        public SliderTag(SliderKind k) {kind = k;}
    }

    /**
     * Metric uses the localized m/s string. Imperial appends "/s" to the localized foot unit.
     */
    public static String getSpeedUnit(boolean isMetric, @NonNull Context context) {
        return isMetric ? context.getString(R.string.unit_ms) : context.getString(R.string.unit_ft) + "/s";
    }

    /**
     * Reads the same file and key that setMetric writes, so other screens can match the unit
     * without creating this view.
     */
    public static boolean isMetricSaved(@NonNull Context context) {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(UNIT_KEY, true);
    }

    /**
     * Converts meters with 3.28 feet per meter. For example, 120 m gives 393.6, which
     * onSliderAction shows as 393 after its int cast.
     */
    public static float toDisplayUnit(boolean isMetric, float meters) {
        return meters * (isMetric ? 1.0f : 3.28f);
    }

    /**
     * Returns fixed unlocalized suffixes, unlike getDistanceUnit, which reads string resources.
     */
    public static String getUnitSuffix(boolean isMetric) {
        return isMetric ? DIST_UNIT_M : DIST_UNIT_FT;
    }

    /**
     * Same factor as toDisplayUnit. setMetric hands it to the sliders so their detail text can
     * convert meters.
     */
    public static float getUnitFactor(boolean isMetric) {
        return isMetric ? 1.0f : 3.28f;
    }

    public static String getDistanceUnit(boolean isMetric, @NonNull Context context) {
        return context.getString(isMetric ? R.string.unit_m : R.string.unit_ft);
    }

    /**
     * Order matters: views are looked up first, the stored unit is read before setLayoutParams can
     * call setMetric with it, and ranges are set before applyConfig, which clamps against minValue
     * and maxValue and reads defaultValue.
     */
    private void initView(@NonNull Context ctx) {
        context = ctx;
        View view = LayoutInflater.from(ctx).inflate(R.layout.lx_lxflysetview, this, true);

        mainView = view.findViewById(R.id.lxFlySetViewMainView);

        valueText = view.findViewById(R.id.lxFlySetViewValueText);
        // Hidden until a slider drag shows the live value.
        valueText.setVisibility(GONE);
        ctrlView = view.findViewById(R.id.lxFlySetViewCtrlView);

        droneBtn = view.findViewById(R.id.lxFlySetViewDroneBtn);
        checkBtn = view.findViewById(R.id.lxFlySetViewCheckBtn);

        droneScrollView = view.findViewById(R.id.lxFlySetViewDroneScrolV);
        droneView = view.findViewById(R.id.lxFlySetViewDroneView);
        checkView = view.findViewById(R.id.lxFlySetViewCheckView);

        unitText   = view.findViewById(R.id.lxFlySetViewAppUnit);
        metricText  = view.findViewById(R.id.lxFlySetViewMetricText);
        britishText  = view.findViewById(R.id.lxFlySetViewBritishText);

        lineView    = view.findViewById(R.id.lxFlySetViewLineView);
        noviceText  = view.findViewById(R.id.lxFlySetViewNoviceText);
        noviceTip   = view.findViewById(R.id.lxFlySetViewNoviceTip);
        noviceBtn   = view.findViewById(R.id.lxFlySetViewNoviceBtn);

        // 自定义空img按钮使用 updateState 来设置开、关状态图标
        noviceBtn.updateState(false, R.mipmap.set_off_0,R.mipmap.set_on_0);

        altitudeSlider = view.findViewById(R.id.lxFlySetViewAltitudeSl);
        altitudeSlider.showRightText(context.getString(R.string.configure_DefaultTx));

        distanceSlider = view.findViewById(R.id.lxFlySetViewDistanceSl);
        distanceSlider.showRightText(context.getString(R.string.configure_DefaultTx));

        radiusSlider = view.findViewById(R.id.lxFlySetViewRadiusSl);
        radiusSlider.showRightText(context.getString(R.string.configure_DefaultTx));

        returnSlider = view.findViewById(R.id.lxFlySetViewReturnHSl);
        returnSlider.showRightText(context.getString(R.string.configure_DefaultTx));

        tipText = view.findViewById(R.id.lxFlySetViewTipText);

        gpsView = view.findViewById(R.id.lxFlySetViewGpsView);
        gpsLine = view.findViewById(R.id.lxFlySetViewGpsLine);

        gpsText = view.findViewById(R.id.lxFlySetViewGpsText);
        gpsTip = view.findViewById(R.id.lxFlySetViewGpsTip);
        gpsBtn = view.findViewById(R.id.lxFlySetViewGpsBtn);
        gpsBtn.updateState(false, R.mipmap.set_off_0,R.mipmap.set_on_0);

        ctrlModeView = view.findViewById(R.id.lxFlySetViewCtrlModeView);
        ctrlModeLine = view.findViewById(R.id.lxFlySetViewCtrlModeLine);

        ctrlModeText = view.findViewById(R.id.lxFlySetViewCtrlModeText);
        ctrlMode2 = view.findViewById(R.id.lxFlySetViewCtrlMode2);
        ctrlMode1 = view.findViewById(R.id.lxFlySetViewCtrlMode1);

        int onColor = (-13026758);
        int offColor = (-11826454);
        ctrlMode2.setColors(onColor,offColor);
        ctrlMode1.setColors(onColor,offColor);
        // A tap only asks the host. The selection is not changed here, because only setCtrlMode
        // updates the two mode views.
        ctrlMode1.listener = new com.velneRia.lxCtrlModeView.ModeCallback() {
            @Override
            public void onTap(lxCtrlModeView view) {
                String msg = "RcModeBt1: " + (listener != null && listener.onRcModeButton(lxFlySetView.this, false));
            }
        };
        ctrlMode2.listener = new com.velneRia.lxCtrlModeView.ModeCallback() {
            @Override
            public void onTap(lxCtrlModeView view) {
                String msg = "RcModeBt2: " + (listener != null && listener.onRcModeButton(lxFlySetView.this, true));
            }
        };
        ctrlMode1.setImageFit(true);
        ctrlMode2.setImageFit(true);
        ctrlMode1.setTitleAndIcon(R.mipmap.ctrl_mode1,context.getString(R.string.lxCtrlSetView_mode1));
        ctrlMode2.setTitleAndIcon(R.mipmap.ctrl_mode2,context.getString(R.string.lxCtrlSetView_mode2));

        // Reads the stored control mode with key eCtrlModeKey and passes 2 as the default
        // argument, then casts the result to Integer.
        setCtrlMode((Integer) Prefs.get(context, "eCtrlModeKey", 2));

        // Only the distance slider can go past maxValue. getDistanceValue turns that into 0, and
        // onSliderAction shows it as ∞.
        distanceSlider.scaled = true;
        distanceSlider.setMaxLineVisible(true);

        altitudeSlider.setRtextScl(0.21f);
        distanceSlider.setRtextScl(0.21f);
        distanceSlider.setLge(true);
        radiusSlider.setRtextScl(0.21f);
        returnSlider.setRtextScl(0.21f);

        geoCheckView = view.findViewById(R.id.lxFlySetViewGeoCheckView);
        gyoCheckView = view.findViewById(R.id.lxFlySetViewGyoCheckView);

        geoCheckView.update(context.getString(R.string.lxFlySetView_ceoTitx),  R.mipmap.chk_ceo_1, context.getString(R.string.lxFlySetView_ceoTipx1),   context.getString(R.string.lxFlySetView_chkbtn), (-10066330));
        gyoCheckView.update(context.getString(R.string.lxFlySetView_gyoTitx),  R.mipmap.chk_gyo, context.getString(R.string.lxFlySetView_gyoTipx),    context.getString(R.string.lxFlySetView_chkbtn), (-65536));

        // Both check views report to onButtonClick, which tells them apart by reference.
        geoCheckView.listener = this;
        gyoCheckView.listener = this;
        gyoCheckView.setVisibility(GONE);

        droneBtn.setTextAndColors(context.getString(R.string.lxFlySetView_Security), (-10066330),0xFFFFFFFF);
        checkBtn.setTextAndColors(context.getString(R.string.lxFlySetView_Sensors), (-10066330),0xFFFFFFFF);

        valueText.setText("");
        unitText.setText(context.getString(R.string.configure_Unit));
        metricText.setText(context.getString(R.string.configure_Metric));
        britishText.setText(context.getString(R.string.configure_British));

        // Kept for later writes in setMetric when the user taps a unit.
        prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        metric = prefs.getBoolean( UNIT_KEY, true);
        // Ranges are in meters: altitude 15–120, distance 15–500, radius 5–50, return height
        // 15–50.
        altitudeSlider.setRange(15.0f, 120.0f, 15.0f);
        distanceSlider.setRange(15.0f, 500.0f, 15.0f);
        radiusSlider.setRange(5.0f, 50.0f, 5.0f);
        returnSlider.setRange(15.0f, 50.0f, 15.0f);


        radiusSlider.setTag(new SliderTag(SliderKind.Radius));
        returnSlider.setTag(new SliderTag(SliderKind.ReturnH));

        // Applies the initial tab before the clicks are bound.
        setMode(mode);

        bindClicks();

        altitudeSlider.listener = this;
        distanceSlider.listener = this;
        radiusSlider.listener = this;
        returnSlider.listener = this;

        // Fills every slider with its default, sets the baselines, hides the control-mode and GPS
        // sections and infers novice mode, so the panel is consistent before any host data
        // arrives.
        applyConfig(null, false);
    }

    /**
     * Swaps the visibility of the two tab bodies, which occupy the same frame, and shows the
     * bottom tip only on the Drone tab.
     */
    private void setMode(Mode m) {
        mode = m;
        droneBtn.setSel(mode == Mode.Drone);
        checkBtn.setSel(mode == Mode.Check);

        droneScrollView.setVisibility((mode == Mode.Drone) ? VISIBLE : GONE);
        checkView.setVisibility((mode == Mode.Check) ? VISIBLE : GONE);

        tipText.setVisibility((mode == Mode.Drone) ? VISIBLE : GONE);
    }

    private void bindClicks() {
        // A tap that reaches the background closes the panel. The values are logged before the
        // host is told whether anything changed, and the host decides whether to upload.
        mainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                Logger.log(TAG, "设置 设置: 半径:%-4d 距离:%-4d 高度:%-4d 返航:%-4d  新手:%d  围栏关:%d   Zero:%d",
                        (int)radiusSlider.currentValue, (int)distanceSlider.currentValue, (int)altitudeSlider.currentValue, (int)returnSlider.currentValue, novice?1:0, isLimitsSynced()?1:0, isManualLimit()?1:0);
                
                if (listener != null) {
                    // 传递参数表示是否有变更
                    listener.onSaveRequest(lxFlySetView.this, hasUnsavedChanges());
                }
            }
        });

        ctrlView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截点击，避免落到主背景上关闭界面
            }
        });

        // Toggles against the button's current selection, not against the novice field.
        noviceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setNoviceMode(!noviceBtn.getSel());
            }
        });

        gpsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击只发送命令，不做 UI 本地猜测
                boolean isOpenEnable = !gpsBtn.getSel();
                // The button is not flipped here. Its state changes only when the host later calls
                // setGpsState.
                if (listener != null) listener.onGpsToggle(lxFlySetView.this, isOpenEnable);
            }
        });

        droneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(Mode.Drone);
            }
        });

        checkBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(Mode.Check);
            }
        });


        // Only these taps pass doChange true, so only user choices are written to preferences.
        metricText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMetric(true, true);
            }
        });
        britishText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMetric(false, true);
            }
        });

    }

    // 新手模式开：各滑杆恢复默认值；关：距离/高度放开到上限，半径/返航归零
    private void setNoviceMode(boolean isNovice) {
        // Turning novice off marks all four sliders pending, which makes isLimitsSynced true and
        // sets manualLimit. For example, distance goes to getmaxLimtValue, altitude to maxValue
        // (120), and radius and return to 0. Turning novice on disables the sliders and restores
        // their defaults. The novice field itself is untouched, so hasNoviceChanged reports the
        // toggle.
        noviceBtn.setSel(isNovice);
        setSlidersEnable(!isNovice);
        manualLimit = !isNovice;
        radiusSlider.setValue(isNovice ? radiusSlider.defaultValue : 0);
        radiusSlider.pendingState = !isNovice;
        distanceSlider.setValueLimt(isNovice ? distanceSlider.defaultValue : distanceSlider.getmaxLimtValue());
        distanceSlider.pendingState = !isNovice;
        altitudeSlider.setValue(isNovice ? altitudeSlider.defaultValue : altitudeSlider.maxValue);
        altitudeSlider.pendingState = !isNovice;
        returnSlider.setValue(isNovice ? returnSlider.defaultValue : 0);
        returnSlider.pendingState = !isNovice;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative sizes are the MATCH_PARENT or WRAP_CONTENT constants, which carry no pixel size
        // to lay out from, so layout waits for real dimensions.
        if (params.width < 0 || params.height < 0) return;

        // The panel is sliced into 15 units of height, and ww, two units, is the row height. For
        // example, with height 750: dd = 50, ww = 100, idd ≈ 33.3, lsw ≈ 66.7 and ws ≈
        // 100*1640/190 + 66.7 ≈ 929.8.
        float dd = ((float) params.height) / 15;
        float bdd = (float) params.width;

        float ww = 2*dd;
        float idd = ww/3, lsw = idd * 2;
        float ws = ww * 1640 / 190 + lsw;

        returnSlider.setHidLine(3);
        // Caps the panel at 70% of the parent width plus one inset. With width 1200, 929.8 exceeds
        // 840, so ws becomes about 873.3, and the return slider switches from setHidLine(3) to
        // setHidLine(1).
        if (ws > bdd*0.7f) {
            ws = bdd*0.7f + idd;
            dd = ww / 2;
            returnSlider.setHidLine(1);
        }

        // hsw splits the top row between the two tab buttons. tss is the body height between the
        // tab row and the bottom tip row; with height 750 it is 750 − 100 − 50 = 600. left
        // right-aligns the panel.
        float hsw = ws/2, tss = params.height-ww-dd;
        float vw = dd*2;
        float left = bdd-ws;
        float bottom = params.height-dd;
        // Puts the live value bubble just left of the panel, halfway down.
        LxUtil.setFrameLayoutMargins (left - 1.2f*vw,  bottom/2, vw,dd, valueText);
        LxUtil.setRoundedBackground(-15066598, 2, 0xFFFFFFFF, 0.15f*dd, valueText);
        LxUtil.setFrameLayoutMargins (left + 1,  0, ws,params.height, ctrlView);

        // Both tab bodies share one frame below the tab row, so setMode only has to swap
        // visibility.
        LxUtil.setFrameLayoutMargins (0, ww, ws,tss, droneScrollView);
        LxUtil.setFrameLayoutMargins (0, ww, ws,tss,checkView);

        LxUtil.setFrameLayoutMargins (0, 0, hsw,ww, droneBtn);
        LxUtil.setFrameLayoutMargins (hsw, 0, hsw,ww, checkBtn);

        // cw is the content width inside an idd inset on both sides. wdd is the unit-button
        // height, and each unit button is at most four wdd wide.
        float cw = ws - lsw;
        float wdd = 125*ww/190;

        float mtw = Math.min(wdd*4, 430*ws/1640*0.8f);

        // setMetric reads this when it builds the unit-button corners, which is why setMetric is
        // called again further down, after this value is set.
        cornerRadius = wdd * 0.2f; // 统一角度

        LxUtil.setFrameLayoutMargins (idd, bottom, cw, dd, tipText);

        float valueSize = dd*0.5f;
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);

        LxUtil.setFrameLayoutMargins (idd, 0, ws/3, ww, unitText);

        float mtr = ws - idd;
        // Centres the unit buttons vertically within the top row.
        float mty = (ww-wdd)/2 + 0;
        LxUtil.setFrameLayoutMargins (mtr-mtw*2, mty, mtw, wdd, metricText);
        LxUtil.setFrameLayoutMargins (mtr-mtw, mty, mtw, wdd, britishText);

        float db = ww + 0;
        LxUtil.setFrameLayoutMargins (idd, db, cw, 1, lineView);

        // Each toggle row is split into a title column sw1, a tip column dew and a square ww
        // switch, so the three widths add up to cw minus one inset.
        float sw1 = 310*cw/1640;
        float dew = cw - sw1 - ww - idd;

        LxUtil.setFrameLayoutMargins (idd, db, sw1, ww, noviceText);
        LxUtil.setFrameLayoutMargins (idd+sw1, db, dew, ww, noviceTip);
        LxUtil.setFrameLayoutMargins (idd+sw1+dew, db, ww, ww, noviceBtn);
        // 逐行下移
        db = db + ww;
        // Each row is ww tall and starts where the previous one ended: novice, radius, distance,
        // altitude, return height, then GPS.
        LxUtil.setFrameLayoutMargins (idd, db, cw, ww, radiusSlider);
        db = db + ww;
        LxUtil.setFrameLayoutMargins (idd, db, cw, ww, distanceSlider);
        db = db + ww;
        LxUtil.setFrameLayoutMargins (idd, db, cw, ww, altitudeSlider);
        db = db + ww;
        LxUtil.setFrameLayoutMargins (idd, db, cw, ww, returnSlider);
        db = db + ww;
        LxUtil.setFrameLayoutMargins (idd, db, cw, ww, gpsView);
        // The GPS children are positioned inside gpsView, so their offsets start at 0.
        LxUtil.setFrameLayoutMargins (0, 0, cw, 1, gpsLine);
        LxUtil.setFrameLayoutMargins (0, 0, sw1, ww, gpsText);
        LxUtil.setFrameLayoutMargins (sw1+0, 0, dew, ww, gpsTip);
        LxUtil.setFrameLayoutMargins (sw1+0+dew, 0, ww, ww, gpsBtn);

        // The control-mode block starts one row below GPS and is four rows tall. Each tile is 70%
        // of half the content width, centred in its half, with mode 2 on the left and mode 1 on
        // the right.
        float hcw = 0.5f*cw;
        float ctw = hcw * 0.7f;
        float cth = 0.64f * ctw;

        LxUtil.setFrameLayoutMargins (idd, db+ww, cw, ww*4, ctrlModeView);
        LxUtil.setFrameLayoutMargins (0, 0, cw, 1, ctrlModeLine);
        LxUtil.setFrameLayoutMargins (0, 0, cw, ww, ctrlModeText);
        float ctx = (hcw-ctw)/2;
        LxUtil.setFrameLayoutMargins (ctx, ww, ctw, cth, ctrlMode2);
        LxUtil.setFrameLayoutMargins (hcw+ctx, ww, ctw, cth, ctrlMode1);

        LxUtil.setFrameLayoutMargins ((ws-ws)/2, idd, ws, (tss-idd)*0.94f, geoCheckView);

        // Reapplies the unit backgrounds with the new corner radius; doChange is false, so
        // preferences are not written.
        setMetric(metric, false);

        // Text sizes are in pixels and scale with the row height, so fonts follow the panel size
        // and not the device density.
        float titleSize = 0.25f*ww;
        float tipSize = ww*0.2f;
        unitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        metricText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipSize);
        britishText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipSize);

        noviceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        noviceTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipSize);

        gpsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        gpsTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipSize);

        ctrlModeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);

        int pad = (int) idd;
        noviceTip.setPadding(pad, 0, 0, 0);
        gpsTip.setPadding(pad, 0, 0, 0);
        unitText.setPadding(0, 0, 0, 0);
        metricText.setPadding(0, 0, 0, 0);
        britishText.setPadding(0, 0, 0, 0);

        styleCtrlModeText();
    }

    private float cornerRadius = 10;

    private boolean metric = false;

    public boolean getIsMetric(){
        return metric;
    }

    /**
     * Stores the unit, recolours the two unit buttons with their corner arrays nonzero at
     * complementary positions, and re-renders every slider's label with the unit factor and
     * suffix. It writes the unit to preferences only when doChange is true.
     */
    private void setMetric(boolean isMetric, boolean doChange) {
        metric = isMetric;
        float mr = cornerRadius;

        float[] selRadii = new float[]{mr, mr, 0, 0, 0, 0, mr, mr};
        float[] dselRadii = new float[]{0, 0, mr, mr, mr, mr, 0, 0};

        LxUtil.setRoundedBackgroundRadii(isMetric ? -11826454 : -12566464, 0, 0, selRadii, metricText);
        LxUtil.setRoundedBackgroundRadii(isMetric ? -12566464 : -11826454, 0, 0, dselRadii, britishText);

        float unit = getUnitFactor(isMetric);
        String defTx = context.getString(R.string.configure_DefaultTx);
        String ustr = getUnitSuffix(isMetric);
        altitudeSlider.setDetailText(unit, context.getString(R.string.configure_AltitudeTx), defTx, ustr);
        distanceSlider.setDetailTextMin(unit, context.getString(R.string.configure_DistanceTx), defTx, ustr);
        radiusSlider.setDetailText(unit, context.getString(R.string.configure_RadiusTx), defTx, ustr);
        returnSlider.setDetailText(unit, context.getString(R.string.configure_ReturnTx), defTx, ustr);

        if (doChange) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(UNIT_KEY, metric);
            // commit writes synchronously on the calling thread.
            boolean isOk = editor.commit();
            String msg = "onSetUnitSel: " + (isOk ? "成功" : "失败") + " : " + metric;
        }
    }

    // 标题中从 "(" 开始的部分用小号灰色字显示
    private void styleCtrlModeText() {
        // Requires the title to contain "("; otherwise indexOf returns -1 and setSpan throws.
        // AbsoluteSizeSpan(25) is in pixels, so that part does not scale with the layout.
        String str = context.getString(R.string.FlySetRcCtrlModeTiele);
        Spannable sp = new SpannableStringBuilder(str);
        sp.setSpan(new AbsoluteSizeSpan(25), str.indexOf("("), str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(0xFF666666), str.indexOf("("), str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ctrlModeText.setText(sp);
    }

    //判定设置是否有改动
    public boolean hasUnsavedChanges() {
        Logger.log(TAG, "设置 检测 {围栏:%d D:%d A:%d H:%d  半径:%d R:%d  开关:%d  滑动:D:%d A:%d H:%d R:%d} 新手:%d  围栏关:%d",
                hasRangeChanges()?1:0, distanceSlider.pendingState?1:0, altitudeSlider.pendingState?1:0, returnSlider.pendingState?1:0, hasRadiusChanged()?1:0, radiusSlider.pendingState?1:0, hasNoviceChanged()?1:0, distanceSlider.isStateChanged()?1:0, altitudeSlider.isStateChanged()?1:0, returnSlider.isStateChanged()?1:0, radiusSlider.isStateChanged()?1:0, noviceBtn.getSel()?1:0, isLimitsSynced()?1:0);
        // Logs every factor, then reports a change if the range, the radius or the novice toggle
        // differs from what was last loaded.
        return hasRangeChanges() || hasRadiusChanged() || hasNoviceChanged();
    }

    public boolean isCheckMode() {
        return mode == Mode.Check;
    }

    public boolean isLimitsSynced() {
       // True only when both distance and altitude are pending, which happens after novice mode is
       // switched off or when applyConfig found both at their maximum.
       return distanceSlider.pendingState && altitudeSlider.pendingState;
    }

    public boolean isNoviceOn() {
        return noviceBtn.getSel();
    }

    public void setGeoCheckStatus(int status) {
        // Status 2 selects the second compass icon and tip; any other value shows the first.
        geoCheckView.setIconAndTip(status == 2 ? R.mipmap.chk_ceo_2:R.mipmap.chk_ceo_1,
                context.getString(status == 2 ? R.string.lxFlySetView_ceoTipx2:R.string.lxFlySetView_ceoTipx1));
    }

    /**
     * clear: true 时显示控制模式与 GPS 区域
     */
    public void applyConfig(DroneCommandCodec.FlightStatus config, boolean clear) {

        // A null config falls back to each slider's default.
        int rd = (int)(config == null ? radiusSlider.defaultValue  : config.getCircleRadius());
        int dc = (int)(config == null ? distanceSlider.defaultValue : config.getFenceDistance());
        int da = (int)(config == null ? altitudeSlider.defaultValue: config.getFenceAltitude());
        int rh = (int)(config ==  null? returnSlider.defaultValue  : config.getReturnAltitude());

        // 超出范围时距离取上限，高度取最大值
        if (dc < (int)distanceSlider.minValue || dc > (int)distanceSlider.maxValue) dc = (int)(distanceSlider.getmaxLimtValue());
        if (da < (int)altitudeSlider.minValue || da >= (int)altitudeSlider.maxValue) da = (int)(altitudeSlider.maxValue);

        // Pending marks values at their extremes: radius ≤ 5, distance at its maximum limit,
        // altitude at maxValue and return height ≤ 15.
        radiusSlider.setValue(rd);
        radiusSlider.setPendingState(rd <= 5);

        distanceSlider.setValueLimt(dc);
        distanceSlider.setPendingState(dc == (int)(distanceSlider.getmaxLimtValue()));

        altitudeSlider.setValue(da);
        altitudeSlider.setPendingState(da == (int)(altitudeSlider.maxValue));

        returnSlider.setValue(rh);
        returnSlider.setPendingState(rh <= 15);

        // Must be set before setSlidersEnable below, because the return slider is enabled only
        // when this flag is true.
        returnSlider.fixedFlag = (config != null && config.isExtendedFrame());

        savedRadius = (int)radiusSlider.currentValue;
        // Goes through getDistanceValue so a value beyond maxValue is stored as 0, the same form
        // hasRangeChanges compares.
        savedDistance = getDistanceValue(false);
        savedAltitude = (int)altitudeSlider.currentValue;
        savedReturnH = (int)returnSlider.currentValue;

        // Novice mode is inferred only when the limits are not both at maximum and every slider
        // sits at its default.
        novice = (!isLimitsSynced()) && radiusSlider.isDefault() && distanceSlider.isDefault() && altitudeSlider.isDefault() && returnSlider.isDefault();
        noviceBtn.setSel(novice);
        setSlidersEnable(!novice);
        setLimtHBtnEnable(!novice);

        // clear true shows the control-mode and GPS sections; false hides them.
        ctrlModeView.setVisibility(clear ? VISIBLE:GONE);
        gpsView.setVisibility(clear ? VISIBLE:GONE);

        applyLimitFlag((config != null) && config.isGroundMode());

        // A null config puts GPS in the -1 state, which disables the button.
        setGpsState(config == null ?-1:config.getGpsLevel());

        Logger.e(TAG,"设置 同步: 半径:%-4d 距离:%-4d 高度:%-4d 返航:%-4d  新手:%d  围栏关:%d",rd,dc,da,rh,novice?1:0, isLimitsSynced()?1:0);

    }

    /**
     * 与 applyConfig 类似，距离/高度不做范围校正，2000 按 0 处理。
     */
    public void applyConfigLite(DroneCommandCodec.FlightStatus config, boolean clear) {

        int rd = (int)(config == null ? radiusSlider.defaultValue  : config.getCircleRadius());
        int dc = (int)(config == null ? distanceSlider.defaultValue : config.getFenceDistance());
        int da = (int)(config == null ? altitudeSlider.defaultValue: config.getFenceAltitude());
        int rh = (int)(config == null ?  returnSlider.defaultValue  : config.getReturnAltitude());

        // 距离和高度为 2000 时按 0 处理
        if (dc == 2000) dc = 0;
        if (da == 2000) da = 0;

        radiusSlider.setValue(rd);
        radiusSlider.setPendingState(rd <= 5);

        distanceSlider.setValue(dc);
        distanceSlider.setPendingState(dc == 0);

        altitudeSlider.setValue(da);
        altitudeSlider.setPendingState(da == 0);

        returnSlider.setValue(rh);
        returnSlider.setPendingState(rh <= 15);

        returnSlider.fixedFlag = (config != null && config.isExtendedFrame());

        savedRadius = (int)radiusSlider.currentValue;
        // Baselines here take the slider values directly, not through getDistanceValue.
        savedDistance = (int)distanceSlider.currentValue;
        savedAltitude = (int)altitudeSlider.currentValue;
        savedReturnH = (int)returnSlider.currentValue;

        // 以当前参数推断新手态
        novice = (!isLimitsSynced()) && radiusSlider.isDefault() && distanceSlider.isDefault() && altitudeSlider.isDefault() && returnSlider.isDefault();
        noviceBtn.setSel(novice);
        setSlidersEnable(!novice);

        ctrlModeView.setVisibility(clear ? VISIBLE:GONE);
        gpsView.setVisibility(clear ? VISIBLE:GONE);

        applyLimitFlag((config != null) && config.isGroundMode());

        setGpsState(config == null ?-1:config.getGpsLevel());

        Logger.e(TAG,"设置 同步: 半径:%-4d 距离:%-4d 高度:%-4d 返航:%-4d  新手:%d  围栏关:%d",rd,dc,da,rh,novice?1:0, isLimitsSynced()?1:0);

    }

    /**
     * Loads the config first so the panel never appears with stale values.
     */
    public void applyConfigAndShow(DroneCommandCodec.FlightStatus config, boolean clear) {
        applyConfig(config,clear);
        setVisibility(VISIBLE);
    }

    private static final String DIST_UNIT_FT = "ft";
    private static final String DIST_UNIT_M = "m";
    public boolean isLimitDisabled() { return false; }
    public boolean isAltitudeUnlimited() { return false; }

    public void applyLimitFlag(boolean disabled) {}

    /**
     * The return slider is enabled only when fixedFlag is set as well.
     */
    private void setSlidersEnable(boolean enabled) {
        radiusSlider.setEnable(enabled);
        distanceSlider.setEnable(enabled);
        altitudeSlider.setEnable(enabled);
        returnSlider.setEnable(returnSlider.fixedFlag && enabled);
    }

    private void setLimtHBtnEnable(boolean enabled) {}

    /** The check page is on screen. */
    public boolean isCalibShowing() {
        // True only while this view and its Check tab are both visible.
        return getVisibility() == VISIBLE && checkView.getVisibility() == VISIBLE;
    }

    /** Compass calibration: step 1 horizontal, step 2 vertical, 0 done. */
    public void setCalibStep(int step) {
        geoCheckView.update(context.getString(R.string.lxFlySetView_ceoTitx), step == 2 ? R.mipmap.chk_ceo_2 : R.mipmap.chk_ceo_1,
                context.getString(step == 2 ? R.string.lxFlySetView_ceoTipx2 : R.string.lxFlySetView_ceoTipx1),
                context.getString(R.string.lxFlySetView_chkbtn), (-10066330));
        // The check button is enabled only at step 0, so a new calibration cannot start mid-run.
        geoCheckView.setEnableBtn(step == 0);
    }

    public void setGpsState(int gpsState) {
        // A repeated state is ignored. Values other than 1, 0 and -1 are stored but leave the
        // button unchanged.
        if (gpsBtn == null || this.gpsState == gpsState) return;

        this.gpsState = gpsState;
        // 1 is on and enabled, 0 is off and enabled, and -1 is off and disabled.
        switch (gpsState) {
            case 1:
                gpsBtn.setSel(true);
                setGpsBtnEnable(true);

                break;
            case 0:
                gpsBtn.setSel(false);
                setGpsBtnEnable(true);

                break;
            case -1:
                gpsBtn.setSel(false);
                setGpsBtnEnable(false);

                break;
        }
    }

    private void setGpsBtnEnable(boolean enable) {
        // Returns early when the enable state already matches. When disabled, the whole GPS row
        // fades to 0.3 alpha while the button's own alpha stays 1.
        if (gpsBtn == null || enable == gpsBtn.getIsEnable()) return;
        gpsBtn.setEnable(enable);
        gpsBtn.setAlpha(1.0f);
        gpsView.setAlpha(enable ? 1.0f : 0.3f);
    }

    public void setCtrlMode(int mode) { // 1 2
        if(ctrlMode != mode){
            ctrlMode = mode;
            // Any value other than 2 selects mode 1.
            ctrlMode1.setSel(mode != 2);
            ctrlMode2.setSel(mode == 2);
        }
    }

    public enum Mode {Drone, Check}

    public enum SliderKind { Null, Radius, ReturnH, HelpLog }

    @Override
    public void onSliderAction(lxTBSlider slider, com.almeDor.lxTBSlider.SliderAction action) {
        // LBtn actions change nothing and leave the value bubble as it was.
        if (slider == null) return;

        if (action == com.almeDor.lxTBSlider.SliderAction.LBtn) {
            return;
        }

        // Keeps return height ≤ altitude and radius ≤ distance. For example, dragging altitude to
        // 30 while return height is 50 pulls return height down to 30.
        if (slider == altitudeSlider || slider == returnSlider) {
            if(altitudeSlider.currentValue < returnSlider.currentValue)
                returnSlider.setValue(altitudeSlider.currentValue);
        }else if (slider == distanceSlider || slider == radiusSlider) {
            if(distanceSlider.currentValue < radiusSlider.currentValue)
                radiusSlider.setValue(distanceSlider.currentValue);
        }

        // 手势操作过的滑杆清除待定状态
        if (action == com.almeDor.lxTBSlider.SliderAction.TDown || action == com.almeDor.lxTBSlider.SliderAction.TMove || action == com.almeDor.lxTBSlider.SliderAction.TUp ||
            action == com.almeDor.lxTBSlider.SliderAction.ReDef) {
            slider.pendingState = false;
            manualLimit = false;
        }

        // The bubble shows the value in display units while the finger is down and hides on
        // release. Distance beyond maxValue shows ∞.
        if ((action == com.almeDor.lxTBSlider.SliderAction.TDown || action == com.almeDor.lxTBSlider.SliderAction.TMove || action == com.almeDor.lxTBSlider.SliderAction.TUp)) {
            float val = toDisplayUnit(metric,slider.currentValue);
            // Locale.ENGLISH keeps ASCII digits whatever the device locale.
            String tx = String.format(Locale.ENGLISH, "%d", (int) val);
            if (slider==distanceSlider && slider.currentValue > distanceSlider.maxValue) tx = "∞";
            valueText.setText(tx);
            valueText.setVisibility(action == com.almeDor.lxTBSlider.SliderAction.TUp ? GONE : VISIBLE);
        } else {
            valueText.setVisibility(GONE);
        }
    }

    @Override
    public void onButtonClick(lxCheckSensor view) {
        if (view == geoCheckView) {
            long now = System.currentTimeMillis();
            // Uses the delay the host returned last time. For example, if it returned 3000, a
            // second tap 1000 ms later is ignored; with 0, every tap passes.
            if (listener == null || now - lastGeoCheckTime < geoCheckDelay) return;
            geoCheckDelay = listener.onGeoCheck(this, 0);
            lastGeoCheckTime = now;
        } else if (view == gyoCheckView) {
            // Gyro checks are not throttled, and their return value is ignored.
            if (listener != null) listener.onGeoCheck(this, 1);
        }
    }


    // 判断围栏值是否与上次保存的配置不同
    public boolean hasRangeChanges() {
        // In novice mode the values are never reported as changed, even if they differ from the
        // baseline.
        if (noviceBtn.getSel()) return false; // 新手模式下不比较
        return getAltitudeValue(false) != savedAltitude
                || getDistanceValue(false) != savedDistance
                || getReturnValue(false) != savedReturnH;
    }

    // 判断新手模式是否与上次保存的配置不同
    public boolean hasNoviceChanged() {
        // Compares the novice state inferred at load with the button's current selection.
        return novice != noviceBtn.getSel();
    }

    public boolean hasRadiusChanged() {
        if (noviceBtn.getSel()) return false; // 新手模式下不比较
        return getRadiusValue(false) != savedRadius;
    }

    public boolean isManualLimit() { return manualLimit; }

    public boolean isAnySliderActive() {
        // Radius is not included.
        return distanceSlider.isStateChanged() || altitudeSlider.isStateChanged() || returnSlider.isStateChanged();
    }

    /**
     * 高度值 (m)
     * @param isDefault true 时返回默认值
     */
    public int getAltitudeValue(boolean isDefault) {
        // With isDefault false it returns the current slider value, truncated to int.
        return (int) (isDefault ? altitudeSlider.defaultValue : (isAltitudeUnlimited() ? 65535 : altitudeSlider.currentValue));
    }

    /**
     * 最大距离 (m)
     * @param isDefault true 时返回默认值
     */
    public int getDistanceValue(boolean isDefault) {
        // For example, a currentValue of 520 with maxValue 500 returns 0, which stands for
        // unlimited.
        float value = isDefault ?  distanceSlider.defaultValue : (
                distanceSlider.currentValue > distanceSlider.maxValue ? 0 : distanceSlider.currentValue); // 超出最大值视为无限，取 0
        return (int) value;
    }

    public int getRadiusValue(boolean isDefault) {
        return (int) (isDefault ? radiusSlider.defaultValue : radiusSlider.currentValue);
    }

    public int getReturnValue(boolean isDefault) {
        return (int) (isDefault ? returnSlider.defaultValue : returnSlider.currentValue);
    }

}

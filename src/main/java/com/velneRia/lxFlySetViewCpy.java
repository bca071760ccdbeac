/*
 * Builds a flight-settings panel with two tabs. The first tab holds safety limits: a unit choice,
 * a novice switch, four sliders for radius, distance, altitude and return height, a GPS switch and
 * a control-mode picker. The second tab is a sensor-check page. The host pushes drone state in
 * through syncFromState or showWithState, which fills the sliders, stores their values as a
 * baseline and works out whether novice mode is on. Edits stay local until a tap on the backdrop
 * hides the panel and reports through Callback whether anything differs from that baseline. This
 * class changes the GPS switch and mode selection only in updateGpsState and setCtrlMode, and all
 * pixel geometry and unit texts are set in setLayoutParams.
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
 * Implements three listener interfaces so the sliders, the sensor-check widgets and the
 * flight-record adapter can report back to this one object; initView registers it on the sliders
 * and on both check widgets.
 */
public class lxFlySetViewCpy extends FrameLayout implements com.almeDor.lxTBSlider.OnSliderActionListener, FlyRecordAdapter.OnAptBtnClickListener, com.velneRia.lxCheckSensor.ButtonClickListener{


    /**
     * Also used as the SharedPreferences file name for the unit setting, both in initView and in
     * loadIsMetric, so renaming it loses the saved choice.
     */
    private static final String TAG = "lxConfigureView";
    /**
     * Boolean key in that file; true means metric, and both readers default to metric when the key
     * is absent.
     */
    private static final String UNIT_KEY = "eUnitKey";

    /**
     * Selects what setMode shows: Drone shows the scrollable limits page plus the bottom tip,
     * Check shows the sensor page.
     */
    public enum Mode{
        Drone,            //安全模式
        Check,            //传感器检查

    }

    /**
     * Kinds stored in the Tag objects that initView attaches to the radius and return-height
     * sliders through View.setTag.
     */
    public enum TagKind{
        Null,
        Radius,
        ReturnH,        //返航高度

        HelpLog,
    }

    //定义标签类
    public static class Tag {

        public  TagKind kind = TagKind.Null;

        public Tag(TagKind kd){
            kind = kd;
        }

    }
    //**************************************************************************************************************************
    public interface Callback {

        //设置当前就提交了
        void onSettingsConfirmed(lxFlySetViewCpy cview, boolean changed);

    //  GPS 开关
        void onGpsToggled(lxFlySetViewCpy cview, boolean on);
        //检查检测功能
        long onSensorCheck(lxFlySetViewCpy cview, int kind); // tag = 1 陀螺仪   0 CGPS
    //  返回 遥控器模式是否可用
        boolean isCtrlModeAllowed(lxFlySetViewCpy cview, boolean last);
    }

    /**
     * Opened in initView on the TAG file; applyUnitSetting writes the unit choice through it.
     */
    private SharedPreferences prefs = null;

    /**
     * Each slider's currentValue is read back as a truncated int by the getters; syncFromState,
     * applyNoviceMode and onSliderAction write them.
     */
    private lxTBSlider altitudeSlider,distanceSlider,radiusSlider,returnSlider;   //滑块可以拖动
    private lxImgBtn    gpsBtn;
    private lxImgBtn    noviceBtn;

    /**
     * Starts on the safety tab; initView applies it with setMode before any click can change it.
     */
    private Mode mode = Mode.Drone;
    private Context        context = null;

    /**
     * Root of the inflated layout; a tap on it outside the panel closes the whole view.
     */
    private FrameLayout     mainView = null;

    /**
     * Right-hand panel that holds both tabs; its empty click listener keeps taps inside it from
     * reaching mainView, which would otherwise hide the view.
     */
    private FrameLayout     ctrlView = null;
    /**
     * Floating readout shown left of the panel while a slider is dragged; onSliderAction fills and
     * hides it.
     */
    private TextView valueText;
    private TextView        appUnit;
    private TextView        metricText;             //公
    private TextView        britishText;             //英
    private lxLineBtn droneBtn,checkBtn;        // 安全设置   传感器检测
    private ScrollView droneScroll = null;                 //无人机界面
    private FrameLayout droneView,checkView,lineView;            // 无人机的界面

    private TextView noviceText,noviceTip;
    private TextView tipText;

    // 自己的 控制变量
    private boolean noviceActive = false;
    /**
     * Baseline slider values captured at the end of syncFromState; hasSliderChanges and
     * hasRadiusChanged compare the live sliders against them, and noviceActive above is the
     * matching novice baseline.
     */
    private int altitudeValue = 0,distanceValue  =0,returnValue = 0,radiusValue  =0;

    /**
     * gyoCheck starts hidden in initView; clicks on either widget go to onButtonClick.
     */
    private lxCheckSensor geoCheck,gyoCheck ;       //检查 组件

    //GPS 设置
    private FrameLayout gpsView,gpsLine;
    private TextView gpsText,gpsTip;

    //控制模组式 设置
    private FrameLayout ctrlModeView,ctrlModeLine;
    private TextView ctrlModeText;
    /**
     * ctrlMode2 is selected for mode value 2 and ctrlMode1 for any other value, as set in
     * setCtrlMode.
     */
    private lxCtrlModeView ctrlMode1,ctrlMode2;


    private LogStore flyLogManager = LogStore.getInstance();   //飞行记录

    /**
     * Host callback; every use checks it for null, so the panel still works without one but then
     * reports nothing.
     */
    public    Callback listener = null;
    /**
     * Cache for setCtrlMode; starting at -1 lets the first call with a real mode apply the
     * selection.
     */
    private int currentCtrlMode = -1;  // 当前的遥控器模式

    //******************************************************************************************************************************

    // 单位状态 true  公制  false 为英制
    private   boolean     isMetric     = false;

    /**
     * 获取速度单位文本
     * @param metric 是否使用公制
     * @param context
     * @return 单位文本 (m/s 或 ft/s)
     */
    public  static    String    getSpeedUnit(boolean metric, @NonNull Context context) {
        // Imperial speed is the feet string with "/s" appended, while metric uses its own resource
        // string.
        return metric
                ? context.getString(R.string.unit_ms)
                : context.getString(R.string.unit_ft) + "/s";
    }

    /**
     * 获取距离单位文本
     * @param metric 是否使用公制
     * @param context
     * @return 单位文本 (m 或 ft)
     */
    public  static    String    getDistanceUnit(boolean metric, @NonNull Context context) {
        return metric
                ? context.getString(R.string.unit_m)
                : context.getString(R.string.unit_ft);
    }

    /**
     * 加载保存的单位设置
     * @param context
     * @return 是否为公制单位
     */
    public  static    boolean   loadIsMetric(@NonNull Context context) {
        // Mode 0 is Context.MODE_PRIVATE; reads the same file and key as initView, so the unit can
        // be known without a view instance.
        SharedPreferences prefs = context.getSharedPreferences(TAG, 0);
        return prefs.getBoolean(UNIT_KEY, true);
    }


    public  static String getUnitSuffix(boolean metric) {
        // Short suffix handed to the sliders' detail text; unlike getDistanceUnit it does not come
        // from resources.
        return metric ? "m" : "ft";
    }

    public  static float getUnitFactor(boolean metric) {
        // Feet per meter, rounded to 3.28; slider values stay in meters and are multiplied by this
        // only for display.
        return metric ? 1.0f : 3.28f;
    }

    public  static float convertToUnit(boolean metric, float value) {
        // Example: convertToUnit(false, 50) gives 164.0, which onSliderAction then truncates to
        // "164".
        return value * getUnitFactor(metric);
    }

    //************************************************************************************************************************************* 所有 //

    public  lxFlySetViewCpy(@NonNull Context context) {
        super(context);
        // All three constructors end in initView, so every child view is bound and configured
        // before the caller can use the object.
        initView(context);
    }

    public  lxFlySetViewCpy(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public  lxFlySetViewCpy(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }



    // get set        get set      get set        get set
    //*********************************************************************************************************************************** getset //

        public boolean getIsMetric(){ return  isMetric; }      //单位设置

        /**
         * 获取当前设置
         * @param def true=获取默认值，false=获取当前值
         */
        public  int getAltitude(boolean def) {
            // The def flag picks the slider's default instead of its live value; the float is
            // truncated toward zero before it is returned.
            float val = def ? altitudeSlider.defaultValue : altitudeSlider.currentValue;
            return (int) val;
        }
        public  int getDistance(boolean def) {
            float val = def ? distanceSlider.defaultValue : distanceSlider.currentValue;
            return (int) val;
        }
        public  int getRadius(boolean def) {
            float val = def ? radiusSlider.defaultValue : radiusSlider.currentValue;
            return (int) val;
        }
        public  int getReturnH(boolean def) {
            float val = def ? returnSlider.defaultValue : returnSlider.currentValue;
            return (int) val;
        }

        //高度 或 距离 或 返航高度 有改变
        public  boolean hasSliderChanges() {
            // While novice mode is on, the sliders hold defaults and are disabled, so they are
            // never counted as changed.
            if(noviceBtn.getSel()) return false;   //只有关闭了 新手模式下 才会有这个判断
            // Radius is left out here and checked by hasRadiusChanged; hasPendingChanges combines
            // both checks.
            return (getAltitude(false)   != altitudeValue) ||
                    (getDistance(false)   != distanceValue) ||
                    (getReturnH(false)   !=  returnValue);
        }
        //高度和距离 都处于标记状态
        public  boolean isAltDistFlagged() {
            // syncFromState raises pendingState when the drone reports 0 or 2000 for these limits,
            // and turning novice mode off raises it on all sliders, so true means both limits are
            // marked off; touching either slider clears its flag.
            return distanceSlider.pendingState && altitudeSlider.pendingState;
        }
        public  boolean isNoviceOn() {
            return noviceBtn.getSel();
        }

        //半径有改变就返回true
        public  boolean hasRadiusChanged() {
            if(noviceBtn.getSel()) return false;   //只有关闭了 新手模式下 才会有这个判断
            return getRadius(false) != radiusValue;
        }

        //当前新手模式与开关状态不一致
        public  boolean isNoviceStale() {
            // True when the switch differs from the noviceActive value stored by the last
            // syncFromState, i.e. novice mode was toggled but not yet confirmed.
            return noviceActive != noviceBtn.getSel();
        }

        //判断当前模式
        public  boolean    isCheckMode() {
            return (mode == Mode.Check);
        }

        // 有一个改变了
        public  boolean hasPendingChanges() {
            // All three checks run into locals before logging, so the log shows every flag even
            // when the first one is already true.
            boolean bSlider = hasSliderChanges();        //有改变的
            boolean bSlider2 = hasRadiusChanged();       //有改变的
            boolean bNovice = isNoviceStale();               //新手模式是否有改变

            // Logs each check, the pending flags of all four sliders, whether each slider was
            // moved, the novice switch and the both-limits-off flag, each as 1 or 0.
            Logger.print(TAG,"设置 检测 {围栏:%d D:%d A:%d H:%d  半径:%d R:%d  开关:%d  滑动:D:%d A:%d H:%d R:%d} 新手:%d  围栏关:%d",
                    bSlider?1:0,distanceSlider.pendingState?1:0,altitudeSlider.pendingState?1:0,returnSlider.pendingState?1:0,
                    bSlider2?1:0,radiusSlider.pendingState?1:0,
                    bNovice?1:0,
                    distanceSlider.isStateChanged()?1:0,altitudeSlider.isStateChanged()?1:0,returnSlider.isStateChanged()?1:0,radiusSlider.isStateChanged()?1:0,noviceBtn.getSel()?1:0,isAltDistFlagged()?1:0);

            return (bSlider  ||bSlider2 ||bNovice);
        }

        //判断是否有滑动了
        public boolean isAnySliderActive() {
            // Asks the sliders whether they were moved, independent of the baseline; radius is not
            // included.
            return (distanceSlider.isStateChanged() || altitudeSlider.isStateChanged() ||  returnSlider.isStateChanged());
        }

        public boolean isSliderLocked() {
            return sliderLocked;
        }

    //**************************************************************************************************************************** 接口 //


    // 自定义的回调函数
    public  void setCallback(Callback callback) {
        // Replaces any earlier callback; passing null stops all reports.
        this.listener = callback;
    }

    public void setCeoCheckState(int state) {
        // State 2 picks the second icon and tip; every other value, including 0, falls back to the
        // first pair, which initView also uses.
        int icoID = (state  == 2) ? R.mipmap.chk_ceo_2 : R.mipmap.chk_ceo_1 ;
        String tipTx = context.getString((state == 2) ? R.string.lxFlySetView_ceoTipx2 : R.string.lxFlySetView_ceoTipx1);
        geoCheck.setIconAndTip( icoID , tipTx);
    }

    /**
     * Needs the sliders bound by initView; with st null every slider takes its default, fixedFlag
     * is cleared and the GPS level passed on is -1.
     */
    public void syncFromState(DroneCommandCodec.FlightStatus st, boolean airmode) {
        // Each reported value is truncated to int before it reaches its slider.
        int radius = st == null ? (int) radiusSlider.defaultValue : (int) st.getSpeedAlt();
        int distance = st == null ? (int) distanceSlider.defaultValue : (int) st.getReturnRaw();
        int altitude = st == null ? (int) altitudeSlider.defaultValue : (int) st.getCircleRaw();
        int returnH = st == null ? (int) returnSlider.defaultValue : (int) st.getGroundSpeed();

        // 2000 is treated as the off value for distance and altitude and becomes 0, which raises
        // the pending flag below; e.g. distance 2000 becomes 0, so distanceSlider is marked
        // pending.
        if(distance == 2000) distance = 0;    //关闭
        if(altitude == 2000)  altitude = 0;

        radiusSlider.setValue(radius);
        // Radius and return height are marked pending at or below 5 and 15, the first values their
        // setRange calls in initView receive; distance and altitude only at 0.
        radiusSlider.setPendingState(radius <= 5);

        distanceSlider.setValue(distance);
        distanceSlider.setPendingState(distance == 0);

        altitudeSlider.setValue(altitude);
        altitudeSlider.setPendingState(altitude == 0);

        returnSlider.setValue(returnH);
        returnSlider.setPendingState(returnH <= 15);

        // The return slider is editable only for an extended frame; setSlidersEnabled ANDs this
        // flag in.
        returnSlider.fixedFlag = st != null && st.isExtendedFrame();


        // Reads back currentValue rather than the raw numbers, so the baseline is whatever the
        // sliders hold after setValue.
        radiusValue = (int) radiusSlider.currentValue;
        distanceValue = (int) distanceSlider.currentValue;
        altitudeValue = (int) altitudeSlider.currentValue;
        returnValue = (int) returnSlider.currentValue;

        // Novice mode is assumed when every slider reports isDefault() and the two limits are not
        // both off; any non-default value turns it off.
        boolean bNovice = !isAltDistFlagged() && radiusSlider.isDefault() && distanceSlider.isDefault() && altitudeSlider.isDefault() && returnSlider.isDefault() ;

        noviceActive = (bNovice);
        noviceBtn.setSel(noviceActive);
        // Sliders are disabled while novice mode is on and enabled otherwise, with the return
        // slider also gated by fixedFlag.
        setSlidersEnabled(!noviceActive);

        // The control-mode and GPS rows appear only when airmode is true.
        ctrlModeView.setVisibility(airmode?VISIBLE:GONE);
        gpsView.setVisibility(airmode?VISIBLE:GONE);
        setGroundMode(st != null && st.isGroundMode());
        // -1 marks an unknown level when no state is given.
        updateGpsState(st == null ? -1 : st.getGpsLevel());

        Logger.printError(TAG,"设置 同步: 半径:%-4d 距离:%-4d 高度:%-4d 返航:%-4d  新手:%d  围栏关:%d",radius,distance,altitude,returnH,noviceActive? 1:0,isAltDistFlagged()?1:0);
    }

    /**
     * Fills the controls from state before showing, so the panel appears with the drone's values
     * already in place.
     */
    public  void showWithState(DroneCommandCodec.FlightStatus st, boolean airmode) {
        syncFromState(st, airmode);
        setVisibility(VISIBLE);
    }

    /**
     * Acts only on a level different from the last one: -1 leaves the switch off and disabled, 0
     * off but enabled, 1 on and enabled, and any other value is stored but changes nothing. The
     * cache starts at -1, so a first call with -1 does nothing.
     */
    public void updateGpsState(int level) {
        if(gpsBtn == null) return;
        if(gpsState == level) return;
        gpsState = level;
        switch (level){
            case  -1:{      //无效
                gpsBtn.setSel(false);
                setGpsBtnEnable(false);
            }
            break;
            case 0:{
                gpsBtn.setSel(false);
                setGpsBtnEnable(true);
            }
            break;

            case 1:{
                gpsBtn.setSel(true);
                setGpsBtnEnable(true);
            }
            break;
        }
    }


    // 设置遥控器界面的模式
    public  void setCtrlMode(int val) {
        // Repeated values are ignored; only 2 selects ctrlMode2, and anything else selects
        // ctrlMode1.
        if(currentCtrlMode == val) return;
        currentCtrlMode = val;
        String msg = "onModeChangeCbk: " +val;
        ctrlMode1.setSel(val != 2);
        ctrlMode2.setSel(val == 2);
    }

    // 设置地面  空中
    public  void  setGroundMode(boolean on) {

    }

    // 跟新页面里面的 控件 等
    @Override
    public  void setLayoutParams(ViewGroup.LayoutParams params) {     //设置控件的大小 跟新页面中的控件
        // The parameters are stored first; the rest runs only for explicit pixel sizes, since
        // MATCH_PARENT and WRAP_CONTENT are negative constants.
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) return;
        float fLayoutW = (float) params.width;
        float fLayoutH = (float) params.height;
        // Everything scales from the height: the view is 15 units tall, a row is two units and the
        // padding is a third of a row. Example height 750: columnH 50, listItemH 100, unitPadding
        // about 33.3.
        float columnH = fLayoutH / 15.0f;            //获取基本粒度
        float listItemH = columnH * 2.0f;          //每一行的 粒子
        float unitPadding = listItemH / 3.0f;        //基本的偏移量

        // Panel width is the row height times 1640/190 plus padding on both sides; for listItemH
        // 100 this is about 863.2 + 66.7 = 929.8.
        float valueViewSet = listItemH * 1640 / 190 + unitPadding * 2.0f;     //右边的宽度
        returnSlider.setHidLine(3);

        // If that is more than 70% of the width, e.g. width 1200 with a limit of 840, the panel
        // becomes 840 + 33.3 = 873.3 and the return slider gets 1 instead of 3 for setHidLine.
        if (valueViewSet > fLayoutW * 0.7f){  //范围偏大  根据实际宽度校正
            valueViewSet = fLayoutW * 0.7f + unitPadding;
            columnH = listItemH / 2.0f;
            returnSlider.setHidLine(1);
        }
        // Half the panel width, so each tab button gets one half.
        float valueViewW = valueViewSet / 2.0f;
        // Height left for a tab page after the tab row and the bottom tip row: 750 − 100 − 50 =
        // 600 in the example.
        float standVH = fLayoutH - listItemH - columnH;//一个 滑动快的高度

        // The readout is two units wide and one unit tall, vertically centered just left of the
        // panel.
        LxUtil.setFrameLayoutMargins(fLayoutW - valueViewSet - 1.2f * columnH * 2.0f, (fLayoutH - columnH) / 2.0f, columnH * 2.0f, columnH, valueText);  //调整页面
        LxUtil.setRoundedBackground(0xff1a1a1a, 2, 0xffffffff, 0.15f * columnH, valueText);

        // The panel sits against the right edge at full height; both tab pages start below the tab
        // row and share the same area.
        LxUtil.setFrameLayoutMargins(fLayoutW - valueViewSet + 1.0f, 0.0f, valueViewSet, fLayoutH, ctrlView);
        LxUtil.setFrameLayoutMargins(0.0f, listItemH, valueViewSet, standVH, droneScroll);
        LxUtil.setFrameLayoutMargins(0.0f, listItemH, valueViewSet, standVH, checkView);

        LxUtil.setFrameLayoutMargins(0, 0, valueViewW, listItemH, droneBtn);
        LxUtil.setFrameLayoutMargins(valueViewW, 0, valueViewW, listItemH, checkBtn);


        //设置检测界面上的内容
        float childZoom = valueViewSet - unitPadding * 2.0f;       //右边  距离
        // Height of the unit buttons, 125/190 of a row, so 65.8 for a 100-pixel row; tmpY below
        // centers them in the unit row.
        float offsetVal = 125.0f * listItemH / 190.0f;          //小的格子

        // Unit button width is the smaller of four button heights and a share of the panel width;
        // in the example min(263.2, 195.0) gives 195.
        float shootBtnWZoom = Math.min(offsetVal * 4.0f, 430.0f * valueViewSet / 1640.0f * 0.8f);     //单位按钮宽度
        // Must be set before applyUnitSetting further down, which reads it for the unit button
        // corners.
        cornerRadius = offsetVal * 0.2f;

        // The tip fills the bottom unit row across the padded panel width.
        LxUtil.setFrameLayoutMargins(unitPadding, fLayoutH - columnH, childZoom, columnH, tipText);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, columnH * 0.5f);

        LxUtil.setFrameLayoutMargins(unitPadding, 0.0f, valueViewSet / 3.0f, listItemH, appUnit);
        float tmpY = 0.0f + (listItemH - offsetVal) / 2.0f;
        float tmpX = valueViewSet - unitPadding;

        // The metric and imperial buttons sit side by side against the right padding, with
        // imperial outermost.
        LxUtil.setFrameLayoutMargins(tmpX - shootBtnWZoom * 2.0f, tmpY, shootBtnWZoom, offsetVal, metricText);
        LxUtil.setFrameLayoutMargins(tmpX - shootBtnWZoom, tmpY, shootBtnWZoom, offsetVal, britishText);

        tmpY = 0.0f + listItemH;
        // A one-pixel divider under the unit row.
        LxUtil.setFrameLayoutMargins(unitPadding, tmpY, childZoom, 1.0f, lineView);

        // The label column is 310/1640 of the inner width and the switch is a square one row wide;
        // the tip text takes the rest. An inner width of 863.2 gives a 163.2 label and a tip of
        // about 566.6.
        float tmp = 310.0f * childZoom / 1640.0f;
        float tmp2 = childZoom - tmp - listItemH - unitPadding;
        LxUtil.setFrameLayoutMargins(unitPadding, tmpY, tmp, listItemH, noviceText);
        LxUtil.setFrameLayoutMargins(unitPadding + tmp, tmpY, tmp2, listItemH, noviceTip);
        LxUtil.setFrameLayoutMargins(unitPadding + tmp + tmp2, tmpY, listItemH, listItemH, noviceBtn);

        // One row per listItemH from here on: novice, radius, distance, altitude, return height,
        // GPS, then a four-row control-mode block.
        tmpY += listItemH;
        LxUtil.setFrameLayoutMargins(unitPadding, tmpY, childZoom, listItemH, radiusSlider);
        tmpY += listItemH;
        LxUtil.setFrameLayoutMargins(unitPadding, tmpY, childZoom, listItemH, distanceSlider);
        tmpY += listItemH;
        LxUtil.setFrameLayoutMargins(unitPadding, tmpY, childZoom, listItemH, altitudeSlider);
        tmpY += listItemH;
        LxUtil.setFrameLayoutMargins(unitPadding, tmpY, childZoom, listItemH, returnSlider);  // 返航

        tmpY += listItemH;
        LxUtil.setFrameLayoutMargins(unitPadding, tmpY, childZoom, listItemH, gpsView);

        // GPS children are placed relative to gpsView and reuse the novice row's column widths.
        LxUtil.setFrameLayoutMargins(0.0f, 0.0f, childZoom, 1.0f, gpsLine);   //分界线
        LxUtil.setFrameLayoutMargins(0.0f, 0.0f, tmp, listItemH, gpsText);   //GPS 定位
        LxUtil.setFrameLayoutMargins(0.0f + tmp, 0.0f, tmp2, listItemH, gpsTip);
        LxUtil.setFrameLayoutMargins(0.0f + tmp + tmp2, 0.0f, listItemH, listItemH, gpsBtn);

        float tmpW = 0.5f * childZoom;        // 半块长度
        float subZoom = tmpW * 0.7f;    // 半块长度 *0.7f;
        float buttonW = subZoom;
        // Each mode button is 70% of half the inner width and 0.64 as tall as wide, centered in
        // its half; ctrlMode2 takes the left half and ctrlMode1 the right.
        float buttonH = buttonW * 0.64f;      // 按钮

        tmpY += listItemH;
        LxUtil.setFrameLayoutMargins(unitPadding, tmpY, childZoom, listItemH * 4.0f, ctrlModeView);
        tmpY  = 0.0f + 0.0f;
        LxUtil.setFrameLayoutMargins(0.0f, tmpY, childZoom, 1.0f, ctrlModeLine);
        LxUtil.setFrameLayoutMargins(0.0f, tmpY, childZoom, listItemH, ctrlModeText);


        tmpX = (tmpW - buttonW)/2.0f;
        tmpY = 0.0f + listItemH;
        LxUtil.setFrameLayoutMargins(0.0f + tmpX, tmpY, buttonW, buttonH, ctrlMode2);
        tmpX += tmpW;
        LxUtil.setFrameLayoutMargins(0.0f + tmpX, tmpY, buttonW, buttonH, ctrlMode1);




        float checkMiddlew = valueViewSet;
        float checkMiddleH = (standVH - unitPadding);
        // checkMiddlew equals the panel width, so the check widget starts at x 0 and fills 94% of
        // the page height left after the top padding.
        LxUtil.setFrameLayoutMargins((valueViewSet  - checkMiddlew)/2.0f, 0 + unitPadding, checkMiddlew, checkMiddleH * .94f, geoCheck);   //硬件检测

        // Refreshes the unit buttons and slider texts with the new corner radius without saving
        // the preference; initView never calls this, so the unit texts first appear here.
        applyUnitSetting(isMetric,false);        //设置单位

        //********* 全是字体大小调节
        appUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, listItemH * 0.25f);

        metricText.setTextSize(TypedValue.COMPLEX_UNIT_PX, listItemH * 0.2f);
        britishText.setTextSize(TypedValue.COMPLEX_UNIT_PX, listItemH * 0.2f);

        noviceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, listItemH * 0.25f);
        noviceTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, listItemH * 0.2f);

        gpsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, listItemH * 0.25f);
        gpsTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, listItemH * 0.2f);
        ctrlModeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, listItemH * 0.25f);

        // Font sizes are in pixels, scaled from the row or unit height, so they grow with the
        // view.
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, columnH * 0.5f);

        noviceTip.setPadding((int) unitPadding, 0, 0, 0);
        gpsTip.setPadding((int) unitPadding, 0, 0, 0);
        appUnit.setPadding(0, 0, 0, 0);
        metricText.setPadding(0, 0, 0, 0);
        britishText.setPadding(0, 0, 0, 0);

        // Rebuilds the control-mode title with its styled suffix.
        updateCtrlModeTitle();
    }
    //*************************************************************************************************************************

    private void initView(@NonNull Context ctx) {

        // Kept for string lookups in later methods.
        this.context = ctx;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflates with attachToRoot true, so the returned view is this FrameLayout and the
        // lookups below search its children.
        View view = inflater.inflate(R.layout.lx_lxflysetview, this, true);

        mainView = view.findViewById(R.id.lxFlySetViewMainView);
        valueText = view.findViewById(R.id.lxFlySetViewValueText);
        // The readout stays hidden until a slider is touched.
        valueText.setVisibility(GONE);

        ctrlView = (FrameLayout)view.findViewById(R.id.lxFlySetViewCtrlView);
        //安全设置  和  传感器界面
        droneBtn = view.findViewById(R.id.lxFlySetViewDroneBtn);
        checkBtn = view.findViewById(R.id.lxFlySetViewCheckBtn);

        droneScroll = (ScrollView) view.findViewById(R.id.lxFlySetViewDroneScrolV);
        droneView = (FrameLayout) view.findViewById(R.id.lxFlySetViewDroneView);
        checkView = (FrameLayout) view.findViewById(R.id.lxFlySetViewCheckView);

        //单位
        appUnit = view.findViewById(R.id.lxFlySetViewAppUnit);
        metricText = view.findViewById(R.id.lxFlySetViewMetricText);
        britishText = view.findViewById(R.id.lxFlySetViewBritishText);


        // 新手模式
        lineView = view.findViewById(R.id.lxFlySetViewLineView);
        noviceText= view.findViewById(R.id.lxFlySetViewNoviceText);
        noviceTip= view.findViewById(R.id.lxFlySetViewNoviceTip);
        noviceBtn = view.findViewById(R.id.lxFlySetViewNoviceBtn);
        // The novice and GPS switches use the same off and on images.
        noviceBtn.updateState(false, R.mipmap.set_off_0, R.mipmap.set_on_0);        //新手模式开关


        //滑动快
        altitudeSlider = view.findViewById(R.id.lxFlySetViewAltitudeSl);
        // Each slider shows the default-text label on its right.
        altitudeSlider.showRightText(context.getString(R.string.configure_DefaultTx));

        distanceSlider = view.findViewById(R.id.lxFlySetViewDistanceSl);
        distanceSlider.showRightText(context.getString(R.string.configure_DefaultTx));

        radiusSlider = view.findViewById(R.id.lxFlySetViewRadiusSl);
        radiusSlider.showRightText(context.getString(R.string.configure_DefaultTx));

        returnSlider = view.findViewById(R.id.lxFlySetViewReturnHSl);
        returnSlider.showRightText(context.getString(R.string.configure_DefaultTx));

        //提示文字
        tipText = view.findViewById(R.id.lxFlySetViewTipText);

        //GPS
        gpsView = view.findViewById(R.id.lxFlySetViewGpsView);
        gpsLine = view.findViewById(R.id.lxFlySetViewGpsLine);
        gpsText = view.findViewById(R.id.lxFlySetViewGpsText);
        gpsTip = view.findViewById(R.id.lxFlySetViewGpsTip);
        gpsBtn = view.findViewById(R.id.lxFlySetViewGpsBtn);
        gpsBtn.updateState(false, R.mipmap.set_off_0, R.mipmap.set_on_0);        //GPS 开关



        //遥控器模式
        ctrlModeView = view.findViewById(R.id.lxFlySetViewCtrlModeView);
        ctrlModeLine = view.findViewById(R.id.lxFlySetViewCtrlModeLine);
        ctrlModeText = view.findViewById(R.id.lxFlySetViewCtrlModeText);

        ctrlMode1 = view.findViewById(R.id.lxFlySetViewCtrlMode1);
        ctrlMode2 = view.findViewById(R.id.lxFlySetViewCtrlMode2);



        ctrlMode2.setColors(0xff393a3a, 0xff4b8aea);
        ctrlMode1.setColors(0xff393a3a, 0xff4b8aea);

        // A tap on either mode button only asks the host whether that mode may be used, with false
        // for mode 1 and true for mode 2; this class changes the selection only through
        // setCtrlMode.
        ctrlMode1.callback = new com.velneRia.lxCtrlModeView.ModeCallback() {
            @Override
            public void onTap(lxCtrlModeView btn) {
                boolean allowed = listener != null && listener.isCtrlModeAllowed(lxFlySetViewCpy.this, false);
                String msg = "RcModeBt1: " +allowed;
            }
        };

        ctrlMode2.callback = new com.velneRia.lxCtrlModeView.ModeCallback() {
            @Override
            public void onTap(lxCtrlModeView btn) {
                boolean allowed  = listener != null && listener.isCtrlModeAllowed(lxFlySetViewCpy.this, true);
                String msg = "RcModeBt2: " +allowed;
            }
        };


        ctrlMode1.setImageFit(true);
        ctrlMode2.setImageFit(true);

        ctrlMode1.setTitleAndIcon(R.mipmap.ctrl_mode1, context.getString(R.string.lxCtrlSetView_mode1));
        ctrlMode2.setTitleAndIcon(R.mipmap.ctrl_mode2 , context.getString(R.string.lxCtrlSetView_mode2));

        // Applies the control mode read from Prefs under eCtrlModeKey, with 2 passed as the
        // default value.
        setCtrlMode((Integer)Prefs.get(context, "eCtrlModeKey", 2));



        //左边  滑动快的 初始化      gps 开关

        distanceSlider.scaled = true;
        // Only the distance slider gets these extra display settings.
        distanceSlider.setMaxLineVisible(true);

        altitudeSlider.setRtextScl(0.21f);
        distanceSlider.setRtextScl(0.21f);
        distanceSlider.setLge(true);
        radiusSlider.setRtextScl(0.21f);
        returnSlider.setRtextScl(0.21f);



        //硬件自检
        geoCheck = (lxCheckSensor) view.findViewById(R.id.lxFlySetViewGeoCheckView);
        gyoCheck = (lxCheckSensor) view.findViewById(R.id.lxFlySetViewGyoCheckView);

        int img = R.mipmap.chk_ceo_1;
        String tip = context.getString(R.string.lxFlySetView_ceoTipx1);

        // The geo check starts with the first icon and tip, the pair setCeoCheckState also uses
        // for any state other than 2.
        geoCheck.update(context.getString(R.string.lxFlySetView_ceoTitx), img , tip, context.getString(R.string.lxFlySetView_chkbtn), 0xff666666);

        img = R.mipmap.chk_gyo;
        tip = context.getString(R.string.lxFlySetView_gyoTipx);

        gyoCheck.update(context.getString(R.string.lxFlySetView_gyoTitx), img , tip, context.getString(R.string.lxFlySetView_chkbtn), 0xffff0000);

        geoCheck.listener = this;
        gyoCheck.listener = this;
        gyoCheck.setVisibility(GONE);

        droneBtn.setTextAndColors(context.getString(R.string.lxFlySetView_Security), 0xff666666, 0xffffffff);
        checkBtn.setTextAndColors(context.getString(R.string.lxFlySetView_Sensors), 0xff666666, 0xffffffff);

        //单位设置
        valueText.setText("");
        appUnit.setText(context.getString(R.string.configure_Unit));
        metricText.setText(context.getString(R.string.configure_Metric));
        britishText.setText(context.getString(R.string.configure_British));

        prefs = context.getSharedPreferences(TAG, 0);
        // The unit choice is loaded here but reaches the controls only once setLayoutParams runs.
        isMetric = prefs.getBoolean(UNIT_KEY, true);


        //滑动快 范围设置
        altitudeSlider.setRange(15, 120, 15);
        distanceSlider.setRange(15, 500, 15);
        radiusSlider.setRange(5, 50, 5);
        returnSlider.setRange(15, 50, 15);

        radiusSlider.setTag(new Tag(TagKind.Radius));
        returnSlider.setTag(new Tag(TagKind.ReturnH));

        setMode(mode);  //设置界面风格
        setupClickListeners();

        altitudeSlider.listener = this;
        distanceSlider.listener = this;
        radiusSlider.listener = this;
        returnSlider.listener = this;

        // Fills the defaults and the first baseline, so the change checks have values to compare
        // against before any drone state arrives.
        syncFromState(null,false);
    }

    private void setupClickListeners() {

        //设置界面点击
        mainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping outside the panel closes it and hands the host the change result; the
                // view is hidden even when there is no host.
                setVisibility(GONE);                //设置界面点击
                Logger.print(TAG,"设置 设置: 半径:%-4d 距离:%-4d 高度:%-4d 返航:%-4d  新手:%d  围栏关:%d   Zero:%d",
                        (int)radiusSlider.currentValue,(int)distanceSlider.currentValue,(int)altitudeSlider.currentValue,(int)returnSlider.currentValue,
                        noviceActive?1:0,isAltDistFlagged() ?1:0,isSliderLocked() ?1:0);
                if (listener != null) {
                    // Compared against the baseline from the most recent syncFromState, so edits
                    // made since then count as changes.
                    boolean changed = hasPendingChanges();

                    listener.onSettingsConfirmed(lxFlySetViewCpy.this,changed);
                }
            }
        });

        //参数设置界面
        ctrlView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //新手模式点击事件
        noviceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the opposite of the switch's current selection; applyNoviceMode
                // then sets it on the switch.
                boolean newState = !noviceBtn.getSel();
                applyNoviceMode(newState);
            }
        });

        //GPS 开关   刷新
        gpsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the requested state is reported; the switch changes when updateGpsState
                // later receives a new level.
                boolean newState = !gpsBtn.getSel();

                if (listener != null) {
                    listener.onGpsToggled(lxFlySetViewCpy.this, newState);
                }
            }
        });

        droneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(Mode.Drone);        //安全设置
            }
        });


        checkBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(Mode.Check);        //传感器设置
            }
        });


        //公制和英制
        metricText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both unit buttons pass true, so a tap also saves the choice.
                applyUnitSetting(true,true);
            }
        });

        britishText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyUnitSetting(false,true);
            }
        });

    }

    //******************************************************************************************************************************
    //应用新手模式级参数
    private void applyNoviceMode(boolean enable) {
        // Turning novice mode on restores every default and clears the pending flags and
        // sliderLocked; turning it off sets every slider to 0, marks all four as pending and sets
        // sliderLocked until a slider is touched.
        noviceBtn.setSel(enable);

        //控制滑块可用性
        setSlidersEnabled(!enable);
        // 新手模式开启时恢复默认值，关闭时滑块归零
        sliderLocked = !enable;
        radiusSlider.setValue(enable ? radiusSlider.defaultValue : 0);
        radiusSlider.pendingState = !enable;
        distanceSlider.setValue(enable ? distanceSlider.defaultValue : 0);
        distanceSlider.pendingState = !enable;
        altitudeSlider.setValue(enable ? altitudeSlider.defaultValue : 0);
        altitudeSlider.pendingState = !enable;
        returnSlider.setValue(enable ? returnSlider.defaultValue : 0);
        returnSlider.pendingState = !enable;
    }

    private void setSlidersEnabled(boolean enabled) {
        radiusSlider.setEnable(enabled);
        distanceSlider.setEnable(enabled);
        altitudeSlider.setEnable(enabled);
        // The return slider also needs fixedFlag, so it stays disabled when the last synced frame
        // was not extended, even with novice mode off.
        returnSlider.setEnable(returnSlider.fixedFlag && enabled);
    }

    /**
     * isMet picks the unit; apply decides whether the choice is written to SharedPreferences, and
     * only the unit button clicks pass true.
     */
    private void applyUnitSetting(boolean isMet, boolean apply) {
        isMetric = isMet;

        int colorSel = 0xff4b8aea;
        int colorNormal = 0xff404040;

        // The radius comes from setLayoutParams; before that call it is the field's starting 10.
        float bigR = cornerRadius;
        float smallR = 0;
        // The two radius arrays are mirror images that round opposite outer corners of the two
        // buttons; the selected unit is drawn blue and the other grey.
        LxUtil.setRoundedBackgroundRadii(isMet ? colorSel : colorNormal, 0, 0, new float[]{bigR,bigR, smallR,smallR, smallR,smallR, bigR,bigR}, metricText);
        LxUtil.setRoundedBackgroundRadii(isMet ? colorNormal : colorSel, 0, 0, new float[]{smallR,smallR, bigR,bigR, bigR,bigR, smallR,smallR}, britishText);

        // Sliders keep meter values; only their labels get the factor and suffix.
        float factor = getUnitFactor(isMetric);
        String defTx = context.getString(R.string.configure_DefaultTx);
        String suffix = getUnitSuffix(isMetric);

        altitudeSlider.setDetailText(factor, context.getString(R.string.configure_AltitudeTx), defTx, suffix);
        distanceSlider.setDetailText(factor, context.getString(R.string.configure_DistanceTx), defTx, suffix);
        radiusSlider.setDetailText(factor, context.getString(R.string.configure_RadiusTx), defTx, suffix);
        returnSlider.setDetailText(factor, context.getString(R.string.configure_ReturnTx), defTx, suffix);

        if(apply){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(UNIT_KEY, isMetric);
            // commit() writes synchronously on the calling thread and returns whether the write
            // succeeded.
            boolean ok = editor.commit();

            String msg = "onSetUnitSel: " + (ok?"成功":"失败") + " : " + isMetric;

        }

    }

    //设置控件的 状态
    private void setGpsBtnEnable(boolean enable) {
        // Calls that ask for the current state return early.
        if(gpsBtn == null) return;

        if(enable == gpsBtn.getIsEnable()){       //相同的状态
            return;
        }

        gpsBtn.setEnable(enable);
        gpsBtn.setAlpha(1f);
        // Only the GPS row is dimmed to 30% when disabled; the button's own alpha stays at full.
        gpsView.setAlpha(enable?1f:0.3f);
    }

    //设置模式   安全   传感器 设置
    private void setMode(Mode m){
        // The tab buttons, the pages and the bottom tip all follow this one field.
        mode = m;
        droneBtn.setSel(mode == Mode.Drone);
        checkBtn.setSel(mode == Mode.Check);
        droneScroll.setVisibility(mode == Mode.Drone?VISIBLE : GONE);       //切换安全设置和传感器界面
        checkView.setVisibility(mode == Mode.Check?VISIBLE:GONE);
        tipText.setVisibility(mode == Mode.Drone?VISIBLE : GONE);           //只有安全设置界面显示底部的提示
    }

    //标题颜色
    private void updateCtrlModeTitle(){
        String str = context.getString(R.string.FlySetRcCtrlModeTiele);
        SpannableStringBuilder builder = new SpannableStringBuilder(str);

        // The part from "(" to the end is drawn at 25 px in grey; the title must contain "(",
        // since indexOf returns -1 otherwise and setSpan rejects a negative start.
        int start = str.indexOf("(");
        int len = str.length();

        builder.setSpan(new AbsoluteSizeSpan(25), start, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(0xff666666), start, len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ctrlModeText.setText(builder);
    }

    @Override
    public  void  onAptBtnClick(FlyRecordAdapter adapter, LogStore.LogEntry entry) {
        String msg = "onFlyLogAptBtnClick: " +entry.toString();
    }


    @Override
    public  void onSliderAction(lxTBSlider slider, com.almeDor.lxTBSlider.SliderAction action) {
        // Null sliders and LBtn actions are ignored before any limit is enforced.
        if(slider == null) return;

        if(action == com.almeDor.lxTBSlider.SliderAction.LBtn){
            return;
        }

        // 返航高度不超过高度   半径不超过距离
        if (slider == altitudeSlider || slider == returnSlider) {
            // Keeps return height at or below altitude whichever of the two moved: altitude
            // dragged to 60 with return at 80 pulls return to 60, and return dragged to 80 under
            // altitude 60 snaps back to 60.
            if (altitudeSlider.currentValue < returnSlider.currentValue) returnSlider.setValue(altitudeSlider.currentValue);
        }
        else if (slider == distanceSlider || slider == radiusSlider) {
            // The same rule holds radius at or below distance.
            if (distanceSlider.currentValue < radiusSlider.currentValue) radiusSlider.setValue(distanceSlider.currentValue);
        }


        if (action == com.almeDor.lxTBSlider.SliderAction.TDown || action == com.almeDor.lxTBSlider.SliderAction.TMove ||
                action == com.almeDor.lxTBSlider.SliderAction.TUp || action == com.almeDor.lxTBSlider.SliderAction.ReDef  ) {  //按下TDown  移动TMove  抬起 TUp
            // Touching or resetting a slider clears its pending flag, so a limit marked off
            // becomes a real value, and also clears sliderLocked.
            slider.pendingState = false;
            sliderLocked = false;
        }

        if(action == com.almeDor.lxTBSlider.SliderAction.TDown ||action == com.almeDor.lxTBSlider.SliderAction.TMove ||action == com.almeDor.lxTBSlider.SliderAction.TUp ){
            // Shows the value in the chosen unit, truncated; the readout is hidden on touch-up and
            // for every other action.
            valueText.setText(String.format(Locale.ENGLISH, "%d", (int) convertToUnit(isMetric,slider.currentValue)));
            valueText.setVisibility(action==com.almeDor.lxTBSlider.SliderAction.TUp?GONE:VISIBLE);
        }else {
            valueText.setVisibility(GONE);
        }

    }

    //监测硬件
    @Override
    public void onButtonClick(lxCheckSensor checkIt) {

        // The CGPS check is rate-limited by the interval the host returned last time; the first
        // click always passes because both values start at 0.
        if(checkIt == geoCheck){       //CGPS 监测

            // 防抖动要
            long now = System.currentTimeMillis();
            if (listener != null && now - lastCheckTime >= checkInterval) {
                // The returned value becomes the wait in milliseconds before the next check is
                // allowed; clicks during that wait are dropped.
                checkInterval = listener.onSensorCheck(lxFlySetViewCpy.this, 0);
                lastCheckTime = now;
            }

        }else if(checkIt == gyoCheck){    //陀螺仪监听
            // The gyro check has no rate limit, and its returned value is ignored.
            if(listener != null)  {
                listener.onSensorCheck(lxFlySetViewCpy.this,1);
            }
        }

    }



    //******************************************************************************************************************************

    private boolean sliderLocked = false;

    /**
     * Last level accepted by updateGpsState; -1 means unknown.
     */
    private int gpsState = -1;   //GPS 状态

    /**
     * Time in milliseconds of the last accepted CGPS check; onButtonClick compares it with
     * checkInterval.
     */
    private long lastCheckTime = 0;
    private long lastTick = 0;
    private long checkInterval = 0;

    private long    syncTick = 0;



    /**
     * setLayoutParams replaces it with a fifth of the unit button height.
     */
    private   float cornerRadius = 10f;   //角半径大小

}

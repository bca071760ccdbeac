package com.activity.ctrl;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.ixviVan.lxGesture;
import com.briviLio.lxAVPlayer;
import com.briviLio.lxEglView;
import com.almeDor.lxBtn;
import com.almeDor.lxLoadView;
import com.almeDor.lxPromitView;
import com.almeDor.lxSclBtn;
import com.almeDor.lxSclSlider;
import com.almeDor.lxVTextBtn1;
import com.velneRia.lxConfirmView;
import com.velneRia.lxCtrlSetView;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import com.xdrone.app.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import unnamed.Backend;
import unnamed.Backends;
import unnamed.CameraHelper;
import unnamed.Callbacks;
import unnamed.DroneCommandCodec;
import unnamed.LogStore;
import unnamed.Logger;
import unnamed.MapListeners;
import unnamed.RoundOutlineProvider;
import unnamed.ViewFactory;
import unnamed.LxUtil;

/**
 * GPS飞控主界面
 */
public class ActGpsCtrl extends ActBasic implements
        com.velneRia.lxPtzHTimView.ActionListener, lxFlySetView.Callback, View.OnClickListener
        , lxSettingView.Callback, com.velneRia.lxSettingViewOld.SettingListener
        , FrgmGpsCtrl.Listener, lxEglView.GestureCbk, lxEglView.SnapshotCbk
        , Callbacks.StateListener, Backends.StateListener, Backends.BackendListener
        , Backends.FrameListener, Backends.DeviceListener, Backends.ErrorListener, CameraHelper.DataListener {

    public static final String MIRROR_STATE_KEY = "eMirrorStateKey";

    private FrameLayout mainContainer;
    private FrameLayout mapTapFrame;
    private FrameLayout bottomLayout;
    private lxBtn backBtn;
    private lxBtn backBtn2;

    private boolean isFirstLaunch = true;

    /**
     * The keys "1" to "24" omit 6, 7 and 8. first is a string resource id, and second is the
     * resource that updateStatusText passes to the banner when the backend is ready and ended.
     */
    public static class CodeConstants {
        public static final String CODE_1 = "1";
        public static final String CODE_2 = "2";
        public static final String CODE_3 = "3";
        public static final String CODE_4 = "4";
        public static final String CODE_5 = "5";
        public static final String CODE_9 = "9";
        public static final String CODE_10 = "10";
        public static final String CODE_11 = "11";
        public static final String CODE_12 = "12";
        public static final String CODE_13 = "13";
        public static final String CODE_14 = "14";
        public static final String CODE_15 = "15";
        public static final String CODE_16 = "16";
        public static final String CODE_17 = "17";
        public static final String CODE_18 = "18";
        public static final String CODE_19 = "19";
        public static final String CODE_20 = "20";
        public static final String CODE_21 = "21";
        public static final String CODE_22 = "22";
        public static final String CODE_23 = "23";
        public static final String CODE_24 = "24";

        public int first;
        public int second;

        public CodeConstants(int first, int second) {
            this.first = first;
            this.second = second;
        }
    }

    private Backends appConfig = Backends.getInstance();

    private final DroneCommandCodec cmdHelper = new DroneCommandCodec();

    private LogStore deviceManager = LogStore.getInstance();

    private ViewGroup confirmAnchor = null;

    private ViewGroup bottomContainer = null;
    private ViewGroup containerD = null;
    private ViewGroup containerE = null;

    private MapListeners appState = MapListeners.getInstance();
    // 大图模式
    public enum ViewMode {
        Play,
        Map
    }

    private MapScaleView scaleView = null;

    private TextView scaleText = null;

    private lxSclSlider zoomSlider = null;
    private lxSclBtn zoomButton = null;

    private TextView altitudeText = null;

    private FrameLayout floatLayout = null;

    private TextView compassText = null;

    private FrameLayout hintFrame = null;
    private TextView hintText1, statusText2, hintText3, hintText4;
    private TextView hintText5, hintText6, hintText7, hintText8;

    private TrackMode ctrlMode = TrackMode.Close;

    private lxEglView eglView = null;
    private lxSettingView settingView = null;
    private lxSettingViewOld settingViewOld = null;
    private lxFlySetView flySetView = null;
    private lxPtzHTimView ptzView = null;

    private final List<FrgmGpsCtrl> fragments = new ArrayList<>();

    private lxAVPlayer avPlayer = null;

    private boolean isFirstFrame = true;
    private FrgmGpsCtrl gpsFragment = null;

    private int frameCounter = 0;
    private boolean isConnectedMode = false;
    private int geoCheckState = -1;

    private String noValue = "N/A";

    private final boolean isLandscape;
    private String lastKey;
    private lxAVPlayer.Ste playerState;
    private lxGesture gestureDetector;
    private boolean ctrlEnabled;
    private boolean mapReady;
    private long lastTime;
    private boolean isPaused;
    private PopupWindow calibPopup;
    private PopupWindow confirmPopup;
    private PopupWindow confirmPopup2;
    private boolean isCtrlSetShown;
    private com.almeDor.lxVTextBtn1.OnItemClickListener1 btnListener;
    private boolean isAltitudeValid;
    private boolean isCruising;
    private DataThread sendThread;
    private DroneCommandCodec.ResultCallback cmdResultListener;

    /**
     * The lamp is shown only when it is requested, the backend is running and mapReady is set.
     */
    private void applyFragmentLock(boolean lock) {
        if (gpsFragment != null) {
            gpsFragment.setLampVisible(lock && appConfig.isRunning() && mapReady);
        }
    }

    public static void showConfirmDialog(ActGpsCtrl ctrl, int bigIcon, String tip1, String tip2, String sliderText, String leftText, String rightText, int smallIcon, com.velneRia.lxConfirmView.ConfirmCallback callback) {
        ctrl.showConfirmPopup(bigIcon, tip1, tip2, sliderText, leftText, rightText, smallIcon, callback);
    }

    /**
     * Writes mapReady, which gates the lamp, the lock and the slider panel on the fragment.
     * Returns the value written.
     */
    public static boolean setFollowMode(ActGpsCtrl ctrl, boolean arg1) {
        ctrl.mapReady = arg1;
        return arg1;
    }

    /**
     * The lock view is shown only when it is requested, the backend is running and mapReady is
     * set.
     */
    private void updateFragmentScl(boolean arg1) {
        if (gpsFragment != null) {
            gpsFragment.setLockVisible(arg1 && appConfig.isRunning() && mapReady);
        }
    }

    public static void setFragmentLock(ActGpsCtrl ctrl, boolean arg1) {
        ctrl.applyFragmentLock(arg1);
    }

    public static void invokeConfirm(ActGpsCtrl ctrl, com.velneRia.lxConfirmView.ConfirmCallback cb) {
        ctrl.showConfirmWindow(cb);
    }

    public static lxFlySetView getFlySetView(ActGpsCtrl ctrl) {
        return ctrl.flySetView;
    }

    public static boolean checkOperable(ActGpsCtrl ctrl) {
        return ctrl.checkConnected();
    }

    /**
     * Swaps which view fills the screen and which shrinks to a rounded thumbnail in the lower-left
     * corner. For a 2340x1080 screen, mapSize = min(1080*0.09, 110) = 97.2, so edge = 194.4 and
     * padding = 14.58. The thumbnail is then 165.24 wide and 139.97 high, placed at x 14.58, y
     * 925.45. Screens above about 1222 px on the short side hit the 110 cap.
     */
    private void switchViewMode(ViewMode mode, boolean reset) {
        float w = getScreenWidth();
        float h = getScreenHeight2();
        float mapSize = Math.min(Math.min(w, h) * 0.09f, 110);
        float edge = mapSize * 2;
        float padding = mapSize * 0.15f;
        float bottomToolHeight = edge * 0.72f;

        // The current mode is stored on the tap frame so it can be read back from that view.
        mapTapFrame.setTag(mode);
        eglView.setClipToOutline(true);
        mainContainer.setClipToOutline(true);

        boolean isMap = mode.equals(ViewMode.Map);
        if (isMap) {
            ViewFactory.setFrameWithMargins(0, 0, w, h, mainContainer);
            ViewFactory.setFrameWithMargins(padding, h - bottomToolHeight - padding,
                    edge - padding * 2, bottomToolHeight, eglView);
            // The thumbnail must be raised above the full-screen view or it would be hidden behind
            // it.
            eglView.bringToFront();
            eglView.setOutlineProvider(new RoundOutlineProvider(25));
            // Clearing the outline on the full-screen view removes its rounded clip, while the
            // thumbnail keeps a radius of 25.
            mainContainer.setOutlineProvider(null);
        } else {
            ViewFactory.setFrameWithMargins(0, 0, w, h, eglView);
            ViewFactory.setFrameWithMargins(padding, h - bottomToolHeight - padding,
                    edge - padding * 2, bottomToolHeight, mainContainer);
            mainContainer.bringToFront();
            mainContainer.setOutlineProvider(new RoundOutlineProvider(25));
            eglView.setOutlineProvider(null);
        }

        // 地图中屏蔽部分按钮控件
        if (gpsFragment != null) {
            gpsFragment.setSliderPanelVisible(appConfig.isRunning() && !isMap && mapReady);
        }
        setPtzViewVisibility(!isMap);

        // The zoom is reset on every switch. Slider and button map scale 1 to 0 and scale 5.9 to
        // 1, so after this reset both read 0.
        eglView.setScale(1f);
        eglView.requestRender();
        zoomSlider.setValue((eglView.getScale() - 1f) / 4.9f);
        zoomButton.setValue((eglView.getScale() - 1f) / 4.9f);

        setMapGesturesEnabled(isMap);
        boolean follow = !isMap;
        updateCompassVisibility(follow);
        updateViews(gpsFragment != null && gpsFragment.isCloseSelected());
        backBtn.setVisibility(isMap ? View.VISIBLE : View.GONE);
        scaleView.setVisibility(isMap && appState.isMapType(MapListeners.MapType.Google) ? View.VISIBLE : View.GONE);
        // Only a reset cancels the map camera's follow. Traffic display follows the mode either
        // way: it is on in Play and off in Map.
        if (reset) {
            appState.cancelFollow();
        }
        appState.setTrafficEnabled(follow);
        // The current control mode is re-applied so it matches the new layout.
        switchMode(ctrlMode, false, 0);
        String str = "当前大图模式为: " + mode + "  isCameraDef:" + reset + "  isFollow:" + follow;
    }

    /**
     * Reads frameCounter.
     */
    public static int getPtzMode(ActGpsCtrl ctrl) {
        return ctrl.frameCounter;
    }

    public static boolean isReturning(ActGpsCtrl ctrl) {
        return ctrl.checkReturning();
    }

    /**
     * Lays the eight hint texts out in equal cells along a bottom row 12% of the height. For
     * example, 800x400 gives cells 100 wide, a row 48 high, and top = 352.
     */
    private void layoutInfoBar(float width, float height) {
        float rowHeight = height * 0.12f;
        float top = height - rowHeight;
        float cellWidth = width / 8.0f;
        // compassText gets index 3.5, halfway between the slots of hintText4 and hintText5.
        layoutHintText(compassText, 3.5f, top, cellWidth, rowHeight);
        ViewFactory.setFrameWithMargins(0, 0, width, height, hintFrame);
        layoutHintText(hintText1, 0.0f, top, cellWidth, rowHeight);
        layoutHintText(statusText2, 1.0f, top, cellWidth, rowHeight);
        layoutHintText(hintText3, 2.0f, top, cellWidth, rowHeight);
        layoutHintText(hintText4, 3.0f, top, cellWidth, rowHeight);
        layoutHintText(hintText5, 4.0f, top, cellWidth, rowHeight);
        layoutHintText(hintText6, 5.0f, top, cellWidth, rowHeight);
        layoutHintText(hintText7, 6.0f, top, cellWidth, rowHeight);
        layoutHintText(hintText8, 7.0f, top, cellWidth, rowHeight);
    }

    /**
     * Writes frameCounter and returns the value written.
     */
    public static int setPtzMode(ActGpsCtrl ctrl, int arg1) {
        ctrl.frameCounter = arg1;
        return arg1;
    }

    public static boolean isPointMode(ActGpsCtrl ctrl) {
        return ctrl.checkPointMode();
    }

    /**
     * The PTZ view stays hidden whenever the network check fails, whatever is requested. The log
     * prints the request and network flags as 1 or 0.
     */
    private void setPtzViewVisibility(boolean arg1) {
        Logger.log("ActGpsCtrl", "onSetPtzViewVisibility: %d  %d  %d", new Object[]{arg1 ? 1 : 0, 1, appConfig.isNetworkOk() ? 1 : 0});
        if (gpsFragment != null) {
            gpsFragment.setPtzVisible(arg1 && appConfig.isNetworkOk());
        }
    }

    public static PopupWindow getMainPopup(ActGpsCtrl ctrl) {
        return ctrl.calibPopup;
    }

    public static void applyPtzViewVisibility(ActGpsCtrl ctrl, boolean arg1) {
        ctrl.setPtzViewVisibility(arg1);
    }

    public static void applyPtzMode(ActGpsCtrl ctrl, int arg1) {
        ctrl.updateGeoCheck(arg1);
    }

    public static lxAVPlayer.Ste getStreamState(ActGpsCtrl ctrl) {
        return ctrl.playerState;
    }

    /**
     * The two views are exclusive. floatLayout shows when the request is true and the backend is
     * supported; altitudeText shows when the request is true and it is not; a false request hides
     * both. sendThread must be non-null here because its field is read for the log text.
     */
    private void setSclViewVisibility(boolean arg1) {
        boolean f1 = appConfig.isSupported();
        String str = "onSetSclViewVisibility: " + f1 + "  " + sendThread.lastRecording;
        floatLayout.setVisibility(arg1 && f1 ? View.VISIBLE : View.GONE);
        altitudeText.setVisibility(!arg1 || f1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Writes geoCheckState and returns the value written.
     */
    public static int setPendingMode(ActGpsCtrl ctrl, int arg1) {
        ctrl.geoCheckState = arg1;
        return arg1;
    }

    /**
     * Returns isFirstFrame.
     */
    public static boolean isReady3(ActGpsCtrl ctrl) {
        return ctrl.isFirstFrame;
    }

    /**
     * The flag is set before the window opens. A mode change is passed to the fragment only while
     * one exists.
     */
    private void showCtrlSetView() {
        isCtrlSetShown = true;
        showCtrlSetWindow(new com.velneRia.lxCtrlSetView.ModeListener() {
            @Override
            public void onClose(lxCtrlSetView view) {
                getPopup(ActGpsCtrl.this).dismiss();
            }

            @Override
            public void onModeChange(lxCtrlSetView view, int index) {
                if (getFragment(ActGpsCtrl.this) != null) {
                    getFragment(ActGpsCtrl.this).applyUdrlMode(index);
                }
                String main = "onModeChange: " + index;
            }
        });
    }

    /**
     * Only the image cases set paramKey. Format, PTZ check and PTZ timing leave it at eNil, so no
     * parameter is sent for them, and unlisted actions do nothing.
     */
    @Override
    public void onAction(lxSettingView arg1, com.velneRia.lxSettingView.Action arg2) {
        Backend.ParamKey paramKey = Backend.ParamKey.eNil;
        switch (arg2) {
            case eFormat:
                getPromitView().showDefault(getString(R.string.promitview_title), getString(R.string.set_SdFormatTip), getString(R.string.promitview_cancel),
                        getString(R.string.promitview_determine), -1, new lxPromitView.Callback() {
                            @Override
                            public void onChoice(lxPromitView view, com.almeDor.lxPromitView.Choice choice) {
                                // Only Ok acts; any other choice leaves the prompt as it is. The
                                // settings view closes only for a result above zero, which is
                                // logged as hex.
                                if (choice == com.almeDor.lxPromitView.Choice.Ok) {
                                    view.hide();
                                    int n = getGpsManager(ActGpsCtrl.this).getBufferedSize();
                                    if (n > 0) {
                                        getSettingView(ActGpsCtrl.this).setVisibility(View.GONE);
                                    }
                                    String t = String.format(Locale.ENGLISH, "SD卡格式化: ret = 0x%08x", n);
                                }
                            }

                            @Override
                            public void onTextView(lxPromitView view, TextView textView) {

                            }
                        });
                break;

            case eVideo4K:
                paramKey = Backend.ParamKey.eVideo4K;
                break;
            case eVideo1080P:
                paramKey = Backend.ParamKey.eVideo1080P60F;
                break;
            case eEffBlackWhite:
                paramKey = Backend.ParamKey.eEffBlackWhite;
                break;
            case eEffOvercast:
                paramKey = Backend.ParamKey.eEffOvercast;
                break;
            case eEffSunny:
                paramKey = Backend.ParamKey.eEffSunny;
                break;
            case eEffHighcontrast:
                paramKey = Backend.ParamKey.eEffHighcontrast;
                break;
            case eEffNostalgia:
                paramKey = Backend.ParamKey.eEffNostalgia;
                break;
            case eEffNomal:
                paramKey = Backend.ParamKey.eEffNomal;
                break;
            case ePtzCheck:
                // The PTZ check needs a ready backend; otherwise the user is told to connect and
                // nothing is sent.
                if (!appConfig.isReady()) {
                    LxUtil.showToast(this, getString(R.string.plsConnect));
                    return;
                }
                DroneCommandCodec.PtzState ptzState = cmdHelper.ptzState;
                if (!ptzState.flagD) {
                    ptzState.flagD = true;
                }
                // The loading view times out after 30 000 ms and then shows a timeout toast.
                getLoadView().show(getString(R.string.ptzSetView_ptzCheckingTip), 30 * 1000, new com.almeDor.lxLoadView.LoadTimeoutListener() {
                            @Override
                            public void onLoadTimeout(lxLoadView view) {
                                LxUtil.showToast(ActGpsCtrl.this, getString(R.string.ShowMsg_Timeout));
                            }
                        });

                break;
            case ePtzTim:
                // 系统设置关闭, 云台显示
                if (gpsFragment != null) {
                    gpsFragment.setCloseSelected(true);
                }
                settingView.setVisibility(View.GONE);
                ptzView.setVisibility(View.VISIBLE);
                // The reset argument also cancels the map camera's follow.
                switchViewMode(ViewMode.Play, true);
                break;
        }

        if (paramKey != Backend.ParamKey.eNil) {
            int ret = appConfig.setParam(paramKey, null);
            String str = "设置图像: " + ret + "  " + paramKey;
        }
    }

    @Override
    public void onCenterItemChanged(lxSettingView view, int index) {
        // The picked index is passed directly as the white-balance value.
        int result = appConfig.setParam(Backend.ParamKey.eStAwb, index);
        String t = String.format(Locale.ENGLISH, "白平衡设置:0x%08x  %d", result, index);
    }

    @Override
    public void onSdkTypeChanged(Backends.SdkType arg1) {
        String main = "检测SDK onSdkSwitchCbk: " + arg1;
        if (gpsFragment != null) {
            gpsFragment.onDroneStatus(arg1);
        }
    }

    // Later checks take priority: the last matching code is the one shown.
    public void updateStatusText() {
        boolean isReady = appConfig.isReady();
        boolean ended = appConfig.isEnded();
        boolean running = appConfig.isRunning();
        byte mode = cmdHelper.flightStatus.getMode();
        boolean inAir = cmdHelper.flightStatus.isInAir();
        boolean hasFence = cmdHelper.flightStatus.hasFence();
        boolean moving = cmdHelper.flightStatus.isMoving();
        int noStars = cmdHelper.flightStatus.getSatelliteCount();
        // A satellite count of zero or below counts as lost; CODE_4 is chosen only when this is
        // combined with being in the air.
        boolean lostStars = noStars < 1;
        boolean tracking = appConfig.isLive() && cmdHelper.flightStatus.isTracking();

        // This is the lowest-priority code, so any later match replaces it.
        CodeConstants codeInfo = (isReady && ended) ? getParameter(CodeConstants.CODE_24) : null;
        if (running && isConnectedMode && inAir) {
            codeInfo = getParameter(CodeConstants.CODE_22);
        }

        if (running && isConnectedMode && hasFence) {
            codeInfo = getParameter(CodeConstants.CODE_23);
        }

        if (appConfig.isSupported()) {
            if (cmdHelper.flightStatus.hasFault()) codeInfo = getParameter(CodeConstants.CODE_18);
            if (cmdHelper.flightStatus.hasDrift()) codeInfo = getParameter(appConfig.isLive() ? CodeConstants.CODE_20 : CodeConstants.CODE_19);
            if (cmdHelper.flightStatus.isDegraded()) codeInfo = getParameter(CodeConstants.CODE_21);
        }

        if(ctrlEnabled){
            codeInfo = getParameter(CodeConstants.CODE_17);
        }
        if (mode == 11) codeInfo = getParameter(CodeConstants.CODE_16);
        if (mode == 3)  codeInfo = getParameter(CodeConstants.CODE_15);
        if (mode == 4)  codeInfo = getParameter(CodeConstants.CODE_14);
        if (mode == 5)  codeInfo = getParameter(CodeConstants.CODE_13);
        if (mode == 6)  codeInfo = getParameter(CodeConstants.CODE_12);

        if (cmdHelper.flightStatus.isLowBattery())      codeInfo = getParameter(CodeConstants.CODE_11);
        if (inAir && moving) codeInfo = getParameter(CodeConstants.CODE_10);
        // A fix level below 7 selects CODE_9; onGoHomeChanged uses the same threshold to refuse a
        // return home.
        if (cmdHelper.flightStatus.getFixLevel() < 7) {
            codeInfo = getParameter(CodeConstants.CODE_9);
        }

        if (cmdHelper.flightStatus.isHighWind()) codeInfo = getParameter(CodeConstants.CODE_5);
        if (inAir && lostStars)     codeInfo = getParameter(CodeConstants.CODE_4);
        if (mode == 9 || mode == 10) codeInfo = getParameter(CodeConstants.CODE_3);
        if (mode == 8) codeInfo = getParameter(CodeConstants.CODE_2);

        // Not being ready, or tracking while live, always wins because it is checked last.
        if (!appConfig.isReady() || tracking) codeInfo = getParameter(CodeConstants.CODE_1);
        if(codeInfo == null) return;
        // If the resource lookup throws, the exception is swallowed and the banner keeps its
        // previous content.
        try {
            String t = getString(codeInfo.first);
            if (gpsFragment != null) {
                gpsFragment.setDisconnectedBanner(t, (isReady && ended) ? codeInfo.second : R.mipmap.topbg_1);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onGoHomeChanged(boolean arg1) {
        // Ignored unless connected. Starting a return home needs a fix level of at least 7 and a
        // home point set. Stopping one is sent at once without confirmation.
        if (!checkConnected()) return;
        if (arg1) {
            if (cmdHelper.flightStatus.getFixLevel() < 7 || !cmdHelper.flightStatus.isHomeSet()) {
                LxUtil.showToast(this, getString(R.string.set_tip_DroneHmodeOrGpsLow));
                return;
            }
            showConfirmPopup(R.mipmap.tipgohome_b_cion, getString(R.string.confirm_view_return_tip1),
                    getString(R.string.confirm_view_return_tip2), getString(R.string.confirm_view_return_slider),
                    getString(R.string.confirm_view_return_botm_l),
                    getString(R.string.confirm_view_return_botm_r), R.mipmap.tipgohome_s_icon, new com.velneRia.lxConfirmView.ConfirmCallback() {
                        @Override
                        public void onConfirm(lxConfirmView view, int index) {
                            // The popup is dismissed for every choice, but index 0 sends nothing.
                            getPopup(ActGpsCtrl.this).dismiss();
                            if (index != 0) {
                                sendCommand(ActGpsCtrl.this, "进入返航", DroneCommandCodec.CommandType.SetTurnBack, getCmdSender(ActGpsCtrl.this).buildCommand(getCruiseState(ActGpsCtrl.this)));
                            }
                        }
                    });
        } else {
            enqueueFrameNoCallback("退出返航", DroneCommandCodec.CommandType.ExitTurnBack, cmdHelper.buildTurnBackCmd(cmdResultListener));
        }
    }

    /**
     * gpsFragment is dereferenced without a check, so it must be set before this is called. The
     * lock follows the drone's locked-on state, while the lamp follows the argument.
     */
    public void setLockBtnVisibility(boolean arg1) {
        String main = "onSetLockBtnVisibility 0: " + arg1;
        gpsFragment.setSliderPanelVisible(appConfig.isRunning() && arg1);
        updateFragmentScl(cmdHelper.flightStatus.isLockedOn());
        applyFragmentLock(arg1);
    }

    @Override
    public void onEisToggled(lxSettingView view, boolean enabled) {
        int result = appConfig.setParam(Backend.ParamKey.eStEis, enabled);
        String str = String.format(Locale.ENGLISH, "EIS开关设置:0x%08x  %d", result, enabled ? 1 : 0);
    }

    @Override
    public void onRecvData(Backend arg1, byte[] arg2) {
        // Null frames, and frames shorter than 5 bytes, are dropped before decoding.
        if (arg2 == null || arg2.length < 5) return;
        this.cmdHelper.handleFrame(arg2);
    }

    @Override
    public void onBackendRemoved(Backend backend) {
        // With no backend or no fragment there is nothing to update.
        if (backend == null || gpsFragment == null) return;
        updateMirrorState();
    }
}

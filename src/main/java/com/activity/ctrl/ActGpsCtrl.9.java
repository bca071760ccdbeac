package com.activity.ctrl;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PointF;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.ixviVan.lgPro;
import com.ixviVan.lxGesture;
import com.briviLio.lxEglView;
import com.almeDor.lx2ImgSlider;
import com.almeDor.lxBtn;
import com.almeDor.lxHTextBtn;
import com.almeDor.lxImg;
import com.almeDor.lxLoadView;
import com.almeDor.lxPromitView;
import com.almeDor.lxSclBtn;
import com.almeDor.lxSclSlider;
import com.velneRia.lxConfirmView;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import com.xdrone.app.R;
import java.util.Locale;

import org.json.JSONObject;
import unnamed.Backend;
import unnamed.Backends;
import unnamed.CameraHelper;
import unnamed.Callbacks;
import unnamed.DroneCommandCodec;
import unnamed.LogStore;
import unnamed.LxUtil;
import unnamed.OsmMapManager;
import unnamed.Logger;
import unnamed.Prefs;

public class ActGpsCtrl extends ActBasic implements com.velneRia.lxPtzHTimView.ActionListener, lxFlySetView.Callback, View.OnClickListener, lxSettingView.Callback, com.velneRia.lxSettingViewOld.SettingListener, FrgmGpsCtrl.Listener, lxEglView.GestureCbk, lxEglView.SnapshotCbk, Callbacks.StateListener, Backends.StateListener, Backends.BackendListener, Backends.FrameListener, Backends.DeviceListener, Backends.ErrorListener, CameraHelper.DataListener {
    /**
     * Preference key holding the last vertical mirror state.
     */
    public static final String MIRROR_STATE_KEY = "eMirrorStateKey";
    private CameraHelper gpsListener = null;

    private boolean isFirstLaunch = true;
    private boolean isFirstShow = true;
    private final boolean isLandscape;
    private Backend.ConnectState lastSdkState = null;
    private Backends appConfig = Backends.getInstance();
    private final DroneCommandCodec cmdHelper = new DroneCommandCodec();
    private LogStore deviceManager = LogStore.getInstance();
    private boolean ctrlEnabled = false;
    private boolean followMode;
    private boolean isViewLocked;
    private DroneCommandCodec.ResultCallback cruiseState;

    private ViewGroup containerB = null;
    private ViewGroup bottomContainer = null;

    private boolean isRecording = false;

    private OsmMapManager appState = OsmMapManager.getInstance();

    private TextView statusText = null;

    private lxSclSlider zoomSlider = null;
    private lxSclBtn zoomButton = null;
    private TextView altitudeText = null;

    private FrameLayout floatLayout = null;
    private ImageView iconImage = null;
    private lxImg imageView = null;

    private ImageView compassIcon = null;
    private lxEglView eglView = null;

    private lxSettingView settingView = null;
    private lxSettingViewOld settingViewOld = null;
    private lxFlySetView flySetView = null;
    private FrameLayout mModePanel;

    private lxBtn backBtn, backBtn2, mTrackBtn, downBtn;
    private lxHTextBtn landBtn, deleteButton;

    private FrgmGpsCtrl gpsFragment = null;

    private boolean isPlaying;
    private int gestureMode;
    private lxGesture gestureDetector;

    public interface PacketListener {
        void onPacket(GpsPacket packet);
    }

    /**
     * isViewMode(ViewMode.Play) decides whether the PTZ view is shown.
     */
    public enum ViewMode { Play, Map };

    @Override
    public void onTakeoffLandChanged(boolean takeoff) {

        if (!checkConnected()) {
            return;
        }

        if (!takeoff) {
            // The takeoff prompt is offered only for status code 12. Any other code shows a toast
            // and sends nothing.
            if (cmdHelper.flightStatus.getStatusCode() != 12) {
                LxUtil.showToast(this, getString(R.string.set_tip_UnableTakeroff));
                return;
            }
            String str1 = getString(R.string.confirm_view_takeoff_tip1);
            // Locale.ENGLISH keeps a dot as the decimal separator. The 1.5 passes through
            // toDisplayUnit using the current metric setting.
            String str2 =  String.format(Locale.ENGLISH, getString(R.string.confirm_view_takeoff_tip2),
                    lxFlySetView.toDisplayUnit(flySetView.getIsMetric(), 1.5F), lxFlySetView.getDistanceUnit(flySetView.getIsMetric(), this));
            showConfirmPopup(R.mipmap.tiptakeoff_b_icon, str1, str2, getString(R.string.confirm_view_takeoff_slider),
                    null, null, 0, new com.velneRia.lxConfirmView.ConfirmCallback() {
                        @Override
                        public void onConfirm(lxConfirmView dialog, int checkboxState) {
                            getPopup(ActGpsCtrl.this).dismiss();
                            if (checkboxState != 0) {
                                // The same pair is always queued: command 8 with argument 2, then
                                // command 0 with argument 3. Both frames are sent only when the
                                // checkbox state is non-zero, but the popup is dismissed either
                                // way.
                                sendShortCommand(ActGpsCtrl.this, "一键起飞", 2, DroneCommandCodec.CommandType.SetCmd, getCmdSender(ActGpsCtrl.this).buildCommand((byte) 8, getCruiseState(ActGpsCtrl.this)));
                                sendShortCommand(ActGpsCtrl.this, "一键起飞", 3, DroneCommandCodec.CommandType.SetCmd, getCmdSender(ActGpsCtrl.this).buildCommand((byte) 0, getCruiseState(ActGpsCtrl.this)));
                            }
                        }
                    });
        } else {
            // The landing prompt is shown only when checkLanding passes.
            if (!checkLanding()) {
                return;
            }
            String str1 = getString(R.string.confirm_view_landing_tip1);
            String str2 = getString(R.string.confirm_view_landing_tip2);

            showConfirmPopup(R.mipmap.tipland_b_icon, str1, str2, getString(R.string.confirm_view_landing_slider),
                    null, null, 0, new com.velneRia.lxConfirmView.ConfirmCallback() {
                        @Override
                        public void onConfirm(lxConfirmView dialog, int checkboxState) {
                            getPopup(ActGpsCtrl.this).dismiss();
                            if (checkboxState != 0) {
                                sendShortCommand(ActGpsCtrl.this, "一键降落", 2, DroneCommandCodec.CommandType.SetCmd, getCmdSender(ActGpsCtrl.this).buildCommand((byte) 8, getCruiseState(ActGpsCtrl.this)));
                                sendShortCommand(ActGpsCtrl.this, "一键降落", 3, DroneCommandCodec.CommandType.SetCmd, getCmdSender(ActGpsCtrl.this).buildCommand((byte) 0, getCruiseState(ActGpsCtrl.this)));
                            }
                        }
                    });
        }
    }

    @Override
    public void onCustomAdjust(lxSettingViewOld streamSettingView, Backend.ParamKey key, float value) {
        int ret = appConfig.setParam(key, value);
        String securityTips = String.format(Locale.ENGLISH, "滤镜设置:0x%08x  %s  %.1f", ret, key, value);
    }

    @Override
    public boolean onRecordChanged(boolean isStartRecord, int nType) {
        String[] recordTypeStr = {"0.离开页面", "1.按钮点击", "2.遥控器", "3.断开连接", "4.手势"};

        String securityTips ;
        // The range check keeps recordTypeStr from being indexed outside 0..4.
        if(nType >= 0 && nType <= 4){
            securityTips = "onRecordBtnClick 录像: " + isStartRecord + "  type:" + recordTypeStr[nType];
        }else{
            securityTips = "onRecordBtnClick 录像: " + isStartRecord + "  type:" + "未定义:" + nType;
        }
        boolean ret = false;
        if (isStartRecord) {
            // Only a start reports its result. A stop always returns false.
            ret = startRecord(nType);
        } else {
            stopRecord(nType);
        }
        return ret;
    }

    @Override
    public void onButtonAction(lxPtzHTimView ptzView, com.velneRia.lxPtzHTimView.ButtonAction action) {
        switch (action) {
            case eReset:
                // Reset only raises flagE and never clears it here.
                if (!cmdHelper.ptzState.flagE) {
                    cmdHelper.ptzState.flagE = true;
                }
                break;
            case eExit:
                if (gpsFragment != null) {
                    // Exit deselects the fragment's close button before hiding the PTZ view.
                    gpsFragment.setCloseSelected(false);
                }
                ptzView.setVisibility(View.GONE);
                break;
            case eLbtn:
                // The PTZ speed is set only when idle (0), so a second press does not reverse a
                // turn that is already running.
                if (cmdHelper.ptzState.speedB == 0) {
                    cmdHelper.ptzState.speedB = 1;
                }
                break;
            case eRbtn:
                if (cmdHelper.ptzState.speedB == 0) {
                    cmdHelper.ptzState.speedB = -1;
                }
                break;
            default:
                break;
        }
        String securityTips = "云台设置: " + action;
    }

    @Override
    public void onBackendStopped(Backend info) {
        appConfig.getCacheState();
        if (gpsFragment != null) {
            gpsFragment.toggleRecordType(2);
        }
    }

    @Override
    public void onLeftSliderModeChanged(boolean isLeftSeek) {
        gpsListener.setLeftSlider(isLeftSeek);
        if (isLeftSeek) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Locks to the landscape side currently shown: ROTATION_270 maps to reverse landscape,
            // any other rotation to landscape. Turning the mode off lets the user rotate between
            // both sides again.
            setRequestedOrientation( windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
    }

    @Override
    public void onSettingsClicked() {
        boolean isSdCardConnected = appConfig.isReady();
        // Checks run only when not live: a ready backend with settings not done, or with no fence
        // set, shows a toast and stops. When live, limits are applied directly.
        if (!appConfig.isLive()) {
            if (isSdCardConnected && !cmdHelper.flightStatus.isSettingDone()) {
                LxUtil.showToast(this, getString(R.string.ShowMsg_unSetting));
                return;
            }
            if (isSdCardConnected && !cmdHelper.flightStatus.isFenceSet()) {
                LxUtil.showToast(this, getString(R.string.ShowMsg_flyingIsContSetFence));
                return;
            }
        }
        if (cmdHelper != null) {
            // Limits are passed as null while the flight status is unavailable.
            flySetView.applyFlightLimits((cmdHelper.flightStatus.isAvailable() ? cmdHelper.flightStatus : null), appConfig.isLive());
        }
    }

    @Override
    public void onVrChanged(boolean isSupportVr) {
        if (eglView != null) {
            eglView.setVr3d(isSupportVr);
        }
    }

    @Override
    public void onParamChanged(boolean isSupportVr) { // 参数变更，ui更新显示
        if (isSupportVr) {
            appConfig.requestCacheState();
            appConfig.requestBufferSize();
            settingView.setSdInfo(appConfig.getCacheState());
            settingViewOld.updateSdUsage(appConfig.getCacheState());
            settingView.setStreamInfo(appConfig.getBufferSize());
            settingViewOld.applyStreamInfo(appConfig.getBufferSize());
        }
        updateSettingViewVisibility(isSupportVr);
    }

    @Override
    public long onGeoCheck(lxFlySetView settingView, int calibType) {
        // Unknown calibration types are labelled with a ".null" suffix and end with a return of 0.
        String calibTypeName = calibType == 0 ? "地磁校准" : calibType == 1 ? "陀螺仪校准" : calibType == 2 ? "云台校准" : calibType + ".null";
        String securityTips = "onlxConfirmViewBtnCbk: " + calibTypeName;

        if (!checkConnected()) {
            return 0;
        }
        // A busy flight status ends the check silently, with no toast.
        if (cmdHelper.flightStatus.isBusy()) {
            return 0;
        }

        switch (calibType) {
            case 0:
            case 1:
                // Only types 0 and 1 need the fence set. Type 2 skips this check.
                if (!cmdHelper.flightStatus.isFenceSet()) {
                    LxUtil.showToast(this, getString(R.string.set_tip_KeepStandbyUnlocked));
                    return 0;
                }
                 // Type 0 queues command 4 with argument 2, and type 1 queues command 2 with
                 // argument 4. Both are followed by a zero command.
                 int lockState = (calibType == 0) ? 2 : 4;

                enqueueFrame( calibTypeName, lockState,  DroneCommandCodec.CommandType.SetCmd, cmdHelper.buildCommand((calibType == 0) ? (byte) 4 : (byte) 2, cruiseState));
                enqueueFrame( calibTypeName, 3, DroneCommandCodec.CommandType.SetCmd, cmdHelper.buildCommand((byte) 0, cruiseState));

                // Returns how long the caller should wait: interval * count + 100. For example, an
                // interval of 100 and a count of 3 give 400. A return of 0 means no frame was
                // queued.
                return GpsPacket.defaultInterval * GpsPacket.defaultCount + 100;
            case 2:
                enqueueFrame( calibTypeName, 2, DroneCommandCodec.CommandType.SetCmd,  cmdHelper.buildCommand((byte) 32,  cruiseState));
                enqueueFrame( calibTypeName, 3,  DroneCommandCodec.CommandType.SetCmd, cmdHelper.buildCommand((byte) 0,  cruiseState));

                return GpsPacket.defaultInterval * GpsPacket.defaultCount + 100;
        }
        return 0;
    }

    @Override
    public boolean canRotate(boolean isVerticalFlip, boolean isHorizontalFlip) {
        boolean ret = false;
        // Supported backends mirror in the renderer and persist the state under MIRROR_STATE_KEY.
        // Without an eglView this returns false and nothing is stored.
        if (appConfig.isSupported()) {
            if (eglView != null) {
                eglView.setMirror(isVerticalFlip, isVerticalFlip);
                eglView.requestRender();
                Prefs.putBoolean(this, MIRROR_STATE_KEY, isVerticalFlip);
                ret = true;
                String securityTips = "getvideostatus_res onsetRevState: " + isVerticalFlip;
                return ret;
            }
            return false;
        } else {
            // Otherwise the renderer mirror is cleared. The backend is asked only when
            // isHorizontalFlip is set, and success means setLoop returned a value greater than 0.
            if (eglView != null) {
                eglView.setMirror(false, false);
            }

            if (isHorizontalFlip) {
                ret = (appConfig.setLoop(isVerticalFlip) > 0);
            } else {
                ret = true;
            }
            String securityTips = "onsetRevState: ret:" + ret + "  mirror:" + isVerticalFlip;
        }
        return ret;
    }

    /**
     * 切换左右手油门
     */
    @Override
    public boolean onRcModeButton(lxFlySetView settingView, boolean isRightStick) {
        String securityTips = "切换左右手油门:" + (isRightStick ? 2 : 1);
        if (!checkConnected()) {
            return false;
        }

        // Both frames use argument 3. The label carries 2 for the right stick and 1 for the left.
        enqueueFrame( securityTips, 3, DroneCommandCodec.CommandType.SetCmd, cmdHelper.buildCommand((byte) 16, cruiseState));
        enqueueFrame( securityTips, 3, DroneCommandCodec.CommandType.SetCmd, cmdHelper.buildCommand((byte) 0, cruiseState));
        return true;

    }

    /**
     * 保存飞行设置变更
     */
    @Override
    public void onSaveRequest(lxFlySetView settingView, boolean isDroneSettingChanged) {
        if (isDroneSettingChanged) {
            String title = getString(R.string.promitview_title);
            String tips = getString(R.string.set_DroneSetChange);
            String btnCancel = getString(R.string.promitview_cancel);
            String btnOk = getString(R.string.promitview_determine);
            getPromitView().showDefault(title, tips, btnCancel, btnOk, -1L, new lxPromitView.Callback() {
                @Override
                public void onChoice(lxPromitView dialog, com.almeDor.lxPromitView.Choice choice) {
                    // Any choice other than Ok returns without hiding the prompt or sending
                    // anything.
                    if (choice != com.almeDor.lxPromitView.Choice.Ok) {
                        return;
                    }
                    dialog.hide();
                    int cmdCount = 0;
                    if (settingView.isNoviceOn()) {
                        cmdCount++;
                        // The casts keep only the low bits: a byte wraps outside -128..127 and a
                        // short wraps outside -32768..32767.
                        sendTimedCommand(ActGpsCtrl.this, "设置新手 围栏", 430L, DroneCommandCodec.CommandType.SetFence, getCmdSender(ActGpsCtrl.this).buildFenceCommand((byte) settingView.getAltitudeValue(true), (short) settingView.getDistanceValue(true), (byte) settingView.getReturnValue(true), null));
                        cmdCount++;
                        sendTimedCommand(ActGpsCtrl.this, "设置新手 环绕半径", 430L, DroneCommandCodec.CommandType.SetRadius, getCmdSender(ActGpsCtrl.this).buildRadiusCommand((short) settingView.getRadiusValue(true), getCruiseState(ActGpsCtrl.this)));
                    } else {
                        boolean hasFenceChanged = settingView.hasRangeChanges();
                        boolean hasRadiusChanged = settingView.hasRadiusChanged();
                        // Custom limits are sent only when manual limit is off and the fence or
                        // the radius changed. Otherwise, if the limits are synced, the limits are
                        // switched off. If neither holds, nothing is sent.
                        if ((settingView.isManualLimit() == false) && (hasFenceChanged || hasRadiusChanged)) { // 自定义围栏和环绕半径
                            cmdCount++;
                            // A changed radius sends the fence frame with a null cruise state.
                            // Otherwise the current cruise state rides along with it.
                            sendTimedCommand(ActGpsCtrl.this, "设置自定义 围栏", 430L, DroneCommandCodec.CommandType.SetFence, getCmdSender(ActGpsCtrl.this).buildFenceCommand((byte) settingView.getAltitudeValue(false), (short) settingView.getDistanceValue(false), (byte) settingView.getReturnValue(false), hasRadiusChanged ? null : getCruiseState(ActGpsCtrl.this)));
                            cmdCount++;
                            sendTimedCommand(ActGpsCtrl.this, "设置自定义 环绕半径", 430L, DroneCommandCodec.CommandType.SetRadius, getCmdSender(ActGpsCtrl.this).buildRadiusCommand((short) settingView.getRadiusValue(false), getCruiseState(ActGpsCtrl.this)));

                            String securityTips = "onlxDialogCommit: " + hasFenceChanged + "  " + hasRadiusChanged + "  " + (GpsPacket.defaultInterval * GpsPacket.defaultCount + 2 + 100);
                        } else if (settingView.isLimitsSynced()) { // 自定义取消围栏
                            cmdCount++;
                            // Turning limits off sends altitude 0, distance 0, return 0x0f, and
                            // then a radius of 5.
                            sendTimedCommand(ActGpsCtrl.this, "设置关闭 围栏", 430L, DroneCommandCodec.CommandType.SetFence, getCmdSender(ActGpsCtrl.this).buildFenceCommand((byte) 0, (short) 0, (byte) 0x0f, null));
                            cmdCount++;
                            sendTimedCommand(ActGpsCtrl.this, "设置关闭 环绕半径", 430L, DroneCommandCodec.CommandType.SetRadius, getCmdSender(ActGpsCtrl.this).buildRadiusCommand((short) 5, getCruiseState(ActGpsCtrl.this)));
                        }
                    }

                    // When no branch queued anything, no loading view is shown. The prompt has
                    // already been hidden at this point.
                    if (cmdCount <= 0) {
                        return;
                    }

                    // The timeout grows with the number of frames queued: interval * count *
                    // cmdCount + 5000. For example, with an interval of 100 and a count of 3, two
                    // commands give 100 * 3 * 2 + 5000 = 5600.
                    getLoadView().show(getString(R.string.ShowMsg_Setting), GpsPacket.defaultInterval * GpsPacket.defaultCount * cmdCount + 5000, new com.almeDor.lxLoadView.LoadTimeoutListener() {
                        @Override
                        public void onTimeout(lxLoadView dialog) {
                            LxUtil.showToast(ActGpsCtrl.this, getString(R.string.ShowMsg_Timeout));
                        }
                    });
                }

                @Override
                public void onShow(lxPromitView dialog, TextView dialogMessage) {
                }
            });
        }
    }

    @Override
    public boolean isPhotoOn() {
        return takePhoto(true);
    }

    @Override
    public boolean stopRequested() {
        return appConfig != null && appConfig.isReady();
    }

    @Override
    public void onBackendEvent(Backend backend, Backend.ConnectState state) {
        // Events from a backend whose SDK type is not the current one are dropped.
        if (backend == null || backend.getSdkType() != appConfig.getSdkTypeNow()) {
            return;
        }
        String securityTips = "lxMjxSdk onSdkCntStateCbk: " + backend.getSdkType() + "   " + state;

        if (state == Backend.ConnectState.Ed) {
            cmdHelper.ptzState.level = 0;
            backend.stop();
            updateFragmentState(false);
            syncFragmentState();
            appState.onMapReady();
            setPtzViewVisibility(isViewMode(ViewMode.Play));
            settingView.setCacheSlider(backend.isCacheOn(), backend.getCacheDelay());
            settingViewOld.setDelayCache(backend.isCacheOn(), backend.getCacheDelay());
            if (gpsFragment != null) {
                gpsFragment.resetStateTip();
                gpsFragment.setTakeoffVisible(appConfig.isStatusOk());
            }
        } else if (state == Backend.ConnectState.Dis) {
            gestureMode = -1;
        }

        // The status text and cruise UI are refreshed only on Ed or Dis, not on other states.
        if (state == Backend.ConnectState.Ed || state == Backend.ConnectState.Dis) {
            updateStatusText();
            refreshCruiseUi();
        }

        // lastSdkState makes the indicator reset run once per state change. Repeated Dis events do
        // not zero the readouts again.
        if (lastSdkState != state) {
            lastSdkState = state;
            if (state == Backend.ConnectState.Dis) {
                if (gpsFragment != null && gpsFragment.isViewReady()) {
                    gpsFragment.setGpsCount(0);
                    gpsFragment.setPlaneBatteryLevel(0);
                    gpsFragment.setRockerBatteryLevel(0);
                    gpsFragment.setCtrlSignal(0);
                    gpsFragment.setWifiLevel(0);
                    // The readouts are zeroed only when the fragment view exists, because the
                    // setters need it.
                    gpsFragment.setRecordMode(false, 3);
                }
            }
            if (gpsFragment != null && gpsFragment.isViewReady()) {
                gpsFragment.resetControls();
            }
        }
    }

    @Override
    public long getRecordTime() {
        // Returns -1 unless the recorder state is 2.
        if (eglView != null && eglView.getRecState() == 2) {
            return eglView.getRecTimeMs();
        }
        return -1;
    }

    @Override
    public void onAudioData(Backend backend, byte[] stateReport) {
        // Empty or null reports are ignored. Byte 0 selects the family: 0x00 carries a sub-command
        // in byte 1, and 0x01 carries a letter followed by text.
        if (stateReport == null || stateReport.length < 1) {
            return;
        }
        if (stateReport[0] == 0x00 && stateReport.length > 1) {
            // Masking with 0xff compares the sub-command as unsigned. Without it the byte 0x88
            // reads as -120 and would never match case 0x88.
            switch (stateReport[1] & 0xff) {
                case 0x66: {
                    // Byte 5 is read only when the packet has more than 5 bytes and is longer than
                    // the value in byte 2.
                    if (stateReport.length > 5 && stateReport.length > stateReport[2]) {
                        switch (stateReport[5]) {
                            case 0x02:
                                // isPlaying and isRecording latch. A run of identical reports
                                // takes one photo or toggles recording once, and any other value
                                // in byte 5 clears both latches.
                                if (!isPlaying) {
                                    isPlaying = true;
                                    takePhoto(true);
                                }
                                break;
                            case 0x04:
                                if (!isRecording) {
                                    isRecording = true;
                                    if (gpsFragment != null) {
                                        gpsFragment.toggleRecordType(2);
                                    }
                                }
                                break;
                            default:
                                isPlaying = false;
                                isRecording = false;
                                break;
                        }
                    }
                    break;
                }
                case 0x71:
                    // 0x71 and 0x72 act only on packets of exactly two bytes. Longer packets with
                    // these codes are ignored.
                    if (stateReport.length == 2) {
                        takePhoto(true);
                    }
                    break;
                case 0x72:
                    if (stateReport.length == 2) {
                        if (gpsFragment != null) {
                            gpsFragment.toggleRecordType(2);
                        }
                    }
                    break;
                case 0x88: {
                    if (stateReport.length < 5) {
                        break;
                    }
                    byte[] targetData = new byte[stateReport.length - 1];
                    System.arraycopy(stateReport, 1, targetData, 0, targetData.length);
                    break;
                }
            }
        } else if (stateReport[0] == 0x01) {
            switch (stateReport[1]) {
                case 'e':
                    String fileName = new String(stateReport, 2, stateReport.length - 2);
                    break;
                case 'g':
                    String folderPath = new String(stateReport, 2, stateReport.length - 2);
                    break;
            }
        }
    }

    @Override
    public PointF getInitialPoint() {
        // Without a gesture detector the initial point is (0, 0).
        if (gestureDetector != null) {
            return new PointF(gestureDetector.mThresholdV1, gestureDetector.mThresholdV2);
        }
        return new PointF(0, 0);
    }

    @Override
    public void onSliderChanged(lxSettingViewOld streamSettingView, lx2ImgSlider slider, com.almeDor.lx2ImgSlider.SliderAction action) {
        // The slider's top value is truncated to whole units.
        appConfig.setCacheTime((int) slider.topValue);
    }

    @Override
    public void onSeekChanged(float brightness, float contrast) {
        if (gestureDetector != null) {
            gestureDetector.setThreshold(brightness, contrast);
        }
    }

    @Override
    public void onErrorDetail(Backend backend, int errorCode, int kid, String errorString) {
        Logger.log("ActGpsCtrl", "onLgcCfigCbk: 0x%x   0x%x   %s", errorCode, kid, errorString);
        // kid selects the payload. Extended config arrives as JSON, and a missing key yields -1 or
        // null.
        if (lgPro.lgExtendCfg.getKId() == kid) { // json数据
            try {
                JSONObject errorObj = new JSONObject(errorString);
                int cmd = errorObj.has(lgPro.lgExtendCfg.keyCmd) ? errorObj.getInt(lgPro.lgExtendCfg.keyCmd) : -1;
                int result = errorObj.has(lgPro.lgExtendCfg.keyResult) ? errorObj.getInt(lgPro.lgExtendCfg.keyResult) : -1;
                JSONObject dataObj = errorObj.has(lgPro.lgExtendCfg.keyData) ? errorObj.getJSONObject(lgPro.lgExtendCfg.keyData) : null;
                // A non-zero result returns from the method, so the PTZ visibility below is not
                // refreshed. A parse exception is swallowed and still reaches that refresh.
                if (result != 0) {
                    return;
                }
                if (cmd == lgPro.lgExtendCfg.eSupState) {
                    String securityTips = String.format(Locale.ENGLISH, "扩展 配置回调: cmd:0x%08x  %s", cmd, errorString);
                    securityTips = "onCfgCbk0: " + appConfig.isRunning();
                    // When the backend is not running, follow mode is cleared and the lock button
                    // hidden.
                    if (!appConfig.isRunning()) {
                        followMode = false;
                        setLockBtnVisibility(false);
                    }
                } else if (cmd == lgPro.lgExtendCfg.eSetState) {
                    String securityTips = String.format(Locale.ENGLISH, "扩展 设置回复: cmd:0x%08x  %s", cmd, errorString);
                    securityTips = "onCfgCbk1: " + appConfig.isRunning();
                }
                settingView.setStreamInfo(appConfig.getBufferSize());
                settingViewOld.applyStreamInfo(appConfig.getBufferSize());

                // The current visibility is passed back in, so refreshing stream info does not
                // open or close the setting views.
                updateSettingViewVisibility(settingView.getVisibility() == View.VISIBLE || settingViewOld.getVisibility() == View.VISIBLE);

            } catch (Exception ex) {

            }
            setPtzViewVisibility(isViewMode(ViewMode.Play));
        } else if (lgPro.lgStrSet.getKId() == kid) {
            updateMirrorState();
        }
    }

    /**
     * Thin wrapper passing a byte array to DataBlock.
     */
    public static class ByteFrame extends DataBlock {
        public ByteFrame(byte[] data) {
            super(data);
        }
    }

    /**
     * Thin wrapper passing an int array and its size to DataBlock.
     */
    public static class IntFrame extends DataBlock {
        public IntFrame(int[] data, int size) {
            super(data, size);
        }
    }

}

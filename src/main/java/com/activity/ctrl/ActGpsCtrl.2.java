package com.activity.ctrl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.ixviVan.lxGesture;
import com.briviLio.lxAVPlayer;
import com.briviLio.lxEglView;
import com.almeDor.lxBtn;
import com.almeDor.lxPromitView;
import com.almeDor.lxVTextBtn1;
import com.velneRia.lxConfirmView;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import com.xdrone.app.R;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import unnamed.Backend;
import unnamed.Backends;
import unnamed.CameraHelper;
import unnamed.Callbacks;
import unnamed.ConfigStore;
import unnamed.DroneCommandCodec;
import unnamed.LxUtil;
import unnamed.OsmMapManager;

public class ActGpsCtrl extends ActBasic implements com.velneRia.lxPtzHTimView.ActionListener, lxFlySetView.Callback, View.OnClickListener, lxSettingView.Callback, com.velneRia.lxSettingViewOld.SettingListener, FrgmGpsCtrl.Listener, lxEglView.GestureCbk, lxEglView.SnapshotCbk, Callbacks.StateListener, Backends.StateListener, Backends.BackendListener, Backends.FrameListener, Backends.DeviceListener, Backends.ErrorListener, CameraHelper.DataListener {
    private static final String TAG = "ActGpsCtrl";
    public static final String MIRROR_STATE_KEY = "eMirrorStateKey";
    private lxBtn backBtn2;
    private boolean ctrlEnabled = true;
    private boolean mapReady = true;
    private Backends appConfig = Backends.getInstance();
    private OsmMapManager appState = OsmMapManager.getInstance();
    private TextView hintText1 = null;
    private TextView hintText2 = null;
    private lxSettingView settingView = null;
    private lxSettingViewOld settingViewOld = null;
    private String noValue = "N/A";

    public interface ResultCallback {
        void onCommand(GpsPacket packet);
    }

    public enum ViewMode {
        Play,
        Map
    }

    /**
     * Carries raw bytes only; getInts returns null and getCode returns -1.
     */
    public static class ByteFrame extends DataBlock {
        public ByteFrame(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Carries ints with a code; getBytes returns null.
     */
    public static class IntFrame extends DataBlock {
        public IntFrame(int[] ints, int code) {
            super(ints, code);
        }
    }

    /**
     * Holds either a byte array or an int array with a code; the other array stays null, and code
     * stays -1 for byte-only blocks.
     */
    public static class DataBlock {
        private int code = -1;
        private int[] intArray = null;
        private byte[] bytes = null;

        public DataBlock() {

        }

        /**
         * Returns the stored array itself, so changes made by the caller are visible to every
         * holder of this block.
         */
        public byte[] getBytes() {
            return bytes;
        }

        public int[] getInts() {
            return intArray;
        }

        public int getCode() {
            return code;
        }

        public DataBlock(int[] ints, int code) {
            intArray = ints;
            this.code = code;
        }

        public DataBlock(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    /**
     * The code strings are the keys of stateMap; first holds a string resource id and second a
     * background resource id.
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

    // Status code -> (status text, top bar background)
    private final Map<String, CodeConstants> stateMap = new HashMap<String, CodeConstants>() {
        {
            put(CodeConstants.CODE_1, new CodeConstants(R.string.bar_state_disConnect, R.mipmap.topbg_1));
            put(CodeConstants.CODE_2, new CodeConstants(R.string.bar_state_gyoCheck, R.mipmap.topbg_1));
            put(CodeConstants.CODE_3, new CodeConstants(R.string.bar_state_geoCheck, R.mipmap.topbg_1));
            put(CodeConstants.CODE_4, new CodeConstants(R.string.bar_state_ctrlNoSingle, R.mipmap.topbg_1));
            put(CodeConstants.CODE_5, new CodeConstants(R.string.bar_state_lowReturn, R.mipmap.topbg_1));
            put(CodeConstants.CODE_9, new CodeConstants(R.string.bar_state_gpsLowSignal, R.mipmap.topbg_2));
            put(CodeConstants.CODE_10, new CodeConstants(R.string.bar_state_gpsClose, R.mipmap.topbg_2));
            put(CodeConstants.CODE_11, new CodeConstants(R.string.bar_state_lowPower, R.mipmap.topbg_2));
            put(CodeConstants.CODE_12, new CodeConstants(R.string.bar_state_flightPath, R.mipmap.topbg_3));
            put(CodeConstants.CODE_13, new CodeConstants(R.string.bar_state_circleMode, R.mipmap.topbg_3));
            put(CodeConstants.CODE_14, new CodeConstants(R.string.bar_state_follow, R.mipmap.topbg_3));
            put(CodeConstants.CODE_15, new CodeConstants(R.string.bar_state_returning, R.mipmap.topbg_3));
            put(CodeConstants.CODE_16, new CodeConstants(R.string.bar_state_landing, R.mipmap.topbg_3));
            put(CodeConstants.CODE_17, new CodeConstants(R.string.bar_state_headless, R.mipmap.topbg_3));
            put(CodeConstants.CODE_18, new CodeConstants(R.string.title_Photography_mode, R.mipmap.topbg_3));
            put(CodeConstants.CODE_19, new CodeConstants(R.string.title_SlowGear, R.mipmap.topbg_3));
            put(CodeConstants.CODE_20, new CodeConstants(R.string.title_MindMode, R.mipmap.topbg_3));
            put(CodeConstants.CODE_21, new CodeConstants(R.string.title_FastGear_SportMode, R.mipmap.topbg_3));
            put(CodeConstants.CODE_22, new CodeConstants(R.string.bar_state_rcctrl, R.mipmap.topbg_3));
            put(CodeConstants.CODE_23, new CodeConstants(R.string.bar_state_appctrl, R.mipmap.topbg_3));
            put(CodeConstants.CODE_24, new CodeConstants(R.string.bar_state_connected, R.mipmap.topbg_3));
        }
    };
    /**
     * Default size used until a real size is known.
     */
    private final PointF screenSize = new PointF(640.0F, 480.0F);
    private Bitmap bitmap = null;
    public long lastUpdateTime = 0L;
    /**
     * Only one constructor is shown and it sets this to false.
     */
    private final boolean isLandscape;
    private String lastKey = null;
    private String pendingMessage = null;
    private PointF lastPoint = null;
    private PollThread pollThread = null;
    private int sessionMode = 0;
    private Backend.ConnectState checkedItem = null;
    private lxAVPlayer.Ste lastFlightState = lxAVPlayer.Ste.Nil;
    private boolean isPlaying = false;
    private boolean isRecording = false;
    /**
     * -1 means no gesture mode has been chosen yet.
     */
    private int gestureMode = -1;
    /**
     * Created during construction, so the handler is bound to the looper of the thread that builds
     * the activity.
     */
    private Handler uiHandler = new Handler();
    private lxGesture gestureHelper = null;
    private boolean firstLaunch = true;
    private int stateCount = 0;
    private int modeCount = 0;
    /**
     * Sets the holding-command state when run, which happens only if it is posted to a handler.
     */
    private Runnable pendingTask = new Runnable() {
        @Override
        public void run() {
            ActGpsCtrl.setHoldingCmd(ActGpsCtrl.this, true);
        }
    };
    private int[] statusValues = new int[3];
    private boolean gpsOk = false;
    private boolean isCtrlSetShown = false;
    private boolean isAltitudeValid = false;
    private long lastPhotoTime = 0L;
    private boolean lxIsConnected = false;
    private PopupWindow submitPopup = null;
    private PopupWindow confirmPopup = null;
    private PopupWindow confirmPopup2 = null;
    private boolean isCruising = false;
    private com.almeDor.lxVTextBtn1.OnItemClickListener1 btnListener = new com.almeDor.lxVTextBtn1.OnItemClickListener1() {
        @SuppressLint({"NonConstantResourceId"})
        @Override
        public void onItemClick(lxVTextBtn1 button) {
            // The submit popup is dismissed before any branch runs, including the ones that return
            // early.
            ActGpsCtrl.getSubmitPopup(ActGpsCtrl.this).dismiss();
            // isCheck is the state being requested, the opposite of the current one; the button is
            // set checked only after the user confirms, so cancelling leaves it unchanged.
            boolean isCheck = !button.isChecked();
            int id = button.getId();
            // The point button is handled in the else branch below and starts or stops circling.
            if (id != R.id.ModeSelViewPointBtn) {
                switch (id) {
                    case R.id.ModeSelViewCtrlBtn:
                        // This button acts only in Play mode.
                        if (ActGpsCtrl.checkPlayMode(ActGpsCtrl.this, ViewMode.Play)) {
                            // When isPaused is false, the user chooses in a confirm view: tag 1
                            // sets follow mode, tag 2 resets tracking, and any other tag refreshes
                            // the state.
                            if (!ActGpsCtrl.isPaused(ActGpsCtrl.this)) {
                                ActGpsCtrl.setSnapping(ActGpsCtrl.this, true);
                                ActGpsCtrl.invokeConfirm(ActGpsCtrl.this, new com.velneRia.lxConfirmView.ConfirmCallback() {
                                    @Override
                                    public void onConfirm(lxConfirmView view, int tag) {
                                        String message = "onlxConfirmViewCbk: " + tag;
                                        ActGpsCtrl.setSnapping(ActGpsCtrl.this, false);
                                        ActGpsCtrl.getPopup(ActGpsCtrl.this).dismiss();
                                        if (tag == 1) {
                                            ActGpsCtrl.setFollowMode(ActGpsCtrl.this, true);
                                            ActGpsCtrl.this.setLockBtnVisibility(ActGpsCtrl.isPaused(ActGpsCtrl.this));
                                        } else if (tag == 2) {
                                            ActGpsCtrl.resetTrackingState(ActGpsCtrl.this);
                                        } else {
                                            ActGpsCtrl.refreshState(ActGpsCtrl.this);
                                        }
                                    }
                                });
                            } else {
                                DroneCommandCodec sender = ActGpsCtrl.getCmdSender(ActGpsCtrl.this);
                                // When isPaused is true, follow mode is switched off only once the
                                // flight status reports ready; otherwise nothing happens.
                                if (sender.flightStatus.isReady()) {
                                    ActGpsCtrl.setFollowMode(ActGpsCtrl.this, false);
                                    ActGpsCtrl.this.setLockBtnVisibility(ActGpsCtrl.isPaused(ActGpsCtrl.this));
                                }
                            }
                        }
                        break;
                    case R.id.ModeSelViewFollowBtn:
                        // Leaving follow mode needs only checkOperable; the GPS checks below apply
                        // only when entering it.
                        if (!ActGpsCtrl.checkOperable(ActGpsCtrl.this)) {
                            return;
                        }
                        if (isCheck) {
                            if (!ActGpsCtrl.isGpsModeAllowed(ActGpsCtrl.this)) {
                                return;
                            }
                            if (!ActGpsCtrl.checkGpsModeReady(ActGpsCtrl.this)) {
                                return;
                            }
                            ActGpsCtrl.setSnapping(ActGpsCtrl.this, true);
                            ActGpsCtrl.showConfirmDialog(ActGpsCtrl.this, R.mipmap.tipfollowme_b_icon,
                                    getString(R.string.confirm_view_follow_tip1),
                                    getString(R.string.confirm_view_follow_tip2),
                                    getString(R.string.confirm_view_follow_slider),
                                    getString(R.string.confirm_view_follow_botm_l),
                                    getString(R.string.confirm_view_follow_botm_r),
                                    R.mipmap.tipfollowme_s_icon, new com.velneRia.lxConfirmView.ConfirmCallback() {
                                @Override
                                public void onConfirm(lxConfirmView view, int tag) {
                                    if (tag != 0) {
                                        ActGpsCtrl.setSnapping(ActGpsCtrl.this, false);
                                        button.setChecked(true);
                                        // When this path is taken, the map centre is sent as GPS
                                        // info first, and SetFollow is sent only from that
                                        // command's callback, so the two go out in that order.
                                        if (ActGpsCtrl.getGpsManager(ActGpsCtrl.this).isRunning() && ActGpsCtrl.isPaused(ActGpsCtrl.this)) {
                                            ActGpsCtrl.setMeasuring(ActGpsCtrl.this, true);
                                            ConfigStore.LatLng2 point = ActGpsCtrl.getMapManager(ActGpsCtrl.this).getCenter();
                                            // A null centre is replaced by a default point so
                                            // buildGpsInfo always gets a value; if that point is
                                            // not valid the flag is 3 instead of 0.
                                            if (point == null) {
                                                point = new ConfigStore.LatLng2();
                                            }
                                            byte flag = 0;
                                            if (!point.isValid()) flag = 3;
                                            ActGpsCtrl.sendCommandWithCallback(ActGpsCtrl.this, "跟随提前标记",
                                                    3,
                                                    DroneCommandCodec.CommandType.GPSInFo,
                                                    ActGpsCtrl.getCmdSender(ActGpsCtrl.this).buildGpsInfo(point.lat, point.lng, flag),
                                                    new ResultCallback() {
                                                        @Override
                                                        public void onCommand(GpsPacket packet) {
                                                            ActGpsCtrl.sendCommand(ActGpsCtrl.this, "进入跟随1",
                                                                    DroneCommandCodec.CommandType.SetFollow,
                                                                    ActGpsCtrl.getCmdSender(ActGpsCtrl.this).buildFollow(ActGpsCtrl.getCruiseState(ActGpsCtrl.this)));
                                                        }
                                                    });
                                        } else {
                                            ActGpsCtrl.sendCommand(ActGpsCtrl.this, "进入跟随0",
                                                    DroneCommandCodec.CommandType.SetFollow,
                                                    ActGpsCtrl.getCmdSender(ActGpsCtrl.this).buildFollow(ActGpsCtrl.getCruiseState(ActGpsCtrl.this)));
                                        }
                                    } else {
                                        ActGpsCtrl.refreshState(ActGpsCtrl.this);
                                    }
                                    ActGpsCtrl.getPopup(ActGpsCtrl.this).dismiss();
                                }
                            });
                        } else {
                            button.setChecked(false);
                            ActGpsCtrl.sendCommand(ActGpsCtrl.this, "退出跟随",
                                    DroneCommandCodec.CommandType.ExitFollow,
                                    ActGpsCtrl.getCmdSender(ActGpsCtrl.this).buildExitFollow(ActGpsCtrl.getCruiseState(ActGpsCtrl.this)));
                        }
                        break;
                    case R.id.ModeSelViewHeadlessBtn:
                        if (!ActGpsCtrl.checkOperable(ActGpsCtrl.this)) {
                            return;
                        }
                        if (isCheck) {
                            ActGpsCtrl.setSnapping(ActGpsCtrl.this, true);
                            ActGpsCtrl.showConfirmDialog(ActGpsCtrl.this, R.mipmap.tipnohead_b_icon,
                                    getString(R.string.confirm_view_headless_tip1),
                                    getString(R.string.confirm_view_headless_tip2),
                                    getString(R.string.confirm_view_headless_slider),
                                    getString(R.string.confirm_view_headless_botm_l),
                                    getString(R.string.confirm_view_headless_botm_r),
                                    R.mipmap.tipnohead_s_icon, new com.velneRia.lxConfirmView.ConfirmCallback() {
                                @Override
                                public void onConfirm(lxConfirmView view, int tag) {
                                    if (tag != 0) {
                                        ActGpsCtrl.setSnapping(ActGpsCtrl.this, false);
                                        button.setChecked(true);
                                        // Entering and leaving headless send the same pair of
                                        // commands, differing only in the label: a long send built
                                        // with 1, then a short send built with 0.
                                        ActGpsCtrl.sendLongCommand(ActGpsCtrl.this, "进入无头", 200L, 2,
                                                DroneCommandCodec.CommandType.SetCmd,
                                                ActGpsCtrl.getCmdSender(ActGpsCtrl.this).buildHeadless((byte) 1, ActGpsCtrl.getCruiseState(ActGpsCtrl.this)));
                                        ActGpsCtrl.sendShortCommand(ActGpsCtrl.this, "进入无头", 3,
                                                DroneCommandCodec.CommandType.SetCmd,
                                                ActGpsCtrl.getCmdSender(ActGpsCtrl.this).buildHeadless((byte) 0, ActGpsCtrl.getCruiseState(ActGpsCtrl.this)));
                                    } else {
                                        ActGpsCtrl.refreshState(ActGpsCtrl.this);
                                    }
                                    ActGpsCtrl.getPopup(ActGpsCtrl.this).dismiss();
                                }
                            });
                        } else {
                            button.setChecked(false);
                            ActGpsCtrl.sendLongCommand(ActGpsCtrl.this, "退出无头", 200L, 2,
                                    DroneCommandCodec.CommandType.SetCmd,
                                    ActGpsCtrl.getCmdSender(ActGpsCtrl.this).buildHeadless((byte) 1, ActGpsCtrl.getCruiseState(ActGpsCtrl.this)));
                            ActGpsCtrl.sendShortCommand(ActGpsCtrl.this, "退出无头", 3,
                                    DroneCommandCodec.CommandType.SetCmd,
                                    ActGpsCtrl.getCmdSender(ActGpsCtrl.this).buildHeadless((byte) 0, ActGpsCtrl.getCruiseState(ActGpsCtrl.this)));
                        }
                        break;
                    default:
                        return;
                }
            } else {
                if (!ActGpsCtrl.checkOperable(ActGpsCtrl.this)) {
                    return;
                }
                if (isCheck) {
                    if (!ActGpsCtrl.isGpsModeAllowed(ActGpsCtrl.this)) {
                        return;
                    }
                    if (!ActGpsCtrl.checkGpsModeReady(ActGpsCtrl.this)) {
                        return;
                    }
                    ActGpsCtrl.setSnapping(ActGpsCtrl.this, true);
                    ActGpsCtrl.showConfirmDialog(ActGpsCtrl.this, R.mipmap.tipround_b_icon,
                            getString(R.string.confirm_view_point_tip1),
                            String.format(Locale.ENGLISH, ActGpsCtrl.this.getString(R.string.confirm_view_point_tip2), Float.valueOf(lxFlySetView.toDisplayUnit(ActGpsCtrl.getFlySetView(ActGpsCtrl.this).getIsMetric(), 10.0F)), lxFlySetView.getSpeedUnit(ActGpsCtrl.getFlySetView(ActGpsCtrl.this).getIsMetric(), ActGpsCtrl.this)),
                            getString(R.string.confirm_view_point_slider),
                            getString(R.string.confirm_view_point_botm_l),
                            getString(R.string.confirm_view_point_botm_r),
                            R.mipmap.tipround_s_icon, new com.velneRia.lxConfirmView.ConfirmCallback() {
                        @Override
                        public void onConfirm(lxConfirmView view, int tag) {
                            if (tag != 0) {
                                ActGpsCtrl.setSnapping(ActGpsCtrl.this, false);
                                button.setChecked(true);
                                ActGpsCtrl.sendCommand(ActGpsCtrl.this, "进入环绕",
                                        DroneCommandCodec.CommandType.SetCircle,
                                        ActGpsCtrl.getCmdSender(ActGpsCtrl.this).buildCircle(ActGpsCtrl.getCruiseState(ActGpsCtrl.this)));
                            } else {
                                ActGpsCtrl.refreshState(ActGpsCtrl.this);
                            }
                            ActGpsCtrl.getPopup(ActGpsCtrl.this).dismiss();
                        }
                    });
                } else {
                    button.setChecked(false);
                    ActGpsCtrl.sendCommand(ActGpsCtrl.this, "退出环绕",
                            DroneCommandCodec.CommandType.ExitCircle,
                            ActGpsCtrl.getCmdSender(ActGpsCtrl.this).buildExitCircle(ActGpsCtrl.getCruiseState(ActGpsCtrl.this)));
                }
            }
        }
    };
    private boolean modeLocked = false;
    private boolean modeChanging = false;
    private DataThread sendThread = null;
    /**
     * -1 means no cruise entry is selected.
     */
    private int cruiseIndex = -1;
    private DroneCommandCodec.ResultCallback droneListener = new DroneCommandCodec.ResultCallback() {
        private DroneCommandCodec.CommandType lastCommand = null;
        private long lastTime = 0L;

        @Override
        public void onResult(DroneCommandCodec.CommandType type, boolean isResponse, byte status) {
            // Pending poll entries for this command type are removed before the repeat check, so
            // even a result that is then dropped still clears them.
            if (ActGpsCtrl.getPollThread(ActGpsCtrl.this) != null) {
                ActGpsCtrl.getPollThread(ActGpsCtrl.this).removeByType(type);
            }
            long currentTime = System.currentTimeMillis();
            // lastTime is updated for every result, dropped ones included, so a steady stream of
            // repeats keeps being dropped until a gap of one and a half intervals appears.
            long interval = currentTime - lastTime;
            lastTime = currentTime;
            // Drop a repeated result for the same command that arrives within one and a half send intervals
            if (lastCommand == type && (interval < GpsPacket.defaultInterval * 1.5F)) {
                return;
            }
            lastCommand = type;
            // The touch timer is reset only for results that pass the repeat check.
            ActGpsCtrl.this.getTouchTimer().reset();
            // Cruise toggle results are handled before the result text lookup, so they never show
            // a toast or dialog.
            if (type == DroneCommandCodec.CommandType.UpCruise) {
                ActGpsCtrl.handleCruiseToggle(ActGpsCtrl.this, isResponse);
                return;
            }
            int tipResId = DroneCommandCodec.resultStringId(type, isResponse, status, (byte) -1);
            // A zero resource id means nothing is shown; a SetCruise result also clears the map
            // here.
            if (tipResId == 0) {
                if (DroneCommandCodec.CommandType.SetCruise == type) {
                    ActGpsCtrl.getMapManager(ActGpsCtrl.this).clear();
                }
                String message = "onCmdResultCbk: " + type;
                return;
            }
            // Fence results need acknowledgement in a dialog, while every other result text is
            // shown as a toast; both dialog choices only hide it.
            if (DroneCommandCodec.isSetFenceRes(tipResId)) {
                ActGpsCtrl.this.getPromitView().showDefault(getString(R.string.promitview_title), getString(tipResId), getString(R.string.promitview_cancel), getString(R.string.promitview_determine), -1L, new lxPromitView.Callback() {
                    @Override
                    public void onShow(lxPromitView promitView, TextView textView) {
                    }

                    @Override
                    public void onChoice(lxPromitView promitView, com.almeDor.lxPromitView.Choice choice) {
                        promitView.hide();
                    }
                });
            } else {
                Activity activity = ActGpsCtrl.this;
                LxUtil.showToast(activity, activity.getString(tipResId));
            }
        }
    };

    public ActGpsCtrl() {
        isLandscape = false;
    }

    /**
     * Static accessor so code outside this instance can read the private field.
     */
    public static boolean getMapReady(ActGpsCtrl ctrl) {
        return ctrl.mapReady;
    }

    public static int getCruiseIndex(ActGpsCtrl ctrl) {
        return ctrl.cruiseIndex;
    }
}

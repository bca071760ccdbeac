package com.activity.ctrl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.activity.basic.ActBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.MapView;
import com.ixviVan.lxGesture;
import com.briviLio.lxAVPlayer;
import com.briviLio.lxEglView;
import com.almeDor.lxBtn;
import com.almeDor.lxDelayTimsView;
import com.almeDor.lxHTextBtn;
import com.almeDor.lxImg;
import com.almeDor.lxLoadView;
import com.almeDor.lxPathView;
import com.almeDor.lxPromitView;
import com.almeDor.lxSclBtn;
import com.almeDor.lxSclSlider;
import com.almeDor.lxVTextBtn1;
import com.velneRia.lxConfirmView;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import unnamed.DeviceManager;
import unnamed.DroneCommandCodec;
import unnamed.FlightRecorder;
import unnamed.MapManager;
import unnamed.MapTracker;
import unnamed.UiUtil;
import unnamed.VideoDecoder;

public class ActGpsCtrl extends ActBasic
        implements com.velneRia.lxPtzHTimView.ActionListener, lxFlySetView.Callback, View.OnClickListener,
        com.velneRia.lxSettingViewOld.SettingListener, com.velneRia.lxSettingViewOld.SettingListener, FrgmGpsCtrl.Listener, lxEglView.GestureCbk,
        lxEglView.SnapshotCbk, VideoDecoder.StateListener, DeviceManager.BackendListener,
        DeviceManager.FrameListener, DeviceManager.DeviceListener, DeviceManager.ErrorListener,
        DeviceManager.DataListener, MapTracker.Listener {
    private final PointF viewSize = new PointF(640.0F, 480.0F);
    private final boolean mirrorState;
    private PointF lastPoint;
    private int gestureMode;
    private lxGesture gestureHelper;
    private boolean trackingFlag;
    private int checkedItem;
    private int hovMotionMode;
    private Runnable pendingTask;
    private int[] mMapProPadding;
    private boolean ctrlEnabled;
    private boolean followMode;
    private boolean gpsOk;
    private long lastUpdateTime;
    private boolean isPaused;
    private PopupWindow calibPopup;
    private PopupWindow confirmPopup;
    private PopupWindow confirmPopup2;
    private boolean isCtrlSetShown;
    private com.almeDor.lxVTextBtn1.OnItemClickListener1 btnListener;
    private boolean isBatteryLow1;
    private boolean isTurnBack;
    private DataThread sendThread;
    private int cruiseIndex;
    private DroneCommandCodec.ResultCallback cmdResultListener;

    /****主界面显示MAP和相机预览的状态***/
    public enum ViewMode {
        Play,
        Map
    }

    public static class IntFrame extends DataBlock {
        public IntFrame(int[] data, int length) {
            super(data, length);
        }
    }

    /****跟随、兴趣点、轨迹状态***/
    public enum TrackMode {
        Close,
        Point,
        Track
    }
    private static final String TAG = "ActGpsCtrl";
    public static final String MIRROR_STATE_KEY = "eMirrorStateKey";
    public static final boolean DEBUG = false;
    private static int counter;
    private static final int MAX_COUNT = 100;
    private static final boolean VERBOSE = false;
    private static final int MIN_POINT_HITS = 2;
    private static final int MAX_ZOOM_LEVEL = 2;
    /**
     * The pattern yields 17 digits, from the year through milliseconds. Locale.ENGLISH keeps the
     * digits ASCII whatever the device locale is.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
    private FrameLayout mainContainer;
    private MapView mapView;
    private FrameLayout mapTapFrame;
    private FrameLayout leftContainer;
    private FrameLayout mModePanel;
    private FrameLayout bottomLayout;
    private FrameLayout floatContainer;
    private lxHTextBtn deleteButton;
    private lxHTextBtn landBtn;
    private lxBtn backBtn;
    private lxBtn menuBtn;
    private lxBtn lockBtn;
    private lxBtn mapBtn;
    private MapTracker mapTracker = null;
    private boolean isFirstLaunch = true;
    private boolean autoRefresh = true;
    private DeviceManager appConfig = DeviceManager.getInstance();
    private final DroneCommandCodec codec = new DroneCommandCodec();
    private FlightRecorder flightRecorder = FlightRecorder.getInstance();
    private final FlightRecorder.Record flightRecord = new FlightRecorder.Record();
    private ViewGroup confirmAnchor = null;
    private ViewGroup containerB = null;
    private ViewGroup bottomContainer = null;
    private ViewGroup containerD = null;
    private ViewGroup containerE = null;
    private MapManager appState = MapManager.getInstance();
    private lxPathView pathView = null;
    private MapScaleView scaleView = null;
    private TextView sizeText = null;
    private lxSclSlider zoomSlider = null;
    private lxSclBtn zoomButton = null;
    private TextView altitudeText = null;
    private FrameLayout floatLayout = null;
    private ImageView iconImage = null;
    private TextView statusText = null;
    private lxImg imageView = null;
    private ImageView compassIcon = null;
    private TextView compassText = null;
    private FrameLayout hintFrame = null;
    private TextView hintText1 = null;
    private TextView statusText2 = null;
    private TextView hintText3 = null;
    private TextView hintText4 = null;
    private TextView hintText5 = null;
    private TextView hintText6 = null;
    private TextView hintText7 = null;
    private TextView hintText8 = null;
    private TrackMode ctrlMode = TrackMode.Close;
    private boolean fullScreen = false;
    private Bitmap backgroundBitmap = null;
    private lxEglView eglView = null;
    private lxDelayTimsView delayTimerView = null;
    private lxSettingView settingView = null;
    private lxSettingViewOld settingViewOld = null;
    private lxFlySetView flySetView = null;
    private lxPtzHTimView ptzView = null;
    private final List<FrgmGpsCtrl> fragments = new ArrayList<>();
    private lxAVPlayer avPlayer = null;
    private boolean isFirstFrame = true;
    private float touchX = 0.0F;
    private float touchY = 0.0F;
    private FrgmGpsCtrl gpsFragment = null;
    private int frameCounter = 0;
    private boolean bIsLoadFrame = false;
    private int lastFlyMode = -1;
    /**
     * Listener for decoded aircraft status. The last* fields remember the previous values so that
     * most reactions fire only on a change. The -1 starts make the first status count as a change,
     * but lastTakeoffReady starts false, so a first status that is not takeoff-ready does not.
     */
    private DroneCommandCodec.StatusListener mMjxRuleCmdCbk = new DroneCommandCodec.StatusListener() {
        private int lastReturning = -1;
        private int lastTrackActive = -1;
        private int lastMode = -1;
        private boolean lastHeadless = false;
        private boolean lastTakeoffReady = false;
        private int lastPtzChecking = -1;

        @Override
        public void onStatus(DroneCommandCodec.FlightStatus status) {
            // Statuses that arrive before the GPS fragment exists are dropped entirely, including
            // the received flag.
            if (status != null && ActGpsCtrl.getGpsFragment(ActGpsCtrl.this) != null) {
                ActGpsCtrl.setStatusReceived(ActGpsCtrl.this, true);
                int battery = status.getBattery();
                status.refresh();
                int satellites = status.getSatellites();
                int returning = status.isReturning() ? 1 : 0;
                int homeDistance = status.getHomeDistance();
                int homeCount = status.getHomeCount();
                float distance = status.getDistance();
                float height = status.getHeight();
                float speed = status.getSpeed();
                boolean flying = status.isFlying();
                float course = status.getCourse();
                FrgmGpsCtrl.FlyMode flyMode = FrgmGpsCtrl.FlyMode.Nil;
                byte mode = status.getMode();
                boolean lockedState = false;
                boolean takeoffReady;
                int trackActive;
                boolean ptzCheckEnable;
                int calibStep;
                int landRequest;
                // Decode the reported flight mode into the UI state flags
                parseMode: {
                    noLandRequest: {
                        noCalibration: {
                            ptzIdle: {
                                // Mode map: 0 and 13 enable the gimbal check, 18 raises a land
                                // request, 3 forces returning, 4 is Follow, 5 is Point, 6 marks a
                                // track as active, 9 and 10 are calibration steps 1 and 2, 11 sets
                                // the locked state, and 12 alone sets takeoffReady. Every path
                                // assigns all five locals before parseMode ends, so a new mode
                                // must pick which label it breaks to.
                                if (mode != 0) {
                                    if (mode != 18) {
                                        if (mode != 3) {
                                            if (mode != 4) {
                                                if (mode != 5) {
                                                    if (mode == 6) {
                                                        takeoffReady = false;
                                                        trackActive = 1;
                                                    } else {
                                                        switch (mode) {
                                                            case 9:
                                                                takeoffReady = false;
                                                                trackActive = 0;
                                                                ptzCheckEnable = false;
                                                                calibStep = 1;
                                                                // Breaking to noLandRequest skips the calibStep = 0
                                                                // reset below and keeps the step set here.
                                                                // landRequest still becomes 0.
                                                                break noLandRequest;
                                                            case 10:
                                                                takeoffReady = false;
                                                                trackActive = 0;
                                                                ptzCheckEnable = false;
                                                                calibStep = 2;
                                                                break noLandRequest;
                                                            case 11:
                                                                takeoffReady = false;
                                                                trackActive = 0;
                                                                ptzCheckEnable = false;
                                                                calibStep = 0;
                                                                lockedState = true;
                                                                break noLandRequest;
                                                            case 12:
                                                                takeoffReady = true;
                                                                break;
                                                            case 13:
                                                                // Mode 13 joins mode 0: leaving ptzIdle runs the
                                                                // assignments that enable the gimbal check.
                                                                break ptzIdle;
                                                            default:
                                                                takeoffReady = false;
                                                                break;
                                                        }
                                                        trackActive = 0;
                                                    }
                                                } else {
                                                    flyMode = FrgmGpsCtrl.FlyMode.Point;
                                                    takeoffReady = false;
                                                    trackActive = 0;
                                                }
                                            } else {
                                                flyMode = FrgmGpsCtrl.FlyMode.Follow;
                                                // Entering mode 4 ends any pending follow start.
                                                ActGpsCtrl.setFollowStarting(ActGpsCtrl.this, false);
                                                takeoffReady = false;
                                                trackActive = 0;
                                            }
                                        } else {
                                            returning = 1;
                                            takeoffReady = false;
                                            trackActive = 0;
                                        }
                                        // Modes 3 to 6, 12 and unknown modes end here with the
                                        // gimbal check off. Breaking noCalibration then sets
                                        // calibStep and landRequest to 0.
                                        ptzCheckEnable = false;
                                        break noCalibration;
                                    }
                                    // Only mode 18 reaches this point. It is the one path that
                                    // sets landRequest to 1, and breaking parseMode keeps the
                                    // later landRequest = 0 from overwriting it.
                                    takeoffReady = false;
                                    trackActive = 0;
                                    ptzCheckEnable = false;
                                    calibStep = 0;
                                    landRequest = 1;
                                    break parseMode;
                                }
                            }
                            takeoffReady = false;
                            trackActive = 0;
                            ptzCheckEnable = true;
                        }
                        calibStep = 0;
                    }
                    landRequest = 0;
                }
                // The gimbal check is enabled only for modes 0 and 13.
                ActGpsCtrl.setPtzCheckEnabled(ActGpsCtrl.this, ptzCheckEnable);
                if (ActGpsCtrl.getSettingView(ActGpsCtrl.this) != null) {
                    ActGpsCtrl.getSettingView(ActGpsCtrl.this).setPtzCheckEnable(ptzCheckEnable);
                }
                boolean headless = status.isHeadless();
                // Headless is applied only when two consecutive statuses agree, so a single
                // differing reading is ignored and a real change shows one status late.
                if (lastHeadless == headless) {
                    ActGpsCtrl.setHeadless(ActGpsCtrl.this, headless);
                }
                lastHeadless = headless;
                // The dialog opens only on the change into 1, not on every status that repeats it.
                // Non-GPS models never update landRequest state.
                if (ActGpsCtrl.getDeviceManager(ActGpsCtrl.this).isGpsModel()
                        && ActGpsCtrl.getLandRequestState(ActGpsCtrl.this) != landRequest) {
                    ActGpsCtrl.setLandRequestState(ActGpsCtrl.this, landRequest);
                    if (ActGpsCtrl.getLandRequestState(ActGpsCtrl.this) == 1) {
                        // The aircraft asks to land: let the user confirm a one-key landing
                        ActGpsCtrl ctrl = ActGpsCtrl.this;
                        ActGpsCtrl.showConfirmDialog(ctrl, com.xdrone.app.R.mipmap.tipland_req_b_icon, null,
                                ctrl.getString(com.xdrone.app.R.string.backDownReq),
                                ActGpsCtrl.this.getString(com.xdrone.app.R.string.backDownSlider), null, null, 0,
                                new lxConfirmView.ResultListener() {
                            @Override
                            public void onResult(lxConfirmView view, int result) {
                                ActGpsCtrl.getConfirmPopup(ActGpsCtrl.this).dismiss();
                                if (result != 0) {
                                    ActGpsCtrl ctrl = ActGpsCtrl.this;
                                    DroneCommandCodec.CommandType cmd = DroneCommandCodec.CommandType.SetCmd;
                                    // Each landing command goes out three times, first with
                                    // argument 8 and then with 0. Both sends run only when the
                                    // dialog result is non-zero.
                                    ActGpsCtrl.sendCommandRepeated(ctrl, "\u4e00\u952e\u964d\u843d", 3, cmd,
                                            ActGpsCtrl.getCodec(ctrl).buildLandCmd((byte) 8,
                                                    ActGpsCtrl.getCmdCallback(ActGpsCtrl.this)));
                                    ActGpsCtrl ctrl1 = ActGpsCtrl.this;
                                    ActGpsCtrl.sendCommandRepeated(ctrl1, "\u4e00\u952e\u964d\u843d", 3, cmd,
                                            ActGpsCtrl.getCodec(ctrl1).buildLandCmd((byte) 0,
                                                    ActGpsCtrl.getCmdCallback(ActGpsCtrl.this)));
                                }
                            }
                        });
                    }
                }
                // The follow flag passed to the fragment needs both map-follow enabled and device
                // follow support.
                ActGpsCtrl.getGpsFragment(ActGpsCtrl.this)
                        .setFlyMode(flyMode, ActGpsCtrl.isMapFollowEnabled(ActGpsCtrl.this)
                                && ActGpsCtrl.getDeviceManager(ActGpsCtrl.this).isFollowSupported());
                ActGpsCtrl.setCalibrationDone(ActGpsCtrl.this, calibStep == 0);
                ActGpsCtrl.getGpsFragment(ActGpsCtrl.this).setGpsState(status.getGpsState());
                ActGpsCtrl.getGpsFragment(ActGpsCtrl.this).setCalibStep(calibStep);
                // 0 is View.VISIBLE. Limits are refreshed only while the settings view is on
                // screen, and only GPS models supply them.
                if (ActGpsCtrl.getFlySetView(ActGpsCtrl.this).getVisibility() == 0) {
                    if (ActGpsCtrl.getDeviceManager(ActGpsCtrl.this).isGpsModel()) {
                        ActGpsCtrl.getFlySetView(ActGpsCtrl.this).setMaxHeight(status.getMaxHeight());
                        ActGpsCtrl.getFlySetView(ActGpsCtrl.this).setMaxDistance(status.getMaxDistance());
                        ActGpsCtrl.getFlySetView(ActGpsCtrl.this).setReturnHeight(status.getReturnHeight());
                    }
                    ActGpsCtrl.getFlySetView(ActGpsCtrl.this).setCalibStep(calibStep);
                    if (ActGpsCtrl.getFlySetView(ActGpsCtrl.this).isCalibShowing()
                            && ActGpsCtrl.getCalibStep(ActGpsCtrl.this) != calibStep) {
                        // Going from step 2 straight to 0 ends calibration, so the settings view
                        // is set to 8, View.GONE.
                        if (ActGpsCtrl.getCalibStep(ActGpsCtrl.this) == 2 && calibStep == 0) {
                            ActGpsCtrl.getFlySetView(ActGpsCtrl.this).setVisibility(8);
                        }
                        ActGpsCtrl.setCalibStep(ActGpsCtrl.this, calibStep);
                    }
                }
                if (ActGpsCtrl.getCalibPopup(ActGpsCtrl.this) != null
                        && ActGpsCtrl.getCalibPopup(ActGpsCtrl.this).isShowing()) {
                    // While the calibration popup is open, steps 1 and 2 update it and step 0
                    // closes it.
                    if (calibStep != 0) {
                        ActGpsCtrl.showCalibStep(ActGpsCtrl.this, calibStep);
                    } else {
                        ActGpsCtrl.getCalibPopup(ActGpsCtrl.this).dismiss();
                    }
                } else {
                    ActGpsCtrl.setCalibPopupStep(ActGpsCtrl.this, -1);
                }
                ActGpsCtrl.getGpsFragment(ActGpsCtrl.this).setFlyingState(flying, lockedState);
                if (lastTakeoffReady != takeoffReady) {
                    lastTakeoffReady = takeoffReady;
                    // This fires once per rise of takeoffReady, and only while the takeoff tip is
                    // still pending. The pending flag is cleared even when no tip text applies.
                    if (takeoffReady && ActGpsCtrl.isTakeoffTipPending(ActGpsCtrl.this)) {
                        ActGpsCtrl.setTakeoffTipPending(ActGpsCtrl.this, false);
                        String lowTip = ActGpsCtrl.getCodec(ActGpsCtrl.this).status.getSatellites() < 7
                                ? ActGpsCtrl.this.getString(com.xdrone.app.R.string.ShowMsg_takeroff_tip_gpslow) : null;
                        // lastMode still holds the previous status's mode here, because it is
                        // updated only after this block. A previous mode 0 picks the GPS-off text
                        // over the low-satellite text, which needs fewer than 7 satellites.
                        String tip = lastMode == 0
                                ? ActGpsCtrl.this.getString(com.xdrone.app.R.string.ShowMsg_takeroff_tip_gpsoff) : lowTip;
                        if (tip != null) {
                            ActGpsCtrl.this.getPromitView()
                                    .show(ActGpsCtrl.this.getString(com.xdrone.app.R.string.promitview_title), tip,
                                    ActGpsCtrl.this.getString(com.xdrone.app.R.string.promitview_cancel),
                                    ActGpsCtrl.this.getString(com.xdrone.app.R.string.promitview_determine), -1L,
                                    new com.activity.ctrl.fragment.Listener() {
                                @Override
                                public void onButton(lxPromitView view, lxPromitView.Button button) {
                                    view.dismiss();
                                }

                                @Override
                                public void onTick(lxPromitView view, TextView textView) {}
                            });
                        }
                        // This return runs whether or not a tip was shown. For this status,
                        // lastMode, fly status, returning, telemetry, map and recording updates
                        // are all skipped until the next status arrives.
                        return;
                    }
                }
                lastMode = mode;
                int flyStatus;
                if (status.isLanding()) {
                    flyStatus = 2;
                } else if (status.isTakingOff()) {
                    flyStatus = 1;
                } else {
                    flyStatus = 0;
                }
                ActGpsCtrl.getGpsFragment(ActGpsCtrl.this).setFlyStatus(flyStatus);
                ActGpsCtrl.getGpsFragment(ActGpsCtrl.this).setReturning(returning != 0);
                // Precedence: landing is 2, taking off 1 and idle 0. Idle while returning becomes
                // 3, and an alarm overrides every other value with 4.
                if (flyStatus == 0 && returning != 0) {
                    ActGpsCtrl.getGpsFragment(ActGpsCtrl.this).setFlyStatus(3);
                }
                if (status.isAlarm()) {
                    ActGpsCtrl.getGpsFragment(ActGpsCtrl.this).setFlyStatus(4);
                }
                // These actions run only when the returning flag changes, and the first status
                // always counts as a change because lastReturning starts at -1. Returning clears
                // the track and closes its popup, and either direction tells the send thread which
                // turn-back command to use.
                if (lastReturning != returning) {
                    lastReturning = returning;
                    if (returning != 0) {
                        ActGpsCtrl.resetTrackPoints(ActGpsCtrl.this);
                        ActGpsCtrl.setTrackMode(ActGpsCtrl.this, TrackMode.Close, false, 0L);
                        if (ActGpsCtrl.getTrackPopup(ActGpsCtrl.this) != null
                                && ActGpsCtrl.getTrackPopup(ActGpsCtrl.this).isShowing()) {
                            ActGpsCtrl.getTrackPopup(ActGpsCtrl.this).dismiss();
                        }
                    }
                    if (ActGpsCtrl.getSendThread(ActGpsCtrl.this) != null) {
                        ActGpsCtrl.getSendThread(ActGpsCtrl.this).setCommand(returning != 0
                                ? DroneCommandCodec.CommandType.SetTurnBack
                                : DroneCommandCodec.CommandType.ExitTurnBack);
                    }
                }
                ActGpsCtrl.updateFlightButtons(ActGpsCtrl.this);
                // Only a change to 0 clears the track. The first status with trackActive 0 also
                // does this, since lastTrackActive starts at -1.
                if (lastTrackActive != trackActive) {
                    lastTrackActive = trackActive;
                    if (trackActive == 0) {
                        ActGpsCtrl.resetTrackPoints(ActGpsCtrl.this);
                        ActGpsCtrl.setTrackMode(ActGpsCtrl.this, TrackMode.Close, false, 0L);
                    }
                }
                boolean gpsModel = ActGpsCtrl.getDeviceManager(ActGpsCtrl.this).isGpsModel();
                ActGpsCtrl.getGpsFragment(ActGpsCtrl.this).setSatellites(satellites);
                ActGpsCtrl.getGpsFragment(ActGpsCtrl.this).setBattery(battery);
                // Home distance and the home marker are shown only when home is not lost and
                // homeCount is above 0. Otherwise the distance is 0 and the marker is hidden.
                ActGpsCtrl.getGpsFragment(ActGpsCtrl.this)
                        .setHomeDistance(!status.isHomeLost() && homeCount > 0 ? homeDistance : 0);
                ActGpsCtrl.getGpsFragment(ActGpsCtrl.this)
                        .setHomeVisible(!status.isHomeLost() && homeCount > 0 ? 1 : 0);
                ActGpsCtrl.getGpsFragment(ActGpsCtrl.this)
                        .setSignalLevel(gpsModel ? 4 : (int) (4.0F - distance / 100.0F + 1.0F));
                ActGpsCtrl.this.refreshFlightUi();
                ActGpsCtrl.updateStatusViews(ActGpsCtrl.this);
                ActGpsCtrl.updateTelemetry(ActGpsCtrl.this, distance, height, speed, status.getVerticalSpeed());
                ActGpsCtrl.getMapManager(ActGpsCtrl.this)
                        .updateDrone(status.getLatitude(), status.getLongitude(), status.getHeading(), course);
                // A track point is stored only while flying and only when the record's update
                // returns true. The update itself runs on every flying status.
                if (status.isFlying() && ActGpsCtrl.getFlightRecord(ActGpsCtrl.this).update(ActGpsCtrl.this,
                        status.getLatitude(), status.getLongitude(), status.getHeight(), status.getDistance(),
                        status.getSpeed())) {
                    ActGpsCtrl.getFlightRecorder(ActGpsCtrl.this).add(ActGpsCtrl.getFlightRecord(ActGpsCtrl.this));
                }
                // The exit request is consumed once. The exit command follows the fly mode decoded
                // from this same status, and a non-zero trackActive also leaves track mode.
                if (ActGpsCtrl.isExitModePending(ActGpsCtrl.this)) {
                    ActGpsCtrl.setExitModePending(ActGpsCtrl.this, false);
                    ActGpsCtrl.increaseExitCount();
                    if (flyMode == FrgmGpsCtrl.FlyMode.Follow) {
                        ActGpsCtrl ctrl = ActGpsCtrl.this;
                        ActGpsCtrl.sendCommand(ctrl, "\u9000\u51fa\u8ddf\u968f",
                                DroneCommandCodec.CommandType.ExitFollow,
                                ActGpsCtrl.getCodec(ctrl).buildExitFollowCmd(ActGpsCtrl.getCmdCallback(ActGpsCtrl.this)));
                    } else if (flyMode == FrgmGpsCtrl.FlyMode.Point) {
                        ActGpsCtrl ctrl = ActGpsCtrl.this;
                        ActGpsCtrl.sendCommand(ctrl, "\u9000\u51fa\u73af\u7ed5",
                                DroneCommandCodec.CommandType.ExitCircle,
                                ActGpsCtrl.getCodec(ctrl).buildExitCircleCmd(ActGpsCtrl.getCmdCallback(ActGpsCtrl.this)));
                    }
                    if (trackActive != 0) {
                        ActGpsCtrl.exitTrackMode(ActGpsCtrl.this);
                    }
                }
            }
        }

        @Override
        public void onPtzStatus(DroneCommandCodec.PtzStatus status) {
            int checking = status.isChecking() ? 1 : 0;
            int last = lastPtzChecking;
            if (last != checking) {
                boolean enabled = true;
                // The loading view opens only on a change from 0 to 1, with a 30000 ms timeout
                // that shows a toast. A first status (last is -1) never opens it, and only a
                // change from 1 to 0 closes it.
                if (last == 0 && checking == 1) {
                    ActGpsCtrl.this.getLoadView()
                            .show(ActGpsCtrl.this.getString(com.xdrone.app.R.string.ptzSetView_ptzCheckingTip), 30000L,
                            new lxLoadView.TimeoutListener() {
                        @Override
                        public void onTimeout(lxLoadView view) {
                            Activity activity = ActGpsCtrl.this;
                            UiUtil.showToast(activity, activity.getString(com.xdrone.app.R.string.ShowMsg_Timeout));
                        }
                    });
                }
                if (lastPtzChecking == 1 && checking == 0) {
                    ActGpsCtrl.this.getLoadView().hide();
                }
                lastPtzChecking = checking;
                if (ActGpsCtrl.getSettingView(ActGpsCtrl.this) != null) {
                    // enabled is never false, so the setting view just receives whether checking
                    // is 1.
                    ActGpsCtrl.getSettingView(ActGpsCtrl.this).setPtzChecking(lastPtzChecking == 0 ? false : enabled);
                }
            }
        }

        @Override
        public void onSnapshot(byte state) {
            String msg = "mMjxRuleCmdCbk: \u6293\u62cd " + (int) state;
            ActGpsCtrl.setSnapshotRequested(ActGpsCtrl.this, true);
        }

        @Override
        public void onRecord(byte state) {
            String msg = "mMjxRuleCmdCbk: \u5f55\u50cf " + (int) state;
            if (ActGpsCtrl.getGpsFragment(ActGpsCtrl.this) != null) {
                // Record state 2 is set whatever state byte arrives.
                ActGpsCtrl.getGpsFragment(ActGpsCtrl.this).setRecordState(2);
            }
        }

        @Override
        public void onCameraState(byte state) {}
    };
    private int geoCheckState = -1;
    private int lastModeB = -1;
    private String distText = "N/A";
    private String heightText = "N/A";
    private String rotationText = "N/A";
}

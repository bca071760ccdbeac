/*
 * Runs a drone flight-control screen: it builds a video and map view pair with overlay buttons,
 * turns user actions (mode selector, takeoff, landing, return home, calibration, settings) into
 * command frames, and feeds decoded flight status back into the fragment and overlays. Commands go
 * through the enqueueFrame variants into the DataThread queue. DataThread wakes every 5 ms, sends
 * the head packet at that packet's own interval, and fills idle time with GPS info, gimbal and
 * stick frames. It also reposts flight status to the UI thread. Listeners are attached in onResume
 * and cleared in onPause. The two threads start in onCreate and stop in onDestroy. Static get, set
 * and relay helpers let anonymous classes and the nested threads reach private state.
 */
package com.activity.ctrl;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.activity.basic.ActBasic;
import com.activity.basic.lxApplication;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.almeDor.lx2ImgSlider;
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
import com.briviLio.lxAVPlayer;
import com.briviLio.lxEglView;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.MapView;
import com.ixviVan.lgPro;
import com.ixviVan.lxGesture;
import com.ixviVan.lxRect;
import com.velneRia.lxCalibrationView;
import com.velneRia.lxConfirmView;
import com.velneRia.lxCtrlSetView;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import com.velneRia.lxSubmitView;
import com.xdrone.app.R;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;
import unnamed.AnimHelper;
import unnamed.AppConfig;
import unnamed.Backend;
import unnamed.Backends;
import unnamed.BitmapSpan;
import unnamed.Callbacks;
import unnamed.CameraHelper;
import unnamed.ConfigStore;
import unnamed.CoordinateUtils;
import unnamed.DroneCommandCodec;
import unnamed.DroneSdPlayer;
import unnamed.FileHelper2;
import unnamed.FileHelper;
import unnamed.FrameProcessor;
import unnamed.LogStore;
import unnamed.Logger;
import unnamed.LxUtil;
import unnamed.OsmMapManager;
import unnamed.Prefs;
import unnamed.RoundOutlineProvider;
import unnamed.ViewFactory;

/**
 * One activity implements every listener interface of the widgets, fragment, GL view and backends,
 * so each callback arrives here. The fields are read and written both from the UI thread and from
 * DataThread and PollThread through the static accessors.
 */
public class ActGpsCtrl extends ActBasic implements com.velneRia.lxPtzHTimView.ActionListener, lxFlySetView.Callback, View.OnClickListener, lxSettingView.Callback, com.velneRia.lxSettingViewOld.SettingListener, FrgmGpsCtrl.Listener, lxEglView.GestureCbk, lxEglView.SnapshotCbk, Callbacks.StateListener, Backends.StateListener, Backends.BackendListener, Backends.FrameListener, Backends.DeviceListener, Backends.ErrorListener, CameraHelper.DataListener {

	/**
	 * Size of the last frame drawn. It starts at 640x480, is updated by onFrameData only when both
	 * sides are positive, and is set from the placeholder bitmap in onResume while disconnected.
	 */
	private final PointF viewSize = new PointF(640, 480);


    private PointF lastPoint = null;

    /**
     * Last status-availability value pushed to the fragment's takeoff button: -1 means unknown,
     * otherwise 0 or 1. onMessageText calls setTakeoffVisible only when the value changes, and a
     * disconnect puts it back to -1 so the next message applies it again.
     */
    private int gestureMode = -1;

    private lxGesture gestureHelper = null;

    private boolean trackingFlag;

    /**
     * Ring index into boxIds. The gesture threads advance it modulo the array length before
     * writing a sample, and resetSamples puts it back to 0.
     */
    private int checkedItem = 0;

    private int hovMotionMode;

    /**
     * Posted on uiHandler after every gesture-detection pass, after 300 ms normally or after the
     * longer pause that follows a triggered action. It only sets holdingCmd.
     */
    private Runnable pendingTask = new Runnable() {
        @Override
        public void run() {
            ActGpsCtrl.setHoldingCmd(ActGpsCtrl.this, true);
        }
    };

    private int[] mMapProPadding;

    /**
     * Follows the headless flag in flight status, but only once two consecutive reports agree.
     * While set, updateStatusText shows code 17, and the headless selector button starts checked
     * when test mode is on.
     */
    private boolean ctrlEnabled = false;

    /**
     * App-control flag. DataThread sends stick packets only while it is set and the backend runs,
     * the filler GPS packet uses it to pick its flag byte, and the lock, lamp and slider panel on
     * the fragment are shown only with it set.
     */
    private boolean followMode;

    /**
     * Whether the phone's own location is valid, written by onLocationInfo through setTaskRunning.
     * checkGpsPrecondition refuses follow, circle and map editing without it.
     */
    private boolean gpsOk = false;

    /**
     * Window in milliseconds during which DataThread does not send filler GPS packets.
     * submitCruisePoints sets it to the estimated upload time, and confirming cruise extends it by
     * 2000. DataThread clears it once that much time has passed since the window began.
     */
    public long lastUpdateTime = 0L;

    private boolean isPaused;

    /**
     * Calibration hint popup. updateGeoCheck dismisses it before showing a new one, so at most one
     * is open, and getMainPopup hands it to the status callback.
     */
    private PopupWindow calibPopup;



    /**
     * Set when the control-set window opens. It is a different flag from ctrlSetShown, which is
     * the one the popup dismiss listeners read.
     */
    private boolean isCtrlSetShown = false;

    /**
     * Shared by the four selector buttons built in showModeSelWindow. Each click closes the
     * selector and dispatches on the button id. Switching a mode on goes through a confirm popup,
     * and the button is checked only after confirmation. Cancelling reopens the selector through
     * refreshState. Switching off sends the exit command at once.
     */
    private com.almeDor.lxVTextBtn1.OnItemClickListener1 btnListener = new com.almeDor.lxVTextBtn1.OnItemClickListener1() {
        @SuppressLint({"NonConstantResourceId"})
        @Override
        public void onItemClick(lxVTextBtn1 button) {
            // getSubmitPopup returns mPopWindow2, the selector itself, so the selector closes
            // before any confirm popup takes its place.
            ActGpsCtrl.getSubmitPopup(ActGpsCtrl.this).dismiss();
            // The button has not changed yet, so isCheck is the state the user is asking for. The
            // button is set by hand later, after a confirm or in the exit branch.
            boolean isCheck = !button.isChecked();
            int id = button.getId();
            // The point (circle) button is handled in the else branch below. The switch covers the
            // control, follow and headless buttons, and any other id does nothing.
            if (id != R.id.ModeSelViewPointBtn) {
                switch (id) {
                    // Acts only in Play view. With app control off, a confirm window asks first.
                    // With it on, switching off happens directly, but only once flight status
                    // reports ready.
                    case R.id.ModeSelViewCtrlBtn:
                        if (ActGpsCtrl.this.isViewMode(ViewMode.Play)) {
                            if (!ActGpsCtrl.isFollowMode(ActGpsCtrl.this)) {
                                ActGpsCtrl.setCtrlSetShown(ActGpsCtrl.this, true);
                                // invokeConfirm opens showConfirmWindow2. Tag 1 turns app control
                                // on, tag 2 runs resetTrackingState, and any other tag reopens the
                                // selector.
                                ActGpsCtrl.invokeConfirm(ActGpsCtrl.this, new com.velneRia.lxConfirmView.ConfirmCallback() {
                                    @Override
                                    public void onAction(lxConfirmView view, int tag) {
                                        // ctrlSetShown is cleared before the popup is dismissed.
                                        // Otherwise the dismiss listener, which reopens the
                                        // selector while the flag is set, would fire on top of the
                                        // chosen action.
                                        ActGpsCtrl.setCtrlSetShown(ActGpsCtrl.this, false);
                                        ActGpsCtrl.getPopup(ActGpsCtrl.this).dismiss();
                                        if (tag == 1) {
                                            ActGpsCtrl.setFollowMode(ActGpsCtrl.this, true);
                                            ActGpsCtrl.this.setLockBtnVisibility(ActGpsCtrl.isFollowMode(ActGpsCtrl.this));
                                        } else if (tag == 2) {
                                            ActGpsCtrl.resetTrackingState(ActGpsCtrl.this);
                                        } else {
                                            ActGpsCtrl.refreshState(ActGpsCtrl.this);
                                        }
                                    }
                                });
                            } else {
                                // App control is already on here. Turning it off needs
                                // flightStatus.isReady(), and setLockBtnVisibility runs after the
                                // flag is written so the lock and lamp read the new value.
                                DroneCommandCodec sender = ActGpsCtrl.getCmdHelper(ActGpsCtrl.this);
                                if (sender.flightStatus.isReady()) {
                                    ActGpsCtrl.setFollowMode(ActGpsCtrl.this, false);
                                    ActGpsCtrl.this.setLockBtnVisibility(ActGpsCtrl.isFollowMode(ActGpsCtrl.this));
                                }
                            }
                        }
                        break;
                    case R.id.ModeSelViewFollowBtn:
                        // checkOperable is checkConnected. It toasts and returns false when the
                        // backend is not ready.
                        if (!ActGpsCtrl.checkOperable(ActGpsCtrl.this)) {
                            return;
                        }
                        // Entering follow first refuses while the drone is landing or returning,
                        // then applies all the GPS checks of checkGpsPrecondition, each with its
                        // own toast.
                        if (isCheck) {
                            if (!ActGpsCtrl.this.checkReturning()) {
                                return;
                            }
                            if (!ActGpsCtrl.this.checkGpsPrecondition()) {
                                return;
                            }
                            // With the flag set, closing the confirm popup without a choice
                            // reopens the selector through the popup's dismiss listener.
                            ActGpsCtrl.setCtrlSetShown(ActGpsCtrl.this, true);
                            ActGpsCtrl.showConfirmDialog(ActGpsCtrl.this, R.mipmap.tipfollowme_b_icon,
                                    getString(R.string.confirm_view_follow_tip1),
                                    getString(R.string.confirm_view_follow_tip2),
                                    getString(R.string.confirm_view_follow_slider),
                                    getString(R.string.confirm_view_follow_botm_l),
                                    getString(R.string.confirm_view_follow_botm_r),
                                    R.mipmap.tipfollowme_s_icon, new com.velneRia.lxConfirmView.ConfirmCallback() {
                                @Override
                                public void onAction(lxConfirmView view, int tag) {
                                    // A tag of 0 is the cancel path, and any nonzero tag counts as
                                    // confirmation.
                                    if (tag != 0) {
                                        ActGpsCtrl.setCtrlSetShown(ActGpsCtrl.this, false);
                                        button.setChecked(true);
                                        // With the backend running and app control on, the current
                                        // map center is sent first as a GPS info frame. SetFollow
                                        // is queued only from that frame's completion callback, so
                                        // the follow request goes out after the position.
                                        // measuring is cleared by onFlightStatus on entering mode
                                        // 4, or by DataThread after 5 s.
                                        if (ActGpsCtrl.getAppConfig(ActGpsCtrl.this).isRunning() && ActGpsCtrl.isFollowMode(ActGpsCtrl.this)) {
                                            ActGpsCtrl.setMeasuring(ActGpsCtrl.this, true);
                                            CoordinateUtils.GeoPoint point = ActGpsCtrl.getAppState(ActGpsCtrl.this).getCenter();
                                            // A null center becomes a default GeoPoint. The flag
                                            // byte is 3 for a point that is not valid and 0
                                            // otherwise.
                                            if (point == null) {
                                                point = new CoordinateUtils.GeoPoint();
                                            }
                                            byte flag = 0;
                                            if (!point.isValid()) flag = 3;
                                            // The count 3 sends the frame three times at the
                                            // default interval. The callback runs on the UI thread
                                            // once the count runs out, unless a reply of the same
                                            // type removed the frame first.
                                            ActGpsCtrl.relaySendCmdWithCallback(ActGpsCtrl.this, "跟随提前标记",
                                                    3,
                                                    DroneCommandCodec.CommandType.GPSInFo,
                                                    ActGpsCtrl.getCmdHelper(ActGpsCtrl.this).buildGpsInfo(point.latitude, point.longitude, flag),
                                                    new ResultCallback() {
                                                        @Override
                                                        public void onCommand(GpsPacket packet) {
                                                            ActGpsCtrl.relayEnqueueFrame(ActGpsCtrl.this, "进入跟随1",
                                                                    DroneCommandCodec.CommandType.SetFollow,
                                                                    ActGpsCtrl.getCmdHelper(ActGpsCtrl.this).buildSetFollow(ActGpsCtrl.getCmdResultListener(ActGpsCtrl.this)));
                                                        }
                                                    });
                                        } else {
                                            // Without a running backend or app control, SetFollow
                                            // is queued straight away with the default count of 5.
                                            ActGpsCtrl.relayEnqueueFrame(ActGpsCtrl.this, "进入跟随0",
                                                    DroneCommandCodec.CommandType.SetFollow,
                                                    ActGpsCtrl.getCmdHelper(ActGpsCtrl.this).buildSetFollow(ActGpsCtrl.getCmdResultListener(ActGpsCtrl.this)));
                                        }
                                    } else {
                                        ActGpsCtrl.refreshState(ActGpsCtrl.this);
                                    }
                                    ActGpsCtrl.getPopup(ActGpsCtrl.this).dismiss();
                                }
                            });
                        } else {
                            // Leaving follow needs no confirm. The button is unchecked at once and
                            // ExitFollow is queued.
                            button.setChecked(false);
                            ActGpsCtrl.relayEnqueueFrame(ActGpsCtrl.this, "退出跟随",
                                    DroneCommandCodec.CommandType.ExitFollow,
                                    ActGpsCtrl.getCmdHelper(ActGpsCtrl.this).buildExitFollow(ActGpsCtrl.getCmdResultListener(ActGpsCtrl.this)));
                        }
                        break;
                    case R.id.ModeSelViewHeadlessBtn:
                        if (!ActGpsCtrl.checkOperable(ActGpsCtrl.this)) {
                            return;
                        }
                        // Headless uses a confirm popup to enter but not to leave. Both directions
                        // send the same pair of SetCmd frames, so the packet itself does not say
                        // which way the mode goes.
                        if (isCheck) {
                            ActGpsCtrl.setCtrlSetShown(ActGpsCtrl.this, true);
                            ActGpsCtrl.showConfirmDialog(ActGpsCtrl.this, R.mipmap.tipnohead_b_icon,
                                    getString(R.string.confirm_view_headless_tip1),
                                    getString(R.string.confirm_view_headless_tip2),
                                    getString(R.string.confirm_view_headless_slider),
                                    getString(R.string.confirm_view_headless_botm_l),
                                    getString(R.string.confirm_view_headless_botm_r),
                                    R.mipmap.tipnohead_s_icon, new com.velneRia.lxConfirmView.ConfirmCallback() {
                                @Override
                                public void onAction(lxConfirmView view, int tag) {
                                    if (tag != 0) {
                                        ActGpsCtrl.setCtrlSetShown(ActGpsCtrl.this, false);
                                        button.setChecked(true);
                                        // The value-1 frame is queued with a 200 ms interval and
                                        // count 2, then the value-0 frame with count 3 at the
                                        // default interval. DataThread sends only the head of the
                                        // queue, so the two 1-frames go out before any 0-frame.
                                        ActGpsCtrl.relayQueueCmd(ActGpsCtrl.this, "进入无头", 200L, 2,
                                                DroneCommandCodec.CommandType.SetCmd,
                                                ActGpsCtrl.getCmdHelper(ActGpsCtrl.this).buildSetCmd((byte) 1, ActGpsCtrl.getCmdResultListener(ActGpsCtrl.this)));
                                        ActGpsCtrl.relaySendCmd(ActGpsCtrl.this, "进入无头", 3,
                                                DroneCommandCodec.CommandType.SetCmd,
                                                ActGpsCtrl.getCmdHelper(ActGpsCtrl.this).buildSetCmd((byte) 0, ActGpsCtrl.getCmdResultListener(ActGpsCtrl.this)));
                                    } else {
                                        ActGpsCtrl.refreshState(ActGpsCtrl.this);
                                    }
                                    ActGpsCtrl.getPopup(ActGpsCtrl.this).dismiss();
                                }
                            });
                        } else {
                            button.setChecked(false);
                            ActGpsCtrl.relayQueueCmd(ActGpsCtrl.this, "退出无头", 200L, 2,
                                    DroneCommandCodec.CommandType.SetCmd,
                                    ActGpsCtrl.getCmdHelper(ActGpsCtrl.this).buildSetCmd((byte) 1, ActGpsCtrl.getCmdResultListener(ActGpsCtrl.this)));
                            ActGpsCtrl.relaySendCmd(ActGpsCtrl.this, "退出无头", 3,
                                    DroneCommandCodec.CommandType.SetCmd,
                                    ActGpsCtrl.getCmdHelper(ActGpsCtrl.this).buildSetCmd((byte) 0, ActGpsCtrl.getCmdResultListener(ActGpsCtrl.this)));
                        }
                        break;
                    default:
                        return;
                }
            } else {
                // The point (circle) button, with the same connection, landing/return and GPS
                // checks as follow.
                if (!ActGpsCtrl.checkOperable(ActGpsCtrl.this)) {
                    return;
                }
                if (isCheck) {
                    if (!ActGpsCtrl.this.checkReturning()) {
                        return;
                    }
                    if (!ActGpsCtrl.this.checkGpsPrecondition()) {
                        return;
                    }
                    ActGpsCtrl.setCtrlSetShown(ActGpsCtrl.this, true);
                    // The second tip line is formatted with a speed of 10 converted to the current
                    // unit system, followed by the matching speed unit.
                    ActGpsCtrl.showConfirmDialog(ActGpsCtrl.this, R.mipmap.tipround_b_icon,
                            getString(R.string.confirm_view_point_tip1),
                            String.format(Locale.ENGLISH, ActGpsCtrl.this.getString(R.string.confirm_view_point_tip2), Float.valueOf(lxFlySetView.toDisplayUnit(ActGpsCtrl.getFlySetView(ActGpsCtrl.this).getIsMetric(), 10.0F)), lxFlySetView.getSpeedUnit(ActGpsCtrl.getFlySetView(ActGpsCtrl.this).getIsMetric(), ActGpsCtrl.this)),
                            getString(R.string.confirm_view_point_slider),
                            getString(R.string.confirm_view_point_botm_l),
                            getString(R.string.confirm_view_point_botm_r),
                            R.mipmap.tipround_s_icon, new com.velneRia.lxConfirmView.ConfirmCallback() {
                        @Override
                        public void onAction(lxConfirmView view, int tag) {
                            if (tag != 0) {
                                ActGpsCtrl.setCtrlSetShown(ActGpsCtrl.this, false);
                                button.setChecked(true);
                                // SetCircle is queued with the default count and no completion
                                // callback. Its result arrives through cmdResultListener.
                                ActGpsCtrl.relayEnqueueFrame(ActGpsCtrl.this, "进入环绕",
                                        DroneCommandCodec.CommandType.SetCircle,
                                        ActGpsCtrl.getCmdHelper(ActGpsCtrl.this).buildSetCircle(ActGpsCtrl.getCmdResultListener(ActGpsCtrl.this)));
                            } else {
                                ActGpsCtrl.refreshState(ActGpsCtrl.this);
                            }
                            ActGpsCtrl.getPopup(ActGpsCtrl.this).dismiss();
                        }
                    });
                } else {
                    button.setChecked(false);
                    // Leaving circle mode needs no confirm and queues ExitCircle directly.
                    ActGpsCtrl.relayEnqueueFrame(ActGpsCtrl.this, "退出环绕",
                            DroneCommandCodec.CommandType.ExitCircle,
                            ActGpsCtrl.getCmdHelper(ActGpsCtrl.this).buildExitCircle(ActGpsCtrl.getCmdResultListener(ActGpsCtrl.this)));
                }
            }
        }
    };

    private boolean isBatteryLow1;

    private boolean isTurnBack;

    /**
     * Created by startSendThread. Every enqueue helper locks and fills this thread's queue, so
     * those helpers need it to be non-null, which holds between onCreate and onDestroy.
     */
    private DataThread sendThread = null;

    /**
     * Flag byte written into the filler GPS info packet by DataThread, either 0 or 3.
     */
    private int cruiseIndex = -1;



    /**
     * Stored as the tag of mapTapFrame. In Play the video fills the screen and the map sits in the
     * corner thumbnail. In Map the two are swapped.
     */
    public enum ViewMode { Play, Map }


    /**
     * Pixel data as ints. The code is passed to the detector as a boolean, true when it equals 1.
     */
    public static class IntFrame extends DataBlock {
        public IntFrame(int[] ints, int code) {
            super(ints, code);
        }
    }


    /**
     * State of the three map buttons. Point and Track highlight their own button, and Track with
     * the map at level 0 also shows the path view.
     */
    public enum TrackMode { Close, Point, Track }


    private static final String TAG = "ActGpsCtrl";

    public static final String MIRROR_STATE_KEY = "eMirrorStateKey";

    public static final boolean DEBUG = false;

    /**
     * Advanced by nextCounter each time a pending mode exit is handled in onFlightStatus.
     */
    private static int counter = 0;

    private static final int MAX_COUNT = 100;

    private static final boolean VERBOSE = false;

    /**
     * Minimum number of matching samples for a gesture. Math.max(..., 1) keeps the threshold at
     * least 1 wherever it is used.
     */
    private static final int MIN_POINT_HITS = 2;

    private static final int MAX_ZOOM_LEVEL = 2;


    /**
     * Names photo and video files with 17 digits running from the year down to milliseconds, using
     * ENGLISH digits.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);


    /******* 界面布局 ********/
    private FrameLayout mainContainer;


    /**
     * Map widget placed inside mainContainer, which switchViewMode swaps between full screen and
     * the corner thumbnail.
     */
    private MapView mapView;

    /**
     * Transparent frame over the corner thumbnail. Its tag holds the current ViewMode; a click
     * swaps the views and a long click cycles the map type.
     */
    private FrameLayout mapTapFrame;

    /**
     * Holds the two map-type buttons. Its background image shows which of the two is selected.
     */
    private FrameLayout leftContainer;


    /**
     * Delete and submit panel. updateModePanel shows it only in Map view, with a mode other than
     * Close, and while the drone is not in mode 6.
     */
    private FrameLayout mModePanel;

    private FrameLayout bottomLayout;

    private FrameLayout floatContainer;

    private lxHTextBtn landBtn, deleteButton;



    /**
     * Re-centre button. A long click clears the map overlays.
     */
    private lxBtn backBtn;

    private lxBtn menuBtn;

    private lxBtn lockBtn;

    private lxBtn mapBtn;



    private boolean isFirstLaunch = true;


    private boolean autoRefresh = true;


    /**
     * Backends singleton: connection state, parameter setting and sendData for every outgoing
     * frame.
     */
    private Backends appConfig = Backends.getInstance();

    private final DroneCommandCodec codec = new DroneCommandCodec();

    /**
     * Flight log store. onFlightStatus adds or updates deviceState in it while the drone is
     * flying.
     */
    private LogStore flightRecorder = LogStore.getInstance();



    /**
     * Main view 0. It parents the map/video container and the full-screen overlays, and every
     * confirm popup is anchored to it.
     */
    private ViewGroup confirmAnchor = null;


    /**
     * Main view 1, the fragment container used by showFragment.
     */
    private ViewGroup containerB = null;


    /**
     * Main view 2. It holds the bottom buttons and zoom controls, and the calibration popup is
     * anchored to it.
     */
    private ViewGroup bottomContainer = null;

    /**
     * Main view 3. It holds the settings overlays and the gimbal test label row.
     */
    private ViewGroup containerD = null;

    /**
     * Holds mainContainer and eglView. switchViewMode resizes and reorders the two inside it.
     */
    private ViewGroup containerE = null;


    /**
     * Filled from OsmMapManager.getInstance(), as is mapManager further down. It receives the
     * drone position, overlays and every lifecycle call.
     */
    private OsmMapManager appState = OsmMapManager.getInstance();


    /**
     * Free-hand drawing layer for Track mode. A finished stroke is handed to the map manager as
     * polygon points.
     */
    private lxPathView pathView = null;


    /**
     * Map scale bar, visible only in Map view with the Google map type.
     */
    private MapScaleView scaleView = null;

    private TextView sizeText = null;


    /**
     * Video zoom slider. Its 0..1 value maps to the GL scale through (scale - 1) / 4.9, so scale 1
     * is 0 and scale 5.9 is 1.
     */
    private lxSclSlider zoomSlider = null;

    private lxSclBtn zoomButton = null;


    /**
     * Centred zoom readout used instead of floatLayout when appConfig.isSupported() is false.
     */
    private TextView altitudeText = null;


    /**
     * Zoom overlay made of an icon and statusText, used when appConfig.isSupported() is true.
     */
    private FrameLayout floatLayout = null;

    private ImageView iconImage = null;


    private TextView statusText = null;

    /**
     * Parameter toggle button. Selecting it hides compassIcon and deselecting shows it again.
     */
    private lxImg imageView = null;


    /**
     * Full-area overlay image, shown only in Play view when the feature flag allows it.
     */
    private ImageView compassIcon = null;


    /**
     * Opens the gimbal test row (hintFrame) and forces Play view.
     */
    private TextView compassText = null;


    /**
     * Row of eight labels along the bottom. Seven of them lock the gimbal state to a value and the
     * eighth closes the row.
     */
    private FrameLayout hintFrame = null;

    private TextView hintText1 = null;

    private TextView statusText2 = null;

    private TextView hintText3 = null;

    private TextView hintText4;

	private TextView hintText5 = null;

	private TextView hintText6 = null;

	private TextView hintText7 = null;

    private TextView hintText8;


    private TrackMode ctrlMode = TrackMode.Close;


    /**
     * Whether the three map buttons are fanned out. switchMode writes it from its enabled
     * argument.
     */
    private boolean fullScreen = false;


    /**
     * Placeholder picture shown in the GL view whenever no backend is ready.
     */
    private Bitmap backgroundBitmap = null;


    private lxEglView eglView = null;

    /**
     * Full-screen countdown shown before a gesture-triggered photo or recording.
     */
    private lxDelayTimsView delayTimerView = null;


    /**
     * Newer settings panel, used when the backend is of the Lgc type; settingViewOld serves the
     * other types.
     */
    private lxSettingView settingView = null;

    private lxSettingViewOld settingViewOld = null;


    private lxFlySetView flySetView = null;
        /** 参数设置 **/
    private lxPtzHTimView ptzView = null;


    /**
     * Rebuilt in onScreenReady with a single fragment, which becomes gpsFragment.
     */
    private final List<FrgmGpsCtrl> fragments = new ArrayList<>();


    private lxAVPlayer avPlayer = null;


    /**
     * True until the first valid phone location arrives. That location picks the map type once and
     * then clears the flag.
     */
    private boolean isFirstFrame = true;

    private float touchX = 0.0F;

    private float touchY = 0f;


    /**
     * The fragment currently shown. Most callers check it for null, because it is set only after
     * onScreenReady runs.
     */
    private FrgmGpsCtrl gpsFragment = null;


    /**
     * Holds the last calibration step seen by onFlightStatus, read and written through getPtzMode
     * and setPtzMode.
     */
    private int frameCounter = 0;

    private boolean bIsLoadFrame = false;

    private int lastFlyMode = -1;

    /**
     * Flight status listener installed as cmdHelper.listener in onResume. DataThread also calls it
     * through runOnUiThread while the backend is live. Its private fields hold the previous
     * report's values, so most actions fire only on a change.
     */
    private DroneCommandCodec.StatusListener mMjxRuleCmdCbk = new DroneCommandCodec.StatusListener() {
        // Each previous-value field starts at -1 or false, so the first report always counts as a
        // change for the int fields.
        private int lastReturning = -1;
        private int lastTrackActive = -1;
        private int lastMode = -1;
        private boolean lastHeadless = false;
        private boolean lastTakeoffReady = false;
        private int lastPtzChecking = -1;

        @Override
        public void onFlightStatus(DroneCommandCodec.FlightStatus status) {
            // Without a fragment the report is dropped whole, since nearly every result is pushed
            // into the fragment.
            if (status != null && ActGpsCtrl.getFragment(ActGpsCtrl.this) != null) {
                ActGpsCtrl.setStatusReceived(ActGpsCtrl.this, true);
                // This value is read before status.refresh() is called; every other field below is
                // read after it.
                int battery = status.getSatelliteLevel();
                status.refresh();
                int satellites = status.getNumSV();
                // Mode 3 marks returning home. The mode-3 branch below sets returning to 1 as
                // well.
                int returning = (status.getFlightMode() == 3) ? 1 : 0;
                int homeDistance = status.getHomeDistance();
                int homeCount = status.getHomeCount();
                float distance = status.getDistance();
                float height = status.getAltitude();
                float speed = status.getSpeed();
                boolean flying = status.isFlightModeActive();
                float course = status.getHeading();
                // Only modes 4 and 5 change this default, to Follow and Point.
                FrgmGpsCtrl.TargetMode flyMode = FrgmGpsCtrl.TargetMode.Nil;
                byte mode = status.getFlightMode();
                boolean lockedState = false;
                boolean takeoffReady;
                int trackActive;
                boolean ptzCheckEnable;
                int calibStep;
                int landRequest;
                // Decode the reported flight mode into the UI state flags
                parseMode: {
                    // The labelled breaks pick which defaults apply. Modes 0 and 13 reach the
                    // block that sets ptzCheckEnable true. Mode 18 sets landRequest 1 and leaves
                    // at once. Modes 9, 10 and 11 skip the calibStep reset and keep calibStep 1, 2
                    // and 0, with 11 also setting lockedState. Every other mode ends with
                    // calibStep 0, landRequest 0 and ptzCheckEnable false. Mode 4 picks Follow,
                    // mode 5 Point, mode 6 sets trackActive 1 and mode 12 sets takeoffReady true.
                    noLandRequest: {
                        noCalibration: {
                            ptzIdle: {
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
                                                                // Breaking out of noLandRequest skips the calibStep
                                                                // = 0 below, so the step chosen here survives, while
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
                                                                // Mode 13 jumps past the mode chain to the block
                                                                // that enables the gimbal check, the same path as
                                                                // mode 0.
                                                                break ptzIdle;
                                                            default:
                                                                takeoffReady = false;
                                                                break;
                                                        }
                                                        // Shared by mode 12 and the default case, neither of
                                                        // which sets trackActive itself.
                                                        trackActive = 0;
                                                    }
                                                } else {
                                                    flyMode = FrgmGpsCtrl.TargetMode.Point;
                                                    takeoffReady = false;
                                                    trackActive = 0;
                                                }
                                            } else {
                                                flyMode = FrgmGpsCtrl.TargetMode.Follow;
                                                ActGpsCtrl.setMeasuring(ActGpsCtrl.this, false);
                                                takeoffReady = false;
                                                trackActive = 0;
                                            }
                                        } else {
                                            returning = 1;
                                            takeoffReady = false;
                                            trackActive = 0;
                                        }
                                        // Reached for modes 3, 4, 5, 6, 12 and the default. The
                                        // gimbal check is disabled and the break leads to
                                        // calibStep 0 and landRequest 0.
                                        ptzCheckEnable = false;
                                        break noCalibration;
                                    }
                                    // Mode 18: the aircraft asks to land.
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
                // The gimbal-check flag is kept on the activity and mirrored into the settings
                // panel when that panel exists.
                ActGpsCtrl.setPtzCheckEnabled(ActGpsCtrl.this, ptzCheckEnable);
                if (ActGpsCtrl.getSettingView(ActGpsCtrl.this) != null) {
                    ActGpsCtrl.getSettingView(ActGpsCtrl.this).setPtzCheckEnable(ptzCheckEnable);
                }
                boolean headless = status.isHeadless();
                // ctrlEnabled changes only when two consecutive reports agree, so a single
                // differing report is ignored. lastHeadless is updated on every report.
                if (lastHeadless == headless) {
                    ActGpsCtrl.setCtrlEnabled(ActGpsCtrl.this, headless);
                }
                lastHeadless = headless;
                // The landing request is acted on only for Mjx-type backends and only when
                // landRequest changes. lastState starts at -1, so the first report counts as a
                // change, and the dialog opens only on a change to 1.
                if (ActGpsCtrl.getAppConfig(ActGpsCtrl.this).isMjxType()
                        && ActGpsCtrl.getLastState(ActGpsCtrl.this) != landRequest) {
                    ActGpsCtrl.setLastState(ActGpsCtrl.this, landRequest);
                    if (ActGpsCtrl.getLastState(ActGpsCtrl.this) == 1) {
                        // The aircraft asks to land: let the user confirm a one-key landing
                        ActGpsCtrl ctrl = ActGpsCtrl.this;
                        ActGpsCtrl.showConfirmDialog(ctrl, com.xdrone.app.R.mipmap.tipland_req_b_icon, null,
                                ctrl.getString(com.xdrone.app.R.string.backDownReq),
                                ActGpsCtrl.this.getString(com.xdrone.app.R.string.backDownSlider), null, null, 0,
                                new com.velneRia.lxConfirmView.ConfirmCallback() {
                            @Override
                            public void onAction(lxConfirmView view, int result) {
                                ActGpsCtrl.getPopup(ActGpsCtrl.this).dismiss();
                                if (result != 0) {
                                    ActGpsCtrl ctrl = ActGpsCtrl.this;
                                    DroneCommandCodec.CommandType cmd = DroneCommandCodec.CommandType.SetCmd;
                                    // A confirmed landing sends SetCmd 8 three times and then
                                    // SetCmd 0 three times, in queue order.
                                    ActGpsCtrl.relaySendCmd(ctrl, "\u4e00\u952e\u964d\u843d", 3, cmd,
                                            ActGpsCtrl.getCmdHelper(ctrl).buildSetCmd((byte) 8,
                                                    ActGpsCtrl.getCmdResultListener(ActGpsCtrl.this)));
                                    ActGpsCtrl ctrl1 = ActGpsCtrl.this;
                                    ActGpsCtrl.relaySendCmd(ctrl1, "\u4e00\u952e\u964d\u843d", 3, cmd,
                                            ActGpsCtrl.getCmdHelper(ctrl1).buildSetCmd((byte) 0,
                                                    ActGpsCtrl.getCmdResultListener(ActGpsCtrl.this)));
                                }
                            }
                        });
                    }
                }
                // The fragment shows follow as active only when app control is on and the fragment
                // reports that it supports follow.
                ActGpsCtrl.getFragment(ActGpsCtrl.this)
                        .setTargetMode(flyMode, ActGpsCtrl.isFollowMode(ActGpsCtrl.this)
                                && ActGpsCtrl.getFragment(ActGpsCtrl.this).isFollowSupported());
                // calibrationDone is true exactly when the decoded calibStep is 0.
                ActGpsCtrl.setCalibrationDone(ActGpsCtrl.this, calibStep == 0);
                ActGpsCtrl.getFragment(ActGpsCtrl.this).setGpsState(status.getGpsLevel());
                ActGpsCtrl.getFragment(ActGpsCtrl.this).setCaptureState(calibStep);
                // 0 is View.VISIBLE. Limits are refreshed only while the settings view is on
                // screen and holds no change the user has not sent, and only GPS models supply
                // them.
                if (ActGpsCtrl.getFlySetView(ActGpsCtrl.this).getVisibility() == 0) {
                    if (ActGpsCtrl.getAppConfig(ActGpsCtrl.this).isMjxType()
                            && !ActGpsCtrl.getFlySetView(ActGpsCtrl.this).hasUnsavedChanges()
                            && !ActGpsCtrl.getFlySetView(ActGpsCtrl.this).isAnySliderActive()) {
                        ActGpsCtrl.getFlySetView(ActGpsCtrl.this).applyConfigLite(status, false);
                    }
                    ActGpsCtrl.getFlySetView(ActGpsCtrl.this).setCalibStep(calibStep);
                    // The stored step changes only while the calibration view is showing, so a
                    // step change seen while it is hidden is picked up the next time it shows.
                    if (ActGpsCtrl.getFlySetView(ActGpsCtrl.this).isCalibShowing()
                            && ActGpsCtrl.getPtzMode(ActGpsCtrl.this) != calibStep) {
                        // Going from step 2 straight to 0 ends calibration, so the settings view
                        // is hidden.
                        if (ActGpsCtrl.getPtzMode(ActGpsCtrl.this) == 2 && calibStep == 0) {
                            ActGpsCtrl.getFlySetView(ActGpsCtrl.this).setVisibility(View.GONE);
                        }
                        ActGpsCtrl.setPtzMode(ActGpsCtrl.this, calibStep);
                    }
                }
                // While the calibration popup is open, a nonzero step goes to updateGeoCheck,
                // which reshows the popup only if the step differs, and step 0 closes it.
                // Otherwise geoCheckState is reset to -1, so the next nonzero step always shows
                // the popup again.
                if (ActGpsCtrl.getMainPopup(ActGpsCtrl.this) != null
                        && ActGpsCtrl.getMainPopup(ActGpsCtrl.this).isShowing()) {
                    if (calibStep != 0) {
                        ActGpsCtrl.applyPtzMode(ActGpsCtrl.this, calibStep);
                    } else {
                        ActGpsCtrl.getMainPopup(ActGpsCtrl.this).dismiss();
                    }
                } else {
                    ActGpsCtrl.setPendingMode(ActGpsCtrl.this, -1);
                }
                ActGpsCtrl.getFragment(ActGpsCtrl.this).setTakeoffState(flying, lockedState);
                // The takeoff tip fires once, when takeoffReady turns true while a tip is pending.
                // A previous report in mode 0 gives the GPS-off tip. Fewer than 7 satellites gives
                // the low-GPS tip. Otherwise no dialog is shown.
                if (lastTakeoffReady != takeoffReady) {
                    lastTakeoffReady = takeoffReady;
                    if (takeoffReady && ActGpsCtrl.isTakeoffTipPending(ActGpsCtrl.this)) {
                        ActGpsCtrl.setTakeoffTipPending(ActGpsCtrl.this, false);
                        String lowTip = ActGpsCtrl.getCmdHelper(ActGpsCtrl.this).flightStatus.getNumSV() < 7
                                ? ActGpsCtrl.this.getString(com.xdrone.app.R.string.ShowMsg_takeroff_tip_gpslow) : null;
                        String tip = lastMode == 0
                                ? ActGpsCtrl.this.getString(com.xdrone.app.R.string.ShowMsg_takeroff_tip_gpsoff) : lowTip;
                        if (tip != null) {
                            ActGpsCtrl.this.getPromitView()
                                    .show(ActGpsCtrl.this.getString(com.xdrone.app.R.string.promitview_title), tip,
                                    ActGpsCtrl.this.getString(com.xdrone.app.R.string.promitview_cancel),
                                    ActGpsCtrl.this.getString(com.xdrone.app.R.string.promitview_determine), -1L,
                                    new lxPromitView.Callback() {
                                @Override
                                public void onChoice(lxPromitView view, lxPromitView.Choice button) {
                                    view.hide();
                                }

                                @Override
                                public void onShow(lxPromitView view, TextView textView) {}
                            });
                        }
                        // Returns as soon as the pending tip is used, whether or not text was
                        // shown. The rest of the update, including lastMode, waits for the next
                        // report.
                        return;
                    }
                }
                // lastMode is written after the takeoff check, so that check always sees the
                // previous report's mode.
                lastMode = mode;
                // The state tip is 2 when landing, 1 when standby-unlocked and 0 otherwise. It
                // becomes 3 when idle and returning, and 4 on an alarm. refreshFlightState below
                // sets it again from the raw flight mode whenever the backend is ready.
                int flyStatus;
                if (status.isLandingMode()) {
                    flyStatus = 2;
                } else if (status.isStandbyUnlocked()) {
                    flyStatus = 1;
                } else {
                    flyStatus = 0;
                }
                ActGpsCtrl.getFragment(ActGpsCtrl.this).setStateTip(flyStatus);
                ActGpsCtrl.getFragment(ActGpsCtrl.this).setHomeSelected(returning != 0);
                if (flyStatus == 0 && returning != 0) {
                    ActGpsCtrl.getFragment(ActGpsCtrl.this).setStateTip(3);
                }
                if (status.isAlarm()) {
                    ActGpsCtrl.getFragment(ActGpsCtrl.this).setStateTip(4);
                }
                // On the switch into return home, map overlays are cleared, the map buttons
                // collapse to Close without animation, and an open selector popup is closed.
                if (lastReturning != returning) {
                    lastReturning = returning;
                    if (returning != 0) {
                        ActGpsCtrl.relayStopMapController(ActGpsCtrl.this);
                        ActGpsCtrl.relaySwitchMode(ActGpsCtrl.this, TrackMode.Close, false, 0L);
                        if (ActGpsCtrl.getSubmitPopup(ActGpsCtrl.this) != null
                                && ActGpsCtrl.getSubmitPopup(ActGpsCtrl.this).isShowing()) {
                            ActGpsCtrl.getSubmitPopup(ActGpsCtrl.this).dismiss();
                        }
                    }
                }
                ActGpsCtrl.updateFlightButtons(ActGpsCtrl.this);
                // When trackActive falls back to 0, leaving mode 6, the same map reset runs.
                if (lastTrackActive != trackActive) {
                    lastTrackActive = trackActive;
                    if (trackActive == 0) {
                        ActGpsCtrl.relayStopMapController(ActGpsCtrl.this);
                        ActGpsCtrl.relaySwitchMode(ActGpsCtrl.this, TrackMode.Close, false, 0L);
                    }
                }
                boolean gpsModel = ActGpsCtrl.getAppConfig(ActGpsCtrl.this).isMjxType();
                ActGpsCtrl.getFragment(ActGpsCtrl.this).setGpsCount(satellites);
                ActGpsCtrl.getFragment(ActGpsCtrl.this).setPlaneBatteryLevel(battery);
                ActGpsCtrl.getFragment(ActGpsCtrl.this).setHomeDistance(!status.isHomeLost() && homeCount > 0 ? homeDistance : 0);
                ActGpsCtrl.getFragment(ActGpsCtrl.this)
                        .setHomeVisible(!status.isHomeLost() && homeCount > 0 ? 1 : 0);
                // GPS-model backends always show 4 bars. Others use 5 - distance / 100, truncated.
                // For example, a distance of 250 gives 4 - 2.5 + 1 = 2.5, shown as 2.
                ActGpsCtrl.getFragment(ActGpsCtrl.this)
                        .setCtrlSignal(gpsModel ? 4 : (int) (4.0F - distance / 100.0F + 1.0F));
                ActGpsCtrl.this.refreshFlightState();
                ActGpsCtrl.relayUpdateStatusViews(ActGpsCtrl.this);
                ActGpsCtrl.relayUpdateCruiseInfo(ActGpsCtrl.this, distance, height, speed, status.getVoltage());
                // The map camera follows the drone position and turns with its heading.
                ActGpsCtrl.getAppState(ActGpsCtrl.this)
                        .updateCamera(status.getLatitude(), status.getLongitude(), 0, course);
                // A log entry is written only while flying, and only when deviceState.update
                // returns true for the new position, altitude, distance and speed.
                if (status.isFlightModeActive() && ActGpsCtrl.getDeviceState(ActGpsCtrl.this).update(ActGpsCtrl.this,
                        status.getLatitude(), status.getLongitude(), status.getAltitude(), status.getDistance(),
                        status.getSpeed())) {
                    ActGpsCtrl.this.flightRecorder.addOrUpdate(ActGpsCtrl.getDeviceState(ActGpsCtrl.this));
                }
                // Pending exit is a one-shot flag. Follow or circle is exited according to the
                // reported mode, and exitCurrentMode also runs while trackActive is set.
                if (ActGpsCtrl.isExitModePending(ActGpsCtrl.this)) {
                    ActGpsCtrl.setExitModePending(ActGpsCtrl.this, false);
                    ActGpsCtrl.nextCounter();
                    if (flyMode == FrgmGpsCtrl.TargetMode.Follow) {
                        ActGpsCtrl ctrl = ActGpsCtrl.this;
                        ActGpsCtrl.relayEnqueueFrame(ctrl, "\u9000\u51fa\u8ddf\u968f",
                                DroneCommandCodec.CommandType.ExitFollow,
                                ActGpsCtrl.getCmdHelper(ctrl).buildExitFollow(ActGpsCtrl.getCmdResultListener(ActGpsCtrl.this)));
                    } else if (flyMode == FrgmGpsCtrl.TargetMode.Point) {
                        ActGpsCtrl ctrl = ActGpsCtrl.this;
                        ActGpsCtrl.relayEnqueueFrame(ctrl, "\u9000\u51fa\u73af\u7ed5",
                                DroneCommandCodec.CommandType.ExitCircle,
                                ActGpsCtrl.getCmdHelper(ctrl).buildExitCircle(ActGpsCtrl.getCmdResultListener(ActGpsCtrl.this)));
                    }
                    if (trackActive != 0) {
                        ActGpsCtrl.this.exitCurrentMode();
                    }
                }
            }
        }

        @Override
        public void onPtzState(DroneCommandCodec.PtzState status) {
            // Only changes matter. From 0 to 1, a loading view with a 30 s timeout appears, and
            // from 1 to 0 it hides. Because the field starts at -1, a first report of 1 does not
            // open it.
            int checking = status.flagA ? 1 : 0;
            int last = lastPtzChecking;
            if (last != checking) {
                boolean enabled = true;
                if (last == 0 && checking == 1) {
                    ActGpsCtrl.this.getLoadView()
                            .show(ActGpsCtrl.this.getString(com.xdrone.app.R.string.ptzSetView_ptzCheckingTip), 30000L,
                            new lxLoadView.LoadTimeoutListener() {
                        @Override
                        public void onTimeout(lxLoadView view) {
                            Activity activity = ActGpsCtrl.this;
                            LxUtil.showToast(activity, activity.getString(com.xdrone.app.R.string.ShowMsg_Timeout));
                        }
                    });
                }
                if (lastPtzChecking == 1 && checking == 0) {
                    ActGpsCtrl.this.getLoadView().hide();
                }
                lastPtzChecking = checking;
                if (ActGpsCtrl.getSettingView(ActGpsCtrl.this) != null) {
                    // The settings tint is on only while a check is running.
                    ActGpsCtrl.getSettingView(ActGpsCtrl.this).setPtzCheckTint(lastPtzChecking == 0 ? false : enabled);
                }
            }
        }

        @Override
        public void onPhoto(byte state) {
            // A photo request from the drone takes a local photo and queues the app photo command
            // back.
            ActGpsCtrl.relayTakePhoto(ActGpsCtrl.this, true);
        }

        @Override
        public void onRecord(byte state) {
            // A record request from the drone toggles recording with source code 2.
            if (ActGpsCtrl.getFragment(ActGpsCtrl.this) != null) {
                ActGpsCtrl.getFragment(ActGpsCtrl.this).toggleRecord(2);
            }
        }

        @Override
        public void onWifiChannel(byte state) {}
    };

    private int geoCheckState = -1;

    private int lastModeB = -1;


    private String distText = "N/A";

    private String heightText = "N/A";

    private String rotationText = "N/A";

    private lxBtn backBtn2;


    private TextView hintText2 = null;


    private String noValue = "N/A";


    /**
     * Called on the UI thread by DataThread.finishTask once a queued packet has used up its count
     * or timeout.
     */
    public interface ResultCallback {
        void onCommand(GpsPacket task);
    }


    public static class ByteFrame extends DataBlock {
        public ByteFrame(byte[] bytes) {
            super(bytes);
        }
    }


    /**
     * Carries either an int array with a code or a byte array. For byte data the code stays -1.
     */
    public static class DataBlock {
        private int code = -1;
        private int[] intArray = null;
        private byte[] bytes = null;

        public DataBlock() {}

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
     * Pairs a string resource with a top-bar background resource. The CODE_ strings are the keys
     * of stateMap, and there are no entries for 6, 7 or 8.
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
            // Codes 1 to 5 use the first background, 9 to 11 the second and 12 to 24 the third.
            // updateStatusText still falls back to the first background unless the backend is
            // ready and ended.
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

    private final PointF screenSize = new PointF(640.0F, 480.0F);

    private Bitmap bitmap = null;

    /**
     * Final and set to false by the constructor.
     */
    private final boolean isLandscape;

    /**
     * Passed to startARecord as its key argument.
     */
    private String lastKey = null;

    private String pendingMessage = null;

    private PollThread pollThread = null;

    private int sessionMode = 0;

    /**
     * Latches for onAudioData report 0x66. A repeated photo or record state triggers only once,
     * and any other state clears both latches.
     */
    private lxAVPlayer.Ste lastFlightState = lxAVPlayer.Ste.Nil;

    private boolean isPlaying = false;


    private boolean isRecording = false;

    /**
     * Handler bound to the thread that constructs the activity. Gesture threads post pendingTask
     * through it.
     */
    private Handler uiHandler = new Handler();

    private boolean firstLaunch = true;

    private int stateCount = 0;

    private int modeCount = 0;

    private int[] statusValues = new int[3];

    private boolean isAltitudeValid = false;

    private long lastPhotoTime = 0L;

    private boolean lxIsConnected = false;

    private PopupWindow submitPopup = null;

    /**
     * Cleared by DataThread 500 ms after being set, while app control is idle.
     */
    private boolean isCruising = false;

    private boolean modeLocked = false;

    private boolean modeChanging = false;

    /**
     * Shared result listener passed into most frame builders. The two private fields drop a
     * repeated result of the same type.
     */
    private DroneCommandCodec.ResultCallback cmdResultListener = new DroneCommandCodec.ResultCallback() {
        private DroneCommandCodec.CommandType lastCommand = null;
        private long lastTime = 0L;

        @Override
        public void onResult(DroneCommandCodec.CommandType type, boolean isResponse, byte status) {
            // A reply removes every queued packet of its type, so a frame with count 5 stops
            // repeating as soon as the drone answers.
            if (ActGpsCtrl.getSendThread(ActGpsCtrl.this) != null) {
                ActGpsCtrl.getSendThread(ActGpsCtrl.this).removeByType(type);
            }
            long currentTime = System.currentTimeMillis();
            // With the default interval of 350 ms, a second result of the same type within 525 ms
            // is ignored.
            long interval = currentTime - lastTime;
            lastTime = currentTime;
            // Drop a repeated result for the same command that arrives within one and a half send intervals
            if (lastCommand == type && (interval < GpsPacket.defaultInterval * 1.5F)) {
                return;
            }
            lastCommand = type;
            // Every result that gets past the duplicate check resets the fragment's timers.
            if (gpsFragment != null) gpsFragment.resetTimers();
            // Upload results go to handleCruiseToggle, which hides the loading view and shows the
            // cruise confirm when isResponse is true, or the resubmit window when it is false.
            if (type == DroneCommandCodec.CommandType.UpCruise) {
                ActGpsCtrl.handleCruiseToggle(ActGpsCtrl.this, isResponse);
                return;
            }
            // A resource id of 0 means no message. A successful SetCruise also resets the map
            // manager's route.
            int tipResId = DroneCommandCodec.errorStringRes(type, isResponse, status, (byte) -1);
            if (tipResId == 0) {
                if (DroneCommandCodec.CommandType.SetCruise == type) {
                    ActGpsCtrl.getAppState(ActGpsCtrl.this).reset();
                }
                return;
            }
            // Fence-related messages are shown in a dialog that needs dismissing, and all others
            // as a toast.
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
     * Returns followMode, the app-control flag.
     */
    public static boolean getMapReady(ActGpsCtrl ctrl) {
        return ctrl.followMode;
    }


    /**
     * The flag byte used by the filler GPS packet.
     */
    public static int getCruiseIndex(ActGpsCtrl ctrl) {
        return ctrl.cruiseIndex;
    }

    private static final int MIN_RUN_HITS = 2;

    public static SimpleDateFormat format =
            new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);


    private lxBtn actionBtn;

    private boolean isActive = true;


    private final DroneCommandCodec cmdHelper = new DroneCommandCodec();

    private ConfigStore configStore = ConfigStore.getInstance();

    private ViewGroup topContainer = null;

    private OsmMapManager mapManager = OsmMapManager.getInstance();

    private TextView flightInfoText = null;

    private String lastLng = "N/A";





    private lxAVPlayer.Ste playerState;

    private lxGesture gesture;

    private int[] boxIds;


    private boolean isWaiting;

    private boolean isReady;

    private boolean isTracking;

    private int selectedMode;

    private DroneCommandCodec.ResultCallback cruiseState;


    /**
     * true asks to enter cruise mode, false offers to upload the waypoints again. The confirm
     * popup is kept in mPopWindow, so getPopup in its callback closes this same popup.
     */
    private void showCruiseDialog(boolean enabled) {
        if (enabled) {
            isPaused = true;
            showConfirmPopup(
                    com.xdrone.app.R.mipmap.tippoint_b_icon,
                    getString(com.xdrone.app.R.string.confirm_view_gps_point_tip1),
                    getString(com.xdrone.app.R.string.confirm_view_gps_point_tip2),
                    getString(com.xdrone.app.R.string.confirm_view_gps_point_slider),
                    getString(com.xdrone.app.R.string.confirm_view_gps_botm_l),
                    getString(com.xdrone.app.R.string.confirm_view_gps_botm_r),
                    com.xdrone.app.R.mipmap.tippoint_s_icon,
                    new com.velneRia.lxConfirmView.ConfirmCallback() {
                        @Override
                        public void onAction(lxConfirmView view, int result) {
                            ActGpsCtrl.getPopup(ActGpsCtrl.this).dismiss();
                            if (result != 0) {
                                ActGpsCtrl ctrl = ActGpsCtrl.this;
                                // SetCruise is sent five times. Its timeout toast runs only if the
                                // five sends finish; a reply removes the frame from the queue
                                // first, and a removed frame never reaches finishTask.
                                ActGpsCtrl.relaySendCmdWithCallback(ctrl, "\u8fdb\u5165\u5de1\u822a\u6a21\u5f0f", 5,
                                        DroneCommandCodec.CommandType.SetCruise,
                                        ActGpsCtrl.getCmdHelper(ctrl).buildSetCruise(ActGpsCtrl.getCmdResultListener(ActGpsCtrl.this)),
                                        new ResultCallback() {
                                            @Override
                                            public void onCommand(GpsPacket packet) {
                                                Activity activity = ActGpsCtrl.this;
                                                LxUtil.showToast(activity, activity.getString(com.xdrone.app.R.string.ShowMsg_Timeout));
                                            }
                                        });
                                ActGpsCtrl ctrl1 = ActGpsCtrl.this;
                                // Confirming extends the no-filler-GPS window by 2000 ms, while
                                // cancelling clears the window.
                                ActGpsCtrl.setLastUpdateTime(ctrl1, ActGpsCtrl.getLastUpdateTime(ctrl1) + 2000L);
                            } else {
                                ActGpsCtrl.setLastUpdateTime(ActGpsCtrl.this, 0L);
                            }
                            // ready2 is cleared after either choice. Filler GPS packets are sent
                            // only while it is false.
                            ActGpsCtrl.setReady2(ActGpsCtrl.this, false);
                            String msg = "onlxConfirmViewCbk: \u8fdb\u5165\u5de1\u822a\u6a21\u5f0f \u786e\u8ba4\u6846\u5173\u95ed"
                                    + ActGpsCtrl.isReady2(ActGpsCtrl.this);
                        }
                    });
        } else {
            lastUpdateTime = 0L;
            // The resubmit window calls submitCruisePoints again only for result 1.
            showSubmitAgainWindow(new com.velneRia.lxSubmitView.SubmitCallback() {
                @Override
                public void onSubmitResult(lxSubmitView view, int result) {
                    ActGpsCtrl.getPopup(ActGpsCtrl.this).dismiss();
                    if (result == 1) {
                        ActGpsCtrl.relaySubmitCruise(ActGpsCtrl.this);
                    }
                }
            });
        }
    }


    /**
     * Writes autoRefresh and returns the value written.
     */
    public static boolean setNavEnabled(ActGpsCtrl ctrl, boolean b) {
        ctrl.autoRefresh = b;
        return b;
    }


    public static int setSelectedMode(ActGpsCtrl ctrl, int mode) {
        ctrl.selectedMode = mode;
        return mode;
    }


    /**
     * Hands the map markers to the map manager, which calls back once per batch, and each batch
     * becomes an UpCruise frame. The upload estimate is 5 x 350 = 1750 ms per batch, plus 5000.
     * For example, 10 points give 10 / 3 + 1 = 4 batches, so 12000 ms. That value both times the
     * loading view and suppresses filler GPS packets.
     */
    private void submitCruisePoints() {
        if (!checkGpsPrecondition()) {
            return;
        }
        int total = mapManager.addMarker(5, new OsmMapManager.RouteListener() {
            @Override
            public void onResult(int index, int count, CoordinateUtils.GeoPoint... points) {
                ActGpsCtrl ctrl = ActGpsCtrl.this;
                // the last batches get a longer send interval
                ActGpsCtrl.relayQueueCmd(ctrl, "\u63d0\u4ea4\u5de1\u822a\u6570\u636e", index + 3 >= count ? 1000L : 350L, 1,
                        DroneCommandCodec.CommandType.UpCruise,
                        ActGpsCtrl.getCmdHelper(ctrl).buildUpCruise(index / 3, count, ActGpsCtrl.getCmdResultListener(ActGpsCtrl.this), points));
            }
        });
        int packetTime = GpsPacket.defaultCount * GpsPacket.defaultInterval;
        int batches = total / 3 + 1;
        lastUpdateTime = packetTime * batches + 5000;
        getLoadView().show(getString(com.xdrone.app.R.string.ShowMsg_Setting),
                GpsPacket.defaultCount * GpsPacket.defaultInterval * batches + 5000, new lxLoadView.LoadTimeoutListener() {
            @Override
            public void onTimeout(lxLoadView view) {
                view.hide();
                Activity activity = ActGpsCtrl.this;
                LxUtil.showToast(activity, activity.getString(com.xdrone.app.R.string.ShowMsg_Timeout));
            }
        });
    }


    /**
     * Returns mPopWindow2, the mode-selector popup.
     */
    public static PopupWindow getSubmitPopup(ActGpsCtrl ctrl) {
        return ctrl.mPopWindow2;
    }


    /**
     * Writes isFirstFrame, the flag that lets the first valid phone location pick the map type.
     */
    public static boolean setPanelVisible(ActGpsCtrl ctrl, boolean b) {
        ctrl.isFirstFrame = b;
        return b;
    }


    /**
     * Stops playback and releases the player, then drops the reference so a second call does
     * nothing.
     */
    private void releasePlayer() {
        lxAVPlayer player = avPlayer;
        if (player != null) {
            player.StopPlay();
            avPlayer.lgAvRelease();
            avPlayer = null;
        }
    }


    public static DataThread getSendThread(ActGpsCtrl ctrl) {
        return ctrl.sendThread;
    }


    public static FrameLayout getHintFrame(ActGpsCtrl ctrl) {
        return ctrl.hintFrame;
    }


    /**
     * Format 0 is decoded as a compressed bitmap, and formats 1 and 2 are raw buffers passed on
     * with their format number. Every frame ends with requestRender.
     */
    private void startPlayer() {
        avPlayer = new lxAVPlayer(this);
        avPlayer.Interface = new lxAVPlayer.AVPlayerInterface() {
            @Override
            public void lgAVPlayerSateCallback(lxAVPlayer player, lxAVPlayer.Ste state) {
                String msg = "lgAVPlayerSateCallback: State " + state;
            }

            @Override
            public void lgAVPlayerStreamCallback(lxAVPlayer player, long timestamp, byte[] data, int format, int width, int height) {
                if (format == 0) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                    getEglView(ActGpsCtrl.this).set(bmp);
                } else if (format == 1) {
                    getEglView(ActGpsCtrl.this).set(data, width, height, 1);
                } else if (format == 2) {
                    getEglView(ActGpsCtrl.this).set(data, width, height, 2);
                }
                getEglView(ActGpsCtrl.this).requestRender();
            }

            @Override
            public void lgAVPlayerTailDataCbk(lxAVPlayer player, byte[] data) {
            }
        };
        String path = null;
        File dir = getExternalFilesDir("X-DRONE REC");
        if (dir != null) {
            path = dir.getPath();
        }
        avPlayer.StartPlay(false, -1, path + "/20210416213935713.mp4");
    }


    public static DroneCommandCodec getCmdHelper(ActGpsCtrl ctrl) {
        return ctrl.cmdHelper;
    }


    public static boolean isCruising(ActGpsCtrl ctrl) {
        return ctrl.isCruising;
    }


    /**
     * Settings are hidden unless a fragment exists, its menu is closed and the backend is
     * connected. The GPS button needs at least 7 satellites.
     */
    private void updateSettingVisibility() {
        FrgmGpsCtrl fragment = gpsFragment;
        boolean enabled = fragment != null && !fragment.isMenuOpen() && appConfig.isConnected();
        if (!enabled) {
            settingView.setVisibility(View.GONE);
            settingViewOld.setVisibility(View.GONE);
        }
        FrgmGpsCtrl fragment1 = gpsFragment;
        if (fragment1 != null) {
            fragment1.setParamEnabled(enabled);
            gpsFragment.setGpsEnabled(cmdHelper.flightStatus.getNumSV() >= 7);
        }
    }


    /**
     * Two relays, this one and relaySyncFragmentState, both run updateModePanel.
     */
    public static void relayUpdateModePanel(ActGpsCtrl ctrl) {
        ctrl.updateModePanel();
    }


    public static boolean setCruising(ActGpsCtrl ctrl, boolean cruising) {
        ctrl.isCruising = cruising;
        return cruising;
    }


    public static void relaySyncFragmentState(ActGpsCtrl ctrl) {
        ctrl.updateModePanel();
    }


    /**
     * Exposes the status listener so DataThread can repost flight status to it on the UI thread.
     */
    public static DroneCommandCodec.StatusListener getTurnBackCallback(ActGpsCtrl ctrl) {
        return ctrl.mMjxRuleCmdCbk;
    }


    /**
     * x is a column index multiplied by the cell width w. For example, column 3 with 240 px cells
     * starts at 720.
     */
    private void styleInfoLabel(TextView view, float x, float y, float w, float h) {
        LxUtil.setTextColorStates(this, view, -1, -10066330);
        ViewFactory.setFrameWithMargins(x * w, y, w, h, view);
        view.setBackgroundColor(-13421773);
    }


    public static void relayUpdateCruiseInfo(ActGpsCtrl ctrl, float f1, float f2, float f3, float f4) {
        ctrl.updateCruiseInfo(f1, f2, f3, f4);
    }


    public static void relayShowCruiseDialog(ActGpsCtrl ctrl, boolean enabled) {
        ctrl.showCruiseDialog(enabled);
    }


    public static ConfigStore getConfigStore(ActGpsCtrl ctrl) {
        return ctrl.configStore;
    }


    public static boolean isTracking(ActGpsCtrl ctrl) {
        return ctrl.isTracking;
    }


    /**
     * Distance and height are shown with no decimals, speed with one decimal and "/s", and voltage
     * with two decimals and "v". updateDisplayTexts shows only distance and height.
     */
    private void updateCruiseInfo(float f1, float f2, float f3, float f4) {
        boolean isMetric = flySetView.getIsMetric();
        updateDisplayTexts(
                String.format(
                        Locale.ENGLISH, "%.0f%s", lxFlySetView.toDisplayUnit(isMetric, f1), lxFlySetView.getUnitSuffix(isMetric)),
                String.format(
                        Locale.ENGLISH, "%.0f%s", lxFlySetView.toDisplayUnit(isMetric, f2), lxFlySetView.getUnitSuffix(isMetric)),
                String.format(
                        Locale.ENGLISH, "%.1f%s/s", lxFlySetView.toDisplayUnit(isMetric, f3), lxFlySetView.getUnitSuffix(isMetric)),
                String.format(Locale.ENGLISH, "%.2fv", f4));
    }


    public static boolean isActive(ActGpsCtrl ctrl) {
        return ctrl.isActive;
    }


    public static boolean setTracking(ActGpsCtrl ctrl, boolean tracking) {
        ctrl.isTracking = tracking;
        return tracking;
    }


    /**
     * A null or empty argument keeps the previous text, so onScreenReady's call with nulls shows
     * "N/A" for both.
     */
    private void updateDisplayTexts(String dist, String height, String speed, String voltage) {
        if (!TextUtils.isEmpty(dist)) {
            distText = dist;
        }
        if (!TextUtils.isEmpty(height)) {
            heightText = height;
        }
        // Each value is left-justified to 7 characters. For example, "12m" and "3m" give "D 12m
        // H 3m     ".
        String text = String.format(Locale.ENGLISH, "D %-7s H %-7s", distText, heightText);
        Spannable spannable = new SpannableStringBuilder(text);
        // Labels are drawn at 30 px and values at 50 px. The span bounds come from indexOf, so a
        // value longer than 7 characters still splits correctly.
        spannable.setSpan(new AbsoluteSizeSpan(30), 0, text.indexOf("D ") + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(50), text.indexOf("D ") + 2, text.indexOf("H "), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(30), text.indexOf("H "), text.indexOf("H ") + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(50), text.indexOf("H ") + 2, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        scaleText.setText(spannable);
    }


    public static boolean setActive(ActGpsCtrl ctrl, boolean active) {
        ctrl.isActive = active;
        return active;
    }


    /**
     * Counts matches anywhere in boxIds against the threshold of 2. For example, [0,3,0,3] has two
     * hits for class 3.
     */
    private boolean hasSampleCount(int sampleIndex) {
        int result = 0;
        for (int i = 0; i < boxIds.length; ++i) {
            if (boxIds[i] == sampleIndex) {
                result += 1;
            }
        }
        return result >= Math.max(MIN_POINT_HITS, 1);
    }


    private void updateDisplayTextsWithSpeed(String dist, String height, String speed, String voltage) {
        if (!TextUtils.isEmpty(dist)) {
            distText = dist;
        }
        if (!TextUtils.isEmpty(height)) {
            heightText = height;
        }
        if (!TextUtils.isEmpty(speed)) {
            lastLng = speed;
        }
        String text = String.format(Locale.ENGLISH, "D:%-7s H:%-7s H.S:%-7s", distText, heightText, lastLng);
        Spannable spannable = new SpannableStringBuilder(text);
        // Only the label letters are bold, without their colons.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, text.indexOf("D:") + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf("H:"), text.indexOf("H:") + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf("H.S:"), text.indexOf("H.S:") + 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        scaleText.setText(spannable);
    }


    /**
     * Post-increment: returns the old value.
     */
    public static int nextCounter() {
        return counter++;
    }


    /**
     * For Mjx backends, for example, [3,0,3,3] gives a trailing run of 2 for class 3, which
     * passes, while [3,3,0,3] gives 1, which fails. Other backends count hits anywhere, so
     * [3,3,0,3] passes with 3.
     */
    private boolean hasSampleRun(int sampleIndex) {
        if (appConfig.isMjxType()) {
            // count only the hits at the end of the history, without a break
            int result = 0;
            for (int i = 0; i < boxIds.length; ++i) {
                if (boxIds[i] == sampleIndex) {
                    result += 1;
                } else {
                    result = 0;
                }
            }
            if (result < MIN_RUN_HITS) {
                return false;
            }
        } else {
            int result = 0;
            for (int i = 0; i < boxIds.length; ++i) {
                if (boxIds[i] == sampleIndex) {
                    result += 1;
                }
            }
            if (result < Math.max(MIN_POINT_HITS, 1)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Calibration popup sized to half the screen height and twice as wide as tall. For example, a
     * 1080 px screen gives 540 x 1080. The offsets centre it horizontally, and move it up from
     * below the anchor by h minus half the free height, which centres it when the anchor's bottom
     * is the screen's bottom.
     */
    private void showCalibrationPopup(int mode, String s1, String s2, com.velneRia.lxCalibrationView.CloseListener listener) {
        if (bottomContainer == null) {
            return;
        }
        FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(com.xdrone.app.R.layout.lx_confirm_window, null);
        lxCalibrationView view = new lxCalibrationView(this);
        layout.addView(view);
        view.setContentWithCallback(mode, s1, s2, listener);
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        float w = metrics.widthPixels;
        float h = metrics.heightPixels;
        float wH = 0.5f * h;
        float wW = 1000.0f * wH / 500.0f;
        LxUtil.setFrameLayoutMargins(0.0f, 0.0f, wW, wH, view);
        calibPopup = new PopupWindow(layout, (int) wW, (int) wH);
        calibPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        calibPopup.setFocusable(true);
        calibPopup.setOutsideTouchable(true);
        calibPopup.update();
        calibPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        calibPopup.showAsDropDown(bottomContainer, (int) (w - wW) / 2, (int) (-h + (h - wH) / 2.0f));
    }


    /**
     * Queues with the default count and interval and no completion callback.
     */
    public static void relayEnqueueFrame(ActGpsCtrl ctrl, String label, Object param, byte[] data) {
        ctrl.enqueueFrameNoCallback(label, param, data);
    }


    /**
     * Class 2 needs a single hit and every other class needs 2. detectGesture uses class 2 as its
     * record trigger.
     */
    private boolean hasEnoughSamples(int sampleIndex) {
        int result = 0;
        for (int i = 0; i < boxIds.length; ++i) {
            if (boxIds[i] == sampleIndex) {
                result += 1;
            }
        }
        if (sampleIndex == 2) {
            return result >= 1;
        } else {
            int maxThreshold = Math.max(MIN_POINT_HITS, 1);
            return result >= maxThreshold;
        }
    }


    /**
     * Height is min(0.6 x screen height, 600) with a 1000:640 aspect. For example, a 1080 px
     * screen gives 600 x 937.5. The window goes into mPopWindow, which getPopup returns, so each
     * confirm callback closes whatever popup was stored there last.
     */
    private void showConfirmPopup(int icon, String tip1, String tip2, String slider, String leftText, String rightText,
                                  int smallIcon, com.velneRia.lxConfirmView.ConfirmCallback callback) {
        FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(com.xdrone.app.R.layout.lx_confirm_window, null);
        lxConfirmView view = new lxConfirmView(this);
        layout.addView(view);
        view.showWithBottomImage(icon, tip1, tip2, slider, leftText, rightText, smallIcon);
        view.setCallback(callback);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float w = metrics.widthPixels;
        float h = metrics.heightPixels;
        float wH = Math.min(0.6f * h, 600.0f);
        float wW = 1000.0f * wH / 640.0f;
        LxUtil.setFrameLayoutMargins(0.0f, 0.0f, wW, wH, view);
        mPopWindow = new PopupWindow(layout, (int) wW, (int) wH);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.update();
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On any dismissal ready2 is cleared, and the selector reopens when ctrlSetShown
                // is still set, so an unanswered confirm returns the user to the selector.
                if (ActGpsCtrl.isReady2(ActGpsCtrl.this)) {
                    ActGpsCtrl.setReady2(ActGpsCtrl.this, false);
                }
                if (ActGpsCtrl.isCtrlSetShown(ActGpsCtrl.this)) {
                    ActGpsCtrl.refreshState(ActGpsCtrl.this);
                }
            }
        });
        mPopWindow.showAsDropDown(confirmAnchor, (int) (w - wW) / 2, (int) (-h + (h - wH) / 2.0f));
    }


    public static void relayUpdateStatusViews(ActGpsCtrl ctrl) {
        ctrl.updateStatusText();
    }


    /**
     * Clears every sample and restarts the ring at index 0.
     */
    private void resetSamples() {
        checkedItem = 0;
        for (int i = 0; i < boxIds.length; ++i) {
            boxIds[i] = 0;
        }
    }


    private lxBtn mainBtn;

    /**
     * Flight log entry for this session, reset and stamped with the start time in onCreate.
     */
    private final LogStore.LogEntry deviceState = new LogStore.LogEntry();

    private TextView infoText = null;

    private TextView hintText = null;


    private Bitmap snapshotBitmap = null;


    /**
     * Poll thread that refreshes resolution views. It is started once by startPollThread and
     * stopped in onDestroy.
     */
    private PollThread fingerSession;

    private Backend.ConnectState lastSdkState = null;


    private lxGesture gestureDetector;

    private int boxesType;

    /**
     * Shared by the confirm, control-set, resubmit and upload-ok popups; showing one replaces the
     * reference to the previous one.
     */
    private PopupWindow mPopWindow;

    private PopupWindow mPopWindow2;


    /**
     * Needs the tip text to contain a line break and the bottom text to contain the markers "*1"
     * and "*2", because the span positions come straight from indexOf.
     */
    private void showConfirmWindow2(com.velneRia.lxConfirmView.ConfirmCallback callback) {
        FrameLayout mContent = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxConfirmView mainView = new lxConfirmView(this);
        mContent.addView(mainView);

        String tips1 = getString(R.string.confirm_view_ctrl_point_tip2);
        SpannableString spStrHV1 = new SpannableString(tips1);
        int mIconLin1 = tips1.indexOf("\n");
        // text after the first line break is drawn in red
        spStrHV1.setSpan(new ForegroundColorSpan(Color.RED), mIconLin1, spStrHV1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        int[] mIconTab2 = {R.mipmap.ctrl_s_icon, R.mipmap.tipsappctl_s_icon};
        String tips2 = getString(R.string.confirm_view_ctrl_botm);
        SpannableString spStrHV2 = new SpannableString(tips2);
        int mIconCnt = mIconTab2.length;

        // replace the "*1", "*2" markers with icons
        for (int i = 0; i < mIconCnt; i++) {
            String mText2 = String.format(Locale.ENGLISH, "*%d", i + 1);
            int mIcIdx2 = tips2.indexOf(mText2);
            spStrHV2.setSpan(new BitmapSpan(this, mIconTab2[i]), mIcIdx2, mIcIdx2 + mText2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        mainView.showWithSpannableBottom(R.mipmap.tipsappctl_rl_top, getString(R.string.confirm_view_ctrl_point_tip1),
                spStrHV1, getString(R.string.confirm_view_ctrl_point_slider), spStrHV2, callback);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float ac_w = dm.widthPixels;
        float ac_h = dm.heightPixels;
        float mPopH = Math.min(ac_h * 0.6f, 600.0f);
        // Uses a 980:620 aspect. With a height of 600 the width is about 948.
        float mPopW = mPopH * 980 / 620.0f;
        LxUtil.setFrameLayoutMargins(0, 0, mPopW, mPopH, mainView);

        mPopWindow = new PopupWindow(mContent, (int) mPopW, (int) mPopH);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.update();
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (ActGpsCtrl.isReady2(ActGpsCtrl.this)) {
                    ActGpsCtrl.setReady2(ActGpsCtrl.this, false);
                }
                if (ActGpsCtrl.isCtrlSetShown(ActGpsCtrl.this)) {
                    ActGpsCtrl.refreshState(ActGpsCtrl.this);
                }
            }
        });
        mPopWindow.showAsDropDown(confirmAnchor, (int) (ac_w - mPopW) / 2, (int) ((-ac_h) + (ac_h - mPopH) / 2.0f));
    }


    /**
     * Queues with the default count and a caller-chosen interval.
     */
    public static void queueFrameOf(ActGpsCtrl ctrl, String name, long value, Object result, byte[] payload) {
        ctrl.enqueueFrameTimed(name, value, result, payload);
    }


    /**
     * Any running thread is stopped first, so a restart begins with an empty queue and drops
     * packets still waiting.
     */
    private void startSendThread() {
        stopSendThread();
        if (sendThread == null) {
            sendThread = new DataThread();
            sendThread.start();
        }
    }


    /**
     * Height is min(0.8 x screen height, 800) with a 1560:915 aspect. If that is too wide, width
     * becomes 0.8 x screen width and the height follows. For example, 1280 x 1080 gives 800 x
     * 1364, which is too wide, so it becomes 1024 x about 601.
     */
    private void showCtrlSetWindow(com.velneRia.lxCtrlSetView.ModeListener listener) {
        FrameLayout mContent = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxCtrlSetView mainView = new lxCtrlSetView(this);
        mContent.addView(mainView);
        mainView.listener = listener;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float ac_w = dm.widthPixels;
        float ac_h = dm.heightPixels;
        float mPopH = Math.min(ac_h * 0.8f, 800.0f);
        float mPopW = mPopH * 1560 / 915.0f;
        if (mPopW >= ac_w) {//高度适配有可能宽度溢出
            mPopW = ac_w * 0.8f;
            mPopH = 915 * mPopW / 1560.0f;
        }
        LxUtil.setFrameLayoutMargins(0, 0, mPopW, mPopH, mainView);

        mPopWindow = new PopupWindow(mContent, (int) mPopW, (int) mPopH);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.update();
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (ActGpsCtrl.isReady2(ActGpsCtrl.this)) {
                    ActGpsCtrl.setReady2(ActGpsCtrl.this, false);
                }
                if (ActGpsCtrl.isCtrlSetShown(ActGpsCtrl.this)) {
                    ActGpsCtrl.refreshState(ActGpsCtrl.this);
                }
            }
        });
        mPopWindow.showAsDropDown(confirmAnchor, (int) (ac_w - mPopW) / 2, (int) ((-ac_h) + (ac_h - mPopH) / 2.0f));
    }


    public static lxGesture getGestureDetector(ActGpsCtrl ctrl) {
        return ctrl.gestureDetector;
    }


    /**
     * Setting running to false and interrupting wakes the 5 ms sleep. The exception from that
     * sleep ends the loop.
     */
    private void stopSendThread() {
        if (sendThread != null) {
            sendThread.running = false;
            sendThread.interrupt();
            sendThread = null;
        }
    }


    /**
     * A repeated type is ignored. Types whose low two bits are 0 close the popup. Any other type
     * reopens it: 2 shows the vertical picture, while 1 and 3 show the horizontal one.
     */
    private void updateGeoCheck(int type) {
        if (geoCheckState == type) {
            return;
        }
        geoCheckState = type;
        if (((type & 0x3) == 0)) {
            if (calibPopup != null && calibPopup.isShowing()) {
                calibPopup.dismiss();
            }
        } else {
            boolean isVertical = (type == 2);
            if (calibPopup != null && calibPopup.isShowing()) {
                calibPopup.dismiss();
            }
            showCalibrationPopup(isVertical ? R.mipmap.tipcalib_v_icon : R.mipmap.tipcalib_h_icon, null, getString(isVertical ? R.string.calibration_v_tp2 : R.string.calibration_h_tp2), new com.velneRia.lxCalibrationView.CloseListener() {
                @Override
                public void onClose(lxCalibrationView view, int tag) {
                    // getMainPopup is calibPopup, so the close button closes this popup.
                    ActGpsCtrl.getMainPopup(ActGpsCtrl.this).dismiss();
                }
            });
        }
    }


    /**
     * A positive flag slides in from the right and a negative one from the left. A fragment not
     * yet added is added with its class name as tag after hiding the current one, and an added
     * fragment is shown in its place. gpsFragment is updated before commit.
     */
    private void showFragment(FrgmGpsCtrl frag, int flag) {
        if (frag == null) {
            return;
        }
        FragmentManager mManager = getSupportFragmentManager();
        FragmentTransaction mTransaction = mManager.beginTransaction();
        if (flag > 0) {// 右进左出
            mTransaction.setCustomAnimations(R.anim.frgm_right_in, R.anim.frgm_left_out);
        } else if (flag < 0) {// 左进右出
            mTransaction.setCustomAnimations(R.anim.frgm_left_in, R.anim.frgm_right_out);
        }
        if (!frag.isAdded()) {//Fragment未加载
            if (gpsFragment != null) {
                mTransaction.hide(gpsFragment);
            }
            mTransaction.add(containerB.getId(), frag, frag.getClass().getName());
        } else {
            if (gpsFragment != frag) {
                mTransaction.hide(gpsFragment).show(frag);
            }
        }
        gpsFragment = frag;
        mTransaction.commit();
    }


    public static TrackMode getCtrlMode(ActGpsCtrl ctrl) {
        return ctrl.ctrlMode;
    }


    /**
     * The mode selector is rebuilt on every call and stored in mPopWindow2. There are four tiles:
     * control, follow, point and headless. The control tile appears only with at least 7
     * satellites, and the headless tile only in test mode.
     */
    private void showModeSelWindow() {
        FrameLayout mContent = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_modesel_window, null);
        FrameLayout mainView = mContent.findViewById(R.id.ActStPlayModeSelMainView);
        TextView titleText = mContent.findViewById(R.id.ModeSelViewTitleText);
        View lene0 = mContent.findViewById(R.id.ModeSelViewTopLene);
        View lene1 = mContent.findViewById(R.id.ModeSelViewMidLene1);
        View lene2 = mContent.findViewById(R.id.ModeSelViewMidLene2);
        View lene3 = mContent.findViewById(R.id.ModeSelViewMidLene3);

        lxVTextBtn1 playModeSelCtrlBtn = mContent.findViewById(R.id.ModeSelViewCtrlBtn);
        playModeSelCtrlBtn.listener = btnListener;
        lxVTextBtn1 playModeSelFolBtn = mContent.findViewById(R.id.ModeSelViewFollowBtn);
        playModeSelFolBtn.listener = btnListener;
        lxVTextBtn1 playModeSelPoiBtn = mContent.findViewById(R.id.ModeSelViewPointBtn);
        playModeSelPoiBtn.listener = btnListener;
        lxVTextBtn1 playModeSelFrlBtn = mContent.findViewById(R.id.ModeSelViewHeadlessBtn);
        playModeSelFrlBtn.listener = btnListener;
        String mText1 = getString(R.string.act_stplay_modesel_ctrl);
        SpannableString spStr = new SpannableString(mText1);

        // replace the "*1" marker with an icon
        String mText2 = String.format(Locale.ENGLISH, "*%d", 1);
        int mIcIdx2 = mText1.indexOf(mText2);
        spStr.setSpan(new BitmapSpan(this, R.mipmap.tipsappctl_s_icon, 2), mIcIdx2, mIcIdx2 + mText2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        playModeSelCtrlBtn.setItem(R.mipmap.tipsappctl_nor, R.mipmap.tipsappctl_sel, spStr, -1, 0xFF5F97ED);
        playModeSelFolBtn.setItem(R.mipmap.tipsfollow_nor, R.mipmap.tipsfollow_sel, getString(R.string.act_stplay_modesel_follow), -1, 0xFF5F97ED);
        playModeSelPoiBtn.setItem(R.mipmap.tipsround_nor, R.mipmap.tipsround_sel, getString(R.string.act_stplay_modesel_point), -1, 0xFF5F97ED);
        playModeSelFrlBtn.setItem(R.mipmap.tipnohead_nor, R.mipmap.tipnohead_sel, getString(R.string.act_stplay_modesel_headless), -1, 0xFF5F97ED);
        boolean isDebugEnb = AppConfig.ENABLE_TEST_MODE;
        FrgmGpsCtrl.TargetMode targetMode = (gpsFragment != null) ? gpsFragment.getTargetMode() : FrgmGpsCtrl.TargetMode.Nil;
        playModeSelCtrlBtn.setSelectTextstatus(false);
        playModeSelCtrlBtn.setChecked(followMode);
        playModeSelFolBtn.setChecked(targetMode == FrgmGpsCtrl.TargetMode.Follow);
        playModeSelPoiBtn.setChecked(targetMode == FrgmGpsCtrl.TargetMode.Point);
        // The headless tile starts checked only when test mode is on and headless has been
        // reported.
        playModeSelFrlBtn.setChecked((ctrlEnabled && isDebugEnb));

        // Tapping the control tile's text turns app control off and leaves tracking at once, with
        // no confirm.
        playModeSelCtrlBtn.setTextClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActGpsCtrl.setCtrlSetShown(ActGpsCtrl.this, false);
                ActGpsCtrl.getSubmitPopup(ActGpsCtrl.this).dismiss();
                ActGpsCtrl.resetTrackingState(ActGpsCtrl.this);
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean gpsEn = (cmdHelper.flightStatus.getNumSV() >= 7);
        float ac_w = dm.widthPixels;
        float ac_h = dm.heightPixels;
        // Height is min(3 x 122/1063 x screen height + 0.04 x screen height, 380). The title bar
        // takes 22%, and each tile is a square of the remaining height. For example, 1080 px gives
        // 380, a title of 83.6 and tiles of 296.4, so two tiles make 592.8 px.
        float mPopH = Math.min(122.0f * ac_h / 1063.0f * 3 + 0.02f * ac_h * 2, 380);
        float mBtnH = mPopH * 0.22f;
        float mBtnW = (mPopH - mBtnH) * 2 + (gpsEn ? (mPopH - mBtnH) : 0) + (isDebugEnb ? (mPopH - mBtnH) : 0);
        playModeSelCtrlBtn.setImgSel(0.85f);
        playModeSelCtrlBtn.setTextLayout(-0.1f * (mPopH - mBtnH), 1.8f);
        playModeSelFolBtn.setImgSel(0.85f);
        playModeSelFolBtn.setOffsetTextY(-0.1f * (mPopH - mBtnH));
        playModeSelPoiBtn.setImgSel(0.85f);
        playModeSelPoiBtn.setOffsetTextY(-0.1f * (mPopH - mBtnH));
        playModeSelFrlBtn.setImgSel(0.85f);
        playModeSelFrlBtn.setOffsetTextY(-0.1f * (mPopH - mBtnH));
        LxUtil.setFrameLayoutMargins(0, 0, mBtnW, mPopH, mainView);
        LxUtil.setFrameLayoutMargins(0, 0, mBtnW, mBtnH, titleText);
        LxUtil.setFrameLayoutMargins(0, mBtnH, mBtnW, 1, lene0);

        playModeSelCtrlBtn.setVisibility(gpsEn ? View.VISIBLE : View.GONE);
        lene1.setVisibility(gpsEn ? View.VISIBLE : View.GONE);
        lene3.setVisibility(isDebugEnb ? View.VISIBLE : View.GONE);
        playModeSelFrlBtn.setVisibility(isDebugEnb ? View.VISIBLE : View.GONE);

        // Tiles are placed left to right, with a 1 px separator at the right edge of the previous
        // tile.
        float mBtnX = 0;
        if (gpsEn) {
            LxUtil.setFrameLayoutMargins(0, mBtnH, (mPopH - mBtnH), (mPopH - mBtnH), playModeSelCtrlBtn);
            mBtnX += (mPopH - mBtnH);
            LxUtil.setFrameLayoutMargins(mBtnX - 1, mBtnH, 1, (mPopH - mBtnH), lene1);
        }
        LxUtil.setFrameLayoutMargins(mBtnX, mBtnH, (mPopH - mBtnH), (mPopH - mBtnH), playModeSelFolBtn);
        mBtnX += (mPopH - mBtnH);
        LxUtil.setFrameLayoutMargins(mBtnX - 1, mBtnH, 1, (mPopH - mBtnH), lene2);
        LxUtil.setFrameLayoutMargins(mBtnX, mBtnH, (mPopH - mBtnH), (mPopH - mBtnH), playModeSelPoiBtn);
        mBtnX += mPopH - mBtnH;
        if (isDebugEnb) {
            LxUtil.setFrameLayoutMargins(mBtnX - 1, mBtnH, 1, (mPopH - mBtnH), lene3);
            LxUtil.setFrameLayoutMargins(mBtnX, mBtnH, (mPopH - mBtnH), (mPopH - mBtnH), playModeSelFrlBtn);
        }

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBtnH * 0.4f);
        LxUtil.setRoundedBackground(0xDD000000, 1, 0xFF999999, 0.07f * mPopH, mainView);

        mPopWindow2 = new PopupWindow(mContent, (int) mBtnW, (int) mPopH);
        mPopWindow2.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        mPopWindow2.setFocusable(true);
        mPopWindow2.setOutsideTouchable(true);
        mPopWindow2.update();
        mPopWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        mPopWindow2.showAsDropDown(confirmAnchor, (int) (ac_w - mBtnW) / 2, (int) ((-ac_h) + (ac_h - mPopH) / 2.0f));
        // Cleared after showing, so a confirm popup closed later reopens the selector only if a
        // button handler set the flag again.
        ctrlSetShown = false;
    }


    public static Backends getAppConfig(ActGpsCtrl ctrl) {
        return ctrl.appConfig;
    }


    public static int getBoxesType(ActGpsCtrl ctrl) {
        return ctrl.boxesType;
    }


    /**
     * Returns null for null input, otherwise one lxRect per box in the same order.
     */
    private List<lxRect> toRectList(List<lxGesture.lxBox> boxes) {
        if (boxes == null) {
            return null;
        }
        List<lxRect> result = new ArrayList<>();
        for (lxGesture.lxBox gestureBox : boxes) {
            result.add(new lxRect(
                    gestureBox.x,
                    gestureBox.y,
                    gestureBox.w,
                    gestureBox.h
            ));
        }
        return result;
    }


    /**
     * Half the screen height with a 2:1 aspect, for example 540 x 1080 on a 1080 px screen.
     */
    private void showSubmitAgainWindow(com.velneRia.lxSubmitView.SubmitCallback callback) {
        FrameLayout mContent = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxSubmitView mainView = new lxSubmitView(this);
        mContent.addView(mainView);
        mainView.showWithCallback(getString(R.string.gps_upload_again), callback);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float ac_w = dm.widthPixels;
        float ac_h = dm.heightPixels;
        float mPopH = ac_h * 0.5f;
        float mPopW = 1000 * mPopH / 500.0f;
        LxUtil.setFrameLayoutMargins(0, 0, mPopW, mPopH, mainView);

        mPopWindow = new PopupWindow(mContent, (int) mPopW, (int) mPopH);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.update();
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        mPopWindow.showAsDropDown(confirmAnchor, (int) (ac_w - mPopW) / 2, (int) ((-ac_h) + (ac_h - mPopH) / 2.0f));
    }


    public static lxSettingView getSettingView(ActGpsCtrl ctrl) {
        return ctrl.settingView;
    }


    public static int setBoxesType(ActGpsCtrl ctrl, int type) {
        ctrl.boxesType = type;
        return type;
    }


    /**
     * Count mode at the default interval. The queue is locked because DataThread reads it on its
     * own thread.
     */
    private void enqueueFrame(String name, int count, Object result, byte[] payload) {
        final GpsPacket cmd = new GpsPacket(GpsPacket.SendMode.Count, result);

        cmd.configure(count, GpsPacket.defaultInterval, name, payload, null);

        synchronized (DataThread.getQueue(sendThread)) {
            DataThread.getQueue(sendThread).add(cmd);
        }
    }


    private void showUploadOkWindow() {
        FrameLayout mContent = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxSubmitView mainView = new lxSubmitView(this);
        mContent.addView(mainView);
        mainView.showTip(getString(R.string.gps_upload_ok_tip), R.mipmap.tippointsuccess_icon);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float ac_w = dm.widthPixels;
        float ac_h = dm.heightPixels;
        float mPopH = ac_h * 0.5f;
        float mPopW = 1000 * mPopH / 500.0f;
        LxUtil.setFrameLayoutMargins(0, 0, mPopW, mPopH, mainView);

        mPopWindow = new PopupWindow(mContent, (int) mPopW, (int) mPopH);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.update();
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        mPopWindow.showAsDropDown(confirmAnchor, (int) (ac_w - mPopW) / 2, (int) ((-ac_h) + (ac_h - mPopH) / 2.0f));
    }


    public static LogStore.LogEntry getDeviceState(ActGpsCtrl ctrl) {
        return ctrl.deviceState;
    }


    public static int[] getBoxIds(ActGpsCtrl ctrl) {
        return ctrl.boxIds;
    }


    /**
     * Like enqueueFrame, but the callback runs on the UI thread when the count runs out.
     */
    private void enqueueFrameWithCallback(String name, int count, Object result, byte[] payload, ResultCallback callback) {
        final GpsPacket cmd = new GpsPacket(GpsPacket.SendMode.Count, result);

        cmd.configure(count, GpsPacket.defaultInterval, name, payload, callback);

        synchronized (DataThread.getQueue(sendThread)) {
            DataThread.getQueue(sendThread).add(cmd);
        }
    }


    /**
     * Starts the poll thread only if none is running.
     */
    private void startPollThread() {
        if (fingerSession == null) {
            fingerSession = new PollThread();
            fingerSession.start();
        }
    }


    /**
     * Always returns true; the view mode switches without the traffic reset.
     */
    public static boolean switchViewModeOf(ActGpsCtrl ctrl, ViewMode mode) {
        ctrl.switchViewMode(mode, false);
        return true;
    }


    /**
     * Uses hasSampleRun, so Mjx backends need an unbroken trailing run of hits.
     */
    public static boolean isKeyReadyOf(ActGpsCtrl ctrl, int keyCode) {
        return ctrl.hasSampleRun(keyCode);
    }


    /**
     * Default 5 sends at 350 ms with no callback, so one frame occupies the queue head for about
     * 1750 ms.
     */
    private void enqueueFrameNoCallback(String tag, Object payload, byte[] data) {
        int repeatCount = GpsPacket.defaultCount;
        int interval = GpsPacket.defaultInterval;
        GpsPacket packet = new GpsPacket(GpsPacket.SendMode.Count, payload);
        packet.configure(repeatCount, interval, tag, data, null);

        synchronized (DataThread.getQueue(sendThread)) {
            DataThread.getQueue(sendThread).add(packet);
        }
    }

    /**
     * The drone-side recording is stopped only when an SD card is available and not full. Lgc
     * backends stop it for sources 1, 2 and 4, other backends for 1 and 4. The local recording
     * always stops if it is running.
     */
    private void stopRecord(final int from) {
        Backend.Event sdkInfo = appConfig.getStateInfo();
        if (sdkInfo == null || !sdkInfo.available || sdkInfo.full == true) {
        } else if (appConfig.isLgcType()) {
            if (from == 1 || from == 2 || from == 4) {
                appConfig.setRecord(false);
                enqueueFrameNoCallback("Lg 停止录像命令", DroneCommandCodec.CommandType.AppRecord, cmdHelper.buildAppRecord(false));
            }
        } else {
            if (from == 1 || from == 4) {
                appConfig.setRecord(false);
                enqueueFrameNoCallback("Xb 停止录像命令", DroneCommandCodec.CommandType.AppRecord, cmdHelper.buildAppRecord(false));
            }
        }

        if (eglView.getRecState() != 0) {
            eglView.stopRecord();
            if (!TextUtils.isEmpty(mPath)) {
                lxApplication.playSound(4, 0);
                // From Android Q on, the file is only described in a message. Older versions
                // broadcast a media-scanner intent for the file.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String msg = "录像 path:[>=29 " + FileHelper2.getContentUri(this, new File(mPath)) + "] " + mPath;
                }
                else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.parse("file://" + mPath);
                        intent.setData(uri);
                        this.sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // mPath is cleared whether or not a path was set, so the next recording starts clean.
            mPath = null;
            String msg = "停止APP录像 t: " + from + "   " + eglView.getRecState();
        }

        settingViewOld.setRecordState(eglView.getRecState() != 0, gpsFragment.isRecordEnabled());
    }


    /**
     * Checks storage permission, free space and connection in that order. The drone is told to
     * record unless the source is 2 on a non-Lgc backend. A local 1280x720 recording starts for
     * sources 1, 2 and 4. Returns true whenever the backend is connected, even without an SD card.
     */
    private boolean startRecord(final int from) {
        if (checkStoragePermission(true) != 1) {
            return false;
        }

        // 判断存储空间是否足够
        if (LxUtil.getStorageAvailability(this, 0) == 1) {
            LxUtil.showToast(this, getString(R.string.phoneMemoryIsFull));
            return false;
        }

        if (appConfig.isReady() && appConfig.isEnded()) {
            int flag = 1;
            Backend.Event sdkInfo = appConfig.getStateInfo();
            if (sdkInfo != null) {
                if (sdkInfo.available) {
                    if (sdkInfo.full == true) {
                        flag = 2;
                        LxUtil.showToast(this, getString(R.string.stPlay_TF_full));
                    } else {
                        if (from != 2 || appConfig.isLgcType()) {
                            appConfig.setRecord(true);
                            enqueueFrameNoCallback("开始录像命令", DroneCommandCodec.CommandType.AppRecord, cmdHelper.buildAppRecord(true));
                        }
                        flag = 0;
                    }
                }
            }
            if (from == 1 || from == 2 || from == 4) {
                String msg = "startVideo: " + eglView.getRecState();
                // A recording already in progress counts as success without starting another.
                if (eglView.getRecState() != 0) {
                    return true;
                }

                Point vRS = new Point(1280, 720);
                final String videoDir = FileHelper.getAppDir(ActGpsCtrl.this, "XDroneREC");
                FileHelper.ensureDir(videoDir);

                Date curDate = new Date();
                String mVideoName = timeFormat.format(curDate);
                String path = new File(videoDir, mVideoName + ".mp4").getAbsolutePath();
                mPath = path;
                // 开始录像
                if (eglView.startARecord(vRS.x, vRS.y, lastKey, path, false, this) == 0) {
                    int pw = vRS.x;
                    int ph = vRS.y;
                    // The thumbnail is scaled so its short side is 480. For example, 1280x720
                    // gives a ratio of 0.667 and a thumbnail of 853 x 480.
                    float r = 480 / (float) Math.min(pw, ph);
                    pw = (int) (pw * r);
                    ph = (int) (ph * r);
                    eglView.snapshot(pw, ph, 1, mPath + ".pic");
                    lxApplication.playSound(3, 0);
                }
            }
            settingViewOld.setRecordState(eglView.getRecState() != 0 ? true : false, gpsFragment.isRecordEnabled());
            return true;
        } else {
            LxUtil.showToast(this, getString(R.string.plsConnect));
            return false;
        }
    }


    /**
     * Checks storage permission, free space and connection in that order. The app photo command is
     * queued only when send is true and the SD card is available and not full. A local snapshot is
     * always saved once connected: 3840x2160 when isSupported() is true, else 1920x1080.
     */
    private boolean takePhoto(boolean send) {
        if (checkStoragePermission(true) != 1) {
            return false;
        }

        // 判断存储空间是否足够
        if (LxUtil.getStorageAvailability(this, 0) == 1) {
            LxUtil.showToast(this, getString(R.string.phoneMemoryIsFull));
            return false;
        }

        String msg0 = "takePhoto: " + appConfig.isReady();
        if (appConfig.isReady() && appConfig.isEnded()) {
            final long ms = System.currentTimeMillis();
            // A second photo within 1000 ms is not blocked, and lastPhotoTime is updated either
            // way.
            if (ms - lastPhotoTime < 1000) {
                String msg1 = "takePhoto: 拍照太快一忽略! :" + (ms - lastPhotoTime);
            }
            lastPhotoTime = ms;
            int flag = 1;
            Backend.Event sdkInfo = appConfig.getStateInfo();
            if (sdkInfo != null) {
                if (sdkInfo.available) {
                    if (sdkInfo.full == true) {
                        flag = 2;
                        LxUtil.showToast(this, getString(R.string.stPlay_TF_full));
                    } else {
                        // 发送
                        if (send == true) {
                            appConfig.setCacheTime(1);
                            enqueueFrameNoCallback("抓拍命令", DroneCommandCodec.CommandType.AppPhoto, cmdHelper.buildAppPhoto());
                        }
                        flag = 0;
                        LxUtil.showToast(this, getString(R.string.stPlay_TF_photo));
                    }
                }
            }

            boolean eis = appConfig.isSupported();
            final String picDir = FileHelper.getAppDir(ActGpsCtrl.this, "XDronePIC");
            FileHelper.ensureDir(picDir);
            String mPicName;
            Date curDate = new Date();
            mPicName = timeFormat.format(curDate);
            mPicName += ".jpg";
            String path = new File(picDir, mPicName).getAbsolutePath();
            Point vRS;
            if (eis) {
                vRS = new Point(3840, 2160);
            } else {
                vRS = new Point(1920, 1080);
            }
            eglView.snapshot(vRS.x, vRS.y, 1, path);

            lxApplication.playSound(0, 0);
            // flag 1 (no usable card) toasts the app-photo message at once. flag 2 (card full)
            // toasts it 500 ms later, after the full-card toast. flag 0 (sent to the drone) shows
            // the card-photo toast instead.
            if (flag == 1 || flag == 2) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LxUtil.showToast(ActGpsCtrl.this, getString(R.string.stPlay_APP_photo));
                    }
                }, flag == 1 ? 0 : 500);

            }
            String msg2 = "takePhoto: " + flag + "   " + LxUtil.getWifiSsid(this) + "   " + sdkInfo;
            return true;
        } else {
            LxUtil.showToast(this, getString(R.string.plsConnect));
            return false;
        }
    }


    /**
     * Checks in order: backend connected, location permission, location service on, drone in mode
     * 2 with at least 7 satellites, and phone location valid. The first failure toasts its own
     * message and returns false.
     */
    private boolean checkGpsPrecondition() {
        if (!checkConnected()) {
            return false;
        }
        // 手机定位权限判断
        int flag = checkLocationPermission(false);
        if (flag == 0) {
            LxUtil.showToast(this, getString(R.string.set_tip_PlsEnableLocationPermission));
            return false;
        }

        // 判断是否打开定位服务
        if (!ConfigStore.isLocationEnabled(this)) {
            LxUtil.showToast(this, getString(R.string.set_tip_PlsOpenLocationService));
            return false;
        }

        if (cmdHelper.flightStatus.getFlightMode() == 2 && cmdHelper.flightStatus.getNumSV() >= 7) {
        } else {
            LxUtil.showToast(this, getString(R.string.set_tip_DroneHmodeOrGpsLow));
            return false;
        }
        if (!gpsOk) {
            LxUtil.showToast(this, getString(R.string.set_tip_PhoneGpsLow));
            return false;
        }

        return true;
    }


    private boolean checkConnected() {
        boolean isReady = appConfig.isReady();
        if (!isReady) {
            LxUtil.showToast(this, getString(R.string.set_tip_Disconnect));
        }
        return isReady;
    }


    /**
     * Only flight mode 2 passes. Any other mode toasts and fails.
     */
    private boolean checkPointMode() {
        if (cmdHelper.flightStatus.getFlightMode() != 2) {
            LxUtil.showToast(this, getString(R.string.set_tip_TheModeNeedPointMode));
            return false;
        }
        return true;
    }


    /**
     * Fails with a toast in mode 11 (landing) and mode 3 (returning home). Every other mode
     * passes.
     */
    private boolean checkReturning() {
        if (cmdHelper.flightStatus.getFlightMode() == 11) {
            LxUtil.showToast(this, getString(R.string.bar_state_Landing_notUse));
            return false;
        }
        if (cmdHelper.flightStatus.getFlightMode() == 3) {
            LxUtil.showToast(this, getString(R.string.bar_state_returning_notUse));
            return false;
        }

        return true;
    }


    // 检查降落
    private boolean checkLanding() {
        if (cmdHelper.flightStatus.getFlightMode() == 11) {
            LxUtil.showToast(this, getString(R.string.bar_state_unLanding));
            return false;
        }
        if (cmdHelper.flightStatus.getFlightMode() == 1 || cmdHelper.flightStatus.getFlightMode() == 2) {
            return true;
        }
        LxUtil.showToast(this, getString(R.string.bar_state_unLanding));
        return false;
    }


    /**
     * When isSupported() is true, the stored mirror preference is applied to both axes and written
     * back. Otherwise the GL mirror is turned off and the fragment's rotate state follows the
     * stream's mirror field. The log records 1 or 0 for the rotate button, or -1 without a
     * fragment.
     */
    private void updateMirror() {
        if (eglView == null) {
            return;
        }
        boolean eis = appConfig.isSupported();
        int selected = 0;
        if (eis) {
            Object value = Prefs.get(this, "eMirrorStateKey", Boolean.FALSE);
            boolean mirror;
            if (value instanceof Boolean && (Boolean) value) {
                mirror = true;
            } else {
                mirror = false;
            }
            eglView.setMirror(mirror, mirror);
            eglView.requestRender();
            Prefs.put(this, "eMirrorStateKey", mirror);
            FrgmGpsCtrl fragment = gpsFragment;
            if (fragment != null) {
                fragment.setRotateEnabled(mirror);
            }
        } else {
            boolean mirror = appConfig.getNetInfo().mirror != 0;
            eglView.setMirror(false, false);
            eglView.requestRender();
            FrgmGpsCtrl fragment = gpsFragment;
            if (fragment != null) {
                fragment.setRotateEnabled(mirror);
            }
        }
        Object[] args = new Object[2];
        args[0] = appConfig.isSupported() ? 1 : 0;
        FrgmGpsCtrl fragment = gpsFragment;
        if (fragment != null) {
            if (fragment.isRotateEnabled()) {
                selected = 1;
            }
        } else {
            selected = -1;
        }
        args[1] = selected;
        Logger.log("ActGpsCtrl", "update bEisDev:%d  btn.selected:%d", args);
    }


    private void applyFragmentSwitch(boolean state) {
        FrgmGpsCtrl fragment = gpsFragment;
        if (fragment != null) {
            fragment.setSwitchState(state);
        }
    }


    /**
     * Sets the fragment's state tip to the raw flight mode, but only while the backend is ready.
     */
    private void refreshFlightState() {
        if (appConfig.isReady()) {
            int code = cmdHelper.flightStatus.getFlightMode();
            FrgmGpsCtrl fragment = gpsFragment;
            if (fragment != null) {
                fragment.setStateTip(code);
            }
        }
    }


    /**
     * False until switchViewMode has stored a tag on mapTapFrame.
     */
    private boolean isViewMode(ViewMode mode) {
        Object tag = mapTapFrame.getTag();
        return tag instanceof ViewMode ? ((ViewMode) tag).equals(mode) : false;
    }


    /**
     * True only in Play view while the drone reports mode 6.
     */
    private boolean isPlayViewWithMode6() {
        boolean isPlay = isViewMode(ViewMode.Play);
        byte mode = cmdHelper.flightStatus.getFlightMode();
        return isPlay && mode == 6;
    }


    // 按地图模式更新地图相关视图
    private void updateMapViews(boolean hidden) {
        boolean isMap = mainFrame.getTag() instanceof ViewMode && ((ViewMode) mainFrame.getTag()).equals(ViewMode.Map);
        mapFrame.setVisibility(!hidden && isMap ? View.VISIBLE : View.GONE);
        mapBtn.setVisibility(!hidden && isMap ? View.VISIBLE : View.GONE);
        tipText.setVisibility(hidden ? View.GONE : View.VISIBLE);
        updateMapBackground(isMap);
    }


    /**
     * relayQueueCmd passes its port argument here as the repeat count, so "port" in callers is the
     * number of sends.
     */
    private void enqueueFrame(String tag, long interval, int count, Object obj, byte[] bytes) {
        GpsPacket packet = new GpsPacket(GpsPacket.SendMode.Count, obj);
        packet.configure(count, interval, tag, bytes, null);
        synchronized (DataThread.getQueue(sendThread)) {
            DataThread.getQueue(sendThread).add(packet);
        }
    }


    /**
     * Default repeat count with a caller-chosen interval, still in Count mode.
     */
    private void enqueueFrameTimed(String tag, long interval, Object obj, byte[] bytes) {
        if (!TextUtils.isEmpty(tag)) {
            String msg = "onAddCmdInFoTime: " + tag;
        }
        GpsPacket packet = new GpsPacket(GpsPacket.SendMode.Count, obj);
        packet.configure(GpsPacket.defaultCount, interval, tag, bytes, null);
        synchronized (DataThread.getQueue(sendThread)) {
            DataThread.getQueue(sendThread).add(packet);
        }
    }


    /**
     * The flag and the interrupt both end the 2 ms loop, and the reference is dropped so
     * startPollThread can start a new thread.
     */
    private void stopPollThread() {
        PollThread thread = this.fingerSession;
        if (thread != null) {
            thread.stopRequested = true;
            thread.interrupt();
            this.fingerSession = null;
        }
    }


    /**
     * Like relayCameraMode and relayUpdateMapBackground, this only switches the map background and
     * buildings.
     */
    public static void relayUpdateRecordState(ActGpsCtrl ctrl, boolean state) {
        ctrl.updateMapBackground(state);
    }


    public static void relayResetSamples(ActGpsCtrl ctrl) {
        ctrl.resetSamples();
    }


    public static void relaySetSclViewVisibility(ActGpsCtrl ctrl, boolean visible) {
        ctrl.setSclViewVisibility(visible);
    }


    public static Runnable getPendingTask(ActGpsCtrl ctrl) {
        return ctrl.pendingTask;
    }


    public static TextView getStatusText(ActGpsCtrl ctrl) {
        return ctrl.statusText;
    }


    public static Handler getUiHandler(ActGpsCtrl ctrl) {
        return ctrl.uiHandler;
    }


    public static TextView getAltitudeText(ActGpsCtrl ctrl) {
        return ctrl.altitudeText;
    }


    /**
     * Written from the headless flag in flight status.
     */
    public static boolean setCtrlEnabled(ActGpsCtrl ctrl, boolean enabled) {
        ctrl.ctrlEnabled = enabled;
        return enabled;
    }


    public static void relayStopMapController(ActGpsCtrl ctrl) {
        ctrl.stopMapController();
    }


    public static boolean relayHasEnoughSamples(ActGpsCtrl ctrl, int count) {
        return ctrl.hasEnoughSamples(count);
    }


    public static lxPathView getPathView(ActGpsCtrl ctrl) {
        return ctrl.pathView;
    }


    public static lxDelayTimsView getDelayTimerView(ActGpsCtrl ctrl) {
        return ctrl.delayTimerView;
    }


    /**
     * relaySwitchMode and exitCurrentMode both feed switchMode. A duration of 0 moves the buttons
     * without visible animation.
     */
    public static void relaySwitchMode(ActGpsCtrl ctrl, TrackMode mode, boolean enable, long time) {
        ctrl.switchMode(mode, enable, time);
    }


    public static lxBtn getMapBtn(ActGpsCtrl ctrl) {
        return ctrl.mapBtn;
    }


    public static void relaySubmitCruise(ActGpsCtrl ctrl) {
        ctrl.submitCruisePoints();
    }


    public static OsmMapManager getAppState(ActGpsCtrl ctrl) {
        return ctrl.appState;
    }


    public static lxEglView getEglView(ActGpsCtrl ctrl) {
        return ctrl.eglView;
    }


    public static lxBtn getModeBtn(ActGpsCtrl ctrl) {
        return ctrl.modeBtn;
    }


    public static void relayUpdateMapBackground(ActGpsCtrl ctrl, boolean state) {
        ctrl.updateMapBackground(state);
    }


    public static boolean relayIsPlayViewWithMode6(ActGpsCtrl ctrl) {
        return ctrl.isPlayViewWithMode6();
    }


    public static boolean relayTakePhoto(ActGpsCtrl ctrl, boolean send) {
        return ctrl.takePhoto(send);
    }


    public static lxBtn getTrackBtn(ActGpsCtrl ctrl) {
        return ctrl.mTrackBtn;
    }

    private FrameLayout mainFrame;

    private FrameLayout mapFrame;

    private FrameLayout videoFrame;

    private FrameLayout bottomFrame;

    private int selectedIndex = -1;

    private int pendingIndex = -1;

    /**
     * Path of the current local video. startRecord sets it, the thumbnail is written next to it
     * with ".pic" appended, and stopRecord clears it.
     */
    private String mPath;

    private PointF touchPoint;

    private lxBtn mTrackBtn;

    private lxBtn modeBtn;

    private TextView tipText;

    private PopupWindow popupWindow;


    private lxBtn downBtn;


    /**
     * Y position of the three map buttons, computed in onScreenSizeChanged above the mode panel.
     */
    private float mAnimY = 0f;


    private boolean isConnectedMode = false;


    /**
     * Last landRequest from flight status. It starts at -1 so the first report counts as a change.
     */
    private int lastState = -1;


	private Backends.DeviceListener deviceListener;

	private boolean playing;

	private int detectMode;

	private boolean gpsReady;

	/**
	 * Frame index of the previous detection call. detectGesture logs the difference as skipped
	 * frames.
	 */
	private int mFrameIndex;

	private boolean cruising;

	private boolean paused;

	/**
	 * When set, closing any confirm popup reopens the mode selector through the popup's dismiss
	 * listener.
	 */
	private boolean ctrlSetShown;

	private boolean snapPending;


	/**
	 * Each call starts a new thread that classifies the frame, with thresholds chosen by backend
	 * type, and writes the top class or 0 into the ring. When the index reaches the last slot, the
	 * ring is evaluated: class 2 toggles recording, and a class-3 run starts a photo countdown.
	 * Then the ring resets. pendingTask is posted 3000 ms later after a trigger and 300 ms
	 * otherwise.
	 */
	private void detectGesture(final DataBlock src, final int mw, final int mh, int frameIndex) {
		if (src != null && mw > 0 && mh > 0 && gestureDetector != null) {
			final int delta = frameIndex - mFrameIndex;
			mFrameIndex = frameIndex;
			new Thread(new Runnable() {
				@Override
				public void run() {
					long start = System.currentTimeMillis();
					if (getAppConfig(ActGpsCtrl.this).isMjxType()) {
						getGestureDetector(ActGpsCtrl.this).mThresholdV1 = 0.9F;
						getGestureDetector(ActGpsCtrl.this).mThresholdV2 = 0.89F;
					} else {
						getGestureDetector(ActGpsCtrl.this).mThresholdV1 = 0.99F;
						getGestureDetector(ActGpsCtrl.this).mThresholdV2 = 0.9F;
					}
					List<lxGesture.lxBox> rets = null;
					if (src instanceof IntFrame) {
						rets = getGestureDetector(ActGpsCtrl.this).Detect(src.getInts(), mw, mh, src.getCode() == 1);
					} else if (src instanceof ByteFrame) {
						rets = getGestureDetector(ActGpsCtrl.this).Detect(src.getBytes(), mw, mh);
					}
					long end = System.currentTimeMillis();
					// The index moves before the write. For a ring of four, after a reset the
					// samples land in slots 1, 2 and 3, and evaluation happens at slot 3.
					setCheckedItem(ActGpsCtrl.this, (getCheckedItem(ActGpsCtrl.this) + 1) % getBoxIds(ActGpsCtrl.this).length);
					if (rets != null && rets.size() > 0) {
						String.format(Locale.ENGLISH, "手势检测结果:%2d个  手势:%-5s  分:%8.5f  时间:%4dms  跳帧:%-3d   ",
								rets.size(), rets.get(0).getClasName(), rets.get(0).score, end - start, delta);
						getBoxIds(ActGpsCtrl.this)[getCheckedItem(ActGpsCtrl.this)] = rets.get(0).classname;
					} else {
						getBoxIds(ActGpsCtrl.this)[getCheckedItem(ActGpsCtrl.this)] = 0;
					}
					long tmStep;
					if (getCheckedItem(ActGpsCtrl.this) >= getBoxIds(ActGpsCtrl.this).length - 1) {
						boolean recordReady = relayHasEnoughSamples(ActGpsCtrl.this, 2);
						tmStep = 3000L;
						if (recordReady) {
							ActGpsCtrl.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// When recording is selected it stops at once with source 4.
									// Otherwise a countdown starts and recording toggles with
									// source 4 when it ends.
									if (getFragment(ActGpsCtrl.this) != null && getFragment(ActGpsCtrl.this).isRecordSelected()) {
										getFragment(ActGpsCtrl.this).setRecordMode(false, 4);
									} else {
										getDelayTimerView(ActGpsCtrl.this).show(2999, 0xFFBBBB00, new com.almeDor.lxDelayTimsView.OnTimeoutListener() {
											@Override
											public void onTimeout(lxDelayTimsView view) {
												if (getFragment(ActGpsCtrl.this) != null) {
													getFragment(ActGpsCtrl.this).toggleRecord(4);
												}
											}

											@Override
											public String formatRemaining(lxDelayTimsView view, long remaining) {
												// Shows whole seconds rounded up: 2999 ms shows 3,
												// 1500 shows 2 and 200 shows 1.
												return String.format(Locale.ENGLISH, "%d", (int) (remaining / 1000L) + 1);
											}
										});
									}
								}
							});
						} else if (isKeyReadyOf(ActGpsCtrl.this, 3)) {
							ActGpsCtrl.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									getDelayTimerView(ActGpsCtrl.this).show(2999, 0xFF00BB00, new com.almeDor.lxDelayTimsView.OnTimeoutListener() {
										@Override
										public void onTimeout(lxDelayTimsView view) {
											relayTakePhoto(ActGpsCtrl.this, true);
										}

										@Override
										public String formatRemaining(lxDelayTimsView view, long remaining) {
											return String.format(Locale.ENGLISH, "%d", (int) (remaining / 1000L) + 1);
										}
									});
								}
							});
						} else {
							tmStep = 0L;
						}
						// Every full pass clears the ring, whether or not anything fired.
						relayResetSamples(ActGpsCtrl.this);
					} else {
						tmStep = 0L;
					}
					if (tmStep > 0L) {
						relayResetSamples(ActGpsCtrl.this);
						getUiHandler(ActGpsCtrl.this).postDelayed(getPendingTask(ActGpsCtrl.this), tmStep);
					} else {
						getUiHandler(ActGpsCtrl.this).postDelayed(getPendingTask(ActGpsCtrl.this), 300L);
					}
				}
			}).start();
		}
	}


	public static boolean setConnectedMode(ActGpsCtrl ctrl, boolean connected) {
		ctrl.isConnectedMode = connected;
		return connected;
	}


	/**
	 * The port argument becomes the repeat count, and time becomes the interval between sends.
	 */
	public static void relayQueueCmd(ActGpsCtrl ctrl, String name, long time, int port, Object cmdType, byte[] data) {
		ctrl.enqueueFrame(name, time, port, cmdType, data);
	}


	/**
	 * Lighter variant: every frame with a hit is checked at once, with no wait for the ring to
	 * fill. Class 2 toggles recording with a 2000 ms pause, and a class-3 run takes a photo with a
	 * 1000 ms pause; the ring resets only after a trigger.
	 */
	private void detectGestureLite(final DataBlock src, final int mw, final int mh, int frameIndex) {
		if (src != null && mw > 0 && mh > 0 && gestureDetector != null) {
			mFrameIndex = frameIndex;
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List<lxGesture.lxBox> rets;
					if (src instanceof IntFrame) {
						rets = getGestureDetector(ActGpsCtrl.this).Detect(src.getInts(), mw, mh, src.getCode() == 1);
					} else if (src instanceof ByteFrame) {
						rets = getGestureDetector(ActGpsCtrl.this).Detect(src.getBytes(), mw, mh);
					} else {
						rets = null;
					}
					setCheckedItem(ActGpsCtrl.this, (getCheckedItem(ActGpsCtrl.this) + 1) % getBoxIds(ActGpsCtrl.this).length);
					long delay;
					if (rets != null && rets.size() > 0) {
						getBoxIds(ActGpsCtrl.this)[getCheckedItem(ActGpsCtrl.this)
								% getBoxIds(ActGpsCtrl.this).length] = rets.get(0).classname;
						if (isKeyReadyOf(ActGpsCtrl.this, 2)) {
							delay = 2000L;
							ActGpsCtrl.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (getFragment(ActGpsCtrl.this) != null) {
										getFragment(ActGpsCtrl.this).toggleRecord(4);
									}
								}
							});
						} else if (isKeyReadyOf(ActGpsCtrl.this, 3)) {
							delay = 1000L;
							ActGpsCtrl.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									relayTakePhoto(ActGpsCtrl.this, true);
								}
							});
						} else {
							delay = 0L;
						}
					} else {
						getBoxIds(ActGpsCtrl.this)[getCheckedItem(ActGpsCtrl.this)
								% getBoxIds(ActGpsCtrl.this).length] = 0;
						delay = 0L;
					}
					if (delay > 0L) {
						relayResetSamples(ActGpsCtrl.this);
						getUiHandler(ActGpsCtrl.this).postDelayed(getPendingTask(ActGpsCtrl.this), delay);
					} else {
						getUiHandler(ActGpsCtrl.this).postDelayed(getPendingTask(ActGpsCtrl.this), 300L);
					}
				}
			}).start();
		}
	}


	public static boolean isFollowMode(ActGpsCtrl ctrl) {
		return ctrl.followMode;
	}


	/**
	 * Count mode at the default interval. The callback runs on the UI thread after the last send.
	 */
	public static void relaySendCmdWithCallback(ActGpsCtrl ctrl, String name, int port, Object cmdType, byte[] data, ResultCallback callback) {
		ctrl.enqueueFrameWithCallback(name, port, cmdType, data, callback);
	}


	/**
	 * The test button goes in the bottom container, and the eight gimbal labels go in a hidden
	 * frame inside containerD. layoutInfoBar places them.
	 */
	private void initPtzButtons() {
		compassText = ViewFactory.createAlignedTextView(this, bottomContainer, "云台测试", -1, 0, this);

		hintFrame = ViewFactory.createFrameLayout(this, containerD, 0);
		hintFrame.setVisibility(View.GONE);
		hintText1 = ViewFactory.createAlignedTextView(this, hintFrame, "地磁校准", -1, 0, this);
		statusText2 = ViewFactory.createAlignedTextView(this, hintFrame, "航向校准", -1, 0, this);

		hintText5 = ViewFactory.createAlignedTextView(this, hintFrame, "下", -1, 0, this);
		hintText6 = ViewFactory.createAlignedTextView(this, hintFrame, "上", -1, 0, this);
		hintText4 = ViewFactory.createAlignedTextView(this, hintFrame, "右", -1, 0, this);
		hintText3 = ViewFactory.createAlignedTextView(this, hintFrame, "左", -1, 0, this);

		hintText7 = ViewFactory.createAlignedTextView(this, hintFrame, "陀螺校准", -1, 0, this);
		hintText8 = ViewFactory.createAlignedTextView(this, hintFrame, "退出", -1, 0, this);

		compassText.setVisibility(AppConfig.isFeatureEnabled() ? View.VISIBLE : View.GONE);
	}


    /**
     * Writes followMode (app control), which gates the stick frames, the lamp, the lock and the slider
     * panel on the fragment.
     * Returns the value written.
     */
    public static boolean setFollowMode(ActGpsCtrl ctrl, boolean arg1) {
        ctrl.followMode = arg1;
        return arg1;
    }


	public static long getLastUpdateTime(ActGpsCtrl ctrl) {
		return ctrl.lastUpdateTime;
	}


	/**
	 * Reapplies the stored mirror preference to the fragment's rotate button, passing false as the
	 * second argument.
	 */
	private void updateMirrorState() {
		if (gpsFragment == null) {
			return;
		}
		Object value = Prefs.get(this, "eMirrorStateKey", Boolean.FALSE);
		boolean mirror = value instanceof Boolean && (Boolean) value;
		gpsFragment.toggleRotate(mirror, false);
	}


	public static void relayCameraMode(ActGpsCtrl ctrl, boolean enable) {
		ctrl.updateMapBackground(enable);
	}


	public static long setLastUpdateTime(ActGpsCtrl ctrl, long time) {
		ctrl.lastUpdateTime = time;
		return time;
	}


	/**
	 * Clears every map overlay and makes delete and submit untouchable until the map reaches a
	 * level above 0 again.
	 */
	private void stopMapController() {
		appState.clearOverlays();
		setButtonsTouchable(false);
	}


	public static boolean isCtrlEnabled(ActGpsCtrl ctrl) {
		return ctrl.ctrlEnabled;
	}


	public static boolean isFirstLaunch(ActGpsCtrl ctrl) {
		return ctrl.firstLaunch;
	}


	/**
	 * Both views need the request and the feature flag.
	 */
	private void updateCompassVisibility(boolean enable) {
		compassIcon.setVisibility(enable && AppConfig.isFeatureEnabled() ? View.VISIBLE : View.GONE);
		imageView.setVisibility(enable && AppConfig.isFeatureEnabled() ? View.VISIBLE : View.GONE);
	}


	public static boolean setFirstLaunch(ActGpsCtrl ctrl, boolean first) {
		ctrl.firstLaunch = first;
		return first;
	}


	/**
	 * Collapses the map buttons to Close. In mode 6 it also queues ExitCruise with the default
	 * count.
	 */
	private void exitCurrentMode() {
		stopMapController();
		switchMode(TrackMode.Close, false, 0L);
		if (cmdHelper.flightStatus.getFlightMode() == 6) { // 巡航模式
			enqueueFrameNoCallback("退出巡航模式", DroneCommandCodec.CommandType.ExitCruise, cmdHelper.buildExitCruise(cmdResultListener));
		}
	}


	public static int getLastState(ActGpsCtrl ctrl) {
		return ctrl.lastState;
	}


	public static boolean isCtrlSetShown(ActGpsCtrl ctrl) {
		return ctrl.ctrlSetShown;
	}


	/**
	 * true picks the first background and turns buildings on, false the other background and
	 * buildings off.
	 */
	private void updateMapBackground(boolean isMap) {
		leftContainer.setBackgroundResource(isMap ? com.xdrone.app.R.mipmap.map_wx_type : com.xdrone.app.R.mipmap.map_nom_type);
		appState.setBuildingsEnabled(isMap);
	}


	public static int setLastState(ActGpsCtrl ctrl, int state) {
		ctrl.lastState = state;
		return state;
	}


	/**
	 * Returns the value written, like the other static setters.
	 */
	public static boolean setCtrlSetShown(ActGpsCtrl ctrl, boolean isShow) {
		ctrl.ctrlSetShown = isShow;
		return isShow;
	}


	public static PopupWindow getPopup(ActGpsCtrl ctrl) {
		return ctrl.mPopWindow;
	}


	/**
	 * Builds and shows a fresh mode selector.
	 */
	public static void refreshState(ActGpsCtrl ctrl) {
		ctrl.showModeSelWindow();
	}


	/**
	 * The panel shows only outside Play view, with a mode other than Close, and while the drone is
	 * not in mode 6. Its buttons accept touches only when the map level is above 0.
	 */
	private void updateModePanel() {
		boolean isGpsControl = (cmdHelper.flightStatus.getFlightMode() == 6);
		boolean showPanel = !isViewMode(ViewMode.Play) && (ctrlMode != TrackMode.Close) && !isGpsControl;
		mModePanel.setVisibility(showPanel ? View.VISIBLE : View.GONE);
		setButtonsTouchable(appState.getLevel() > 0);
	}


	public static DroneCommandCodec.ResultCallback getCmdResultListener(ActGpsCtrl ctrl) {
		return ctrl.cmdResultListener;
	}


	public static void relayRefreshViews(ActGpsCtrl ctrl) {
		ctrl.updateStatusText();
	}


	// 收缩和展开状态
	private void switchMode(TrackMode mode, final boolean enabled, long duration) {
		fullScreen = enabled;
		ctrlMode = mode;
		// backBtn2 is the point button; it highlights in Point and mTrackBtn in Track.
		backBtn2.setSel(mode == TrackMode.Point);
		mTrackBtn.setSel(ctrlMode == TrackMode.Track);

		updateModePanel();
		// The drawing layer is visible only in Map view, in Track mode, with the map at level 0.
		pathView.setVisibility(isViewMode(ViewMode.Map) && ctrlMode == TrackMode.Track && appState.getLevel() == 0 ? View.VISIBLE : View.GONE);

		float w = getScreenWidth();
		getScreenHeight2();
		// With unit = 8.5% of the short screen side, each slot is offsetX = 1.25 x unit. For
		// example, 1920x1080 gives unit 91.8 and slots at x 1805.25, 1690.5 and 1575.75.
		final float unit = Math.min(getScreenWidth(), getScreenHeight2()) * 0.085f;
		float offsetY = mAnimY;
		float offsetX = (1.5f * unit - unit) / 2 + unit;

		final View downButton = downBtn;
		final View backButton = backBtn2;
		final View trackButton = mTrackBtn;

		AnimHelper.Offset downStart = new AnimHelper.Offset(downButton.getLeft(), offsetY);
		AnimHelper.Offset backStart = new AnimHelper.Offset(backButton.getLeft(), offsetY);
		AnimHelper.Offset trackStart = new AnimHelper.Offset(trackButton.getLeft(), offsetY);
		AnimHelper.Offset offset1 = new AnimHelper.Offset(w - offsetX, offsetY);
		AnimHelper.Offset offset2 = new AnimHelper.Offset(w - 2 * offsetX, offsetY);
		AnimHelper.Offset offset3 = new AnimHelper.Offset(w - 3 * offsetX, offsetY);

		// The down button always returns to the first slot. Back and track stack on it when
		// collapsed and fan out to the second and third slots when expanded.
		AnimHelper.animate(duration, new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				AnimHelper.Offset frameOffset = (AnimHelper.Offset) animation.getAnimatedValue();
				LxUtil.setFrameLayoutMargins(frameOffset.x, frameOffset.y, unit, unit, downButton);
			}
		}, new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator anim) {
				boolean isMapMode = ActGpsCtrl.this.isViewMode(ViewMode.Map);
				// At the end, the down button stays visible only in Map view, and only in Close
				// mode or while expanded.
				getDownBtn(ActGpsCtrl.this).setVisibility(isMapMode && (getCtrlMode(ActGpsCtrl.this) == TrackMode.Close || enabled) ? View.VISIBLE : View.INVISIBLE);
			}

			@Override
			public void onAnimationStart(Animator anim) {
				getDownBtn(ActGpsCtrl.this).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator anim) {}

			@Override
			public void onAnimationRepeat(Animator anim) {}
		}, downStart, offset1);

		AnimHelper.animate(duration, new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				AnimHelper.Offset offset = (AnimHelper.Offset) animation.getAnimatedValue();
				LxUtil.setFrameLayoutMargins(offset.x, offset.y, unit, unit, backButton);
			}
		}, new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animator) {
				boolean isPlayMode = relayIsPlayViewWithMode6(ActGpsCtrl.this);
				boolean isMapMode = ActGpsCtrl.this.isViewMode(ViewMode.Map);
				// Precedence gives INVISIBLE when neither Play-in-mode-6 nor Map holds, or when
				// the mode is not Point and the buttons are collapsed.
				getBackBtn2(ActGpsCtrl.this).setVisibility(!isPlayMode && !isMapMode || getCtrlMode(ActGpsCtrl.this) != TrackMode.Point && !enabled ? View.INVISIBLE : View.VISIBLE);
			}

			@Override
			public void onAnimationStart(Animator animator) {
				getBackBtn2(ActGpsCtrl.this).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		}, backStart, !enabled ? offset1 : offset2);

		AnimHelper.animate(duration, new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				AnimHelper.Offset trackOffset = (AnimHelper.Offset) animation.getAnimatedValue();
				LxUtil.setFrameLayoutMargins(trackOffset.x, trackOffset.y, unit, unit, trackButton);
			}
		}, new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				boolean isPlayMode = relayIsPlayViewWithMode6(ActGpsCtrl.this);
				boolean isMapMode = ActGpsCtrl.this.isViewMode(ViewMode.Map);
				// The same rule as the back button, with Track in place of Point.
				getTrackBtn(ActGpsCtrl.this).setVisibility(!isPlayMode && !isMapMode || getCtrlMode(ActGpsCtrl.this) != TrackMode.Track && !enabled ? View.INVISIBLE : View.VISIBLE);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				getTrackBtn(ActGpsCtrl.this).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		}, trackStart, enabled ? offset3 : offset1);
	}


	/**
	 * Default interval, with port as the repeat count.
	 */
	public static void relaySendCmd(ActGpsCtrl ctrl, String name, int port, Object cmdType, byte[] data) {
		ctrl.enqueueFrame(name, port, cmdType, data);
	}


	public static MapScaleView getScaleView(ActGpsCtrl ctrl) {
		return ctrl.scaleView;
	}


	/**
	 * Lgc backends use the newer panel and the others the old one; the unused one is always
	 * hidden.
	 */
	private void updateSettingView(boolean show) {
		if (appConfig.isLgcType()) {
			settingView.setVisibility(show ? View.VISIBLE : View.GONE);
			settingViewOld.setVisibility(View.GONE);
		} else {
			settingViewOld.setVisibility(show ? View.VISIBLE : View.GONE);
			settingView.setVisibility(View.GONE);
		}
	}


	public static FrgmGpsCtrl getFragment(ActGpsCtrl ctrl) {
		return ctrl.gpsFragment;
	}


    /**
     * Filled from LogStore.getInstance(), like flightRecorder.
     */
    private LogStore deviceManager = LogStore.getInstance();


    private TextView scaleText = null;

    private long lastTime;


    /**
     * The lamp is shown only when it is requested, the backend is running and followMode is set.
     */
    private void applyFragmentLock(boolean lock) {
        if (gpsFragment != null) {
            gpsFragment.setLampVisible(lock && appConfig.isRunning() && followMode);
        }
    }


    public static void showConfirmDialog(ActGpsCtrl ctrl, int bigIcon, String tip1, String tip2, String sliderText, String leftText, String rightText, int smallIcon, com.velneRia.lxConfirmView.ConfirmCallback callback) {
        ctrl.showConfirmPopup(bigIcon, tip1, tip2, sliderText, leftText, rightText, smallIcon, callback);
    }


    /**
     * The lock view is shown only when it is requested, the backend is running and followMode is
     * set.
     */
    private void updateFragmentScl(boolean arg1) {
        if (gpsFragment != null) {
            gpsFragment.setLockVisible(arg1 && appConfig.isRunning() && followMode);
        }
    }


    public static void setFragmentLock(ActGpsCtrl ctrl, boolean arg1) {
        ctrl.applyFragmentLock(arg1);
    }


    public static void invokeConfirm(ActGpsCtrl ctrl, com.velneRia.lxConfirmView.ConfirmCallback cb) {
        ctrl.showConfirmWindow2(cb);
    }


    public static lxFlySetView getFlySetView(ActGpsCtrl ctrl) {
        return ctrl.flySetView;
    }


    /**
     * Same as checkConnected, including its toast.
     */
    public static boolean checkOperable(ActGpsCtrl ctrl) {
        return ctrl.checkConnected();
    }


    /**
     * With mapSize = min(9% of the short side, 110), the thumbnail is 2 x mapSize - 2 x padding
     * wide and 1.44 x mapSize tall. For example, 1080 px gives about 165 x 140. Map mode puts the
     * map full screen and the video in a rounded thumbnail, and Play swaps them. Zoom resets to 1
     * and the map buttons collapse without animation.
     */
    private void switchViewMode(ViewMode mode, boolean reset) {
        float w = getScreenWidth();
        float h = getScreenHeight2();
        float mapSize = Math.min(Math.min(w, h) * 0.09f, 110);
        float edge = mapSize * 2;
        float padding = mapSize * 0.15f;
        float bottomToolHeight = edge * 0.72f;

        mapTapFrame.setTag(mode);
        eglView.setClipToOutline(true);
        mainContainer.setClipToOutline(true);

        boolean isMap = mode.equals(ViewMode.Map);
        if (isMap) {
            ViewFactory.setFrameWithMargins(0, 0, w, h, mainContainer);
            ViewFactory.setFrameWithMargins(padding, h - bottomToolHeight - padding,
                    edge - padding * 2, bottomToolHeight, eglView);
            eglView.bringToFront();
            eglView.setOutlineProvider(new RoundOutlineProvider(25));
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
            // The slider panel appears only in Play view with the backend running and app control
            // on.
            gpsFragment.setSliderPanelVisible(appConfig.isRunning() && !isMap && followMode);
        }
        setPtzViewVisibility(!isMap);

        eglView.setScale(1f);
        eglView.requestRender();
        // A scale of 1 puts both zoom controls at 0.
        zoomSlider.setValue((eglView.getScale() - 1f) / 4.9f);
        zoomButton.setValue((eglView.getScale() - 1f) / 4.9f);
        boolean follow = !isMap;
        updateCompassVisibility(follow);
        updateZoomViews(gpsFragment != null && gpsFragment.isCloseSelected());
        backBtn.setVisibility(isMap ? View.VISIBLE : View.GONE);
        scaleView.setVisibility(isMap && appState.isMapType(OsmMapManager.MapType.Google) ? View.VISIBLE : View.GONE);
        // With reset, traffic is first turned off and then set again from the view mode.
        if (reset) {
            appState.setTrafficEnabled(false);
        }
        appState.setTrafficEnabled(follow);
        switchMode(ctrlMode, false, 0);
    }


    /**
     * Returns frameCounter, the last calibration step.
     */
    public static int getPtzMode(ActGpsCtrl ctrl) {
        return ctrl.frameCounter;
    }


    /**
     * Runs checkReturning, toast included.
     */
    public static boolean isReturning(ActGpsCtrl ctrl) {
        return ctrl.checkReturning();
    }


    /**
     * The bottom row is 12% of the height with eight equal cells. For example, 1920 wide gives 240
     * px cells, and the test button at column 3.5 starts at x 840.
     */
    private void layoutInfoBar(float width, float height) {
        float rowHeight = height * 0.12f;
        float top = height - rowHeight;
        float cellWidth = width / 8.0f;
        styleInfoLabel(compassText, 3.5f, top, cellWidth, rowHeight);
        ViewFactory.setFrameWithMargins(0, 0, width, height, hintFrame);
        styleInfoLabel(hintText1, 0.0f, top, cellWidth, rowHeight);
        styleInfoLabel(statusText2, 1.0f, top, cellWidth, rowHeight);
        styleInfoLabel(hintText3, 2.0f, top, cellWidth, rowHeight);
        styleInfoLabel(hintText4, 3.0f, top, cellWidth, rowHeight);
        styleInfoLabel(hintText5, 4.0f, top, cellWidth, rowHeight);
        styleInfoLabel(hintText6, 5.0f, top, cellWidth, rowHeight);
        styleInfoLabel(hintText7, 6.0f, top, cellWidth, rowHeight);
        styleInfoLabel(hintText8, 7.0f, top, cellWidth, rowHeight);
    }


    /**
     * Writes frameCounter, the stored calibration step.
     */
    public static int setPtzMode(ActGpsCtrl ctrl, int arg1) {
        ctrl.frameCounter = arg1;
        return arg1;
    }


    /**
     * Runs checkPointMode, toast included.
     */
    public static boolean isPointMode(ActGpsCtrl ctrl) {
        return ctrl.checkPointMode();
    }


    /**
     * The gimbal control appears only when requested and the network is up.
     */
    private void setPtzViewVisibility(boolean arg1) {
        Logger.log("ActGpsCtrl", "onSetPtzViewVisibility: %d  %d  %d", new Object[]{arg1 ? 1 : 0, 1, appConfig.isNetworkOk() ? 1 : 0});
        if (gpsFragment != null) {
            gpsFragment.setPtzVisible(arg1 && appConfig.isNetworkOk());
        }
    }


    /**
     * Returns calibPopup.
     */
    public static PopupWindow getMainPopup(ActGpsCtrl ctrl) {
        return ctrl.calibPopup;
    }


    public static void applyPtzViewVisibility(ActGpsCtrl ctrl, boolean arg1) {
        ctrl.setPtzViewVisibility(arg1);
    }


    /**
     * Forwards to updateGeoCheck.
     */
    public static void applyPtzMode(ActGpsCtrl ctrl, int arg1) {
        ctrl.updateGeoCheck(arg1);
    }


    public static lxAVPlayer.Ste getStreamState(ActGpsCtrl ctrl) {
        return ctrl.playerState;
    }


    /**
     * When shown, supported backends get the icon overlay and the others the centred text. When
     * hidden, both are gone.
     */
    private void setSclViewVisibility(boolean arg1) {
        boolean f1 = appConfig.isSupported();
        floatLayout.setVisibility(arg1 && f1 ? View.VISIBLE : View.GONE);
        altitudeText.setVisibility(!arg1 || f1 ? View.GONE : View.VISIBLE);
    }


    /**
     * Writes geoCheckState, so -1 makes the next updateGeoCheck call show the popup again.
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
     * The mode list in the window calls the fragment's applyUdrlMode with the chosen index, and a
     * click on a mode closes the window.
     */
    private void showCtrlSetView() {
        isCtrlSetShown = true;
        showCtrlSetWindow(new com.velneRia.lxCtrlSetView.ModeListener() {
            @Override
            public void onModeClick(lxCtrlSetView view) {
                getPopup(ActGpsCtrl.this).dismiss();
            }

            @Override
            public void onModeChanged(lxCtrlSetView view, int index) {
                if (getFragment(ActGpsCtrl.this) != null) {
                    getFragment(ActGpsCtrl.this).applyUdrlMode(index);
                }
            }
        });
    }


    /**
     * Formatting asks for confirmation first and hides the panel when the returned size is
     * positive. Resolution and effect choices become parameter keys. The gimbal check needs a
     * connection, raises flagD for DataThread to clear 500 ms later, and waits up to 30 s. The
     * gimbal-test action swaps the panel for the gimbal view in Play mode.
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
                                if (choice == com.almeDor.lxPromitView.Choice.Ok) {
                                    view.hide();
                                    int n = getAppConfig(ActGpsCtrl.this).getBufferedSize();
                                    if (n > 0) {
                                        getSettingView(ActGpsCtrl.this).setVisibility(View.GONE);
                                    }
                                    String t = String.format(Locale.ENGLISH, "SD卡格式化: ret = 0x%08x", n);
                                }
                            }

                            @Override
                            public void onShow(lxPromitView view, TextView textView) {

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
                if (!appConfig.isReady()) {
                    LxUtil.showToast(this, getString(R.string.plsConnect));
                    return;
                }
                DroneCommandCodec.PtzState ptzState = cmdHelper.ptzState;
                if (!ptzState.flagD) {
                    ptzState.flagD = true;
                }
                getLoadView().show(getString(R.string.ptzSetView_ptzCheckingTip), 30 * 1000, new com.almeDor.lxLoadView.LoadTimeoutListener() {
                            @Override
                            public void onTimeout(lxLoadView view) {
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
                switchViewMode(ViewMode.Play, true);
                break;
        }

        // Preset keys are sent with a null value.
        if (paramKey != Backend.ParamKey.eNil) {
            int ret = appConfig.setParam(paramKey, null);
        }
    }


    @Override
    public void onCenterItemChanged(lxSettingView view, int index) {
        // The index is passed unchanged as the eStAwb parameter.
        int result = appConfig.setParam(Backend.ParamKey.eStAwb, index);
        String t = String.format(Locale.ENGLISH, "白平衡设置:0x%08x  %d", result, index);
    }


    @Override
    public void onSdkTypeChanged(Backends.SdkType arg1) {
        if (gpsFragment != null) {
            gpsFragment.onDroneStatus(arg1);
        }
    }


    // Later checks take priority: the last matching code is the one shown.
    public void updateStatusText() {
        boolean isReady = appConfig.isReady();
        boolean ended = appConfig.isEnded();
        boolean running = appConfig.isRunning();
        byte mode = cmdHelper.flightStatus.getFlightMode();
        boolean inAir = cmdHelper.flightStatus.isInAir();
        boolean hasFence = cmdHelper.flightStatus.hasFence();
        boolean moving = cmdHelper.flightStatus.isMoving();
        int noStars = cmdHelper.flightStatus.getNumSV();
        // Zero satellites counts as lost.
        boolean lostStars = noStars < 1;
        boolean tracking = appConfig.isLive() && cmdHelper.flightStatus.isTracking();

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
        if (cmdHelper.flightStatus.getNumSV() < 7) {
            codeInfo = getParameter(CodeConstants.CODE_9);
        }

        if (cmdHelper.flightStatus.isHighWind()) codeInfo = getParameter(CodeConstants.CODE_5);
        if (inAir && lostStars)     codeInfo = getParameter(CodeConstants.CODE_4);
        if (mode == 9 || mode == 10) codeInfo = getParameter(CodeConstants.CODE_3);
        if (mode == 8) codeInfo = getParameter(CodeConstants.CODE_2);

        if (!appConfig.isReady() || tracking) codeInfo = getParameter(CodeConstants.CODE_1);
        // Null happens only when the backend is ready but not ended and no later check matched;
        // the banner is left as it was.
        if(codeInfo == null) return;
        try {
            String t = getString(codeInfo.first);
            if (gpsFragment != null) {
                // The code's own background is used only when ready and ended, otherwise the first
                // background.
                gpsFragment.setDisconnectedBanner(t, (isReady && ended) ? codeInfo.second : R.mipmap.topbg_1);
            }
        } catch (Exception e) {}
    }


    /**
     * Starting a return needs at least 7 satellites and a home point, and a confirm popup.
     * Cancelling a return is sent at once.
     */
    @Override
    public void onGoHomeChanged(boolean arg1) {
        if (!checkConnected()) return;
        if (arg1) {
            if (cmdHelper.flightStatus.getNumSV() < 7 || !cmdHelper.flightStatus.isHomeSet()) {
                LxUtil.showToast(this, getString(R.string.set_tip_DroneHmodeOrGpsLow));
                return;
            }
            showConfirmPopup(R.mipmap.tipgohome_b_cion, getString(R.string.confirm_view_return_tip1),
                    getString(R.string.confirm_view_return_tip2), getString(R.string.confirm_view_return_slider),
                    getString(R.string.confirm_view_return_botm_l),
                    getString(R.string.confirm_view_return_botm_r), R.mipmap.tipgohome_s_icon, new com.velneRia.lxConfirmView.ConfirmCallback() {
                        @Override
                        public void onAction(lxConfirmView view, int index) {
                            getPopup(ActGpsCtrl.this).dismiss();
                            if (index != 0) {
                                relayEnqueueFrame(ActGpsCtrl.this, "进入返航", DroneCommandCodec.CommandType.SetTurnBack, getCmdHelper(ActGpsCtrl.this).buildSetTurnBack(getCmdResultListener(ActGpsCtrl.this)));
                            }
                        }
                    });
        } else {
            enqueueFrameNoCallback("退出返航", DroneCommandCodec.CommandType.ExitTurnBack, cmdHelper.buildExitTurnBack(cmdResultListener));
        }
    }


    /**
     * gpsFragment must be non-null here. Callers write followMode before calling, so the lock and
     * lamp checks read the new value. The lock view also needs ground mode.
     */
    public void setLockBtnVisibility(boolean arg1) {
        gpsFragment.setSliderPanelVisible(appConfig.isRunning() && arg1);
        updateFragmentScl(cmdHelper.flightStatus.isGroundMode());
        applyFragmentLock(arg1);
    }


    @Override
    public void onEisToggled(lxSettingView view, boolean enabled) {
        int result = appConfig.setParam(Backend.ParamKey.eStEis, enabled);
        String str = String.format(Locale.ENGLISH, "EIS开关设置:0x%08x  %d", result, enabled ? 1 : 0);
    }


    @Override
    public void onRecvData(Backend arg1, byte[] arg2) {
        // Frames shorter than 5 bytes are dropped before decoding.
        if (arg2 == null || arg2.length < 5) return;
        this.cmdHelper.handleFrame(arg2);
    }


    @Override
    public void onBackendRemoved(Backend backend) {
        if (backend == null || gpsFragment == null) return;
        // Runs only when both the backend and the fragment exist.
        updateMirrorState();
    }

    private FrameLayout bottomContainer2;


    /**
     * Fetches the four main views and stops if the anchor, bottom or fragment container is
     * missing. Children are added in drawing order, so the path view, scale bar, countdown and
     * overlays sit above the map/video container. onScreenSizeChanged positions everything created
     * here.
     */
    @Override
    public void onScreenReady() {
        confirmAnchor = getMainView(0);
        containerB = getMainView(1);
        bottomContainer = getMainView(2);
        containerD = getMainView(3);

        if (confirmAnchor == null || bottomContainer == null || containerB == null)
            return;

        confirmAnchor.setVisibility(View.VISIBLE);
        confirmAnchor.setBackgroundColor(0xFF000000);

        bottomContainer.setVisibility(View.VISIBLE);
        containerB.setVisibility(View.VISIBLE);
        containerD.setVisibility(View.VISIBLE);

        /**
         * 地图显示控件
         */
        containerE = ViewFactory.createFrameLayout(this, confirmAnchor, 0);
        mainContainer = ViewFactory.createFrameLayout(this, containerE, 0);
        mapView = new MapView(this);
        mainContainer.addView(mapView);
        mapView.setBackgroundColor(0xFF999999);

        mapTapFrame = ViewFactory.createFrameLayout(this, bottomContainer, 0);
        mapTapFrame.setOnClickListener(this);
        mapTapFrame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                OsmMapManager appState1 = getAppState(ActGpsCtrl.this);

                // Each long click moves to the next map type and shows its name. Types 0, 1 and 2
                // have names, and anything else shows "null".
                int mapType = appState1.switchMapType();
                relayUpdateRecordState(ActGpsCtrl.this, true);

                final String s = mapType == 0 ? "Automatic"
                        : (mapType == 1 ? "Gaode"
                        : (mapType == 2 ? "Google"
                        : "null"));

                LxUtil.showToast(ActGpsCtrl.this, s);

                return true;
            }
        });

        /*** 图像映射 ***/
        backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ctrlbgimg);
        // The GL view is added after mainContainer, so the video starts above the map.
        // switchViewMode reorders the two later.
        eglView = new lxEglView(this);
        containerE.addView(eglView);
        eglView.bAutoRander = false;
        eglView.mGestureCbk = this;
        // The scale range of 1 to 5.9 matches the (scale - 1) / 4.9 mapping the zoom controls use.
        eglView.setLimtScale(1, 5.9f);
        eglView.set(backgroundBitmap);
        eglView.setRotate(0);

        pathView = new lxPathView(this);
        confirmAnchor.addView(pathView);
        pathView.setVisibility(View.GONE);
        pathView.setStroke(6, 0xFFFF0000);
        pathView.touchActionListener = new com.almeDor.lxPathView.OnTouchActionListener() {
            @Override
            public void onTouchAction(lxPathView v, int action) {
                // 仅在动作 1 或 3 时提交绘制的路径
                if (action != 3 && action != 1)
                    return;
                final List<PointF> pl = v.getPointList();
                if (pl == null)
                    return;
                OsmMapManager appState1 = getAppState(ActGpsCtrl.this);
                // The finished stroke becomes the map's polygon, and the layer is cleared and
                // hidden until delete shows it again.
                appState1.setPolygonPoints(pl);
                v.reset();
                v.setVisibility(View.GONE);
            }
        };

        altitudeText = ViewFactory.createAlignedTextView(this, bottomContainer, null, 0xFFFFFFFF, 0,
                null);
        altitudeText.setVisibility(View.GONE);
        zoomSlider = new lxSclSlider(this);
        bottomContainer.addView(zoomSlider);
        zoomButton = new lxSclBtn(this);
        bottomContainer.addView(zoomButton);
        zoomSlider.listener = new com.almeDor.lxSclSlider.OnSclSliderActionListener() {
            @Override
            public void onAction(lxSclSlider v, com.almeDor.lxSclSlider.SclSliderAction action) {
                // A click resets zoom and hides the overlay. Down syncs the slider to the current
                // scale and shows the overlay. Up hides it. Every action other than a click also
                // updates both readouts.
                if (action == com.almeDor.lxSclSlider.SclSliderAction.Click) {
                    v.setValue(0);
                    relaySetSclViewVisibility(ActGpsCtrl.this, false);
                    getEglView(ActGpsCtrl.this).setScale(v.getValue());
                    getEglView(ActGpsCtrl.this).requestRender();
                } else {
                    if (action == com.almeDor.lxSclSlider.SclSliderAction.Down) {
                        float s1 = getEglView(ActGpsCtrl.this).getScale();
                        s1 = (s1 - 1.0f) / 4.9f;
                        v.setValue(s1);
                        relaySetSclViewVisibility(ActGpsCtrl.this, true);
                    } else {
                        if (action == com.almeDor.lxSclSlider.SclSliderAction.Up) {
                            relaySetSclViewVisibility(ActGpsCtrl.this, false);
                        }
                    }
                    getStatusText(ActGpsCtrl.this).setText(String.format(Locale.ENGLISH, "%.0f",
                            v.percentToValue(v.getValue())));
                    getAltitudeText(ActGpsCtrl.this).setText(String.format(Locale.ENGLISH, "%.0f",
                            v.percentToValue(v.getValue())));
                    getEglView(ActGpsCtrl.this).setScale(v.getValue());
                    getEglView(ActGpsCtrl.this).requestRender();
                }
            }
        };
        zoomButton.listener = new com.almeDor.lxSclBtn.OnSclBtnActionListener() {
            @Override
            public void onAction(lxSclBtn v, com.almeDor.lxSclBtn.SclBtnAction action) {
                if (action == com.almeDor.lxSclBtn.SclBtnAction.Click) {
                    getEglView(ActGpsCtrl.this).setScale(v.getValue());
                    getEglView(ActGpsCtrl.this).requestRender();
                }
            }
        };

        floatLayout = ViewFactory.createFrameLayout(this, bottomContainer, 0);
        iconImage = ViewFactory.createScaledImageView(this, floatLayout, R.mipmap.scl_icon,
                true);
        statusText = ViewFactory.createAlignedTextView(this, floatLayout, null, 0xffffffff, 0,
                null);
        floatLayout.setVisibility(View.GONE);
        scaleView = new MapScaleView(this);
        confirmAnchor.addView(scaleView);

        backBtn = ViewFactory.createLxBtn(this, bottomContainer, false, R.mipmap.map_center_nor,
                R.mipmap.map_center_sel, this);
        backBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                getAppState(ActGpsCtrl.this).clearOverlays();
                return true;
            }
        });

        scaleText = ViewFactory.createAlignedTextView(this, bottomContainer, null, 0xffffffff, -1,
                null);

        mTrackBtn = ViewFactory.createLxBtn(this, bottomContainer, false, R.mipmap.track_nor,
                R.mipmap.track_sel, this);
        backBtn2 = ViewFactory.createLxBtn(this, bottomContainer, false, R.mipmap.point_nor,
                R.mipmap.point_sel, this);
        downBtn = ViewFactory.createLxBtn(this, bottomContainer, false, R.mipmap.path_nor,
                R.mipmap.path_sel, this);
        mModePanel = ViewFactory.createFrameLayout(this, bottomContainer, Integer.MIN_VALUE);
        deleteButton = ViewFactory.createLxHTextBtn(this, mModePanel, R.mipmap.deletep_nor, R.mipmap.deletep_sel,
                getString(R.string.act_stplay_gpsinfo_del), -1, 0xFF5F97ED, new com.almeDor.lxHTextBtn.ClickCallback() {
                    @Override
                    public void onItemClick(lxHTextBtn btn) {
                        // Waypoints cannot be deleted in mode 6. In Track mode, deleting also
                        // reopens a clean drawing layer before the buttons collapse.
                        final int flightStatus = getCmdHelper(ActGpsCtrl.this).flightStatus.getFlightMode();
                        if (flightStatus == 6) {
                            LxUtil.showToast(ActGpsCtrl.this,
                                    getString(R.string.set_tip_DontDelPoint));
                            return;
                        }
                        relayStopMapController(ActGpsCtrl.this);
                        if (getCtrlMode(ActGpsCtrl.this) == TrackMode.Track) {
                            getPathView(ActGpsCtrl.this).reset();
                            getPathView(ActGpsCtrl.this).setVisibility(View.VISIBLE);
                        }
                        relaySwitchMode(ActGpsCtrl.this, TrackMode.Close, false, 0);
                    }
                });
        landBtn = ViewFactory.createLxHTextBtn(this, mModePanel, R.mipmap.submit_nor, R.mipmap.submit_sel,
                getString(R.string.act_stplay_gpsinfo_sub), -1, 0xFF5F97ED, new com.almeDor.lxHTextBtn.ClickCallback() {
                    @Override
                    public void onItemClick(lxHTextBtn btn) {
                        // Submitting runs the full GPS precondition check before uploading.
                        relaySubmitCruise(ActGpsCtrl.this);
                    }
                });


        leftContainer = ViewFactory.createFrameLayout(this, bottomContainer, 0);
        bottomLayout = ViewFactory.createFrameLayout(this, leftContainer, 0);
        bottomContainer2 = ViewFactory.createFrameLayout(this, leftContainer, 0);
        // The left button calls updateMapBackground with false and the right one with true.
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relayUpdateMapBackground(ActGpsCtrl.this, false);
            }
        });
        bottomContainer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relayUpdateMapBackground(ActGpsCtrl.this, true);
            }
        });


        compassIcon = ViewFactory.createScaledImageView(this, confirmAnchor,
                R.mipmap.eislineimg, false);

        imageView = ViewFactory.createLxImg(this, containerD, false, R.mipmap.parameter_l,
                R.mipmap.parameter_h, ActGpsCtrl.this);

        updateCompassVisibility(isViewMode(ViewMode.Play));

        delayTimerView = new lxDelayTimsView(this);
        confirmAnchor.addView(delayTimerView);

        // The list is cleared first, so a second call does not add another fragment.
        fragments.clear();
        fragments.add(new FrgmGpsCtrl());
        for (final FrgmGpsCtrl frgmGpsCtrl : fragments) {
            frgmGpsCtrl.listener = this;
        }

        // All four overlays start hidden and are registered as listeners on this activity.
        settingView = new lxSettingView(this);
        containerD.addView(settingView);
        settingView.callback = this;
        settingView.setVisibility(View.GONE);
        settingViewOld = new lxSettingViewOld(this);
        containerD.addView(settingViewOld);
        settingViewOld.listener = this;
        settingViewOld.setVisibility(View.GONE);
        flySetView = new lxFlySetView(this);
        containerD.addView(flySetView);
        flySetView.listener = this;
        flySetView.setVisibility(View.GONE);
        ptzView = new lxPtzHTimView(this);
        containerD.addView(ptzView);
        ptzView.actionListener = this;
        ptzView.setVisibility(View.GONE);

        initPtzButtons();

        showFragment(fragments.get(0), 0);

        updateDisplayTexts(null, null, null, null);
    }


    @Override
    public void onScreenSizeChanged(float screenWidth, float screenHeight) {
        // 按钮尺寸取最小边 * 0.09，最大 110
        float size = Math.min(Math.min(screenWidth, screenHeight) * 0.09f, 110.0f);
        // stdHeight is twice the button size. For example, 1920x1080 gives size 97.2, split 14.58
        // and a corner thumbnail of 165.24 x 139.97.
        float stdHeight = size * 2;

        float oneHalfHeight = size * 1.5f;
        float split = 0.15f * size;

        final float btnHeight = 0.72f * stdHeight;

        // 全屏覆盖的视图
        ViewFactory.setFrameWithMargins(0.0f, 0.0f, screenWidth, screenHeight, containerE);
        ViewFactory.setFrameWithMargins(0.0f, 0.0f, screenWidth, screenHeight, delayTimerView);
        ViewFactory.setFrameWithMargins(0.0f, 0.0f, screenWidth, screenHeight, settingView);
        ViewFactory.setFrameWithMargins(0.0f, 0.0f, screenWidth, screenHeight, settingViewOld);
        ViewFactory.setFrameWithMargins(0.0f, 0.0f, screenWidth, screenHeight, flySetView);
        ViewFactory.setFrameWithMargins(0.0f, 0.0f, screenWidth, screenHeight, containerD);
        ViewFactory.setFrameWithMargins(0.0f, 0.0f, screenWidth, screenHeight, ptzView);
        ViewFactory.setFrameWithMargins(0.0f, 0.0f, screenWidth, screenHeight, eglView);
        ViewFactory.setFrameWithMargins(0.0f, 0.0f, screenWidth, screenHeight, pathView);

        final float btnMargin = split * 2;
        final float btnSize = stdHeight - btnMargin;

        ViewFactory
                .setFrameWithMargins(split, screenHeight - btnHeight - split, btnSize, btnHeight, mapTapFrame);

        //地图显示控件
        ViewFactory.setFrameWithMargins(split, screenHeight - btnHeight
                - split, btnSize, btnHeight, mainContainer);

        // The bottom row sits one button plus one split above the bottom edge, 968.22 on a 1080 px
        // screen.
        float leftBtnY = screenHeight - size - split;
        ViewFactory.setFrameWithMargins(stdHeight, leftBtnY, size, size, backBtn);
        ViewFactory.setFrameWithMargins(stdHeight * 2, leftBtnY, screenWidth / 2, size, scaleText);
        scaleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.48f * size);

        {
            // The zoom controls use a 350:80 aspect at 80% of the button size, starting at 5/8 of
            // the width plus half their height. For example, 77.76 x 340.2 at x 1238.88.
            float aHei = 0.8f * size, aWid = 350.0f * aHei / 80.0f;
            float aLef = screenWidth / 2 + screenWidth / 8 + aHei / 2;
            ViewFactory.setFrameWithMargins(aLef, leftBtnY, aWid, aHei, zoomSlider);
            ViewFactory.setFrameWithMargins(aLef, leftBtnY, aWid, aHei, zoomButton);

            // 居中显示
            float altWid = aWid / 2, altHeight = aHei;
            float altLeft = (screenWidth - altWid) / 2;
            float altTop = (screenHeight - altHeight) / 2;
            ViewFactory.setFrameWithMargins(altLeft, altTop, altWid, altHeight, altitudeText);
            LxUtil.setRoundedBackground(0xBB333333, 1, 0xFFB5B5B6,
                    altHeight / 4.0f, altitudeText);
            altitudeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    aHei * 0.45f);
        }

        {
            // The zoom overlay is 70% of the screen height with a 1.568 aspect, centred. The
            // readout is placed at fixed fractions of its size.
            float altitudeIHeight = 0.7f * screenHeight, altitudeIWidth = 1.568082f * altitudeIHeight;
            float hh = 0.07320644f * altitudeIHeight;
            ViewFactory.setFrameWithMargins((screenWidth - altitudeIWidth) / 2, (screenHeight - altitudeIHeight) / 2,
                    altitudeIWidth, altitudeIHeight, floatLayout);
            ViewFactory.setFrameWithMargins(0, 0, altitudeIWidth, altitudeIHeight, iconImage);
            ViewFactory.setFrameWithMargins(0.41549954f * altitudeIWidth - hh, 0.59736454f * altitudeIHeight,
                    hh * 2.0f, hh, statusText);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, hh * 0.6f);
        }

        {
            // Each row of the mode panel is 90/1063 of the screen height less half a split. For
            // example, 84.15 px rows in a 160.38 px wide panel at the bottom right.
            float h1 = 90.0f * screenHeight / 1063 - split / 2, w1 = 1.1f * oneHalfHeight;

            float radius = 0.1f * h1;

            float panelLeft = screenWidth - w1;

            ViewFactory.setFrameWithMargins(panelLeft - 1.3f * size, screenHeight - size, size, size, scaleView);

            ViewFactory.setFrameWithMargins(panelLeft + 2.0f, screenHeight - h1 * 2, w1, h1 * 2, mModePanel);
            ViewFactory.setFrameWithMargins(0, 0, w1, h1, deleteButton);
            ViewFactory.setFrameWithMargins(0, h1, w1, h1, landBtn);

            LxUtil.setRoundedBackgroundRadii(0xBB333333, 0, 0, new float[]{radius, radius, 0, 0, 0, 0, radius, radius}, mModePanel);

            // mAnimY puts the map buttons one button and a third of a split above the panel,
            // 809.64 on 1920x1080. touchY holds their x coordinate, 1798.5 on the same screen.
            mAnimY = screenHeight - h1 * 2 - size - split / 3;
            touchY = screenWidth - (oneHalfHeight - size) / 2 - size;


            ViewFactory.setFrameWithMargins(touchY, mAnimY, size, size, mTrackBtn);
            ViewFactory.setFrameWithMargins(touchY, mAnimY, size, size, backBtn2);
            ViewFactory.setFrameWithMargins(touchY, mAnimY, size, size, downBtn);

            // The map-type buttons use a 109:75 aspect at 60% of the button size. For example, a
            // pair of 84.77 x 58.32 px buttons starting at x 1441.85, y 126.36.
            float rc_h = 0.6f * size, rc_w = 109.0f * rc_h / 75;
            float rc_x = screenWidth - oneHalfHeight - size - rc_w * 2 - 1.5f * split * 3, rc_y = split * 2 + size;

            ViewFactory.setFrameWithMargins(rc_x, rc_y, rc_w * 2, rc_h,
                    leftContainer);

            ViewFactory.setFrameWithMargins(0, 0, rc_w, rc_h, bottomLayout);
            ViewFactory.setFrameWithMargins(rc_w, 0, rc_w, rc_h, bottomContainer2);

            float x = stdHeight, y = 0;

            ViewFactory.setFrameWithMargins(x, y, screenWidth - x - oneHalfHeight, screenHeight, compassIcon);

            ViewFactory.setFrameWithMargins((screenWidth - size) / 2, split + size,
                    size, size, imageView);

        }

        layoutInfoBar(screenWidth, screenHeight);
    }


    /**
     * Runs only when the fragment supports point mode. At ROTATION_270 both tilts are negated.
     * Values within ±1 count as 0 and the rest are scaled by 10 around a centre of 50. For
     * example, pitch 2.5 gives 25 and roll -3 gives 20.
     */
    @Override
    public void onTilt(float pitch, float roll) {
        if (gpsFragment == null || !gpsFragment.isPointSupported())
            return;
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        final int rotation = display.getRotation();
        if (rotation == Surface.ROTATION_270) {
            pitch = -pitch;
            roll = -roll;
        }
        String debugTxt0 = String.format(Locale.ENGLISH,
                "onAccelerateCallback 0: %3d %4.1f %4.1f", rotation, pitch,
                roll);
        final float dy = -(((roll < 1.0f && roll > -1.0f) ? 0 : roll) * 10); // 防抖动
        final float dx = ((pitch < 1.0f && pitch > -1.0f) ? 0 : pitch) * 10; // 防抖动
        debugTxt0 = String.format(Locale.ENGLISH,
                "onAccelerateCallback 1: %4.1f %4.1f %4.1f", 50.0f, dy,
                dx);
        gpsFragment.setSliderValues(50.0f - dy, 50.0f - dx);
    }


    @Override
    public void onMessageText(final Backend conn, final String message) {
        Logger.debug("ActGpsCtrl", "回复命令: %s", message);

        if (conn == null || TextUtils.isEmpty(message))
            return;

        // Any exception, including JSON that does not parse, ends handling without effect.
        try {
            final JSONObject jo = new JSONObject(message);
            String type = null;
            if (jo.has("type")) {
                type = jo.getString("type");
            }

            if (type == null)
                return;

            if (type.equals("getsdspace_res")) {
                settingView.setSdInfo(appConfig.getStateInfo());
                settingViewOld.updateSdUsage(appConfig.getStateInfo());
            } else if (type.equals("getmediaattr_res")) {
                settingView.setStreamInfo(appConfig.getNetInfo());
                settingViewOld.applyStreamInfo(appConfig.getNetInfo());
                // The settings panel stays in its current shown or hidden state but switches to
                // the right variant for the backend type.
                updateSettingView(settingView.getVisibility() == View.VISIBLE
                        || settingViewOld.getVisibility() == View.VISIBLE);
            } else if (type.equals("setmediaattr_res")) {
                // no action
            } else if (type.equals("getversioninfo")) {
                updateMirrorState();
                setPtzViewVisibility(isViewMode(ViewMode.Play));
            }

            // The takeoff button follows status availability but is updated only on change;
            // gestureMode holds the last value.
            final int statusAvailable = appConfig.isStatusOk() ? 1 : 0;
            if (gestureMode != statusAvailable && gpsFragment != null) {
                gestureMode = statusAvailable;
                gpsFragment.setTakeoffVisible(statusAvailable != 0);
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onVideoData(final Backend conn, final byte[] data) {
        if (data == null || data.length < 5)
            return;
        // Video-channel data goes through the same frame decoder as onRecvData, with the same
        // 5-byte minimum.
        cmdHelper.handleFrame(data);
    }


    @Override
    public void onLockChanged(final boolean isLocked) {
        // The unlock confirm is shown whatever isLocked is; confirming sets the fragment's lock
        // flag.
        showConfirmPopup(R.mipmap.tipunlock_b_icon, getString(R.string.confirm_view_unlock_tip1),
                getString(R.string.confirm_view_unlock_tip2),
                getString(R.string.confirm_view_unlock_slider),
                null, null, 0, new com.velneRia.lxConfirmView.ConfirmCallback() {
                    @Override
                    public void onAction(lxConfirmView view, int confirmed) {
                        getPopup(ActGpsCtrl.this).dismiss();
                        if (confirmed != 0 && getFragment(ActGpsCtrl.this) != null) {
                            getFragment(ActGpsCtrl.this).setLockFlag(true);
                        }
                    }
                });
    }


    /**
     * Returns null for names not in stateMap.
     */
    public CodeConstants getParameter(final String name) {

        if (stateMap.containsKey(name)) {
            return stateMap.get(name);
        }

        return null;
    }


    /**
     * ISO 设定
     ****/
    @Override
    public void onIosSliderChanged(final lxSettingView view, final int value) {
        // The slider value is passed unchanged as the ISO parameter.
        final int code = appConfig.setParam(Backend.ParamKey.eStExpISO, value);
        String debugTxt0 = String.format(Locale.ENGLISH, "ISO设置:0x%08x  %d",
                code, value);
    }


    @Override
    public void onMenuClicked() {
        showModeSelWindow();
    }

    private CameraHelper gpsListener = null;

    private boolean isFirstShow = true;

    private boolean isViewLocked;


    public interface PacketListener {
        void onPacket(GpsPacket packet);
    }


    /**
     * An argument of false requests takeoff, which needs mode 12. true requests landing, which
     * needs mode 1 or 2. Both confirm first and then queue SetCmd 8 twice followed by SetCmd 0
     * three times.
     */
    @Override
    public void onTakeoffLandChanged(boolean takeoff) {

        if (!checkConnected()) {
            return;
        }

        if (!takeoff) {
            if (cmdHelper.flightStatus.getFlightMode() != 12) {
                LxUtil.showToast(this, getString(R.string.set_tip_UnableTakeroff));
                return;
            }
            String str1 = getString(R.string.confirm_view_takeoff_tip1);
            // The tip shows 1.5 converted to the current unit system, followed by the distance
            // unit.
            String str2 =  String.format(Locale.ENGLISH, getString(R.string.confirm_view_takeoff_tip2),
                    lxFlySetView.toDisplayUnit(flySetView.getIsMetric(), 1.5F), lxFlySetView.getDistanceUnit(flySetView.getIsMetric(), this));
            showConfirmPopup(R.mipmap.tiptakeoff_b_icon, str1, str2, getString(R.string.confirm_view_takeoff_slider),
                    null, null, 0, new com.velneRia.lxConfirmView.ConfirmCallback() {
                        @Override
                        public void onAction(lxConfirmView dialog, int checkboxState) {
                            getPopup(ActGpsCtrl.this).dismiss();
                            if (checkboxState != 0) {
                                relaySendCmd(ActGpsCtrl.this, "一键起飞", 2, DroneCommandCodec.CommandType.SetCmd, getCmdHelper(ActGpsCtrl.this).buildSetCmd((byte) 8, getCmdResultListener(ActGpsCtrl.this)));
                                relaySendCmd(ActGpsCtrl.this, "一键起飞", 3, DroneCommandCodec.CommandType.SetCmd, getCmdHelper(ActGpsCtrl.this).buildSetCmd((byte) 0, getCmdResultListener(ActGpsCtrl.this)));
                            }
                        }
                    });
        } else {
            if (!checkLanding()) {
                return;
            }
            String str1 = getString(R.string.confirm_view_landing_tip1);
            String str2 = getString(R.string.confirm_view_landing_tip2);

            showConfirmPopup(R.mipmap.tipland_b_icon, str1, str2, getString(R.string.confirm_view_landing_slider),
                    null, null, 0, new com.velneRia.lxConfirmView.ConfirmCallback() {
                        @Override
                        public void onAction(lxConfirmView dialog, int checkboxState) {
                            getPopup(ActGpsCtrl.this).dismiss();
                            if (checkboxState != 0) {
                                relaySendCmd(ActGpsCtrl.this, "一键降落", 2, DroneCommandCodec.CommandType.SetCmd, getCmdHelper(ActGpsCtrl.this).buildSetCmd((byte) 8, getCmdResultListener(ActGpsCtrl.this)));
                                relaySendCmd(ActGpsCtrl.this, "一键降落", 3, DroneCommandCodec.CommandType.SetCmd, getCmdHelper(ActGpsCtrl.this).buildSetCmd((byte) 0, getCmdResultListener(ActGpsCtrl.this)));
                            }
                        }
                    });
        }
    }


    @Override
    public void onCustomAdjust(lxSettingViewOld streamSettingView, Backend.ParamKey key, float value) {
        // The key and value are passed straight to the backend.
        int ret = appConfig.setParam(key, value);
        String securityTips = String.format(Locale.ENGLISH, "滤镜设置:0x%08x  %s  %.1f", ret, key, value);
    }


    @Override
    public boolean onRecordChanged(boolean isStartRecord, int nType) {
        String[] recordTypeStr = {"0.离开页面", "1.按钮点击", "2.遥控器", "3.断开连接", "4.手势"};

        String securityTips ;
        if(nType >= 0 && nType <= 4){
            securityTips = "onRecordBtnClick 录像: " + isStartRecord + "  type:" + recordTypeStr[nType];
        }else{
            securityTips = "onRecordBtnClick 录像: " + isStartRecord + "  type:" + "未定义:" + nType;
        }
        boolean ret = false;
        if (isStartRecord) {
            ret = startRecord(nType);
        } else {
            stopRecord(nType);
        }
        return ret;
    }


    @Override
    public void onButtonAction(lxPtzHTimView ptzView, com.velneRia.lxPtzHTimView.ButtonAction action) {
        switch (action) {
            // eReset raises flagE, and the arrow buttons set speedB to +1 or -1 only when it is 0.
            // DataThread clears flagE after 500 ms and speedB after 300 ms.
            case eReset:
                if (!cmdHelper.ptzState.flagE) {
                    cmdHelper.ptzState.flagE = true;
                }
                break;
            case eExit:
                if (gpsFragment != null) {
                    gpsFragment.setCloseSelected(false);
                }
                ptzView.setVisibility(View.GONE);
                break;
            case eLbtn:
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
    }


    @Override
    public void onRecordButton(Backend info) {
        appConfig.getCacheState();
        if (gpsFragment != null) {
            // Source code 2, as for a record request from the drone.
            gpsFragment.toggleRecord(2);
        }
    }


    @Override
    public void onLeftSliderModeChanged(boolean isLeftSeek) {
        // Seek mode locks the screen to the current landscape side, reversed when at ROTATION_270.
        // Leaving it lets the user rotate between landscapes again.
        gpsListener.setLeftSlider(isLeftSeek);
        if (isLeftSeek) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            setRequestedOrientation( windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
    }


    /**
     * Without a live backend, a connected drone must report ready and have its fence set. The
     * flight settings then open with the current status, or null when the status is not ready.
     */
    @Override
    public void onSettingsClicked() {
        boolean isSdCardConnected = appConfig.isReady();
        if (!appConfig.isLive()) {
            if (isSdCardConnected && !cmdHelper.flightStatus.isReady()) {
                LxUtil.showToast(this, getString(R.string.ShowMsg_unSetting));
                return;
            }
            if (isSdCardConnected && !cmdHelper.flightStatus.isFenceSet()) {
                LxUtil.showToast(this, getString(R.string.ShowMsg_flyingIsContSetFence));
                return;
            }
        }
        if (cmdHelper != null) {
            flySetView.applyConfigAndShow((cmdHelper.flightStatus.isReady() ? cmdHelper.flightStatus : null), appConfig.isLive());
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
        // true refreshes SD and stream info before the panel is shown. false only hides the panel.
        if (isSupportVr) {
            settingView.setSdInfo(appConfig.getStateInfo());
            settingViewOld.updateSdUsage(appConfig.getStateInfo());
            settingView.setStreamInfo(appConfig.getNetInfo());
            settingViewOld.applyStreamInfo(appConfig.getNetInfo());
        }
        updateSettingView(isSupportVr);
    }


    /**
     * Returns the estimated time until the frames are sent, 350 x 5 + 100 = 1850 ms, or 0 when
     * refused. Calibration needs a connection and no active flight. Types 0 and 1 also need the
     * fence set. The SetCmd values are 4 (type 0), 2 (type 1) and 32 (type 2), each followed by
     * three 0-frames.
     */
    @Override
    public long onGeoCheck(lxFlySetView settingView, int calibType) {
        String calibTypeName = calibType == 0 ? "地磁校准" : calibType == 1 ? "陀螺仪校准" : calibType == 2 ? "云台校准" : calibType + ".null";

        if (!checkConnected()) {
            return 0;
        }
        if (cmdHelper.flightStatus.isFlightModeActive()) {
            return 0;
        }

        switch (calibType) {
            case 0:
            case 1:
                if (!cmdHelper.flightStatus.isFenceSet()) {
                    LxUtil.showToast(this, getString(R.string.set_tip_KeepStandbyUnlocked));
                    return 0;
                }
                 // Type 0 sends its frame twice and type 1 four times.
                 int lockState = (calibType == 0) ? 2 : 4;

                enqueueFrame( calibTypeName, lockState,  DroneCommandCodec.CommandType.SetCmd, cmdHelper.buildSetCmd((calibType == 0) ? (byte) 4 : (byte) 2, cruiseState));
                enqueueFrame( calibTypeName, 3, DroneCommandCodec.CommandType.SetCmd, cmdHelper.buildSetCmd((byte) 0, cruiseState));

                return GpsPacket.defaultInterval * GpsPacket.defaultCount + 100;
            case 2:
                enqueueFrame( calibTypeName, 2, DroneCommandCodec.CommandType.SetCmd,  cmdHelper.buildSetCmd((byte) 32,  cruiseState));
                enqueueFrame( calibTypeName, 3,  DroneCommandCodec.CommandType.SetCmd, cmdHelper.buildSetCmd((byte) 0,  cruiseState));

                return GpsPacket.defaultInterval * GpsPacket.defaultCount + 100;
        }
        return 0;
    }


    /**
     * When isSupported() is true, mirroring is done locally on both axes from the vertical flag
     * and stored, and the call fails without a GL view. Otherwise local mirroring is turned off,
     * and a horizontal request asks the backend to flip, succeeding when the result is positive.
     */
    @Override
    public boolean canRotate(boolean isVerticalFlip, boolean isHorizontalFlip) {
        boolean ret = false;
        if (appConfig.isSupported()) {
            if (eglView != null) {
                eglView.setMirror(isVerticalFlip, isVerticalFlip);
                eglView.requestRender();
                Prefs.putBoolean(this, MIRROR_STATE_KEY, isVerticalFlip);
                ret = true;
                return ret;
            }
            return false;
        } else {
            if (eglView != null) {
                eglView.setMirror(false, false);
            }

            if (isHorizontalFlip) {
                ret = (appConfig.setFlip(isVerticalFlip) > 0);
            } else {
                ret = true;
            }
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

        enqueueFrame( securityTips, 3, DroneCommandCodec.CommandType.SetCmd, cmdHelper.buildSetCmd((byte) 16, cruiseState));
        enqueueFrame( securityTips, 3, DroneCommandCodec.CommandType.SetCmd, cmdHelper.buildSetCmd((byte) 0, cruiseState));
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
                    if (choice != com.almeDor.lxPromitView.Choice.Ok) {
                        return;
                    }
                    dialog.hide();
                    int cmdCount = 0;
                    if (settingView.isNoviceOn()) {
                        cmdCount++;
                        queueFrameOf(ActGpsCtrl.this, "设置新手 围栏", 430L, DroneCommandCodec.CommandType.SetFence, getCmdHelper(ActGpsCtrl.this).buildSetFence((byte) settingView.getAltitudeValue(true), (short) settingView.getDistanceValue(true), (byte) settingView.getReturnValue(true), null));
                        cmdCount++;
                        queueFrameOf(ActGpsCtrl.this, "设置新手 环绕半径", 430L, DroneCommandCodec.CommandType.SetRadius, getCmdHelper(ActGpsCtrl.this).buildSetRadius((short) settingView.getRadiusValue(true), getCmdResultListener(ActGpsCtrl.this)));
                    } else {
                        boolean hasFenceChanged = settingView.hasRangeChanges();
                        boolean hasRadiusChanged = settingView.hasRadiusChanged();
                        if ((settingView.isManualLimit() == false) && (hasFenceChanged || hasRadiusChanged)) { // 自定义围栏和环绕半径
                            cmdCount++;
                            // The fence frame gets the result listener only when the radius is
                            // unchanged, so a save that also changes the radius reports through
                            // the radius frame alone.
                            queueFrameOf(ActGpsCtrl.this, "设置自定义 围栏", 430L, DroneCommandCodec.CommandType.SetFence, getCmdHelper(ActGpsCtrl.this).buildSetFence((byte) settingView.getAltitudeValue(false), (short) settingView.getDistanceValue(false), (byte) settingView.getReturnValue(false), hasRadiusChanged ? null : getCmdResultListener(ActGpsCtrl.this)));
                            cmdCount++;
                            queueFrameOf(ActGpsCtrl.this, "设置自定义 环绕半径", 430L, DroneCommandCodec.CommandType.SetRadius, getCmdHelper(ActGpsCtrl.this).buildSetRadius((short) settingView.getRadiusValue(false), getCmdResultListener(ActGpsCtrl.this)));

                            String securityTips = "onlxDialogCommit: " + hasFenceChanged + "  " + hasRadiusChanged + "  " + (GpsPacket.defaultInterval * GpsPacket.defaultCount + 2 + 100);
                        } else if (settingView.isLimitsSynced()) { // 自定义取消围栏
                            cmdCount++;
                            queueFrameOf(ActGpsCtrl.this, "设置关闭 围栏", 430L, DroneCommandCodec.CommandType.SetFence, getCmdHelper(ActGpsCtrl.this).buildSetFence((byte) 0, (short) 0, (byte) 0x0f, null));
                            cmdCount++;
                            queueFrameOf(ActGpsCtrl.this, "设置关闭 环绕半径", 430L, DroneCommandCodec.CommandType.SetRadius, getCmdHelper(ActGpsCtrl.this).buildSetRadius((short) 5, getCmdResultListener(ActGpsCtrl.this)));
                        }
                    }

                    if (cmdCount <= 0) {
                        return;
                    }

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
        // Takes a photo and queues the app photo command, returning whether the backend was
        // connected.
        return takePhoto(true);
    }


    @Override
    public boolean onStopRequested() {
        // A stop is allowed only while the backend is connected.
        return appConfig != null && appConfig.isReady();
    }


    @Override
    public void onBackendEvent(Backend backend, Backend.ConnectState state) {
        // Events from a backend other than the current SDK type are ignored.
        if (backend == null || backend.getSdkTypeNow() != appConfig.getSdkTypeNow()) {
            return;
        }
        String securityTips = "lxMjxSdk onSdkCntStateCbk: " + backend.getSdkTypeNow() + "   " + state;

        // On connection the gimbal level resets to 0, the backend stops everything it was doing,
        // and the map, panel and takeoff button refresh.
        if (state == Backend.ConnectState.Ed) {
            cmdHelper.ptzState.level = 0;
            backend.stopAll();
            applyFragmentSwitch(false);
            updateModePanel();
            appState.onMapReady();
            setPtzViewVisibility(isViewMode(ViewMode.Play));
            settingView.setCacheSlider(backend.getBufferSize() > 0, backend.getBufferSize());
            settingViewOld.setDelayCache(backend.getBufferSize() > 0, backend.getBufferSize());
            if (gpsFragment != null) {
                gpsFragment.resetStateTip();
                gpsFragment.setTakeoffVisible(appConfig.isStatusOk());
            }
        } else if (state == Backend.ConnectState.Dis) {
            // On disconnect gestureMode goes back to -1, so the takeoff button is reapplied on the
            // next message.
            gestureMode = -1;
        }

        if (state == Backend.ConnectState.Ed || state == Backend.ConnectState.Dis) {
            updateStatusText();
            updateModePanel();
        }

        // On a change of state, a disconnect zeroes every indicator and stops recording with
        // source 3. Any change resets the fragment's controls.
        if (lastSdkState != state) {
            lastSdkState = state;
            if (state == Backend.ConnectState.Dis) {
                if (gpsFragment != null && gpsFragment.isViewReady()) {
                    gpsFragment.setGpsCount(0);
                    gpsFragment.setPlaneBatteryLevel(0);
                    gpsFragment.setRockerBatteryLevel(0);
                    gpsFragment.setCtrlSignal(0);
                    gpsFragment.setWifiLevel(0);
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
        // Returns the recording time only in recording state 2, and -1 otherwise.
        if (eglView != null && eglView.getRecState() == 2) {
            return eglView.getRecTimeMs();
        }
        return -1;
    }


    @Override
    public void onAudioData(Backend backend, byte[] stateReport) {
        if (stateReport == null || stateReport.length < 1) {
            return;
        }
        // Report 0x66 needs more than 5 bytes and a length greater than its byte 2. Byte 5 set to
        // 2 takes one photo and 4 toggles recording once, until another state clears the latches.
        // Two-byte reports 0x71 and 0x72 take a photo or toggle recording every time.
        if (stateReport[0] == 0x00 && stateReport.length > 1) {
            // Masking with 0xff lets 0x88, which is negative as a Java byte, match its case.
            switch (stateReport[1] & 0xff) {
                case 0x66: {
                    if (stateReport.length > 5 && stateReport.length > stateReport[2]) {
                        switch (stateReport[5]) {
                            case 0x02:
                                if (!isPlaying) {
                                    isPlaying = true;
                                    takePhoto(true);
                                }
                                break;
                            case 0x04:
                                if (!isRecording) {
                                    isRecording = true;
                                    if (gpsFragment != null) {
                                        gpsFragment.toggleRecord(2);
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
                    if (stateReport.length == 2) {
                        takePhoto(true);
                    }
                    break;
                case 0x72:
                    if (stateReport.length == 2) {
                        if (gpsFragment != null) {
                            gpsFragment.toggleRecord(2);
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
        // Returns the detector's two thresholds packed as x and y, or 0,0 without a detector.
        if (gestureDetector != null) {
            return new PointF(gestureDetector.mThresholdV1, gestureDetector.mThresholdV2);
        }
        return new PointF(0, 0);
    }


    @Override
    public void onSliderChanged(lxSettingViewOld streamSettingView, lx2ImgSlider slider, com.almeDor.lx2ImgSlider.SliderAction action) {
        // The slider's top value, truncated to an int, becomes the cache time.
        appConfig.setCacheTime((int) slider.topValue);
    }


    @Override
    public void onSeekChanged(float brightness, float contrast) {
        // The two values become the detector's thresholds.
        if (gestureDetector != null) {
            gestureDetector.setThreshold(brightness, contrast);
        }
    }


    @Override
    public void onErrorDetail(Backend backend, int errorCode, int kid, String errorString) {
        Logger.log("ActGpsCtrl", "onLgcCfigCbk: 0x%x   0x%x   %s", errorCode, kid, errorString);
        // Extended-config replies carry JSON and are ignored unless the result is 0. A
        // support-state reply while the backend is not running turns app control off. The gimbal
        // control is refreshed even when parsing fails.
        if (lgPro.lgExtendCfg.getKId() == kid) { // json数据
            try {
                JSONObject errorObj = new JSONObject(errorString);
                int cmd = errorObj.has(lgPro.lgExtendCfg.keyCmd) ? errorObj.getInt(lgPro.lgExtendCfg.keyCmd) : -1;
                int result = errorObj.has(lgPro.lgExtendCfg.keyResult) ? errorObj.getInt(lgPro.lgExtendCfg.keyResult) : -1;
                JSONObject dataObj = errorObj.has(lgPro.lgExtendCfg.keyData) ? errorObj.getJSONObject(lgPro.lgExtendCfg.keyData) : null;
                // A missing result key reads as -1, so it is skipped as well.
                if (result != 0) {
                    return;
                }
                if (cmd == lgPro.lgExtendCfg.eSupState) {
                    String securityTips = String.format(Locale.ENGLISH, "扩展 配置回调: cmd:0x%08x  %s", cmd, errorString);
                    securityTips = "onCfgCbk0: " + appConfig.isRunning();
                    if (!appConfig.isRunning()) {
                        followMode = false;
                        setLockBtnVisibility(false);
                    }
                } else if (cmd == lgPro.lgExtendCfg.eSetState) {
                    String securityTips = String.format(Locale.ENGLISH, "扩展 设置回复: cmd:0x%08x  %s", cmd, errorString);
                    securityTips = "onCfgCbk1: " + appConfig.isRunning();
                }
                settingView.setStreamInfo(appConfig.getNetInfo());
                settingViewOld.applyStreamInfo(appConfig.getNetInfo());

                updateSettingView(settingView.getVisibility() == View.VISIBLE || settingViewOld.getVisibility() == View.VISIBLE);

            } catch (Exception ex) {

            }
            setPtzViewVisibility(isViewMode(ViewMode.Play));
        } else if (lgPro.lgStrSet.getKId() == kid) {
            updateMirrorState();
        }
    }

	public static final int GPS_PRECON_MIN_SATELLITES = 7;

	private TextView speedText = null;

	private Bitmap snapBitmap = null;

	private long lastSendTime;

	private boolean mapCentered;


	/**
	 * The same layout as CodeConstants. stateMap is built from CodeConstants, not from this class.
	 */
	public static class StatusItem
	{
		public static final String KEY_1 = "1";
		public static final String KEY_2 = "2";
		public static final String KEY_3 = "3";
		public static final String KEY_4 = "4";
		public static final String KEY_5 = "5";
		public static final String KEY_9 = "9";
		public static final String KEY_10 = "10";
		public static final String KEY_11 = "11";
		public static final String KEY_12 = "12";
		public static final String KEY_13 = "13";
		public static final String KEY_14 = "14";
		public static final String KEY_15 = "15";
		public static final String KEY_16 = "16";
		public static final String KEY_17 = "17";
		public static final String KEY_18 = "18";
		public static final String KEY_19 = "19";
		public static final String KEY_20 = "20";
		public static final String KEY_21 = "21";
		public static final String KEY_22 = "22";
		public static final String KEY_23 = "23";
		public static final String KEY_24 = "24";
		public int first;
		public int second;

		public StatusItem(int first, int second)
		{
			this.first = first;
			this.second = second;
		}
	}


	@Override
	public boolean hasSdCard()
	{
		Backend.Event state = appConfig.getStateInfo();
		// A card counts only when it is available, updated, not full and reports a positive size.
		return state != null && state.available && state.updated && !state.full && state.totalBytes > 0;
	}


	/**
	 * Lgc backends refresh the record status on every frame. Type 1 is a compressed image, while
	 * types 2 and 3 are raw buffers. viewSize takes the drawn size.
	 */
	@Override
	public void onFrameData(Backend sdk, Backends.FrameInfo info)
	{
		if (sdk == null || info == null) {
			return;
		}
		int w = info.width;
		int h = info.height;
		boolean hasSd = appConfig.isLgcType();
		if (hasSd)
		{
			FrgmGpsCtrl o = gpsFragment;
			if (o != null) {
				o.onRecordStatus(appConfig.getStateInfo(), "Lgc");
			}
		}
		switch (info.frameType)
		{
			case 1:
			{
				Bitmap bitmap = BitmapFactory.decodeByteArray(info.data, 0, info.data.length);
				if (bitmap == null) {
					return;
				}
				if (eglView != null)
				{
					snapBitmap = bitmap;
					w = bitmap.getWidth();
					h = snapBitmap.getHeight();

					// small images from a rotated source are drawn turned by 90 degrees
					boolean isSmall = Math.min(h, w) < 320;
					boolean rotate = info.rotation != 0;
					if (isSmall && rotate)
					{
						eglView.setRotate(-90);
						int tmp = h;
						h = w;
						w = tmp;
					}
					else {
						eglView.setRotate(0);
					}
					eglView.set(bitmap);
					eglView.requestRender();
				}
				break;
			}
			case 2:
			{
				if (eglView != null)
				{
					eglView.set(info.data, info.width, info.height);
					eglView.requestRender();
				}
				break;
			}
			case 3:
			{
				if (eglView != null)
				{
					eglView.set(info.data, info.width, info.height, 2);
					eglView.requestRender();
				}
				break;
			}
			default:
				break;
		}
		if (w > 0 && h > 0) {
			viewSize.set(w, h);
		}
	}


	@Override
	public void onPacketInfo(Backend sdk, DroneSdPlayer.RecordInfo rec)
	{
		FrgmGpsCtrl o = gpsFragment;
		if (o != null) {
			o.onRecordStatus(appConfig.getStateInfo(), "Mjx");
		}
	}


	@Override
	public void lxEglViewScaleChangeCbk(lxEglView eglView, int index)
	{
		// Keeps both zoom controls and readouts in step when the scale changes by pinching. Index
		// 1 shows the overlay and 0 hides it.
		zoomSlider.setValue((eglView.getScale() - 1.0f) / 4.9f);
		zoomButton.setValue((eglView.getScale() - 1.0f) / 4.9f);
		statusText.setText(String.format(Locale.ENGLISH, "%.0f", zoomSlider.percentToValue(zoomSlider.getValue())));
		altitudeText.setText(String.format(Locale.ENGLISH, "%.0f", zoomSlider.percentToValue(zoomSlider.getValue())));
		if (index == 1) {
			setSclViewVisibility(true);
		}
		else if (index == 0) {
			setSclViewVisibility(false);
		}
	}


	@Override
	public void lxEglViewTouchEvenCbk(lxEglView eglView, int index)
	{
		// The first touch on the video clears the fragment's close selection.
		if (index == 1)
		{
			FrgmGpsCtrl o = gpsFragment;
			if (o == null) {
				return;
			}
			if (o.isCloseSelected()) {
				gpsFragment.setCloseSelected(false);
			}
		}
	}


	@Override
	public void onStateUpdate(Callbacks sdk)
	{
		// Posts an empty task to the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});
	}


	@Override
	public void onPlayerState(Backend sdk, lxAVPlayer.Ste state) {
		// The status banner refreshes before the new player state is stored.
		updateStatusText();
		playerState = state;
	}


	@Override
	public void onCaptureModeChanged(int info)
	{
		updateGeoCheck(info);
	}


	public void setButtonsTouchable(boolean touchable) {
		deleteButton.setEnableTouch(touchable);
		landBtn.setEnableTouch(touchable);
	}


	/**
	 * Needs a connection, at least 7 satellites and standby-unlocked state. The GPS on or off
	 * frame repeats three times.
	 */
	@Override
	public void onGpsToggle(lxFlySetView view, boolean value)
	{
		String prefix = "onlxConfirmViewGpsOnOff: " + cmdHelper.flightStatus.getFlightMode();
		String suffix = value ? "开GPS" : "关GPS";
		if (!checkConnected()) {
			return;
		}
		int stars = cmdHelper.flightStatus.getNumSV();
		if (stars < GPS_PRECON_MIN_SATELLITES)
		{
			LxUtil.showToast(this, getString(com.xdrone.app.R.string.bar_state_gpsLowSignal));
			return;
		}
		boolean enable = cmdHelper.flightStatus.isStandbyUnlocked();
		if (!enable)
		{
			LxUtil.showToast(this, getString(com.xdrone.app.R.string.set_tip_KeepStandbyUnlocked));
			return;
		}
		byte[] cmd = cmdHelper.buildGpsOnOff(value, cmdResultListener);
		enqueueFrame(suffix, 3, DroneCommandCodec.CommandType.GpsOnOffCmd, cmd);
	}


	@Override
	public void onSliderTouch(lxSettingView view, lx2ImgSlider sender, com.almeDor.lx2ImgSlider.SliderAction action)
	{
		// The slider's top value, truncated to an int, is the option passed to the backend.
		int opt = (int)sender.topValue;
		appConfig.setOption(opt);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request 100 comes from the location-settings screen opened in onCreate, so permission is
		// checked again on return.
		if (requestCode == 100) {
			checkLocationPermission(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onBackPressed ()
	{
		FrgmGpsCtrl o = gpsFragment;
		// In fullscreen mode the back key is swallowed.
		if (o == null || !o.isFullscreenMode()) {
			super.onBackPressed();
		}
	}


	@Override
	public void onClick(View v)
	{
		// When the close selection is on, a tap on the thumbnail only clears it. Otherwise it
		// swaps Play and Map view.
		if (v == mapTapFrame)
		{
			FrgmGpsCtrl o = gpsFragment;
			if (o != null && o.isCloseSelected()) {
				gpsFragment.setCloseSelected(false);
			}
			else
			{
				if (!(mapTapFrame.getTag() instanceof ViewMode)) {
					return;
				}

				ViewMode tag = (ViewMode) mapTapFrame.getTag();
				switchViewMode(tag == ViewMode.Map ? ViewMode.Play : ViewMode.Map, true);
			}
		}
		else if (v == mTrackBtn)
		{
			// When fanned out, tapping selects Track and collapses. When collapsed, it leaves the
			// current mode entirely.
			if (fullScreen) {
				switchMode(TrackMode.Track, false, 150);
			} else {
				exitCurrentMode();
			}
		}
		else if (v == backBtn2)
		{
			if (fullScreen) {
				switchMode(TrackMode.Point, false, 150);
			} else {
				exitCurrentMode();
			}
		}
		else if (v == downBtn)
		{
			// Expanding needs no landing or return and the full GPS checks. Collapsing needs only
			// a connection. Both end in Close.
			boolean zoom = !fullScreen;
			TrackMode mode = TrackMode.Close;
			if (zoom)
			{
				if (!checkReturning()) {
					return;
				}
				if (!checkGpsPrecondition()) {
					return;
				}
			}
			else if (!checkConnected()) {
				return;
			}
			switchMode(mode, zoom, 150);
		}
		else if (v == backBtn)
		{
			appState.isAnimating();
		}
		else if (v == imageView)
		{
			imageView.toggleSel();
			compassIcon.setVisibility(imageView.getSel() ? View.GONE : View.VISIBLE);
		}
		else if (v == compassText)
		{
			FrgmGpsCtrl o = gpsFragment;
			if (o != null) {
				o.setCloseSelected(true);
			}
			// The test row opens and the view is forced to Play so the gimbal is visible.
			hintFrame.setVisibility(View.VISIBLE);
			switchViewMode(ViewMode.Play, true);
		}
		else if (v == hintText1)
		{
			// From left to right, the label columns lock the gimbal state to 6, 5, 4, 3, 2, 1 and
			// 0.
			cmdHelper.ptzState.lockTo(6);
		}
		else if (v == statusText2)
		{
			cmdHelper.ptzState.lockTo(5);
		}
		else if (v == hintText4)
		{
			cmdHelper.ptzState.lockTo(3);
		}
		else if (v == hintText3)
		{
			cmdHelper.ptzState.lockTo(4);
		}
		else if (v == hintText5)
		{
			cmdHelper.ptzState.lockTo(2);
		}
		else if (v == hintText6)
		{
			cmdHelper.ptzState.lockTo(1);
		}
		else if (v == hintText7)
		{
			cmdHelper.ptzState.lockTo(0);
		}
		else if (v == hintText8)
		{
			FrgmGpsCtrl o = gpsFragment;
			if (o != null) {
				o.setCloseSelected(false);
			}
			hintFrame.setVisibility(View.GONE);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The tag is set before super.onCreate so the base class sees it.
		tag = "ActGpsCtrl";
		super.onCreate(savedInstanceState);
		deviceState.reset();
		deviceState.setStartTime(System.currentTimeMillis());
		gpsListener = new CameraHelper(this);

		// The map manager gets the container and MapView fields as they are when this runs.
		appState.onCreate(this, savedInstanceState, mainContainer, mapView, getScreenHeight2());
		appState.setOnMapListener(new OsmMapManager.OnMapListener()
		{
			@Override
			public void onSwitch(int position)
			{
				// Delete and submit accept touches only above map level 0.
				setButtonsTouchable(position > 0);
			}

			@Override
			public void onMapTypeChanged(OsmMapManager.MapType type)
			{
				boolean playMode = ActGpsCtrl.this.isViewMode(ViewMode.Map);
				getScaleView(ActGpsCtrl.this).setVisibility(playMode && getAppState(ActGpsCtrl.this).isMapType(OsmMapManager.MapType.Google) ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onLocationChanged(double lon, double lat)
			{
				// The first map tap after the close selection only clears it. Taps are ignored in
				// mode 6, and in Point mode the tapped point is checked against the map.
				if (getFragment(ActGpsCtrl.this) != null && getFragment(ActGpsCtrl.this).isCloseSelected())
				{
					getFragment(ActGpsCtrl.this).setCloseSelected(false);
					return;
				}
				int mode = getCmdHelper(ActGpsCtrl.this).flightStatus.getFlightMode();
				if (mode == 6) {
					return;
				}

				TrackMode flyType = getCtrlMode(ActGpsCtrl.this);
				switch (flyType)
				{
					case Point:
					{
						getAppState(ActGpsCtrl.this).containsPoint(lon, lat);
						break;
					}
					default:
						break;
				}
				String msg = "onMapClick: " + flyType + "  地图坐标 " + lon + ", " + lat + "  " + getAppState(ActGpsCtrl.this).getLevel();
			}

			@Override
			public void onLocationInfo(double lon, double lat, boolean valid, String time)
			{
				// Only strictly positive longitude and latitude from a valid fix pick the map
				// type, and only once.
				if (isReady3(ActGpsCtrl.this) && lon > 0 && lat > 0 && valid)
				{
					setPanelVisible(ActGpsCtrl.this, false);
					getAppState(ActGpsCtrl.this).selectMapTypeByLocation(lon, lat);
				}
				setTaskRunning(ActGpsCtrl.this, valid);
				updateStatusText();
				if (getCmdHelper(ActGpsCtrl.this).flightStatus.isFlightModeActive()) {
					getDeviceState(ActGpsCtrl.this).setPhoneSample(lon, lat, time);
				}
			}

			@Override
			public void onCameraChanged(double lon, double lat, float scale, float zoom)
			{
				getScaleView(ActGpsCtrl.this).updateScale(scale, lon);
			}
		});

		// The poll and send threads start here and stop in onDestroy.
		startPollThread();
		startSendThread();
		updateMapBackground(false);
		switchViewMode(ViewMode.Play, true);
		exitCurrentMode();

		// With location granted, permission is checked straight away. Otherwise a dialog offers
		// the system location settings with request code 100.
		if (ConfigStore.isLocationGranted(this)) {
			checkLocationPermission(true);
		}
		else
		{
			getPromitView().showDefault(getString(com.xdrone.app.R.string.promitview_title), getString(com.xdrone.app.R.string.lcPermissionGpsRqTip),
										getString(com.xdrone.app.R.string.promitview_cancel), getString(com.xdrone.app.R.string.gotoSystemSetting), -1L, new lxPromitView.Callback()
					{
						@Override
						public void onShow(lxPromitView sender, TextView contentView) { }

						@Override
						public void onChoice(lxPromitView sender, com.almeDor.lxPromitView.Choice opcode)
						{
							if (opcode == com.almeDor.lxPromitView.Choice.Ok)
							{
								sender.hide();
								Intent ai = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivityForResult(ai, 100);
							}
						}
					});
		}
	}


	@Override
	public void onDestroy()
	{
		// The map manager is torn down and the tilt sensor let go first, then the threads stop and
		// the player is released, and only then does the base class finish.
		appState.onDestroy();
		((android.hardware.SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(gpsListener);
		// Stopping the send thread nulls sendThread, so nothing may be queued after this point.
		stopPollThread();
		stopSendThread();
		releasePlayer();
		super.onDestroy();
	}


	@Override
	public void onLowMemory()
	{
		appState.onLowMemory();
		super.onLowMemory();
	}


	@Override
	public void onPause()
	{
		// Every listener is cleared before the map manager and backend pause. onResume sets them
		// back after super.onResume.
		appConfig.sdkListener = null;
		appConfig.deviceListener = null;
		appConfig.frameListener = null;
		appConfig.errorListener = null;
		appConfig.eventListener = null;
		gpsListener.dataListener = null;
		cmdHelper.listener = null;

		appState.onPause();
		appConfig.pause();
		appConfig.onPause(this);
		super.onPause();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 100 && grantResults.length > 0)
		{
			int result = grantResults[0];
		}
	}


	@Override
	public void onResume()
	{
		super.onResume();
		// The status listener goes back on the codec before the backends resume, so the first
		// frames are decoded with it in place.
		cmdHelper.listener = mMjxRuleCmdCbk;
		appConfig.sdkListener = this;
		appConfig.deviceListener = this;
		appConfig.frameListener = this;
		appConfig.errorListener = this;
		appConfig.eventListener = this;
		gpsListener.dataListener = this;
		appState.onResume();
		appConfig.onResume(this); // the home screen paused the frame thread and the watchdog

		String log = "xxh onResume: " + appConfig.getSdkTypeNow() + "   " + appConfig.isReady();
		// A ready backend resumes playback. A backend that is not ready shows the placeholder
		// picture, and viewSize takes its size.
		if (appConfig.isReady())
		{
			appConfig.play();
			applyFragmentSwitch(false);
		}
		if (!appConfig.isReady() && eglView != null)
		{
			eglView.set(backgroundBitmap);
			eglView.setRotate(0);
			eglView.requestRender();
			if (backgroundBitmap != null) {
				viewSize.set(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
			}
		}
		updateStatusText();
		updateModePanel();
		if (gpsFragment != null) {
			gpsFragment.setTakeoffVisible(appConfig.isStatusOk());
		}

		// 更新开关状态
		settingView.setCacheSlider(appConfig.getBufferSize() > 0, appConfig.getBufferSize());
		settingViewOld.setDelayCache(appConfig.getBufferSize() > 0, appConfig.getBufferSize());

		settingView.setSdInfo(appConfig.getStateInfo());
		settingViewOld.updateSdUsage(appConfig.getStateInfo());
		settingView.setStreamInfo(appConfig.getNetInfo());
		settingViewOld.applyStreamInfo(appConfig.getNetInfo());
		if (gpsFragment != null)
		{
			gpsFragment.onRecordStatus(appConfig.getStateInfo(), "Mjx");
			gpsFragment.setParamVisible(appConfig.isLgcType() || appConfig.isSupported());
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The map manager receives the saved-state bundle after the base class.
		appState.onSaveInstanceState(outState);
	}


	@Override
	public void onStart()
	{
		super.onStart();
		// The map manager receives start after the base class and stop before it.
		appState.onStart();
	}


	@Override
	public void onStop()
	{
		appState.onStop();
		super.onStop();
	}


	@Override
	public void onBackendState(Backend sdk, Backend.Event info)
	{
		// SD info is refreshed in both settings panels.
		settingView.setSdInfo(info);
		settingViewOld.updateSdUsage(info);
	}


	@Override
	public void onPhotoButton(Backend sdk)
	{
		// A photo from the drone's button is taken locally without queuing the app photo command
		// back.
		takePhoto(false);
	}


	@Override
	public void onActionRequested(lxSettingViewOld sender, com.velneRia.lxSettingViewOld.ActionType type)
	{
		// Matches onAction for the old panel. It adds 2.5K video, photo, and recording with source
		// code 1.
		Backend.ParamKey key = Backend.ParamKey.eNil;
		switch (type)
		{
			case eFormat:
			{
				getPromitView().showDefault(this.getString(com.xdrone.app.R.string.promitview_title), this.getString(com.xdrone.app.R.string.set_SdFormatTip), 
						this.getString(com.xdrone.app.R.string.promitview_cancel), this.getString(com.xdrone.app.R.string.promitview_determine), -1L, new lxPromitView.Callback()
				{
					@Override
					public void onChoice(lxPromitView sender, com.almeDor.lxPromitView.Choice opcode)
					{
						if (opcode == com.almeDor.lxPromitView.Choice.Ok)
						{
							sender.hide();

							int ret = getAppConfig(ActGpsCtrl.this).getBufferedSize();
							if (ret > 0) {
								getSettingView(ActGpsCtrl.this).setVisibility(View.GONE);
							}
							String msg = String.format(Locale.ENGLISH, "SD卡格式化: ret = 0x%08x", ret);
						}
					}

					@Override
					public void onShow(lxPromitView sender, TextView contentView)
					{

					}
				});
				break;
			}
			case ePhoto:
			{
				takePhoto(true);
				break;
			}
			case eRecode:
			{
				FrgmGpsCtrl o = gpsFragment;
				if (o != null) {
					o.toggleRecord(1);
				}
				break;
			}
			case eSd4K:
			{
				key = Backend.ParamKey.eVideo4K;
				break;
			}
			case eSd2_5K:
			{
				key = Backend.ParamKey.eVideo2p5K;
				break;
			}
			case eEffBlackWhite:
			{
				key = Backend.ParamKey.eEffBlackWhite;
				break;
			}
			case eEffOvercast:
			{
				key = Backend.ParamKey.eEffOvercast;
				break;
			}
			case eEffSunny:
			{
				key = Backend.ParamKey.eEffSunny;
				break;
			}
			case eEffHighcontrast:
			{
				key = Backend.ParamKey.eEffHighcontrast;
				break;
			}
			case eEffNostalgia:
			{	
				key = Backend.ParamKey.eEffNostalgia;
				break;
			}
			case eEffNomal:
			{
				key = Backend.ParamKey.eEffNomal;
				break;
			}

			default:
				break;
		}
		if (key != Backend.ParamKey.eNil)
		{
			String msg = "设置图像: " + appConfig.setParam(key, null) + "  " + key;
		}
	}


	/**
	 * true hides the fragment and false shows it. The zoom controls follow, and any exception from
	 * the transaction is ignored.
	 */
	@Override
	public void onCloseChanged(boolean option)
	{
		if (gpsFragment == null) {
			return;
		}
		try
		{
			FragmentTransaction fragments = getSupportFragmentManager().beginTransaction();
			if (option) {
				fragments.hide(gpsFragment);
			} else {
				fragments.show(gpsFragment);
			}
			fragments.commit();
			updateZoomViews(option);
		}
		catch (Exception e) {}
	}


	/**
	 * With mode false, supported backends get the zoom button and the others the slider. Both stay
	 * hidden while the close selection is on.
	 */
	public void updateZoomViews(boolean mode)
	{
		int flags = !mode ? 1 : 0;
		boolean sdcard = appConfig.isSupported();
		boolean close = gpsFragment != null && gpsFragment.isCloseSelected();
		zoomButton.setVisibility(flags != 0 && sdcard && !close ? View.VISIBLE : View.GONE);
		zoomSlider.setVisibility(flags != 0 && !sdcard && !close ? View.VISIBLE : View.GONE);
	}


	@Override
	public void onEffectValueChanged(lxSettingView sender, Backend.ParamKey key, float valuez)
	{
		// The key and value are passed straight to the backend.
		int ret = appConfig.setParam(key, valuez);
		String msg = String.format(Locale.ENGLISH, "滤镜设置EIS:0x%08x  %s  %.1f", ret, key, valuez);
	}


	private void ignoreStateChange(boolean local) {
	}


	@Override
	public void onImageData(Backend sdk, byte[] data) {
		
	}


	@Override
	public boolean canRecord(boolean start) {
		// Recording is always allowed.
		return true;
	}


	@Override
	public boolean isStateReady() {
		// Always reports not ready.
		return false;
	}


	@Override
	public void onErrorInfo(Backend sdk, int code, String message) {
		
	}


	@Override
	public void onBufferData(Backend sdk, byte[] data) {
	}


	@Override
	public void onSnapshotCbk(int frameIndex, int snapResult, int effectId, int captureMode, int fullWidth, int fullHeight, int[] pixels, String filePath) {
	}


	@Override
	public void onQualityChanged(lxSettingViewOld sender, int value)
	{
		
	}


	@Override
	public void onBitrateChanged(lxSettingViewOld sender, int value)
	{

	}


	@Override
	public void onProcessResult(int code, FrameProcessor.Result data) {
	}

    private FrameLayout modifyButton;

    private TextView topText = null;

    private String modeText = "N/A";

    private boolean mapDirty;


    /**
     * Sends every outgoing frame. The first packet in the queue is sent repeatedly at its own
     * interval until its count or timeout is used up. When the queue is empty, a filler GPS packet
     * is sent instead. Gimbal and stick frames go out on their own timers, and flight status is
     * pushed back to the UI thread.
     */
    public class DataThread extends Thread {
        /**
         * Guarded by synchronized(queue). Callers from the UI thread lock the same list.
         */
        private final List<GpsPacket> queue = new ArrayList<>();
        /**
         * Queue size at the last send. When the size changes, the head's lastSentTime is
         * restarted.
         */
        private int lastCount = -1;
        private int maxRetries = 3;
        public boolean running = true;
        public int lastRecording = -1;
        public int lastPlaying = -1;

        private long lastStatusTime = 0;
        private long lastMarkTime = 0;
        private long lastFlagTime = 0;
        private long lastPtzTime = 0;
        private long lastMotionTime = 0;
        private long lastBlinkTime = 0;
        private long sendIntervalMs = 0;
        private long lastSendTime = 0;
        private long lastStreamTime = 0;
        private long lastCheckTime = 0;
        private long lastRetryTime = 0;
        private long lastAlertTime = 0;
        private long lastSyncTime = 0;
        private byte[] lastPacket = null;
        private int lastStorageState = -1;

        private DataThread() {}

        public static List<GpsPacket> getQueue(DataThread thread) {
            return thread.queue;
        }

        /**
         * Sends the bytes through the backend first and stops if nothing was sent. GPS info frames
         * without a callback are not passed to formatBytes, so the periodic filler is kept out of
         * that output.
         */
        private void logSend(GpsPacket task) {
            if (task == null || task.data == null || task.data.length == 0) return;

            int sent = (getAppConfig(ActGpsCtrl.this) != null)
                    ? getAppConfig(ActGpsCtrl.this).sendData(task.data) : -1;
            if (sent <= 0) return;

            // GPS info packets are only logged when a callback waits for them
            boolean isGpsCommand = (task.tag == DroneCommandCodec.CommandType.GPSInFo);
            if (isGpsCommand && task.callback == null) return;

            final String desc = String.format(Locale.ENGLISH, "发码[%d] %s", sent, task.label);
            LxUtil.formatBytes(desc, true, task.data, task.data.length);
        }

        /**
         * Removes the packet from the queue and runs its callback on the UI thread, so callbacks
         * may touch views.
         */
        private void finishTask(final GpsPacket task) {
            synchronized (queue) {
                if (task != null && queue.size() > 0) {
                    queue.remove(task);
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (task != null && task.callback != null) {
                        task.callback.onCommand(task);
                    }
                }
            });
        }

        /**
         * A positive count decrements and sends. When it reaches 0 it is marked -1 and finished.
         * For example, a count of 3 sends three times and then completes. A count of 0 sends on
         * every turn, and -1 means finished.
         */
        private void processCount(GpsPacket task) {
            if (task == null) {
            }
            else if (GpsPacket.getCount(task) < 0) {
            }
            else if (GpsPacket.getCount(task) > 0) {
                GpsPacket.decrementCount(task);
                logSend(task);
                if (GpsPacket.getCount(task) == 0) {
                    GpsPacket.setCount(task, -1);
                    finishTask(task);
                }
            }
            else {
                logSend(task);
            }
        }

        /**
         * A timeout of 0 sends on every turn. A positive timeout sends until that much time has
         * passed since lastSentTime, then finishes. -1 means finished.
         */
        private void processTimeout(GpsPacket task) {
            if (task == null) {
            }
            else if (GpsPacket.getTimeout(task) < 0) {
            }
            else {
                long now = System.currentTimeMillis();
                if (GpsPacket.getTimeout(task) == 0) {
                    logSend(task);
                }
                else if (now - GpsPacket.getLastSentTime(task) > GpsPacket.getTimeout(task)) {
                    GpsPacket.setTimeout(task, -1);
                    finishTask(task);
                }
                else {
                    logSend(task);
                }
            }
        }

        public void addCountTask(int count, String description,
                                 Object type, @NonNull byte[] data,
                                 ResultCallback callback) {
            synchronized (queue) {
                GpsPacket task = new GpsPacket(GpsPacket.SendMode.Count, type);
                task.configure(count, GpsPacket.defaultInterval, description, data, callback);
                queue.add(task);
            }
        }

        public void addTimedTask(long timeout, String description,
                                 Object type, @NonNull byte[] data,
                                 ResultCallback callback) {
            synchronized (queue) {
                GpsPacket task = new GpsPacket(GpsPacket.SendMode.Times, type);
                task.configure(timeout, GpsPacket.defaultInterval, description, data, callback);
                queue.add(task);
            }
        }

        /**
         * A null type clears the whole queue. Otherwise every packet whose tag equals the type is
         * removed.
         */
        public void removeByType(DroneCommandCodec.CommandType type) {
            synchronized (queue) {
                if (type == null) {
                    queue.clear();
                }
                else {
                    for (Iterator<GpsPacket> it = queue.iterator(); it.hasNext();) {
                        if (type.equals(it.next().tag)) {
                            it.remove();
                        }
                    }
                }
            }
        }

        @Override
        public void run() {
            while (running) {
                try {
                    // Interrupting the sleep ends the thread, which is how stopSendThread stops
                    // it.
                    sleep(5);
                }
                catch (Exception ignored) {
                    break;
                }

                if (getAppConfig(ActGpsCtrl.this) == null) continue;

                long now = System.currentTimeMillis();
                // Once a second the free-space state is checked. The change to full toasts and
                // stops a selected recording with source 0.
                if (now - lastCheckTime > 1000) {
                    int currentState = LxUtil.getStorageAvailability(ActGpsCtrl.this, 0);
                    int state = (currentState == 1) ? 1 : 0;

                    if (state != lastStorageState) {
                        lastStorageState = state;
                        if (state == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LxUtil.showToast(ActGpsCtrl.this,
                                            getString(com.xdrone.app.R.string.phoneMemoryIsFull));
                                    if (getFragment(ActGpsCtrl.this) != null) {
                                        if (getFragment(ActGpsCtrl.this).isRecordSelected()) {
                                            getFragment(ActGpsCtrl.this).setRecordMode(false, 0);
                                        }
                                    }
                                }
                            });
                        }
                    }
                    lastCheckTime = now;
                }

                // Every 200 ms, changes in support and network state refresh the map background,
                // parameter button and gimbal control. The status line text is rebuilt each time.
                if (now - lastStatusTime > 200) {
                    lastStatusTime = now;
                    final int recState = getAppConfig(ActGpsCtrl.this).isSupported() ? 1 : 0;
                    if (lastRecording != recState) {
                        lastRecording = recState;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActGpsCtrl ctrl = ActGpsCtrl.this;
                                ctrl.updateMapBackground(ctrl.isViewMode(ViewMode.Map));
                                boolean shouldVisible = getAppConfig(ctrl).isLgcType() ||
                                        getAppConfig(ctrl).isSupported();
                                getFragment(ctrl).setParamVisible(shouldVisible);
                            }
                        });
                    }

                    final int playState = getAppConfig(ActGpsCtrl.this).isNetworkOk() ? 1 : 0;
                    if (lastPlaying != playState) {
                        lastPlaying = playState;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActGpsCtrl ctrl = ActGpsCtrl.this;
                                applyPtzViewVisibility(ctrl, ctrl.isViewMode(ViewMode.Play));
                            }
                        });
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String sdkLine = getCmdHelper(ActGpsCtrl.this).flightStatus.toDisplayString();
                            String l2 = String.format(Locale.ENGLISH,"SDK:%s  连接:%s  Ply:%s  SSID:%s  %s",
                                    getAppConfig(ActGpsCtrl.this).getSdkTypeNow(),
                                    getAppConfig(ActGpsCtrl.this).getState(),
                                    getStreamState(ActGpsCtrl.this),
                                    LxUtil.getWifiSsid(ActGpsCtrl.this),
                                    getAppConfig(ActGpsCtrl.this).getNetInfo()
                            );
                            if (getFragment(ActGpsCtrl.this) != null) {
                                getFragment(ActGpsCtrl.this).setTopText(sdkLine + "  " + l2);
                            }
                        }
                    });
                }

                // All sending waits for a ready backend with a nonzero frame rate.
                if (getAppConfig(ActGpsCtrl.this).isReady() && getAppConfig(ActGpsCtrl.this).getFps() != 0) {
                    if (getLastUpdateTime(ActGpsCtrl.this) > 0) {
                        // While no window is set, lastSyncTime follows the clock. Once a window is
                        // set it is measured from the last pass before. For example, 12000 clears
                        // about 12 s after the upload starts, and filler GPS resumes.
                        if (now - lastSyncTime >= getLastUpdateTime(ActGpsCtrl.this)) {
                            setLastUpdateTime(ActGpsCtrl.this, 0);
                        }
                    }
                    else {
                        lastSyncTime = now;
                    }

                    // measuring is cleared after 5000 ms if flight status has not already cleared
                    // it.
                    if (isMeasuring(ActGpsCtrl.this)) {
                        if (now - lastAlertTime > 5000) {
                            lastAlertTime = now;
                            setMeasuring(ActGpsCtrl.this, false);
                        }
                    }
                    else {
                        lastAlertTime = now;
                    }

                    // The gap after each packet is that packet's interval: 350 ms by default, 200
                    // for the headless frames and 430 for settings frames.
                    if (now - lastSendTime >= sendIntervalMs) {
                        lastSendTime = now;

                        synchronized (queue) {
                            GpsPacket task = (queue.size() > 0) ? queue.get(0) : null;
                            // A change of queue size restarts the head's timer, so a Times
                            // packet's timeout counts from when it reached the head.
                            if (lastCount != queue.size()) {
                                lastCount = queue.size();
                                if (task != null) {
                                    GpsPacket.setLastSentTime(task, System.currentTimeMillis());
                                }
                            }

                            // With an empty queue, a GPS info packet is sent unless the flight state forbids it
                            if (task == null) {
                                boolean mustSendGps = !isReady2(ActGpsCtrl.this) && getLastUpdateTime(ActGpsCtrl.this) <= 0 &&
                                        getCmdHelper(ActGpsCtrl.this).flightStatus.getFlightMode() != 6 &&
                                        getCmdHelper(ActGpsCtrl.this).flightStatus.getFlightMode() != 5 &&
                                        getCmdHelper(ActGpsCtrl.this).flightStatus.getFlightMode() != 3;
                                if (!mustSendGps) {
                                    continue;
                                }
                                // The filler is built fresh on every turn and never queued. As a
                                // Times packet with timeout 0 it is sent exactly once.
                                task = new GpsPacket(GpsPacket.SendMode.Times,
                                        DroneCommandCodec.CommandType.GPSInFo);

                                CoordinateUtils.GeoPoint gps = getAppState(ActGpsCtrl.this).getCenter();
                                if (gps == null) {
                                    gps = new CoordinateUtils.GeoPoint();
                                }

                                // The flag byte is 0 while app control is on, the drone is not yet
                                // in mode 4 and no measurement is pending. Otherwise it is 0 for
                                // an empty point and 3 for any other.
                                if (isFollowMode(ActGpsCtrl.this)
                                        && getCmdHelper(ActGpsCtrl.this).flightStatus.getFlightMode() != 4
                                        && !isMeasuring(ActGpsCtrl.this)) {
                                    setCruiseIndex(ActGpsCtrl.this, 0);
                                }
                                else {
                                    setCruiseIndex(ActGpsCtrl.this, gps.isEmpty() ? 0 : 3);
                                }

                                byte[] data = getCmdHelper(ActGpsCtrl.this)
                                        .buildGpsInfo(gps.latitude, gps.longitude, (byte) getCruiseIndex(ActGpsCtrl.this));
                                task.configure(0, GpsPacket.defaultInterval, "GpsData", data, null);
                            }

                            sendIntervalMs = task.interval;
                            switch (task.mode) {
                                case Count: processCount(task); break;
                                case Times: processTimeout(task); break;
                                default: break;
                            }
                        }
                    }

                    // Each of these timers follows one pattern: while the state is idle its
                    // timestamp follows the clock, so the timeout counts from the pass where the
                    // state was set. speedB clears after 300 ms.
                    if (getCmdHelper(ActGpsCtrl.this).ptzState.speedB != 0) {
                        if (now - lastPtzTime > 300) {
                            getCmdHelper(ActGpsCtrl.this).ptzState.speedB = 0;
                        }
                    }
                    else {
                        lastPtzTime = now;
                    }

                    // Level 1 moves on to 2 after 500 ms.
                    if (getCmdHelper(ActGpsCtrl.this).ptzState.level == 1) {
                        if (now - lastMotionTime > 500) {
                            getCmdHelper(ActGpsCtrl.this).ptzState.level = 2;
                        }
                    }
                    else {
                        lastMotionTime = now;
                    }

                    if (getCmdHelper(ActGpsCtrl.this).ptzState.flagD) {
                        if (now - lastFlagTime > 500) {
                            getCmdHelper(ActGpsCtrl.this).ptzState.flagD = false;
                        }
                    }
                    else {
                        lastFlagTime = now;
                    }

                    if (getCmdHelper(ActGpsCtrl.this).ptzState.flagE) {
                        if (now - lastBlinkTime > 500) {
                            getCmdHelper(ActGpsCtrl.this).ptzState.flagE = false;
                        }
                    }
                    else {
                        lastBlinkTime = now;
                    }

                    // A gimbal lock from the test row is cleared 500 ms after it was set.
                    if (getCmdHelper(ActGpsCtrl.this).ptzState.hasLock()) {
                        if (now - getCmdHelper(ActGpsCtrl.this).ptzState.lockTime > 500) {
                            getCmdHelper(ActGpsCtrl.this).ptzState.clearLock();
                        }
                    }
                    else {
                        getCmdHelper(ActGpsCtrl.this).ptzState.lockTime = now;
                    }

                    // Every 200 ms while the network is up, the fragment's gimbal slider sets
                    // speedA: within 0.01 of the middle gives 0, above it +1 and below it -1. For
                    // example, 0.7 gives 1. A visible video view sends the normal gimbal frame,
                    // otherwise the lock frame.
                    if (now - lastMarkTime > 200) {
                        if (getAppConfig(ActGpsCtrl.this).isNetworkOk()) {
                            lastMarkTime = now;

                            float ptz = (getFragment(ActGpsCtrl.this) != null)
                                    ? getFragment(ActGpsCtrl.this).getPtzPercent() : 0.0f;
                            getCmdHelper(ActGpsCtrl.this).ptzState.speedA =
                                    (Math.abs(ptz - 0.5f) < 0.01f) ? 0 : (ptz > 0.5f ? 1 : -1);

                            byte[] buffer = (ActGpsCtrl.this.eglView.getVisibility() == View.VISIBLE)
                                    ? getCmdHelper(ActGpsCtrl.this).buildPtz(
                                            getCmdHelper(ActGpsCtrl.this).ptzState, getAppConfig(ActGpsCtrl.this).isLive())
                                    : getCmdHelper(ActGpsCtrl.this).buildLockPtz(
                                            getCmdHelper(ActGpsCtrl.this).ptzState, getAppConfig(ActGpsCtrl.this).isLive());

                            if (buffer != null && buffer.length > 0) {
                                if (getAppConfig(ActGpsCtrl.this) != null) {
                                    getAppConfig(ActGpsCtrl.this).sendData(buffer);
                                }
                            }
                        }
                    }

                    // Stick frames go out only while the backend runs, app control is on and
                    // nothing is queued, so queued commands take priority.
                    boolean idle = (getAppConfig(ActGpsCtrl.this) != null &&
                            getAppConfig(ActGpsCtrl.this).isRunning() && isFollowMode(ActGpsCtrl.this) && queue.size() == 0);
                    if (idle) {
                        if (isCruising(ActGpsCtrl.this)) {
                            if (now - lastRetryTime > 500) {
                                lastRetryTime = now;
                                setCruising(ActGpsCtrl.this, false);
                            }
                        }
                        else {
                            lastRetryTime = now;
                        }

                        // 0x41 is 65 ms between stick frames.
                        if (now - lastStreamTime >= 0x41 && getFragment(ActGpsCtrl.this) != null) {
                            lastStreamTime = now;

                            byte[] buffer = getFragment(ActGpsCtrl.this).buildControlPacket(getCmdHelper(ActGpsCtrl.this));
                            if (getAppConfig(ActGpsCtrl.this) != null && buffer != null) {
                                getAppConfig(ActGpsCtrl.this).sendData(buffer);
                            }

                            int i = 0;
                            if (lastPacket != null) {
                                for (; i < buffer.length; i++) {
                                    if (i >= lastPacket.length || lastPacket[i] != buffer[i]) {
                                        break;
                                    }
                                }
                            }
                            lastPacket = buffer;
                        }
                    }

                    // While live and ready, flight status is reposted to the listener on every
                    // pass, about every 5 ms.
                    if (getAppConfig(ActGpsCtrl.this) != null && getAppConfig(ActGpsCtrl.this).isLive() &&
                            getCmdHelper(ActGpsCtrl.this).flightStatus.isReady()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getTurnBackCallback(ActGpsCtrl.this).onFlightStatus(getCmdHelper(ActGpsCtrl.this).flightStatus);
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * One queued frame with its send settings. The static defaults give 5 sends 350 ms apart,
     * about 1750 ms per frame, and every timeout estimate in the activity uses them.
     */
    public static class GpsPacket {
        public static int defaultInterval = 350;
        public static int defaultCount = 5;

        public static long getLastSentTime(GpsPacket task) {
            return task.lastSentTime;
        }

        public static long setLastSentTime(GpsPacket task, long timestamp) {
            task.lastSentTime = timestamp;
            return timestamp;
        }

        public static long getTimeout(GpsPacket task) {
            return task.timeout;
        }

        public static long setTimeout(GpsPacket task, long timeout) {
            task.timeout = timeout;
            return timeout;
        }

        public static long getCount(GpsPacket task) {
            return task.count;
        }

        public static long setCount(GpsPacket task, long count) {
            task.count = count;
            return count;
        }

        /**
         * Post-decrement: returns the count before it dropped.
         */
        public static long decrementCount(GpsPacket task) {
            return task.count--;
        }

        public enum SendMode { Times, Count }

        public long interval = GpsPacket.defaultInterval;
        public Object tag = null;
        public byte[] data = null;
        public String label = null;
        public ResultCallback callback = null;
        public SendMode mode = SendMode.Count;
        private long count = 0;
        private long timeout = 0;
        private long lastSentTime = 0;

        public GpsPacket(@NonNull SendMode mode, Object tag) {
            this.mode = mode;
            this.tag = tag;
        }

        /**
         * limit becomes the count in Count mode and the timeout in milliseconds in Times mode.
         * delay is the interval after each send.
         */
        public void configure(long limit, long delay, String desc, @NonNull byte[] payload,
                              ResultCallback cb) {
            switch (mode) {
                case Count: count = limit; break;
                case Times: timeout = limit; break;
                default: break;
            }
            interval = delay;
            label = desc;
            data = payload;
            callback = cb;
        }
    }


    /**
     * Polls every 2 ms. While connected with the fragment view ready, it refreshes the resolution
     * views on the UI thread at most once per 500 ms.
     */
    public class PollThread extends Thread {
        public boolean stopRequested = false;

        @Override
        public void run() {
            long lastUpdate = 0;
            while (!stopRequested) {
                try {
                    sleep(2);
                } catch (InterruptedException e) {
                    break;
                }

                long now = System.currentTimeMillis();
                boolean onlineState = getAppConfig(ActGpsCtrl.this) != null && getAppConfig(ActGpsCtrl.this).isReady();
                if (onlineState && now - lastUpdate > 500 && getFragment(ActGpsCtrl.this) != null
                        && getFragment(ActGpsCtrl.this).isViewReady()) {
                    if (getSettingView(ActGpsCtrl.this) != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getSettingView(ActGpsCtrl.this).updateResolutionViews(
                                        getAppConfig(ActGpsCtrl.this).isSupported()
                                                && getAppConfig(ActGpsCtrl.this).isLive(), true);
                            }
                        });
                    }
                    lastUpdate = now;
                }
            }
        }
    }

    /**
     * takeoffTipPending starts true so the first takeoff-ready report can show its tip.
     * calibrationDone starts true until a report says otherwise.
     */
    private boolean holdingCmd = false, measuring = false, ready2 = false, takeoffTipPending = true,
            exitModePending = false, statusReceived = false, ptzCheckEnabled = false, calibrationDone = true;

    public static void setHoldingCmd(ActGpsCtrl ctrl, boolean b) { ctrl.holdingCmd = b; }
    public static boolean isMeasuring(ActGpsCtrl ctrl) { return ctrl.measuring; }
    public static void setMeasuring(ActGpsCtrl ctrl, boolean b) { ctrl.measuring = b; }
    public static boolean isReady2(ActGpsCtrl ctrl) { return ctrl.ready2; }
    public static void setReady2(ActGpsCtrl ctrl, boolean b) { ctrl.ready2 = b; }
    public static boolean isTakeoffTipPending(ActGpsCtrl ctrl) { return ctrl.takeoffTipPending; }
    public static void setTakeoffTipPending(ActGpsCtrl ctrl, boolean b) { ctrl.takeoffTipPending = b; }
    public static boolean isExitModePending(ActGpsCtrl ctrl) { return ctrl.exitModePending; }
    public static void setExitModePending(ActGpsCtrl ctrl, boolean b) { ctrl.exitModePending = b; }
    public static void setStatusReceived(ActGpsCtrl ctrl, boolean b) { ctrl.statusReceived = b; }
    public static void setPtzCheckEnabled(ActGpsCtrl ctrl, boolean b) { ctrl.ptzCheckEnabled = b; }
    public static void setCalibrationDone(ActGpsCtrl ctrl, boolean b) { ctrl.calibrationDone = b; }
    /**
     * Writes gpsOk, the phone-location validity flag.
     */
    public static void setTaskRunning(ActGpsCtrl ctrl, boolean b) { ctrl.gpsOk = b; }
    public static int getCheckedItem(ActGpsCtrl ctrl) { return ctrl.checkedItem; }
    public static void setCheckedItem(ActGpsCtrl ctrl, int v) { ctrl.checkedItem = v; }
    public static void setCruiseIndex(ActGpsCtrl ctrl, int v) { ctrl.cruiseIndex = v; }
    public static lxBtn getDownBtn(ActGpsCtrl ctrl) { return ctrl.downBtn; }
    public static lxBtn getBackBtn2(ActGpsCtrl ctrl) { return ctrl.backBtn2; }

    /** Leaves the tracking modes: app control off and the mode selector closed. */
    public static void resetTrackingState(ActGpsCtrl ctrl) {
        // followMode is cleared before setLockBtnVisibility so the lock and lamp read the new
        // value. exitCurrentMode then collapses the map buttons and ends cruise in mode 6.
        setFollowMode(ctrl, false);
        ctrl.setLockBtnVisibility(false);
        ctrl.exitCurrentMode();
    }

    /** The drone answered the waypoint upload: the confirm or resubmit dialog follows. */
    public static void handleCruiseToggle(ActGpsCtrl ctrl, boolean ok) {
        // The loading view from the upload is hidden first. ok true offers cruise and false offers
        // a resubmit.
        ctrl.getLoadView().hide();
        ctrl.showCruiseDialog(ok);
    }

    public static void updateFlightButtons(ActGpsCtrl ctrl) {
        // Runs updateModePanel.
        ctrl.updateModePanel();
    }
}

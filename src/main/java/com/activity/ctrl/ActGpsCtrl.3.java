package com.activity.ctrl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.ixviVan.lxGesture;
import com.briviLio.lxAVPlayer;
import com.briviLio.lxEglView;
import com.almeDor.lxBtn;
import com.almeDor.lxLoadView;
import com.velneRia.lxCalibrationView;
import com.velneRia.lxConfirmView;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import com.velneRia.lxSubmitView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import unnamed.Backend;
import unnamed.ConfigStore;
import unnamed.DroneCommandCodec;
import unnamed.GpsMonitor;
import unnamed.LxUtil;
import unnamed.OsmMapManager;
import unnamed.SettingDefs;
import unnamed.StatusMonitor;
import unnamed.ViewLayout;
import unnamed.Waypoints;

public class ActGpsCtrl extends ActBasic implements
        com.velneRia.lxPtzHTimView.ActionListener,
        com.velneRia.Callback,
        View.OnClickListener,
        com.velneRia.Callback,
        com.velneRia.lxSettingViewOld.SettingListener,
        FrgmGpsCtrl.Listener,
        lxEglView.GestureCbk,
        lxEglView.SnapshotCbk,
        StatusMonitor.StateListener,
        Backend.StateListener,
        Backend.BackendListener,
        Backend.FrameListener,
        Backend.DeviceListener,
        Backend.ErrorListener,
        GpsMonitor.DataListener {

    private static final String TAG = "ActGpsCtrl";
    public static final String MIRROR_STATE_KEY = "eMirrorStateKey";
    public static final boolean DEBUG = false;
    private static int counter = 0;
    private static final int MAX_COUNT = 100;
    private static final boolean VERBOSE = false;
    /**
     * Minimum hits anywhere in boxIds.
     */
    private static final int MIN_POINT_HITS = 2;
    /**
     * Minimum trailing consecutive hits, used only under the new protocol.
     */
    private static final int MIN_RUN_HITS = 2;
    /**
     * The pattern produces 17 digits, from year down to milliseconds.
     */
    public static SimpleDateFormat format =
            new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);

    private lxBtn actionBtn;
    private boolean isActive = true;
    private boolean autoRefresh = true;
    private Backend deviceLink = Backend.getInstance();
    private final DroneCommandCodec cmdHelper = new DroneCommandCodec();
    private ConfigStore configStore = ConfigStore.getInstance();
    private ViewGroup topContainer = null;
    private ViewGroup containerB = null;
    private ViewGroup bottomContainer = null;
    private OsmMapManager mapManager = OsmMapManager.getInstance();
    private TextView flightInfoText = null;
    private FrameLayout hintFrame = null;

    private lxSettingView settingView = null;
    private lxSettingViewOld settingViewOld = null;

    private lxFlySetView flySetView = null;

    private lxAVPlayer avPlayer = null;
    private boolean isFirstFrame = true;
    private FrgmGpsCtrl gpsFragment = null;

    private String distText = "N/A";
    private String heightText = "N/A";
    private String lastLng = "N/A";

    private final boolean configFlag;
    private SettingDefs.Page settingPage;
    private lxAVPlayer.Ste playerState;
    private lxGesture gesture;

    private int checkedItem;
    private int[] boxIds;

    private boolean isWaiting;
    private boolean isReady;
    private boolean isTracking;
    private long lastUpdateTime;
    private boolean isPaused;
    private PopupWindow calibPopup;
    private PopupWindow confirmPopup;
    private PopupWindow confirmPopup2;
    private boolean isCruising;
    private DataThread sendThread;
    private int selectedMode;
    private DroneCommandCodec.CruiseState cruiseState;

    public interface ResultCallback {
        void onCommand(GpsPacket packet);
    }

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

    public enum TrackMode {
        Close,
        Point,
        Track
    }

    /**
     * enabled shows the confirm slider for entering cruise. Otherwise lastUpdateTime is cleared
     * and the resubmit window is shown.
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
                        public void onResult(lxConfirmView view, int result) {
                            ActGpsCtrl.getPopup(ActGpsCtrl.this).dismiss();
                            // Any nonzero result counts as confirmation. Only then is SetCruise
                            // sent, with 5 as the count argument and a toast on timeout.
                            if (result != 0) {
                                String msg = "onlxConfirmViewCbk: \u6a21\u5f0f " + TrackMode.Point;
                                ActGpsCtrl ctrl = ActGpsCtrl.this;
                                ActGpsCtrl.sendCommandWithCallback(ctrl, "\u8fdb\u5165\u5de1\u822a\u6a21\u5f0f", 5,
                                        DroneCommandCodec.Command.SetCruise,
                                        ActGpsCtrl.getCmdHelper(ctrl).encodeSetCruise(ActGpsCtrl.getCruiseState(ActGpsCtrl.this)),
                                        new ResultCallback() {
                                            @Override
                                            public void onCommand(GpsPacket packet) {
                                                Activity activity = ActGpsCtrl.this;
                                                LxUtil.showToast(activity, activity.getString(com.xdrone.app.R.string.ShowMsg_Timeout));
                                            }
                                        });
                                ActGpsCtrl ctrl1 = ActGpsCtrl.this;
                                // A confirmation moves the stored timestamp 2000 forward. A cancel
                                // clears it to 0 instead.
                                ActGpsCtrl.setTimestamp(ctrl1, ActGpsCtrl.getTimestamp(ctrl1) + 2000L);
                            } else {
                                ActGpsCtrl.setTimestamp(ActGpsCtrl.this, 0L);
                            }
                            // Cleared whether the dialog was confirmed or cancelled.
                            ActGpsCtrl.setReady2(ActGpsCtrl.this, false);
                            String msg = "onlxConfirmViewCbk: \u8fdb\u5165\u5de1\u822a\u6a21\u5f0f \u786e\u8ba4\u6846\u5173\u95ed"
                                    + ActGpsCtrl.isReady2(ActGpsCtrl.this);
                        }
                    });
        } else {
            lastUpdateTime = 0L;
            showSubmitAgainWindow(new com.velneRia.lxSubmitView.SubmitCallback() {
                @Override
                public void onResult(lxSubmitView view, int result) {
                    ActGpsCtrl.getPopup(ActGpsCtrl.this).dismiss();
                    // Only result 1 submits the points. Any other result just closes the window.
                    if (result == 1) {
                        ActGpsCtrl.relaySubmitCruisePoints(ActGpsCtrl.this);
                    }
                }
            });
        }
    }

    /**
     * These static setters return the value they store, so a call can sit inside an expression.
     */
    public static boolean setNavEnabled(ActGpsCtrl ctrl, boolean b) {
        ctrl.autoRefresh = b;
        return b;
    }

    public static int setSelectedMode(ActGpsCtrl ctrl, int mode) {
        ctrl.selectedMode = mode;
        return mode;
    }

    private void submitCruisePoints() {
        // If the precondition fails, nothing is sent and no load view is shown.
        if (!checkGpsPrecondition()) {
            return;
        }
        int total = mapManager.forEachBatch(5, new OsmMapManager.BatchCallback() {
            @Override
            public void onBatch(int index, int count, Waypoints.Point... points) {
                // index / 3 gives three consecutive callbacks the same encoded batch number:
                // indexes 0–2 encode 0 and 3–5 encode 1. The longer 1000 ms interval applies once
                // index + 3 reaches count.
                ActGpsCtrl ctrl = ActGpsCtrl.this;
                // the last batches get a longer send interval
                ActGpsCtrl.sendLongCommand(ctrl, "\u63d0\u4ea4\u5de1\u822a\u6570\u636e", index + 3 >= count ? 1000L : 350L, 1,
                        DroneCommandCodec.Command.UpCruise,
                        ActGpsCtrl.getCmdHelper(ctrl).encodeCruiseBatch(index / 3, count, ActGpsCtrl.getCruiseState(ActGpsCtrl.this), points));
            }
        });
        // The wait covers one packet time per group of three plus a 5000 margin. For total 7,
        // batches is 7 / 3 + 1 = 3. The +1 also adds a group when total divides evenly, so 6 gives
        // 3.
        int packetTime = GpsPacket.defaultCount * GpsPacket.defaultInterval;
        int batches = total / 3 + 1;
        lastUpdateTime = packetTime * batches + 5000;
        // This timeout repeats the lastUpdateTime expression, so change both together.
        getLoadView().show(getString(com.xdrone.app.R.string.ShowMsg_Setting),
                GpsPacket.defaultCount * GpsPacket.defaultInterval * batches + 5000, new lxLoadView.TimeoutListener() {
            @Override
            public void onTimeout(lxLoadView view) {
                view.hide();
                Activity activity = ActGpsCtrl.this;
                LxUtil.showToast(activity, activity.getString(com.xdrone.app.R.string.ShowMsg_Timeout));
            }
        });
    }

    public static PopupWindow getSubmitPopup(ActGpsCtrl ctrl) {
        return ctrl.confirmPopup2;
    }

    public static boolean setPanelVisible(ActGpsCtrl ctrl, boolean b) {
        ctrl.isFirstFrame = b;
        return b;
    }

    /**
     * The player is stopped before it is released. The field is then nulled, so a second call does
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

    private void startPlayer() {
        avPlayer = new lxAVPlayer(this);
        avPlayer.Interface = new lxAVPlayer.AVPlayerInterface() {
            @Override
            public void lgAVPlayerSateCallback(lxAVPlayer player, lxAVPlayer.Ste state) {
                String msg = "lgAVPlayerSateCallback: State " + state;
            }

            @Override
            public void lgAVPlayerStreamCallback(lxAVPlayer player, long timestamp, byte[] data, int format, int width, int height) {
                String msg = "lgAVPlayerStreamCallback: AvPly " + width + " " + height;
                // Format 0 is a compressed image decoded by BitmapFactory. Formats 1 and 2 pass
                // raw bytes with their size. Other formats set nothing but still request a render.
                if (format == 0) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                    getGlView(ActGpsCtrl.this).set(bmp);
                } else if (format == 1) {
                    getGlView(ActGpsCtrl.this).set(data, width, height, 1);
                } else if (format == 2) {
                    getGlView(ActGpsCtrl.this).set(data, width, height, 2);
                }
                getGlView(ActGpsCtrl.this).requestRender();
            }

            @Override
            public void lgAVPlayerTailDataCbk(lxAVPlayer player, byte[] data) {
            }
        };
        String path = null;
        // getExternalFilesDir returns null when shared storage is unavailable.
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
     * This only ever hides the setting views. It does so when there is no fragment, its menu is
     * open, or the link is down. Showing them happens elsewhere.
     */
    private void updateSettingVisibility() {
        FrgmGpsCtrl fragment = gpsFragment;
        boolean enabled = fragment != null && !fragment.isMenuOpen() && deviceLink.isConnected();
        if (!enabled) {
            settingView.setVisibility(View.GONE);
            settingViewOld.setVisibility(View.GONE);
        }
        FrgmGpsCtrl fragment1 = gpsFragment;
        if (fragment1 != null) {
            fragment1.setSettingsEnabled(enabled);
            // GPS controls count as usable when the link reports GPS either ready or locked.
            gpsFragment.setGpsEnabled(deviceLink.isGpsReady() || deviceLink.isGpsLocked());
        }
    }

    public static void relayUpdateModePanel(ActGpsCtrl ctrl) {
        ctrl.updateModePanel();
    }

    public static boolean setCruising(ActGpsCtrl ctrl, boolean cruising) {
        ctrl.isCruising = cruising;
        return cruising;
    }

    public static void relaySyncFragmentState(ActGpsCtrl ctrl) {
        ctrl.syncFragmentState();
    }

    public static DroneCommandCodec.StatusListener getTurnBackCallback(ActGpsCtrl ctrl) {
        return ctrl.turnBackCallback;
    }

    /**
     * x is scaled by w, so x is measured in label widths. As ARGB, -1 is 0xFFFFFFFF, -10066330 is
     * 0xFF666666 and -13421773 is 0xFF333333.
     */
    private void styleInfoLabel(TextView view, float x, float y, float w, float h) {
        LxUtil.setTextColors(this, view, -1, -10066330);
        ViewLayout.placeView(x * w, y, w, h, view);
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
     * Locale.ENGLISH keeps a dot as the decimal separator. Distance and height are rounded to
     * whole units, speed keeps one decimal, and voltage keeps two.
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
     * A null or empty argument keeps the previous text, which starts as N/A.
     */
    private void updateDisplayTexts(String dist, String height, String speed, String voltage) {
        if (!TextUtils.isEmpty(dist)) {
            distText = dist;
        }
        if (!TextUtils.isEmpty(height)) {
            heightText = height;
        }
        // %-7s pads each value to 7 characters. With "12m" and "5m" the text is "D 12m     H 5m
        // ", so "H " starts at index 10.
        String text = String.format(Locale.ENGLISH, "D %-7s H %-7s", distText, heightText);
        Spannable spannable = new SpannableStringBuilder(text);
        // Flag 18 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE. Labels are drawn at 30 px and values at 50
        // px. The span bounds come from indexOf, so a value longer than 7 characters still splits
        // correctly.
        spannable.setSpan(new AbsoluteSizeSpan(30), 0, text.indexOf("D ") + 2, 18);
        spannable.setSpan(new AbsoluteSizeSpan(50), text.indexOf("D ") + 2, text.indexOf("H "), 18);
        spannable.setSpan(new AbsoluteSizeSpan(30), text.indexOf("H "), text.indexOf("H ") + 2, 18);
        spannable.setSpan(new AbsoluteSizeSpan(50), text.indexOf("H ") + 2, text.length(), 18);
        flightInfoText.setText(spannable);
    }

    public static boolean setActive(ActGpsCtrl ctrl, boolean active) {
        ctrl.isActive = active;
        return active;
    }

    /**
     * Hits may be anywhere in boxIds. Math.max keeps the threshold at least 1 even if
     * MIN_POINT_HITS is lowered to 0.
     */
    private boolean hasSampleCount(int sampleIndex) {
        int result = 0;
        for (int i = 0; i < boxIds.length; ++i) {
            if (boxIds[i] == sampleIndex) {
                result += 1;
            }
        }
        deviceLink.isNewProtocol();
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
        // StyleSpan(1) is Typeface.BOLD. Only the label letters are bold, without their colons.
        spannable.setSpan(new StyleSpan(1), 0, text.indexOf("D:") + 1, 18);
        spannable.setSpan(new StyleSpan(1), text.indexOf("H:"), text.indexOf("H:") + 1, 18);
        spannable.setSpan(new StyleSpan(1), text.indexOf("H.S:"), text.indexOf("H.S:") + 3, 18);
        flightInfoText.setText(spannable);
    }

    public static int nextCounter() {
        return counter++;
    }

    /**
     * Under the new protocol only the trailing unbroken run counts. For id 3, [1,3,3] gives 2 and
     * passes, while [3,3,1,3] gives 1 and fails. The old protocol counts hits anywhere.
     */
    private boolean hasSampleRun(int sampleIndex) {
        if (deviceLink.isNewProtocol()) {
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
            deviceLink.isNewProtocol();
            if (result < Math.max(MIN_POINT_HITS, 1)) {
                return false;
            }
        }
        return true;
    }

    private void showCalibrationPopup(int mode, String s1, String s2, com.velneRia.lxCalibrationView.CloseListener listener) {
        // No popup is shown without the anchor container.
        if (bottomContainer == null) {
            return;
        }
        FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(com.xdrone.app.R.layout.lx_confirm_window, null);
        lxCalibrationView view = new lxCalibrationView(this);
        layout.addView(view);
        view.setContentAndListener(mode, s1, s2, listener);
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        float w = metrics.widthPixels;
        float h = metrics.heightPixels;
        // Half the screen height at a 2:1 ratio. For a 1920x1080 screen that is 540 by 1080.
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
        // The y offset lifts the popup by a full screen height, then lowers it by half the spare
        // height. For 1920x1080 that gives x = 420 and y = -810.
        calibPopup.showAsDropDown(bottomContainer, (int) (w - wW) / 2, (int) (-h + (h - wH) / 2.0f));
    }

    public static void relayEnqueueFrame(ActGpsCtrl ctrl, String label, Object param, byte[] data) {
        ctrl.enqueueFrameNoCallback(label, param, data);
    }

    private boolean hasEnoughSamples(int sampleIndex) {
        int result = 0;
        for (int i = 0; i < boxIds.length; ++i) {
            if (boxIds[i] == sampleIndex) {
                result += 1;
            }
        }
        // Sample 2 needs just one hit. Every other id needs MIN_POINT_HITS.
        if (sampleIndex == 2) {
            return result >= 1;
        } else {
            deviceLink.isNewProtocol();
            int maxThreshold = Math.max(MIN_POINT_HITS, 1);
            return result >= maxThreshold;
        }
    }

    private void showConfirmPopup(int icon, String tip1, String tip2, String slider, String leftText, String rightText,
                                  int smallIcon, com.velneRia.lxConfirmView.ConfirmCallback callback) {
        FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(com.xdrone.app.R.layout.lx_confirm_window, null);
        lxConfirmView view = new lxConfirmView(this);
        layout.addView(view);
        view.setContent(icon, tip1, tip2, slider, leftText, rightText, smallIcon);
        view.setCallback(callback);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float w = metrics.widthPixels;
        float h = metrics.heightPixels;
        // Height is capped at 600 and width follows a 1000:640 ratio. At h = 1080 the popup is 600
        // by 937. At h = 720 it is 432 by 675.
        float wH = Math.min(0.6f * h, 600.0f);
        float wW = 1000.0f * wH / 640.0f;
        LxUtil.setFrameLayoutMargins(0.0f, 0.0f, wW, wH, view);
        confirmPopup = new PopupWindow(layout, (int) wW, (int) wH);
        confirmPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        confirmPopup.setFocusable(true);
        confirmPopup.setOutsideTouchable(true);
        confirmPopup.update();
        // Closing the popup by any path clears the ready flag. It also refreshes state when a
        // snapshot is in progress.
        confirmPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (ActGpsCtrl.isReady2(ActGpsCtrl.this)) {
                    ActGpsCtrl.setReady2(ActGpsCtrl.this, false);
                }
                if (ActGpsCtrl.isSnapping(ActGpsCtrl.this)) {
                    ActGpsCtrl.refreshState(ActGpsCtrl.this);
                }
            }
        });
        confirmPopup.showAsDropDown(topContainer, (int) (w - wW) / 2, (int) (-h + (h - wH) / 2.0f));
    }

    public static void relayUpdateStatusViews(ActGpsCtrl ctrl) {
        ctrl.updateStatusViews();
    }

    /**
     * After a reset every slot holds 0, so a check for id 0 matches all of them.
     */
    private void resetSamples() {
        checkedItem = 0;
        for (int i = 0; i < boxIds.length; ++i) {
            boxIds[i] = 0;
        }
    }

}

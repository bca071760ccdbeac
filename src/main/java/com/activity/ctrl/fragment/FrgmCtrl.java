/*
 * Runs an on-screen flight control panel for a drone: bindMainView builds the buttons, sliders,
 * trim bars and text views; onMetricsChanged sizes and places them; buildControlData reads their
 * state into one DroneController and returns its encoded bytes. Device state flows back through
 * onStateChanged, which the controller reaches only between onResume and onPause, and which syncs
 * buttons, persists nothing but trims, and counts flight time and flights. A RefreshThread started
 * in onCreate ticks every 25 ms, expiring short-lived tags, inputs and selections and refreshing
 * the recording-time badge on the UI thread. View fields are dereferenced almost everywhere, so
 * bindMainView must run before layout, packet building or state handling.
 */
package com.activity.ctrl.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activity.album.ActAlbum;
import com.activity.basic.ActBasic;
import com.activity.basic.FrgmBasic;
import com.almeDor.lxHraeSlider;
import com.almeDor.lxImg;
import com.almeDor.lxPathView;
import com.almeDor.lxPromitView;
import com.almeDor.lxStopTimsView;
import com.almeDor.lxTrimSlider;
import com.xdrone.app.R;

import java.util.Locale;

import unnamed.ApiClient;
import unnamed.Backends;
import unnamed.BitmapSpan;
import unnamed.DroneController;
import unnamed.Logger;
import unnamed.LxUtil;
import unnamed.Prefs;
import unnamed.ViewFactory;

/**
 * Acts as the listener for its own views: clicks, the path view's point moves, both stick sliders
 * and both trim bars, plus the controller's state reports. The host talks back through
 * ctrlCallback.
 */
public class FrgmCtrl extends FrgmBasic
        implements View.OnClickListener, DroneController.StateListener, com.almeDor.lxPathView.OnPointMovedListener, lxHraeSlider.OnSliderListener, com.almeDor.lxTrimSlider.OnValueChangeListener {
    /**
     * Countdown length handed to stopView.show on touch down; the stop button is selected only
     * from that countdown's onTimeout.
     */
    public static final int STOP_HOLD_MS = 500;
    /**
     * Prefs key for the speed button's tag, written after each speed click and read back as an
     * Integer with default 0 in bindMainView.
     */
    public static final String CTRL_SPEED_KEY = "eCtrlSpeedKey";
    /**
     * Divisor that turns seek bar progress into a 0..1 rate and multiplier for the reverse in
     * setTrimProgress; for example progress 90 gives 0.9.
     */
    public static final int DEFAULT_SEEK_MAX = 100;
    public static final int DEFAULT_ZERO = 0;
    private static final String TAG6 = "FrgmCtrl";

    /**
     * Prefs key for the slider mode as normalized by setSliderMode, so only 1 or 2 is ever written
     * here.
     */
    public static final String CTRL_MODE_KEY = "eCtrlModeKey";
    /**
     * Trim keys hold float trim positions, written on every trim change and reset to the
     * controller's trim midpoint when the flight mode changes to 1.
     */
    public static final String TRIM_ELEV_KEY = "eTrimElevKey";
    public static final String TRIM_AILE_KEY = "eTrimAileKey";
    /**
     * Host hook; each use in this class null-checks it, so the panel still runs without a host,
     * falling back to defaults such as seek rates of 0.99 and 0.9.
     */
    public CtrlCallback ctrlCallback = null;
    //操作类接口
    private DroneController flyCtrl = new DroneController(255f, 63f, 32f, 2);
    private FrameLayout bottomLayout = null;
    private lxImg returnBtn = null;
    private lxImg oneHandBtn = null;
    private lxImg speedBtn = null;
    private lxImg gyroCheckBtn = null;
    private lxImg udrlSwitchBtn = null;
    private lxImg lockBtn = null;
    private lxImg gyroCtrlBtn = null;
    private lxImg stopBtn = null;
    private lxImg mirrorBtn = null;
    private lxImg vr3dBtn = null;
    private lxImg moreBtn = null;
    private FrameLayout bottomLayer = null;
    private FrameLayout sliderLayer = null;
    private lxPathView pathView = null;
    private lxHraeSlider leftSlider = null;
    private lxHraeSlider rightSlider = null;
    private lxTrimSlider elevTrim = null;
    private lxTrimSlider aileTrim = null;
    private lxImg speakerBtn = null;
    private lxImg rollBtn = null;
    private lxImg trimBtn = null;
    private lxImg pathBtn = null;
    private lxImg gestureBtn = null;
    private lxImg udrlModeBtn = null;
    private lxImg takeLandBtn = null;
    private lxImg photoBtn = null;
    private lxImg recordBtn = null;
    private lxImg albumBtn = null;
    private TextView stopCountText = null;
    private TextView lowTipText = null;
    private TextView timeText = null;
    private TextView specialTipText = null;
    private lxStopTimsView stopView = null;
    private SeekBar leftSeekBar = null;
    private SeekBar rightSeekBar = null;
    /**
     * Only the end of a drag does work: it reports both bars' rates together, not just the bar
     * that moved, so the host receives a consistent pair.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            String progressLog = "onProgress Changed: " + progress;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            String stopLog = "onStop TrackingTouch: " + seekBar.getProgress();
            if (ctrlCallback != null) {
                ctrlCallback.onSeekRates(leftSeekBar.getProgress() / (float) DEFAULT_SEEK_MAX, rightSeekBar.getProgress() / (float) DEFAULT_SEEK_MAX);
            }
        }
    };
    /**
     * Layout metrics stored by onMetricsChanged and read by layoutIcons and updateTimeText; they
     * stay 0 until the first metrics pass.
     */
    private float margin = 0f;
    private float iconSize = 0f;
    private float sliderSize = 0f;
    private float timeTextSize = 0f;
    private float bottomGap = 0f;
    /**
     * Flipped on each updateTimeText call; the refresh thread calls that at most every 500 ms, so
     * the badge background alternates at about that rate while it has text.
     */
    private boolean blinkOn = false;
    /**
     * setSliderMode stores only 1 or 2 here; the slider getters below also route 3 and 4 and send
     * anything else to their default branch.
     */
    private int sliderMode = 2;
    /**
     * Offset added to the sliders in buildControlData, each axis within [-0.26, 0.26]; resetStick
     * zeroes it whenever path mode or the mode switch changes.
     */
    private final PointF stickPoint = new PointF(0, 0);
    /**
     * Direction codes for a roll: opposite directions are negatives of each other, and the chosen
     * code is copied unchanged into flyCtrl.lockDir.
     */
    private final static int DIR_NONE = 0;
    private final static int DIR_LEFT = 1;
    private final static int DIR_RIGHT = -1;
    private final static int DIR_UP = 2;
    private final static int DIR_DOWN = -2;
    /**
     * DIR_NONE means no roll direction chosen yet; onSliderChanged picks one only while this is
     * DIR_NONE, and the refresh thread clears it when it deselects the roll button.
     */
    private int lockDir = DIR_NONE;
    /**
     * Copy of the previous state report, so onStateChanged acts only on fields that changed; the
     * first report is compared against a default-constructed state.
     */
    private final DroneController.FlyState lastFlyInfo = new DroneController.FlyState();
    /**
     * Time of the previous state report, used only for the interval printed in the log.
     */
    private long lastDataTime = 0;
    /**
     * Flight accounting state for onStateChanged: lastFlyTime marks the previous in-flight report,
     * lastNotifyTime the start of the current count window, and notifyEnabled whether this session
     * can still add one flight.
     */
    private long lastFlyTime = 0;
    private long lastNotifyTime = 0;
    private boolean notifyEnabled = true;
    /**
     * Last accepted photo click, for the 1000 ms debounce in onClick.
     */
    private long lastPhotoTime = 0;
    /**
     * Order matters: the icon at index i replaces the marker built from i + 1 in showGestureTip.
     */
    private final int[] gestureIcons = new int[]{R.mipmap.gesture_yes, R.mipmap.gesture_zhang};

    // Replaces the "*1", "*2" markers in the tip text with gesture icons
    private void showGestureTip(TextView target) {
        String tipText = getString(R.string.openGestureTipText);
        SpannableString explainTip = new SpannableString(tipText);
        String tipLog = "onSetExplainTip: " + tipText;
        for (int i = 0; i < gestureIcons.length; i++) {
            int gestureIndex = i + 1;
            // The marker is "*" plus a single digit here, so each span covers two characters; a
            // marker found at index 10 is spanned from 10 to 12.
            String iconMark = String.format(Locale.ENGLISH, "*%d", gestureIndex);
            int iconStart = tipText.indexOf(iconMark);
            String markLog = "onSetModeTip: " + iconStart;
            // Only the first occurrence of each marker is replaced, because indexOf returns the
            // earliest match.
            explainTip.setSpan(new BitmapSpan(activity, gestureIcons[i]), iconStart, iconStart + iconMark.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        target.setText(explainTip);
    }

    /**
     * Any SDK type other than Mjx gives layoutIcons a slot for the roll button; Mjx removes it and
     * moves the later icons up.
     */
    public void onFlyModeChange(Backends.SdkType sdkType) {
        boolean paperSearch = sdkType != Backends.SdkType.Mjx;
        layoutIcons(paperSearch);
    }

    /**
     * Keeps the button's selection and both trim bars' visibility in step; hidden trims still feed
     * their values into buildControlData.
     */
    private void setTrimPanel(boolean enabled) {
        trimBtn.setSel(enabled);
        aileTrim.setVisibility(enabled ? View.VISIBLE : View.GONE);
        elevTrim.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Selected means mode 2, unselected mode 1; the value setSliderMode returns is what gets
     * persisted, so bindMainView restores the same slider backgrounds.
     */
    private void setUdrlModeSel(boolean enabled) {
        udrlModeBtn.setSel(enabled);
        int sliderModeValue = enabled ? 2 : 1;
        sliderModeValue = setSliderMode(sliderModeValue);
        Prefs.put(activity, CTRL_MODE_KEY, sliderModeValue);
        String modeLog = "onUdrlModeBtn: " + sliderModeValue + "  " + enabled;
    }

    /**
     * Returns the two seek bars' progress as fractions, x from the left bar and y from the right;
     * stickPoint is not read here.
     */
    public PointF getStickPoint() {
        return new PointF(leftSeekBar.getProgress() / (float) DEFAULT_SEEK_MAX, rightSeekBar.getProgress() / (float) DEFAULT_SEEK_MAX);
    }

    /**
     * Persists the slider's own getValue rather than the value argument; sliders other than the
     * two trims are ignored.
     */
    @Override
    public void onValueChanged(lxTrimSlider slider, float value) {
        if (slider == aileTrim) {
            Prefs.put(activity, TRIM_AILE_KEY, slider.getValue());
        } else if (slider == elevTrim) {
            Prefs.put(activity, TRIM_ELEV_KEY, slider.getValue());
        }
    }

    /**
     * Tag 1 asks for takeoff and 2 for landing in buildControlData; the refresh thread puts the
     * tag back to 0 after more than 1000 ms, so each request is a short pulse.
     */
    public void setTakeLandState(boolean takeoff) {
        takeLandBtn.tag = takeoff ? 1 : 2;
    }

    /**
     * Polling thread over the fragment's fields; being an inner class it reaches them through the
     * static accessors and posts view changes to the UI thread.
     */
    public class RefreshThread extends Thread {
        public RefreshThread(@NonNull Activity activity) {
            this.activity = activity;
        }

        private Activity activity = null;
        /**
         * Checked before each tick; stopRefreshThread sets it and also interrupts, which ends the
         * loop from inside sleep.
         */
        public boolean stopped = false;
        public long[] unusedTimes = {0};
        /**
         * One-element arrays so checkTimeout can update a timestamp in place; by the calls in run,
         * speakerShortTimes and speakerLongTimes time the roll button, rollTimes the gyro check
         * button and gyroCtrlTimes the stop button.
         */
        public long[] gyroCtrlTimes = {0};
        public long[] speakerShortTimes = {0};
        public long[] speakerLongTimes = {0};
        public long[] rollTimes = {0};
        /**
         * Timestamps for the tag and input expiries in run: mirrorTime serves takeLandBtn,
         * vr3dTime photoBtn, moreTime lockBtn, stopCountTime the roll input and pitchTime the
         * pitch input.
         */
        public long mirrorTime = 0;
        public long uiUpdateTime = 0;

        public long vr3dTime = 0;
        public long moreTime = 0;
        public long stopCountTime = 0;
        public long pitchTime = 0;

        private void resetButton(lxImg button) {
            if (button == null) {
                return;
            }
            // Clearing the direction here, on the polling thread, means the next packet already
            // carries no direction even before the UI thread deselects the button.
            if (button == getRollBtn(FrgmCtrl.this)) {
                setLockDir(FrgmCtrl.this, 0);
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    button.setSel(false);
                }
            });
        }

        // Deselects the button once it has stayed selected longer than the timeout
        private void checkTimeout(lxImg button, long[] timeArray, long timeout) {
            if (button == null || timeArray == null || timeArray == null) {
                return;
            }
            // While the button is unselected the timestamp follows the clock, so once selected it
            // freezes at the last unselected tick; selected at 1000 with a 1000 ms timeout, the
            // button resets on the first tick after 2000.
            long now = System.currentTimeMillis();
            if (button.getSel()) {
                if (now - timeArray[0] > timeout) {
                    resetButton(button);
                }
            } else {
                timeArray[0] = now;
            }
        }

        @Override
        public void run() {
            // Each pass sleeps 25 ms, so every expiry below fires within about one tick after its
            // limit.
            while (!stopped) {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    break;
                }
                // Skips ticks until the base class reports the views ready, since every accessor
                // below dereferences a view field.
                if (!isViewReady()) {
                    continue;
                }
                long now = System.currentTimeMillis();
                // The badge refresh runs at most once per 500 ms and only while the fragment still
                // has an activity.
                if (getActivity(FrgmCtrl.this) != null && now - uiUpdateTime > 500) {
                    uiUpdateTime = now;
                    getActivityRef(FrgmCtrl.this).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // -1 stands for no host, which the badge treats as no duration.
                            long duration = FrgmCtrl.this.ctrlCallback != null ? FrgmCtrl.this.ctrlCallback.getRecordTime() : -1L;
                            String timeStr = LxUtil.formatDuration(duration);
                            boolean hasSd = FrgmCtrl.this.ctrlCallback != null && FrgmCtrl.this.ctrlCallback.hasTfCard();
                            String sdText = hasSd ? "TF" : "";
                            // With a card and a positive duration the text is "TF", a dash and the
                            // formatted time; without a card it is only the formatted time, and
                            // the badge counts as having data whenever this string is non-empty.
                            String fullText = sdText + (duration > 0 && hasSd ? "-" : "") + timeStr;
                            applyTimeText(FrgmCtrl.this, !TextUtils.isEmpty(fullText), fullText);
                        }
                    });
                }
                // Same pulse pattern for the take/land, photo and lock tags: a nonzero tag is
                // reset to 0 once it has been set for more than 1000 ms, and while it is 0 the
                // timestamp follows the clock.
                if (getTakeLandBtn(FrgmCtrl.this).tag != 0) {
                    if (now - mirrorTime > 1000) {
                        getTakeLandBtn(FrgmCtrl.this).tag = 0;
                    }
                } else {
                    mirrorTime = now;
                }
                if (getPhotoBtn(FrgmCtrl.this).tag != 0) {
                    if (now - vr3dTime > 1000) {
                        getPhotoBtn(FrgmCtrl.this).tag = 0;
                    }
                } else {
                    vr3dTime = now;
                }
                if (getLockBtn(FrgmCtrl.this).tag != 0) {
                    if (now - moreTime > 1000) {
                        getLockBtn(FrgmCtrl.this).tag = 0;
                    }
                } else {
                    moreTime = now;
                }
                // Roll and pitch inputs from setRollValue and setPitchValue are held for 2000 ms
                // and then cleared, returning aileron and elevator to the sliders.
                if (getRollInput(FrgmCtrl.this) != 0) {
                    if (now - stopCountTime > 2000) {
                        setRollInput(FrgmCtrl.this, 0);
                    }
                } else {
                    stopCountTime = now;
                }
                if (getPitchInput(FrgmCtrl.this) != 0) {
                    if (now - pitchTime > 2000) {
                        setPitchInput(FrgmCtrl.this, 0);
                    }
                } else {
                    pitchTime = now;
                }
                // While a direction is chosen, the long timer is kept fresh so only the 500 ms
                // limit applies to the roll button; with no direction, the short timer is kept
                // fresh and the 3000 ms limit applies instead.
                if (getLockDir(FrgmCtrl.this) != 0) {
                    speakerLongTimes[0] = now;
                    checkTimeout(getRollBtn(FrgmCtrl.this), speakerShortTimes, 500);
                } else {
                    speakerShortTimes[0] = now;
                }

                checkTimeout(getRollBtn(FrgmCtrl.this), speakerLongTimes, 3000);
                // The gyro check and stop selections each last about 1000 ms, long enough to
                // appear in several packets before being cleared.
                checkTimeout(getGyroCheckBtn(FrgmCtrl.this), rollTimes, 1000);
                checkTimeout(getStopBtn(FrgmCtrl.this), gyroCtrlTimes, 1000);
            }
        }
    }

    /**
     * At most one polling thread exists; the field is nulled on stop so a later start creates a
     * new one.
     */
    private RefreshThread refreshThread = null;

    private void startRefreshThread() {
        if (refreshThread == null) {
            refreshThread = new RefreshThread(activity);
            refreshThread.start();
        }
    }

    private void stopRefreshThread() {
        if (refreshThread != null) {
            refreshThread.stopped = true;
            // The interrupt cuts the current 25 ms sleep short; the thread is not joined, so it
            // may finish its current pass after this returns.
            refreshThread.interrupt();
            refreshThread = null;
        }
    }

    public static lxImg getPhotoBtn(FrgmCtrl target) {
        return target.photoBtn;
    }

    public static lxImg getGestureBtn(FrgmCtrl target) {
        return target.gestureBtn;
    }

    public static lxImg getTakeLandBtn(FrgmCtrl target) {
        return target.takeLandBtn;
    }

    private void setRollSel(boolean sel) {
        rollBtn.setSel(sel);
    }

    /**
     * Counts rising edges of the stop flag seen by buildControlData and shows the count in
     * stopCountText, which bindMainView hides.
     */
    public int stopCount = 0;
    /**
     * -1 means no packet built yet, so the first packet sets the baseline without counting.
     */
    private int lastStopState = -1;

    /**
     * Recomputes enable states from the host's flying flag and the controller features, then
     * deselects the take/land button.
     */
    public void refreshUi() {
        updateLockBtn();
        updateLowTip();
        updateUdrlSwitch();
        updateModeBtn();
        updateRollBtn();
        takeLandBtn.setSel(false);
    }

    private void setGyroCheckSel(boolean sel) {
        gyroCheckBtn.setSel(sel);
    }

    private void setOneHandSel(boolean sel) {
        oneHandBtn.setSel(sel);
    }

    /**
     * The modulo wraps the level: if getSpeedCount returned 4, a click at tag 3 gives 4 % 4 = 0;
     * tags above 3 fall back to the first icon pair.
     */
    private void setSpeedLevel(int level) {
        speedBtn.tag = level % flyCtrl.getSpeedCount();
        int imgnor;
        int imgsel;
        switch (speedBtn.tag) {
            case 1:
                imgnor = R.mipmap.ctrl_speed2_nor;
                imgsel = R.mipmap.ctrl_speed2_sel;
                break;
            case 2:
                imgnor = R.mipmap.ctrl_speed3_nor;
                imgsel = R.mipmap.ctrl_speed3_sel;
                break;
            case 3:
                imgnor = R.mipmap.ctrl_speed4_nor;
                imgsel = R.mipmap.ctrl_speed4_sel;
                break;
            case 0:
            default:
                imgnor = R.mipmap.ctrl_speed1_nor;
                imgsel = R.mipmap.ctrl_speed1_sel;
                break;
        }
        speedBtn.setImages(false, imgnor, imgsel);
    }

    private void resetStick() {
        pathView.reset();
        stickPoint.x = 0;
        stickPoint.y = 0;
    }

    /**
     * The host is notified on every call, including calls that only force gyro control off, as
     * setMode15Sel and the speaker and path clicks do.
     */
    private void setGyroCtrlSel(boolean sel) {
        gyroCtrlBtn.setSel(sel);
        updateModeBtn();
        lxHraeSlider secondarySlider = getSecondarySlider();
        secondarySlider.gyroMode = sel;
        secondarySlider.updateMode();
        if (ctrlCallback != null) {
            ctrlCallback.onGyroCtrl(sel);
        }
    }

    /**
     * The roll button also needs a non-Mjx backend, matching the slot layoutIcons reserves for it.
     */
    private void setMoreVisible(boolean sel) {
        boolean supportsWidgets = Backends.isNotMjxType(activity);
        moreBtn.setSel(sel);
        speakerBtn.setVisibility(sel ? View.VISIBLE : View.GONE);
        rollBtn.setVisibility(sel && supportsWidgets ? View.VISIBLE : View.GONE);
        trimBtn.setVisibility(sel ? View.VISIBLE : View.GONE);
        pathBtn.setVisibility(sel ? View.VISIBLE : View.GONE);
        gestureBtn.setVisibility(sel ? View.VISIBLE : View.GONE);
        udrlModeBtn.setVisibility(sel ? View.VISIBLE : View.GONE);
    }

    /**
     * The switch selection must be set before updateLockBtn and updateRollBtn, which read it;
     * turning the switch off also forces gyro control off and hides the whole slider layer.
     */
    private void setMode15Sel(boolean sel) {
        udrlSwitchBtn.setSel(sel);
        trimBtn.setEnable(sel);
        rollBtn.setEnable(sel);
        pathBtn.setEnable(sel);
        gyroCtrlBtn.setEnable(sel);
        oneHandBtn.setEnable(sel);
        takeLandBtn.setEnable(sel);
        speakerBtn.setEnable(sel);
        speedBtn.setEnable(sel);
        updateLockBtn();
        updateRollBtn();
        setGyroCtrlSel(false);
        updateModeBtn();
        resetStick();
        sliderLayer.setVisibility(sel ? View.VISIBLE : View.GONE);
    }

    private void setVr3dSel(boolean sel) {
        vr3dBtn.setSel(sel);
        if (ctrlCallback != null) {
            ctrlCallback.onVr3d(sel);
        }
    }

    /**
     * The mode button works only with the controller feature present, the switch on, and neither
     * gyro control nor path mode active.
     */
    private void updateModeBtn() {
        boolean enabled = flyCtrl.features.hasUdrlMode() && udrlSwitchBtn.getSel()
                && !gyroCtrlBtn.getSel() && !pathBtn.getSel();
        udrlModeBtn.setEnable(enabled);
    }

    /**
     * Static bridge so the polling thread's posted runnable can reach the private badge update.
     */
    public static void applyTimeText(FrgmCtrl target, boolean hasData, String text) {
        target.updateTimeText(hasData, text);
    }

    // Blinks the time badge while data is shown
    private void updateTimeText(boolean hasData, String text) {
        if (timeText == null) {
            return;
        }
        // Toggling first and forcing off without data means a badge that loses its text restarts
        // from the second color when text returns.
        blinkOn = !blinkOn;
        if (!hasData) {
            blinkOn = false;
        }
        timeText.setText(!hasData ? "" : text);
        // With no data both colors are 0, leaving the badge transparent and empty.
        int timeColor = hasData ? (blinkOn ? 0xffff6666 : 0x80333333) : 0;
        int timeTextColor = hasData ? 0xffffffff : 0;
        // The numeric argument after the colors is half of timeTextSize, the side of the square
        // frame onMetricsChanged gives this badge.
        LxUtil.setRoundedBackground(timeColor, 1, timeTextColor, timeTextSize / 2f, timeText);
    }

    /**
     * Path mode shows the drawing view and hides the secondary slider; the stick offset is reset
     * so a stale drag is not added to the next packet.
     */
    private void setPathSel(boolean sel) {
        pathBtn.setSel(sel);
        updateModeBtn();
        updateSliderVisibility();
        pathView.setVisibility(sel ? View.VISIBLE : View.GONE);
        resetStick();
    }

    private void updateSliderVisibility() {
        getSecondarySlider().setVisibility(pathBtn.getSel() ? View.GONE : View.VISIBLE);
    }

    /**
     * The host is asked in both directions, but the button ends up selected only when starting and
     * the host returned true; stopping always deselects it.
     */
    public void setRecordSel(boolean sel) {
        boolean ok = ctrlCallback != null && ctrlCallback.record(sel);
        recordBtn.setSel(sel && ok);
    }

    /**
     * Clears the flight-accounting state so the next in-flight report starts a fresh session and
     * can count a new flight.
     */
    public void resetFlyState() {
        notifyEnabled = true;
        lastNotifyTime = 0;
        lastFlyTime = 0;
    }

    /**
     * Drives the gyro check button's enable state: always usable on the ground, and in flight only
     * with the mode switch on and the controller feature present.
     */
    private void updateRollBtn() {
        boolean flying = ctrlCallback != null && ctrlCallback.isFlying();
        boolean allowed = udrlSwitchBtn.getSel() && flyCtrl.features.hasUdrlMode();
        gyroCheckBtn.setEnable(!flying || allowed);
    }

    /**
     * Same rule for the lock button, but gated on the controller's lock feature.
     */
    private void updateLockBtn() {
        boolean flying = ctrlCallback != null && ctrlCallback.isFlying();
        boolean allowed = udrlSwitchBtn.getSel() && flyCtrl.features.hasLock();
        boolean enabled = !flying || allowed;
        lockBtn.setEnable(enabled);
    }

    private void updateLowTip() {
        boolean flying = ctrlCallback != null && ctrlCallback.isFlying();
        int lowColor = flyCtrl.features.getLowTipColor();
        boolean lowFlag = flyCtrl.features.isLowPower();
        // The tip needs a controller report within the last 2000 ms as well as flight and a
        // low-power flag; the color is applied even when the tip is hidden.
        boolean recent = flyCtrl.isRecent(2000L);
        boolean showTip = flying && lowFlag && recent;
        lowTipText.setVisibility(showTip ? View.VISIBLE : View.GONE);
        lowTipText.setTextColor(lowColor);
    }

    private void updateUdrlSwitch() {
        boolean flying = ctrlCallback != null && ctrlCallback.isFlying();
        boolean remote = flyCtrl.features.hasUdrl();
        udrlSwitchBtn.setEnable(!flying || remote);
        // Without the remote feature the mode switch is forced off, which also disables the
        // dependent buttons through setMode15Sel.
        if (!remote) {
            setMode15Sel(false);
        }
    }

    private void resetTrims() {
        float defaultTrim = flyCtrl.getTrimMid();
        aileTrim.setValue(defaultTrim);
        elevTrim.setValue(defaultTrim);
        Prefs.put(activity, TRIM_AILE_KEY, defaultTrim);
        Prefs.put(activity, TRIM_ELEV_KEY, defaultTrim);
    }

    /**
     * Any value other than 1 becomes 2, so a stored 5 is shown and saved as mode 2; both sliders
     * have all four directions re-enabled first.
     */
    private int setSliderMode(int value) {
        leftSlider.setEnMg(new lxHraeSlider.EnMg(true, true, true, true));
        rightSlider.setEnMg(new lxHraeSlider.EnMg(true, true, true, true));
        int finalValue;
        switch (value) {
            case 1:
                finalValue = 1;
                leftSlider.setBgImg(R.mipmap.udrl_er);
                rightSlider.setBgImg(R.mipmap.udrl_ha);
                break;
            case 2:
            default:
                finalValue = 2;
                leftSlider.setBgImg(R.mipmap.udrl_hr);
                rightSlider.setBgImg(R.mipmap.udrl_ea);
                break;
        }
        sliderMode = finalValue;
        String modeLog = "setCtrlUdrlRLmode: " + sliderMode + "  " + value;
        return finalValue;
    }

    /**
     * Primary is the right slider except in modes 3 and 4; secondary is the left slider in modes 1
     * and 3. In mode 2 both return the right slider.
     */
    private lxHraeSlider getPrimarySlider() {
        switch (sliderMode) {
            default:
            case 1:
            case 2:
                return rightSlider;
            case 3:
            case 4:
                return leftSlider;
        }
    }

    private lxHraeSlider getSecondarySlider() {
        switch (sliderMode) {
            case 1:
            case 3:
                return leftSlider;
            default:
            case 2:
            case 4:
                return rightSlider;
        }
    }

    public static void applyGestureTip(FrgmCtrl target, TextView target1) {
        target.showGestureTip(target1);
    }

    /**
     * Tag 1 only when the host reports the photo taken; the refresh thread clears it after about
     * 1000 ms, so the photo flag rides in packets for that window.
     */
    private void updatePhotoState() {
        boolean taken = ctrlCallback != null && ctrlCallback.takePhoto();
        photoBtn.tag = taken ? 1 : 0;
    }

    private void finishActivity() {
        activity.finish();
    }

    /**
     * Dispatches by view identity; the stop button never arrives here because it is created
     * without a click listener and handled by its touch listener.
     */
    @Override
    public void onClick(View view) {
        if (view == returnBtn) {
            finishActivity();
        } else if (view == oneHandBtn) {
            setOneHandSel(!oneHandBtn.getSel());
        } else if (view == speedBtn) {
            setSpeedLevel(speedBtn.tag + 1);
            // The wrapped tag is saved, so the next launch resumes at the same speed.
            Prefs.put(activity, CTRL_SPEED_KEY, speedBtn.tag);
        } else if (view == gyroCheckBtn) {
            // Selects only; the polling thread clears gyro check about 1000 ms later.
            setGyroCheckSel(true);
        } else if (view == udrlSwitchBtn) {
            setMode15Sel(!udrlSwitchBtn.getSel());
        } else if (view == lockBtn) {
            lockStick(true);
        } else if (view == gyroCtrlBtn) {
            // Gyro control, the speaker and path mode are kept exclusive: each click clears the
            // other two before toggling its own.
            setPathSel(false);
            requestSpeaker(false);
            setGyroCtrlSel(!gyroCtrlBtn.getSel());
        } else if (view == mirrorBtn) {
            // The mirror flag changes only when the host accepts the request.
            requestMirror(!mirrorBtn.state, true);
        } else if (view == vr3dBtn) {
            setVr3dSel(!vr3dBtn.getSel());
        } else if (view == moreBtn) {
            setMoreVisible(!moreBtn.getSel());
        } else if (view == speakerBtn) {
            setGyroCtrlSel(false);
            setPathSel(false);
            requestSpeaker(!speakerBtn.getSel());
        } else if (view == rollBtn) {
            setRollSel(!rollBtn.getSel());
        } else if (view == trimBtn) {
            setTrimPanel(!trimBtn.getSel());
        } else if (view == pathBtn) {
            setGyroCtrlSel(false);
            requestSpeaker(false);
            setPathSel(!pathBtn.getSel());
        } else if (view == gestureBtn) {
            confirmGesture(!gestureBtn.getSel());
        } else if (view == udrlModeBtn) {
            setUdrlModeSel(!udrlModeBtn.getSel());
        } else if (view == takeLandBtn) {
            setTakeLandState(!takeLandBtn.getSel());
        } else if (view == photoBtn) {
            long now = System.currentTimeMillis();
            // Photo clicks closer than 1000 ms to the last accepted one are dropped without asking
            // the host.
            if (now - lastPhotoTime > 1000) {
                lastPhotoTime = now;
                updatePhotoState();
            }
        } else if (view == recordBtn) {
            setRecordSel(!recordBtn.getSel());
        } else if (view == albumBtn) {
            openAlbum();
        }
    }

    public void setTrimProgress(float left, float right) {
        // Fractions are truncated to whole progress steps: 0.999 becomes 99 and 0.9 becomes 90.
        leftSeekBar.setProgress((int) (left * DEFAULT_SEEK_MAX));
        rightSeekBar.setProgress((int) (right * DEFAULT_SEEK_MAX));
    }

    /**
     * Bounds a value to [-1, 1]; for example -1.5 gives -1 and 0.4 is returned unchanged.
     */
    private float clampUnit(float v) {
        if (v < -1.f) {
            return -1.f;
        }
        if (v > 1f) {
            return 1f;
        }
        return v;
    }

    /**
     * Host interface: the boolean results of onSpeaker, onMirror, record and takePhoto decide
     * whether the matching button state changes, while isReady gates photo and record syncing in
     * onStateChanged.
     */
    public interface CtrlCallback {
        public void onGyroCtrl(boolean on);

        public void onVr3d(boolean on);

        public boolean onSpeaker(boolean on);

        public boolean onMirror(boolean forward, boolean withToast);

        public boolean isReady();

        public boolean isFlying();

        public long getRecordTime();

        public PointF getSeekRates();

        public boolean takePhoto();

        public void onSeekRates(float left, float right);

        public boolean hasTfCard();

        public boolean record(boolean start);
    }

    @Override
    public void onActivityReady() {
    }

    /**
     * Stacks a column at left sliderSize + 2 * margin. With margin 10 and size 40 the roll slot
     * sits at 20, path at 70 and the mode button at 120; without the roll slot path moves to 20
     * and the mode button to 70.
     */
    public void layoutIcons(boolean paperSearch) {
        float contentMargin = sliderSize + margin * 2;
        float topIconTop = margin * 2;
        rollBtn.setVisibility(paperSearch && moreBtn.getSel() ? View.VISIBLE : View.GONE);
        if (paperSearch) {
            ViewFactory.setFrameWithMargins(contentMargin, topIconTop, iconSize, sliderSize, rollBtn);
            topIconTop += sliderSize + margin;
        }
        ViewFactory.setFrameWithMargins(contentMargin, topIconTop, iconSize, sliderSize, pathBtn);
        topIconTop += sliderSize + margin;
        ViewFactory.setFrameWithMargins(contentMargin, topIconTop, iconSize, sliderSize, udrlModeBtn);
    }

    public void setPitchValue(int y) {
        // Only the sign is used in buildControlData; the polling thread clears the value after
        // 2000 ms.
        this.pitchInput = y;
    }

    public void lockStick(boolean x) {
        // Sets the lock pulse whatever the argument; the polling thread clears it after about 1000
        // ms.
        lockBtn.tag = 1;
    }

    public void setMirrorOn(boolean mirrorOn) {
        mirrorBtn.state = mirrorOn;
    }

    public void setSliderPos(float x, float y) {
        // Moves the secondary slider, which is the left one in mode 1 and the right one in mode 2.
        getSecondarySlider().setPos(x, y);
    }

    public void setRollValue(int x) {
        this.rollInput = x;
    }

    public void setTakeLandSel(boolean sel) {
        takeLandBtn.setSel(sel);
    }

    public void toggleRecord() {
        boolean handled = recordBtn.getSel();
        setRecordSel(!handled);
    }

    private void setStopSel(boolean sel) {
        stopBtn.setSel(sel);
    }

    public boolean isUdrlSel() {
        return udrlSwitchBtn.getSel();
    }

    /**
     * Feeds yaw: left X in modes 1 and 2, right X otherwise.
     */
    public float getPrimarySliderMin() {
        switch (sliderMode) {
            case 1:
            case 2:
                return leftSlider.getValueX();
            default:
                return rightSlider.getValueX();
        }
    }

    /**
     * Feeds elevator: left Y in modes 1 and 3, right Y otherwise. In mode 1 elevator and throttle
     * come from different sliders; in mode 2 both sticks of the right slider.
     */
    public float getSecondarySliderY() {
        switch (sliderMode) {
            case 1:
            case 3:
                return leftSlider.getValueY();
            default:
                return rightSlider.getValueY();
        }
    }

    public boolean isGyroCtrlSel() {
        return gyroCtrlBtn.getSel();
    }

    public boolean isMirrorOn() {
        return mirrorBtn.state;
    }

    public float getStickX() {
        return stickPoint.x;
    }

    public boolean isVr3dSel() {
        return vr3dBtn.getSel();
    }

    /**
     * Nonzero values override the sliders for aileron and pitch until the polling thread clears
     * them.
     */
    private int rollInput = 0;
    private int pitchInput = 0;

    /**
     * Feeds aileron: left X in modes 3 and 4, right X otherwise, so mode 2 routes throttle and yaw
     * to the left slider and aileron and elevator to the right.
     */
    public float getPrimarySliderX() {
        switch (sliderMode) {
            case 3:
            case 4:
                return leftSlider.getValueX();
            default:
                return rightSlider.getValueX();
        }
    }

    /**
     * Feeds throttle: left Y in modes 2 and 4, right Y otherwise.
     */
    public float getSecondarySliderMin() {
        switch (sliderMode) {
            case 2:
            case 4:
                return leftSlider.getValueY();
            default:
                return rightSlider.getValueY();
        }
    }

    public float getStickY() {
        return stickPoint.y;
    }

    public boolean isGestureSel() {
        return gestureBtn.getSel();
    }

    public boolean isOneHandSel() {
        return oneHandBtn.getSel();
    }

    public boolean isRecordSelState() {
        return recordBtn.getSel();
    }

    /**
     * The speaker tip text follows the speaker selection.
     */
    public void setSpeakerSel(boolean sel) {
        speakerBtn.setSel(sel);
        specialTipText.setVisibility(sel ? View.VISIBLE : View.GONE);
    }

    // Fills the control packet from the current UI state and encodes it
    public byte[] buildControlData(boolean sliding) {
        // Only the sign counts: rollInput -3 gives 0.25, 5 gives 0.75, and 0 leaves aileron to the
        // slider plus the path offset.
        float roll = rollInput < 0 ? 0.25f : (rollInput > 0 ? 0.75f : 0.5f);
        float pitch = pitchInput < 0 ? 0.25f : (pitchInput > 0 ? 0.75f : 0.5f);
        flyCtrl.throttle = getSecondarySliderMin();
        flyCtrl.yaw = getPrimarySliderMin();
        // The path stick offset is added on top of the slider value, so a path drag shifts aileron
        // and elevator by at most ±0.26 each.
        flyCtrl.aileron = rollInput == 0 ? getPrimarySliderX() + getStickX() : roll;
        flyCtrl.elevator = pitchInput == 0 ? getSecondarySliderY() + getStickY() : pitch;
        // Auxiliary channels and the reserved fields are fixed values, not read from any view.
        flyCtrl.aux1 = 0.5f;
        flyCtrl.aux2 = 0.5f;
        flyCtrl.trimAile = aileTrim.getSeekPrecent();
        flyCtrl.trimElev = elevTrim.getSeekPrecent();
        // Tag 1 sets takeoff, tag 2 sets land and tag 0 neither, so the two flags are never set
        // together.
        flyCtrl.takeoff = (takeLandBtn.tag == 1) ? true : false;
        flyCtrl.land = (takeLandBtn.tag == 2) ? true : false;
        flyCtrl.stop = stopBtn.getSel();
        flyCtrl.flip = rollBtn.getSel();
        flyCtrl.reservedFlag1 = false;
        flyCtrl.oneHand = oneHandBtn.getSel();
        flyCtrl.gyroCheck = gyroCheckBtn.getSel();
        flyCtrl.reservedFlag2 = true;
        flyCtrl.reservedValue1 = 0;
        flyCtrl.speed = speedBtn.tag;
        // Any nonzero lock tag sends the lock flag until the polling thread clears it.
        flyCtrl.lock = lockBtn.tag != 0;
        flyCtrl.photo = photoBtn.tag == 1;
        flyCtrl.record = recordBtn.getSel();
        flyCtrl.reservedValue2 = 0;
        flyCtrl.reservedValue3 = 0;
        flyCtrl.udrl = udrlSwitchBtn.getSel();
        flyCtrl.reservedFlag3 = false;
        flyCtrl.sliding = sliding;
        flyCtrl.lockDir = lockDir;
        // Edge detection on the stop flag: only an unselected-to-selected change increments the
        // counter, so a stop held across many packets counts once.
        int curStopState = flyCtrl.stop ? 1 : 0;
        if (lastStopState < 0) {
            lastStopState = curStopState;
        }
        if (curStopState != lastStopState) {
            lastStopState = curStopState;
            if (curStopState == 1) {
                stopCount++;
                // The label update is posted to the UI thread so packets can be built from another
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getStopCountText(FrgmCtrl.this).setText("stopCount:" + stopCount);
                    }
                });
            }
        }
        return flyCtrl.encode();
    }

    /**
     * Received bytes go straight to the controller's parser; the null check cannot fail in this
     * class since the field is initialized at construction and never reassigned here.
     */
    public void sendControlData(byte[] data) {
        if (flyCtrl != null) {
            flyCtrl.parseData(data);
        }
    }

    /**
     * Static accessors give the inner thread and anonymous listeners direct read and write access
     * to private view fields and inputs.
     */
    public static int setRollInput(FrgmCtrl target, int rollInput) {
        target.rollInput = rollInput;
        return rollInput;
    }

    public static int getPitchInput(FrgmCtrl target) {
        return target.pitchInput;
    }

    public static lxImg getRollBtn(FrgmCtrl target) {
        return target.rollBtn;
    }

    public static int setPitchInput(FrgmCtrl target, int pitchInput) {
        target.pitchInput = pitchInput;
        return pitchInput;
    }

    public static lxStopTimsView getStopView(FrgmCtrl target) {
        return target.stopView;
    }

    public static SeekBar getRightSeekBar(FrgmCtrl target) {
        return target.rightSeekBar;
    }

    public static TextView getStopCountText(FrgmCtrl target) {
        return target.stopCountText;
    }

    public static SeekBar getLeftSeekBar(FrgmCtrl target) {
        return target.leftSeekBar;
    }

    public static lxImg getLockBtn(FrgmCtrl target) {
        return target.lockBtn;
    }

    public static lxImg getGyroCheckBtn(FrgmCtrl target) {
        return target.gyroCheckBtn;
    }

    public static lxImg getStopBtn(FrgmCtrl target) {
        return target.stopBtn;
    }

    public static ActBasic getActivity(FrgmCtrl target) {
        return target.activity;
    }

    public static int setLockDir(FrgmCtrl target, int lockDir) {
        target.lockDir = lockDir;
        return lockDir;
    }

    public static int getLockDir(FrgmCtrl target) {
        return target.lockDir;
    }

    public static ActBasic getActivityRef(FrgmCtrl target) {
        return target.activity;
    }

    public static int getRollInput(FrgmCtrl target) {
        return target.rollInput;
    }

    @Override
    public void onStateChanged(DroneController droneController, DroneController.FlyState flyState) {
        // Reports from any other controller are ignored, so a stale instance cannot move this
        // panel's buttons.
        if (droneController != flyCtrl) {
            return;
        }
        if (flyState != null) {
            // Each block reacts only when a field differs from the previous report, so repeated
            // identical reports cost no view work.
            if (lastFlyInfo.speed != flyState.speed) {
                setSpeedLevel(flyState.speed);
            }
            if (lastFlyInfo.oneHand != flyState.oneHand) {
                setOneHandSel(flyState.oneHand);
            }
            if (lastFlyInfo.udrlState != flyState.udrlState) {
                updateUdrlSwitch();
            }

            // Photo and record syncing waits for the host to report ready; the photo only triggers
            // on a change to true.
            if (isCtrlReady()) {
                if (lastFlyInfo.photo != flyState.photo && flyState.photo) {
                    updatePhotoState();
                }
                if (lastFlyInfo.record != flyState.record) {
                    setRecordSel(flyState.record);
                }
            }
            if (lastFlyInfo.mode != flyState.mode) {
                takeLandBtn.setSel(flyState.isFlying());
                lockBtn.setSel(flyState.isLocked());
                updateLockBtn();
                updateRollBtn();
                updateModeBtn();
                // Entering mode 1 puts both trims back to the midpoint and saves them.
                if (flyState.mode == 1) {
                    resetTrims();
                }
            }

            long nowTime = System.currentTimeMillis();
            // The first report logs an interval of 0 because the base time is set to now.
            if (lastDataTime == 0) {
                lastDataTime = nowTime;
            }
            Logger.log(TAG6, "onDcFlyCbkData:%s  dt:%d   ", flyState.toString(), nowTime - lastDataTime);
            lastDataTime = nowTime;
            // Copied after all comparisons, so the next report is compared against this one.
            lastFlyInfo.copyFrom(flyState);
            updateLowTip();
            long now = System.currentTimeMillis();
            if (flyState.isFlying()) {
                // A gap over 1500 ms between in-flight reports starts a new session with a zero
                // delta. Reports every 100 ms add 100 ms each, and 5000 ms into a session one
                // flight is counted; notifyEnabled then blocks further counts until a landing or
                // another long gap.
                if (lastFlyTime == 0 || now - lastFlyTime > 1500) {
                    lastFlyTime = now;
                    lastNotifyTime = now;
                    notifyEnabled = true;
                }
                if (lastNotifyTime == 0) {
                    lastNotifyTime = now;
                    notifyEnabled = true;
                }
                long deltaTime = now - lastFlyTime;
                lastFlyTime = now;
                ApiClient.UserInfo userInfo = ApiClient.userInfo;
                userInfo.addFlyTime(activity, deltaTime);
                if (notifyEnabled) {
                    if (now - lastNotifyTime > 5000) {
                        notifyEnabled = false;
                        lastNotifyTime = now;
                        userInfo.addFlyCount(activity, 1L);
                    }
                }
                Logger.log(TAG6, "onlxMjxCtrlProFlyInFoCbk: %s", userInfo.flyStats.toString());
            } else {
                resetFlyState();
            }
        }
    }

    @Override
    public boolean isFullscreenMode() {
        return super.isFullscreenMode();
    }

    @Override
    public void onMetricsChanged(float layoutWidth, float layoutHeight) {
        // With a 1920 by 1080 layout, space is 30, size is 91.8 and the middle area 988.2 tall
        // below the top strip of buttons.
        float space = layoutWidth / 64;
        float size = Math.min(layoutWidth, layoutHeight) * 0.085f;
        float middleHeight = layoutHeight - size;

        {
            ViewFactory.setFrameWithMargins(0, 0, layoutWidth, layoutHeight, stopView);
            ViewFactory.setFrameWithMargins(0, 0, layoutWidth, size, bottomLayout);

            // bottomLayer starts below the top button strip; the slider layer, path view and
            // sliders are placed inside it, so their y values are relative to that strip's bottom.
            ViewFactory.setFrameWithMargins(0, size, layoutWidth, middleHeight, bottomLayer);
            ViewFactory.setFrameWithMargins(0, 0, layoutWidth, middleHeight, sliderLayer);
            //中间绘制层
            ViewFactory.setFrameWithMargins(0, 0, layoutWidth, middleHeight, pathView);

            //杆量层
            float sliderWidth = layoutWidth / 2;
            // sliderWidth is half the width, so sliderPad is 0 and the two sliders split the layer
            // edge to edge.
            float sliderPad = (layoutWidth / 2 - sliderWidth) / 2;
            ViewFactory.setFrameWithMargins(sliderPad, 0, sliderWidth, middleHeight, leftSlider);
            ViewFactory.setFrameWithMargins(sliderPad + sliderWidth, 0, sliderWidth, middleHeight, rightSlider);

            // Both seek bars are centered horizontally, 50 pixels tall, just above and just below
            // the vertical middle.
            ViewFactory.setFrameWithMargins((layoutWidth - sliderWidth) / 2, layoutHeight / 2 - 60,
                    sliderWidth, 50, leftSeekBar);
            ViewFactory.setFrameWithMargins((layoutWidth - sliderWidth) / 2, layoutHeight / 2 + 10,
                    sliderWidth, 50, rightSeekBar);

            //用作底部遥杆空间微调
            float tempSize = leftSlider.getSldViewHeight();
            final float firstTemp = 587f;
            final float secondTemp = 100f;
            // Trim bars keep the 100 to 587 ratio of the slider view's height: a 587 pixel slider
            // view gives a 100 pixel bar.
            float tempHeight = tempSize * secondTemp / firstTemp;
            float tempLeft = (layoutWidth - tempSize) / 2;
            float tempTop = middleHeight - tempHeight - space;
            ViewFactory.setFrameWithMargins(tempLeft, tempTop,
                    tempSize, tempHeight, aileTrim);

            // The elevator bar is placed with its width along the horizontal and then rotated 270
            // degrees about its center, turning it into a vertical bar.
            ViewFactory.setFrameWithMargins(tempLeft, middleHeight - (tempSize - tempHeight) - space - size,
                    tempSize, tempHeight, elevTrim);
            elevTrim.setRotation(270);
        }
        {
            //上部按钮
            float innerStep = size + space * 1.5f;
            float currentTop = space;
            float currentLeft = space;
            ViewFactory.setFrameWithMargins(currentLeft, 0, size, size, returnBtn);

            currentLeft += innerStep;
            ViewFactory.setFrameWithMargins(currentLeft, 0, size, size, oneHandBtn);

            currentLeft += innerStep;
            ViewFactory.setFrameWithMargins(currentLeft, 0, size, size, speedBtn);

            currentLeft += innerStep;
            ViewFactory.setFrameWithMargins(currentLeft, 0, size, size, gyroCheckBtn);

            currentLeft += innerStep;
            ViewFactory.setFrameWithMargins(currentLeft, 0, size, size, udrlSwitchBtn);

            currentLeft += innerStep;
            ViewFactory.setFrameWithMargins(currentLeft, 0, size, size, lockBtn);

            currentLeft = layoutWidth - space - size;
            ViewFactory.setFrameWithMargins(currentLeft, 0, size, size, moreBtn);

            currentLeft -= innerStep;
            ViewFactory.setFrameWithMargins(currentLeft, 0, size, size, vr3dBtn);

            currentLeft -= innerStep;
            ViewFactory.setFrameWithMargins(currentLeft, 0, size, size, mirrorBtn);

            currentLeft -= innerStep;
            ViewFactory.setFrameWithMargins(currentLeft, 0, size, size, stopBtn);

            currentLeft -= innerStep;
            ViewFactory.setFrameWithMargins(currentLeft, 0, size, size, gyroCtrlBtn);

            // Left column below the top strip: speaker, then trim, then gesture, each one size
            // plus one space lower.
            currentTop = space * 2;
            currentLeft = space;
            ViewFactory.setFrameWithMargins(currentLeft, currentTop, size, size, speakerBtn);

            currentTop += space + size;

            ViewFactory.setFrameWithMargins(currentLeft, currentTop, size, size, trimBtn);

            ViewFactory.setFrameWithMargins(currentLeft, currentTop + space + size, size, size, gestureBtn);

            // Stored before layoutIcons, which positions the roll, path and mode buttons from
            // these three values.
            this.margin = space;
            this.iconSize = size;
            this.sliderSize = size;
            layoutIcons(Backends.isNotMjxType(activity));

            //右边
            timeTextSize = iconSize * 0.6f;
            bottomGap = iconSize + space * 2;
            currentTop = space * 2;
            currentLeft = layoutWidth - space - size;

            ViewFactory.setFrameWithMargins(currentLeft, currentTop, size, size, photoBtn);
            currentTop += space + size;
            ViewFactory.setFrameWithMargins(currentLeft, currentTop, size, size, recordBtn);
            ViewFactory.setFrameWithMargins(currentLeft + (iconSize - timeTextSize) / 2,
                    currentTop + size + size + space, timeTextSize, timeTextSize, timeText);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize * 0.5f);
            // Starts the badge empty and transparent; the null text is never shown because hasData
            // is false.
            updateTimeText(false, null);

            // Album at the bottom right and take/land at the bottom left of the middle area.
            currentTop = middleHeight - space - size;
            ViewFactory.setFrameWithMargins(currentLeft, currentTop, size, size, albumBtn);

            currentLeft = space;
            ViewFactory.setFrameWithMargins(currentLeft, currentTop, size, size, takeLandBtn);

            // The three tip strips stack at 0, size and 2 * size within bottomLayer, each one size
            // tall with text at half that.
            ViewFactory.setFrameWithMargins(0, 0, layoutWidth, size, specialTipText);
            ViewFactory.setFrameWithMargins(0, size, layoutWidth, size, lowTipText);
            ViewFactory.setFrameWithMargins(0, size * 2, layoutWidth, size, stopCountText);

            specialTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.5f);
            lowTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.5f);
            stopCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.5f);
        }
    }

    @Override
    public void bindMainView(ViewGroup root) {
        // Creation order sets drawing order: views added later to a FrameLayout draw above earlier
        // ones, so stopView and the seek bars end up on top of the layers.
        root.setBackgroundColor(0);
        bottomLayout = ViewFactory.createFrameLayout(activity, root, Integer.MIN_VALUE);
        returnBtn = ViewFactory.createLxImg(activity, bottomLayout, false, R.mipmap.ctrl_return_nor, R.mipmap.ctrl_return_sel, this);
        oneHandBtn = ViewFactory.createLxImg(activity, bottomLayout, false, R.mipmap.ctrl_nhandl_nor, R.mipmap.ctrl_nhandl_sel, this);
        speedBtn = ViewFactory.createLxImg(activity, bottomLayout, false, R.mipmap.ctrl_speed1_nor, R.mipmap.ctrl_speed1_sel, this);
        gyroCheckBtn = ViewFactory.createLxImg(activity, bottomLayout, false, R.mipmap.ctrl_gyochk_nor, R.mipmap.ctrl_gyochk_sel, this);
        udrlSwitchBtn = ViewFactory.createLxImg(activity, bottomLayout, false, R.mipmap.ctrl_udrlsw_nor, R.mipmap.ctrl_udrlsw_sel, this);
        lockBtn = ViewFactory.createLxImg(activity, bottomLayout, false, R.mipmap.ctrl_lock_nor, R.mipmap.ctrl_lock_sel, this);
        gyroCtrlBtn = ViewFactory.createLxImg(activity, bottomLayout, false, R.mipmap.ctrl_gyoctrl_nor, R.mipmap.ctrl_gyoctrl_sel, this);
        // Null click listener: the stop button reacts only through the touch listener below.
        stopBtn = ViewFactory.createLxImg(activity, bottomLayout, false, R.mipmap.ctrl_stop_nor, R.mipmap.ctrl_stop_sel, null);
        mirrorBtn = ViewFactory.createLxImg(activity, bottomLayout, false, R.mipmap.ctrl_mirror_nor, R.mipmap.ctrl_mirror_sel, this);
        vr3dBtn = ViewFactory.createLxImg(activity, bottomLayout, false, R.mipmap.ctrl_vr3d_nor, R.mipmap.ctrl_vr3d_sel, this);
        moreBtn = ViewFactory.createLxImg(activity, bottomLayout, false, R.mipmap.ctrl_more_nor, R.mipmap.ctrl_more_sel, this);
        // The stop button only triggers after being held for STOP_HOLD_MS
        stopBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release or cancel before the countdown ends hides it, so a short tap never
                // selects stop; a completed hold selects it, and the polling thread clears it
                // about 1000 ms later.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        getStopView(FrgmCtrl.this).show(STOP_HOLD_MS, new com.almeDor.lxStopTimsView.OnCountdownListener() {
                            @Override
                            public void onTimeout(lxStopTimsView counter) {
                                getStopBtn(FrgmCtrl.this).setSel(true);
                            }
                        });
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        getStopView(FrgmCtrl.this).hide();
                        break;
                    }
                }
                return false;
            }
        });

        bottomLayer = ViewFactory.createFrameLayout(activity, root, 0);
        sliderLayer = ViewFactory.createFrameLayout(activity, bottomLayer, 0);
        pathView = createPathView(activity, sliderLayer, this);
        leftSlider = ViewFactory.createLxHraeSlider(activity, sliderLayer, 0f, 100f, this);
        rightSlider = ViewFactory.createLxHraeSlider(activity, sliderLayer, 0f, 100f, this);
        elevTrim = ViewFactory.createLxTrimSlider(activity, sliderLayer, this);
        aileTrim = ViewFactory.createLxTrimSlider(activity, sliderLayer, this);

        stopCountText = ViewFactory.createAlignedTextView(activity, bottomLayer,
                "", 0xffff6666, 0, null);
        stopCountText.setVisibility(View.GONE);

        lowTipText = ViewFactory.createAlignedTextView(activity, bottomLayer,
                getString(R.string.lowTipText), 0xffff0000, 0, null);
        lowTipText.setVisibility(View.GONE);

        specialTipText = ViewFactory.createAlignedTextView(activity, bottomLayer,
                getString(R.string.spechText), 0xff999999, 0, null);
        specialTipText.setVisibility(View.GONE);
        speakerBtn = ViewFactory.createLxImg(activity, bottomLayer, false, R.mipmap.ctrl_spker_nor, R.mipmap.ctrl_spker_sel, this);
        rollBtn = ViewFactory.createLxImg(activity, bottomLayer, false, R.mipmap.ctrl_roll_nor, R.mipmap.ctrl_roll_sel, this);
        trimBtn = ViewFactory.createLxImg(activity, bottomLayer, false, R.mipmap.ctrl_trimsw_nor, R.mipmap.ctrl_trimsw_sel, this);
        pathBtn = ViewFactory.createLxImg(activity, bottomLayer, false, R.mipmap.ctrl_path_nor, R.mipmap.ctrl_path_sel, this);
        gestureBtn = ViewFactory.createLxImg(activity, bottomLayer, false, R.mipmap.ctrl_gesture_nor, R.mipmap.ctrl_gesture_sel, this);
        udrlModeBtn = ViewFactory.createLxImg(activity, bottomLayer, false, R.mipmap.ctrl_udrlmode1, R.mipmap.ctrl_udrlmode2, this);
        takeLandBtn = ViewFactory.createLxImg(activity, bottomLayer, false, R.mipmap.ctrl_takeland_nor, R.mipmap.ctrl_takeland_sel, this);
        photoBtn = ViewFactory.createLxImg(activity, bottomLayer, false, R.mipmap.ctrl_photo_nor, R.mipmap.ctrl_photo_sel, this);
        recordBtn = ViewFactory.createLxImg(activity, bottomLayer, false, R.mipmap.ctrl_rec_nor, R.mipmap.ctrl_rec_sel, this);
        albumBtn = ViewFactory.createLxImg(activity, bottomLayer, false, R.mipmap.ctrl_album_nor, R.mipmap.ctrl_album_sel, this);

        timeText = ViewFactory.createAlignedTextView(activity, root,
                "", 0xffffffff, 0, null);

        root.addView(stopView = new lxStopTimsView(activity));

        // The stored mode is normalized again by setSliderMode, and the mode button's selection is
        // derived from the result.
        int mode = setSliderMode((Integer) Prefs.get(activity, CTRL_MODE_KEY, 2));
        udrlModeBtn.setSel(mode == 2);
        setTrimPanel(false);
        // Starts with the mode switch off, which disables the dependent buttons, turns gyro
        // control off and hides the slider layer, and with the extra buttons hidden.
        setMode15Sel(false);
        setMoreVisible(false);
        updateUdrlSwitch();

        // Trims come back from Prefs, falling back to each bar's own midpoint.
        aileTrim.setValue((Float) Prefs.get(activity, TRIM_AILE_KEY, aileTrim.getMidValue()));
        elevTrim.setValue((Float) Prefs.get(activity, TRIM_ELEV_KEY, elevTrim.getMidValue()));
        setSpeedLevel((Integer) Prefs.get(activity, CTRL_SPEED_KEY, 0));
        // Pulse tags start cleared so no takeoff, landing or lock goes out before a click.
        takeLandBtn.tag = 0;
        lockBtn.tag = 0;

        stopCount = 0;

        root.addView(leftSeekBar = new SeekBar(activity));
        leftSeekBar.setOnSeekBarChangeListener(seekListener);
        root.addView(rightSeekBar = new SeekBar(activity));
        rightSeekBar.setOnSeekBarChangeListener(seekListener);
        // The host must set ctrlCallback before this runs to supply its rates; otherwise the bars
        // start at 99 and 90.
        PointF point = ctrlCallback != null ? ctrlCallback.getSeekRates() : new PointF(0.99f, 0.9f);
        setTrimProgress(point.x, point.y);

        // The seek bars stay hidden but are still read by getStickPoint and reported by the
        // listener.
        leftSeekBar.setVisibility(View.GONE);
        rightSeekBar.setVisibility(View.GONE);
    }

    // With roll enabled, a strong stick push picks the roll direction
    @Override
    public void onSliderChanged(lxHraeSlider slider, lxHraeSlider.Position position) {
        if (slider == null) {
            return;
        }
        if (!rollBtn.getSel()) {
            return;
        }
        if (lockDir != DIR_NONE) {
            return;
        }
        boolean isHorizontal = slider == getPrimarySlider();
        boolean isVertical = slider == getSecondarySlider();
        // A push more than 0.25 from center picks the direction. X at 0.8 gives 0.3 and DIR_LEFT,
        // Y at 0.2 gives -0.3 and DIR_DOWN; in mode 2 the right slider counts as both, and the X
        // test runs first.
        if (isHorizontal && Math.abs(slider.getValueX() - 0.5f) > 0.25f) {
            lockDir = (slider.getValueX() - 0.5f) > 0 ? DIR_LEFT : DIR_RIGHT;
        } else if (isVertical && Math.abs(slider.getValueY() - 0.5f) > 0.25f) {
            lockDir = (slider.getValueY() - 0.5f) > 0 ? DIR_UP : DIR_DOWN;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The thread starts before any views exist; its isViewReady check keeps it idle until they
        // do.
        startRefreshThread();
        resetFlyState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // State reports reach onStateChanged only while the fragment is resumed.
        flyCtrl.listener = this;
    }

    @Override
    public void onPause() {
        // The listener is removed first so no report re-selects buttons while recording, gyro
        // check and the stick offset are being cleared.
        flyCtrl.listener = null;
        setRecordSel(false);
        setGyroCheckSel(false);
        resetStick();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the polling thread before the base class tears down, so it does not keep posting
        // to a finished fragment.
        stopRefreshThread();
        super.onDestroy();
    }

    private void requestSpeaker(boolean on) {
        // The speaker button and its tip change only when the host accepts.
        if (ctrlCallback != null && ctrlCallback.onSpeaker(on)) {
            setSpeakerSel(on);
        }
    }

    public void requestMirror(boolean forward, boolean fisrt) {
        // The mirror flag follows the request only when the host returns true.
        if (ctrlCallback != null && ctrlCallback.onMirror(forward, fisrt)) {
            setMirrorOn(forward);
        }
    }

    public void setOption(boolean on) {
    }

    @Override
    public void onPointMoved(lxPathView view, PointF point) {
        // X and Y are clamped to [-1, 1] before scaling. For example, a point of (30, 30) gives
        // 1.5, which is clamped to 1. The result is an offset of (0.26, 0.26).
        float stickX = clampUnit(point.x / 20f * 1f);
        float stickY = clampUnit(point.y / 20f * 1f);
        float stickScale = 0.26f;
        stickPoint.set(stickX * stickScale, stickY * stickScale);
    }

    private boolean isCtrlReady() {
        // Photo and record syncing in onStateChanged depends on this.
        return ctrlCallback != null && ctrlCallback.isReady();
    }

    private lxPathView createPathView(Context context, FrameLayout parent, com.almeDor.lxPathView.OnPointMovedListener listener) {
        // The path view starts hidden and is shown only by setPathSel.
        lxPathView slider = new lxPathView(context);
        slider.pointMovedListener = listener;
        parent.addView(slider);
        slider.setVisibility(View.GONE);
        return slider;
    }

    private void openAlbum() {
        LxUtil.startActivityWithBundle(activity, ActAlbum.class, null);
    }

    /**
     * Turning gestures on needs an Ok in the prompt when one is available and is immediate without
     * one; a cancel leaves the button unselected, and turning off never prompts.
     */
    private void confirmGesture(boolean active) {
        if (active) {
            ActBasic basicActivity = activity;
            lxPromitView promptView = basicActivity != null ? basicActivity.getPromitView() : null;
            if (promptView != null) {
                String title = getString(R.string.promitview_title);
                String decrement = getString(R.string.promitview_cancel);
                String determine = getString(R.string.promitview_determine);
                promptView.showDefault(title, null, decrement, determine, -1L, new com.almeDor.lxPromitView.Callback() {
                    @Override
                    public void onChoice(lxPromitView view, com.almeDor.lxPromitView.Choice choice) {
                        if (choice == com.almeDor.lxPromitView.Choice.Ok) {
                            view.hide();
                            getGestureBtn(FrgmCtrl.this).setSel(true);
                        }
                    }

                    @Override
                    public void onShow(lxPromitView view, TextView tip) {
                        // Fills the prompt's tip with the gesture icons in place of their markers.
                        FrgmCtrl.applyGestureTip(FrgmCtrl.this, tip);
                    }
                });
            } else {
                gestureBtn.setSel(true);
            }
        } else {
            gestureBtn.setSel(false);
        }
    }
}

package com.activity.ctrl;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.activity.basic.ActBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.google.android.gms.maps.MapView;
import com.ixviVan.lxGesture;
import com.briviLio.lxAVPlayer;
import com.briviLio.lxEglView;
import com.almeDor.lxBtn;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import unnamed.Backend;
import unnamed.Backends;
import unnamed.Callbacks;
import unnamed.CameraHelper;
import unnamed.DroneCommandCodec;
import unnamed.GeoData;
import unnamed.LogStore;
import unnamed.LxUtil;

public class ActGpsCtrl extends ActBasic implements
        com.velneRia.lxPtzHTimView.ActionListener,
        com.velneRia.Callback,
        View.OnClickListener,
        com.velneRia.Callback,
        com.velneRia.lxSettingViewOld.SettingListener,
        FrgmGpsCtrl.Listener,
        lxEglView.GestureCbk,
        lxEglView.SnapshotCbk,
        Callbacks.StateListener,
        Backends.StateListener,
        Backends.BackendListener,
        Backends.FrameListener,
        Backends.DeviceListener,
        Backends.ErrorListener,
        CameraHelper.DataListener {
    public static final String MIRROR_STATE_KEY = "eMirrorStateKey";

    private MapView mapView;
    private FrameLayout leftContainer;
    private FrameLayout modifyButton;
    private FrameLayout bottomLayout;
    private FrameLayout bottomContainer2;
    private lxBtn backBtn;
    private lxBtn backBtn2;

    private boolean autoRefresh = true;

    private LogStore deviceManager = LogStore.getInstance();
    private final LogStore.LogEntry deviceState = new LogStore.LogEntry();
    private ViewGroup confirmAnchor = null;
    private TextView topText = null;
    private FrameLayout floatLayout = null;
    private FrameLayout hintFrame = null;
    private TextView hintText1 = null;
    private TextView hintText3 = null;
    private boolean fullScreen = false;
    private lxSettingView settingView = null;
    private String modeText = "N/A";

    private Bitmap snapshotBitmap = null;
    public long lastPhotoTime = 0;
    private final boolean isLandscape;

    private PointF lastPoint;
    private Backend.ConnectState lastSdkState;
    private lxAVPlayer.Ste playerState;
    private boolean isPlaying;
    private int gestureMode;
    private Handler uiHandler;
    private lxGesture gestureDetector;
    private int selectedIndex;
    private boolean mapDirty;
    private boolean gpsOk;
    private long lastUpdateTime = 0;
    private boolean ctrlEnabled;
    private PopupWindow confirmPopup;
    private boolean isAltitudeValid;

    public class DataThread extends Thread {
        private final List<GpsPacket> queue = new ArrayList<>();
        /**
         * The starting value of -1 differs from any size, so the first head found is stamped at
         * once.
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

        /**
         * This returns the live list, not a copy, so any caller must hold its lock, as the sender
         * thread does, while touching it.
         */
        public static List<GpsPacket> getQueue(DataThread thread) {
            return thread.queue;
        }

        private void logSend(GpsPacket task) {
            // Nothing is logged for an empty packet, or when sendData returns 0 or less, or when
            // there is no manager.
            if (task == null || task.data == null || task.data.length == 0) return;

            int sent = (getGpsManager(ActGpsCtrl.this) != null)
                    ? getGpsManager(ActGpsCtrl.this).sendData(task.data) : -1;
            if (sent <= 0) return;

            // GPS info packets are only logged when a callback waits for them
            boolean isGpsCommand = (task.tag == DroneCommandCodec.CommandType.GPSInFo);
            if (isGpsCommand && task.callback == null) return;

            final String desc = String.format(Locale.ENGLISH, "发码[%d] %s", sent, task.label);
            LxUtil.formatBytes(desc, true, task.data, task.data.length);
        }

        /**
         * The task is removed under the queue lock before its callback is posted. The callback
         * therefore runs on the UI thread after the task has already left the queue, and removing
         * a task that is absent does nothing.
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
         * Count rules: below 0 means already finished, 0 means resend on every due pass until
         * removed, and above 0 means that many sends. Example: count 5 sends five times, and after
         * the fifth send count hits 0 and is set to -1 so it cannot be finished twice.
         */
        private void processCount(GpsPacket task) {
            if (task == null) {
            }
            else if (GpsPacket.getCount(task) < 0) {
            }
            else if (GpsPacket.getCount(task) > 0) {
                // decrementCount returns the value before the decrement, so the check below sees
                // the count after this send.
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
         * Timeout rules: below 0 means already finished, 0 means send on every due pass with no
         * expiry, and above 0 means send until that many ms have passed since the head was
         * stamped. Example: timeout 2000 at interval 350 sends at about 0, 350, 700, 1050, 1400
         * and 1750 ms, then finishes at about 2100.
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

        /**
         * The task is appended to the tail. Only the head is ever sent, so tasks go out strictly
         * in order.
         */
        public void addCountTask(int count, String description,
                                 Object type, @NonNull byte[] data,
                                 ResultCallback callback) {
            synchronized (queue) {
                GpsPacket task = new GpsPacket(GpsPacket.SendMode.Count, type);
                task.configure(count, GpsPacket.defaultCount, description, data, null);
                queue.add(task);
            }
        }

        public void addTimedTask(long timeout, String description,
                                 Object type, @NonNull byte[] data,
                                 ResultCallback callback) {
            synchronized (queue) {
                GpsPacket task = new GpsPacket(GpsPacket.SendMode.Times, type);
                task.configure(timeout, GpsPacket.defaultInterval, description, data, null);
                queue.add(task);
            }
        }

        /**
         * A null type clears the whole queue. Otherwise every task whose tag equals the type is
         * removed, including the current head.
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
            // The loop ticks every 5 ms. An interrupt ends the thread, and clearing running stops
            // it after the current pass.
            while (running) {
                try {
                    sleep(5);
                }
                catch (Exception ignored) {
                    break;
                }

                // Without a manager the whole pass is skipped, including the storage check.
                if (getGpsManager(ActGpsCtrl.this) == null) continue;

                long now = System.currentTimeMillis();
                // Storage is checked once per second, and the toast appears only on a change into
                // state 1, not on every check. lastStorageState starts at -1, so the first check
                // always records a state.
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

                // Visibility is refreshed only when the supported or network flag changes, and the
                // -1 starting values force one refresh on the first pass. The top text is rebuilt
                // on every 200 ms tick regardless.
                if (now - lastStatusTime > 200) {
                    lastStatusTime = now;
                    final int recState = getGpsManager(ActGpsCtrl.this).isSupported() ? 1 : 0;
                    if (lastRecording != recState) {
                        lastRecording = recState;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActGpsCtrl ctrl = ActGpsCtrl.this;
                                ctrl.setMapVisible(checkPlayMode(ctrl, ViewMode.Map));
                                boolean shouldVisible = getGpsManager(ctrl).isLgcType() ||
                                        getGpsManager(ctrl).isSupported();
                                getFragment(ctrl).setParamVisible(shouldVisible);
                            }
                        });
                    }

                    final int playState = getGpsManager(ActGpsCtrl.this).isNetworkOk() ? 1 : 0;
                    if (lastPlaying != playState) {
                        lastPlaying = playState;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActGpsCtrl ctrl = ActGpsCtrl.this;
                                applyPtzViewVisibility(ctrl, checkPlayMode(ctrl, ViewMode.Play));
                            }
                        });
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String sdkLine = getCmdSender(ActGpsCtrl.this).flightStatus.getStatusText();
                            String l2 = String.format(Locale.ENGLISH,"SDK:%s  连接:%s  Ply:%s  SSID:%s  %s",
                                    getGpsManager(ActGpsCtrl.this).getSdkTypeNow(),
                                    getGpsManager(ActGpsCtrl.this).getState(),
                                    getStreamState(ActGpsCtrl.this),
                                    LxUtil.getWifiSsid(ActGpsCtrl.this),
                                    getGpsManager(ActGpsCtrl.this).getDeviceInfo()
                            );
                            if (getFragment(ActGpsCtrl.this) != null) {
                                getFragment(ActGpsCtrl.this).setTopText(sdkLine + "  " + l2);
                            }
                        }
                    });
                }

                // All timers and sends below run only while the manager is ready and reports a
                // non-zero fps.
                if (getGpsManager(ActGpsCtrl.this).isReady() && getGpsManager(ActGpsCtrl.this).getFps() != 0) {
                    // The timestamp acts as a one-shot hold. While it is 0, lastSyncTime follows
                    // now, and once it is set above 0 it is cleared after that many ms. Example:
                    // setting it to 3000 clears it about 3 s later.
                    if (getTimestamp(ActGpsCtrl.this) > 0) {
                        if (now - lastSyncTime >= getTimestamp(ActGpsCtrl.this)) {
                            setTimestamp(ActGpsCtrl.this, 0);
                        }
                    }
                    else {
                        lastSyncTime = now;
                    }

                    if (isMeasuring(ActGpsCtrl.this)) {
                        // A measuring flag left set is cleared after 5 s.
                        if (now - lastAlertTime > 5000) {
                            lastAlertTime = now;
                            setMeasuring(ActGpsCtrl.this, false);
                        }
                    }
                    else {
                        lastAlertTime = now;
                    }

                    if (now - lastSendTime >= sendIntervalMs) {
                        lastSendTime = now;

                        synchronized (queue) {
                            GpsPacket task = (queue.size() > 0) ? queue.get(0) : null;
                            // The head's send clock restarts whenever the queue size changes,
                            // including when a task is added behind it. A Times task's timeout
                            // therefore counts from the last size change, not from its first send.
                            if (lastCount != queue.size()) {
                                lastCount = queue.size();
                                if (task != null) {
                                    GpsPacket.setLastSentTime(task, System.currentTimeMillis());
                                }
                            }

                            // With an empty queue, a GPS info packet is sent unless the flight state forbids it
                            if (task == null) {
                                boolean mustSendGps = !isReady2(ActGpsCtrl.this) && getTimestamp(ActGpsCtrl.this) <= 0 &&
                                        getCmdSender(ActGpsCtrl.this).flightStatus.getFlightState() != 6 &&
                                        getCmdSender(ActGpsCtrl.this).flightStatus.getFlightState() != 5 &&
                                        getCmdSender(ActGpsCtrl.this).flightStatus.getFlightState() != 3;
                                if (!mustSendGps) {
                                    // This continue restarts the outer loop, so on such a pass the
                                    // PTZ watchdogs, PTZ packet, control stream and flight-status
                                    // post below are all skipped until the queue is non-empty or a
                                    // GPS packet is due.
                                    continue;
                                }
                                // This packet is never added to the queue, and timeout 0 means it
                                // is sent once and then rebuilt on the next due pass with a fresh
                                // position.
                                task = new GpsPacket(GpsPacket.SendMode.Times,
                                        DroneCommandCodec.CommandType.GPSInFo);

                                GeoData.LatLng2 gps = getMapListeners(ActGpsCtrl.this).getCurrentLatLng();
                                // With no current fix an empty position is sent, and the cruise
                                // index below drops to 0.
                                if (gps == null) {
                                    gps = new GeoData.LatLng2();
                                }

                                if (isPaused(ActGpsCtrl.this)
                                        && getCmdSender(ActGpsCtrl.this).flightStatus.getFlightState() != 4
                                        && !isMeasuring(ActGpsCtrl.this)) {
                                    setCruiseIndex(ActGpsCtrl.this, 0);
                                }
                                else {
                                    setCruiseIndex(ActGpsCtrl.this, gps.isEmpty() ? 0 : 3);
                                }

                                byte[] data = getCmdSender(ActGpsCtrl.this)
                                        .buildGpsInfo(gps.lat, gps.lng, (byte) getLastMode(ActGpsCtrl.this));
                                task.configure(0, GpsPacket.defaultInterval, "GpsData", data, null);
                            }

                            // The pace for the next send comes from the task handled now, so each
                            // head sets its own interval. The initial 0 makes the first send
                            // immediate.
                            sendIntervalMs = task.interval;
                            switch (task.mode) {
                                case Count: processCount(task); break;
                                case Times: processTimeout(task); break;
                                default: break;
                            }
                        }
                    }

                    // Each PTZ flag below is a watchdog. While the flag is off its timer follows
                    // now, and once it is on it is cleared after being held for the limit (300 ms
                    // here, 500 ms below). A held stick that stops being refreshed therefore
                    // releases itself.
                    if (getCmdSender(ActGpsCtrl.this).ptzState.stickTicks != 0) {
                        if (now - lastPtzTime > 300) {
                            getCmdSender(ActGpsCtrl.this).ptzState.stickTicks = 0;
                        }
                    }
                    else {
                        lastPtzTime = now;
                    }

                    if (getCmdSender(ActGpsCtrl.this).ptzState.stage == 1) {
                        if (now - lastMotionTime > 500) {
                            getCmdSender(ActGpsCtrl.this).ptzState.stage = 2;
                        }
                    }
                    else {
                        lastMotionTime = now;
                    }

                    if (getCmdSender(ActGpsCtrl.this).ptzState.pulseActive) {
                        if (now - lastFlagTime > 500) {
                            getCmdSender(ActGpsCtrl.this).ptzState.pulseActive = false;
                        }
                    }
                    else {
                        lastFlagTime = now;
                    }

                    if (getCmdSender(ActGpsCtrl.this).ptzState.blinkActive) {
                        if (now - lastBlinkTime > 500) {
                            getCmdSender(ActGpsCtrl.this).ptzState.blinkActive = false;
                        }
                    }
                    else {
                        lastBlinkTime = now;
                    }

                    if (getCmdSender(ActGpsCtrl.this).ptzState.isActive()) {
                        if (now - getCmdSender(ActGpsCtrl.this).ptzState.lastActiveTime > 500) {
                            getCmdSender(ActGpsCtrl.this).ptzState.reset();
                        }
                    }
                    else {
                        getCmdSender(ActGpsCtrl.this).ptzState.lastActiveTime = now;
                    }

                    if (now - lastMarkTime > 200) {
                        if (getGpsManager(ActGpsCtrl.this).isNetworkOk()) {
                            lastMarkTime = now;

                            float ptz = (getFragment(ActGpsCtrl.this) != null)
                                    ? getFragment(ActGpsCtrl.this).getPtzPercent() : 0.0f;
                            // Dead zone of ±0.01 around the centre. Example: 0.505 gives 0, 0.52
                            // gives 1 and 0.30 gives -1.
                            getCmdSender(ActGpsCtrl.this).ptzState.direction =
                                    (Math.abs(ptz - 0.5f) < 0.01f) ? 0 : (ptz > 0.5f ? 1 : -1);

                            // The full PTZ packet is built only while the video layer is visible,
                            // otherwise the simple one is.
                            byte[] buffer = (getVideoLayer(ActGpsCtrl.this).getVisibility() == View.VISIBLE)
                                    ? getCmdSender(ActGpsCtrl.this).buildPtzPacket(
                                            getCmdSender(ActGpsCtrl.this).ptzState, getGpsManager(ActGpsCtrl.this).isLive())
                                    : getCmdSender(ActGpsCtrl.this).buildPtzSimplePacket(
                                            getCmdSender(ActGpsCtrl.this).ptzState, getGpsManager(ActGpsCtrl.this).isLive());

                            if (buffer != null && buffer.length > 0) {
                                if (getGpsManager(ActGpsCtrl.this) != null) {
                                    getGpsManager(ActGpsCtrl.this).sendData(buffer);
                                }
                            }
                        }
                    }

                    // The control stream runs only while the manager is running, the view is
                    // paused and no queued command is waiting, so queued commands do not
                    // interleave with control packets.
                    boolean idle = (getGpsManager(ActGpsCtrl.this) != null &&
                            getGpsManager(ActGpsCtrl.this).isRunning() && isPaused(ActGpsCtrl.this) && queue.size() == 0);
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

                        // 0x41 is 65 ms, which gives about 15 control packets per second.
                        if (now - lastStreamTime >= 0x41 && getFragment(ActGpsCtrl.this) != null) {
                            lastStreamTime = now;

                            byte[] buffer = getFragment(ActGpsCtrl.this).buildControlPacket(getCmdSender(ActGpsCtrl.this));
                            if (getGpsManager(ActGpsCtrl.this) != null && buffer != null) {
                                getGpsManager(ActGpsCtrl.this).sendData(buffer);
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

                    // This posts to the UI thread on every 5 ms pass while live and status is
                    // ready, with no throttle of its own.
                    if (getGpsManager(ActGpsCtrl.this) != null && getGpsManager(ActGpsCtrl.this).isLive() &&
                            getCmdSender(ActGpsCtrl.this).flightStatus.isStatusReady()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getCruiseStatus(ActGpsCtrl.this).onFlightStatus(getCmdSender(ActGpsCtrl.this).flightStatus);
                            }
                        });
                    }
                }
            }
        }
    }

    public static class GpsPacket {
        /**
         * These defaults are static and mutable, and they are shared by every packet built
         * afterwards.
         */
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
         * Post-decrement, so this returns the old count.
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
         * limit means a number of sends in Count mode and a timeout in ms in Times mode. The other
         * field stays 0.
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

    public interface ResultCallback {
        void onCommand(GpsPacket task);
    }

    public enum ViewMode { Play, Map }

    public static class ByteFrame extends DataBlock {
        public ByteFrame(byte[] bytes) {
            super(bytes);
        }
    }

    public static class IntFrame extends DataBlock {
        public IntFrame(int[] ints, int code) {
            super(ints, code);
        }
    }

    /**
     * A block holds either bytes or an int array with a code. A byte block keeps code -1 and a
     * null int array.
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
     * This polls every 2 ms but refreshes the resolution views at most every 500 ms, and only
     * while the manager is ready and the fragment view is ready.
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
                // lastUpdate starts at 0, so the first refresh fires as soon as the conditions
                // hold.
                boolean onlineState = getGpsManager(ActGpsCtrl.this) != null && getGpsManager(ActGpsCtrl.this).isReady();
                if (onlineState && now - lastUpdate > 500 && getFragment(ActGpsCtrl.this) != null
                        && getFragment(ActGpsCtrl.this).isViewReady()) {
                    if (getSettingView(ActGpsCtrl.this) != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getSettingView(ActGpsCtrl.this).updateResolutionViews(
                                        getGpsManager(ActGpsCtrl.this).isSupported()
                                                && getGpsManager(ActGpsCtrl.this).isPlaying(), true);
                            }
                        });
                    }
                    lastUpdate = now;
                }
            }
        }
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

    public enum TrackMode { Close, Point, Track }
}

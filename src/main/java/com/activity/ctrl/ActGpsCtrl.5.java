package com.activity.ctrl;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.activity.basic.lxApplication;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.ixviVan.lxGesture;
import com.briviLio.lxAVPlayer;
import com.briviLio.lxEglView;
import com.almeDor.lxBtn;
import com.almeDor.lxDelayTimsView;
import com.almeDor.lxHTextBtn;
import com.almeDor.lxPathView;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import com.xdrone.app.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.Backend;
import unnamed.Backends;
import unnamed.CameraHelper;
import unnamed.ConfigStore;
import unnamed.DroneCommandCodec;
import unnamed.FileHelper;
import unnamed.FileHelper2;
import unnamed.LxUtil;
import unnamed.Callbacks;
import unnamed.Logger;
import unnamed.OsmMapManager;
import unnamed.Prefs;

public class ActGpsCtrl extends ActBasic implements com.velneRia.lxPtzHTimView.ActionListener, com.velneRia.Callback, View.OnClickListener, com.velneRia.Callback, com.velneRia.lxSettingViewOld.SettingListener,
        FrgmGpsCtrl.Listener, lxEglView.GestureCbk, lxEglView.SnapshotCbk, Callbacks.StateListener, Backends.StateListener, Backends.BackendListener, Backends.FrameListener, Backends.DeviceListener, Backends.ErrorListener, CameraHelper.DataListener {
    /**
     * Stops recording. Sends the stop command to the drone only while it is connected with a TF
     * card that is not full. The local recording stops whenever one is running, whatever the drone
     * state.
     */
    private void stopRecord(final int from) {
        Backend.Event sdkInfo = appConfig.getStateInfo();
        if (sdkInfo == null || !sdkInfo.connected || !sdkInfo.hasTfCard || sdkInfo.tfCardFull == true) {
        } else if (appConfig.isLgcType()) {
            // Lgc devices take the stop command from sources 1, 2 and 4. Other devices skip source
            // 2, matching startRecord, which sends no start command for source 2 on them.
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
                // From Android Q on, only a log message with the content URI is built. Older
                // versions get a media scanner broadcast so the new file shows up in the gallery.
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
                    String msg = "录像 path:[<29] " + mPath;
                }
            }
            // Cleared so a later stop with no new recording skips the sound and the media scan.
            mPath = null;
            String msg = "停止APP录像 t: " + from + "   " + eglView.getRecState();
        }

        // Refresh the button from the actual local state, since the stop may not have taken
        // effect.
        settingViewOld.setRecordState(eglView.getRecState() != 0, gpsFragment.isRecordEnabled());
    }

    public enum ViewMode {Play, Map}

    /**
     * Starts recording. Returns false only on missing permission, a full phone or no connection.
     * It returns true even when no local recording was started, for example when the source is not
     * 1, 2 or 4.
     */
    private boolean startRecord(final int from) {
        if (getStoragePermission(true) != 1) {
            return false;
        }

        // 判断存储空间是否足够
        if (LxUtil.getStorageAvailability(this, 0) == 1) {
            LxUtil.showToast(this, getString(R.string.phoneMemoryIsFull));
            return false;
        }

        if (appConfig.isReady() && appConfig.isEnded()) {
            // 1 means disconnected or no TF card, 2 means the TF card is full, 0 means the start
            // command was sent.
            int flag = 1;
            Backend.Event sdkInfo = appConfig.getStateInfo();
            if (sdkInfo != null) {
                if (sdkInfo.connected && sdkInfo.hasTfCard) {
                    if (sdkInfo.tfCardFull == true) {
                        flag = 2;
                        LxUtil.showToast(this, getString(R.string.stPlay_TF_full));
                    } else {
                        // For source 2 the drone is told to record only on Lgc devices.
                        if (from != 2 || appConfig.isLgcType()) {
                            appConfig.setRecord(true);
                            enqueueFrameNoCallback("开始录像命令", DroneCommandCodec.CommandType.AppRecord, cmdHelper.buildAppRecord(true));
                        }
                        flag = 0;
                    }
                }
            }
            String msg1 = "startVideo: " + flag;
            if (from == 1 || from == 2 || from == 4) {
                String msg = "startVideo: " + eglView.getRecState();
                // Already recording locally: report success instead of starting a second
                // recording.
                if (eglView.getRecState() != 0) {
                    return true;
                }

                Point vRS = new Point(1280, 720);
                final String videoDir = FileHelper.getAppDir(ActGpsCtrl.this, "XDroneREC");
                FileHelper.ensureDir(videoDir);

                Date curDate = new Date();
                String mVideoName = timeFormat.format(curDate);
                String path = new File(videoDir, mVideoName + ".mp4").getAbsolutePath();
                // Set before startARecord, so mPath already holds the path even if the start
                // fails.
                mPath = path;
                // 开始录像
                if (eglView.startARecord(vRS.x, vRS.y, lastKey, path, false, this) == 0) {
                    int pw = vRS.x;
                    int ph = vRS.y;
                    // Thumbnail scaled so the short side is 480. For 1280x720, r = 480/720 ≈
                    // 0.667, so pw = 853 and ph = 480.
                    float r = 480 / (float) Math.min(pw, ph);
                    pw = (int) (pw * r);
                    ph = (int) (ph * r);
                    eglView.snapshot(pw, ph, 1, mPath + ".pic");
                    lxApplication.playSound(3, 0);
                    String msg3 = "开始录像 [" + vRS.x + "x" + vRS.y + "]:" + mPath;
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
     * Takes a photo. The local snapshot is always saved. The drone photo command goes out only
     * when send is true and the TF card is present and not full.
     */
    private boolean takePhoto(boolean send) {
        if (getStoragePermission(true) != 1) {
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
            if (ms - lastPhotoTime < 1000) {
                String msg1 = "takePhoto: 拍照太快一忽略! :" + (ms - lastPhotoTime);
            }
            // Updated on every call; the 1000 ms check above only builds a message and does not
            // stop the capture.
            lastPhotoTime = ms;
            int flag = 1;
            Backend.Event sdkInfo = appConfig.getStateInfo();
            if (sdkInfo != null) {
                if (sdkInfo.connected && sdkInfo.hasTfCard) {
                    if (sdkInfo.tfCardFull == true) {
                        flag = 2;
                        LxUtil.showToast(this, getString(R.string.stPlay_TF_full));
                    } else {
                        // 发送
                        if (send == true) {
                            appConfig.seekTo(1);
                            enqueueFrameNoCallback("抓拍命令", DroneCommandCodec.CommandType.AppPhoto, cmdHelper.buildAppPhoto());
                        }
                        flag = 0;
                        LxUtil.showToast(this, getString(R.string.stPlay_TF_photo));
                    }
                }
            }

            // Supported devices save at 3840x2160, others at 1920x1080.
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
            // No app toast when the drone took the photo (flag 0). With a full card (flag 2) it is
            // delayed 500 ms so it comes after the TF-full toast.
            if (flag == 1 || flag == 2) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LxUtil.showToast(ActGpsCtrl.this, getString(R.string.stPlay_APP_photo));
                    }
                }, flag == 1 ? 0 : 500);

            }
            String msg2 = "takePhoto: " + flag + "   " + LxUtil.getNetworkType() + "   " + sdkInfo;
            return true;
        } else {
            LxUtil.showToast(this, getString(R.string.plsConnect));
            return false;
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast shows. Requires
     * connection, location permission, the location service, drone mode 2 with at least 7
     * satellites, and a good phone fix.
     */
    private boolean checkGpsPrecondition() {
        if (!checkConnected()) {
            return false;
        }
        // 手机定位权限判断
        int flag = getPositionPermission(false);
        // 0 from getPositionPermission is treated as denied; any other value passes.
        if (flag == 0) {
            LxUtil.showToast(this, getString(R.string.set_tip_PlsEnableLocationPermission));
            return false;
        }

        // 判断是否打开定位服务
        if (!ConfigStore.isLocationEnabled(this)) {
            LxUtil.showToast(this, getString(R.string.set_tip_PlsOpenLocationService));
            return false;
        }

        if (cmdHelper.droneStatus.getMode() == 2 && cmdHelper.droneStatus.getSatelliteCount() >= 7) {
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

    private boolean checkPointMode() {
        if (cmdHelper.droneStatus.getMode() != 2) {
            LxUtil.showToast(this, getString(R.string.set_tip_TheModeNeedPointMode));
            return false;
        }
        return true;
    }

    /**
     * Blocks actions while the drone is in mode 11 or mode 3, each with its own message.
     */
    private boolean checkReturning() {
        if (cmdHelper.droneStatus.getMode() == 11) {
            LxUtil.showToast(this, getString(R.string.bar_state_Landing_notUse));
            return false;
        }
        if (cmdHelper.droneStatus.getMode() == 3) {
            LxUtil.showToast(this, getString(R.string.bar_state_returning_notUse));
            return false;
        }

        return true;
    }

    // 检查降落
    private boolean checkLanding() {
        if (cmdHelper.droneStatus.getMode() == 11) {
            LxUtil.showToast(this, getString(R.string.bar_state_unLanding));
            return false;
        }
        if (cmdHelper.droneStatus.getMode() == 1 || cmdHelper.droneStatus.getMode() == 2) {
            return true;
        }
        LxUtil.showToast(this, getString(R.string.bar_state_unLanding));
        return false;
    }

    private void updateMirror() {
        if (eglView == null) {
            return;
        }
        boolean eis = appConfig.isSupported();
        int selected = 0;
        if (eis) {
            // A stored value that is not a Boolean counts as false. It is written back as a
            // Boolean below.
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
                fragment.setMirrorSelected(mirror);
            }
        } else {
            // Devices that are not supported always render unmirrored. The button only shows the
            // device's mirrorState.
            boolean mirror = appConfig.getDeviceInfo().mirrorState != 0;
            eglView.setMirror(false, false);
            eglView.requestRender();
            FrgmGpsCtrl fragment = gpsFragment;
            if (fragment != null) {
                fragment.setMirrorSelected(mirror);
            }
        }
        Object[] args = new Object[2];
        args[0] = appConfig.isSupported() ? 1 : 0;
        FrgmGpsCtrl fragment = gpsFragment;
        if (fragment != null) {
            if (fragment.isMirrorSelected()) {
                selected = 1;
            }
        } else {
            // -1 in the log means there was no fragment to read the button from.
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

    private void refreshFlightState() {
        if (appConfig.hasTelemetry()) {
            int code = cmdHelper.droneStatus.getStatusCode();
            FrgmGpsCtrl fragment = gpsFragment;
            if (fragment != null) {
                fragment.updateFlightState(code);
            }
        }
    }

    private boolean isViewMode(ViewMode mode) {
        Object tag = mainFrame.getTag();
        // Returns false when the tag is unset or not a ViewMode.
        return tag instanceof ViewMode ? ((ViewMode) tag).equals(mode) : false;
    }

    private boolean isPlayViewWithMode6() {
        boolean isPlay = isViewMode(ViewMode.Play);
        byte mode = cmdHelper.droneStatus.getMode();
        return isPlay && mode == 6;
    }

    // 按地图模式更新地图相关视图
    private void updateMapViews(boolean hidden) {
        boolean isMap = mainFrame.getTag() instanceof ViewMode && ((ViewMode) mainFrame.getTag()).equals(ViewMode.Map);
        mapFrame.setVisibility(!hidden && isMap ? View.VISIBLE : View.GONE);
        mapBtn.setVisibility(!hidden && isMap ? View.VISIBLE : View.GONE);
        // The tip text depends only on hidden, not on the map mode.
        tipText.setVisibility(hidden ? View.GONE : View.VISIBLE);
        setMapVisible(isMap);
    }

    /**
     * Queues a packet that is sent count times at the given interval. The add is synchronized on
     * the queue object itself.
     */
    private void enqueueFrame(String tag, long interval, int count, Object obj, byte[] bytes) {
        GpsPacket packet = new GpsPacket(GpsPacket.SendMode.Count, obj);
        packet.configure(count, interval, tag, bytes, null);
        synchronized (DataThread.getQueue(sendThread)) {
            DataThread.getQueue(sendThread).add(packet);
        }
    }

    private void enqueueFrameTimed(String tag, long interval, Object obj, byte[] bytes) {
        if (!TextUtils.isEmpty(tag)) {
            String msg = "onAddCmdInFoTime: " + tag;
        }
        GpsPacket packet = new GpsPacket(GpsPacket.SendMode.Count, obj);
        // Same as enqueueFrame but with GpsPacket.defaultCount repeats.
        packet.configure(GpsPacket.defaultCount, interval, tag, bytes, null);
        synchronized (DataThread.getQueue(sendThread)) {
            DataThread.getQueue(sendThread).add(packet);
        }
    }

    private void stopPollThread() {
        PollThread thread = this.fingerSession;
        if (thread != null) {
            // Set the flag before interrupting, so the thread sees the stop request when a sleep
            // or wait is cut short.
            thread.stopRequested = true;
            thread.interrupt();
            // Dropping the reference lets a new PollThread be created. Calling this again is a
            // no-op.
            this.fingerSession = null;
        }
    }

    /**
     * Static relays and getters below give other classes access to private members of this
     * activity.
     */
    public static void relayUpdateRecordState(ActGpsCtrl ctrl, boolean state) {
        ctrl.updateRecordState(state);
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

    public static void relaySwitchMode(ActGpsCtrl ctrl, TrackMode mode, boolean enable, long time) {
        ctrl.switchMode(mode, enable, time);
    }

    public static lxBtn getMapBtn(ActGpsCtrl ctrl) {
        return ctrl.mapBtn;
    }

    public static void relaySubmitCruise(ActGpsCtrl ctrl) {
        ctrl.submitCruise();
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

    /**
     * Millisecond timestamp used for file names, 17 digits long. Locale.ENGLISH keeps the digits
     * ASCII on any device locale. Two captures in the same millisecond get the same name.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
    private FrameLayout mainFrame;
    private FrameLayout mapFrame;
    private FrameLayout videoFrame;
    private FrameLayout bottomFrame;
    private lxEglView eglView = null;
    private lxDelayTimsView delayTimerView = null;
    private lxSettingView settingView = null;
    private lxSettingViewOld settingViewOld = null;
    private FrgmGpsCtrl gpsFragment = null;
    /**
     * -1 means nothing is selected.
     */
    private int selectedIndex = -1;
    private int pendingIndex = -1;

    private lxAVPlayer.Ste playerState;
    private boolean isPlaying;
    private String lastKey;
    private String mPath;
    private PointF touchPoint;

    private lxHTextBtn landBtn;
    private lxBtn mTrackBtn;
    private lxBtn modeBtn;
    private lxBtn mapBtn;
    private TextView tipText;
    private TextView altitudeText;

    private TextView statusText;
    private TextView hintText8;

    private boolean fullScreen = false;

    private lxPathView pathView = null;

    private Backends appConfig = Backends.getInstance();
    private final DroneCommandCodec cmdHelper = new DroneCommandCodec();
    private Backend.ConnectState lastSdkState;
    private boolean firstLaunch;
    public long lastPhotoTime = 0;
    private ViewGroup confirmAnchor = null;

    private OsmMapManager appState = OsmMapManager.getInstance();
    private boolean ctrlEnabled;
    private boolean gpsOk;

    private Handler uiHandler;
    private lxGesture gesture;
    private Runnable pendingTask;
    private PopupWindow popupWindow;

    public interface ResultCallback {
        void onCommand(GpsPacket param);
    }

    public enum TrackMode {
        Close,
        Point,
        Track
    }

    /**
     * Holds either raw bytes or an int array with a code. code stays -1 when it is not built from
     * ints.
     */
    public static class DataBlock {
        public DataBlock() {
        }

        public DataBlock(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] getBytes() {
            return bytes;
        }

        public DataBlock(int[] ints, int code) {
            this.ints = ints;
            this.code = code;
        }

        private int code = -1;

        public int[] getInts() {
            return ints;
        }

        public int getCode() {
            return code;
        }

        private int[] ints = null;
        private byte[] bytes = null;
    }

    public static class CodeConstants {
        public CodeConstants(int first, int second) {
            this.first = first;
            this.second = second;
        }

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
        public static final String CODE_16 = "16";

        public static final String CODE_17 = "17";

        public static final String CODE_18 = "18";
        public static final String CODE_19 = "19";
        public static final String CODE_20 = "20";
        public static final String CODE_21 = "21";
        public static final String CODE_22 = "22";
        public static final String CODE_23 = "23";
        public static final String CODE_24 = "24";

        public static final String CODE_15 = "15";
        public int first;
        public int second;
    }

    public static  class ByteFrame extends DataBlock{
        public ByteFrame(byte[] bytes) {
            super(bytes);
        }
    }

    private PollThread fingerSession;

    private DataThread sendThread;
    private final boolean isLandscape;

}

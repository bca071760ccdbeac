/*
 * Connects a camera module to the app as a singleton backend and routes its events to one
 * PlayerListener. Stream packets from the player callbacks are stamped into streamTimes and pushed
 * into frameBuffer; FrameThread drops stamps older than a second, delivers one buffered frame per
 * pass on mainHandler, and restarts the stream one second after the player stops or fails while
 * connected. CaptureThread polls the tracks and starts at most one pending SD card download at a
 * time, only when storage allows it and the controller is idle. Tail data from each frame is
 * parsed into RecordInfo and compared with the previous copy to raise record updates. attach must
 * run before play, stopAll or isPlaying, because lxPlayer is created only there.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import unnamed.Backends.FrameInfo;

import com.briviLio.lgAVPlayer;
import com.briviLio.lxAVPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Serves as the listener for the controller and for both player kinds. The lxAVPlayer and
 * lgAVPlayer callback sets do the same work, except that lg states are mapped onto lxAVPlayer.Ste,
 * so PlayerListener only ever sees one state type.
 */
public class DroneSdPlayer extends Backend implements MjxController.Listener, lgAVPlayer.AVPlayerInterface, lxAVPlayer.AVPlayerInterface {
    private static final String TAG = "lxMjxSdk";
    private static final String SD_CARD_NAME = "SD Card";
    private static final int MODE_NONE = 0;
    /**
     * The instance is created eagerly and the constructor is private, so getInstance is the only
     * way to reach it.
     */
    private static final DroneSdPlayer INSTANCE = new DroneSdPlayer();
    /**
     * Holds the most recently parsed tail data and is updated in place by both tail callbacks.
     */
    private final RecordInfo info = new RecordInfo();
    /**
     * Holds the state that info had before the latest parse, so onRecordInfo fires only when a
     * tail block actually changes something.
     */
    private final RecordInfo lastInfo = new RecordInfo();
    /**
     * Holds the wall-clock milliseconds at which recent stream packets arrived. FrameThread prunes
     * entries older than 1000 ms, so the size roughly counts packets in the last second;
     * getVersion reports it. Every access locks on the list.
     */
    private final List<Long> streamTimes = new ArrayList<>();
    private MjxController sdk = MjxController.getInstance();
    private boolean connected = true;
    private boolean stateReady = true;
    /**
     * Handler() without arguments binds to the looper of the creating thread, which for this eager
     * singleton is whichever thread first loads the class. All posted listener callbacks run
     * there.
     */
    private Handler mainHandler = new Handler();
    /**
     * Set in attach and passed to addEntry as the local directory for SD card entries.
     */
    private String sdPath = null;
    /**
     * Refers to the item whose download was started most recently. onDownloadProgress forwards
     * statistics only to it, so progress reaches one item at a time.
     */
    private Downloader.ProgressListener previewListener = null;
    /**
     * A value of 0 means no restart is pending. Otherwise it holds the time in ms at which the
     * player reported Stop or Error while connected. For example, a stop at 5000 makes FrameThread
     * call startAvPlay on its first pass after 6000.
     */
    private long restartPts = 0;
    /**
     * Holds the last state passed to onStateChanged and suppresses repeats. It starts as Dis, so
     * an initial Dis is not reported.
     */
    private ConnectState playState = ConnectState.Dis;
    private lxAVPlayer lxPlayer = null;
    private lgAVPlayer lgPlayer = null;
    private PlayerListener listener = null;
    private Context context = null;
    private FrameThread frameThread = null;
    private CaptureThread captureThread = null;

    /** Downloads pending SD card files one at a time while the device is idle. */
    public class CaptureThread extends Thread {

        /**
         * Cleared by stopCaptureThread and checked once per 5 ms pass.
         */
        public boolean running = true;
        public boolean once = true;
        private int errLevel = -1;
        private long lastNow = 0;
        /**
         * Limits the pending-item scan to at most one per 100 ms. It is only updated when every
         * other condition for a scan also holds.
         */
        private long lastCheckTime = 0;
        /**
         * Limits the storage check to once per second. storageBlocked becomes true when
         * getStorageAvailability returns 1, and stays so until the next check.
         */
        private long lastCheckSdTime = 0;
        private boolean storageBlocked = false;

        private CaptureThread() {
        }

        @Override
        public void run() {
            // An interrupt during the sleep, such as the one stopCaptureThread sends, ends the
            // thread right away by returning.
            while (this.running) {
                try {
                    sleep(5L);
                } catch (Exception e) {
                    return;
                }
                long now = System.currentTimeMillis();
                if (now - this.lastCheckSdTime > 1000 && context != null) {
                    this.lastCheckSdTime = now;
                    this.storageBlocked = LxUtil.getStorageAvailability(context, 0) == 1;
                }
                // Scans only when all four conditions hold: at least 100 ms since the last scan,
                // the controller is connected, storage is not blocked, and the controller reports
                // its command channel idle.
                if (now - this.lastCheckTime > 100 && isRunning() && !this.storageBlocked && sdk.isCmdIdle()) {
                    this.lastCheckTime = now;
                    // onFileList and refreshEntries also lock on tracks, so the list cannot change
                    // during the scan.
                    synchronized (tracks) {
                        // nothing new is started while any track still has a transfer pending
                        boolean busy = false;
                        for (MediaTrack track : tracks) {
                            if (track.hasPending(mode)) {
                                busy = true;
                                break;
                            }
                        }
                        // Takes the first pending item in track order, so each pass starts at most
                        // one download.
                        if (!busy) {
                            FileItem fi = null;
                            for (MediaTrack track : tracks) {
                                fi = track.findPending(mode);
                                if (fi != null) {
                                    break;
                                }
                            }
                            if (fi != null) {
                                // mode comes from setScale, and each mode passes its own pair of
                                // type codes to downloadFile. If mode is neither 0 nor 1, nothing
                                // is started. When an item needs both downloads, the pic download
                                // to getPlayPath is started before the file download to path.
                                if (mode == 0) {
                                    if (fi.needsPicDownload()) {
                                        int id = sdk.downloadFile(fi.name, 8, 0, fi.getPlayPath());
                                        // tint keeps the returned id even when it is not positive.
                                        // Only a positive id marks the item as started and makes
                                        // it the target of progress reports.
                                        fi.tint = id;
                                        if (id > 0) {
                                            fi.picState = id < 0 ? 0 : 1;
                                            previewListener = fi;
                                        }
                                    } else if (fi.needsDownload()) {
                                        // Does the same as the pic branch, but marks localState
                                        // instead and saves to the item's path.
                                        int id2 = sdk.downloadFile(fi.name, 2, 0, fi.path);
                                        fi.tint = id2;
                                        if (id2 > 0) {
                                            fi.localState = id2 < 0 ? -1 : 1;
                                            previewListener = fi;
                                        }
                                    }
                                } else if (mode == 1) {
                                    if (fi.needsPicDownload()) {
                                        // Mode 1 counterpart of the pic download, using a
                                        // different type code.
                                        int id3 = sdk.downloadFile(fi.name, 4, 0, fi.getPlayPath());
                                        fi.tint = id3;
                                        if (id3 > 0) {
                                            fi.picState = id3 < 0 ? 0 : 1;
                                            previewListener = fi;
                                        }
                                    } else if (fi.needsDownload()) {
                                        // Mode 1 counterpart of the file download.
                                        int id4 = sdk.downloadFile(fi.name, 0, 0, fi.path);
                                        fi.tint = id4;
                                        if (id4 > 0) {
                                            fi.localState = id4 < 0 ? -1 : 1;
                                            previewListener = fi;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** Drops frame timestamps older than a second, restarts playback and delivers decoded frames. */
    public class FrameThread extends Thread {

        /**
         * Cleared by stopFrameThread and checked once per 5 ms pass.
         */
        public boolean running = true;
        public boolean once = true;
        private int errLevel = -1;
        private long lastNow = 0;
        private long lastCheckTime = 0;
        private long lastFpsTime = 0;

        private FrameThread() {
        }

        @Override
        public void run() {
            // An interrupt during the sleep breaks out of the loop, so frameBuffer.close below
            // still runs, unlike CaptureThread, which returns.
            while (this.running) {
                try {
                    sleep(5L);
                } catch (Exception e) {
                    break;
                }
                long now = System.currentTimeMillis();
                synchronized (streamTimes) {
                    // Walks backwards so that removing an entry does not shift the ones still to
                    // visit. For example, at now 10000 a stamp of 8900 is removed (1100 > 1000)
                    // and one of 9500 is kept.
                    for (int i = streamTimes.size() - 1; i >= 0; i--) {
                        Long t = streamTimes.get(i);
                        if (now - t.longValue() > 1000) {
                            streamTimes.remove(t);
                        }
                    }
                }
                // The pending restart is cleared before the stream is requested again. A later
                // Stop or Error can therefore schedule a new restart.
                if (restartPts != 0 && now - restartPts > 1000) {
                    restartPts = 0L;
                    startAvPlay(1);
                }
                // At most one frame is delivered per pass. The final local frame is captured by
                // the posted Runnable.
                final FrameInfo frame = frameBuffer.nextFrame();
                if (frame != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFrame(DroneSdPlayer.this, frame.frameType, frame.data, frame.width, frame.height);
                            }
                        }
                    });
                }
            }
            // Runs whenever the loop ends, so onPause closes the buffer as it stops the thread.
            frameBuffer.close();
        }
    }

    /**
     * onPhotoButton, onJsonMessage, onStateChanged, onFileListChanged, onFrame, onRecordButton and
     * onRawData are posted through mainHandler. onSettingsChanged, onRecordInfo and
     * onPlayStateChanged are called directly on the thread that delivered the event.
     */
    public interface PlayerListener {
        void onPhotoButton(DroneSdPlayer player);

        void onJsonMessage(DroneSdPlayer player, String message);

        void onStateChanged(DroneSdPlayer player, ConnectState state);

        void onRecordInfo(DroneSdPlayer player, RecordInfo info);

        void onFileListChanged(DroneSdPlayer player, List<MediaTrack> tracks);

        void onFrame(DroneSdPlayer player, int type, byte[] data, int width, int height);

        void onSettingsChanged(DroneSdPlayer player);

        void onRecordButton(DroneSdPlayer player);

        void onRawData(DroneSdPlayer player, byte[] data, int size);

        void onPlayStateChanged(DroneSdPlayer player, lxAVPlayer.Ste state);
    }

    private DroneSdPlayer() {
    }

    /**
     * Stopping first means any running FrameThread is told to end before a new one starts. The
     * stop does not wait, so the old thread may still finish its current pass.
     */
    private void startFrameThread() {
        stopFrameThread();
        if (this.frameThread == null) {
            FrameThread frameThread = new FrameThread();
            this.frameThread = frameThread;
            frameThread.start();
        }
    }

    /**
     * Uses the same stop-then-start pattern as startFrameThread, so only the newest CaptureThread
     * keeps its running flag set.
     */
    private void startCaptureThread() {
        stopCaptureThread();
        if (this.captureThread == null) {
            CaptureThread captureThread = new CaptureThread();
            this.captureThread = captureThread;
            captureThread.start();
        }
    }

    /**
     * Does not join. The thread leaves at its next running check or through the interrupted sleep.
     */
    private void stopFrameThread() {
        FrameThread frameThread = this.frameThread;
        if (frameThread != null) {
            frameThread.running = false;
            frameThread.interrupt();
            this.frameThread = null;
        }
    }

    private void stopCaptureThread() {
        CaptureThread captureThread = this.captureThread;
        if (captureThread != null) {
            captureThread.running = false;
            captureThread.interrupt();
            this.captureThread = null;
        }
    }

    public static DroneSdPlayer getInstance() {
        return INSTANCE;
    }

    /**
     * type is only logged. Every call clears any pending restart and asks the controller for the
     * stream. The player itself starts when the streamvideo_res reply reaches onUnknownReply.
     */
    private void startAvPlay(int type) {
        Logger.debug("lxMjxSdk", "StartAvPly: type:%d", type);
        this.restartPts = 0L;
        this.sdk.streamVideo(1);
    }

    @Override
    public boolean isConnected() {
        return this.sdk.isConnected();
    }

    /**
     * Means the same as isConnected here. It gates capture downloads, restart scheduling and the
     * connection-dependent tail flags.
     */
    @Override
    public boolean isRunning() {
        return this.sdk.isConnected();
    }

    @Override
    public boolean isRecording() {
        return this.info.bRec;
    }

    public boolean isFull() {
        return this.info.bFull;
    }

    /**
     * The stored mode picks the download type codes in CaptureThread and is passed to hasPending
     * and findPending.
     */
    @Override
    public void setScale(int mode) {
        this.mode = mode;
    }

    /**
     * Returns 0 when disconnected or when bStatus is false, 2 when the card is full, and 1
     * otherwise. For example, bStatus true with bFull true gives 2.
     */
    public int getRecordState() {
        if (isRunning()) {
            RecordInfo recordInfo = this.info;
            if (recordInfo.bStatus) {
                return recordInfo.bFull ? 2 : 1;
            }
        }
        return 0;
    }

    public boolean isLocked() {
        return false; // the Mjx module does not report this
    }

    public boolean isAuto() {
        return false; // the Mjx module does not report this
    }

    public int getBattery() {
        return -1; // the Mjx module does not report this
    }

    public int getResolution() {
        return this.sdk.videoStatus.resolution;
    }

    @Override
    public boolean isBusy() {
        return this.sdk.videoStatus.flip;
    }

    @Override
    public ConnectState getState() {
        return this.sdk.isConnected() ? ConnectState.Ed : ConnectState.Dis;
    }

    /**
     * lxPlayer is null until attach has run.
     */
    public boolean isPlaying() {
        return this.lxPlayer.PlayState() == lxAVPlayer.Ste.Start;
    }

    /** The screens ask isEnded for "the live picture is playing". */
    @Override
    public boolean isEnded() {
        return isPlaying();
    }

    @Override
    public List<MediaTrack> getTracks() {
        return this.tracks;
    }

    public void clearCache() {
    }

    public void release() {
    }

    public int getTemperature() {
        return this.info.temperature;
    }

    /**
     * Reports, in order, the firmware version, temperature, RTSP name, frame buffer size and the
     * number of packets stamped in the last second.
     */
    @Override
    public String getVersion() {
        return String.format(Locale.ENGLISH, "固件:%s 温度:%d strp:%s 缓存:%d 帧(%d)",
                this.sdk.getFwVersion(), this.info.temperature, this.sdk.getRtspName(),
                this.frameBuffer.size(), this.streamTimes.size());
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public boolean isDebug() {
        return false;
    }

    @Override
    public Backends.SdkType getSdkTypeNow() {
        return Backends.SdkType.Mjx;
    }

    /**
     * Called when the link stops or fails, so every track resets its entries under the tracks
     * lock.
     */
    private void refreshEntries() {
        synchronized (this.tracks) {
            for (MediaTrack track : this.tracks) {
                track.reset();
            }
        }
    }

    /**
     * Clears the four connection-dependent flags, then copies the result into lastInfo. The next
     * tail block is compared against the cleared state, so a card that is still recording triggers
     * onRecordInfo again.
     */
    private void resetRecordState() {
        this.info.clearFlags(false);
        this.lastInfo.copyFrom(this.info);
    }

    /**
     * FrameThread runs from create or resume until pause. Each start replaces any thread already
     * running.
     */
    @Override
    public void onActivityCreate(Context context, Bundle extra) {
        startFrameThread();
    }

    @Override
    public void onPause(Context context) {
        stopFrameThread();
    }

    @Override
    public void onResume(Context context) {
        startFrameThread();
    }

    @Override
    public void onDestroy(Context context) {
    }

    public void onAttach(Context context) {
    }

    @Override
    public void onStart(Context context) {
    }

    @Override
    public void onStop(Context context) {
    }

    /**
     * Negative sizes are stored as 0. For example, -5 becomes 0.
     */
    public void setCacheSize(int kb) {
        this.frameBuffer.cacheSize = Math.max(0, kb);
    }

    public int getCacheSize() {
        return this.frameBuffer.cacheSize;
    }

    @Override
    public int handleBusyItem() {
        return MjxController.finishPendingDownload(this.sdk);
    }

    public int setCacheTime(int s, String dir) {
        return -1;
    }

    /**
     * Keeps the application context so it can outlive the activity, registers for controller
     * events and creates the player that play and stopAll use. It then rebuilds tracks to hold a
     * single SD Card track, which onFileList finds by that name.
     */
    @Override
    public int attach(Context context) {
        this.context = context.getApplicationContext();
        this.sdk.listener = this;
        lxAVPlayer player = new lxAVPlayer(context);
        this.lxPlayer = player;
        player.bIFrameTailData = 8;
        player.Interface = this;
        synchronized (this.tracks) {
            this.tracks.clear();
            MediaTrack track = new MediaTrack(SD_CARD_NAME, null);
            this.tracks.add(track);
        }
        this.sdPath = FileHelper.getStorageDir(context, "XDroneSD");
        return 0;
    }

    public boolean supportsRecord() {
        return true;
    }

    public boolean supportsPlay() {
        return true;
    }

    /**
     * Downloads are stopped first, then playback, and only then the controller is disconnected.
     */
    @Override
    public int releaseAll() {
        stopCaptureThread();
        stopAll();
        this.sdk.disconnect();
        return 0;
    }

    public int getSdStatus() {
        return this.sdk.stopSockets();
    }

    @Override
    public int setRecord(boolean on) {
        return this.sdk.setRecordStatus(on);
    }

    @Override
    public int sendData(byte[] data) {
        return this.sdk.sendControlPacket(data, data.length);
    }

    public int queryState(int type) {
        return -1; // the Mjx module has no such query
    }

    /**
     * Starts from a reset copy of the controller's media attributes and changes only the field for
     * key. Contrast, saturation, eSharpness (written to hue) and brightness also set
     * specialEffects to 6. eVideo2p5K and eStEis pass null to setMediaAttr, and an unlisted key
     * sends the reset copy unchanged.
     */
    @Override
    public int setParam(@NonNull ParamKey key, @NonNull Object value) {
        MjxController.MediaAttr attr = this.sdk.copyMediaAttr();
        attr.reset();
        switch (key) {
            case eContrasts:
                attr.contrast = intValue(value);
                attr.specialEffects = 6;
                break;
            case eSaturation:
                attr.saturation = intValue(value);
                attr.specialEffects = 6;
                break;
            case eSharpness:
                attr.hue = intValue(value);
                attr.specialEffects = 6;
                break;
            case eBrightness:
                attr.brightness = intValue(value);
                attr.specialEffects = 6;
                break;
            case eVideo1080P:
            case eVideo1080P60F:
                attr.resolution = 1;
                break;
            case eVideo4K:
                attr.resolution = 0;
                break;
            case eVideo2p5K:
            case eStEis:
                attr = null;
                break;
            case eStAwb:
                attr.awb = intValue(value);
                break;
            case eStExpISO:
                attr.iso = intValue(value);
                break;
            case eEffNomal:
                attr.specialEffects = 0;
                break;
            case eEffBlackWhite:
                attr.specialEffects = 1;
                break;
            case eEffOvercast:
                attr.specialEffects = 2;
                break;
            case eEffSunny:
                attr.specialEffects = 3;
                break;
            case eEffHighcontrast:
                attr.specialEffects = 4;
                break;
            case eEffNostalgia:
                attr.specialEffects = 5;
                break;
            default:
                break;
        }
        return this.sdk.setMediaAttr(attr);
    }

    @Override
    public int setPath(String path) {
        return 0;
    }

    @Override
    public int setUrl(String user) {
        return 0;
    }

    @Override
    public int setFlip(boolean flip) {
        return this.sdk.setFlip(flip);
    }

    public boolean hasSd() {
        return false;
    }

    @Override
    public void onClick(int width, int height, int border, int color) {
    }

    @Override
    public Point getPreviewSize(float ratio) {
        return null;
    }

    @Override
    public int getBitrate() {
        return this.sdk.videoStatus.bitrate;
    }

    public boolean setPower(boolean on) {
        return false;
    }

    @Override
    public boolean onTouch(float zoom, float max) {
        return false;
    }

    /**
     * Reconnects the controller without touching either thread.
     */
    public int closeSdk() {
        this.sdk.disconnect();
        this.sdk.connect();
        return 0;
    }

    /**
     * The capture thread starts before connecting and stays idle until isRunning turns true.
     */
    @Override
    public int connect() {
        startCaptureThread();
        return this.sdk.connect();
    }

    /**
     * Bit 0 requests the index file and bit 1 the video list. The result is 1 only when both bits
     * are set and both calls return positive values. For example, type 1 leaves isStreaming at -1,
     * so the result is -1.
     */
    @Override
    public int setCacheTime(int type) {
        int isSdOk = -1;
        if ((type & 1) == 1) {
            isSdOk = this.sdk.getIndexFile(1L);
        }
        int isStreaming = -1;
        if ((type & 2) == 2) {
            isStreaming = this.sdk.getVideoList();
        }
        return (isSdOk <= 0 || isStreaming <= 0) ? -1 : 1;
    }

    public boolean isSimulated() {
        return false;
    }

    public boolean isSwapped() {
        return false;
    }

    /**
     * Only requests the stream. The picture starts once the reply arrives.
     */
    @Override
    public int play() {
        startAvPlay(0);
        return 0;
    }

    /**
     * Interface is cleared before StopPlay and is only set again when streamvideo_res arrives.
     * While it is null, this class gets no player callbacks through that field.
     */
    @Override
    public int stopAll() {
        this.lxPlayer.Interface = null;
        this.lxPlayer.StopPlay();
        return this.sdk.sendFontFile();
    }

    public int getVersionCode() {
        return 1;
    }

    public int setMute(boolean mute) {
        return -1; // the Mjx module has no sound
    }

    @Override
    public String getInfo(int deviceId) {
        return null;
    }

    /**
     * Holds the status decoded from the tail data that arrives with the stream. buf keeps the raw
     * first five bytes of the last accepted block.
     */
    public static class RecordInfo {
        /**
         * Compared with bytes 0 and 1 of each block, read little-endian.
         */
        public static final short MAGIC = 20051;
        public boolean bByte;
        public boolean bFormat;
        public boolean bFull;
        public boolean bRec;
        public boolean bSnap;
        public boolean save1;
        public boolean save2;
        public boolean bStatus = false;
        public short start = 0;
        public boolean bTempUnlimit = false;
        public int temperature = 0;
        public final byte[] buf = new byte[5];

        /**
         * Compares every field except bTempUnlimit, plus buf byte by byte. A null argument gives
         * false.
         */
        public boolean isSameAs(RecordInfo info) {
            int sta = 0;
            if (info == null) {
                return false;
            }
            if (this.start == info.start && this.bStatus == info.bStatus && this.bRec == info.bRec && this.bFull == info.bFull && this.bFormat == info.bFormat && this.bSnap == info.bSnap && this.bByte == info.bByte && this.save1 == info.save1 && this.save2 == info.save2 && this.temperature == info.temperature) {
                sta = 1;
            }
            boolean ret = true;
            int le = 0;
            // Stops at the first byte that differs, leaving ret false.
            while (ret) {
                byte[] bArr = this.buf;
                if (le >= bArr.length) {
                    break;
                }
                ret = bArr[le] == info.buf[le];
                le++;
            }
            return sta != 0 && ret;
        }

        /**
         * Copies the same fields that isSameAs compares, so a copy followed by a compare gives
         * true. A null argument returns -1 and changes nothing.
         */
        public int copyFrom(RecordInfo info) {
            if (info == null) {
                return -1;
            }
            this.start = info.start;
            this.bStatus = info.bStatus;
            this.bRec = info.bRec;
            this.bFull = info.bFull;
            this.bFormat = info.bFormat;
            this.bSnap = info.bSnap;
            this.bByte = info.bByte;
            this.save1 = info.save1;
            this.save2 = info.save2;
            this.temperature = info.temperature;
            byte[] bArr = info.buf;
            byte[] bArr2 = this.buf;
            System.arraycopy(bArr, 0, bArr2, 0, bArr2.length);
            return 0;
        }

        /**
         * A block shorter than 8 bytes returns -1 and leaves every field unchanged. If the start
         * word does not match, it returns -2: start has already been overwritten, but all other
         * fields keep their previous values.
         */
        public int parse(byte[] buff, boolean streaming) {
            if (buff.length < 8) {
                return -1;
            }
            // The low byte comes first. For example, bytes 0x53 0x4E give 0x4E53.
            this.start = (short) ((buff[0] & 255) | ((buff[1] & 255) << 8));
            if (this.start == MAGIC) {
                // Bits 0 to 3 of byte 2 count only while streaming, and bits 4 to 7 always count.
                // For example, byte 2 = 0x03 while streaming gives bStatus and bRec true and bFull
                // false.
                this.bStatus = (buff[2] & 1) != 0 && streaming;
                this.bRec = (buff[2] & 2) != 0 && streaming;
                this.bFull = (buff[2] & 4) != 0 && streaming;
                this.bFormat = (buff[2] & 8) != 0 && streaming;
                this.bSnap = (buff[2] & 16) != 0;
                this.bByte = (buff[2] & 32) != 0;
                this.save1 = (buff[2] & 64) != 0;
                this.save2 = (buff[2] & 128) != 0;
                // The mask reads byte 7 as unsigned, so temperature ranges from 0 to 255.
                this.temperature = buff[7] & 255;
                byte[] bArr = this.buf;
                System.arraycopy(buff, 0, bArr, 0, bArr.length);
                return 0;
            }
            Logger.error(TAG, "Error set: 0x%04x != 0x%04x", this.start, MAGIC);
            return -2;
        }

        /**
         * With dev true nothing changes. Otherwise only the four connection-dependent flags are
         * cleared, and the rest are kept.
         */
        public void clearFlags(boolean dev) {
            if (dev) {
                return;
            }
            this.bStatus = false;
            this.bRec = false;
            this.bFull = false;
            this.bFormat = false;
        }

        @Override
        public String toString() {
            return "lxSdInfo_t{start=" + ((int) this.start) + ", bStatus=" + this.bStatus + ", bRec=" + this.bRec + ", bFull=" + this.bFull + ", bFormat=" + this.bFormat + ", bSnap=" + this.bSnap + ", bByte=" + this.bByte + ", save1=" + this.save1 + ", save2=" + this.save2 + ", temperature=" + this.temperature + ", buf=" + Arrays.toString(this.buf) + "  (其中有的参数需要连接状态下有效)}";
        }
    }

    /**
     * Merges the reported names into the SD Card track, then removes entries of the reported kind
     * that the device no longer lists. Type 1 matches getTypeCode() == 1, and type 0 matches
     * getCacheType() == 1. The track is then sorted. Every item with cache type 1 whose localState
     * is not 2 is reset to not-started and retained.
     */
    @Override
    public void onFileList(MjxController controller, List<String> names, int type) {
        // A null list is ignored, and the listener is not notified.
        if (names == null) {
            return;
        }
        String str = "onlxMjxProFNameListCbk: " + type + "  " + names.size();
        synchronized (this.tracks) {
            MediaTrack sdTrack = null;
            for (MediaTrack track : this.tracks) {
                if (SD_CARD_NAME.equals(track.getName())) {
                    sdTrack = track;
                    break;
                }
            }
            if (sdTrack != null) {
                for (String name : names) {
                    sdTrack.addEntry(name, this.sdPath);
                }
                // Walks backwards because entries are removed during the pass.
                for (int i = sdTrack.getFiles().size() - 1; i >= 0; i--) {
                    FileItem item = sdTrack.getFiles().get(i);
                    if ((type == 1 && item.getTypeCode() == 1) || (type == 0 && item.getCacheType() == 1)) {
                        if (!names.contains(item.name)) {
                            Logger.debug(TAG, "剔除 %s   %d,%d", item.name, Integer.valueOf(type), Integer.valueOf(item.getCacheType()));
                            sdTrack.getFiles().remove(item);
                        }
                    }
                }
                Collections.sort(sdTrack.getFiles());
            }
            // Covers every track, not only the SD card track.
            for (MediaTrack track2 : this.tracks) {
                for (FileItem fi : track2.getFiles()) {
                    if (fi.getCacheType() == 1 && fi.localState != 2) {
                        fi.tint = 0;
                        fi.localState = 0;
                        fi.progress = 0.0f;
                        fi.retain();
                    }
                }
            }
        }
        // Posted to the main thread like the other callbacks: the album redraws its views from it.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFileListChanged(DroneSdPlayer.this, tracks);
                }
            }
        });
    }

    @Override
    public void onDownloadProgress(MjxController controller, String name, int size, MjxController.ConnectState state, float rate, int total) {
        // Reads the field once, because CaptureThread can reassign it at any time.
        Downloader.ProgressListener progressListener = this.previewListener;
        if (progressListener != null) {
            progressListener.onStats(name, size, state, rate, total);
        }
    }

    /**
     * The payload is not used. Only the button event is forwarded.
     */
    @Override
    public void onRecordStatus(MjxController controller, byte[] data) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRecordButton(DroneSdPlayer.this);
                }
            }
        });
    }

    /**
     * As with the record status, the payload is ignored.
     */
    @Override
    public void onPhotoStatus(MjxController controller, byte[] data) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPhotoButton(DroneSdPlayer.this);
                }
            }
        });
    }

    /**
     * videoState becomes 1 whenever fps is positive. The frame buffer takes its rate from the
     * controller's own videoStatus, not from the status argument.
     */
    @Override
    public void onVideoStatus(MjxController controller, MjxController.VideoStatus status) {
        this.netInfo.videoState = status.fps > 0 ? 1 : 0;
        this.frameBuffer.setFps(this.sdk.videoStatus.fps);
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onSettingsChanged(this);
        }
    }

    /**
     * Every non-empty reply is forwarded through onJsonMessage, including ones whose JSON fails to
     * parse. The exceptions are replies without a type field and streamvideo_res, which return
     * early.
     */
    @Override
    public void onUnknownReply(MjxController controller, final String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(str);
            String type;
            if (jo.has("type")) {
                type = jo.getString("type");
            } else {
                type = null;
            }
            if (type == null) {
                return;
            }
            // Reattaches the player's callbacks, which stopAll cleared, and starts playing the
            // controller's RTSP URL.
            if (type.equals("streamvideo_res")) {
                this.lxPlayer.Interface = this;
                String url = this.sdk.getRtspUrl();
                String str1 = "xAvPlay:开流   type:0  ret:" + this.lxPlayer.StartPlay(false, 1, url) + "  state:" + this.lxPlayer.PlayState() + "  " + url;
                return;
            }
            if (type.equals("getsdspace_res")) {
                // A missing errorcode defaults to 3, so the card counts as available only when the
                // reply reports 0.
                int err = jo.has("errorcode") ? jo.getInt("errorcode") : 3;
                double total = jo.has("totalspace") ? jo.getDouble("totalspace") : 0.0d;
                double totalDecimal = jo.has("totalspace_decimals") ? jo.getDouble("totalspace_decimals") : 0.0d;
                double rate = jo.has("sdspace") ? jo.getDouble("sdspace") : 0.0d;
                double rateDecimal = jo.has("sdspace_decimals") ? jo.getDouble("sdspace_decimals") : 0.0d;
                // The whole and decimal parts are added together, and sdspace is clamped to
                // between 0 and 100 and treated as percent used. For example, 29 + 0.72 GB with
                // sdspace 25.5 gives about 3.19e10 total bytes and about 2.38e10 free.
                float gb = (float) (total + totalDecimal);
                float rate2 = (float) (rate + rateDecimal);
                if (rate2 > 100.0f) {
                    rate2 = 100.0f;
                } else if (rate2 < 0.0f) {
                    rate2 = 0.0f;
                }
                Logger.debug("lxMjxSdk", "totalspace:%.2fGB, sdspace:%.2f%%", Float.valueOf(gb), Float.valueOf(rate2));
                Event fullEvent = this.stateInfo;
                fullEvent.totalBytes = (long) (gb * 1024.0f * 1024.0f * 1024.0f);
                fullEvent.freeBytes = (long) (fullEvent.totalBytes * (1.0f - (rate2 / 100.0f)));
                // available requires some capacity and no error.
                fullEvent.available = fullEvent.totalBytes > 0.01f && err == 0;
                // full holds when nothing is free, which happens when sdspace is 100.
                fullEvent.full = fullEvent.available && fullEvent.freeBytes == 0;
                fullEvent.updated = true;
            } else if (type.equals("getversioninfo")) {
                this.netInfo.supported = this.sdk.isModelSupported();
            } else if (type.equals("getdeviceparameter_res")) {
                this.netInfo.supported = this.sdk.isModelSupported();
            } else if (type.equals("getmediaattr_res")) {
                this.sdk.applyMediaAttr(this.netInfo);
            } else if (type.equals("setmediaattr_res")) {
                this.sdk.applyMediaAttr(this.netInfo);
            }
        } catch (Exception e) {
        }
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onJsonMessage(DroneSdPlayer.this, str);
                }
            }
        });
    }

    @Override
    public void onStreamData(MjxController controller, final byte[] data, final int size) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRawData(DroneSdPlayer.this, data, size);
                }
            }
        });
    }

    /**
     * On any state other than Cnted, recordState and supported are cleared at once on the callback
     * thread. The mapping to ConnectState runs later on mainHandler.
     */
    @Override
    public void onStateChanged(MjxController controller, final MjxController.ConnectState state) {
        if (state == MjxController.ConnectState.Cnted) {
            this.stateReady = true;
            this.connected = true;
        }
        if (state != MjxController.ConnectState.Cnted) {
            this.stateInfo.recordState = -1;
            this.netInfo.supported = false;
        }
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ConnectState st;
                // Cnted and Data map to Ed. Stop and Error map to Dis and also reset the record
                // flags and track entries. Any other state maps to null.
                switch (state) {
                    case Cnted:
                    case Data:
                        st = ConnectState.Ed;
                        break;
                    case Stop:
                    case Error:
                        resetRecordState();
                        st = ConnectState.Dis;
                        refreshEntries();
                        break;
                    default:
                        st = null;
                        break;
                }
                // playState is set even when st is null, so after such a state the next Ed or Dis
                // is always reported. For example, Cnted followed by Data sends only one Ed.
                if (st != null && playState != st && listener != null) {
                    listener.onStateChanged(DroneSdPlayer.this, st);
                }
                playState = st;
            }
        });
    }

    /**
     * Keeps the time of the first Stop or Error while a restart is pending, so repeated failures
     * do not push the restart later.
     */
    @Override
    public void lgAVPlayerSateCallback(lxAVPlayer player, lxAVPlayer.Ste state) {
        if (isRunning() && (state == lxAVPlayer.Ste.Error || state == lxAVPlayer.Ste.Stop) && this.restartPts == 0L) {
            this.restartPts = System.currentTimeMillis();
        }
        Logger.debug(TAG, "AvPly state:%8s  reStartAvPlyPts:%d", state, Long.valueOf(this.restartPts));
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onPlayStateChanged(this, state);
        }
    }

    /**
     * Each packet is stamped for the per-second count and then buffered, and FrameThread takes
     * frames out for the listener.
     */
    @Override
    public void lgAVPlayerStreamCallback(lxAVPlayer player, long jPts, byte[] pData, int offset, int size, int duration) {
        synchronized (this.streamTimes) {
            this.streamTimes.add(Long.valueOf(System.currentTimeMillis()));
        }
        this.frameBuffer.push(jPts, pData, offset, size, duration);
    }

    /**
     * stateInfo is refreshed on every tail block, changed or not. Only the onRecordInfo call
     * depends on a change. recordState is 1 only when status and recording are set and the card is
     * not full. For example, bStatus, bRec and bFull all true give -1.
     */
    @Override
    public void lgAVPlayerTailDataCbk(lxAVPlayer player, byte[] pTailData) {
        this.info.parse(pTailData, isRunning());
        boolean isChanged = !this.lastInfo.isSameAs(this.info);
        this.lastInfo.copyFrom(this.info);
        this.stateInfo.updated = true;
        RecordInfo recordInfo = this.info;
        this.stateInfo.available = recordInfo.bStatus;
        this.stateInfo.full = recordInfo.bFull;
        this.stateInfo.recordState = (recordInfo.bStatus && recordInfo.bRec && !recordInfo.bFull) ? 1 : -1;
        String str = "onRecordBtnClick lgAVPlayerTailDataCbk: " + this.stateInfo.toString();
        if (isChanged) {
            PlayerListener playerListener = this.listener;
            if (playerListener != null) {
                playerListener.onRecordInfo(this, this.info);
            }
        }
    }

    /**
     * States other than the five listed reach the listener as Nil.
     */
    @Override
    public void lgAVPlayerSateCallback(lgAVPlayer player, lgAVPlayer.Ste state) {
        if (isRunning() && (state == lgAVPlayer.Ste.Error || state == lgAVPlayer.Ste.Stop) && this.restartPts == 0L) {
            this.restartPts = System.currentTimeMillis();
        }
        Logger.debug(TAG, "AvPly state:%8s  reStartAvPlyPts:%d", state, Long.valueOf(this.restartPts));
        lxAVPlayer.Ste st = lxAVPlayer.Ste.Nil;
        switch (state) {
            case Error:
                st = lxAVPlayer.Ste.Error;
                break;
            case Open:
                st = lxAVPlayer.Ste.Open;
                break;
            case Start:
                st = lxAVPlayer.Ste.Start;
                break;
            case Pause:
                st = lxAVPlayer.Ste.Pause;
                break;
            case Stop:
                st = lxAVPlayer.Ste.Stop;
                break;
            default:
                break;
        }
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onPlayStateChanged(this, st);
        }
    }

    /**
     * Does the same as the lxAVPlayer stream callback.
     */
    @Override
    public void lgAVPlayerStreamCallback(lgAVPlayer player, long jPts, byte[] pData, int offset, int size, int duration) {
        synchronized (this.streamTimes) {
            this.streamTimes.add(Long.valueOf(System.currentTimeMillis()));
        }
        this.frameBuffer.push(jPts, pData, offset, size, duration);
    }

    /**
     * Does the same as the lxAVPlayer tail callback, including the change check against lastInfo.
     */
    @Override
    public void lgAVPlayerTailDataCbk(lgAVPlayer player, byte[] pTailData) {
        this.info.parse(pTailData, isRunning());
        boolean isChanged = !this.lastInfo.isSameAs(this.info);
        this.lastInfo.copyFrom(this.info);
        this.stateInfo.updated = true;
        RecordInfo recordInfo = this.info;
        this.stateInfo.available = recordInfo.bStatus;
        this.stateInfo.full = recordInfo.bFull;
        this.stateInfo.recordState = (recordInfo.bStatus && recordInfo.bRec && !recordInfo.bFull) ? 1 : -1;
        String str = "onRecordBtnClick lgAVPlayerTailDataCbk: " + this.stateInfo.toString();
        if (isChanged) {
            PlayerListener playerListener = this.listener;
            if (playerListener != null) {
                playerListener.onRecordInfo(this, this.info);
            }
        }
    }

    /**
     * Reflects the controller's model check. netInfo.supported is refreshed from the same call
     * when version or parameter replies arrive.
     */
    @Override
    public boolean isSupported() {
        return this.sdk.isModelSupported();
    }

    public boolean isEnabled() {
        return false; // the Mjx module does not report this
    }
}

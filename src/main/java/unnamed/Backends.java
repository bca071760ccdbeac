/*
 * Routes player and device calls to one of several backend implementations through a single
 * process-wide instance. A map from SdkType to backend holds them, and the selected sdkType picks
 * the entry that most query and command methods forward to under the map's lock. When no backend
 * is registered for that type, these methods return -1, 0, false, null or an empty string.
 * Connect, release, stop and lifecycle calls go to every registered backend instead. Backend
 * callbacks arrive through the listener interfaces and are passed on to the public listener
 * fields, and an Ed state callback switches and persists the selected type. attach stores the
 * application context that setSdkType and the size methods later pass to Prefs and LxUtil; until
 * attach runs, that context is null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.briviLio.lxAVPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts both as a Backend facade and as the listener for DroneSdPlayer and SdCardController, so
 * their events pass through here before reaching the public listener fields.
 */
public class Backends extends Backend implements DroneSdPlayer.PlayerListener, SdCardController.SdListener {
    private static final String TAG = "lxSdkUtil";
    /**
     * Built when the class loads, so the constructor's watchdog thread starts on first use of the
     * class. Code reaches this object through getInstance and INSTANCE.
     */
    private static final Backends INSTANCE = new Backends();
    public static final String SDK_TYPE_KEY = "SdkType";

    /**
     * Only Mjx and Lgc have entries in the backends map. Selecting any other type makes every
     * forwarding method fall back to its default. Null is the starting value, and setSdkType
     * ignores it.
     */
    public enum SdkType {
        Null, Uav, Fld, Jl, Mjx, Lgc
    }

    /**
     * Reads the persisted type through readSdkType, not the in-memory sdkType. The two can differ
     * until setSdkType has stored a change.
     */
    public static boolean isNotMjxType(@NonNull Context context) {
        return readSdkType(context) != SdkType.Mjx;
    }

    public static Backends getInstance() {
        return INSTANCE;
    }

    /**
     * Key into the backends map for every forwarding call. It changes only in setSdkType.
     */
    private SdkType sdkType = SdkType.Null;

    /**
     * Also serves as the lock object for every forwarding and broadcast method and for the
     * watchdog scan. Entries are added once, in the initializer, and the map is not modified
     * afterwards.
     */
    private final Map<SdkType, Backend> backends = new HashMap<SdkType, Backend>() {{
        put(SdkType.Mjx, DroneSdPlayer.getInstance());
        put(SdkType.Lgc, SdCardController.getInstance());
    }};

    /**
     * Falls back to Null whenever the stored value is missing, is not a String, or names no enum
     * constant. For an unknown name, valueOf throws IllegalArgumentException, and the catch
     * swallows it.
     */
    public static SdkType readSdkType(@NonNull Context context) {
        try {
            Object o = Prefs.get(context, SDK_TYPE_KEY, SdkType.Null.name());
            if (o instanceof String) {
                return SdkType.valueOf((String) o);
            }

        } catch (Exception ignored) {
        }
        return SdkType.Null;
    }

    /**
     * Set only by attach, to the application context, and used for Prefs writes and SSID lookups.
     */
    private Context context = null;


    private boolean enabled = false;

    /**
     * These public listener fields receive the forwarded backend callbacks. Each callback checks
     * its field for null, so any of them may be left unset.
     */
    public StateListener sdkListener = null;
    public FrameListener frameListener = null;
    public BackendListener eventListener = null;
    public DeviceListener deviceListener = null;
    public ProgressListener progressListener = null;
    public ErrorListener errorListener = null;
    public PacketListener packetListener = null;

    /**
     * Holds the running thread while one exists. stopWatchdog clears it and restartWatchdog
     * replaces it.
     */
    private Watchdog watchdog = null;

    /**
     * Polls every 10 ms, and at most once every 2000 ms walks the backends under the map lock.
     * Setting running to false or interrupting the thread ends the loop. Setting paused skips the
     * scan but keeps the thread alive.
     */
    public class Watchdog extends Thread {
        public boolean running = true;
        public boolean paused = false;
        private long lastTick = 0;
        private long startTime = 0;

        @Override
        public void run() {

            while (running) {
                try {
                    // An interrupt from stopWatchdog makes sleep throw, and the break then ends
                    // the thread at once instead of waiting for the running check.
                    Thread.sleep(10);
                } catch (Exception e) {
                    break;
                }

                long ticks = System.currentTimeMillis();

                // The time is read before the paused check, but lastTick is not updated while
                // paused. The first scan after resuming therefore runs on the next iteration,
                // provided more than 2 s have passed.
                if (paused) {
                    continue;
                }

                // lastTick starts at 0, so the first iteration passes this check. After that, a
                // scan runs only once the gap since the last scan exceeds 2000 ms.
                if (ticks - lastTick > 2000) {
                    lastTick = ticks;
                    synchronized (backends) {
                        for (SdkType type : backends.keySet()) {
                            Backend backend = backends.get(type);
                            if (backend == null) {
                                continue;
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Caches the flow-device flag of the selected backend. setSdkType compares it to detect a
     * change that must be persisted and reported even when the type stays the same.
     */
    private boolean flowDev = false;

    private Backends() {
        restartWatchdog();
    }

    /**
     * stopWatchdog always leaves the field null, so the null check passes and a fresh thread is
     * started each time.
     */
    private void restartWatchdog() {
        stopWatchdog();
        if (watchdog == null) {
            watchdog = new Watchdog();
            watchdog.start();
        }
    }

    /**
     * Clears running before interrupting, so the loop stops whether the thread is sleeping or
     * between checks. The field is set to null without waiting for the thread to finish.
     */
    private void stopWatchdog() {
        if (watchdog != null) {
            watchdog.running = false;
            watchdog.interrupt();
            watchdog = null;

        }
    }


    /**
     * Typical forwarding pattern: look up the selected backend under the map lock and delegate. If
     * no backend is registered for sdkType, return -1.
     */
    @Override
    public int setParam(@NonNull ParamKey key, Object value) {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.setParam(key, value) : -1;
        }
    }

    @Override
    public int setSource(int mode, String value) {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return backend != null ? backend.setSource(mode, value) : -1;
        }
    }

    @Override
    public void setScale(int scale) {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            if (backend != null) {
                backend.setScale(scale);
            }
        }
    }

    /**
     * Connects every registered backend regardless of the selected type, ignores their results,
     * and always returns 0.
     */
    @Override
    public int connect() {
        synchronized (backends) {
            for (SdkType type : backends.keySet()) {
                Backend backend = backends.get(type);
                if (backend != null) {
                    backend.connect();
                }
            }
        }

        return 0;
    }

    /**
     * Releases every registered backend, and the result is always -1 whatever the backends return.
     */
    @Override
    public int releaseAll() {
        synchronized (backends) {
            for (SdkType type : backends.keySet()) {
                Backend backend = backends.get(type);
                if (backend != null) {
                    backend.releaseAll();
                }
            }
            return -1;
        }
    }

    /**
     * Like releaseAll, goes to every backend and always returns -1.
     */
    @Override
    public int stopAll() {
        synchronized (backends) {
            for (SdkType type : backends.keySet()) {
                Backend backend = backends.get(type);
                if (backend != null) {
                    backend.stopAll();
                }
            }
            return -1;
        }
    }

    @Override
    public int getCurrentStatus() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.getCurrentStatus() : -1;
        }
    }

    @Override
    public int sendData(byte[] data) {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.sendData(data) : -1;
        }
    }

    /**
     * Returns the selected backend's stateInfo field directly, or null when no backend matches
     * sdkType.
     */
    public Event getStateInfo() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.stateInfo : null;
        }
    }

    @Override
    public int setUrl(String string) {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.setUrl(string) : -1;
        }
    }

    /**
     * Falls back to this facade's own inherited netInfo, not null, when no backend matches
     * sdkType.
     */
    public  StatusSnapshot getNetInfo() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.netInfo : netInfo;
        }
    }

    @Override
    public int play() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            String str = "StPlay: " + sdkType + " " + (backend != null);
            return (backend != null) ? backend.play() : -1;
        }
    }

    /**
     * Reads the backend's frameCount field. It returns 0, not -1, when no backend is selected.
     */
    public int getFrameCount() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.frameCount : 0;
        }
    }

    @Override
    public int pause() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return backend != null ? backend.pause() : -1;
        }
    }

    /**
     * Pausing goes only to the selected backend and needs it to be ready. Resuming goes to every
     * backend, and the result is then always true.
     */
    @Override
    public boolean setPaused(boolean pause) {
        synchronized (backends) {
            if (pause) {
                // isReady takes the same backends lock again. Java monitors are reentrant, so this
                // nested call on the same thread does not block.
                if (!INSTANCE.isReady()) {
                    return false;
                }

                Backend backend = backends.get(sdkType);
                return (backend != null) && backend.setPaused(true);
            } else {
                for (SdkType type : backends.keySet()) {
                    Backend backend = backends.get(type);
                    backend.setPaused(false);
                }
            }
            return true;
        }
    }

    /**
     * Reads the map without taking the lock and returns null for any type other than Mjx or Lgc.
     */
    public Backend getCurrentBackend() {
        return backends.get(sdkType);
    }

    @Override
    public int setPath(String string) {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.setPath(string) : -1;
        }
    }


    @Override
    public void close() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            if (backend != null) {
                backend.close();
            }
        }
    }

    @Override
    public int setStreamEnabled(boolean enabled) {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.setStreamEnabled(enabled) : -1;
        }
    }

    @Override
    public boolean isConnected() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) && backend.isConnected();
        }
    }

    public SdkType getSdkType() {
        return sdkType;
    }

    @Override
    public boolean isReady() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) && backend.isReady();
        }
    }

    public boolean isFldType() {
        return sdkType == SdkType.Fld;
    }

    @Override
    public boolean isSupported() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) && backend.isSupported();
        }
    }

    public boolean isJlType() {
        return sdkType == SdkType.Jl;
    }

    @Override
    public boolean isLive() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) && backend.isLive();
        }
    }

    public boolean isLgcType() {
        return sdkType == SdkType.Lgc;
    }

    @Override
    public boolean isPaused() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) && backend.isPaused();
        }
    }

    public boolean isMjxType() {
        return sdkType == SdkType.Mjx;
    }

    @Override
    public boolean isEnded() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) && backend.isEnded();
        }
    }

    public boolean isNullType() {
        return sdkType == SdkType.Null;
    }

    @Override
    public boolean isSeekable() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) && backend.isSeekable();
        }
    }

    public boolean isUavType() {
        return sdkType == SdkType.Uav;
    }

    @Override
    public boolean isRecording() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) && backend.isRecording();
        }
    }

    @Override
    public int setRecord(boolean record) {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.setRecord(record) : -1;
        }
    }

    @Override
    public int setAudioEnabled(boolean enabled) {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.setAudioEnabled(enabled) : -1;
        }
    }

    @Override
    public int getBitrate() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.getBitrate() : 0;
        }
    }

    @Override
    public int getFps() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.getFps() : 0;
        }
    }

    @Override
    public int getQuality() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.getQuality() : 0;
        }
    }

    @Override
    public boolean isFlowDevice() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) && backend.isFlowDevice();
        }
    }

    @Override
    public int getBufferedSize() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.getBufferedSize() : -1;
        }
    }

    /**
     * Same value as getSdkType, since INSTANCE is the only instance.
     */
    @Override
    public SdkType getSdkTypeNow() {
        return INSTANCE.sdkType;
    }

    @Override
    public boolean isStatusOk() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) && backend.isStatusOk();
        }
    }

    @Override
    public int getBufferSize() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.getBufferSize() : -1;
        }
    }

    @Override
    public int getErrorCode() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.getErrorCode() : -1;
        }
    }

    @Override
    public boolean isNetworkOk() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) && backend.isNetworkOk();
        }
    }

    @Override
    public boolean isAudioEnabled() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) && backend.isAudioEnabled();
        }
    }

    @Override
    public boolean isSdCardReady() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) && backend.isSdCardReady();
        }
    }

    @Override
    public int getCacheState() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.getCacheState() : -1;
        }
    }

    @Override
    public int setCacheTime(int i) {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.setCacheTime(i) : -1;
        }
    }

    @Override
    public int setResolution(int index) {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.setResolution(index) : -1;
        }
    }

    @Override
    public String getVersion() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.getVersion() : "";
        }
    }

    @Override
    public boolean onTouch(float x, float y) {
        synchronized (backends) {
            // only forwarded while a ready Uav device is active
            if (!INSTANCE.isReady() || !INSTANCE.isUavType()) {
                return false;
            }

            Backend backend = backends.get(sdkType);
            return (backend != null) && backend.onTouch(x, y);
        }
    }

    @Override
    public int setFlip(boolean flip) {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.setFlip(flip) : -1;
        }
    }

    @Override
    public int handleBusyItem() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.handleBusyItem() : -1;
        }
    }

    @Override
    public void onClick(int x, int y, int width, int height) {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            if (backend != null) {
                backend.onClick(x, y, width, height);
            }
        }
    }

    /**
     * Switches the selected backend. The choice is persisted and reported to sdkListener when
     * either the type or the new backend's flow-device flag differs from the cached state. For
     * example, an Mjx-to-Lgc switch always saves and notifies. Repeating Lgc notifies only if
     * Lgc's isFlowDevice result has flipped since the last save.
     */
    public void setSdkType(SdkType type) {
        if (type == SdkType.Null) {
            return;
        }

        boolean changed = false;

        // The comparison must happen before the assignment below, which would otherwise hide the
        // change.
        if (INSTANCE.sdkType != type) {
            changed = true;
        }

        String str = "onSetSdkType: " + changed + "   " + INSTANCE.sdkType + "   " + type;

        // Assigned before isFlowDevice is queried, so the flag check reads the newly selected
        // backend.
        INSTANCE.sdkType = type;

        if (changed || flowDev != INSTANCE.isFlowDevice()) {

            // Stores the enum value under SDK_TYPE_KEY. readSdkType later reads it back and
            // accepts only a String naming a SdkType constant.
            Prefs.put(context, SDK_TYPE_KEY, INSTANCE.sdkType);

            // Refreshing the cache here means the same type and flag will not trigger another save
            // on the next call.
            flowDev = INSTANCE.isFlowDevice();

            str = "检测SDK +: SSID:" + LxUtil.getWifiSsid(context) + "   mSdkType:" + INSTANCE.sdkType + "  bFlowDev:" + flowDev;

            if (sdkListener != null) {
                sdkListener.onSdkTypeChanged(sdkType);
            }
        }
    }

    /**
     * Carries file transfer progress, with the item name and index, an MjxController connect
     * state, a float progress value and a total.
     */
    public interface TransferListener {
        void onTransferProgress(String name, int index, MjxController.ConnectState state, float progress, int total);
    }

    /**
     * Receives media track lists from both onFileList and onFileListChanged.
     */
    public interface PacketListener {
        void onPacketsReady(Backend backend, List<MediaTrack> list);
    }

    /**
     * Progress callback that takes an int and a float value along with the reporting backend.
     */
    public interface ProgressListener {
        void onProgress(Backend backend, int w, float progressf);
    }

    /**
     * Main event sink. onBackendState and onDeviceInfo both arrive at onBackendState, and
     * onConfigChanged arrives at onErrorDetail. Serial and raw data go to onRecvData and
     * onVideoData, and record info goes to onPacketInfo.
     */
    public interface BackendListener {
        void onAudioData(Backend backend, byte[] data);

        void onRecvData(Backend backend, byte[] data);

        void onMessageText(Backend backend, String text);

        void onVideoData(Backend backend, byte[] data);

        void onRecordButton(Backend backend);

        void onBufferData(Backend backend, byte[] data);

        void onErrorDetail(Backend backend, int errorCode, int configType, String msg);

        void onImageData(Backend backend, byte[] data);

        void onPacketInfo(Backend backend, DroneSdPlayer.RecordInfo info);

        void onBackendState(Backend backend, Event msg);

        void onPhotoButton(Backend backend);
    }

    /**
     * onFrameData receives frames from both onFrame overloads. The DroneSdPlayer overload
     * renumbers frame types 0 to 2 before delivery.
     */
    public interface FrameListener {
        void onFrameData(Backend backend, FrameInfo frame);

        void onProcessResult(int code, FrameProcessor.Result result);
    }

    /**
     * onSdkTypeChanged fires from setSdkType. onBackendEvent fires on every backend state change,
     * after any type switch that change causes.
     */
    public interface StateListener {
        void onSdkTypeChanged(SdkType type);

        void onBackendEvent(Backend backend, ConnectState state);

        void onPlayerState(Backend backend, lxAVPlayer.Ste state);
    }

    /**
     * Reached from DroneSdPlayer's onSettingsChanged callback.
     */
    public interface DeviceListener {
        void onBackendRemoved(Backend backend);
    }

    public interface ErrorListener {
        void onErrorInfo(Backend backend, int code, String msg);
    }


    /**
     * Stores the application context rather than the given one, so a passed Activity is not
     * retained here. Each backend still receives the original context. This facade registers
     * itself as listener for the two known backend classes. Always returns 0.
     */
    @Override
    public int attach(Context context) {
        this.context = (context != null) ? context.getApplicationContext() : null;
        synchronized (backends) {
            for (SdkType type : backends.keySet()) {
                Backend backend = backends.get(type);
                if (backend != null) {
                    backend.attach(context);
                    // The instanceof checks pick the setListener overload, since each backend
                    // class takes a different listener interface.
                    if (backend instanceof DroneSdPlayer) {
                        ((DroneSdPlayer) backend).setListener(this);
                    } else if (backend instanceof SdCardController) {
                        ((SdCardController) backend).setListener(this);
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public void setOption(int i) {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            if (backend != null) {
                backend.setOption(i);
            }
        }
    }

    @Override
    public String getInfo(int code) {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.getInfo(code) : null;
        }
    }

    @Override
    public void reset() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            if (backend != null) {
                backend.reset();
            }
        }
    }

    /**
     * Lifecycle calls like this one go to every registered backend, not only the selected one, so
     * an inactive backend still sees the activity lifecycle.
     */
    @Override
    public void onActivityCreate(Context context, Bundle savedInstanceState) {

        synchronized (backends) {
            for (SdkType type : backends.keySet()) {
                Backend backend = backends.get(type);
                if (backend != null) {
                    backend.onActivityCreate(context, savedInstanceState);
                }
            }
        }
    }

    @Override
    public void onStart(Context context) {
        synchronized (backends) {
            for (SdkType type : backends.keySet()) {
                Backend backend = backends.get(type);
                if (backend != null) {
                    backend.onStart(context);
                }
            }
        }
    }

    @Override
    public void onBackendState(Backend backend, Event msg) {
        if (eventListener != null) {
            eventListener.onBackendState(backend, msg);
        }
    }

    @Override
    public void onStop(Context context) {
        synchronized (backends) {
            for (SdkType type : backends.keySet()) {
                Backend backend = backends.get(type);
                if (backend != null) {
                    backend.onStop(context);
                }
            }
        }
    }


    /**
     * After every backend is paused, the watchdog is paused too, so its 2-second scan stops until
     * onResume.
     */
    @Override
    public void onPause(Context context) {
        synchronized (backends) {
            for (SdkType type : backends.keySet()) {
                Backend backend = backends.get(type);
                if (backend != null) {
                    backend.onPause(context);
                }
            }
        }

        // The watchdog thread keeps running and sleeping while paused; only its scan is skipped.
        if (watchdog != null) {
            watchdog.paused = true;
        }
    }


    @Override
    public void onDestroy(Context context) {

        synchronized (backends) {
            for (SdkType type : backends.keySet()) {
                Backend backend = backends.get(type);
                if (backend != null) {
                    backend.onDestroy(context);
                }
            }
        }
    }


    @Override
    public boolean isBusy() {

        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) && backend.isBusy();

        }
    }

    /**
     * Resumes all backends first, then lets the watchdog scan again.
     */
    @Override
    public void onResume(Context context) {
        synchronized (backends) {
            for (SdkType type : backends.keySet()) {
                Backend backend = backends.get(type);
                if (backend != null) {
                    backend.onResume(context);
                }
            }
        }

        if (watchdog != null) {
            watchdog.paused = false;
        }
    }


    @Override
    public void onLowMemory(Context context) {

        synchronized (backends) {
            for (SdkType type : backends.keySet()) {
                Backend backend = backends.get(type);
                if (backend != null) {
                    backend.onLowMemory(context);
                }
            }
        }
    }


    /**
     * Device info is delivered through the same onBackendState callback as ordinary state events,
     * so the listener cannot tell the two apart by method.
     */
    @Override
    public void onDeviceInfo(Backend backend, Event status) {
        if (eventListener != null) {
            eventListener.onBackendState(backend, status);
        }
    }

    /**
     * Configuration changes reach the listener as error details, with the error code, config type
     * and message passed unchanged.
     */
    @Override
    public void onConfigChanged(Backend backend, int errorCode, int configType, String msg) {
        if (eventListener != null) {
            eventListener.onErrorDetail(backend, errorCode, configType, msg);
        }
    }

    @Override
    public void onFrame(DroneSdPlayer backend, int info, byte[] array, int width, int height) {
        if (frameListener != null) {
            FrameInfo frame = new FrameInfo();
            // frame types 0..2 of this player are reported as 1..3
            switch (info) {
                case 0: {
                    info = 1;
                    break;
                }
                case 1: {
                    info = 2;
                    break;
                }
                case 2: {
                    info = 3;
                    break;
                }
            }

            // Example: info 2 becomes frame type 3. Values outside 0 to 2 match no case and pass
            // through unchanged, so 5 stays 5.
            frame.frameType = info;
            frame.width = width;
            frame.height = height;
            frame.data = array;
            frameListener.onFrameData(backend, frame);
        }
    }

    /**
     * Frames from the general Backend path keep their type as given, with no renumbering.
     */
    @Override
    public void onFrame(Backend backend, int info, byte[] array, int width, int height) {
        if (frameListener != null) {
            FrameInfo frame = new FrameInfo();
            frame.frameType = info;
            frame.width = width;
            frame.height = height;
            frame.data = array;
            frameListener.onFrameData(backend, frame);
        }
    }

    @Override
    public void onSerialData(Backend backend, byte[] array) {
        // Null or empty payloads are dropped without notifying the listener.
        if (array != null && array.length != 0) {
            if (eventListener != null) {
                eventListener.onRecvData(backend, array);
            }
        }
    }


    @Override
    public void onFileList(Backend backend, List<MediaTrack> list) {
        if (packetListener != null) {
            packetListener.onPacketsReady(backend, list);
        }
    }

    @Override
    public void onRecordInfo(DroneSdPlayer backend, DroneSdPlayer.RecordInfo info) {
        if (eventListener != null) {
            eventListener.onPacketInfo(backend, info);
        }
    }

    @Override
    public void onRawData(DroneSdPlayer backend, byte[] array, int count) {
        // Requires a positive count that fits inside the array. The whole array is passed on, not
        // only its first count bytes.
        if (array != null && array.length >= count && count > 0) {
            if (eventListener != null) {
                eventListener.onVideoData(backend, array);
            }
        }
    }

    @Override
    public void onJsonMessage(DroneSdPlayer backend, String text) {
        if (eventListener != null) {
            eventListener.onMessageText(backend, text);
        }
    }

    @Override
    public void onFileListChanged(DroneSdPlayer backend, List<MediaTrack> list) {
        if (packetListener != null) {
            packetListener.onPacketsReady(backend, list);
        }
    }

    @Override
    public void onPhotoButton(DroneSdPlayer backend) {
        if (eventListener != null) {
            eventListener.onPhotoButton(backend);
        }
    }

    @Override
    public void onRecordButton(DroneSdPlayer backend) {
        if (eventListener != null) {
            eventListener.onRecordButton(backend);
        }
    }

    /**
     * The settings-changed event is delivered to the device listener as onBackendRemoved.
     */
    @Override
    public void onSettingsChanged(DroneSdPlayer backend) {
        if (deviceListener != null) {
            deviceListener.onBackendRemoved(backend);
        }

    }

    @Override
    public void onPlayStateChanged(DroneSdPlayer backend, lxAVPlayer.Ste state) {
        if (sdkListener != null) {
            sdkListener.onPlayerState(backend, state);
        }
    }

    /**
     * An Ed state from the general Backend path selects Lgc before listeners hear the event. This
     * ordering lets onBackendEvent handlers already see the new type.
     */
    @Override
    public void onStateChanged(Backend backend, ConnectState state) {
        if (state == ConnectState.Ed) {
            setSdkType(SdkType.Lgc);
        }
        if (sdkListener != null) {
            sdkListener.onBackendEvent(backend, state);
        }
    }

    /**
     * The DroneSdPlayer overload does the same but selects Mjx, so the backend that last reported
     * Ed becomes the selected one.
     */
    @Override
    public void onStateChanged(DroneSdPlayer backend, ConnectState state) {
        if (state == ConnectState.Ed) {
            setSdkType(SdkType.Mjx);
        }
        if (sdkListener != null) {
            sdkListener.onBackendEvent(backend, state);
        }
    }

    /**
     * Returns ConnectState.Dis when no backend matches sdkType, rather than null.
     */
    @Override
    public ConnectState getState() {

        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.getState() : ConnectState.Dis;

        }
    }

    @Override
    public boolean isRunning() {

        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) && backend.isRunning();

        }
    }

    @Override
    public boolean isSoftDecode() {
        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) && backend.isSoftDecode();

        }
    }

    @Override
    public List<MediaTrack> getTracks() {

        synchronized (backends) {
            Backend backend = backends.get(sdkType);
            return (backend != null) ? backend.getTracks() : null;

        }
    }

    /**
     * Plain holder filled by the onFrame callbacks. Only frameType, width, height and data are set
     * there, and the other fields keep their Java defaults.
     */
    public static class FrameInfo {
        public int frameType;
        public byte[] data; //Data
        public int rotation;
        public int flag;
        public int codec;
        public long timestamp;
        public int width; //Width
        public int height; //Height

        public int stride;
        public long duration; //duration

        public int channels;

        @NonNull
        @Override
        public String toString() {
            // Prints width x height, then codec, frameType, data length (0 when data is null) and
            // timestamp, in that order.
            return String.format(java.util.Locale.ENGLISH, "lxFrameInFo: %dx%d  %d  %d  %d  %d",
                    width, height, codec, frameType, data != null ? data.length : 0, timestamp);
        }
    }

    /**
     * Picks a preview size from a base height of 480, 720, 1080 or 2160, chosen by the first of
     * 720P, 1080P or 4K found in the SSID. The width is height times ratio, truncated. Example:
     * ratio 16/9 with a 720P SSID gives 1280x720. With a non-matching SSID it gives 853, rounded
     * to 848.
     */
    @Override
    public Point getPreviewSize(float ratio) {
        // An exact zero ratio would make the width zero, so it is replaced with 16:9.
        if (ratio == 0.0) {
            ratio = 16f / 9f;
        }

        Point size = new Point((int) (480 * ratio), 480);

        String ssid = LxUtil.getWifiSsid(context);
        // An empty or null SSID returns the base size without the multiple-of-16 rounding. For
        // example, 16:9 gives 853x480.
        if (TextUtils.isEmpty(ssid)) {
            return size;
        }

        if (ssid.contains("720P")) {
            size.set((int) (720 * ratio), 720);

        } else if (ssid.contains("1080P")) {
            size.set((int) (1080 * ratio), 1080);

        } else if (ssid.contains("4K")) {
            size.set((int) (2160 * ratio), 2160);
        }

        // Math.round on width divided by 16 snaps the width to the nearest multiple of 16. For
        // example, 853 becomes 53.3, then 53, then 848.
        Point newSize = new Point(Math.round(size.x / 16f) * 16, size.y);

        String str = "getInterpolation: " + ssid +
                " [" + size.x + "x" + size.y + "]->[" +
                newSize.x + "x" + newSize.y + "] " + ratio;

        return newSize;
    }

    /**
     * Computes a target resolution from a source size and the SSID. Landscape sources (ratio above
     * 1) scale the height and round the width. Portrait or square sources scale the width and
     * round the height. Rounding to multiples of 16 happens only when the SSID is non-empty.
     */
    public Point getInterpolatedSize(int w, int h, boolean is4k) {

        float ratio = 16f / 9f;

        // A zero or negative dimension keeps the 16:9 default, so it takes the landscape branch.
        // There the base size becomes 640x480, because min(w, h) is below 480.
        if (w > 0 && h > 0) {
            ratio = (w * 1f / h);
        }

        String ssid = LxUtil.getWifiSsid(context);

        Point size = new Point();

        // The fixed size for any SSID naming 4K through 10K: 4096x2160 when is4k is true,
        // otherwise 1920x1080.
        Point designSize = new Point((is4k ? 4096 : 1920), (is4k ? 2160 : 1080));

        if (ratio > 1) {
            // Sources with a short side under 480 are replaced by 640x480; larger ones keep their
            // own size as the base.
            if (Math.min(w, h) < 480) {
                size.set(640, 480);

            } else {
                size.set(w, h);
            }

            Point newSize;
            // The checks run in order and the first match wins. A 720P SSID scales to height 720.
            // Example: w=1000, h=500 gives ratio 2, so the size is 1440x720, and 1440 is already a
            // multiple of 16.
            if (!TextUtils.isEmpty(ssid)) {
                if (ssid.contains("720P")) {
                    size.set((int) (720 * ratio), 720);

                } else if (ssid.contains("1080P")) {
                    size.set((int) (1080 * ratio), 1080);

                } else if (ssid.contains("4K")) {
                    size.set(designSize.x, designSize.y);

                } else if (ssid.contains("5K")) {
                    size.set(designSize.x, designSize.y);

                } else if (ssid.contains("6K")) {
                    size.set(designSize.x, designSize.y);

                } else if (ssid.contains("7K")) {
                    size.set(designSize.x, designSize.y);

                } else if (ssid.contains("8K")) {
                    size.set(designSize.x, designSize.y);

                } else if (ssid.contains("9K")) {
                    size.set(designSize.x, designSize.y);

                } else if (ssid.contains("10K")) {
                    size.set(designSize.x, designSize.y);
                }
                // Snaps the width to a multiple of 16. Example: w=1000, h=480 with 720P gives a
                // width of 1500, which rounds to 94 × 16 = 1504.
                newSize = new Point(Math.round(size.x / 16f) * 16, size.y);
            } else {
                // With no SSID, the base size is returned exactly, even if it is not a multiple of
                // 16.
                newSize = size;
            }

            String str = String.format(java.util.Locale.ENGLISH, "getInterpolation w > h: [%4dx%4d]->[%4dx%4d]->[%4dx%4d]  %5.2f  %s",
                    w, h, size.x, size.y, newSize.x, newSize.y, ratio, ssid);
            return newSize;
        }

        // Inverted so the ratio becomes height over width, and the width-based scaling below
        // yields a taller size. Example: w=500, h=1000 gives ratio 2, so 720P gives 720x1440.
        ratio = 1 / ratio;
        // Small portrait sources fall back to 480x640, the landscape fallback turned on its side.
        if (Math.min(w, h) < 480) {
            size.set(480, 640);

        } else {
            size.set(w, h);
        }

        Point newSize;
        if (!TextUtils.isEmpty(ssid)) {
            if (ssid.contains("720P")) {
                size.set(720, (int) (720 * ratio));

            } else if (ssid.contains("1080P")) {
                size.set(1080, (int) (1080 * ratio));

            } else if (ssid.contains("4K")) {
                // The design size is swapped so the long side is vertical. Without is4k this gives
                // 1080x1920.
                size.set(designSize.y, designSize.x);

            } else if (ssid.contains("5K")) {
                size.set(designSize.y, designSize.x);

            } else if (ssid.contains("6K")) {
                size.set(designSize.y, designSize.x);

            } else if (ssid.contains("7K")) {
                size.set(designSize.y, designSize.x);

            } else if (ssid.contains("8K")) {
                size.set(designSize.y, designSize.x);

            } else if (ssid.contains("9K")) {
                size.set(designSize.y, designSize.x);

            } else if (ssid.contains("10K")) {
                size.set(designSize.y, designSize.x);
            }
            // In portrait the height is the value snapped to a multiple of 16, and the width stays
            // as chosen.
            newSize = new Point(size.x, Math.round(size.y / 16f) * 16);
        } else {
            newSize = size;
        }

        String str = String.format(java.util.Locale.ENGLISH, "getInterpolation w < h: [%4dx%4d]->[%4dx%4d]->[%4dx%4d]  %5.2f  %s",
                w, h, size.x, size.y, newSize.x, newSize.y, ratio, ssid);
        return newSize;
    }


}

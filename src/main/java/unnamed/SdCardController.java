/*
 * Bridges an SD-card camera device, reached through the lgPro library, to the app's Backend
 * interface: commands go out through proLib, and replies come back through the lgPro.Callback
 * methods, which copy them into netInfo, stateInfo and the single "SD Card" MediaTrack before
 * notifying the SdListener. attach must run first, since it registers this object as
 * proLib.Interface and builds the track; connect then starts an SdPoller thread, and releaseAll
 * stops it. While connected, the poller keeps re-sending configuration requests until the matching
 * callbacks clear the pending flags. It also starts one file download at a time and hands buffered
 * frames to the listener through a Handler. Connection state 5 counts as connected throughout.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import unnamed.Backends.FrameInfo;

import com.ixviVan.lgPro;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SdCardController extends Backend implements lgPro.Callback {

    private static final String TAG = "lxLgcSdk";
    private static final String SD_CARD_NAME = "SD Card";

    /**
     * A single eagerly created instance that getInstance returns; the constructor is private, so
     * every caller shares the same proLib, tracks and flags.
     */
    private static final SdCardController ourInstance = new SdCardController();
    private lgPro proLib = new lgPro("lgPro");
    public SdListener listener = null;
    private String sdRootPath = null;
    private Context appContext = null;
    /**
     * Holds the device's extended capabilities (controller, PTZ, 2.5K, current SD resolution); it
     * is filled by onCfgCbk and read by the supports and has queries.
     */
    private final lgPro.lgExtendCfg.Mjx extendCfg = new lgPro.lgExtendCfg.Mjx();
    /**
     * Maps each file name from list replies to its FType; when a list request of type 2 or 3
     * arrives, this map is the set of names still on the card.
     */
    private final Map<String, Integer> fileTypes = new HashMap<>();
    private boolean infoRefreshPending = true;
    private boolean extendRefreshPending = true;
    /**
     * The FileItem whose download the poller most recently started; onDlStateCbk reports every
     * progress and stop event to it.
     */
    private Downloader.ProgressListener downloadListener = null;
    /**
     * Frames are posted through this Handler, so listener.onFrame runs on the handler's looper
     * thread instead of the poller thread.
     */
    private Handler handler = new Handler();
    private long lastSetCfgTime = 0;     //Ignore frames for 500 ms after setting effects

    /**
     * These four flags are set when the connection reaches state 5 and cleared by the matching
     * onCfgCbk reply; until then the poller re-sends the request every 300 ms.
     */
    private boolean sdInfoPending = false;
    private boolean sdCardPending = false;
    private boolean realtimePending = false;
    private boolean supStatePending = false;

    private SdPoller poller = null;
    /**
     * When true, the next support-state reply re-sends the device's current SD resolution back to
     * it; reset on every connect.
     */
    private boolean firstSyncPending = true;

    private SdCardController() {
    }

    /**
     * stopPoller runs first so a repeated connect replaces the old thread rather than running two;
     * after it the null check always passes.
     */
    private void startPoller() {
        stopPoller();
        if (poller == null) {
            poller = new SdPoller();
            poller.start();
        }
    }

    /**
     * Clearing running ends the loop at its next check, and interrupt wakes the thread from sleep
     * so it exits at once through the break; the reference is dropped so a new poller can start.
     */
    private void stopPoller() {
        if (poller != null) {
            poller.running = false;
            poller.interrupt();
            poller = null;
        }
    }

    public static SdCardController getInstance() {
        return ourInstance;
    }

    /**
     * Locks tracks because the poller and onFileListCbk walk the same list from other threads.
     */
    private void resetTasks() {
        synchronized (tracks) {
            for (MediaTrack mTrack : tracks) {
                mTrack.reset();
            }
        }
    }

    @Override
    public int connect() {
        // The poller starts before Connect so it is already running when the connection callbacks
        // arrive.
        startPoller();
        return proLib.Connect(0);
    }

    @Override
    public int stopAll() {
        return proLib.StStop();
    }

    public boolean supports2p5K() {
        return extendCfg.isB2p5kDev();
    }

    @Override
    public int handleBusyItem() {
        return stopSdDownload();
    }

    public int stopSdDownload() {
        return proLib.SdDlStop();
    }

    @Override
    public int sendData(byte[] newData) {
        return proLib.DataForward(newData, 0);
    }

    /**
     * Effect commands open a 500 ms window in which onStreamCbk drops frames. The window opens
     * only when the call returned a positive value and the command string contains
     * "SpecialeffectsSet"; in every other case the timestamp goes back to 0, ending any window
     * still open.
     */
    public int setConfig(int cfgId, String cfg) {
        int errN = proLib.SetCfg(cfgId, cfg);
        lastSetCfgTime = (errN <= 0 || cfg == null) ? 0
                : (cfg.contains("SpecialeffectsSet")) ? System.currentTimeMillis() : 0;
        return errN;
    }

    @Override
    public int releaseAll() {
        stopPoller();
        return proLib.DisConnect();
    }

    public boolean supportsZoom() {
        return true;
    }

    public boolean supportsFocus() {
        return true;
    }

    public boolean supportsPreview() {
        return true;
    }

    public boolean hasPtz() {
        return extendCfg.hasPtz();
    }

    /**
     * Negative limits are clamped to 0.
     */
    public void setCacheLimit(int num) {
        frameBuffer.cacheSize = Math.max(0, num);
    }

    @Override
    public String getInfo(int eid) {
        return lgPro.GetEidInFo(eid);
    }

    @Override
    public int attach(Context context) {
        // The application context is kept rather than the caller's, so the poller's storage check
        // can use it after the caller's screen is gone.
        appContext = context.getApplicationContext();
        proLib.SetMid(0);
        proLib.UidsInit(new int[]{0});
        proLib.AStRecType = 0;
        // From here on, proLib delivers its connection, config, file and frame callbacks to this
        // object.
        proLib.Interface = this;

        synchronized (tracks) {
            tracks.clear();
            // Exactly one track exists, named SD_CARD_NAME; onFileListCbk finds it by that name,
            // so renaming it would stop file lists from being applied.
            MediaTrack mediaTrack = new MediaTrack(SD_CARD_NAME, null);
            tracks.add(mediaTrack);
        }

        // Local directory passed to addFile as the download destination for each listed card file.
        sdRootPath = FileHelper.getDirPath(context, "XDroneSD");
        return 0;
    }

    /**
     * Turns a ParamKey into a config id and command string: effects and video resolutions use the
     * extended config id, while image, ISO, white balance, EIS and sharpness use the stream config
     * id. Keys with no case leave setCmd null, so the method returns -1 without calling the
     * library.
     */
    @Override
    public int setParam(@NonNull Backend.ParamKey paramKey, @NonNull Object param) {

        int cmdKey = 0;
        String setCmd = null;

        switch (paramKey) {
            case eEffBlackWhite:
                cmdKey = lgPro.lgExtendCfg.getKId();
                setCmd = lgPro.lgExtendCfg.Mjx.getSetEffectsCmd("BlackWhite");
                break;
            case eEffOvercast:
                cmdKey = lgPro.lgExtendCfg.getKId();
                setCmd = lgPro.lgExtendCfg.Mjx.getSetEffectsCmd("Overcast");
                break;
            case eEffSunny:
                cmdKey = lgPro.lgExtendCfg.getKId();
                setCmd = lgPro.lgExtendCfg.Mjx.getSetEffectsCmd("Sunny");
                break;
            case eEffHighcontrast:
                cmdKey = lgPro.lgExtendCfg.getKId();
                setCmd = lgPro.lgExtendCfg.Mjx.getSetEffectsCmd("Highcontrast");
                break;
            case eEffNostalgia:
                cmdKey = lgPro.lgExtendCfg.getKId();
                setCmd = lgPro.lgExtendCfg.Mjx.getSetEffectsCmd("Nostalgia");
                break;
            case eEffNomal:
                cmdKey = lgPro.lgExtendCfg.getKId();
                setCmd = lgPro.lgExtendCfg.Mjx.getSetEffectsCmd("Nomal");
                break;
            case eSaturation:
                cmdKey = lgPro.lgStrSet.getKId();
                setCmd = lgPro.getSetCmd(lgPro.lgStrSet.keySaturation(), intValue(param));
                break;
            case eContrasts:
                cmdKey = lgPro.lgStrSet.getKId();
                setCmd = lgPro.getSetCmd(lgPro.lgStrSet.keyContrasts(), intValue(param));
                break;
            case eBrightness:
                cmdKey = lgPro.lgStrSet.getKId();
                setCmd = lgPro.getSetCmd(lgPro.lgStrSet.keyBrightness(), intValue(param));
                break;


            case eStExpISO:
                cmdKey = lgPro.lgStrSet.getKId();
                setCmd = lgPro.lgStrSet.getSetIsoCmd(intValue(param));
                break;
            case eStAwb:
                cmdKey = lgPro.lgStrSet.getKId();
                setCmd = lgPro.lgStrSet.getSetAwbCmd(intValue(param));
                break;
            case eStEis:
                cmdKey = lgPro.lgStrSet.getKId();
                setCmd = lgPro.lgStrSet.getSetEisOnOffCmd(boolValue(param));
                break;


            case eSharpness:
                cmdKey = lgPro.lgStrSet.getKId();
                setCmd = lgPro.getSetCmd(lgPro.lgStrSet.keySharpness(), intValue(param));
                break;

            case eVideo1080P:
                cmdKey = lgPro.lgExtendCfg.getKId();
                setCmd = lgPro.lgExtendCfg.Mjx.getSetSdRltCmd("1920x1080");
                break;
            case eVideo1080P60F:
                cmdKey = lgPro.lgExtendCfg.getKId();
                setCmd = lgPro.lgExtendCfg.Mjx.getSetSdRltCmd("1920x1080_60F");
                break;
            case eVideo2p5K:
                cmdKey = lgPro.lgExtendCfg.getKId();
                setCmd = lgPro.lgExtendCfg.Mjx.getSetSdRltCmd("2560x1440");
                break;
            case eVideo4K:
                cmdKey = lgPro.lgExtendCfg.getKId();
                setCmd = lgPro.lgExtendCfg.Mjx.getSetSdRltCmd("3840x2160");
                break;
        }

        int ret = -1;
        if (!TextUtils.isEmpty(setCmd)) {
            // Routed through setConfig rather than SetCfg directly, so effect commands start the
            // frame-drop window.
            ret = setConfig(cmdKey, setCmd);
        }
        return ret;
    }

    /**
     * Calls SetCfg directly, so a mirror change never starts the frame-drop window; isMirrored
     * later reads StMirrorImg against 3, not against the value sent here.
     */
    public int setMirror(boolean enable) {
        String sCmdData = lgPro.lgStrSet.getSetMirrorCmd(enable ? 6 : 0);
        int err = proLib.SetCfg(lgPro.lgStrSet.getKId(), sCmdData);
        return err;
    }

    public int reconnect() {
        return proLib.ReConnect();
    }

    public boolean hasController() {
        return extendCfg.hasContrler();
    }

    public boolean isTimelapse() {
        return false;
    }

    public int captureSd(int timesEd) {
        int err = proLib.SdCapture(timesEd);
        return err;
    }

    @Override
    public void setScale(int mode) {
        this.mode = mode;
    }

    @Override
    public int setCacheTime(int mode) {
        //The requested mode is ignored; always lists with type 3
        int f = proLib.GetSdDir(3);
        return f;
    }

    public int setPhoneRecord(boolean recordEd) {
        return -1;
    }

    /**
     * Returns 0 when not connected or when the card is offline, 2 when device info reports it
     * full, and 1 otherwise; a null mDevInFo counts as not full.
     */
    public int getSdStatus() {
        if (isConnected() && proLib.sdCarIsOnline()) {
            lgPro.lgDevInFo devInFo = proLib.mDevInFo;
            return (devInFo != null && devInFo.IsFull) ? 2 : 1;
        }
        return 0;
    }

    public boolean isRelayRemote() {
        return extendCfg.isRelayRc();
    }

    public void setListener(SdListener listener) {
        this.listener = listener;
    }

    public int formatSd() {
        return proLib.SdFormat();
    }

    /** The camera panels' format prompts ask Backends.getBufferedSize to format the card. */
    @Override
    public int getBufferedSize() {
        return formatSd();
    }

    @Override
    public List<MediaTrack> getTracks() {
        return tracks;
    }

    @Override
    public int setRecord(boolean recordEd) {
        return proLib.SdRecode(recordEd);
    }

    public boolean isCapturing() {
        return false;
    }

    @Override
    public int setUrl(String ssid) {
        if (TextUtils.isEmpty(ssid)) return -1;
        String sCmdData = lgPro.lgWiFi.getSetApSsidCmd(ssid);
        int err = proLib.SetCfg(lgPro.lgWiFi.getKId(), sCmdData);
        return err;
    }

    @Override
    public int setPath(String str) {
        return 0;
    }

    public int getAppControlState() {
        return proLib.AppCtrlSt();
    }

    @Override
    public void onClick(int top, int right, int bottom, int left) {
    }

    @Override
    public void onCaptureCbk(lgPro pro, int result, String data) {
    }

    @Override
    public int play() {
        return proLib.StPlay(proLib.getStDefIndex());
    }

    /**
     * Replies with result 0 are parsed according to which config id they answer. Every reply,
     * failed or not, reaches listener.onConfigChanged, except an extended reply whose own result
     * field is non-zero.
     */
    @Override
    public void onCfgCbk(lgPro pro, int result, int cfgId, String json) {
        if (result == 0) {
            if (lgPro.lgExtendCfg.getKId() == cfgId) {
                try {
                    JSONObject jSon = new JSONObject(json);
                    JSONObject jData = null;
                    int cmd = -1;
                    int err = -1;
                    // Missing keys leave cmd and err at -1; a missing result therefore counts as a
                    // failure and returns early.
                    if (jSon.has(lgPro.lgExtendCfg.keyCmd)) cmd = jSon.getInt(lgPro.lgExtendCfg.keyCmd);
                    if (jSon.has(lgPro.lgExtendCfg.keyResult)) err = jSon.getInt(lgPro.lgExtendCfg.keyResult);
                    if (jSon.has(lgPro.lgExtendCfg.keyData)) jData = jSon.getJSONObject(lgPro.lgExtendCfg.keyData);
                    //A failed extended reply is not passed on to the listener
                    if (err != 0) {
                        return;
                    }
                    // A support-state reply refreshes extendCfg and clears supStatePending, so the
                    // poller stops asking for it.
                    if (cmd == lgPro.lgExtendCfg.eSupState) {
                        supStatePending = false;
                        extendCfg.parse(jData);
                        String.format(Locale.ENGLISH, "扩展 配置回调: cmd:0x%08x  %s", cmd, extendCfg.toString());
                        String log = "onCfgCbk0: " + extendCfg.hasContrler();

                        if (firstSyncPending) {
                            firstSyncPending = false;
                            // Sent once per connection so the device is set to the resolution it
                            // just reported as current.
                            String sCmdData = lgPro.lgExtendCfg.Mjx.getSetSdRltCmd(extendCfg.curSdRlt);
                            int ret = proLib.SetCfg(lgPro.lgExtendCfg.getKId(), sCmdData);
                            String.format(Locale.ENGLISH, "同步设置Sd卡分辨率: ret = %d   %s", ret, extendCfg.curSdRlt);
                        }
                    } else if (cmd == lgPro.lgExtendCfg.eSetState) {
                        // A set reply updates from the whole JSON text rather than the data
                        // object. It clears realtimePending only when the reply carries the
                        // realtime key, so the poller keeps re-sending the clock until the device
                        // acknowledges it.
                        extendCfg.updata(json);
                        String.format(Locale.ENGLISH, "扩展 设置回复: cmd:0x%08x  %s", cmd, extendCfg.toString());
                        String log = "onCfgCbk1: " + extendCfg.hasContrler();

                        if (jSon.has(lgPro.lgExtendCfg.keyRealtimeSet)) realtimePending = false;
                    }

                    // Runs for both support and set replies, and for any other extended cmd, so
                    // netInfo mirrors extendCfg after each extended reply that parsed without
                    // error.
                    netInfo.video4K = extendCfg.isSdRlt4K();
                    netInfo.sdRlt2p5K = extendCfg.isSdRlt2p5K();
                    netInfo.sdRlt1080P60F = extendCfg.isSdRlt1080P60F();
                    netInfo.sdRlt1080P = extendCfg.isSdRlt1080P();
                    netInfo.sdRlt720P = extendCfg.isSdRlt720P();

                    netInfo.grayscale = extendCfg.isEfeBlackWhite();
                    netInfo.cloudyDay = extendCfg.isEfeOvercast();
                    netInfo.sunnyDay = extendCfg.isEfeSunny();
                    netInfo.bright = extendCfg.isEfeHighcontrast();
                    netInfo.nostalgic = extendCfg.isEfeNostalgia();
                    netInfo.defaultEffect = extendCfg.isEfeNomal();
                    netInfo.hasController = extendCfg.hasContrler();
                    netInfo.ptzSupported = extendCfg.hasPtz();
                } catch (Exception e) {
                    //Malformed replies are ignored
                }
            } else if (lgPro.lgStrSet.getKId() == cfgId) {
                // The stream config reply marks the info as received, enables netInfo, and copies
                // the library's cached stream settings; the minor stream's fps also sets the frame
                // buffer's rate.
                sdInfoPending = false;
                netInfo.enabled = true;
                lgPro.lgStrSet cfg = proLib.mStreamCfig;
                netInfo.brightness = cfg.StBrightness;
                netInfo.contrast = cfg.StContrasts;
                netInfo.saturation = cfg.StSaturation;
                netInfo.sharpness = cfg.StSharpness;
                netInfo.mirror = cfg.StMirrorImg;
                netInfo.resolutionIndex = cfg.StCurRltIdx;

                netInfo.sliderIndex = cfg.StExpISO;
                netInfo.whiteBalance = cfg.StAwb;
                netInfo.eisOn = cfg.StEis == 1;

                frameBuffer.setFps(cfg.StMinorFps);
            } else if (lgPro.lgSdCarCfg.getKId() == cfgId) {
                sdCardPending = false;
            }
        }
        if (listener != null) listener.onConfigChanged(this, result, cfgId, json);
    }

    /**
     * State 5 arms every pending flag and first-sync so the poller and onCfgCbk redo the startup
     * exchange on each connect. Any other state sets recordTimes to -1. Only states 0 and 5 reach
     * the listener.
     */
    @Override
    public void onCntStateCbk(lgPro pro, int iStateId) {
        if (iStateId == 5) {
            extendRefreshPending = true;
            infoRefreshPending = true;
        }

        if (iStateId != 5) {
            stateInfo.recordTimes = -1;
        }
        ConnectState st = null;
        switch (iStateId) {
            case 0://Not connected
                st = ConnectState.Dis;
                resetTasks();
                break;
            case 5:// connected
                st = ConnectState.Ed;
                firstSyncPending = true;
                sdInfoPending = true;
                sdCardPending = true;
                realtimePending = true;
                supStatePending = true;
                break;
        }
        if (st != null && listener != null) listener.onStateChanged(this, st);
    }

    @Override
    public void onDevInFoCbk(lgPro pro, lgPro.lgDevInFo devInFo) {
        if (devInFo == null) return;
        // Free space is capacity minus used bytes; both are reported as 0 while the card is
        // offline.
        stateInfo.freeBytes = (devInFo.IsOnline) ? devInFo.SdCap - devInFo.SdUse : 0;
        stateInfo.totalBytes = (devInFo.IsOnline) ? devInFo.SdCap : 0;
        stateInfo.available = devInFo.IsOnline;
        stateInfo.full = devInFo.IsFull;
        stateInfo.cover = devInFo.IsCover;
        if (listener != null) listener.onDeviceInfo(this, stateInfo);
    }

    /**
     * Converts a library download event into a ProgressListener report. Unless the event succeeded
     * and dlState is present, the report is Error with a null name, type -1, progress 0 and size
     * 0.
     */
    @Override
    public void onDlStateCbk(lgPro pro, int iDseId, lgPro.lgDlState dlState) {

        MjxController.ConnectState dneSt = MjxController.ConnectState.Error;
        String name = null;  //file name
        int type = -1;
        float progress = 0; //Progress, range 0~1.0
        int fileSize = 0; //file bytes

        if (dlState != null && iDseId == lgPro.eidSuccess()) {
            // PkgType 0 and 1 map to Data and 2 and 3 to Stop; any other value leaves Error.
            switch (dlState.PkgType) {
                case 0:
                    dneSt = MjxController.ConnectState.Data;
                    break;
                case 1:
                    dneSt = MjxController.ConnectState.Data;
                    break;
                case 2:
                    dneSt = MjxController.ConnectState.Stop;
                    break;
                case 3:
                    dneSt = MjxController.ConnectState.Stop;
                    break;
            }

            // FType 0, 1 and 2 become types 4, 2 and 0; any other value stays -1.
            switch (dlState.FType) {
                case 0:
                    type = 4;
                    break;
                case 1:
                    type = 2;
                    break;
                case 2:
                    type = 0;
                    break;
            }

            // For example, Receive 512 of Size 2048 gives 0.25; a zero size leaves progress at 0
            // and avoids division by zero.
            if (dlState.Size > 0)
                progress = 1.f * dlState.Receive / dlState.Size;
            fileSize = (int) dlState.Size;
            name = dlState.Name;


            if (dlState.PkgType == 3) { //Report the data state once more before the stop
                if (downloadListener != null)
                    downloadListener.onStats(name, type, MjxController.ConnectState.Data, progress, fileSize);
            }
        }
        if (downloadListener != null) {
            downloadListener.onStats(name, type, dneSt, progress, fileSize);
        }

    }

    /**
     * Merges a file list reply into the SD track under the tracks lock. Request types 0 and 3
     * start a fresh name map; types 2 and 3 then prune and sort.
     */
    @Override
    public void onFileListCbk(lgPro pro, int result, int iReqTp, lgPro.lgFileItem[] fileItems) {
        if (fileItems == null) return;

        synchronized (tracks) {

            //Locate our sd card
            MediaTrack mediaTrack = null;
            for (MediaTrack item : tracks) {
                if (SD_CARD_NAME.equals(item.getName())) {
                    mediaTrack = item;
                    break;
                }
            }
            if (mediaTrack != null) {
                if (iReqTp == 0
                        || iReqTp == 3) {
                    // For type 2 the map is not cleared, so names from earlier replies still count
                    // as present and survive the pruning below.
                    fileTypes.clear();
                }
                //Insert and update file names
                for (lgPro.lgFileItem item : fileItems) {
                    // Each listed name is handed to the track with the local directory; addFile is
                    // called for every listed name, including ones the track already has.
                    mediaTrack.addFile(item.Name, sdRootPath);
                    fileTypes.put(item.Name, item.FType);
                }

                //Delete deleted files (for refresh)
                if (iReqTp == 2
                        || iReqTp == 3) {
                    // Iterates backwards so removing an item does not shift the items still to be
                    // visited. Example: a type 3 reply listing A and B, against a track holding A,
                    // B and C, removes only C.
                    for (int i = mediaTrack.getFiles().size() - 1; i >= 0; i--) {
                        FileItem fileItem = (FileItem) mediaTrack.getFiles().get(i);

                        //Delete files that do not exist
                        boolean contained = fileTypes.containsKey(fileItem.name);
                        if (!contained) {
                            Logger.print(TAG, "剔除 %s   %d,%d", fileItem.name, fileTypes.get(fileItem.name), fileItem.getCacheType());
                            mediaTrack.getFiles().remove(fileItem);
                        }
                    }

                    Collections.sort(mediaTrack.getFiles());

                    //Reset failed local downloads so they can be retried
                    for (MediaTrack track : tracks) {
                        for (FileItem fileItem : track.getFiles()) {
                            if (fileItem.getCacheType() == 1
                                    && fileItem.localState == -1) {
                                fileItem.tint = 0;
                                fileItem.localState = 0;
                                fileItem.progress = 0;
                                fileItem.retain();
                            }
                        }
                    }
                }
            }
        }

        String log = "onFileListCbk: " + tracks.size();
        if (listener != null) listener.onFileList(this, tracks);
    }

    @Override
    public boolean isConnected() {
        return proLib.CntState() == 5;
    }

    public boolean isMirrored() {
        // True only when the library's cached StMirrorImg is 3.
        return proLib.mStreamCfig.StMirrorImg == 3;
    }

    public boolean supportsEis() {
        return proLib.mStreamCfig.hasStEis;
    }

    public void onDetach(Context context) {
    }

    @Override
    public void onHwInFoCbk(lgPro pro, lgPro.lgHwInFo hwInfo) {
        // Null hardware info counts as no SD card.
        stateInfo.hasSdCard = hwInfo != null && hwInfo.bSdCar;
    }

    @Override
    public void onSrlDataCbk(lgPro pro, byte[] sData) {
        if (listener != null) listener.onSerialData(this, sData);
    }

    @Override
    public void onStreamCbk(lgPro pro, lgPro.lgFrameInFo frame) {
        // recordTimes is updated before the drop check, so the recording timer keeps advancing
        // during the window.
        if (frame != null) stateInfo.recordTimes = frame.RecTimes;
        //Discard frames right after setting
        if (lastSetCfgTime != 0) {
            long t = System.currentTimeMillis();
            if ((t - lastSetCfgTime) < 500) {
                return;
            }
            lastSetCfgTime = 0;
        }

        if (frame == null) return;
        frameBuffer.push(frame.Pts, frame.FrameBuf, frame.FrameType, frame.W, frame.H);
    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void onActivityCreate(Context context, Bundle savedState) {

    }

    @Override
    public void onStart(Context context) {

    }

    @Override
    public void onResume(Context context) {

    }

    public void onPausePreview(Context context) {

    }

    @Override
    public void onStop(Context context) {

    }

    public void release() {

    }

    @Override
    public void onDestroy(Context context) {

    }

    public boolean isPlaying() {
        return proLib.PlayState() == 1;
    }

    /** The screens ask isEnded for "the live picture is playing". */
    @Override
    public boolean isEnded() {
        return isPlaying();
    }

    public int getCacheLimit() {
        return frameBuffer.cacheSize;
    }

    @Override
    public String getVersion() {
        return String.format(Locale.ENGLISH,
                "固件:%s 帧CPRB:[%d/%d/%d/%d] BR:%3dkps",
                proLib.mHwInFo.getFmtVer(),
                frameBuffer.size(),
                proLib.VideoPlayFps(),
                proLib.VideoRecvFps(),
                proLib.BadFrameCount(),
                proLib.StRecvFps() / 1024);
    }

    /**
     * Maps library states 1 to 4 to Ing and 5 to Ed; 0 and any unlisted value give Dis.
     */
    @Override
    public ConnectState getState() {
        ConnectState st = ConnectState.Dis;
        int iStateId = proLib.CntState();
        switch (iStateId) {
            case 0://Not connected
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                st = ConnectState.Ing;
                break;
            case 5://connected
                st = ConnectState.Ed;
                break;
        }
        return st;
    }

    public int getZoomLevel() {
        return 0;
    }

    public boolean setAudioMute(boolean muteEd) {
        return false;
    }

    /**
     * Asks for the stream config and the extended support state; only the first request's error
     * code is returned.
     */
    public int queryConfig() {
        int errn = proLib.GetCfg(lgPro.lgStrSet.getKId());
        proLib.GetExtendCfg(lgPro.lgExtendCfg.eSupState);
        return errn;
    }

    public boolean isFullscreen() {
        return false;
    }

    @Override
    public boolean onTouch(float x, float y) {
        return false;
    }

    public boolean supportsFlip() {
        return true;
    }

    public boolean isLowBattery() {
        return false;
    }

    @Override
    public Point getPreviewSize(float z) {
        return null;
    }

    public int getBatteryLevel() {
        return 0;
    }

    @Override
    public Backends.SdkType getSdkTypeNow() {
        return Backends.SdkType.Lgc;
    }

    /**
     * Background loop that wakes every 5 ms and runs three timed jobs: config requests every 300
     * ms while connected, a local storage check every second, and download scheduling every 100
     * ms. It also forwards one buffered frame per pass.
     */
    public class SdPoller extends Thread {
        public boolean running = true;
        public boolean active = true;

        private int lastSdState = -1;
        private long lastDrawTime = 0;
        private long lastListPollTime = 0;
        private long lastCfgPollTime = 0;
        private long lastSdInfoTime = 0;
        private boolean sdBusy = false;

        private SdPoller() {
        }

        @Override
        public void run() {
            // running is also read from other threads; the loop only exits once it sees false, or
            // when sleep throws.
            while (running) {
                try {
                    //noinspection BusyWait
                    sleep(5);
                } catch (Exception e) {
                    break;
                }
                long current = System.currentTimeMillis();

                if (isConnected()) {
                    if (current - lastCfgPollTime > 300) {
                        lastCfgPollTime = current;
                        if (sdInfoPending)
                            proLib.GetCfg(lgPro.lgStrSet.getKId());
                        if (sdCardPending)
                            proLib.GetCfg(lgPro.lgSdCarCfg.getKId());
                        if (realtimePending) {
                            // Sends the phone's current time to the device, repeated every 300 ms
                            // until a set reply carrying the realtime key clears realtimePending.
                            String dt = LxUtil.formatTime("yyyyMMdd-HHmmssSS", lgPro.SystemTimeMs());
                            String sCmdData = lgPro.lgExtendCfg.getSetCmdData(lgPro.lgExtendCfg.keyRealtimeSet, dt);
                            proLib.SetCfg(lgPro.lgExtendCfg.getKId(), sCmdData);
                        }
                        if (supStatePending) {
                            proLib.GetExtendCfg(lgPro.lgExtendCfg.eSupState);
                        }
                    }
                } else {
                    // While disconnected the timestamp follows the clock, so the first config
                    // requests go out about 300 ms after the connection reaches state 5.
                    lastCfgPollTime = current;
                }

                if (current - lastSdInfoTime > 1000) {
                    if (appContext != null) {
                        lastSdInfoTime = current;
                        // sdBusy is true when storage state 1 is reported; it blocks new downloads
                        // until the next check, one second later, reports otherwise.
                        int sdStorageState = LxUtil.getStorageAvailability(appContext, 0);
                        sdBusy = sdStorageState == 1;
                    }
                }


                if (current - lastListPollTime > 100
                        && isConnected()
                        && !sdBusy) {
                    lastListPollTime = current;
                    {
                        // Only one download runs at a time across all tracks. A new one starts
                        // only when no track has an active task in the current mode.
                        boolean allCompleted = true;
                        synchronized (tracks) {
                            for (MediaTrack track : tracks) {
                                if (track.hasActiveTask(mode)) {
                                    allCompleted = false; //Pending download tasks
                                    break;
                                }
                            }

                            if (allCompleted) {
                                for (MediaTrack track : tracks) {
                                    FileItem task = track.nextTask(mode);
                                    if (task != null) {
                                        // Picture downloads take priority over full downloads for
                                        // the same item; the library's first argument differs by
                                        // mode (1 for both in mode 0; 0 and 2 in mode 1).
                                        if (mode == 0) {
                                            if (task.needsPicDownload()) {
                                                task.tint = proLib.SdDlStart(1, task.name, task.path);
                                                // Only a positive return counts as started: the
                                                // handle is stored in tint, and the item becomes
                                                // downloadListener so onDlStateCbk reports to it.
                                                if (task.tint > 0) {
                                                    task.picState = (task.tint >= 0) ? 1 : 0;
                                                    downloadListener = task;
                                                }
                                            } else if (task.needsDownload()) {
                                                task.tint = proLib.SdDlStart(1, task.name, task.path);
                                                if (task.tint > 0) {
                                                    task.localState = (task.tint >= 0) ? 1 : -1;
                                                    downloadListener = task;
                                                }
                                            }
                                        } else if (mode == 1) {
                                            if (task.needsPicDownload()) {
                                                task.tint = proLib.SdDlStart(0, task.name, task.path);
                                                if (task.tint > 0) {
                                                    task.picState = (task.tint >= 0) ? 1 : 0;
                                                    downloadListener = task;
                                                }
                                            } else if (task.needsDownload()) {
                                                task.tint = proLib.SdDlStart(2, task.name, task.path);
                                                if (task.tint > 0) {
                                                    task.localState = (task.tint >= 0) ? 1 : -1;
                                                    downloadListener = task;
                                                }
                                            }
                                        }
                                        // Stops after the first track that offers a task, whether
                                        // or not the start succeeded, so at most one download
                                        // begins per pass.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Taken on every 5 ms pass, so the frame buffer's own pacing decides the delivery
                // rate.
                final FrameInfo frameInfo = frameBuffer.nextFrame();

                if (frameInfo != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Read when the post runs, so a listener changed or cleared in between
                            // gets or skips the frame.
                            if (listener != null)
                                listener.onFrame(SdCardController.this, frameInfo.frameType, frameInfo.data, frameInfo.width, frameInfo.height);
                        }
                    });
            }
            // Runs after the loop ends, so stopping the poller also closes the frame buffer.
            frameBuffer.close();
        }
    }

    /**
     * Receives this controller's events. onFrame arrives on the Handler's thread; the other
     * callbacks arrive on whichever thread proLib uses to invoke the lgPro.Callback methods.
     */
    public interface SdListener {
        void onDeviceInfo(Backend info, Event status);

        void onFrame(Backend info, int format, byte[] data, int w, int h);

        void onFileList(Backend backend, List<MediaTrack> files);

        void onConfigChanged(Backend backend, int result, int cmd, String data);

        void onSerialData(Backend backend, byte[] data);

        void onStateChanged(Backend backend, ConnectState state);
    }


}

/*
 * Wraps a native device-link library behind a Java object. The constructor creates a native
 * context whose handle is passed to every instance control, streaming, recording and SD-card call,
 * and Destroy releases it. Events enter through private callback methods, which cache the latest
 * hardware, device, frame, file-list and stream-config data on the object and then post a Message
 * to an internal Handler. That Handler casts the payload back and calls the public Callback on its
 * looper thread. Nested classes hold the event payloads and build or parse the JSON strings sent
 * through SetCfg and GetCfg, with most key names and command ids fetched from native code. The
 * Handler binds to the constructing thread's Looper, so an lgPro must be created on a thread that
 * has one.
 */
package com.ixviVan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger;

/**
 * @Describe  飞机连接
 */
public class lgPro {
    //<editor-fold defaultstate="collapsed" desc="加载SO库">
    static {
        // Loads both native libraries, in this order, when the class is first initialized; every
        // native method below needs them, and a missing library surfaces as an
        // UnsatisfiedLinkError from class initialization.
        System.loadLibrary("lxffmpeg");
        System.loadLibrary("lgPro");
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="接口回调">
    public static final String TAG = "lgPro";

    /**
     * Every method here is invoked only from MyHandler.handleMessage, so it runs on the Looper
     * thread the handler was bound to, not on the thread that produced the event; each receives
     * the raising lgPro so one listener can serve several instances.
     */
    public interface Callback {
        /**
         * 连接状态
         *
         * @param state    连接状态
         */
        void onCntStateCbk(lgPro pro, int state);

        /**
         * 视频数据
         *
         * @param info 帧数据
         */
        void onStreamCbk(lgPro pro, lgFrameInFo info);

        /**
         * @param eid      0:正确执行,非0:错误错误码
         * @param cmdId    命令ID
         * @param cfgJson  返回的命令内容
         */
        void onCfgCbk(lgPro pro, int eid, int cmdId, String cfgJson);

        /**
         *  截屏时返回图片地址
         */
        void onCaptureCbk(lgPro pro, int eid, String filePath);

        /**
         * 飞机的硬件信息
         * @param info  数据实体
         */
        void onHwInFoCbk(lgPro pro, lgHwInFo info);

        /**
         * 飞机的状态信息
         * @param info  数据实体
         */
        void onDevInFoCbk(lgPro pro, lgDevInFo info);

        /**
         * 指定目录下文件列表
         * @param eid       0:正确执行,非0错误码
         * @param pkType    包类型
         * @param list      文件列表
         */
        void onFileListCbk(lgPro pro, int eid, int pkType, lgFileItem[] list);

        /**
         * 文件下载状态
         *
         * @param eid  0:正确执行,非0错误码
         * @param item   文件数据
         */
        void onDlStateCbk(lgPro pro, int eid, lgDlState item);

        /**
         * 串口数据
         * @param data  串口数据
         */
        void onSrlDataCbk(lgPro pro, byte[] data);
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="公共结构定义">
    /**
     * 帧信息定义
     */
    public static class lgFrameInFo {
        public byte[] FrameBuf;
        public int W, H;
        public int StType;  // 0-实时流;1-点播
        public int FrameType;
        /**
         * Label tables indexed by FrameType and StType in toString; the last entry of each is the
         * fallback for any out-of-range value.
         */
        private static final String[] FtypeStr = {"h264", "jpeg", "yuv420", "未知"};
        private static final String[] StypeStr = {"实时", "点播", "未知"};
        public int FrameNum;
        public int FrameRate;
        public int UserId;
        public long Pts;
        public int RecTimes; //当前录像时长
        public long DisplayMs;

        @NonNull
        @Override
        public String toString() {
            // Negative or too-large types are clamped to the last label, e.g. StType 5 becomes
            // index 2 and FrameType -1 becomes index 3, so the array lookups below cannot throw.
            int mt = StType, ft = FrameType;
            if (mt < 0 || mt >= StypeStr.length) mt = StypeStr.length - 1;
            if (ft < 0 || ft >= FtypeStr.length) ft = FtypeStr.length - 1;
            return String.format(Locale.ENGLISH,"lxFrameInFo: %dx%d %2s %-6s %-4d %-6d  %d  %d", W, H, StypeStr[mt], FtypeStr[ft], RecTimes, FrameNum, FrameBuf != null ? FrameBuf.length : 0, Pts);
        }
    }

    /**
     * 硬件信息
     */
    public static class lgHwInFo {
        public int PtlVer;
        public boolean bSdCar;
        public boolean bMirror;
        public boolean bMIC;
        public boolean bSPK;
        public boolean bGyro;
        public boolean bFollow;
        public boolean bEye;
        public int ChipType;
        //    [8bit Alpha Ver][8bit Major Ver][8bit Minor Ver][8bit Revi Ver]
        //    例：0x01000306 => v1.0.3.6
        public int FmtVer; // 当前版本
        /**
         * Returned unchanged by getStIndex when RltList is null or empty, and by getStDefIndex
         * once hardware info is cached.
         */
        public int DefRltIdx = 0; //默认推流分辨率
        /**
         * For example 0x02D00500 decodes as width 0x0500 = 1280 and height 0x02D0 = 720, i.e.
         * 1280x720.
         */
        public int[] RltList; //支持分辨率列表，低16位为宽，高16位为高

        /**
         * Picks the RltList index whose width or height is closest to res, taking the smaller of
         * the two gaps per entry. The strict less-than keeps the first of tied entries, and
         * because rk starts at 1000000 the first entry wins unless every gap is at least that
         * large. Example: entries 1280x720 and 1920x1080 with res 1080 give gaps 360 and 0, so
         * index 1 is returned.
         */
        public int getStIndex(int res) {
            int def = DefRltIdx;
            int rk = 1000000;
            int rw;
            if (RltList != null)
                for (int i = 0; i < RltList.length; i++) {
                    rw = RltList[i];
                    int w = rw & 0xffff;
                    // Masking after the shift removes sign extension, so an entry with its top bit
                    // set still yields a height in 0..65535.
                    int h = (rw >> 16) & 0xffff;
                    int rv = Math.min(Math.abs(res - w), Math.abs(res - h));
                    if (rv < rk) {
                        rk = rv;
                        def = i;
                    }
                    Logger.log(TAG, "getStIndex: %2d %dx%d ", i, w, h);
                }
            Logger.log(TAG, "getStIndex: 播放 %d", def);
            return def;
        }

        public String getFmtVer() {
            return String.format(Locale.ENGLISH, "v%d.%d.%d.%d", (FmtVer >> 24) & 0xff, (FmtVer >> 16) & 0xff, (FmtVer >> 8) & 0xff, (FmtVer >> 0) & 0xff);
        }

        @NonNull
        @Override
        public String toString() {
            int w, h;
            StringBuilder sb = new StringBuilder();
            if (RltList != null) {
                for (int j : RltList) {
                    w = (j & 0x0000FFFF);
                    h = (j >> 16) & 0xFFFF;
                    sb.append(w + "x" + h + " ");
                }
            }
            // Booleans print as 1 or 0, and DefRltIdx is followed in parentheses by the RltList
            // length, not by a resolution.
            return String.format(Locale.ENGLISH, "lgHwInFo: PtlVer:0x%x bSdCar:%d bMirror:%d bMIC:%d bSPK:%d bGyro:%d bFollow:%d bEye:%d ChipType:%d FmtVer:%d(%s) DefRltInx:%d(%d) RltList:%s",
                    PtlVer, bSdCar ? 1 : 0, bMirror ? 1 : 0, bMIC ? 1 : 0, bSPK ? 1 : 0, bGyro ? 1 : 0, bFollow ? 1 : 0, bEye ? 1 : 0, ChipType, FmtVer, getFmtVer(), DefRltIdx, RltList != null ? RltList.length : 0, sb);
        }
    }

    /**
     * 状态信息
     */
    public static class lgDevInFo {
        public long SdUse;
        public long SdCap;
        public int RecSubTms;
        /**
         * Read together with lgHwInFo.bSdCar and the connection state by sdCarIsOnline; IsFull is
         * read by sdCarIsFull only while that check passes.
         */
        public boolean IsOnline;
        public boolean IsFull;
        public boolean IsCover;
        public boolean DevCtrlSt;
        public boolean AppCtrlSt;
        public int WiFiLevel;

        @NonNull
        @Override
        public String toString() {
            return String.format(Locale.ENGLISH,"logDevInFo: SdCap:(%d/%d)  RecSubTms:%d  IsOnline:%d IsFull:%d IsCover:%d DevCtrlSt:%d AppCtrlSt:%d WiFiLevel:%d",SdUse,SdCap,RecSubTms,IsOnline?1:0,IsFull?1:0,IsCover?1:0,DevCtrlSt?1:0,AppCtrlSt?1:0,WiFiLevel);
        }
    }

    /**
     * 指定目录下文件列表
     */
    public static class lgFileItem {
        public String Name; //  文件/夹名
        public int FType;
        public long Size;

        @NonNull
        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "lgFileItem { FType:%-2d  Size:%-10d Name:%s }", FType, Size, Name);
        }
    }

    /**
     * 下载信息
     */
    public static class lgDlState {
        public int FType; //文件类型
        public String Name; //文件名
        public long Size; //文件大小
        public long Receive; //已接收的文件大小
        public int PkgType;

        @NonNull
        @Override
        public String toString() {
            return String.format(Locale.ENGLISH,"文件:%-15s 大小:%8d/%-8d  FileType:%d  PkgType:%d", Name, Receive, Size, FType,PkgType);
        }
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="配置相关定义">


    //<editor-fold defaultstate="collapsed" desc="StreamCtrl定义">
    public static class lgStrCtl {
        /**
         * Command ids and key names in these config classes come from native code on every call,
         * so they cannot serve as switch case constants; compare them with the cmdId delivered to
         * onCfgCbk instead.
         */
        public static int getKId() {
            return ntvStrCtlId();
        }

        /**
         * Key name for the stream index in this command's JSON, also supplied by native code.
         */
        public static String keyIndex() {
            return ntvkeyStIndex();
        }
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="wi-fi相关命令定义">
    /**
     * Wi-Fi相关命令
     */
    public static class lgWiFi {
        /**
         * Id to pass as Kid to SetCfg or GetCfg for the Wi-Fi group.
         */
        public static int getKId() {
            return ntvWiFiCfgId();
        }

        /**
         * Builds a one-key JSON object mapping the AP SSID key to ssid through getSetCmd; a null
         * ssid yields an empty object, because org.json's put removes the mapping for a null
         * value.
         */
        public static String getSetApSsidCmd(String ssid) {
            return lgPro.getSetCmd(keyApSsid(), ssid);
        }

        public static String keyChannel() {
            return ntvkeyWiFiChannel();
        }

        public static String keyMode() {
            return ntvkeyWiFiMode();
        }

        public static String keyPower() {
            return ntvkeyWiFiPower();
        }

        /**
         * 热点名称
         */
        public static String keyApSsid() {
            return ntvkeyWiFiApSsid();
        }

        /**
         * 热点密码
         */
        public static String keyApPwd() {
            return ntvkeyWiFiApPwd();
        }

        /**
         * 连接的WiFi名称
         */
        public static String keyStSsid() {
            return ntvkeyWiFiStSsid();
        }

        /**
         * 连接的WiFi密码
         */
        public static String keyStPwd() {
            return ntvkeyWiFiStPwd();
        }
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="SD Car相关命令定义">
    /**
     * SD Car相关命令
     */
    public static class lgSdCarCfg {
        /**
         * Id for the SD-card settings group, whose keys below are likewise native-supplied.
         */
        public static int getKId() {
            return ntvSdCarCfgId();
        }

        /**
         * 录像时长
         */
        public static String keyRecTime() {
            return ntvkeySdRecTime();
        }

        /**
         * 录像文件格式
         */
        public static String keyRecFmt() {
            return ntvkeySdRecFmt();
        }

        /**
         * 录像覆盖
         */
        public static String keyFCover() {
            return ntvkeySdFCover();
        }

        /**
         * 抓拍图片的格式
         */
        public static String keyImgFmt() {
            return ntvkeySdImgFmt();
        }
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Serial Port相关命令定义">
    /**
     * 串口相关命令
     */
    public static class lgSerialPort {
        /**
         * Id for the serial-port group; lgCfgCbk compares each incoming command id against it.
         */
        public static int getKId() {
            return ntvSrlCfgId();
        }

        /**
         * 串口波特率
         */
        public static String keyBaudrate() {
            return ntvkeySpBaudrate();
        }

        /**
         * 串口数据位
         */
        public static String keyDataBit() {
            return ntvkeySpDataBit();
        }

        /**
         * 串口停止位
         */
        public static String keyStop() {
            return ntvkeySpStop();
        }

        /**
         * 串口校验
         */
        public static String keyParity() {
            return ntvkeySpParity();
        }
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="视频流配置">
    /**
     * 视频流配置
     */
    public static class lgStrSet {
        /**
         * Id for the stream settings group; lgCfgCbk parses every successful result carrying this
         * id into mStreamCfig.
         */
        public static int getKId() {
            return ntvStCfgId();
        }

        public static String keyCurRltIdx() {
            return ntvkeyStCurRltIdx();
        }

        public static String keyContrasts() {
            return ntvkeyStContrasts();
        }

        public static String keySaturation() {
            return ntvkeyStSaturation();
        }

        public static String keyBrightness() {
            return ntvkeyStBrightness();
        }

        public static String keySharpness() {
            return ntvkeyStSharpness();
        }

        public static String keyMirror() {
            return ntvkeyStMirror();
        }

        public static String keyMajorBps() {
            return ntvkeyStMajorBps();
        }

        public static String keyMinorBps() {
            return ntvkeyStMinorBps();
        }

        public static String keyMajorGop() {
            return ntvkeyStMajorGop();
        }

        public static String keyMinorGop() {
            return ntvkeyStMinorGop();
        }

        public static String keyMajorFps() {
            return ntvkeyStMajorFps();
        }

        public static String keyMinorFps() {
            return ntvkeyStMinorFps();
        }

        /**
         * Unlike the other keys in this class, this one and the next two are fixed literals in
         * Java rather than native-supplied names.
         */
        public static String keyStExpISO() {
            return "StExpISO";
        }

        public static String keyStEis() {
            return "StEis";
        }

        public static String keyStAwb() {
            return "StAwb";
        }

        /**
         * Filled by parse; a key absent from the JSON leaves the previous value, so these fields
         * accumulate across partial updates.
         */
        public int StCurRltIdx, StContrasts, StSaturation, StBrightness, StSharpness;
        /**
         * 镜像
         */
        public int StMirrorImg;
        public int StMajorBps, StMinorBps, StMajorGop, StMinorGop, StMajorFps, StMinorFps;
        /**
         * Set true only when parse sees the EIS key; lgCntStateCbk resets it when the connection
         * reaches eCntSteCekEd. toString prints ISO, EIS and AWB only while it is true.
         */
        public boolean hasStEis = false;
        public int StExpISO, StEis, StAwb;

        public static final int vlBitrate2M = 2048, vlBitrate1M = 1024, vlBitrate0_5M = 512;

        /**
         * Writes the value under the minor bitrate key, not the major one; e.g. 1024 gives a
         * one-key object mapping that key to 1024.
         */
        public static String getSetBitrateCmd(int bitrate) {
            return lgPro.getSetCmd(keyMinorBps(), bitrate);
        }

        /**
         * The boolean is encoded as 1 or 0, so true produces {"StEis":1}.
         */
        public static String getSetEisOnOffCmd(boolean on) {
            return lgPro.getSetCmd(keyStEis(), on ? 1 : 0);
        }

        public static String getSetMirrorCmd(int mirror) {
            return lgPro.getSetCmd(keyMirror(), mirror);
        }

        /**
         * Produces {"StExpISO":value}; no range check is applied to value here.
         */
        public static String getSetIsoCmd(int value) {
            return lgPro.getSetCmd(keyStExpISO(), value);
        }

        public static String getSetAwbCmd(int value) {
            return lgPro.getSetCmd(keyStAwb(), value);
        }

        /**
         * 设置亮度-CMD
         */
        public static String getSetBrightnessCmd(int value) {
            // The unqualified getSetCmd resolves to the outer lgPro.getSetCmd(String, int), the
            // same helper the qualified calls above use.
            return getSetCmd(keyBrightness(), value);
        }

        /**
         * 设置饱和度-CMD
         */
        public static String getSetSaturationCmd(int value) {
            return getSetCmd(keySaturation(), value);
        }

        /**
         * 设置对比度-CMD
         */
        public static String getSetContrastsCmd(int value) {
            return getSetCmd(keyContrasts(), value);
        }

        /**
         * 设置锐度-CMD
         */
        public static String getSetSharpnessCmd(int value) {
            return getSetCmd(keySharpness(), value);
        }

        /**
         * Unlike the single-key builders, packs all four picture settings into one JSON object so
         * they travel in one SetCfg. The parameter order differs from the insertion order, so
         * match arguments by name. Returns null if any put throws, for example when a native key
         * comes back null.
         */
        public static String getSetEffect(int Brightness, int Contrasts, int Saturation, int Sharpness) {
            try {
                JSONObject jo = new JSONObject();
                jo.put(keyContrasts(), Contrasts);// 对比度
                jo.put(keySaturation(), Saturation);// 饱和度
                jo.put(keyBrightness(), Brightness);// 亮度
                jo.put(keySharpness(), Sharpness);// 锐度
                return jo.toString();
            } catch (Exception ignored) {
            }
            return null;
        }

        public static String getSetCurRltIdxCmd(int idx) {
            return lgPro.getSetCmd(keyCurRltIdx(), idx);
        }


        /**
         * Returns -1 for a null or empty string, and 0 after applying every key present. Returns
         * -2 when the text is not a JSON object or a present key holds a non-integer. On -2,
         * fields assigned before the failing key keep their new values.
         */
        public int parse(String jstr) {
            if (TextUtils.isEmpty(jstr)) return -1;
            try {
                JSONObject jo = new JSONObject(jstr);
                if (jo.has(keyCurRltIdx())) StCurRltIdx = jo.getInt(keyCurRltIdx());
                if (jo.has(keyContrasts())) StContrasts = jo.getInt(keyContrasts());
                if (jo.has(keySaturation())) StSaturation = jo.getInt(keySaturation());
                if (jo.has(keyBrightness())) StBrightness = jo.getInt(keyBrightness());
                if (jo.has(keySharpness())) StSharpness = jo.getInt(keySharpness());
                if (jo.has(keyMirror())) StMirrorImg = jo.getInt(keyMirror());
                if (jo.has(keyMajorBps())) StMajorBps = jo.getInt(keyMajorBps());
                if (jo.has(keyMinorBps())) StMinorBps = jo.getInt(keyMinorBps());
                if (jo.has(keyMajorGop())) StMajorGop = jo.getInt(keyMajorGop());
                if (jo.has(keyMinorGop())) StMinorGop = jo.getInt(keyMinorGop());
                if (jo.has(keyMajorFps())) StMajorFps = jo.getInt(keyMajorFps());
                if (jo.has(keyMinorFps())) StMinorFps = jo.getInt(keyMinorFps());

                if (jo.has(keyStExpISO())) StExpISO = jo.getInt(keyStExpISO());
                if (jo.has(keyStAwb())) StAwb = jo.getInt(keyStAwb());
                // EIS presence doubles as the flag that enables the extended ISO/EIS/AWB block in
                // toString.
                if (jo.has(keyStEis())) {
                    StEis = jo.getInt(keyStEis());
                    hasStEis = true;
                }

                String msg = "mStreamCfig: " + toString();
                return 0;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return -2;
        }

        @Override
        public String toString() {
            String ext = "";
            if (hasStEis) {
                ext = String.format(Locale.ENGLISH, "StExpISO     = %d\nStEis        = %d\nStAwb        = %d", StExpISO, StEis, StAwb);
            }
            return String.format(Locale.ENGLISH, "StCurRltIdx  = %d\nStContrasts  = %d\nStSaturation = %d\nStBrightness = %d\nStSharpness  = %d\nStMirrorImg  = %d\nStMajorBps   = %d\nStMinorBps   = %d\nStMajorGop   = %d\nStMinorGop   = %d\nStMajorFps   = %d\nStMinorFps   = %d\n%s\n", StCurRltIdx, StContrasts, StSaturation, StBrightness, StSharpness, StMirrorImg, StMajorBps, StMinorBps, StMajorGop, StMinorGop, StMajorFps, StMinorFps, ext);
        }
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="扩展命令">
    /**
     * 扩展命令
     */
    public static class lgExtendCfg {
        /**
         * Id under which both the support query sent by GetExtendCfg and the set envelopes built
         * by getSetCmdData are sent.
         */
        public static int getKId() {
            return ntvExtendCfgId();
        }

        /**
         * Wraps one key/value in the envelope {"cmd":eSetState,"data":{key:data}}, where eSetState
         * is 0x20000 and appears as 131072 in the JSON text. Returns null for a null or empty key,
         * or if building fails.
         */
        public static String getSetCmdData(String key, String data) {
            if (TextUtils.isEmpty(key)) return null;
            try {
                JSONObject cmd = new JSONObject();
                cmd.put(key, data);
                JSONObject jo = new JSONObject();
                jo.put(keyCmd, eSetState);
                jo.put(keyData, cmd);
                return jo.toString();
            } catch (Exception ignored) {
            }
            return null;
        }

        /**
         * Command codes placed under keyCmd: 0x10000 for the support query and 0x20000 for set
         * requests. These and the key fields below are static but not final, so changing one
         * affects every later request from any instance.
         */
        public static int eSupState = 0x10000;
        public static int eSetState = 0x20000;
        public static String keyCmd = "cmd";
        public static String keyData = "data";
        public static String keyResult = "result";

        public static String keyRealtimeSet = "RealtimeSet";

        /**
         * 设备能力集合
         */
        public static class Mjx {
            /**
             * Key names used by the set builders; updata and parse spell the same names inline as
             * literals.
             */
            public static final String keysdRltSet = "sdRltSet";
            public static final String keySdRltSup = "sdRltSup";
            public static final String keyencSet = "encSet";
            public static final String keyfpvSet = "fpvSet";
            public static final String keyFpvSup = "fpvSup";
            public static final String keyEffectsSet = "SpecialeffectsSet";
            public static final String keyEffectsSup = "SpecialeffectsSup";
            public static final String keyRelay24GB1 = "2.4G_B1";
            public static final String keyRelay5GB2 = "5G_B2";
            public static final String vlYes = "yes";
            public static final String vlNo = "no";
            public static final String vlHD = "HD";
            public static final String vlFluent = "Fluent";


            /**
             * Each isSdRlt check is false while curSdRlt is null or empty, which is the state
             * after clean() and before any parse sets it.
             */
            public boolean isSdRlt720P() {
                return !TextUtils.isEmpty(curSdRlt) && curSdRlt.equals("1280x720");
            }

            public boolean isSdRlt1080P60F() {
                return !TextUtils.isEmpty(curSdRlt) && curSdRlt.equals("1920x1080_60F");
            }

            /**
             * Exact, case-sensitive match, so 1920x1080_60F does not count as 1080P here; it has
             * its own check above.
             */
            public boolean isSdRlt1080P() {
                return !TextUtils.isEmpty(curSdRlt) && curSdRlt.equals("1920x1080");
            }

            public boolean isSdRlt2p5K() {
                return !TextUtils.isEmpty(curSdRlt) && curSdRlt.equals("2560x1440");
            }

            public boolean isSdRlt4K() {
                return !TextUtils.isEmpty(curSdRlt) && curSdRlt.equals("3840x2160");
            }


            public static final String vlBlackWhite = "BlackWhite"; // 黑白
            public static final String vlNostalgia = "Nostalgia"; // 怀旧
            public static final String vlNomal = "Nomal"; //正常
            public static final String vlSunny = "Sunny"; //晴天
            public static final String vlHighcontrast = "Highcontrast"; //高对比度
            public static final String vlOvercast = "Overcast"; //阴天
            public static final String vlBD = "BD";


            /**
             * Effect checks compare curSpecialeffects exactly and case-sensitively with the value
             * constants above, and all are false until a parse or updata sets it.
             */
            public boolean isEfeBlackWhite() {
                return !TextUtils.isEmpty(curSpecialeffects) && curSpecialeffects.equals(vlBlackWhite);
            }

            public boolean isEfeNostalgia() {
                return !TextUtils.isEmpty(curSpecialeffects) && curSpecialeffects.equals(vlNostalgia);
            }

            public boolean isEfeNomal() {
                return !TextUtils.isEmpty(curSpecialeffects) && curSpecialeffects.equals(vlNomal);
            }

            public boolean isEfeSunny() {
                return !TextUtils.isEmpty(curSpecialeffects) && curSpecialeffects.equals(vlSunny);
            }

            public boolean isEfeHighcontrast() {
                return !TextUtils.isEmpty(curSpecialeffects) && curSpecialeffects.equals(vlHighcontrast);
            }

            public boolean isEfeOvercast() {
                return !TextUtils.isEmpty(curSpecialeffects) && curSpecialeffects.equals(vlOvercast);
            }

            /**
             * True when curmodel equals either relay constant, 2.4G_B1 or 5G_B2; these key
             * constants are used here as values.
             */
            public boolean isRelayRc() {
                return !TextUtils.isEmpty(curmodel) && (curmodel.equals(keyRelay24GB1) || curmodel.equals(keyRelay5GB2));
            }


            public static final String vlEnc4K = "3840x2160";
            public static final String vlEnc2_5K = "2560x1440";
            public static final String vlEnc1080P60F = "1920x1080_60F";
            public static final String vlEnc1080P = "1920x1080";
            public static final String vlEnc720P = "1280x720";
            /**
             * The capability lists are final and reused: parse clears and refills them in place,
             * so list references held by callers see the new contents.
             */
            public final List<String> sdRltSup = new ArrayList<>();
            public final List<String> encSup = new ArrayList<>();
            public final List<String> ContrlerSup = new ArrayList<>();//有无手柄 {yes no}
            public final List<String> ActuatorSup = new ArrayList<>();//有无云台
            public final List<String> fpvSup = new ArrayList<>();
            public final List<String> SpecialeffectsSup = new ArrayList<>(); // 特效
            public String curContrler = null;
            public String curActuator = null;
            public String curSdRlt = null;
            public String curEnc = null;
            public String curfpv = null;
            public String curSpecialeffects = null;
            public String curmodel = null;

            /**
             * Resets every list, selection and b2p5kDev. parse calls it first so values from an
             * earlier parse never survive a new one, even for keys the new JSON omits.
             */
            public void clean() {
                sdRltSup.clear();
                encSup.clear();
                ContrlerSup.clear();
                ActuatorSup.clear();
                fpvSup.clear();
                SpecialeffectsSup.clear();
                curContrler = null;
                curActuator = null;
                curSdRlt = null;
                curEnc = null;
                curfpv = null;
                curSpecialeffects = null;
                curmodel = null;
                b2p5kDev = false;
            }


            //是否存在手柄
            public boolean hasContrler() {
                // Only the exact string yes counts; null, empty, no or any other text means
                // absent.
                return !TextUtils.isEmpty(curContrler) && curContrler.equals(vlYes);
            }

            //是否存在云台
            public boolean hasPtz() {
                return !TextUtils.isEmpty(curActuator) && curActuator.equals(vlYes);
            }

            /**
             * Cached result of check2p5kDev, recomputed at the end of each successful parse; after
             * a failed parse it stays false from clean().
             */
            public boolean b2p5kDev = false;

            public boolean isB2p5kDev() {
                return b2p5kDev;
            }

            // 支持2.5K且没有更高分辨率
            private boolean check2p5kDev() {
                // Splits each supported resolution on x and parses both parts as numbers; any part
                // above 2560 marks a higher resolution. For [1920x1080, 2560x1440] it returns
                // true, and adding 3840x2160 makes it false. Parts that are not plain numbers,
                // such as 1080_60F, are skipped, while the 1920 in the same entry is still
                // checked.
                boolean b4k = false, b2_5 = false;
                for (String str : sdRltSup) {
                    if (vlEnc2_5K.equals(str)) {
                        b2_5 = true;
                    }
                    String[] ss = str.split("x");
                    if (ss != null && ss.length == 2) {
                        for (String s : ss) {
                            try {
                                long v = Long.parseLong(s);
                                if (v > 2560L) {
                                    b4k = true;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                return b2_5 && !b4k;
            }

            /**
             * Returns -1 for null input, 0 on success, and -2 if a present key has the wrong type.
             * Because clean runs first, on -2 the object holds only what was read before the
             * failure. Missing arrays or selection keys simply leave empty lists and null
             * selections.
             */
            public int parse(JSONObject jo) {
                if (jo == null) return -1;
                String msg = "parsexxh: " + jo.toString();
                try {
                    clean();
                    JSONArray ja1 = jo.has("sdRltSup") ? jo.getJSONArray("sdRltSup") : null;
                    JSONArray ja2 = jo.has("encSup") ? jo.getJSONArray("encSup") : null;
                    JSONArray ja3 = jo.has("ContrlerSup") ? jo.getJSONArray("ContrlerSup") : null;//有无手柄 {yes no}
                    JSONArray ja4 = jo.has("ActuatorSup") ? jo.getJSONArray("ActuatorSup") : null;//有无云台
                    JSONArray ja5 = jo.has("fpvSup") ? jo.getJSONArray("fpvSup") : null;

                    JSONArray ja6 = jo.has("SpecialeffectsSup") ? jo.getJSONArray("SpecialeffectsSup") : null; // 特效

                    curContrler = jo.has("curContrler") ? jo.getString("curContrler") : null;
                    curActuator = jo.has("curActuator") ? jo.getString("curActuator") : null;
                    curSdRlt = jo.has("curSdRlt") ? jo.getString("curSdRlt") : null;
                    curEnc = jo.has("curEnc") ? jo.getString("curEnc") : null;
                    curfpv = jo.has("curfpv") ? jo.getString("curfpv") : null;
                    curSpecialeffects = jo.has("curSpecialeffects") ? jo.getString("curSpecialeffects") : null;
                    curmodel = jo.has("curmodel") ? jo.getString("curmodel") : null;
                    // Lists are filled only after all selections are read, so a bad array element
                    // fails the parse with the selections already assigned.
                    if (ja1 != null) for (int i = 0; i < ja1.length(); i++) sdRltSup.add(ja1.getString(i));
                    if (ja2 != null) for (int i = 0; i < ja2.length(); i++) encSup.add(ja2.getString(i));
                    if (ja3 != null) for (int i = 0; i < ja3.length(); i++)
                        ContrlerSup.add(ja3.getString(i));
                    if (ja4 != null) for (int i = 0; i < ja4.length(); i++)
                        ActuatorSup.add(ja4.getString(i));
                    if (ja5 != null) for (int i = 0; i < ja5.length(); i++) fpvSup.add(ja5.getString(i));
                    if (ja6 != null) for (int i = 0; i < ja6.length(); i++) SpecialeffectsSup.add(ja6.getString(i));
                    b2p5kDev = check2p5kDev();
                    return 0;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return -2;
                }
            }

            /**
             * Applies one set response. Only the first key found, in the order sdRltSet, encSet,
             * fpvSet, SpecialeffectsSet, is applied, so JSON carrying two of them updates just
             * one. Capability lists and b2p5kDev are untouched; empty input is ignored and parse
             * errors are only printed.
             */
            public void updata(String json) {
                if (TextUtils.isEmpty(json)) return;
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.has("sdRltSet")) {
                        curSdRlt = jo.getString("sdRltSet");
                    } else if (jo.has("encSet")) {
                        curEnc = jo.getString("encSet");
                    } else if (jo.has("fpvSet")) {
                        curfpv = jo.getString("fpvSet");
                    } else if (jo.has("SpecialeffectsSet")) {
                        curSpecialeffects = jo.getString("SpecialeffectsSet");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("\nsdRltSup         :[");
                sb.append(sdRltSup.size() + "] ");
                for (String rlt : sdRltSup) {
                    sb.append(rlt + ",");
                }
                sb.append("\nencSup           :[");
                sb.append(encSup.size() + "] ");
                for (String rlt : encSup) {
                    sb.append(rlt + ",");
                }
                sb.append("\nContrlerSup      :[");
                sb.append(ContrlerSup.size() + "] ");
                for (String rlt : ContrlerSup) {
                    sb.append(rlt + ",");
                }

                sb.append("\nActuatorSup      :[");
                sb.append(ActuatorSup.size() + "] ");
                for (String rlt : ActuatorSup) {
                    sb.append(rlt + ",");
                }

                sb.append("\nfpvSup           :[");
                sb.append(fpvSup.size() + "] ");
                for (String rlt : fpvSup) {
                    sb.append(rlt + ",");
                }

                sb.append("\nSpecialeffectsSup:[");
                sb.append(SpecialeffectsSup.size() + "] ");
                for (String rlt : SpecialeffectsSup) {
                    sb.append(rlt + ",");
                }

                sb.append("\ncurContrler      :" + curContrler);
                sb.append("\ncurActuator      :" + curActuator);
                sb.append("\ncurSdRlt         :" + curSdRlt);
                sb.append("\ncurEnc           :" + curEnc);
                sb.append("\ncurfpv           :" + curfpv);
                sb.append("\ncurSpecialeffects:" + curSpecialeffects);
                sb.append("\ncurmodel         :" + curmodel);
                sb.append("\n");
                return sb.toString();
            }


            /**
             * Builds the extend-config set envelope for an SD resolution; e.g. 1280x720 yields
             * {"cmd":131072,"data":{"sdRltSet":"1280x720"}}.
             */
            public static String getSetSdRltCmd(String key) {
                return lgExtendCfg.getSetCmdData(keysdRltSet, key);
            }

            /**
             * Same envelope under SpecialeffectsSet; a response carrying that key is what updata
             * copies into curSpecialeffects.
             */
            public static String getSetEffectsCmd(String key) {
                return lgExtendCfg.getSetCmdData(keyEffectsSet, key);
            }
        }

    }

    //</editor-fold>
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="主类定义">

    //<editor-fold defaultstate="collapsed" desc="定义">
    //事件接口
    public Callback Interface = null;
    //当前状态标志
    public static final int eCntSteCntDis = 0;
    /**
     * Connection states delivered to onCntStateCbk and returned by CntState; eCntSteCekEd (5) is
     * the state sdCarIsOnline requires and the one that clears hasStEis.
     */
    public static final int eCntSteCntIng = 1;
    public static final int eCntSteCntEd = 2;
    public static final int eCntSteCekIng = 3;
    public static final int eCntSteCekErr = 4;
    public static final int eCntSteCekEd = 5;
    //参数设置
    public int CntCycleMs = 500;//连接周期，单位ms
    public int CntTimeMs = 500;//连接时间，单位ms
    public int RecvOutTms = 4000;//接收数据超时，单位ms
    public int ListCount = 0;//下载列表长度
    public int DecodeType = 0;//解码类型
    public int APVolume = 100;//扬声器初始音量
    public int ACVolume = 100;//麦克风初始音量
    public int AStCapture = 0;
    public int AStRecType = 0;
    public int AutoPower = 1;
    public int FThuSuffix = 1;

    //内部变量
    private long lgCntx = 0;
    private long times = 0;
    /**
     * Latest hardware and device info, replaced whole by each callback and null until the first
     * one arrives; getStIndex, getStDefIndex and the SD helpers read them.
     */
    public lgDevInFo mDevInFo = null;
    public lgHwInFo mHwInFo = null;
    /**
     * Accumulated SD file listing; lgFileListCbk mutates it inside synchronized(mFileList), so
     * readers on other threads should lock the same list while iterating.
     */
    public final List<lgFileItem> mFileList = new ArrayList<>();
    /**
     * Set by lgStreamCbk before the frame is posted, so it can be newer than the frame the
     * listener is handling at that moment.
     */
    public lgFrameInFo lastFrame = null;
    private long strepts = 0;
    /**
     * Final and reused; lgCfgCbk parses stream results into this one object in place.
     */
    public final lgStrSet mStreamCfig = new lgStrSet();


    /**
     * Prefixes the native description with the eid as eight hex digits, e.g. eid 0x1F gives
     * 0x0000001f: followed by the text; a negative code prints in two's-complement form such as
     * ffffffff.
     */
    public static String GetEidInFo(int eid) {
        return String.format(Locale.ENGLISH, "0x%08x:%s", eid, ntvGetEidInFo(eid));
    }

    //构造函数
    public lgPro(String log_path) {
        // The native context handle stored here goes to every instance native call. mHandler
        // already exists at this point because field initializers run before the constructor body.
        lgCntx = ntvCreate(log_path);
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="私有回调">
    /**
     * 当连接状态发生改变
     */
    private void lgCntStateCbk(int cntState) {
        // On reaching eCntSteCekEd the EIS flag is cleared, so the extended stream fields stop
        // printing until a new stream config reports the key; the state itself is only forwarded,
        // not stored.
        if (cntState == eCntSteCekEd) {
            mStreamCfig.hasStEis = false;
        }
        mHandler.lxSendMessage(MyHandler.elgCntState, cntState, 0, null, null);
    }

    /**
     * 设备配置解析
     *
     * @param eid     0:成功, 非0:错误码
     * @param cmd_id 返回配置数据对应命令字
     * @param str_json  cmd_id对应json数据描述
     */
    private void lgCfgCbk(int eid, int cmd_id, String str_json) {
        // ename stays 0 on success; on error it combines the hex code with the native description.
        String ename = "0";
        if (eid != 0) {
            ename = String.format(Locale.ENGLISH, "0x%08x : %s", eid, ntvGetEidInFo(eid));
        }

        String.format(Locale.ENGLISH, "lgCfgCbk: State:%s Kid:0x%08x jSon:%s", ename, cmd_id, str_json == null ? "null" : str_json);
        // Stream settings are merged into mStreamCfig before the event is posted, so a listener
        // reading mStreamCfig inside onCfgCbk already sees the new values.
        if (eid == 0 && !TextUtils.isEmpty(str_json) && cmd_id == lgStrSet.getKId()) {
            mStreamCfig.parse(str_json);
        }

        // A null payload ends the callback here, so the listener never gets onCfgCbk for that
        // result, including error results without JSON; an empty string is still forwarded.
        if (str_json == null) return;
        try {
            if (cmd_id == lgSerialPort.getKId()) {
                JSONObject jo = new JSONObject(str_json);
                String str = "";
                if (jo.has(lgSerialPort.keyBaudrate())) {
                    str = lgSerialPort.keyBaudrate() + ":" + jo.getInt(lgSerialPort.keyBaudrate());
                }
                if (jo.has(lgSerialPort.keyDataBit())) {
                    str = lgSerialPort.keyDataBit() + ":" + jo.getInt(lgSerialPort.keyDataBit());
                }
                if (jo.has(lgSerialPort.keyStop())) {
                    str = lgSerialPort.keyStop() + ":" + jo.getInt(lgSerialPort.keyStop());
                }
                if (jo.has(lgSerialPort.keyParity())) {
                    str = lgSerialPort.keyParity() + ":" + jo.getInt(lgSerialPort.keyParity());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // eid and cmd_id travel as arg1 and arg2 with the JSON as obj, matching the unpacking in
        // the elgCfg case of handleMessage.
        mHandler.lxSendMessage(MyHandler.elgCfg, eid, cmd_id, str_json, null);
    }

    /**
     * 解码后后的视频帧回调
     *
     * @param frIF 解码后的视频
     */
    private void lgStreamCbk(lgFrameInFo frIF) {
        if (frIF == null) return;
        lastFrame = frIF;
        mHandler.lxSendMessage(MyHandler.elgStream, 0, 0, frIF, null);
    }

    /**
     * 设备端信息详情回调
     *
     * @param dcInFo 设备端信息详情.
     */
    private void lgDevInFoCbk(lgDevInFo dcInFo) {
        // A null info is dropped before caching, so mDevInFo keeps its previous value and nothing
        // is posted.
        if (dcInFo == null) return;
        mDevInFo = dcInFo;
        mHandler.lxSendMessage(MyHandler.elgDevInFo, 0, 0, dcInFo, null);
    }

    /**
     * SD设备端的文件列表回调
     *
     * @param eid   0:正确执行,非0错误码
     * @param fIndex 包类型，为0或3时清空已有列表
     * @param list  文件列表
     */
    private void lgFileListCbk(int eid, int fIndex, lgFileItem[] list) {
        String ename = String.format(Locale.ENGLISH,"0x%x %s", eid, GetEidInFo(eid));
        String msg = String.format(Locale.ENGLISH, "lgFileListCbk: State:%s  Pkgt:%d  FileList:%d", ename, fIndex, (list == null ? 0 : list.length));
        // A null list is neither cached nor forwarded; an error with a non-null list is still
        // forwarded but leaves mFileList untouched.
        if (list == null) return;
        if (eid == 0) {
            synchronized (mFileList) {
                if (fIndex == 0 || fIndex == 3) mFileList.clear();
                // Items are added by reference, so the same lgFileItem objects sit in mFileList
                // and in the array posted to the listener; package types other than 0 and 3 append
                // to what is already there.
                mFileList.addAll(new ArrayList<>(Arrays.asList(list)));
            }
        }
        for (lgFileItem item : list) {
            msg = "lgDevInFoCbk:" + (item == null ? "NULL" : item.toString());
        }
        mHandler.lxSendMessage(MyHandler.elgFileList, eid, fIndex, list, null);
    }

    /**
     * 文件下载状态
     *
     * @param eid  0:正确执行,非0错误码
     * @param dlItm  文件数据
     */
    private void lgDlStateCbk(int eid, lgDlState dlItm) {
        if (eid != 0) {
            String ename = String.format(Locale.ENGLISH,"0x%08x", eid);
        }
        long tms = System.currentTimeMillis();
        if (times == 0) times = tms;
        times = tms;
        // Posted even when eid is non-zero, with eid in arg1 and arg2 always 0, so the listener
        // must check eid before trusting dlItm.
        mHandler.lxSendMessage(MyHandler.elgDlState, eid, 0, dlItm, null);
    }

    /**
     * 截屏时返回图片地址
     *
     * @param eid 0:正确执行,非0:错误错误码
     * @param pic_path 截屏地址
     */
    private void lgCaptureCbk(int eid, String pic_path) {
        // Forwarded as is, so onCaptureCbk can receive a null path, particularly with a non-zero
        // eid.
        mHandler.lxSendMessage(MyHandler.elgCapture, eid, 0, pic_path, null);
    }

    /**
     * 返回硬件信息
     */
    private void lgHwInFoCbk(lgHwInFo hwInfo) {
        if (hwInfo == null) return;
        mHwInFo = hwInfo;
        String msg = "lgHwInFoCbk:" + hwInfo.toString();
        mHandler.lxSendMessage(MyHandler.elgHwInFo, 0, 0, hwInfo, null);
    }

    /**
     * @param data 串口数据
     */
    private void lgSrlDataCbk(byte[] data) {
        // Null serial data is dropped; otherwise the same array is posted by reference.
        if (data == null) return;
        mHandler.lxSendMessage(MyHandler.elgSrlData, 0, 0, data, null);
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="事件接收">
    public static class MyHandler extends Handler {
        /**
         * Weak link back to the owner so queued messages do not keep an lgPro alive; a message
         * handled after the owner is collected is dropped.
         */
        private WeakReference<lgPro> mPro = null;
        private static final String BundleBufKey = "lxBuf[]";
        private long strepts = 0;
        private long fpts = 0;


        /**
         * Message what codes. Each case in handleMessage casts obj to the type its lgPro sender
         * posts, so a sender and its case must stay paired.
         */
        private static final int elgCntState = 10;
        private static final int elgStream = 11;
        private static final int elgCfg = 12;
        private static final int elgDevInFo = 13;
        private static final int elgFileList = 14;
        private static final int elgDlState = 15;
        private static final int elgHwInFo = 16;
        private static final int elgSrlData = 17;
        private static final int elgCapture = 18;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            lgPro pro = mPro.get();
            if (pro == null || msg == null) return;
            Bundle bundle = msg.getData();
            byte[] buf = null;
            if (bundle != null) buf = bundle.getByteArray(BundleBufKey);
            switch (msg.what) {
                case elgCntState:
                    // Interface is checked when the message is handled, not when it was posted, so
                    // events delivered while it is null are discarded rather than queued.
                    if (pro.Interface != null) pro.Interface.onCntStateCbk(pro, msg.arg1);
                    break;
                case elgStream:
                    if (pro.Interface != null)
                        pro.Interface.onStreamCbk(pro, ((lgFrameInFo) msg.obj));
                    break;
                case elgCfg:
                    if (pro.Interface != null)
                        pro.Interface.onCfgCbk(pro, msg.arg1, msg.arg2, (String) msg.obj);
                    break;
                case elgDevInFo:
                    if (pro.Interface != null)
                        pro.Interface.onDevInFoCbk(pro, (lgDevInFo) msg.obj);
                    break;
                case elgFileList:
                    if (pro.Interface != null)
                        pro.Interface.onFileListCbk(pro, msg.arg1, msg.arg2, (lgFileItem[]) msg.obj);
                    break;
                case elgDlState:
                    if (pro.Interface != null)
                        pro.Interface.onDlStateCbk(pro, msg.arg1, (lgDlState) msg.obj);
                    break;
                case elgHwInFo:
                    if (pro.Interface != null)
                        pro.Interface.onHwInFoCbk(pro, (lgHwInFo) msg.obj);
                    break;
                case elgSrlData:
                    if (pro.Interface != null) pro.Interface.onSrlDataCbk(pro, (byte[]) msg.obj);
                    break;
                case elgCapture:
                    if (pro.Interface != null)
                        pro.Interface.onCaptureCbk(pro, msg.arg1, (String) msg.obj);
                    break;

            }
        }

        /**
         * Builds a fresh Message and queues it on this handler's Looper. A non-empty extBuf rides
         * in the Bundle under BundleBufKey; otherwise an empty Bundle is attached.
         */
        public void lxSendMessage(int kid, int arg1, int arg2, Object obj, byte[] extBuf) {
            Message msg = new Message();
            msg.what = kid;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            if (extBuf != null && extBuf.length > 0) {
                Bundle bundle = new Bundle();
                bundle.putByteArray(BundleBufKey, extBuf);
                msg.setData(bundle);
            } else {
                msg.setData(new Bundle());
            }
            // sendMessage returns at once; the listener runs later on the looper thread, by which
            // time the cached fields may already hold newer objects.
            sendMessage(msg);
        }

        /**
         * Private, so only the enclosing class creates it. The inherited no-argument Handler
         * constructor binds it to the creating thread's Looper and throws if that thread has none.
         */
        private MyHandler(lgPro pro) {
            mPro = new WeakReference<>(pro);
        }
    }

    /**
     * Initialized with the other fields, before the constructor body runs, so the Looper
     * requirement applies to whichever thread constructs the lgPro.
     */
    private final MyHandler mHandler = new MyHandler(this);
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="功能函数">

    //<editor-fold defaultstate="collapsed" desc="连接相关">
    /**
     * ip连接
     *
     * @param ip 要连接的ip
     */
    public int Connect(String ip) {
        // This and each instance method below forwards lgCntx to native code and returns its int
        // result; after Destroy that handle is 0.
        return ntvConnectStr(lgCntx, ip);
    }

    /**
     * 命令连接
     *
     * @param cmd 要连接的命令
     */
    public int Connect(final String cmd, final char uh) {
        return ntvConnectStr1(lgCntx, cmd, uh);
    }

    /**
     * 扩展连接
     *
     * @param val 要连接的连接目标
     */
    public int Connect(int val) {
        return ntvConnectInt(lgCntx, val);
    }

    public int ReConnect() {
        return ntvReConnect(lgCntx);
    }

    public int DisConnect() {
        return ntvDisConnect(lgCntx);
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="设置相关">
    /**
     * 数据转发
     */
    public int DataForward(byte[] buf, int len) {
        // len is passed separately from buf and is not checked against buf.length on the Java
        // side.
        return ntvDataForward(lgCntx, buf, len);
    }

    /**
     * 设置MID
     */
    public int SetMid(int len) {
        return ntvSetMid(lgCntx, len);
    }

    /**
     * 设置cpt是否为空
     */
    public int setCptEmpty(boolean enable) {
        return ntvSetCptEmpty(lgCntx, enable);
    }

    public int setACpt(boolean enable) {
        return ntvSetACpt(lgCntx, enable);
    }

    /**
     * 设置UID号
     */
    public int UidsInit(int[] UId) {
        return ntvUidsInit(lgCntx, UId);
    }

    /**
     * 更新飞机固件
     */
    public int UpDataFw(byte[] fw, int fw_size, int timeout) {
        // fw_size is passed separately and is not checked against fw.length here.
        return ntvUpDataFw(lgCntx, fw, fw_size, timeout);
    }

    /**
     * 设备命令
     */
    public int SetCfg(int Kid, String str_json) {
        // Pair Kid with the getKId of a config class and a string from its builders; a reply
        // delivered to lgCfgCbk carries the id back as cmdId.
        return ntvSetCfg(lgCntx, Kid, str_json);
    }

    public int GetCfg(int Kid) {
        // A reply arriving at lgCfgCbk with lgStrSet.getKId is also merged into mStreamCfig before
        // onCfgCbk runs.
        return ntvGetCfg(lgCntx, Kid);
    }

    /**
     * 查询扩展配置支持状态（参数未使用）
     */
    public int GetExtendCfg(int Kid) {
        // Ignores Kid and always sends {"cmd":65536} under the extend-config id; returns -1 only
        // if building the JSON throws, otherwise SetCfg's result.
        try {
            JSONObject jo = new JSONObject();
            jo.put(lgExtendCfg.keyCmd, lgExtendCfg.eSupState);
            return SetCfg(lgExtendCfg.getKId(), jo.toString());
        } catch (Exception ig) {
            return -1;
        }
    }

    /**
     * 简单命令组合
     */
    public static String getSetCmd(String key, String val) {
        // Returns null for a null or empty key; a null val makes put remove the mapping, giving
        // {}.
        if (TextUtils.isEmpty(key)) return null;
        try {
            JSONObject jo = new JSONObject();
            jo.put(key, val);
            return jo.toString();
        } catch (Exception ig) {
            return null;
        }
    }

    /**
     * Integer variant; e.g. getSetCmd("StAwb", 3) returns {"StAwb":3}.
     */
    public static String getSetCmd(String key, int val) {
        if (TextUtils.isEmpty(key)) return null;
        try {
            JSONObject jo = new JSONObject();
            jo.put(key, val);
            return jo.toString();
        } catch (Exception ig) {
            return null;
        }
    }

    /**
     * JSON 组装与解析测试
     */
    public void C2JavaByMap() {
        // Round-trips a small JSON object through toString and parsing. Each has-branch overwrites
        // msg, the xdn branch is skipped because that key was never put, and nothing is returned
        // or stored.
        JSONObject jo = new JSONObject();
        try {
            jo.put("xxh", "xxh1");
            jo.put("xxg", 123);
            jo.put("xxs", 12.2);
            jo.put("xxn", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jo.toString();
        String msg = "json2StrByMap: " + json;
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("xxh")) msg = "xxh:" + obj.getString("xxh");
            if (obj.has("xxg")) msg = "xxg:" + obj.getInt("xxg");
            if (obj.has("xxs")) msg = "xxs:" + obj.getDouble("xxs");
            if (obj.has("xxn")) msg = "xxn:" + obj.getString("xxn");
            if (obj.has("xdn")) msg = "xdn:" + obj.getString("xdn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取SD卡目录
     */
    public int GetSdDir(int Dindex) {
        return ntvGetSdDir(lgCntx, Dindex);
    }

    /**
     * 下载请求：
     *
     * @param Flags  要下载的标记位;
     * @param LocDir 下载位置文件夹;
     * @param AppDir 要下载的目标文件夹;
     */
    public int SdDlStart(int Flags, String LocDir, String AppDir) {
        return ntvSdDlStart(lgCntx, Flags, LocDir, AppDir);
    }

    /**
     * 终止下载
     */
    public int SdDlStop() {
        return ntvSdDlStop(lgCntx);
    }

    /**
     * 删除sd文件
     */
    public int SdFileDel(int Flags, String AppDir) {
        return ntvSdFileDel(lgCntx, Flags, AppDir);
    }

    /**
     * SD卡格式化处理
     */
    public int SdFormat() {
        return ntvSdFormat(lgCntx);
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="点播与推流">
    /**
     * 点播暂停
     */
    public int SdVodPause(boolean Enable) {
        return ntvSdVodPause(lgCntx, Enable);
    }

    public int SdVodSeek(long Ptms) {
        return ntvSdVodSeek(lgCntx, Ptms);
    }

    /**
     * 点播
     */
    public int SdVodStart(String VFile) {
        return ntvSdVodStart(lgCntx, VFile);
    }

    public int SdVodStop() {
        return ntvSdVodStop(lgCntx);
    }

    public int SdRecode(boolean enable) {
        return ntvSdRecode(lgCntx, enable);
    }

    public int StPlay(int Index) {
        return ntvStPlay(lgCntx, Index);
    }

    public int StStop() {
        return ntvStStop(lgCntx);
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="控制">
    public int DevCtlRoot(boolean Enable) {
        return ntvDevCtlRoot(lgCntx, Enable);
    }

    public int DevReboot() {
        return ntvDevReboot(lgCntx);
    }

    public int DevShutdown() {
        return ntvDevShutdown(lgCntx);
    }


    public int DevReset() {
        return ntvDevReset(lgCntx);
    }

    public int DevUid() {
        return ntvDevUid(lgCntx);
    }

    public int Destroy() {
        // lgCntx is zeroed after the native call so the released handle is not passed again; every
        // later call on this instance passes 0, while mHandler and Interface stay in place.
        int ret = ntvDestroy(lgCntx);
        lgCntx = 0;
        return ret;
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="录像 截图">
    public int SlRecStart(int index, int type, boolean bAudio, String parth, int bitbs) {
        return ntvSlRecStart(lgCntx, index, type, bAudio, parth, bitbs);
    }

    /**
     * 录像
     *
     * @param VFlie:  录像的文件名(全路径);
     */
    public int RecStart(boolean mdType, String VFlie) {
        return ntvRecStart(lgCntx, mdType, VFlie);
    }

    /**
     * 录像结束
     */
    public int RecStop() {
        return ntvRecStop(lgCntx);
    }

    /**
     * 录像时长
     */
    public long RecTimes() {
        return ntvRecTimes(lgCntx);
    }

    /**
     * 录像状态
     */
    public int RecState() {
        return ntvRecState(lgCntx);
    }

    /**
     * 录像模式
     */
    public int RecMode() {
        return ntvRecModel(lgCntx);
    }

    /**
     * 截屏
     *
     * @param Name: 保存的名字(带目录)
     */
    public int Capture(int num, int type, String Name) {
        return ntvCapture(lgCntx, num, type, Name);
    }

    public int SdCapture(int num) {
        return ntvSdCapture(lgCntx, num);
    }


    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="推流">
    public int RecH264(byte[] buf, long ptms, int recType) {
        return ntvRecH264(lgCntx, buf, ptms, recType);
    }

    public int RecSpsPps(byte[] Sps, byte[] Pps) {
        return ntvRecSpsPps(lgCntx, Sps, Pps);
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="查询相关">

    /**
     * 获取状态
     */
    public int DevCtrlSt() {
        return ntvDevCtrlSt(lgCntx);
    }

    public int AppCtrlSt() {
        return ntvAppCtrlSt(lgCntx);
    }

    public int ForceIDRCount() {
        return ntvForceIDRCount(lgCntx);
    }

    public int BadFrameCount() {
        return ntvBadFrameCount(lgCntx);
    }

    public int VideoRecvFps() {
        return ntvVideoRecvFps(lgCntx);
    }

    public int VStListCount() {
        return ntvVStListCount(lgCntx);
    }

    public int AStListCount() {
        return ntvAStListCount(lgCntx);
    }

    public int VideoPlayFps() {
        return ntvVideoPlayFps(lgCntx);
    }

    public int StRecvFps() {
        return ntvStRecvFps(lgCntx);
    }

    public int PlayState() {
        return ntvPlayState(lgCntx);
    }

    /*连接状态*/
    public int CntState() {
        return ntvCntState(lgCntx);
    }

    /*推流状态*/
    public int StState() {
        return ntvStState(lgCntx);
    }


    /**
     * 获得默认分辨率的索引
     */
    public int getStDefIndex() {
        // Returns 0, not DefRltIdx, until the first hardware info has been cached.
        return mHwInFo != null ? mHwInFo.DefRltIdx : 0;
    }

    /**
     * 获得最接近rlt的分辨率索引
     */
    public int getStIndex(int rlt) {
        // Delegates the nearest-resolution search to the cached hardware info; returns 0 before
        // any is known.
        return mHwInFo != null ? mHwInFo.getStIndex(rlt) : 0;
    }

    /**
     * SD卡是否在线
     */
    public boolean sdCarIsOnline() {
        // Requires the native connection state to be eCntSteCekEd, cached hardware info reporting
        // an SD slot, and cached device info reporting the card online; any one missing yields
        // false.
        return CntState() == eCntSteCekEd && mHwInFo != null && mHwInFo.bSdCar && mDevInFo != null && mDevInFo.IsOnline;
    }

    /**
     * 卡是否已满
     *
     * @return -1未插卡，0卡可用，1卡已满
     */
    public int sdCarIsFull() {
        // Reuses sdCarIsOnline, so fullness is only reported while the card is online; e.g. online
        // with IsFull true gives 1, while offline gives -1 whatever IsFull holds.
        return sdCarIsOnline() ? (mDevInFo != null && mDevInFo.IsFull ? 1 : 0) : -1;
    }

    //</editor-fold>
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="共有化">

    public static native long SystemTimeMs();

    /**
     * Static and independent of lgCntx, so it can be called before construction or after Destroy.
     */
    public static int checkFileExists(String file) {
        return ntvCheckFileExists(file);
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Eid">
    public static native int eidSuccess();

    /**
     * Error codes are fetched from native code rather than declared as Java constants, so compare
     * an eid with the result of these calls, for example eid == eidDisconnect().
     */
    public static native int eidUnknownCmdId();

    public static native int eidUnSupportlogCmdId();

    public static native int eidUnknownDecodeType();

    public static native int eidUnknownSckType();

    public static native int eidNotInitAudioTrack();

    public static native int eidUnknownCntState();

    public static native int eidPicCaptureBusy();

    public static native int eidNewAVFarmeFail();

    public static native int eidUnknownAVDType();

    public static native int eidBreakenBkg();

    public static native int eidInvalidParameter();

    public static native int eidNotInit();

    public static native int eidNotCreateAudioPly();

    public static native int eidNotPicCapture();

    public static native int eidDownloadBusy();

    public static native int eidFFmpegError();

    public static native int eidFail();

    public static native int eidConnectIng();

    public static native int eidCreateSocketFail();//连接失败:socket创建失败

    public static native int eidSocketCntFail();//连接失败

    public static native int eidSocketCntTimeOut();//连接超时

    public static native int eidDisconnect();//已断开

    public static native int eidMallocFail();

    public static native int eidWaitPicCapture();

    public static native int eidUdDisPlay();

    public static native int eidUnknownAStFormat();

    public static native int eidUidUnCheck();

    public static native int eidUidCheckError();

    public static native int eidUidChecking();

    public static native int eidUnknownMarks();

    public static native int eidNotFindDecoder();

    public static native int eidUnDefinition(); //未定义错误

    public static native int eidDataSizeError();

    public static native int eidNullPointer();

    public static native int eidOpenEnodecFail();

    public static native int eidCheckDcError();

    public static native int eidNewStringUTFFail();

    public static native int eidCheckEnError();

    public static native int eidDataError();

    public static native int eidStReceiveWait();

    public static native int eidUnknownStFormat();

    public static native int eidRecNotStart();

    public static native int eidRecNuSupVFormat();

    public static native int eidNetworkUnreachable();

    public static native int eidNewDirPathFail();

    public static native int eidDevUidErr();

    public static native int eidCJsonDataNull();

    public static native int eidNewThreadFail();

    public static native int eidJniNewArrayFail();

    public static native int eidDcRelUnEqtRvRel();

    public static native int eidFilterFrame();

    public static native int eidRepeatFrame(); //重复帧

    public static native int eidCmdSendFail(); //命令发送失败

    public static native int eidDlFileTimeOut();

    public static native int eidNewThuFileFail();

    public static native int eidDownloadFree();

    public static native int eidCmdParseEmpty();

    public static native int eidBindSocketFail();

    public static native int eidLoseFrame();

    public static native int eidRepeatExecution(); //重复执行

    public static native int eidJniGetJClsFail();

    public static native int eidStopDownload();

    public static native int eidReadFileFail();

    public static native int eidDlFileIdUnEqual();

    public static native int eidRecCreateFail();

    public static native int eidJniAllocObjFail();

    public static native int eidDisorderFrame();

    public static native int eidJniGetStrNull();

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Native Mthods">

    private native long ntvCreate(String str_log_path);

    /**
     * Each instance native takes the handle returned by ntvCreate as its first argument.
     */
    private native int ntvDestroy(long nsh);

    private native int ntvUidsInit(long nsh, int[] v);

    private native int ntvForceIDRCount(long nsh);

    private native int ntvBadFrameCount(long nsh);

    private native int ntvVStListCount(long nsh);

    private native int ntvVideoRecvFps(long nsh);

    private native int ntvAStListCount(long nsh);

    private native int ntvVideoPlayFps(long nsh);

    private native int ntvStRecvFps(long nsh);

    private native int ntvPlayState(long nsh);

    private native int ntvSetCfg(long nsh, int cmd_id, String str_json);

    private native int ntvGetCfg(long nsh, int cmd_id);

    private native int ntvConnectStr(long nsh, String str_ip);

    private native int ntvConnectStr1(long nsh, String str_ip, char cu);

    private native int ntvConnectInt(long nsh, int rtspIdx);

    private native int ntvReConnect(long nsh);

    private native int ntvDisConnect(long nsh);

    private native int ntvSetMid(long nsh, int mid);

    private native int ntvSetCptEmpty(long nsh, boolean enable);

    private native int ntvSetACpt(long nsh, boolean enable);

    private native int ntvUpDataFw(long nsh, byte[] buf, int bsize, int ssave);

    private native int ntvDataForward(long nsh, byte[] data, int dlen);

    private native int ntvGetSdDir(long nsh, int Dindex);

    private native int ntvSdDlStart(long nsh, int Flags, String LocDir,
                                    String AppDir);

    private native int ntvSdDlStop(long nsh);

    private native int ntvSdFileDel(long nsh, int Flags, String AppDir);

    private native int ntvSdFormat(long nsh);

    private native int ntvSdVodPause(long nsh, boolean Enable);

    private native int ntvSdVodSeek(long nsh, long Ptms);

    private native int ntvSdVodStart(long nsh, String VFile);

    private native int ntvSdVodStop(long nsh);

    private native int ntvSdRecode(long nsh, boolean enable);

    private native int ntvStPlay(long nsh, int Index);

    private native int ntvStStop(long nsh);

    private native int ntvDevCtlRoot(long nsh, boolean Enable);

    private native int ntvDevReboot(long nsh);

    private native int ntvDevShutdown(long nsh);

    private native int ntvDevReset(long nsh);

    private native int ntvDevUid(long nsh);

    private native int ntvSlRecStart(long nsh, int index, int type, boolean bAudio, String parth, int bitbs);

    private native int ntvRecStart(long nsh, boolean mdType, String VFlie);

    private native int ntvRecStop(long nsh);

    private native long ntvRecTimes(long nsh);

    private native int ntvRecState(long nsh);

    private native int ntvRecModel(long nsh);

    private native int ntvCapture(long nsh, int num, int type, String str_path);

    private native int ntvSdCapture(long nsh, int num);

    private native int ntvRecSpsPps(long nsh, byte[] sps, byte[] pps);

    private native int ntvRecH264(long nsh, byte[] frame_buf, long pts, int sType);


    private native int ntvDevCtrlSt(long nsh);

    private native int ntvAppCtrlSt(long nsh);

    private native int ntvCntState(long nsh);

    private native int ntvStState(long nsh);
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="[X]DEBUG用">

    public native String ntvBuildDate();

    public native String ntvVersion();

    /**
     * Used by GetEidInFo and lgCfgCbk to turn an error code into readable text.
     */
    private static native String ntvGetEidInFo(int eid);

    private static native int ntvCheckFileExists(String url);//检查文件是否存在

    //<editor-fold defaultstate="collapsed" desc="Extend">
    private static native int ntvExtendCfgId();

    private static native int ntvSrlCfgId();

    private static native String ntvkeySpBaudrate();

    private static native String ntvkeySpDataBit();

    private static native String ntvkeySpStop();

    private static native String ntvkeySpParity();

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Stream Config">
    private static native int ntvStCfgId();

    private static native String ntvkeyStCurRltIdx();

    private static native String ntvkeyStContrasts();

    private static native String ntvkeyStSaturation();

    private static native String ntvkeyStBrightness();

    private static native String ntvkeyStSharpness();

    private static native int ntvStrCtlId();

    private static native String ntvkeyStIndex();

    private static native String ntvkeyStMirror();

    private static native String ntvkeyStMajorBps();

    private static native String ntvkeyStMinorBps();

    private static native String ntvkeyStMajorGop();

    private static native String ntvkeyStMinorGop();

    private static native String ntvkeyStMajorFps();

    private static native String ntvkeyStMinorFps();
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="WiFi">
    private static native int ntvWiFiCfgId();

    private static native String ntvkeyWiFiChannel();

    private static native String ntvkeyWiFiMode();

    private static native String ntvkeyWiFiPower();

    private static native String ntvkeyWiFiApSsid();

    private static native String ntvkeyWiFiApPwd();

    private static native String ntvkeyWiFiStSsid();

    private static native String ntvkeyWiFiStPwd();
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="SD Car">
    private static native int ntvSdCarCfgId();

    private static native String ntvkeySdRecTime();

    private static native String ntvkeySdRecFmt();

    private static native String ntvkeySdFCover();

    private static native String ntvkeySdImgFmt();

    //</editor-fold>
    //</editor-fold>
}

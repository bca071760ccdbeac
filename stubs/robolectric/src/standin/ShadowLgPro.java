/*
 * Stand-in for the Lgc drone behind com.ixviVan.lgPro (not part of the app): the drone is a
 * device, and its SDK's native libraries (lgPro, lxffmpeg) can't be had. This Robolectric shadow
 * gives the natives that the app calls and plays a simple Lgc drone through lgPro's own upcalls,
 * as the native side does: the connection states, hardware and device info (the SD card's state
 * taken from a folder), the stream and extended configuration (kept as set), JPEG frames of a
 * plain picture at the stream's fps, the card's file list, downloads into the app's folder with
 * their progress, recordings into the folder, the shutter frame that the flight controller
 * passes to the camera, and format.
 * It is off by default (no Lgc drone in reach). A test sets sdCard to the card's folder (null
 * turns the drone off again); a run names the folder with the system property xdrone.lgc.sd.
 */
package standin;

import com.ixviVan.lgPro;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

@Implements(lgPro.class)
public class ShadowLgPro {
    /** The drone's SD card: while it is null, no Lgc drone is in reach. */
    public static volatile File sdCard = System.getProperty("xdrone.lgc.sd") == null ? null : new File(System.getProperty("xdrone.lgc.sd"));

    static {
        if (sdCard != null) sdCard.mkdirs();
    }

    private static final int STREAM_CFG = 1, EXTEND_CFG = 2, SD_CFG = 3, SERIAL_CFG = 4, READY = 5;
    private static final long CAPACITY = 8L << 30;
    private static final int[] RESOLUTIONS = {640 | (360 << 16), 320 | (180 << 16)};

    @RealObject
    private lgPro pro;
    private volatile int state = 0;
    private volatile Thread link = null, stream = null, download = null;
    private final JSONObject streamCfg = new JSONObject();
    private String sdResolution = "1920x1080", effect = "Nomal";
    private volatile long recordStart = 0;
    private long lastShutter = 0;
    private int downloads = 0;

    public ShadowLgPro() {
        try {
            for (String key : new String[]{"StCurRltIdx", "StMirrorImg", "StExpISO", "StEis", "StAwb"}) streamCfg.put(key, 0);
            for (String key : new String[]{"StContrasts", "StSaturation", "StBrightness", "StSharpness"}) streamCfg.put(key, 128);
            streamCfg.put("StMajorBps", 4096).put("StMinorBps", 1024).put("StMajorGop", 25).put("StMinorGop", 25)
                    .put("StMajorFps", 25).put("StMinorFps", 25);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the ids and keys of the configuration ----

    @Implementation
    protected static int ntvStCfgId() {
        return STREAM_CFG;
    }

    @Implementation
    protected static int ntvExtendCfgId() {
        return EXTEND_CFG;
    }

    @Implementation
    protected static int ntvSdCarCfgId() {
        return SD_CFG;
    }

    @Implementation
    protected static int ntvSrlCfgId() {
        return SERIAL_CFG;
    }

    @Implementation
    protected static String ntvkeyStCurRltIdx() {
        return "StCurRltIdx";
    }

    @Implementation
    protected static String ntvkeyStContrasts() {
        return "StContrasts";
    }

    @Implementation
    protected static String ntvkeyStSaturation() {
        return "StSaturation";
    }

    @Implementation
    protected static String ntvkeyStBrightness() {
        return "StBrightness";
    }

    @Implementation
    protected static String ntvkeyStSharpness() {
        return "StSharpness";
    }

    @Implementation
    protected static String ntvkeyStMirror() {
        return "StMirrorImg";
    }

    @Implementation
    protected static String ntvkeyStMajorBps() {
        return "StMajorBps";
    }

    @Implementation
    protected static String ntvkeyStMinorBps() {
        return "StMinorBps";
    }

    @Implementation
    protected static String ntvkeyStMajorGop() {
        return "StMajorGop";
    }

    @Implementation
    protected static String ntvkeyStMinorGop() {
        return "StMinorGop";
    }

    @Implementation
    protected static String ntvkeyStMajorFps() {
        return "StMajorFps";
    }

    @Implementation
    protected static String ntvkeyStMinorFps() {
        return "StMinorFps";
    }

    @Implementation
    public static long SystemTimeMs() {
        return System.currentTimeMillis();
    }

    // ---- the link ----

    /** The SDK keeps looking for the drone, one try per connection cycle, until DisConnect. */
    @Implementation
    protected int ntvConnectInt(long handle, int target) {
        if (link == null) {
            Thread t = new Thread(this::keepLink, "lgc-drone-link");
            t.setDaemon(true);
            link = t;
            t.start();
        }
        return 0;
    }

    @Implementation
    protected int ntvDisConnect(long handle) {
        link = null;
        goOff();
        return 0;
    }

    @Implementation
    protected int ntvCntState(long handle) {
        return state;
    }

    private void keepLink() {
        try {
            while (link == Thread.currentThread()) {
                if (sdCard != null && state == 0) {
                    for (int s : new int[]{1, 2, 3, READY}) { // connecting, connected, checking, checked
                        state = s;
                        call("lgCntStateCbk", ClassParameter.from(int.class, s));
                    }
                    call("lgHwInFoCbk", ClassParameter.from(lgPro.lgHwInFo.class, hardware()));
                    reportCard();
                } else if (sdCard == null && state != 0) {
                    goOff();
                } else if (state == READY) {
                    reportCard(); // the drone reports its state every cycle
                }
                Thread.sleep(Math.max(100, pro.CntCycleMs));
            }
        } catch (InterruptedException ignored) {
        }
    }

    private void goOff() {
        stream = null;
        download = null;
        recordStart = 0;
        if (state != 0) {
            state = 0;
            call("lgCntStateCbk", ClassParameter.from(int.class, 0));
        }
    }

    private static lgPro.lgHwInFo hardware() {
        lgPro.lgHwInFo hw = new lgPro.lgHwInFo();
        hw.PtlVer = 1;
        hw.bSdCar = true;
        hw.FmtVer = 0x01000000;
        hw.RltList = RESOLUTIONS.clone();
        hw.DefRltIdx = 1;
        return hw;
    }

    private void reportCard() {
        File card = sdCard;
        lgPro.lgDevInFo info = new lgPro.lgDevInFo();
        info.IsOnline = card != null;
        info.SdCap = CAPACITY;
        for (File f : files(card)) info.SdUse += f.length();
        info.IsFull = info.SdUse >= info.SdCap;
        info.RecSubTms = recordSeconds();
        call("lgDevInFoCbk", ClassParameter.from(lgPro.lgDevInFo.class, info));
    }

    // ---- configuration ----

    @Implementation
    protected int ntvGetCfg(long handle, int id) {
        if (state != READY) return -1;
        String json = id == STREAM_CFG ? streamCfg.toString() : "{}";
        answer(id, json);
        return json.length();
    }

    @Implementation
    protected int ntvSetCfg(long handle, int id, String json) {
        if (state != READY || json == null) return -1;
        try {
            JSONObject asked = new JSONObject(json);
            if (id == STREAM_CFG) {
                for (Iterator<String> keys = asked.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    streamCfg.put(key, asked.get(key));
                }
                answer(id, streamCfg.toString());
            } else if (id == EXTEND_CFG && asked.getInt("cmd") == lgPro.lgExtendCfg.eSupState) {
                JSONObject caps = new JSONObject()
                        .put("sdRltSup", new org.json.JSONArray(Arrays.asList("1920x1080", "2560x1440", "3840x2160")))
                        .put("curSdRlt", sdResolution)
                        .put("SpecialeffectsSup", new org.json.JSONArray(Arrays.asList("Nomal", "BlackWhite", "Overcast", "Sunny", "Highcontrast", "Nostalgia")))
                        .put("curSpecialeffects", effect)
                        .put("ContrlerSup", new org.json.JSONArray(Arrays.asList("yes", "no"))).put("curContrler", "no")
                        .put("ActuatorSup", new org.json.JSONArray(Arrays.asList("yes", "no"))).put("curActuator", "no");
                answer(id, new JSONObject().put("cmd", lgPro.lgExtendCfg.eSupState).put("result", 0).put("data", caps).toString());
            } else if (id == EXTEND_CFG) { // a setting: kept, and answered with what was set
                JSONObject data = asked.getJSONObject("data");
                sdResolution = data.optString("sdRltSet", sdResolution);
                effect = data.optString("SpecialeffectsSet", effect);
                JSONObject reply = new JSONObject(data.toString()).put("cmd", lgPro.lgExtendCfg.eSetState).put("result", 0);
                answer(id, reply.toString());
            } else {
                answer(id, json);
            }
        } catch (Exception e) {
            return -1;
        }
        return json.length();
    }

    private void answer(int id, String json) {
        call("lgCfgCbk", ClassParameter.from(int.class, 0), ClassParameter.from(int.class, id), ClassParameter.from(String.class, json));
    }

    // ---- the live picture ----

    @Implementation
    protected int ntvStPlay(long handle, int index) {
        if (state != READY) return -1;
        int size = RESOLUTIONS[Math.max(0, Math.min(RESOLUTIONS.length - 1, index))];
        Thread t = new Thread(() -> {
            try {
                for (int n = 0; stream == Thread.currentThread(); n++) {
                    lgPro.lgFrameInFo frame = new lgPro.lgFrameInFo();
                    frame.W = size & 0xFFFF;
                    frame.H = size >> 16;
                    frame.FrameType = 1; // JPEG
                    frame.FrameBuf = DroneStandIn.jpeg(DroneStandIn.picture(frame.W, frame.H, frame.H / 2, "Lgc " + n + "  " + effect));
                    frame.FrameNum = n;
                    frame.FrameRate = Math.max(1, streamCfg.optInt("StMinorFps", 25));
                    frame.Pts = System.currentTimeMillis();
                    frame.RecTimes = recordSeconds();
                    call("lgStreamCbk", ClassParameter.from(lgPro.lgFrameInFo.class, frame));
                    Thread.sleep(1000 / frame.FrameRate);
                }
            } catch (InterruptedException | IOException ignored) {
            }
        }, "lgc-drone-stream");
        t.setDaemon(true);
        stream = t;
        t.start();
        return 0;
    }

    @Implementation
    protected int ntvStStop(long handle) {
        stream = null;
        return 0;
    }

    @Implementation
    protected int ntvPlayState(long handle) {
        return stream != null ? 1 : 0;
    }

    // ---- the SD card ----

    private static List<File> files(File card) {
        File[] all = card == null ? null : card.listFiles(File::isFile);
        List<File> list = new ArrayList<>(all == null ? Arrays.asList() : Arrays.asList(all));
        list.sort(null);
        return list;
    }

    /** The card's photos (type 1) and videos (type 2), as one whole listing (package type 3). */
    @Implementation
    protected int ntvGetSdDir(long handle, int index) {
        if (state != READY) return -1;
        List<lgPro.lgFileItem> items = new ArrayList<>();
        for (File f : files(sdCard)) {
            lgPro.lgFileItem item = new lgPro.lgFileItem();
            item.Name = f.getName();
            item.FType = f.getName().endsWith(".mp4") ? 2 : 1;
            item.Size = f.length();
            items.add(item);
        }
        call("lgFileListCbk", ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 3),
                ClassParameter.from(lgPro.lgFileItem[].class, items.toArray(new lgPro.lgFileItem[0])));
        return items.size() + 1;
    }

    /**
     * Flags 1 and 2 copy a photo or a video to the app's path; flag 0 sends a video's preview, a
     * small picture, beside it (with the thumbnail suffix .pic while FThuSuffix is set). The
     * progress goes out as data packages (0, then 1), and the end as package 3 (2 when stopped).
     */
    @Implementation
    protected int ntvSdDlStart(long handle, int flags, String name, String appPath) {
        File source = new File(String.valueOf(sdCard), String.valueOf(name));
        if (state != READY || download != null || !source.isFile()) return -1;
        File target = new File(flags == 0 && pro.FThuSuffix != 0 ? appPath + ".pic" : appPath);
        int id = ++downloads;
        Thread t = new Thread(() -> {
            lgPro.lgDlState progress = new lgPro.lgDlState();
            progress.FType = flags;
            progress.Name = name;
            try {
                byte[] data = flags == 0 ? DroneStandIn.jpeg(DroneStandIn.picture(160, 90, 45, name)) : Files.readAllBytes(source.toPath());
                progress.Size = data.length;
                target.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(target)) {
                    while (progress.Receive < data.length && download == Thread.currentThread()) {
                        int n = (int) Math.min(32 * 1024, data.length - progress.Receive);
                        out.write(data, (int) progress.Receive, n);
                        progress.Receive += n;
                        progress.PkgType = progress.Receive == n ? 0 : 1;
                        reportDownload(progress);
                        Thread.sleep(5);
                    }
                }
                progress.PkgType = progress.Receive == data.length ? 3 : 2;
            } catch (IOException | InterruptedException e) {
                progress.PkgType = 2;
            }
            if (progress.PkgType == 2) target.delete();
            reportDownload(progress);
            if (download == Thread.currentThread()) download = null;
        }, "lgc-drone-download");
        t.setDaemon(true);
        download = t;
        t.start();
        return id;
    }

    private void reportDownload(lgPro.lgDlState progress) {
        lgPro.lgDlState copy = new lgPro.lgDlState();
        copy.FType = progress.FType;
        copy.Name = progress.Name;
        copy.Size = progress.Size;
        copy.Receive = progress.Receive;
        copy.PkgType = progress.PkgType;
        call("lgDlStateCbk", ClassParameter.from(int.class, 0), ClassParameter.from(lgPro.lgDlState.class, copy));
    }

    @Implementation
    protected int ntvSdDlStop(long handle) {
        download = null;
        return 0;
    }

    @Implementation
    protected int ntvSdFormat(long handle) {
        if (state != READY) return -1;
        for (File f : files(sdCard)) f.delete();
        reportCard();
        return 1;
    }

    @Implementation
    protected int ntvSdRecode(long handle, boolean enable) {
        if (state != READY) return -1;
        record(enable);
        return 1;
    }

    /** The flight controller's frames: the camera takes the shutter frame (0x18); recording follows SdRecode. */
    @Implementation
    protected int ntvDataForward(long handle, byte[] data, int length) {
        if (state != READY || data == null || data.length < 5 || (data[0] & 0xFF) != 0xAA) return -1;
        if ((data[1] & 0xFF) == 0x18) {
            long now = System.currentTimeMillis();
            if (now - lastShutter > 1000) takePhoto(); // the app repeats a shutter frame every 350 ms: one photo
            lastShutter = now;
        }
        return data.length;
    }

    private void takePhoto() {
        File photo = new File(sdCard, String.format("%1$tY%1$tm%1$td-%1$tH%1$tM%1$tS.jpg", System.currentTimeMillis()));
        try {
            Files.write(photo.toPath(), DroneStandIn.jpeg(DroneStandIn.picture(640, 360, 180, photo.getName())));
            call("lgCaptureCbk", ClassParameter.from(int.class, 0), ClassParameter.from(String.class, photo.getPath()));
        } catch (IOException ignored) {
        }
        reportCard();
    }

    /** A recording ends as an MP4 of the camera's picture, five frames a second, on the card. */
    private synchronized void record(boolean on) {
        long now = System.currentTimeMillis();
        if (on && recordStart == 0) recordStart = now;
        if (on || recordStart == 0) return;
        File video = new File(sdCard, String.format("%1$tY%1$tm%1$td-%1$tH%1$tM%1$tS.mp4", recordStart));
        try {
            org.jcodec.api.awt.AWTSequenceEncoder encoder = org.jcodec.api.awt.AWTSequenceEncoder.createSequenceEncoder(video, 5);
            for (long t = recordStart; t <= now; t += 200) {
                encoder.encodeImage(DroneStandIn.picture(320, 180, 90, String.format("%.1f s", (t - recordStart) / 1000.0)));
            }
            encoder.finish();
        } catch (IOException ignored) {
        }
        recordStart = 0;
        reportCard();
    }

    private int recordSeconds() {
        long start = recordStart;
        return start == 0 ? 0 : (int) ((System.currentTimeMillis() - start) / 1000);
    }

    /** An upcall into lgPro, as the native side makes it. */
    private void call(String method, ClassParameter<?>... args) {
        ReflectionHelpers.callInstanceMethod(pro, method, args);
    }
}

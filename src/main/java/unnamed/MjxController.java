/*
 * Drives a camera over several channels: JSON commands and replies on a TCP command socket,
 * further TCP sockets opened on ports that replies name (one for file lists, one for downloads),
 * and UDP packets that carry stream frames and photo or record status, plus outgoing control
 * packets. connect() starts the UDP listener, the command socket and a poll thread. When the
 * command socket reports connected, setState marks six queries as pending in cmdFlags; the poll
 * thread resends the pending ones while handleMessage clears each bit as its reply arrives. Bytes
 * from the command socket build up in recordBuffer and are split into length-prefixed file-list
 * blocks and balanced JSON objects. Results go to the single Listener, and the instance is a
 * singleton whose sockets are static and shared.
 */
package unnamed;

import android.text.TextUtils;

import com.briviLio.lxEglView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Controller for the camera protocol: JSON commands over a TCP channel,
 * video and status packets over UDP.
 */
public class MjxController implements UdpClient.UdpListener, TcpSocketClient.ReceiveCallback {
    private static final String TAG = "lxMjxPro";

    // Bits of cmdFlags: queries still awaiting a reply
    private static final int FLAG_SD_SPACE     = 0x04;
    private static final int FLAG_VERSION      = 0x08;
    private static final int FLAG_MEDIA_ATTR   = 0x10;
    private static final int FLAG_DEVICE_PARAM = 0x20;

    /**
     * Compared with bytes 0–3 of every incoming UDP packet, read little-endian; sendControlPacket
     * writes the same value in that byte order, so both directions share one header marker.
     */
    private static final int MAGIC_HEADER = 0x3E74525B;

    /**
     * Command ids read from bytes 8–9 of an incoming UDP packet; each of these three incoming
     * types picks a different Listener callback in onDataReceived.
     */
    private static final int TYPE_FRAME = 0xD0;
    private static final int TYPE_PHOTO_STATUS = 0x11;
    private static final int TYPE_RECORD_STATUS = 0x12;
    private static final int TYPE_CONTROL = 0xE0;
    private static final int CONTROL_CMD_ID = 0x80E0;

    private static final String KEY_TYPE = "type";
    private static final String KEY_STATUS = "status";
    private static final String STORAGE_SD_TMP   = "SdTmp";
    private static final String STORAGE_SD_PHOTO = "SdPhoto";
    private static final String STORAGE_SD_VIDEO = "SdVideo";
    private static final String STORAGE_LC_PHOTO = "LcPhoto";
    private static final String STORAGE_LC_VIDEO = "LcVideo";

    /**
     * The only file types downloadFile accepts; any other value makes it return -1 before a
     * command is sent.
     */
    public static final int FILE_TYPE_NONE  = 0;
    public static final int FILE_TYPE_PHOTO = 2;
    public static final int FILE_TYPE_VIDEO = 4;
    public static final int FILE_TYPE_THUMB = 8;

    private static final String RES_TAKE_PICTURE = "takepicture_res";
    private static final String RES_SET_RECORD_STATUS = "setrecordstatus_res";
    private static final String RES_GET_INDEX_FILE = "getindexfile_res";
    private static final String RES_DOWNLOAD_FILE = "downloadfile_res";
    private static final String RES_DOWNLOAD_FILE_FINISH = "downloadfilefinish_res";
    private static final String RES_DELETE_FILE = "deletefile_res";
    public  static final String RES_GET_SD_SPACE = "getsdspace_res";
    public  static final String RES_GET_VIDEO_STATUS = "getvideostatus_res";
    private static final String RES_SET_MIRROR = "setmirror_res";
    private static final String RES_SET_FLIP = "setflip_res";
    private static final String RES_SET_SD_FORMAT = "setsdformat_res";
    public  static final String RES_STREAM_VIDEO = "streamvideo_res";
    private static final String RES_STREAM_VIDEO_FINISH = "streamvideofinish_res";
    private static final String RES_SYNC_TIME = "synctime_res";
    public  static final String RES_GET_DEVICE_PARAM = "getdeviceparameter_res";
    public  static final String CMD_GET_VERSION_INFO = "getversioninfo";
    public  static final String RES_GET_MEDIA_ATTR = "getmediaattr_res";
    public  static final String RES_SET_MEDIA_ATTR = "setmediaattr_res";

    // The drone's address; the setting xdrone.drone.host points it elsewhere (e.g. at a stand-in).
    private static final String CAMERA_IP = System.getProperty("xdrone.drone.host", "192.168.99.1");
    /**
     * Built once, when the class initializes, from CAMERA_IP, so changing the system property
     * after class load does not affect stream URLs.
     */
    public static final String RTSP_BASE = "rtsp://" + CAMERA_IP + ":554/";
    /**
     * The command socket connects to CAMERA_HTTP_PORT, CAMERA_TCP_PORT is the port passed to
     * udpClient.startListening in connect(), and CAMERA_UDP_PORT is where sendControlPacket sends.
     */
    private static final int CAMERA_HTTP_PORT = 8080;
    private static final int CAMERA_TCP_PORT = 8001;
    private static final int CAMERA_UDP_PORT = 9001;
    /**
     * Name sent by requestFileListFinish; a download-finish reply naming it does not reset the
     * file writer.
     */
    private static final String FILE_LIST_NAME = "filelist.txt";

    /**
     * The curmodel values from a version reply that make isModelSupported return true.
     */
    private static final String MODEL_24G = "2.4G_B1";
    private static final String MODEL_5G = "5G_B2";
    /**
     * All six pending-query bits: 0x01 sync time, 0x02 video status, 0x04 SD space, 0x08 version,
     * 0x10 media attributes, 0x20 device parameters; setState assigns it on connect and each
     * matching reply clears one bit.
     */
    private static final int FLAG_ALL = 0x3F;
    /**
     * Also compared with the firmware field in isNewFirmware, where it stands for firmware value
     * 1.
     */
    private static final int FLAG_ON = 0x01;
    private static final int FLAG_TWO = 0x02;
    /**
     * Created eagerly at class load; getInstance always returns this one object, so all state
     * below is shared by every caller.
     */
    private static final MjxController INSTANCE = new MjxController();

    /**
     * Static, so every user of the singleton shares these sockets; stopSockets and disconnect act
     * on all of them at once.
     */
    private static final TcpSocketClient cmdSocket     = new TcpSocketClient();
    private static final UdpClient       udpClient     = new UdpClient();
    private static final TcpSocketClient pictureSocket = new TcpSocketClient();
    private static final TcpSocketClient downloadSocket= new TcpSocketClient();

    /**
     * Set from stream-video replies and cleared by connect, disconnect, streamVideo and
     * sendFontFile; while it is null or empty, hasNoStream is true and every UDP packet is
     * dropped.
     */
    private String rtspName = null;
    public final VideoStatus videoStatus = new VideoStatus();
    public Listener listener = null;

    /**
     * Sequence byte placed in each control packet; the byte cast makes it wrap after 256 packets.
     */
    private byte seqNum = 0;
    /**
     * Stays null until the command socket first reports a state, so isConnected is false before
     * then.
     */
    private ConnectState state = null;
    /**
     * Frame index of the last video packet seen; starting at -1 lets the first frame through,
     * since a byte index read with & 0xFF is never negative.
     */
    private int lastFrameType = -1;

    /**
     * recordBuffer gathers bytes from the command socket and indexBuffer gathers bytes from the
     * picture-list socket, so that blocks split across reads can be parsed once complete.
     */
    private final StreamBuffer recordBuffer = new StreamBuffer(0x80000);
    private final StreamBuffer indexBuffer = new StreamBuffer(0x80000);
    private final FileWriter fileWriter = new FileWriter();
    /**
     * True from the moment the download socket connects until the first data chunk arrives; it
     * marks the chunk whose 4-byte header must be skipped.
     */
    private boolean downloading = false;
    private String downloadName = null;
    private String localPath = null;
    /**
     * Remembered by downloadFile so the socket callbacks and finishDownload can report and close
     * the same file.
     */
    private int downloadFileType = FILE_TYPE_NONE;
    private int downloadPos = 0;
    /**
     * Running count of file bytes written; divided by the announced file size to get progress.
     */
    private int downloadOffset = 0;
    /**
     * -1 means the device did not report ptz; getDeviceParameter resets it to -1 before each
     * request.
     */
    private int ptzState = -1;
    private String fwVersion = null;
    /**
     * Set false when a version request is sent and true when its reply arrives; isNewFirmware and
     * isModelSupported both require it.
     */
    private boolean versionReceived = false;
    private int firmware = 0;
    private String curModel = null;
    private boolean modelSupported = false;

    private final MediaAttr mediaAttr = new MediaAttr();
    /**
     * Stored by setMediaAttr only after its command was sent.
     */
    private MjxController.MediaAttr pendingMediaAttr = null;

    private PollThread pollThread = null;
    /**
     * Bit set of queries still waiting for a reply; the poll thread resends the set bits, and
     * retryCount counts those resend rounds.
     */
    private int cmdFlags = 0;
    private int retryCount = 0;

    /**
     * Private so that INSTANCE is the only object ever created.
     */
    private MjxController() {
    }
    /**
     * stopPolling always clears pollThread first, so each call ends any running poller and starts
     * a fresh one.
     */
    private void startPolling() {
        stopPolling();
        if (pollThread == null) {
            pollThread = new PollThread();
            pollThread.start();
        }
    }

    /**
     * Dispatches every balanced {...} block in the data; returns the index of
     * the last closing brace seen.
     */
    private int parseJsonBlocks(byte[] data, int length) {
        // Returns -1 without reading anything when the array is missing or shorter than the length
        // claimed.
        if ((data == null) || (length <= 0) || (data.length < length)) {
            return -1;
        }

        // Tracks the last byte index handed to handleMessage. Example: for the bytes
        // {"type":"a"}{"ty the first object closes at index 11, is dispatched, and 11 is returned;
        // the caller consumes 12 bytes and the partial {"ty waits for more data.
        int cosumed = 0;
        int start = -1;
        int depth = 0;

        // Nested braces raise depth, so only the brace that returns depth to zero ends a block,
        // and an inner {...} stays part of its outer object.
        for (int ix = 0; ix < length; ix++) {
            if ((data[ix] & 0xFF) == '{') {
                if (start < 0) {
                    start = ix;
                }
                depth++;
            } else if ((data[ix] & 0xFF) == '}') {
                depth--;
                if ((start >= 0) && (depth == 0)) {
                    try {
                        // A block that fails inside handleMessage is skipped silently, and its
                        // bytes still count as consumed through the update below.
                        handleMessage(new String(data, start, ix - start + 1));
                        cosumed = ix;
                        start = -1;
                        depth = 0;
                    } catch (Exception e) {
                    }
                }
                cosumed = ix;
            }
        }
        return cosumed;
    }

    /**
     * Clearing running and interrupting the thread makes its Thread.sleep throw, so the loop
     * breaks within one pass instead of finishing a send round.
     */
    private void stopPolling() {
        PollThread thread = this.pollThread;
        if (thread != null) {
            thread.running = false;
            thread.interrupt();
            this.pollThread = null;
        }
    }

    /**
     * Background loop that runs about every 3 ms: it resends queries whose replies are pending
     * and, roughly once per second, checks the download socket for a stall.
     */
    public class PollThread extends Thread {
        public boolean running = true;
        private long lastCmdTime = 0L;
        private long lastCheckTime = 0L;

        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(3);
                } catch (Exception e) {
                    break;
                }

                long nowMs = System.currentTimeMillis();

                // Acts only when some query is still pending and more than 300 ms have passed
                // since the last round; lastCmdTime starts at 0, so the first round after
                // connecting is sent at once.
                if (MjxController.readCmdFlags(MjxController.this) != 0) {
                    long dt = nowMs - lastCmdTime;
                    if (dt > 300) {
                        lastCmdTime = nowMs;
                        // Rounds run while retryCount is 0 through 5, so at most six rounds are
                        // sent; afterwards the loop just waits until the flags clear or the
                        // connection changes.
                        if (!isConnected() || (getRetryCount(MjxController.this) > 5)) {
                            continue;
                        }
                        // Post-increment, so the log line below shows the already-incremented
                        // count, starting from 1.
                        incRetryCount(MjxController.this);
                        Logger.info(TAG, "获取参数 第%d次  超时:%dms  getCmdInFoFlag:0x%02x", getRetryCount(MjxController.this), dt, readCmdFlags(MjxController.this));
                        // Each pending query is sent in bit order with a 20 ms pause between
                        // sends; the flags are read again before each one because a reply can
                        // clear a bit while the round is still in progress.
                        if ((readCmdFlags(MjxController.this) & 0x01) != 0) {
                            syncTime();
                            try {
                                Thread.sleep(20);
                            } catch (Exception e) {
                                break;
                            }
                        }
                        if ((readCmdFlags(MjxController.this) & 0x02) != 0) {
                            getVideoStatus();
                            try {
                                Thread.sleep(20);
                            } catch (Exception e) {
                                break;
                            }
                        }
                        if ((readCmdFlags(MjxController.this) & 0x04) != 0) {
                            getSdSpace();
                            try {
                                Thread.sleep(20);
                            } catch (Exception e) {
                                break;
                            }
                        }
                        if ((readCmdFlags(MjxController.this) & 8) != 0) {
                            getVersionInfo();
                            try {
                                Thread.sleep(20);
                            } catch (Exception e) {
                                break;
                            }
                        }
                        if ((readCmdFlags(MjxController.this) & 16) != 0) {
                            getMediaAttr();
                            try {
                                Thread.sleep(20);
                            } catch (Exception e) {
                                break;
                            }
                        }
                        if ((readCmdFlags(MjxController.this) & 32) != 0) {
                            getDeviceParameter();
                            try {
                                Thread.sleep(20);
                            } catch (Exception e) {
                                break;
                            }
                        }
                    }
                } else {
                    // Once every reply has arrived, the retry budget and timer reset, so a later
                    // flag change gets a full six rounds again.
                    lastCmdTime = 0L;
                    setRetryCount(MjxController.this, 0);
                }

                // Close the download socket when it has received nothing for 5 s
                if (nowMs - lastCheckTime > 1000L) {
                    lastCheckTime = nowMs;
                    // A zero receive time skips the check. stopSockets stops the picture-list
                    // socket as well as the download socket.
                    if ((getDownloadSocket().getRecvTms() != 0L)
                            && (nowMs - getDownloadSocket().getRecvTms() > 5000L)) {
                        Logger.info(TAG, "lxMjxPro 超时主动关闭 proState:%s   dlState:%d  dt:%dms",
                                MjxController.getState(MjxController.this), (getDownloadSocket().isConnected() ? 1 : 0), Long.valueOf(nowMs - getDownloadSocket().getRecvTms()));
                        stopSockets();
                    }
                }
            }
        }
    }

    /**
     * Image settings of the camera. They are filled from a getmediaattr reply, can be serialized
     * back into a setmediaattr command, and can be copied into a status snapshot.
     */
    public static class MediaAttr {
        public boolean initialized = false;
        public int saturation = 0;
        public int hue = 0;
        public int brightness = 0;
        public int contrast = 0;
        public int specialEffects = 0;
        public int awb = 0;
        public int iso = 0;
        public int resolution = 0;

        public MediaAttr() {
        }
        public MediaAttr(MediaAttr src) {
            this.copyFrom(src);
        }

        /**
         * Sets each value to -1 but leaves initialized unchanged, so toJson still works if the
         * object was initialized before.
         */
        public void reset() {
            this.saturation = -1;
            this.hue = -1;
            this.brightness = -1;
            this.contrast = -1;
            this.specialEffects = -1;
            this.awb = -1;
            this.iso = -1;
            this.resolution = -1;
        }

        /**
         * Returns null for an object that has not been initialized; setMediaAttr checks this first
         * and returns -2.
         */
        public String toJson() {
            if (!this.initialized) {
                return null;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("type", "setmediaattr");
                json.put("saturation", this.saturation);
                json.put("hue", this.hue);
                json.put("brightness", this.brightness);
                json.put("contrast", this.contrast);
                json.put("specialeffects", this.specialEffects);
                json.put("awb", this.awb);
                json.put("iso", this.iso);
                json.put("resolution", this.resolution);
                return json.toString();
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Returns -1 for null or empty text and -3 when the text is not valid JSON; otherwise the
         * result of parseJsonObject.
         */
        public int parseJsonString(String json) {
            if (TextUtils.isEmpty(json)) {
                return -1;
            }
            try {
                return this.parseJsonObject(new JSONObject(json));
            } catch (Exception e) {
                return -3;
            }
        }

        /**
         * Only keys that are present overwrite fields, so a reply that omits some keys keeps the
         * earlier values of those fields.
         */
        public int parseJsonObject(JSONObject root) {
            if (root == null) {
                return -1;
            }
            try {
                int parsed = 0;
                if (root.has("saturation")) {
                    this.saturation = root.getInt("saturation");
                    parsed++;
                }
                if (root.has("hue")) {
                    this.hue = root.getInt("hue");
                    parsed++;
                }
                if (root.has("brightness")) {
                    this.brightness = root.getInt("brightness");
                    parsed++;
                }
                if (root.has("contrast")) {
                    this.contrast = root.getInt("contrast");
                    parsed++;
                }
                if (root.has("specialeffects")) {
                    this.specialEffects = root.getInt("specialeffects");
                    parsed++;
                }
                if (root.has("awb")) {
                    this.awb = root.getInt("awb");
                    parsed++;
                }
                if (root.has("iso")) {
                    this.iso = root.getInt("iso");
                    parsed++;
                }
                if (root.has("resolution")) {
                    this.resolution = root.getInt("resolution");
                    parsed++;
                }
                // Marks the object initialized when at least one known key was present; with none
                // it returns -2. If a value is not an int, the exception path returns -3, leaving
                // fields set earlier in that call updated and initialized unchanged.
                this.initialized = parsed > 0;
                Logger.info(TAG, "init: [%d] %s", Integer.valueOf(this.initialized ? 1 : 0), this.toString());
                return this.initialized ? 0 : -2;
            } catch (Exception e) {
                e.printStackTrace();
                return -3;
            }
        }

        /**
         * Each specialEffects code 0–5 maps to exactly one of these tests, which syncToStreamInfo
         * copies into separate snapshot flags.
         */
        public boolean isEffect1() { return specialEffects == 1; }
        public boolean isEffect4() { return specialEffects == 4; }
        public boolean isEffect0() { return specialEffects == 0; }
        public boolean isEffect5() { return specialEffects == 5; }
        public boolean isEffect2() { return specialEffects == 2; }
        public boolean isEffect3() { return specialEffects == 3; }

        /**
         * Resolution 1 sets both videoMode and resolutionOneAlt in the snapshot, and resolution 0
         * sets video4K.
         */
        public boolean isResolutionOne() { return resolution == 1; }
        public boolean isResolutionOneAlt() { return resolution == 1; }
        public boolean isResolutionZero() { return resolution == 0; }

        /**
         * These always return false, so the matching snapshot flags are always cleared.
         */
        public boolean isFeatureOff1() { return false; }
        public boolean isFeatureOff2() { return false; }

        /**
         * A null source leaves this object unchanged; copyMediaAttr relies on this copy to hand
         * callers an independent object.
         */
        public void copyFrom(MediaAttr src) {
            if (src == null) {
                return;
            }
            this.initialized = src.initialized;
            this.saturation = src.saturation;
            this.hue = src.hue;
            this.brightness = src.brightness;
            this.contrast = src.contrast;
            this.specialEffects = src.specialEffects;
            this.awb = src.awb;
            this.iso = src.iso;
            this.resolution = src.resolution;
        }

        /**
         * When the snapshot is null or the settings have not been initialized, only a warning is
         * logged and the snapshot is left untouched; otherwise it is marked available and enabled
         * and each field or derived flag is overwritten.
         */
        public void syncToStreamInfo(Backend.StatusSnapshot snapshot) {
            if ((snapshot != null) && this.initialized) {
                snapshot.available = true;
                snapshot.enabled = true;
                snapshot.contrast = this.contrast;
                snapshot.saturation = this.saturation;
                snapshot.brightness = this.brightness;
                snapshot.hue = this.hue;
                snapshot.video4K = this.isResolutionZero();
                snapshot.featureOff1 = this.isFeatureOff1();
                snapshot.resolutionOneAlt = this.isResolutionOneAlt();
                snapshot.videoMode = this.isResolutionOne();
                snapshot.featureOff2 = this.isFeatureOff2();
                snapshot.grayscale = this.isEffect1();
                snapshot.cloudyDay = this.isEffect2();
                snapshot.sunnyDay = this.isEffect3();
                snapshot.bright = this.isEffect4();
                snapshot.nostalgic = this.isEffect5();
                snapshot.defaultEffect = this.isEffect0();
                snapshot.sliderIndex = this.iso;
                snapshot.whiteBalance = this.awb;
            } else {
                Logger.warn(TAG, "Error syncToStInFo: st:%d  hasInit:%d", Integer.valueOf(snapshot == null ? 1 : 0), Integer.valueOf(this.initialized ? 1 : 0));
            }
        }

        @Override
        public String toString() {
            return "Mediaattr{saturation=" + this.saturation +
                    ", hue=" + this.hue +
                    ", brightness=" + this.brightness +
                    ", contrast=" + this.contrast +
                    ", specialeffects=" + this.specialEffects +
                    ", awb=" + this.awb +
                    ", iso=" + this.iso +
                    ", resolution=" + this.resolution + "}";
        }
    }

    /**
     * Stream settings from a getvideostatus reply, passed to Listener.onVideoStatus after each
     * parse.
     */
    public static class VideoStatus {
        public int wdrMode = 0;
        public boolean mirror = false;
        public boolean flip = false;
        public int width = 0;
        public int height = 0;
        public int fps = 0;
        public int bitrate = 0;
        public int resolution = 0;
        public int capability = 0;
        public int gop = 0;
        public int subStatus = 0;

        public int parseJsonString(String json) {
            if (TextUtils.isEmpty(json)) {
                return -1;
            }
            try {
                return this.parseJsonObject(new JSONObject(json));
            } catch (Exception e) {
                return -2;
            }
        }

        /**
         * Unlike MediaAttr, every missing key resets its field to 0 or false, so each reply
         * replaces the whole status; a value of the wrong type returns -2, and fields parsed
         * before it have already been overwritten.
         */
        public int parseJsonObject(JSONObject root) {
            if (root == null) {
                return -1;
            }
            try {
                this.wdrMode = ApiClient.hasJsonValue(root, "wdr") ? root.getInt("wdr") : 0;
                this.mirror = ApiClient.hasJsonValue(root, "mirror") && (root.getInt("mirror") != 0);
                this.flip = ApiClient.hasJsonValue(root, "flip") && (root.getInt("flip") != 0);
                this.width = ApiClient.hasJsonValue(root, "width") ? root.getInt("width") : 0;
                this.height = ApiClient.hasJsonValue(root, "height") ? root.getInt("height") : 0;
                this.fps = ApiClient.hasJsonValue(root, "fps") ? root.getInt("fps") : 0;
                this.bitrate = ApiClient.hasJsonValue(root, "bitrate") ? root.getInt("bitrate") : 0;
                this.resolution = ApiClient.hasJsonValue(root, "resolution") ? root.getInt("resolution") : 0;
                this.capability = ApiClient.hasJsonValue(root, "capability") ? root.getInt("capability") : 0;
                this.gop = ApiClient.hasJsonValue(root, "gop") ? root.getInt("gop") : 0;
                this.subStatus = ApiClient.hasJsonValue(root, "subStatus") ? root.getInt("subStatus") : 0;
                return 0;
            } catch (Exception e) {
                return -2;
            }
        }
    }
    /**
     * Used both for the command connection and, via onDownloadProgress, for the phases of a
     * download, where Data means a chunk arrived.
     */
    public enum ConnectState {
        Error,
        Stop,
        Cnting,
        Cnted,
        Data
    }
    /**
     * Callbacks run on whichever thread the socket clients deliver on; each method passes this
     * controller so one listener can tell the source.
     */
    public interface Listener {
        void onStateChanged(MjxController proto, ConnectState state);
        void onStreamData(MjxController proto, byte[] payload, int length);
        void onRecordStatus(MjxController proto, byte[] payload);
        void onUnknownReply(MjxController proto, String json);
        void onFileList(MjxController proto, List<String> names, int type);
        void onDownloadProgress(MjxController proto, String name, int type, ConnectState state, float progress, int total);
        void onPhotoStatus(MjxController proto, byte[] payload);
        void onVideoStatus(MjxController proto, MjxController.VideoStatus status);
    }

    public static MjxController getInstance() {
        return INSTANCE;
    }

    /**
     * Any state other than Cnted tears down the session: stream sockets are stopped, pending
     * queries cleared, firmware and model data reset and an open download file closed, all before
     * the listener hears of the change.
     */
    private void setState(ConnectState s) {
        state = s;
        if (s == ConnectState.Cnted) {
            cmdFlags = FLAG_ALL;
        } else {
            stopSockets();
            cmdFlags = 0;
            firmware = -1;
            curModel = null;
            modelSupported = false;
            if (fileWriter.isOpen()) {
                fileWriter.close();
                fileWriter.reset();
            }
        }
        Listener l = listener;
        if (l != null) {
            l.onStateChanged(this, s);
        }
    }
    /**
     * Replies handled in the first if/else chain are not returned from, so they also reach
     * onUnknownReply at the end; the stream-video reply is the exception whenever it leaves early.
     * Other types return once handled, and unrecognized types go straight to onUnknownReply.
     */
    private void handleMessage(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            JSONObject msg = new JSONObject(json);
            String type = msg.has("type") ? msg.getString("type") : null;
            Logger.debug(TAG, "收到命令[%d]:%s", Integer.valueOf(json.length()), json);

            if (type == null) {
                return;
            }
            if (type.equals(CMD_GET_VERSION_INFO)) {
                // XOR with all ones gives the mask without that bit, so the AND clears just this
                // query's pending flag.
                cmdFlags &= (FLAG_VERSION ^ 0xFFFFFFFF);
                versionReceived = true;
                firmware = msg.has("firmware") ? msg.getInt("firmware") : 0;
                curModel = msg.has("curmodel") ? msg.getString("curmodel") : null;
                // Supported only for a non-empty curmodel equal to one of the two model constants.
                modelSupported = !TextUtils.isEmpty(curModel)
                        && (curModel.equals(MODEL_24G) || curModel.equals(MODEL_5G));
            } else if (type.equals(RES_GET_DEVICE_PARAM)) {
                cmdFlags &= (FLAG_DEVICE_PARAM ^ 0xFFFFFFFF);
                fwVersion = msg.has("fwversion") ? msg.getString("fwversion") : null;
                ptzState = msg.has("ptz") ? msg.getInt("ptz") : -1;
            } else if (type.equals(RES_GET_MEDIA_ATTR)) {
                cmdFlags &= (FLAG_MEDIA_ATTR ^ 0xFFFFFFFF);
                // The full reply text is parsed, so the type key is present but ignored, and only
                // the known attribute keys are read.
                mediaAttr.parseJsonString(json);
            } else if (type.equals(RES_SET_MEDIA_ATTR)) {
                // After a set succeeds, the attributes are fetched again so mediaAttr reflects
                // what the device actually applied.
                getMediaAttr();
            } else if (type.equals(RES_GET_SD_SPACE)) {
                cmdFlags &= (FLAG_SD_SPACE ^ 0xFFFFFFFF);
            } else if (type.equals(RES_STREAM_VIDEO)) {
                // rtspName is updated even when specialval is missing, so the stream URL works
                // without a stream check.
                String special = msg.has("specialval") ? msg.getString("specialval") : null;
                rtspName = msg.has("rtspname") ? msg.getString("rtspname") : null;
                if (special == null) {
                    return;
                }
                // specialval is expected as two numbers separated by a slash, for example
                // "100/200", which become the val and customer id of sendStreamCheck; a
                // non-numeric part throws and is swallowed by the outer catch.
                String[] parts = special.split("\\/");
                if ((parts.length < 2) || TextUtils.isEmpty(rtspName)) {
                    return;
                }
                sendStreamCheck(Long.parseLong(parts[0]), Long.parseLong(parts[1]));
            }
            // Clears bit 0x02 and passes the freshly parsed status to the listener.
            if (type.equals(RES_GET_VIDEO_STATUS)) {
                cmdFlags &= (FLAG_TWO ^ 0xFFFFFFFF);
                videoStatus.parseJsonObject(msg);
                Listener l = listener;
                if (l != null) {
                    l.onVideoStatus(this, videoStatus);
                }
                return;
            }
            if (type.equals(RES_GET_INDEX_FILE)) {
                int port = msg.has("port") ? msg.getInt("port") : 0;
                if (port == 0) {
                    return;
                }
                // The reply names a port; a second TCP connection to it delivers the file list as
                // length-prefixed blocks.
                pictureSocket.connect(CAMERA_IP, port, 500, false, new TcpSocketClient.ReceiveCallback() {
                    @Override
                    public void onStateChanged(TcpSocketClient client, int state) {
                        // On close or error, the device is told the list transfer is done through
                        // a download-finish command for the list file.
                        if ((state == -1) || (state == 0)) {
                            String msg = "onlgTcpSocketRecvCbk: 关闭连接:" + client.getLocalPort();
                            requestFileListFinish();
                        }
                    }

                    @Override
                    public void onDataReceived(TcpSocketClient client, byte[] data, int length) {
                        Logger.info(TAG, "获取列表[%d] %s", Integer.valueOf(length),
                                (data != null) ? LxUtil.formatBytes(null, true, data, length) : "null"
                        );
                        // Data builds up in indexBuffer, and each call tries to decode one
                        // complete block; -2 only means the block is not complete yet.
                        getIndexBuffer(MjxController.this).write(data, length);
                        int ret = parseFileListOf(MjxController.this, getIndexBuffer(MjxController.this),
                                getIndexBuffer(MjxController.this).toBytes(), 0);
                        if (ret < 0) {
                            Logger.warn(TAG, "onDcFileItemAry ret = %d", Integer.valueOf(ret));
                        }
                    }
                });
                return;
            }
            // The reply gives a data port and the total size; the file is opened only once that
            // port connects, using the path stored by downloadFile.
            if (type.equals(RES_DOWNLOAD_FILE)) {
                int port = msg.has("port") ? msg.getInt("port") : 0;
                final int fileSize = msg.has("filesize") ? msg.getInt("filesize") : 0;
                downloadSocket.connect(CAMERA_IP, port, 500, false, new TcpSocketClient.ReceiveCallback() {
                    @Override
                    public void onStateChanged(TcpSocketClient client, int state) {
                        ConnectState cs = null;
                        // State 1 opens the output file, zeroes the byte count and arms the
                        // first-chunk header skip.
                        if (state == 1) {
                            cs = ConnectState.Cnted;
                            getFileWriter(MjxController.this).open(getLocalPath(MjxController.this), fileSize);
                            setDownloading(MjxController.this, true);
                            setDownloadOffset(MjxController.this, 0);
                        } else if (state == 0) {
                            cs = ConnectState.Stop;
                            getFileWriter(MjxController.this).close();
                        } else if (state == -1) {
                            cs = ConnectState.Error;
                            getFileWriter(MjxController.this).close();
                        }
                        Logger.debug(TAG, "downLoadSock 文件下载[%d %s], %6d, %6d", state, cs, getDownloadOffset(MjxController.this), fileSize);
                        Listener l = listener;
                        if (l != null) {
                            // Progress is the byte count divided by filesize as a float; a reply
                            // without filesize gives 0, and the division then yields NaN or
                            // Infinity instead of throwing.
                            l.onDownloadProgress(MjxController.this, getDownloadName(MjxController.this), getDownloadType(MjxController.this), cs, (getDownloadOffset(MjxController.this) * 1.0f) / fileSize, fileSize);
                        }
                        // When the transfer ends or fails, a download-finish command for the
                        // current file is sent on the command socket.
                        if ((cs == ConnectState.Stop) || (cs == ConnectState.Error)) {
                            finishPendingDownload(MjxController.this);
                        }
                    }

                    @Override
                    public void onDataReceived(TcpSocketClient client, byte[] data, int length) {
                        // The first chunk starts with a 4-byte header
                        if (isDownloading(MjxController.this)) {
                            setDownloading(MjxController.this, false);
                            // Example: with filesize 1000, a first chunk of 504 bytes writes 500
                            // bytes and reports progress 0.5; a first chunk of 4 bytes or fewer
                            // writes nothing but still uses up the header skip.
                            if ((data != null) && (length > 4)) {
                                setDownloadOffset(MjxController.this, getDownloadOffset(MjxController.this) + (length - 4));
                                getFileWriter(MjxController.this).write(data, 4, length - 4);
                            }
                        } else if ((data != null) && (length > 0)) {
                            setDownloadOffset(MjxController.this, getDownloadOffset(MjxController.this) + length);
                            getFileWriter(MjxController.this).write(data, 0, length);
                        }

                        Listener l = listener;
                        if (l != null) {
                            l.onDownloadProgress(MjxController.this, getDownloadName(MjxController.this), getDownloadType(MjxController.this), ConnectState.Data, (getDownloadOffset(MjxController.this) * 1.0f) / fileSize, fileSize);
                        }
                    }
                });
                return;
            }
            // A finish notice for a real file resets an open file writer; notices for the list
            // file or without a name change nothing.
            if (type.equals(RES_DOWNLOAD_FILE_FINISH)) {
                String finishedName = msg.has("filename") ? msg.getString("filename") : null;
                if (!TextUtils.isEmpty(finishedName)
                        && !finishedName.contains(FILE_LIST_NAME)
                        && fileWriter.isOpen()) {
                    fileWriter.reset();
                }
                return;
            }
            if (type.equals(RES_SYNC_TIME)) {
                cmdFlags &= (FLAG_ON ^ 0xFFFFFFFF);
                return;
            }
            // Reached by any reply that no branch above returned from, including those handled in
            // the first chain.
            Listener l = listener;
            if (l != null) {
                l.onUnknownReply(this, json);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parses a file list block: a 4-byte big-endian length followed by
     * comma-separated lines whose first field is the file name.
     */
    private int parseFileList(StreamBuffer buffer, byte[] data, int type) {
        // Needs more than the 4-byte prefix; returns -1 when there is nothing to read.
        if ((buffer == null) || (data == null) || (data.length <= 4)) {
            return -1;
        }
        // Bytes 0–3 form a big-endian length: 00 00 00 20 gives 32, so at least 36 bytes must be
        // buffered before the block is accepted; otherwise -2 is returned and the buffer is kept.
        int nodeLen = (((((data[0] & 0xFF) << 8) | (data[1] & 0xFF)) << 8) | (data[2] & 0xFF)) << 8 | (data[3] & 0xFF);
        if (nodeLen <= 0 || nodeLen > data.length - 4) {
            Logger.info(TAG, "文件节点 error:%d(0x%x)/%d", Integer.valueOf(nodeLen), Integer.valueOf(nodeLen), Integer.valueOf(data.length));
            return -2;
        }

        Logger.info(TAG, "文件节点:%d(0x%x)/%d", Integer.valueOf(nodeLen), Integer.valueOf(nodeLen), Integer.valueOf(data.length));
        // The block and its prefix are removed from the buffer before decoding, so a block that
        // fails to decode is dropped instead of retried.
        buffer.consume(nodeLen + 4);

        try {
            String[] lines = new String(data, 4, nodeLen).split("\n");
            if ((lines != null) && (lines.length > 0)) {
                ArrayList<String> names = new ArrayList<>();
                for (int ix = 0; ix < lines.length; ix++) {
                    String line = lines[ix];
                    if ((line != null) && (line.length() >= 1)) {
                        String[] parts = line.split(",");
                        if ((parts != null) && (parts.length > 0)) {
                            String name = parts[0];
                            // A name is kept only if it contains a dot and does not start with
                            // one: "NORM0014.MP4,0,0,0" yields NORM0014.MP4, while a line such as
                            // "THUMB,0,0,0" is logged and skipped.
                            if ((name == null) || !name.contains(".") || name.startsWith(".")) {
                                Logger.warn(TAG, " - 文件节点:[%2d/%2d] %s", Integer.valueOf(ix), Integer.valueOf(lines.length), name);
                            } else {
                                names.add(name);
                                Logger.info(TAG, " + 文件节点:[%2d/%2d] %s", Integer.valueOf(ix), Integer.valueOf(lines.length), name);
                            }
                        }
                    }
                }
                Listener l = listener;
                if (l != null) {
                    l.onFileList(this, names, type);
                }
            }
        } catch (Exception e) {
        }
        // Returns 0 for every block that passed the length check, even when decoding threw, so
        // callers treat it as consumed.
        return 0;
    }

    public static StreamBuffer getIndexBuffer(MjxController proto) {
        return proto.indexBuffer;
    }

    public static int parseFileListOf(MjxController proto, StreamBuffer buffer, byte[] data, int type) {
        return proto.parseFileList(buffer, data, type);
    }

    /**
     * Without a remembered download name nothing is sent and 0 is returned; otherwise the result
     * of sendCommand.
     */
    private int finishDownload() {
        if (TextUtils.isEmpty(downloadName)) {
            return 0;
        }
        return sendDownloadFinish(downloadName, downloadFileType);
    }

    public static int readCmdFlags(MjxController proto) {
        return proto.cmdFlags;
    }

    public static int getRetryCount(MjxController proto) {
        return proto.retryCount;
    }

    public static int setRetryCount(MjxController proto, int value) {
        proto.retryCount = value;
        return value;
    }

    /**
     * Returns the count from before the increment.
     */
    public static int incRetryCount(MjxController proto) {
        return proto.retryCount++;
    }

    public static TcpSocketClient getDownloadSocket() {
        return downloadSocket;
    }

    public static ConnectState getState(MjxController proto) {
        return proto.state;
    }

    public static String getLocalPath(MjxController proto) {
        return proto.localPath;
    }

    public static FileWriter getFileWriter(MjxController proto) {
        return proto.fileWriter;
    }

    public static boolean isDownloading(MjxController proto) {
        return proto.downloading;
    }

    public static boolean setDownloading(MjxController proto, boolean value) {
        proto.downloading = value;
        return value;
    }

    /**
     * Runs the same folding as sendStreamCheck and only logs the result and the command text it
     * would produce; nothing is sent.
     */
    public static void logStreamCheck(long val, long customerId) {
        long buff1 = val;
        long buff2 = customerId;
        long sum = 0L;

        Logger.debug(TAG, "lxMjxPro streamcheck 0 buff1: %d (0x%X)  buff2: %d (0x%X)", Long.valueOf(val), Long.valueOf(val), Long.valueOf(customerId), Long.valueOf(customerId));

        // Fold each value down to one byte, summing every intermediate result
        for (
                long high = buff1 >> 8;
                high != 0L;
                high = buff1 >> 8
        ) {
            long low = buff1 & 0xFFL;
            buff1 = low + high;
            sum += buff1;
        }
        for (
                long high = buff2 >> 8;
                high != 0L;
                high = buff2 >> 8
        ) {
            long low = buff2 & 0xFFL;
            buff2 = low + high;
            sum += buff2;
        }

        Logger.debug(TAG, "lxMjxPro streamcheck 0 val: %d (0x%X)       customer_id: %d (0x%X)", Long.valueOf(sum), Long.valueOf(sum), Long.valueOf(customerId), Long.valueOf(customerId));
        Logger.debug(TAG, "{\"type\":\"streamcheck\",\"val\":\"%d\",\"customer_id\":\"12%X\"}", Long.valueOf(sum), Long.valueOf(customerId));
    }
    public static int getDownloadOffset(MjxController proto) {
        return proto.downloadOffset;
    }

    public static int setDownloadOffset(MjxController proto, int value) {
        proto.downloadOffset = value;
        return value;
    }
    public static String getDownloadName(MjxController proto) {
        return proto.downloadName;
    }
    public static int getDownloadType(MjxController proto) {
        return proto.downloadFileType;
    }

    /**
     * Prefixes a fixed text list with a 4-byte length, appends both to indexBuffer and runs
     * parseFileList on it; type 1 selects the video list and any other value becomes 0 with the
     * photo list.
     */
    private void simulateFileList(int type) {
        byte[] header = {0x00, 0x00, 0x01, (byte) 0xC0};
        String text = null;

        if (type == 1) {
            header = new byte[]{0x00, 0x00, 0x00, 0x58};
            text = "THUMB,0,0,0\n"
                    + "NORM0014.MP4,0,0,0\n"
                    + "NORM0015.MP4,0,0,0\n"
                    + "NORM0016.MP4,0,0,0\n"
                    + "NORM0017.MP4,0,0,0\n";
        } else {
            type = 0;
            text = "THUMB,0,0,0\n"
                    + "20210912-011337.jpg,0,0,0\n"
                    + "20210912-011340.jpg,0,0,0\n"
                    + "20210912-011357.jpg,0,0,0\n"
                    + "20210912-011358.jpg,0,0,0\n"
                    + "20210912-011359.jpg,0,0,0\n"
                    + "20210912-011401.jpg,0,0,0\n"
                    + "20210912-011402.jpg,0,0,0\n"
                    + "20210912-011403.jpg,0,0,0\n"
                    + "20210912-011404.jpg,0,0,0\n"
                    + "20210912-011408.jpg,0,0,0\n"
                    + "20210912-011409.jpg,0,0,0\n"
                    + "20210912-011410.jpg,0,0,0\n"
                    + "20210912-011411.jpg,0,0,0\n"
                    + "20210912-011413.jpg,0,0,0\n"
                    + "20210912-011414.jpg,0,0,0\n"
                    + "20210912-011419.jpg,0,0,0\n"
                    + "SNAP_0912.jpg,0,0,0\n";
        }

        String log = "connect: " + text.length() + "  " + text;
        indexBuffer.append(header);
        indexBuffer.append(text.getBytes());
        byte[] all = indexBuffer.toBytes();
        log = "connect: ret:" + parseFileList(indexBuffer, all, type);
    }

    public static int finishPendingDownload(MjxController proto) {
        return proto.finishDownload();
    }

    /**
     * Always returns 0; whether the command socket really connected is reported later through
     * onStateChanged and setState.
     */
    public int connect() {
        pictureSocket.TAG = "Mjx图片列表";
        cmdSocket.TAG = "Mjx命令";
        downloadSocket.TAG = "Mjx下载";
        rtspName = null;
        udpClient.startListening(CAMERA_TCP_PORT, this);
        cmdSocket.connect(CAMERA_IP, CAMERA_HTTP_PORT, 500, this);
        startPolling();
        return 0;
    }

    public int deleteFile(String fileName, int fileType) {
        String json = String.format(Locale.ENGLISH,
                "{\"type\":\"deletefile\",\"filename\":\"%s\",\"filetype\":%d}",
                fileName, fileType
        );
        return sendCommand(json);
    }

    /**
     * Polling stops first so no resend races the teardown. The download-finish command has to go
     * out before the command socket is stopped, because it is sent on that socket.
     */
    public void disconnect() {
        rtspName = null;
        stopPolling();
        udpClient.stop();
        stopSockets();
        if (isConnected()) {
            finishDownload();
        }
        TcpSocketClient socket = cmdSocket;
        socket.stop();
        String log = "lxMjxSdk disConnect: " + socket.isConnected();
    }

    /**
     * Returns -1 for bad arguments, -2 when not connected, -3 while another download socket is
     * open and -4 while a file is still open; otherwise the result of sendCommand. The stored
     * fields are read later by the download callbacks.
     */
    public int downloadFile(String name, int fileType, int offset, String localPath) {
        if ((name == null) || (offset < 0) || (localPath == null) || ((fileType != FILE_TYPE_NONE)
                && (fileType != FILE_TYPE_PHOTO)
                && (fileType != FILE_TYPE_VIDEO)
                && (fileType != FILE_TYPE_THUMB))) {
            return -1;
        }

        if (!isConnected()) {
            return -2;
        }
        if (downloadSocket.isConnected()) {
            return -3;
        }
        if (fileWriter.isOpen()) {
            return -4;
        }
        downloadName = name;
        downloadFileType = fileType;
        downloadPos = offset;
        this.localPath = localPath;
        String json = String.format(Locale.ENGLISH,
                "{\"type\":\"downloadfile\",\"filename\":\"%s\",\"pos\":%d,\"filetype\":%d}",
                name, offset, fileType
        );
        return sendCommand(json);
    }

    public int sendDownloadFinish(String fileName, int fileType) {
        String json = String.format(Locale.ENGLISH,
                "{\"type\":\"downloadfilefinish\",\"filename\":\"%s\",\"filetype\":%d}",
                fileName, fileType
        );
        return sendCommand(json);
    }

    /**
     * The list transfer is closed with the list file name and file type 7.
     */
    public int requestFileListFinish() {
        return sendDownloadFinish(FILE_LIST_NAME, 7);
    }

    /**
     * One's-complement sum of every byte except index 10, where the checksum itself is stored, so
     * whatever that byte holds does not affect the result.
     */
    public byte checksum(byte[] data) {
        if ((data == null) || (data.length <= 0)) {
            return 0;
        }
        int sum = 0;
        for (int ix = 0; ix < data.length; ix++) {
            if (ix != 10) {
                sum += (data[ix] & 0xFF);
            }
        }
        // Folds the carries back in. Example: a sum of 0x1234 becomes 0x34 + 0x12 = 0x46, and its
        // complement gives 0xB9.
        while ((sum >> 8) != 0) {
            sum = (sum & 0xFF) + (sum >> 8);
        }
        return (byte) (sum ^ -1);
    }

    public int getCmdFlags() {
        return cmdFlags;
    }

    public int getVersionInfo() {
        versionReceived = false;
        return sendCommand("{\"type\":\"getversioninfo\"}");
    }

    public int getDeviceParameter() {
        ptzState = -1;
        fwVersion = null;
        return sendCommand("{\"type\":\"getdeviceparameter\"}");
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public int getIndexFile(long value) {
        String json = String.format(Locale.ENGLISH,
                "{\"type\":\"getindexfile\",\"list\":%d}",
                value
        );
        return sendCommand(json);
    }

    public int getMediaAttr() {
        mediaAttr.initialized = false;
        return sendCommand("{\"type\":\"getmediaattr\"}");
    }

    public MjxController.MediaAttr copyMediaAttr() {
        return new MediaAttr(this.mediaAttr);
    }

    public int getSdSpace() {
        return sendCommand("{\"type\":\"getsdspace\"}");
    }

    public String getRtspName() {
        return rtspName;
    }

    public int getVideoList() {
        return sendCommand("{\"type\":\"getvideolist\"}");
    }

    public int getVideoStatus() {
        return sendCommand("{\"type\":\"getvideostatus\"}");
    }

    public boolean hasVersionInfo() {
        return versionReceived;
    }

    public boolean isPtzAvailable() {
        // True when the firmware is new and ptz was not reported, or whenever ptz was reported as
        // 1.
        return (isNewFirmware() && (ptzState == -1)) || (ptzState == 1);
    }

    public boolean hasNoStream() {
        return TextUtils.isEmpty(rtspName);
    }

    @Override
    public void onStateChanged(TcpSocketClient cli, int state) {
        // The same object handles the command socket only; the picture and download sockets use
        // their own anonymous callbacks.
        if (cli != cmdSocket) {
            return;
        }

        // Socket states -1, 0 and 1 map to Error, Stop and Cnted; any other value is ignored and
        // leaves the state unchanged.
        ConnectState cs = null;
        if (state == -1) {
            cs = ConnectState.Error;
        } else if (state == 0) {
            cs = ConnectState.Stop;
        } else if (state == 1) {
            cs = ConnectState.Cnted;
        }

        if (cs != null) {
            setState(cs);
        }
    }

    @Override
    public void onDataReceived(TcpSocketClient client, byte[] data, int length) {
        if (client != cmdSocket) {
            return;
        }

        try {
            // A length-prefixed file-list block is tried first; when one is consumed, the snapshot
            // is taken again so the JSON scan sees only the remaining bytes.
            recordBuffer.write(data, length);
            byte[] buffer = recordBuffer.toBytes();
            int decoded = parseFileList(recordBuffer, buffer, 1);
            Logger.info(TAG, "onDcFileItemAry recveData:%-4d ret:%d", Integer.valueOf(buffer != null ? buffer.length : 0), Integer.valueOf(decoded));
            if (decoded == 0) {
                buffer = recordBuffer.toBytes();
            }
            // The returned value is an index, so consumed + 1 bytes are removed. A result of 0 or
            // -1 removes nothing, which keeps partial objects for the next read.
            int consumed = parseJsonBlocks(buffer, buffer != null ? buffer.length : 0);
            if (consumed > 0) {
                recordBuffer.consume(consumed + 1);
            }

            Logger.info(TAG, "sublen:%-8d recveData:%d", Integer.valueOf(consumed), Integer.valueOf(buffer != null ? buffer.length : 0));
        } catch (Exception e) {
        }
    }

    @Override
    public void onDataReceived(UdpClient socket, byte[] packet, int length) {
        // Drops missing or short packets, packets from another socket, and every packet while no
        // stream name is known.
        if ((packet == null) || (length <= 0) || (packet.length < length)) {
            return;
        }
        if ((socket != udpClient) || (length < 12) || hasNoStream()) {
            return;
        }

        // Header layout: bytes 0–3 marker and 4–5 total length, both little-endian; byte 7 frame
        // index; bytes 8–9 command id; byte 10 checksum; payload from byte 12.
        int magic = (packet[0] & 0xFF)
                | ((packet[1] & 0xFF) << 8)
                | ((packet[2] & 0xFF) << 16)
                | ((packet[3] & 0xFF) << 24);
        int packetLen = (packet[4] & 0xFF) | ((packet[5] & 0xFF) << 8);
        // The declared length may be shorter than the datagram, but never longer.
        if ((magic != MAGIC_HEADER) || (packetLen > length)) {
            return;
        }
        // The checksum covers all received bytes, not just the declared length.
        if (!verifyChecksum(packet, length)) {
            LxUtil.formatBytes("lxMjxPro Mjx飞控回调 校验失败", true, packet, length);
            return;
        }

        int frameIndex = packet[7] & 0xFF;
        int cmdId = (packet[8] & 0xFF) | ((packet[9] & 0xFF) << 8);

        if (cmdId == TYPE_FRAME) {
            // Repeats of the previous frame index are dropped. Example: a packet declaring 112
            // bytes delivers a 100-byte payload.
            if ((lastFrameType != frameIndex) && (packetLen >= 12)) {
                byte[] payload = new byte[packetLen - 12];
                System.arraycopy(packet, 12, payload, 0, payload.length);
                Listener l = listener;
                if (l != null) {
                    l.onStreamData(this, payload, payload.length);
                }
            }
            // Updated even for dropped repeats, so only a change of index lets data through.
            lastFrameType = frameIndex;
            return;
        }

        if (cmdId == TYPE_RECORD_STATUS) {
            // Record and photo status packets are passed on only when they carry at least one
            // payload byte.
            int payloadLen = packetLen - 12;
            if (payloadLen > 0) {
                byte[] payload = new byte[payloadLen];
                System.arraycopy(packet, 12, payload, 0, payload.length);
                LxUtil.formatBytes("MJX 录像状态回调", true, payload, payload.length);
                Listener l = listener;
                if (l != null) {
                    l.onRecordStatus(this, payload);
                }
            }
            return;
        }

        if (cmdId == TYPE_PHOTO_STATUS) {
            int payloadLen = packetLen - 12;
            if (payloadLen > 0) {
                byte[] payload = new byte[payloadLen];
                System.arraycopy(packet, 12, payload, 0, payload.length);
                LxUtil.formatBytes("MJX 拍照状态回调", true, payload, payload.length);
                Listener l = listener;
                if (l != null) {
                    l.onPhotoStatus(this, payload);
                }
            }
        }
    }

    /**
     * Null while no stream name is known; otherwise the base URL plus the name from the last
     * stream-video reply.
     */
    public String getRtspUrl() {
        return TextUtils.isEmpty(rtspName) ? null : (RTSP_BASE + rtspName);
    }

    public int setRecordStatus(boolean status) {
        String json = String.format(Locale.ENGLISH,
                "{\"type\":\"setrecordstatus\",\"status\":%d}",
                status ? 1 : 0
        );
        return sendCommand(json);
    }

    public int sendControlPacket(byte[] payload, int payloadLen) {
        if ((payload == null) || (payloadLen <= 0) || (payload.length < payloadLen)) {
            return -1;
        }

        // Example: a 20-byte payload gives a 32-byte packet with length bytes 0x20, 0x00; bytes
        // 0–3 write MAGIC_HEADER little-endian, and bytes 8–9 give id 0xE0.
        byte[] packet = new byte[payloadLen + 12];
        packet[0] = 0x5B;
        packet[1] = 0x52;
        packet[2] = 0x74;
        packet[3] = 0x3E;
        packet[4] = (byte) (packet.length & 0xFF);
        packet[5] = (byte) ((packet.length >> 8) & 0xFF);
        packet[6] = 0x01;
        packet[7] = seqNum;
        seqNum = (byte) (seqNum + 1);
        packet[8] = (byte) 0xE0;
        packet[9] = 0x00;
        packet[10] = 0x00;
        packet[11] = 0x00;
        System.arraycopy(payload, 0, packet, 12, payloadLen);
        // Byte 10 is set last, after the whole packet is built, because checksum reads every other
        // byte.
        packet[10] = checksum(packet);
        // Returns the packet length when udpClient.sendTo succeeds and -1 when it fails.
        return udpClient.sendTo(CAMERA_IP, CAMERA_UDP_PORT, packet) ? packet.length : -1;
    }

    public int setFlip(boolean enabled) {
        String json = String.format(Locale.ENGLISH,
                "{\"type\":\"setflip\",\"status\":%d}",
                enabled ? 1 : 0
        );
        return sendCommand(json);
    }

    public int setMediaAttr(MjxController.MediaAttr value) {
        if (value == null) {
            return -1;
        }
        if (!value.initialized) {
            return -2;
        }
        String json = value.toJson();
        int ret = sendCommand(json);
        // sendCommand returns the command length on success, so a positive result means the
        // command went out.
        if (ret > 0) {
            pendingMediaAttr = value;
        }
        return ret;
    }

    public int setMirror(boolean enabled) {
        String json = String.format(Locale.ENGLISH,
                "{\"type\":\"setmirror\",\"status\":%d}",
                enabled ? 1 : 0
        );
        return sendCommand(json);
    }

    public int setSdFormat() {
        return sendCommand("{\"type\":\"setsdformat\"}");
    }

    /**
     * Clears the stream name, so UDP frames are ignored until the reply sets it again; a zero mask
     * leaves out the mask field.
     */
    public int streamVideo(int mask) {
        rtspName = null;
        if (mask == 0) {
            return sendCommand(String.format(Locale.ENGLISH,
                    "{\"type\":\"streamvideo\",\"live\":%d,\"filename\":\"%s\",\"filetype\":%d}",
                    mask, "", -1
            ));
        }
        return sendCommand(String.format(Locale.ENGLISH,
                "{\"type\":\"streamvideo\",\"live\":%d,\"mask\":\"j7Wl6WI\",\"filename\":\"%s\",\"filetype\":%d}",
                mask, "", -1
        ));
    }

    /**
     * Leaves the command socket open; only the two data sockets are stopped, each one only if it
     * is connected.
     */
    public int stopSockets() {
        if ((downloadSocket != null) && downloadSocket.isConnected()) {
            downloadSocket.stop();
        }
        if ((pictureSocket != null) && pictureSocket.isConnected()) {
            pictureSocket.stop();
        }
        return 0;
    }

    /**
     * Returns -1 when no stream name is known; otherwise clears it, which makes UDP handling drop
     * packets until a new stream reply arrives.
     */
    public int sendFontFile() {
        if (rtspName == null) {
            return -1;
        }
        rtspName = null;
        return sendCommand(String.format(Locale.ENGLISH,
                "{\"type\":\"sendfontfile\",\"filename\":\"%s\"}",
                ""
        ));
    }

    /**
     * Each value is folded toward one byte by adding its high part to its low byte, and every
     * intermediate result is added to sum. Example: 0x12345 gives 0x168, then 0x69, so sum is
     * 0x1D1. The customer id is sent as "12" followed by its hex digits, so 0xAB becomes "12AB".
     */
    public int sendStreamCheck(long val, long customerId) {
        long buff1 = val;
        long buff2 = customerId;
        long sum = 0L;

        Logger.info(TAG, "lxMjxPro streamcheck0 buff1: %d (0x%X)  buff2: %d (0x%X)",
                Long.valueOf(val), Long.valueOf(val),
                Long.valueOf(customerId), Long.valueOf(customerId));

        // Fold each value down to one byte, summing every intermediate result
        for (
                long high = buff1 >> 8;
                high != 0L;
                high = buff1 >> 8
        ) {
            long low = buff1 & 0xFFL;
            buff1 = low + high;
            sum += buff1;
        }
        for (
                long high = buff2 >> 8;
                high != 0L;
                high = buff2 >> 8
        ) {
            long low = buff2 & 0xFFL;
            buff2 = low + high;
            sum += buff2;
        }
        Logger.info(TAG, "lxMjxPro streamcheck1 val: %d (0x%X)       customer_id: %d (0x%X)", Long.valueOf(sum), Long.valueOf(sum), Long.valueOf(customerId), Long.valueOf(customerId));
        return sendCommand(String.format(Locale.ENGLISH,
                "{\"type\":\"streamcheck\",\"val\":\"%d\",\"customer_id\":\"12%X\"}",
                Long.valueOf(sum), Long.valueOf(customerId)
        ));
    }

    public void applyMediaAttr(Backend.StatusSnapshot target) {
        mediaAttr.syncToStreamInfo(target);
    }

    /**
     * The code adds 1900 to the year and 1 to the month, following C struct tm fields. A
     * tz_minuteswest of -330 is sent as "GMT+05:30": a value of zero or less gives "+", and its
     * absolute value is split into hours and minutes.
     */
    public int syncTime() {
        lxEglView.lxTm now = lxEglView.getTm(false);
        int absOffset = Math.abs(now.tz_minuteswest);
        int year = now.tm_year + 1900;
        int month = now.tm_mon + 1;
        int day = now.tm_mday;
        int hour = now.tm_hour;
        int min = now.tm_min;
        int sec = now.tm_sec;
        int wday = now.tm_wday;

        String json = String.format(Locale.ENGLISH,
                "{\"type\":\"synctime\",\"year\":%d,\"month\":%d,\"day\":%d,"
                        + "\"hour\":%d,\"min\":%d,\"sec\":%d,\"timezone\":\"GMT%s%02d:%02d\"}",
                year, month, day,
                hour, min, sec,
                (now.tz_minuteswest <= 0) ? "+" : "-",
                absOffset / 60, absOffset % 60
        );
        return sendCommand(json);
    }

    public int takePicture() {
        return sendCommand("{\"type\":\"takepicture\"}");
    }

    /**
     * Returns -1 for empty text, the text length when the socket send reports 0, and -2 otherwise.
     */
    public int sendCommand(String json) {
        if (TextUtils.isEmpty(json)) {
            return -1;
        }
        Logger.info(TAG, "发送命令[%d]: %s", json.length(), json);
        return cmdSocket.send(json.getBytes()) == 0 ? json.length() : -2;
    }

    public boolean isConnected() {
        // Requires both a live command socket and the Cnted state, so it is false again as soon as
        // setState records any other state.
        return cmdSocket.isConnected() && (state == ConnectState.Cnted);
    }

    public boolean isNewFirmware() {
        return versionReceived && (firmware == FLAG_ON);
    }

    /**
     * True once all queries have replied or the six resend rounds are used up.
     */
    public boolean isCmdIdle() {
        return (cmdFlags == 0) || (retryCount > 5);
    }

    public boolean isModelSupported() {
        return versionReceived && modelSupported;
    }

    public boolean isStreamPaused() {
        return false;
    }

    /**
     * Returns false for missing data or a length beyond the array.
     */
    public boolean verifyChecksum(byte[] data, int length) {
        if ((data == null) || (length <= 0) || (data.length < length)) {
            return false;
        }

        // If fewer than 11 bytes are checked, expected stays -1 and can never equal a masked byte,
        // so the result is false.
        int expected = -1;
        int sum = 0;

        for (int ix = 0; ix < length; ix++) {
            if (ix == 10) {
                expected = data[ix] & 0xFF;
            } else {
                sum += (data[ix] & 0xFF);
            }
        }

        while ((sum >> 8) != 0) {
            int carry = sum >> 8;
            int lowByte = sum & 0xFF;
            sum = lowByte + carry;
        }

        // Uses the same fold and complement as checksum, compared with the stored byte 10.
        return ((sum ^ -1) & 0xFF) == expected;
    }

}

/*
 * Builds and parses the byte frames exchanged with a drone. Outgoing stick frames come from
 * buildControlFrame, which reads trim, stick, mode and flag fields inherited from
 * RemoteController. parseResponse checks an incoming frame's head, tail and XOR checksum, then
 * decodes it into the shared state object and notifies listener. Two checksum schemes are used: an
 * XOR over the inner bytes of 0x88…0x55 frames, and a wrapping byte sum written at index 3 of the
 * 0xAA command frames. isWithinTimeout depends on lastReceiveTime, which only status parsing
 * updates.
 */
package unnamed;

import android.graphics.Color;

import java.util.Locale;

public class DroneController extends RemoteController {
    private static final String CTRL_TAG = "lxMjxCtrlPro";
    // 协议帧头
    private static final byte FRAME_HEAD = (byte) 0x88;
    // 协议帧尾
    private static final byte FRAME_TAIL = (byte) 0x55;
    /**
     * Byte 1 of outgoing control frames; incoming frames must also carry 0x00 there to be decoded.
     */
    private static final byte CMD_STATUS = (byte) 0x00;

    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5;
    public static final int STATE_6 = 6;
    public static final int STATE_7 = 7;
    public static final int STATE_8 = 8;
    public static final int STATE_9 = 9;
    /**
     * Called synchronously from parseStatusFrame with the shared state instance, which the next
     * frame overwrites in place; a listener that needs a snapshot should copy it with copyFrom.
     */
    public StateListener listener = null;

    /**
     * Decoded contents of a status frame: flyState and battery are read as unsigned bytes (0–255),
     * and speed is 0–3.
     */
    public static class FlyState {
        public int flyState = 0;        // 飞行状态
        public int battery = 0;         // 电池电量
        public int speed = 0;           // 速度档位
        public boolean rcControl = false;  // 遥控状态
        public boolean headless = false;   // 无头模式
        public boolean photo = false;      // 拍照状态
        public boolean video = false;      // 录像状态
        public boolean onLight = false;    // 灯光状态

        public FlyState() {
        }

        /**
         * 判断是否为自动模式
         */
        public boolean isAutoMode() {
            return !rcControl;
        }

        /**
         * 判断飞行状态是否为 0~3
         */
        public boolean isFlying() {
            return flyState == 0 || flyState == 1 || flyState == 2 || flyState == 3;
        }

        /**
         * 判断是否可以起飞
         */
        public boolean isTakeoffReady() {
            return flyState == 0 || flyState == 1 || flyState == 2;
        }

        /**
         * 判断是否在空中模式
         */
        public boolean isInAirMode() {
            // flyState codes 4 through 9; isAirborne adds code 3 to these.
            return flyState == 4 || flyState == 5 || flyState == 6
                    || flyState == 7 || flyState == 8 || flyState == 9;
        }

        /**
         * 判断是否处于悬停状态
         */
        public boolean isHovering() {
            return flyState == 0 || flyState == 1 || flyState == 2 || flyState == 3;
        }

        /**
         * 判断是否已起飞
         */
        public boolean isAirborne() {
            return flyState == 3 || isInAirMode();
        }

        /**
         * 判断电池是否电量低（<25%）
         */
        public boolean isBatteryLow() {
            return battery < 25;
        }

        /**
         * 获取电池颜色
         */
        public int getBatteryColor() {
            // Thresholds: 21 and above is green, 6–20 is yellow, 5 and below is red; for example,
            // 20 gives yellow.
            if (battery > 20) return Color.GREEN;
            if (battery > 5) return Color.YELLOW;
            return Color.RED;
        }

        /**
         * Copies every field, so the caller holds a snapshot that later frames do not change.
         */
        public void copyFrom(FlyState other) {
            this.flyState = other.flyState;
            this.battery = other.battery;
            this.speed = other.speed;
            this.rcControl = other.rcControl;
            this.headless = other.headless;
            this.photo = other.photo;
            this.video = other.video;
            this.onLight = other.onLight;
        }

        @Override
        public String toString() {
            // Booleans print as 1/0, and Locale.ENGLISH keeps the digits the same on any device
            // locale.
            return String.format(Locale.ENGLISH, "FlyState:%-3d Battery:%-3d Speed:%d, " +
                            "bRcCtrl:%d, bHeadless:%d, bPhoto:%d, bVideo:%d, bOnLight:%d ",
                    flyState, battery, speed, rcControl ? 1 : 0, headless ? 1 : 0,
                    photo ? 1 : 0, video ? 1 : 0, onLight ? 1 : 0);
        }
    }

    public interface StateListener {
        void onStateChanged(DroneController controller, FlyState state);
    }

    // 飞行状态
    public final FlyState state = new FlyState();
    // 上次收到数据的时间戳
    private long lastReceiveTime = 0;

    // 构造函数
    public DroneController(float aileron, float elevator, float throttle, int rudder) {
        super(aileron, elevator, throttle, rudder);
    }

    // 累加校验：除 data[0] 与 data[3] 外各字节之和写入 data[3]
    public static void fillChecksum(byte[] data) {
        // A null array or one shorter than 4 is returned unchanged, because index 3 must exist.
        if (data == null) return;
        if (data.length < 4) return;
        // Cleared first so the old index-3 value does not enter the sum. Byte addition then wraps
        // modulo 256; for example, AA 18 05 00 01 gives 0x18+0x05+0x01 = 0x1E.
        data[3] = 0;
        for (int i = 0; i < data.length; i++) {
            if (i != 0 && i != 3) {
                data[3] += data[i];
            }
        }
    }

    /**
     * 验证帧格式
     */
    private boolean isValidFrame(byte[] data) {
        // Needs at least 7 bytes: head 0x88 at index 0, tail 0x55 last, and at index length-2 the
        // XOR of indexes 1 through length-3. For a 7-byte status frame, indexes 1–4 are checked
        // against index 5.
        if (data == null || data.length < 7) return false;
        if (data[0] != FRAME_HEAD) return false;
        if (data[data.length - 1] != FRAME_TAIL) return false;
        byte checksum = xorChecksum(data, 1, data.length - 3);
        return checksum == data[data.length - 2];
    }

    /**
     * 解析状态帧 (88 00)
     * 帧格式: 88 00 [FLY] [BAT] [FLAGS] CHK 55
     * IDX:    0  1   2     3     4      5   6
     */
    private void parseStatusFrame(byte[] data) {
        if (data == null || data.length < 7) return;
        if (data[1] != 0x00) return;
        // Read by isWithinTimeout; it is set only here, so only accepted status frames count as
        // received data.
        lastReceiveTime = System.currentTimeMillis();

        int idx = 2;
        // & 0xFF reads the byte unsigned, so 0xC8 gives 200 instead of -56.
        state.flyState = data[idx++] & 0xFF;
        state.battery = data[idx++] & 0xFF;
        // Index 4 is a flag byte: bits 0–1 are speed, 0x04 is rcControl, 0x10 headless, 0x20
        // photo, 0x40 video and 0x80 onLight; bit 0x08 is not read. For example, 0x96 gives speed
        // 2 with rcControl, headless and onLight set.
        state.speed = data[idx] & 0x03;
        state.rcControl = (data[idx] & 0x04) == 0x04;
        state.headless = (data[idx] & 0x10) == 0x10;
        state.photo = (data[idx] & 0x20) == 0x20;
        state.video = (data[idx] & 0x40) == 0x40;
        state.onLight = (data[idx] & 0x80) == 0x80;
        if (listener != null) {
            listener.onStateChanged(this, state);
        }
        String log = "onDcFlyCbkData: " + state.toString();
    }

    @Override
    public byte[] buildControlFrame() {
        // Each channel byte comes from toChannelByte, applied to a trim and to a stick value that
        // scaleStick stretches threefold around 0.5.
        int mode = getControlMode();

        byte dA = toChannelByte(aileronTrim, scaleStick(this.aileronStick, 3), mode, true);
        byte dE = toChannelByte(this.elevatorTrim, scaleStick(this.elevatorStick, 3), mode, true);
        byte dT = toChannelByte(this.throttleTrim, scaleStick(this.throttleStick, 3), mode, true);
        byte dR = toChannelByte(this.rudderTrim, scaleStick(this.rudderStick, 3), mode, true);

        // 按 stickOverride 强制覆盖某一通道的值
        switch (stickOverride) {
            // A stickOverride value other than -2, -1, 1 or 2 leaves all four channels as
            // computed.
            case -2:    dR = 0x00;                break;
            case -1:    dT = 0x00;                break;
            case 1:     dA = (byte) 0xff;         break;
            case 2:     dE = (byte) 0xff;         break;
        }

        // Layout is 88 00 A E T R mode keys ext XOR 55, 11 bytes in all, which also matches the
        // XOR rule in isValidFrame (indexes 1–8 checked against index 9).
        byte[] frame = new byte[11];

        frame[0] = FRAME_HEAD;                 // 88
        frame[1] = CMD_STATUS;                 // 00
        frame[2] = (byte) dA;                  // Aileron
        frame[3] = (byte) dE;                  // Elevator
        frame[4] = (byte) dT;                  // Throttle
        frame[5] = (byte) dR;                  // Rudder
        // Four 2-bit mode fields packed from high to low, each masked to 0–3; for example,
        // modeHigh 1, modeMidHigh 0, modeMidLow 2 and modeLow 3 give 0x40|0x08|0x03 = 0x4B.
        frame[6] = (byte) (
                (modeHigh & 0x03) << 6 |
                        (modeMidHigh & 0x03) << 4 |
                        (modeMidLow & 0x03) << 2 |
                        (modeLow & 0x03)
        );
        frame[7] = (byte) (
                (keyFlag01 ? 0x01 : 0) |
                        (keyFlag02 ? 0x02 : 0) |
                        (keyFlag04 ? 0x04 : 0) |
                        (keyFlag08 ? 0x08 : 0) |
                        (keyFlag10 ? 0x10 : 0) |
                        (keyFlag20 ? 0x20 : 0) |
                        (keyFlag40 ? 0x40 : 0) |
                        (keyFlag80 ? 0x80 : 0)
        );
        // Only the low four bits carry ext flags; the high four are always 0.
        frame[8] = (byte) (
                (extFlag01     ? 0x01 : 0) |
                        (extFlag02     ? 0x02 : 0) |
                        (extFlag04     ? 0x04 : 0) |
                        (extFlag08     ? 0x08 : 0)
        );
        // XOR of indexes 1 to 8 inclusive, covering every byte between the head and the checksum.
        frame[9] = xorChecksum(frame, 1, 8);   // XOR
        frame[10] = FRAME_TAIL;                // 55
        return frame;
    }

    @Override
    public int parseResponse(byte[] aOutputBuf) {
        // 1. 验证帧格式
        if (!isValidFrame(aOutputBuf)) {
            return -1;  // 帧格式错误
        }
        // Only frames that pass the head, tail and XOR checks get here. 0x00 is the only function
        // code decoded: a bad frame returns -1, any other code returns -2, and a decoded status
        // returns 0.
        byte funcCode = aOutputBuf[1];
        if (funcCode != 0x00) {
            return -2;  // 功能码错误
        }
        parseStatusFrame(aOutputBuf);
        return 0;
    }

    /**
     * XOR校验和计算
     */
    public byte xorChecksum(byte[] data, int start, int end) {
        // Both bounds are inclusive. Invalid bounds or a null or empty array return 0, which
        // cannot be told apart from a real XOR result of 0.
        if (data == null || data.length <= 0
                || start < 0 || start >= data.length
                || end < start || end >= data.length) {
            return 0;
        }

        byte checksum = 0;
        for (int i = start; i <= end; i++) {
            checksum ^= data[i];
        }
        return checksum;
    }

    public byte[] buildPhotoCmd() {

        // A 5-byte 0xAA frame whose index 3 is filled by fillChecksum: 0x18+0x05+0x01 = 0x1E.
        byte[] data = {
                (byte)0xAA,
                (byte)0x18,
                (byte)0x05,
                (byte)0x00,
                (byte)0x01
        };
        fillChecksum(data);
        return data;
    }


    public byte[] buildRecordCmd(boolean isStart) {
        // Only the last byte differs between start and stop, so the index-3 sum is 0x1F for start
        // and 0x1E for stop.
        byte[] data = {
                (byte)0xAA,
                (byte)0x19,
                (byte)0x05,
                (byte)0x00,
                (byte)(isStart ? 0x01 : 0x00)
        };
        fillChecksum(data);
        return data;
    }


    public byte[] buildFlightCmd(int rudder, int throttle, int r,
                                 boolean bOnelight, boolean bOnekey, boolean bReturn, boolean bHeadless) {

        // Payload: 0x88, 0x00, rudder, throttle, flags, XOR of indexes 1–4, 0x55. Only the low 2
        // bits of r are kept, so 5 becomes 1. It goes out wrapped in a frame of type 0x80.
        byte[] payload = new byte[7];

        // 帧头 + 控制字节
        payload[0] = (byte) 0x88;
        payload[1] = (byte) 0x00;

        // & 0xFF keeps only the low byte, so 300 is sent as 0x2C.
        payload[2] = (byte) (rudder & 0xFF);

        payload[3] = (byte) (throttle & 0xFF);

        // r（低2位）及各标志位
        payload[4] = (byte)(
                (r & 0x03)
                | (bHeadless ? 0x04 : 0x00)
                | (bOnelight ? 0x10 : 0x00)
                | (bOnekey   ? 0x20 : 0x00)
                | (bReturn   ? 0x40 : 0x00)
        );

        // 异或校验：payload[1]~payload[4]
        payload[5] = (byte)xorChecksum(payload, 1, 4);

        // 帧尾
        payload[6] = (byte) 0x55;


        // Outer 0xAA frame: head, type 0x80, total length 11, sum checksum, then the 7 payload
        // bytes at indexes 4–10.
        byte[] frame = new byte[11];

        // This local constant shadows the class's FRAME_HEAD (0x88) inside this method only.
        byte FRAME_HEAD = (byte)0xAA;

        frame[0] = FRAME_HEAD;                // 帧头
        frame[1] = (byte)(0x80);        // 数据类型
        frame[2] = (byte)frame.length;        // 数据包长度
        frame[3] = 0x00;                      // 校验位（第二次赋值）

        // 拷贝 payload 到 frame[4..10]
        System.arraycopy(payload, 0, frame, 4, payload.length);
        // Same wrapping sum as fillChecksum, taken over indexes 1, 2 and 4–10, so the inner XOR
        // byte and the 0x88/0x55 markers also enter the sum.
        for (int i = 0; i < frame.length; i++) {
            if (i != 0 && i != 3) {
                frame[3] += frame[i];
            }
        }
        LxUtil.formatBytes("测试回调数据", true, frame, frame.length);
        return frame;
    }

    public byte[] buildModeCmd(int mode) {
        byte[] frame = new byte[5];
        frame[0] = (byte) 0xAA;                // 帧头
        // Mode 2 selects type 0x18 and every other mode 0x19; mode 0 writes 0x00 at index 4 and
        // every other mode 0x01.
        frame[1] = (byte) (mode == 2 ? 0x18 : 0x19);
        frame[2] = (byte) frame.length;
        frame[3] = 0x00;
        frame[4] = (byte) (mode == 0 ? 0x00 : 0x01);
        // Resulting sums: mode 0 gives 0x19+0x05+0x00 = 0x1E, mode 1 gives 0x1F, and mode 2 gives
        // 0x18+0x05+0x01 = 0x1E.
        for (int i = 0; i < frame.length; i++) {
            if (i != 0 && i != 3) {
                frame[3] += frame[i];
            }
        }
        LxUtil.formatBytes("测试回调数据", true, frame, frame.length);
        return frame;
    }

    /**
     * 判断距上次收到数据是否在超时时间内
     */
    public boolean isWithinTimeout(long timeoutMs) {
        // lastReceiveTime starts at 0, so before any status frame the elapsed value is the whole
        // current epoch time and the check fails for any realistic timeout.
        return System.currentTimeMillis() - lastReceiveTime < timeoutMs;
    }

    private float scaleStick(float value, float range) {
        // Stretches a value about 0.5 by range. With range 3, 0.6 gives 0.8 and 0.5 stays 0.5;
        // results can leave 0–1, since 1.0 gives 2.0.
        return 0.5f + (value - 0.5f) * range;
    }


    public void sendTestCommands() {
        // The flight and mode builders pass their frames to LxUtil.formatBytes themselves, and
        // those frames are not kept here; the photo and record frames are logged below.
        buildFlightCmd(1, 10, 0, false, true, false, false);
        buildFlightCmd(3, 25, 1, true, false, true, false);
        buildFlightCmd(4, 25, 1, true, false, true, false);
        buildFlightCmd(5, 90, 2, false, false, false, false);
        buildFlightCmd(1, 0, 2, false, false, false, false);
        buildFlightCmd(0, 60, 2, false, false, false, false);
        buildFlightCmd(0, 60, 2, false, false, false, true);
        buildFlightCmd(0, 60, 2, false, true, false, true);
        buildFlightCmd(0, 60, 2, false, false, true, true);

        buildModeCmd(0);
        buildModeCmd(1);
        buildModeCmd(2);
        byte[] photo = buildPhotoCmd();
        byte[] start = buildRecordCmd(true);
        byte[] stop  = buildRecordCmd(false);
        LxUtil.formatBytes("Dev拍照", true, photo, photo.length);
        LxUtil.formatBytes("Dev录像", true, start, start.length);
        LxUtil.formatBytes("Dev停止", true, stop, stop.length);
    }



}

/*
 * Builds command frames for the drone and decodes the frames it sends back. Both directions use
 * the same layout: the 0xaa header, a command byte, the total length, an 8-bit wrapping sum of the
 * other bytes, then a little-endian payload. Each builder fills a fixed-size array, stamps the
 * header and checksum, and for acknowledged commands stores a ResultCallback in that command's
 * slot. handleFrame validates an incoming frame and looks up its CommandType. It then parses
 * telemetry into the shared FlightStatus or PtzState and tells the StatusListener, or hands the
 * first payload byte to the stored callback. FlightStatus keeps timing state across frames, and
 * buildSetFence reads its extended flag, so the fence layout follows the most recently parsed
 * status frame.
 */
package unnamed;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.xdrone.app.R;

import java.util.Locale;

public class DroneCommandCodec {

  private static final PointF GPS_DEFAULT_A = new PointF(22.589312f, 113.961235f);
  private static final PointF GPS_DEFAULT_B = new PointF(23.440730f, 116.802240f);

  private static final boolean DEBUG = false;

  public static final byte FRAME_TYPE_1 = 0x01;
  public static final byte FRAME_TYPE_2 = 0x02;

  public static final String ruleKey = "lxMjxRule";

  public static final byte FLAG_NONE = 0;
  public static final byte FLAG_LOCK = 1;
  public static final byte FLAG_HIGH_SPEED = 2;
  public static final byte FLAG_STOP = 4;
  public static final byte FLAG_GPS_MODE = 8;
  public static final byte FLAG_LIGHT_ON = 16;
  public static final byte FLAG_PTZ_UP = 32;

  // 帧格式: [0]帧头 [1]命令 [2]长度 [3]校验和 [4..]数据
  private boolean isValidFrame(byte[] data) {
    // Accepts a frame only when four checks pass: it is at least 4 bytes, its length byte equals
    // the array length, it starts with FRAME_HEADER, and byte 3 equals the wrapping sum of every
    // other byte after the header. setChecksum produces the same sum when sending.
    if (data == null || data.length < 4) {
      return false;
    }
    // The length byte is compared as a signed byte, so only arrays of 4 to 127 bytes can pass this
    // check.
    byte len = data[3 - 1];
    if (data.length != len) {
      return false;
    }
    boolean ret = false;
    byte check = -1;
    byte sum = 0;
    StringBuilder sb = new StringBuilder();
    // One pass checks the header, takes the stored checksum at index 3 and adds all remaining
    // bytes, with byte addition wrapping modulo 256. Example: aa 1a 05 20 01 sums 0x1a + 0x05 +
    // 0x01 = 0x20 and passes.
    for (int i = 0; i < data.length; ++i) {
      sb.append(String.format(Locale.ENGLISH, "%02x ", data[i] & 0xff));
      if (i == 0) {
        if (FRAME_HEADER != data[i]) {
          return false;
        }
      } else if (i == 3) {
        check = data[i];
      } else {
        sum += data[i];
      }
    }
    // receiveTime is stamped for any frame with a good length and header, before the checksum
    // result is known.
    long now = System.currentTimeMillis();
    if (receiveTime == 0) {
      receiveTime = now;
    }
    receiveTime = now;
    if (check == sum) {
      ret = true;
    }
    return ret;
  }

  /**
   * Command byte values used in both directions; handleFrame maps a received byte back through
   * fromValue.
   */
  public enum CommandType {
    GPSInFo((byte) 0x01),
    SetFence((byte) 0x02),
    SetRadius((byte) 0x03),
    SetFollow((byte) 0x04),
    ExitFollow((byte) 0x05),
    SetCircle((byte) 0x06),
    ExitCircle((byte) 0x07),
    SetCruise((byte) 0x08),
    ExitCruise((byte) 0x09),
    UpCruise((byte) 0x10),
    SetTurnBack((byte) 0x16),
    ExitTurnBack((byte) 0x17),
    AppPhoto((byte) 0x18),
    AppRecord((byte) 0x19),
    WiFiChannel((byte) 0x1a),
    CtrlCmd((byte) 0x1c),
    SetCmd((byte) 0x1d),
    PtzCmd((byte) 0x1e),
    GpsOnOffCmd((byte) 0x20),
    RelayPtzCmd((byte) 0x2e),
    ;

    private byte Value;

    CommandType(byte b) {
      Value = b;
    }

    /**
     * Linear search over all constants; returns null for a byte with no constant, which
     * handleFrame reports as -2. Waypoint uploads send 0x10 plus a part number, so replies
     * carrying 0x11 to 0x15 find no constant.
     */
    public static CommandType fromValue(byte b) {
      for (CommandType type : CommandType.values()) {
        if (type.Value == b) {
          return type;
        }
      }
      return null;
    }

    public byte getValue() {
      return Value;
    }
  }

  /**
   * success compares the reply's first payload byte with the code expected for that command;
   * errcode is that byte unchanged.
   */
  public interface ResultCallback {
    void onResult(CommandType cType, boolean success, byte errcode);
  }

  /**
   * One slot per acknowledged command. Each build method overwrites its slot, so only the latest
   * caller for a command hears the next reply, and slots are not cleared once a reply is
   * delivered.
   */
  private ResultCallback fenceCallback = null;
  private ResultCallback radiusCallback = null;
  private ResultCallback followCallback = null;
  private ResultCallback exitFollowCallback = null;
  private ResultCallback circleCallback = null;
  private ResultCallback exitCircleCallback = null;
  private ResultCallback cruiseCallback = null;
  private ResultCallback exitCruiseCallback = null;
  private ResultCallback upCruiseCallback = null;
  private ResultCallback turnBackCallback = null;
  private ResultCallback exitTurnBackCallback = null;
  private ResultCallback cmdCallback = null;

  /**
   * Returns silently when no callback was registered. Example: a SetFollow reply with payload 2
   * reports success with errcode 2, while payload 1 reports failure with errcode 1.
   */
  private void notifyCallback(CommandType cType, ResultCallback cb, byte param2, byte successErrCode) {
    if (cb == null) {
      return;
    }
    cb.onResult(cType, successErrCode == param2, param2);
  }

  /**
   * First byte of every frame in both directions; isValidFrame rejects frames that start with
   * anything else.
   */
  public static final byte FRAME_HEADER = (byte) 0xaa;

  /**
   * Reads a little-endian 16-bit value from the start of the array, treating missing bytes as
   * zero; null gives 0. Example: {0x34, 0x12} gives 0x1234, and {0xff, 0xff} gives -1 because the
   * result is a signed short.
   */
  public static short readShort(byte[] data) {
    if (data == null) {
      return 0;
    }
    short value = 0;
    if (0 < data.length) {
      value |= data[0] & 0xff;
    }
    if (1 < data.length) {
      value |= (data[0 + 1] & 0xff) << 8;
    }
    return value;
  }

  /**
   * Little-endian 32-bit read from index 0. Arrays shorter than 4 bytes fill only the low bytes,
   * so {0x01} gives 1.
   */
  public static int readInt(byte[] data) {
    if (data == null) {
      return 0;
    }
    int value = 0;
    if (0 < data.length) {
      value |= data[0] & 0xff;
    }
    if (1 < data.length) {
      value |= (data[0 + 1] & 0xff) << 8;
    }
    if (2 < data.length) {
      value |= (data[0 + 2] & 0xff) << 16;
    }
    if (3 < data.length) {
      value |= (data[0 + 3] & 0xff) << 24;
    }
    return value;
  }

  /**
   * Same little-endian read as readShort but at an offset. A byte past the end counts as zero, so
   * a read at the last index yields only the low byte.
   */
  public static short getShort(@NonNull byte[] data, int start) {
    short value = 0;
    if (start < data.length) {
      value |= data[start] & 0xff;
    }
    if (start + 1 < data.length) {
      value |= (data[start + 1] & 0xff) << 8;
    }
    return value;
  }

  /**
   * Little-endian int at an offset, used by FlightStatus for coordinates. Missing trailing bytes
   * read as zero, which changes the value without failing.
   */
  public static int getInt(@NonNull byte[] data, int start) {
    int value = 0;
    if (start < data.length) {
      value |= data[start] & 0xff;
    }
    if (start + 1 < data.length) {
      value |= (data[start + 1] & 0xff) << 8;
    }
    if (start + 2 < data.length) {
      value |= (data[start + 2] & 0xff) << 16;
    }
    if (start + 3 < data.length) {
      value |= (data[start + 3] & 0xff) << 24;
    }
    return value;
  }

  /**
   * Writes header, command and total length into bytes 0 to 2, leaving byte 3 for setChecksum. The
   * length is the array's own size, so the array must already have its final size.
   */
  private void writeHeader(byte[] data, byte type) {
    if (data == null || data.length < 3) {
      return;
    }
    data[0] = FRAME_HEADER;
    data[1] = type;
    data[2] = (byte) (data.length & 0xff);
  }

  /**
   * Must run after every payload byte is written, since any later change invalidates the sum.
   * Example: aa 1d 05 ?? 03 gets 0x1d + 0x05 + 0x03 = 0x25 at index 3.
   */
  private void setChecksum(byte[] data) {
    if (data == null || data.length < 4) {
      return;
    }
    data[3] = 0;
    for (int i = 0; i < data.length; i++) {
      if (i == 0 || i == 3) {
        continue;
      }
      data[3] += data[i];
    }
  }

  /**
   * Two-byte little-endian encoding: 0x1234 becomes {0x34, 0x12}.
   */
  public static byte[] shortToBytes(short value) {
    return putShort(new byte[2], 0, value);
  }

  /**
   * Writes the low byte at pos and the high byte at pos + 1, dropping any byte that would fall
   * past the end of the array.
   */
  public static byte[] putShort(@NonNull byte[] data, int pos, short value) {
    if (data.length > pos) {
      data[pos] = (byte) (value & 0xff);
    }
    if (data.length > pos + 1) {
      data[pos + 1] = (byte) ((value >> 8) & 0xff);
    }
    return data;
  }

  /**
   * Maps value linearly from [from, to], rounds, clamps to [min, max] and keeps the low 8 bits.
   * With the stick settings 0, 256, 28, 253: 0.5 gives 128, 0.0 gives 0 which is raised to 28, and
   * 1.0 gives 256 which is cut to 253. A result of 200 comes back as the signed byte -56 but goes
   * on the wire as 0xc8.
   */
  public byte float2Byte(float value, int from, int to, int min, int max) {
    int result = Math.round((to - from) * value + from);
    if (result < min) {
      result = min;
    } else if (result > max) {
      result = max;
    }
    return (byte) (result & 0xff);
  }

  /**
   * Lets callers recognise the ShowMsg_SetFence string, which errorStringRes also returns for some
   * circle and waypoint-upload failures.
   */
  public static boolean isSetFenceRes(int code) {
    return code == R.string.ShowMsg_SetFence;
  }

  /**
   * Returns a string resource id for a command outcome, or 0 when nothing should be shown. On
   * success only SetFence and SetRadius have a message. On failure extras chooses among messages:
   * for SetFollow, extras 1 gives set_tip_setfollowError1 and any value other than 0 or 1 gives
   * set_tip_InFollowErr. SetCmd failures show a message only for errcode 1 or 8.
   */
  public static int errorStringRes(CommandType cType, boolean success, byte extras, byte errcode) {
    if (success) {
      if (cType == CommandType.SetFence || cType == CommandType.SetRadius) {
        return R.string.set_tip_Ok;
      }
    } else {
      switch (cType) {
        case SetCmd:
          if (errcode == 1 || errcode == 8) {
            return R.string.ShowMsg_Fail;
          }
          break;
        case SetFence:
        case SetRadius:
          return R.string.set_tip_Err;
        case SetFollow:
          return extras == 0 ? R.string.set_tip_setfollowError0 :
              extras == 1 ? R.string.set_tip_setfollowError1 : R.string.set_tip_InFollowErr;
        case ExitFollow:
          return R.string.set_tip_OutFollowErr;
        case SetCircle:
          return extras == 0 ? R.string.set_tip_InCircleErr :
              extras == 2 ? R.string.ShowMsg_SetFence : R.string.set_tip_OutCircleErr;
        case ExitCircle:
          return R.string.set_tip_OutCircleErr;
        case SetCruise:
          return R.string.set_tip_InCruiseErr;
        case ExitCruise:
          return R.string.set_tip_OutCruiseErr;
        case UpCruise:
          return extras == 0 ? R.string.set_tip_SubmitPointErr :
              extras == 2 ? R.string.ShowMsg_SetFence : R.string.set_tip_InReturnErr;
        case SetTurnBack:
          return R.string.set_tip_InReturnErr;
        case ExitTurnBack:
          return R.string.set_tip_OutReturnErr;
        default:
          break;
      }
    }
    return 0;
  }

  /**
   * Four-byte little-endian write with the same end-of-array clipping as putShort; 0x11223344 at
   * index 4 stores 44 33 22 11 in bytes 4 to 7.
   */
  public static byte[] putInt(@NonNull byte[] data, int index, int value) {
    if (data.length > index) {
      data[index] = (byte) (value & 0xff);
    }
    if (data.length > index + 1) {
      data[index + 1] = (byte) ((value >> 8) & 0xff);
    }
    if (data.length > index + 2) {
      data[index + 2] = (byte) ((value >> 16) & 0xff);
    }
    if (data.length > index + 3) {
      data[index + 3] = (byte) ((value >> 24) & 0xff);
    }
    return data;
  }

  public static byte[] intToBytes(int value) {
    return putInt(new byte[4], 0, value);
  }

  /**
   * n is a bit mask, not a bit number: setBit(0, (byte) 8, true) gives 8, and clearing ANDs with
   * the mask's complement.
   */
  public byte setBit(byte b, byte n, boolean on) {
    return on ? (byte) (b | n) : (byte) (b & ~n);
  }

  public boolean isFenceOrRadius(CommandType cType) {
    return cType == CommandType.SetFence || cType == CommandType.SetRadius;
  }

  /** 最后发出的航点上传命令 */
  private byte lastCommand = -1;
  /**
   * Holds the command byte of the last waypoint upload built, which is 0x10 plus its part number,
   * or -1 before any upload.
   */
  public byte getLastCommand() { return lastCommand; }

  /**
   * Builds the 11-byte stick frame. Bytes 4 to 7 carry aileron, elevator, throttle and rudder
   * mapped from about 0..1 to 28..253, byte 8 packs the flags, and bytes 9 and 10 stay zero.
   */
  public byte[] buildRcControl(RcControl control) {
    byte[] data = new byte[11];
    writeHeader(data, CommandType.CtrlCmd.getValue());
    data[4] = float2Byte(control.aileron, 0, 256, 28, 253);
    data[5] = float2Byte(control.elevator, 0, 256, 28, 253);
    data[6] = float2Byte(control.throttle, 0, 256, 28, 253);
    data[7] = float2Byte(control.rudder, 0, 256, 28, 253);
    // data[8] starts at zero, so the clearing branches change nothing. Bit 6 carries ptzDown and
    // bit 7 is always sent clear.
    data[8] = setBit(data[8], FLAG_LOCK, control.locked);
    data[8] = setBit(data[8], FLAG_HIGH_SPEED, control.highSpeed);
    data[8] = setBit(data[8], FLAG_STOP, control.stop);
    data[8] = setBit(data[8], FLAG_GPS_MODE, control.gpsMode);
    data[8] = setBit(data[8], FLAG_LIGHT_ON, control.lightOn);
    data[8] = setBit(data[8], FLAG_PTZ_UP, control.ptzUp);
    data[8] = setBit(data[8], (byte) 64, control.ptzDown);
    data[8] = setBit(data[8], (byte) (1 << 7), false);
    setChecksum(data);
    return data;
  }

  /**
   * The payload depends on the last status frame parsed into flightStatus. After a frame longer
   * than 26 bytes, fencemode goes in byte 4 and mode in byte 5; otherwise mode is sign-extended
   * into a short in bytes 4 and 5 and fencemode is not sent. fence always fills bytes 6 and 7, so
   * 300 gives 2c 01.
   */
  public byte[] buildSetFence(byte mode, short fence, byte fencemode, ResultCallback cb) {
    byte[] data = new byte[8];
    writeHeader(data, CommandType.SetFence.getValue());
    if (FlightStatus.isExtended(flightStatus)) {
      data[4] = fencemode;
      data[5] = mode;
    } else {
      putShort(data, 4, mode);
    }
    putShort(data, 6, fence);
    setChecksum(data);
    fenceCallback = cb;
    return data;
  }

  /**
   * Five-byte request with payload 1. Its reply counts as success only when the payload is 2,
   * unlike the other acknowledged commands, which expect 1.
   */
  public byte[] buildSetFollow(ResultCallback cb) {
    byte[] data = new byte[5];
    writeHeader(data, CommandType.SetFollow.getValue());
    data[4] = 1;
    setChecksum(data);
    followCallback = cb;
    return data;
  }

  /**
   * Shares cmdCallback with buildSetCmd, so whichever was built last holds the slot.
   */
  public byte[] buildGpsOnOff(boolean on, ResultCallback cb) {
    byte[] data = new byte[5];
    writeHeader(data, CommandType.GpsOnOffCmd.getValue());
    data[4] = (byte) (on ? 1 : 0);
    setChecksum(data);
    cmdCallback = cb;
    return data;
  }

  /**
   * Direct PTZ frames are 6 bytes and relay frames 7, with the extra byte sent as zero. Byte 4
   * packs bit 0 from flagD, bit 1 when level is 1, bit 3 for positive speedB, bit 4 for negative
   * speedB and bit 5 from flagE. Example: flagD set with speedB 5 gives 1 | 8 = 9.
   */
  public byte[] buildPtz(PtzState ptz, boolean relay) {
    int size = 6;
    if (relay) {
      size = 7;
    }
    byte[] data = new byte[size];
    writeHeader(data, (!relay ? CommandType.PtzCmd : CommandType.RelayPtzCmd).getValue());
    int bVEntra = ptz.level == 1 ? 2 : 0;
    int bHEntra = ptz.flagD ? 1 : 0;
    int bheaSpac = ptz.speedB == 0 ? 0 : ptz.speedB > 0 ? 8 : 16;
    int bComp = ptz.flagE ? 32 : 0;
    data[4] = (byte) (bVEntra | bHEntra | bheaSpac | bComp);

    // Only the sign of speedA is sent: 25 for positive, (byte) 231 (that is -25) for negative, and
    // 0 for none.
    byte angle = ptz.speedA == 0 ? 0 : ptz.speedA < 0 ? (byte) 231 : (byte) 25;
    data[5] = angle;
    if (size > 6) {
      data[6] = 0;
    }
    setChecksum(data);

    // A non-empty command resets count to 3. Once input goes idle, three empty frames are still
    // returned, then null, which callers must treat as nothing to send. The check comes after the
    // checksum, so the empty frames returned are complete.
    boolean emptyCommand = data[4] == 0 && data[5] == 0;
    if (emptyCommand) {
      if (ptz.count <= 0) {
        return null;
      }
      ptz.count -= 1;
    } else {
      ptz.count = 3; // 空命令最多再补发3次
    }

    return data;
  }

  /**
   * Always 7 bytes with zero motion bytes. Byte 6 holds one bit for the locked direction, so
   * direction 3 gives 0x08, or 0 when nothing is locked. Empty frames are repeated under the same
   * count rule as buildPtz.
   */
  public byte[] buildLockPtz(PtzState ptz, boolean relay) {
    byte[] data = new byte[7];
    writeHeader(data, (!relay ? CommandType.PtzCmd : CommandType.RelayPtzCmd).getValue());
    data[4] = 0;
    data[5] = 0;
    byte lockIndex = (byte) (PtzState.getLockIndex(ptz) != -1 ? 1 << PtzState.getLockIndex(ptz) : 0);
    data[6] = lockIndex;
    setChecksum(data);

    boolean emptyCommand = data[4] == 0 && data[5] == 0 && data[6] == 0;
    if (emptyCommand) {
      if (ptz.count <= 0) {
        return null;
      }
      ptz.count -= 1;
    } else {
      ptz.count = 3; // 空命令最多再补发3次
    }

    return data;
  }

  /**
   * Radius goes in as a little-endian short in bytes 4 and 5.
   */
  public byte[] buildSetRadius(short radius, ResultCallback cb) {
    byte[] data = new byte[6];
    writeHeader(data, CommandType.SetRadius.getValue());
    putShort(data, 4, radius);
    setChecksum(data);
    radiusCallback = cb;
    return data;
  }

  public byte[] buildSetTurnBack(ResultCallback cb) {
    byte[] data = new byte[5];
    writeHeader(data, CommandType.SetTurnBack.getValue());
    data[4] = 1;
    setChecksum(data);
    turnBackCallback = cb;
    return data;
  }

  /**
   * Builds one part of a waypoint list and returns null unless 1 to 3 points are given and num is
   * 0 to 5. The command byte is 0x10 plus num and is remembered in lastCommand. Part 0 carries an
   * extra byte with the number of parts, so it is 5 + 8 bytes per point and the others 4 + 8;
   * three points in part 0 make 29 bytes.
   */
  public byte[] buildUpCruise(int num, int total, ResultCallback cb, CoordinateUtils.GeoPoint... points) {
    if (points == null || points.length < 1
        || points.length > 3
        || num < 0 || num > 5
        ) {
      return null;
    }
    byte[] data = new byte[(num == 0 ? 5 : 4) + points.length * 8];
    lastCommand = (byte) (CommandType.UpCruise.getValue() + num);
    writeHeader(data, lastCommand);
    int pos = 4;
    if (num == 0) {
      // 如果总点数不能被3整除, 需要补1个发包
      int numOfFrame = total % 3 == 0 ? total / 3 : 1 + total/3;
      data[pos++] = (byte) (numOfFrame & 0xff);
    } else {
      String msg = "lgShowByteArray: 节点个数:" + points.length + "  数据长度:" + data.length + "  共" + total + "点  " + num;
    }
    // Each point adds longitude then latitude as ints in 1e-7 degree units, little-endian. The
    // cast truncates toward zero, so 22.5 becomes 225000000.
    for (CoordinateUtils.GeoPoint point : points) {
      putInt(data, pos, (int) (point.longitude * COORD_SCALE));
      pos += 4;
      putInt(data, pos, (int) (point.latitude * COORD_SCALE));
      pos += 4;
    }
    setChecksum(data);
    upCruiseCallback = cb;
    return data;
  }

  /**
   * The WiFi channel, photo and record requests take no callback; their replies go to
   * StatusListener instead.
   */
  public byte[] buildWiFiChannel() {
    byte[] data = new byte[5];
    writeHeader(data, CommandType.WiFiChannel.getValue());
    data[4] = 1;
    setChecksum(data);
    return data;
  }

  public byte[] buildAppPhoto() {
    byte[] data = new byte[5];
    writeHeader(data, CommandType.AppPhoto.getValue());
    data[4] = 1;
    setChecksum(data);
    return data;
  }

  public byte[] buildAppRecord(boolean param) {
    byte[] data = new byte[5];
    writeHeader(data, CommandType.AppRecord.getValue());
    data[4] = (byte) (param ? 1 : 0);
    setChecksum(data);
    return data;
  }

  public byte[] buildExitCircle(ResultCallback cb) {
    byte[] data = new byte[5];
    writeHeader(data, CommandType.ExitCircle.getValue());
    data[4] = 1;
    setChecksum(data);
    exitCircleCallback = cb;
    return data;
  }

  public byte[] buildExitCruise(ResultCallback cb) {
    byte[] data = new byte[5];
    writeHeader(data, CommandType.ExitCruise.getValue());
    data[4] = 1;
    setChecksum(data);
    exitCruiseCallback = cb;
    return data;
  }

  public byte[] buildExitFollow(ResultCallback cb) {
    byte[] data = new byte[5];
    writeHeader(data, CommandType.ExitFollow.getValue());
    data[4] = 1;
    setChecksum(data);
    exitFollowCallback = cb;
    return data;
  }

  public byte[] buildExitTurnBack(ResultCallback cb) {
    byte[] data = new byte[5];
    writeHeader(data, CommandType.ExitTurnBack.getValue());
    data[4] = 1;
    setChecksum(data);
    exitTurnBackCallback = cb;
    return data;
  }

  /**
   * A 16-byte frame: longitude in bytes 4 to 7 and latitude in 8 to 11, both scaled by
   * COORD_SCALE, bytes 12 to 14 zero and flag in byte 15. FlightStatus.parseFrame refuses 16-byte
   * frames, so a frame of this size coming back is never read as status.
   */
  public byte[] buildGpsInfo(double lat, double lon, byte flag) {
    byte[] data = new byte[16];
    writeHeader(data, CommandType.GPSInFo.getValue());
    putInt(data, 4, (int) (lon * COORD_SCALE));
    putInt(data, 8, (int) (lat * COORD_SCALE));
    data[15] = flag;
    setChecksum(data);
    return data;
  }

  public byte[] buildSetCircle(ResultCallback cb) {
    byte[] data = new byte[5];
    writeHeader(data, CommandType.SetCircle.getValue());
    data[4] = 1;
    setChecksum(data);
    circleCallback = cb;
    return data;
  }

  /**
   * Sends one raw setting byte in byte 4 and shares cmdCallback with buildGpsOnOff.
   */
  public byte[] buildSetCmd(byte value, ResultCallback cb) {
    byte[] data = new byte[5];
    writeHeader(data, CommandType.SetCmd.getValue());
    data[4] = value;
    setChecksum(data);
    cmdCallback = cb;
    return data;
  }

  public byte[] buildSetCruise(ResultCallback cb) {
    byte[] data = new byte[5];
    writeHeader(data, CommandType.SetCruise.getValue());
    data[4] = 1;
    setChecksum(data);
    cruiseCallback = cb;
    return data;
  }

  public static class GeoPoint {
    public double lat;
    public double lon;

    public GeoPoint(double lat, double lon) {
      this.lat = lat;
      this.lon = lon;
    }
  }

  /**
   * Stick inputs and switch flags that buildRcControl encodes; stick values outside about 0 to 1
   * are clamped by the encoding.
   */
  public static class RcControl {
    public float aileron;
    public float elevator;
    public float throttle;
    public float rudder;
    public boolean locked;
    public boolean highSpeed;
    public boolean stop;
    public boolean gpsMode;
    public boolean lightOn;
    public boolean ptzUp;
    public boolean ptzDown;
    public boolean spare;

    /**
     * Prints the sticks to two decimals and each flag as 0 or 1 through toInt.
     */
    @Override
    public String toString() {
      return String.format(Locale.ENGLISH, "Aile:%-4.2f Leve:%-4.2f Htro:%-4.2f Rudd:%-4.2f  isLock:%d, isHSpeed:%d, isStop:%d, isGpsMode:%d, isLightOn:%d, isPTZUp:%d, isPTZDonw:%d",
          aileron, elevator, throttle, rudder,
          toInt(locked),
          toInt(highSpeed),
          toInt(stop),
          toInt(gpsMode),
          toInt(lightOn),
          toInt(ptzUp),
          toInt(ptzDown));
    }

    public int toInt(boolean b) {
      return b ? 1 : 0;
    }
  }

  /**
   * PTZ state shared between the app and the codec. count is the resend budget that buildPtz and
   * buildLockPtz spend on empty frames. speedA, speedB, level and flags D and E shape outgoing
   * frames, and parseStatus fills mode and flags A to C from replies.
   */
  public static class PtzState {
    public byte mode = 0;
    public boolean flagA = false;
    public boolean flagB = false;
    public boolean flagC = false;
    public int count = 0;
    public int speedA = 0;
    public int speedB = 0;
    public boolean flagD = false;
    public boolean flagE = false;
    public int level = 0;
    public long lastUpdate = 0;

    public static final int DIR_NONE = -1;
    public static final int DIR_0 = 0, DIR_1 = 1, DIR_2 = 2, DIR_3 = 3, DIR_4 = 4, DIR_5 = 5, DIR_6 = 6;
    /**
     * -1 means no lock; lockTo stores the direction whose bit buildLockPtz sends.
     */
    private int lockIndex = -1;
    public static int getLockIndex(PtzState ptz) { return ptz.lockIndex; }
    public boolean hasLock() {
      return lockIndex != -1;
    }
    public void clearLock() {
      lockIndex = -1;
    }
    /**
     * Records when the lock was set along with the direction.
     */
    public void lockTo(int direction) {
      lockTime = System.currentTimeMillis();
      lockIndex = direction;
    }
    public long lockTime = 0L;

    public PtzState() {
    }

    public PtzState(@NonNull byte[] data) {
      parseStatus(data);
    }

    /**
     * Needs at least 6 bytes, or returns -1. A 6-byte reply has mode in byte 4 and flags A, B and
     * C in bits 7, 6 and 4 of byte 5. A 7-byte relay reply has no mode and only flag A, from bit 0
     * of byte 4. Other lengths leave the fields unchanged but still stamp lastUpdate and return 0.
     */
    public int parseStatus(@NonNull byte[] data) {
      if (data.length < 6) {
        return -1;
      }
      if ((data[2] & 0xff) == 6) {
        mode = data[4];
        // Both sides are promoted to int with sign extension, so bit 7 compares as -128 against
        // -128 and the test still holds.
        flagA = (data[5] & (byte) (1 << 7)) == (byte) (1 << 7);
        flagB = (data[5] & (byte) (1 << 6)) == (byte) (1 << 6);
        flagC = (data[5] & (byte) (1 << 4)) == (byte) (1 << 4);
      } else if ((data[2] & 0xff) == 7) {
        mode = 0;
        flagA = (data[4] & (byte) (1 << 0)) == (byte) (1 << 0);
        flagB = false;
        flagC = false;
      }
      lastUpdate = System.currentTimeMillis();
      return 0;
    }

    public boolean isFlagASet() {
      return flagA;
    }

    public boolean hasTimestamp() {
      return lastUpdate != 0;
    }
  }

  /**
   * Telemetry from GPSInFo frames, plus state kept across frames: timeout tracking, the
   * slow-return detector and the one-way voltage level used by getSatelliteLevel.
   */
  public static class FlightStatus {
    public FlightStatus() {
    }

    public FlightStatus(@NonNull byte[] frame) {
      parseFrame(frame);
    }

    public static final byte MODE_0 = 0; // 上锁 模式(无GPS)
    public static final byte MODE_1 = 1; // 定高模式
    public static final byte MODE_2 = 2; // 定点模式
    public static final byte MODE_3 = 3; // 返航
    public static final byte MODE_4 = 4; // 跟随
    public static final byte MODE_5 = 5; // 环绕
    public static final byte MODE_6 = 6; // 轨迹
    public static final byte MODE_7 = 7; // 关机 关闭录像
    public static final byte MODE_8 = 8; // 陀螺仪校准
    public static final byte MODE_9 = 9; // 罗盘水平校正
    public static final byte MODE_10 = 10; // 罗盘垂直校正
    public static final byte MODE_11 = 11; // 下降中
    public static final byte MODE_12 = 12; // 怠速模式
    public static final byte MODE_13 = 13; // 上锁 模式(有GPS)
    public static final byte MODE_14 = 14; // 直线前飞模式
    public static final byte MODE_15 = 15; // 直线后飞模式
    public static final byte MODE_16 = 16; // 一键远飞模式
    public static final byte MODE_17 = 17; // 设点环绕模式
    public static final byte MODE_18 = 18; // 低电返航强制降落请求

    private int latRaw;
    private int lonRaw;
    private short altitude;
    private short distance;
    /** 帧长大于26 */
    private boolean extended = false;
    private byte returnAltitude;
    private int fenceAltitude;
    private short fenceDistance;
    private byte circleRadius;
    private byte flightMode;
    private byte status1;
    private byte voltage;
    private byte signal;
    private byte speed;
    private byte status2;
    private int numSV;
    private short heading; // 偏航角

    /**
     * -1 until a frame long enough to carry the compass byte arrives, and again after a timeout.
     * After that it is 1 when bit 0 of that byte is clear, else 0.
     */
    private int compassValid = -1;
    private long lastUpdateTime = 0;
    private long lastMovedTime = 0;
    private int lastMode = -1;
    private boolean moving = false;
    /**
     * 0 until getSatelliteLevel first runs, then 2 or 3. It can rise from 2 to 3 but never falls
     * back, and resetState leaves it alone.
     */
    private int signalLevelState = 0;

    public static boolean isExtended(FlightStatus status) {
      return status.extended;
    }

    /**
     * Returns a value from 0 to 999999.
     */
    private int randomId() {
      return (int) (Math.random() * 1E06);
    }

    /**
     * Returns -1 with no field changed when the frame is 4 bytes or shorter, its length byte
     * disagrees with the array, or it is exactly 16 bytes. Fields are read in order from a running
     * offset, each only if the frame still holds it. Fields past a short frame's end keep the
     * values from earlier frames.
     */
    public int parseFrame(@NonNull byte[] frame) {
      if (frame.length <= 4) {
        return -1;
      }
      if (frame.length != frame[2]) {
        return -1;
      }
      if (frame.length == 16) {
        return -1;
      }
      // Frames over 26 bytes use the newer layout; this flag also picks the payload layout
      // buildSetFence writes.
      extended = frame.length > 26;
      int next = 4;
      // Fixed prefix: longitude int at 4, latitude int at 8, altitude short at 12 and home
      // distance short at 14.
      if (frame.length >= next + 4) {
        lonRaw = getInt(frame, next);
        next += 4;
      }
      if (frame.length >= next + 4) {
        latRaw = getInt(frame, next);
        next += 4;
      }
      if (frame.length >= next + 2) {
        altitude = getShort(frame, next);
        next += 2;
      }
      if (frame.length >= next + 2) {
        distance = getShort(frame, next);
        next += 2;
      }
      // The two layouts differ only here, and both reach offset 18. Extended frames hold return
      // altitude and an unsigned fence altitude in one byte each; older frames hold a 16-bit fence
      // altitude and no return altitude.
      if (frame.length > 26) {
        if (frame.length >= next + 1) {
          returnAltitude = frame[next];
          next += 1;
        }
        if (frame.length >= next + 1) {
          fenceAltitude = (frame[next] & 0xff);
          next += 1;
        }
      } else {
        returnAltitude = 0;
        if (frame.length >= next + 2) {
          fenceAltitude = getShort(frame, next);
          next += 2;
        }
      }
      // From offset 18 on come fence distance, circle radius, mode at 21, voltage 22, satellites
      // 23, status1 24, signal 25, speed 26, status2 27, heading at 28 to 29 and the compass byte
      // at 30. A frame of 26 bytes or fewer ends at the signal byte, so speed, status2, heading
      // and compass come only from extended frames.
      if (frame.length >= next + 2) {
        fenceDistance = getShort(frame, next);
        next += 2;
      }
      if (frame.length >= next + 1) {
        circleRadius = frame[next];
        next += 1;
      }
      if (frame.length >= next + 1) {
        flightMode = frame[next];
        next += 1;
      }
      if (frame.length >= next + 1) {
        voltage = frame[next];
        next += 1;
      }
      if (frame.length >= next + 1) {
        // The low five bits give the satellite count, 0 to 31, and bit 5 gives the GPS type flag
        // read by getGpsType.
        numSV = (frame[next] & 0b11111);
        gpsType = (frame[next] >> 5) & 1;
        next += 1;
      }
      if (frame.length >= next + 1) {
        status1 = frame[next];
        next += 1;
      }
      if (frame.length >= next + 1) {
        signal = frame[next];
        next += 1;
      }
      if (frame.length >= next + 1) {
        speed = frame[next];
        next += 1;
      }
      if (frame.length >= next + 1) {
        status2 = frame[next];
        next += 1;
      }
      if (frame.length >= next + 2) {
        heading = getShort(frame, next);
        next += 2;
      }
      if (frame.length >= next + 1) {
        compassValid = (frame[next] & (byte)1) == 0 ? 1 : 0;
      }
      lastUpdateTime = System.currentTimeMillis();
      // Speed is in tenths of a metre per second, and a nonzero speed under 5 counts as slow.
      // modeID puts MODE_3 and MODE_18 in group 1 and every other mode in group 0.
      boolean atRest = getSpeed() != 0 && getSpeed() < 5;
      int modeID = (flightMode == MODE_3 || flightMode == MODE_18) ? 1 : 0;
      // The reference time restarts on every frame that changes mode group or is not slow. moving
      // therefore turns true only after more than 8000 ms of unbroken slow frames in group 1. At
      // one frame per second after the last fast frame, that is the ninth slow frame.
      if (lastMode != modeID || !atRest) {
        lastMode = modeID;
        lastMovedTime = lastUpdateTime;
      }
      // 返航模式下低速持续超过8秒
      moving = atRest
          && lastMode == 1
          && lastUpdateTime - lastMovedTime > 8000L
      ;
      return 0;
    }

    /**
     * These three helpers combine status2 bits 3 and 7: bit 7 alone is stale, bit 3 alone is lost
     * and both is active; neither bit matches none of them.
     */
    public boolean isStaleSignal() {
      return !isStatus2Bit3() && isStatus2Bit7b();
    }

    public boolean isSignalLost() {
      return isStatus2Bit3() && !isStatus2Bit7b();
    }

    public boolean isActiveSignal() {
      return isStatus2Bit3() && isStatus2Bit7b();
    }

    public boolean isStatus2Bit5() {
      return (status2 & (1<<5)) == (1<<5);
    }
    public boolean isStatus2Bit2() {
      return (status2 & (1<<2)) == (1<<2);
    }
    public boolean isStatus2Bit1() {
      return (status2 & (1<<1)) == (1<<1);
    }
    public boolean isStatus2Bit0() {
      return (status2 & (1<<0)) == (1<<0);
    }
    public boolean isStatus2Bit3() {
      return (status2 & (1<<3)) == (1<<3);
    }
    public boolean isStatus2Bit7b() {
      return (status2 & 0x80) == 0x80;
    }
    public boolean isStatus1Bit5() {
      return (status1 & (1<<5)) == (1<<5);
    }
    /**
     * Reads bit 3 of the signal byte, not of status1; isStatus1Bit7 likewise reads bit 7 of
     * signal.
     */
    public boolean isStatus1Bit3() {
      return (signal & (1<<3) & 0xff) == (1<<3);
    }
    public boolean isStatus1Bit7() {
      return (signal & 0x80) == 0x80;
    }
    public boolean isStatus1Bit6() {
      return (status1 & (1<<6)) == (1<<6);
    }
    public boolean isStatus1Bit4() {
      return (status1 & (1<<4)) == (1<<4);
    }
    public boolean isStatus1Bit2() {
      return (status1 & (1<<2)) == (1<<2);
    }
    public boolean isStatus1Bit1() {
      return (status1 & (1<<1)) == (1<<1);
    }
    public boolean isStatus1Bit0() {
      return (status1 & (1<<0)) == (1<<0);
    }
    public boolean isStatus1Bit7b() {
      return (status1 & 0x80) == 0x80;
    }

    /**
     * The voltage byte is in tenths of a volt and read signed: 118 gives 11.8 V.
     */
    public float getVoltage() {
      return voltage / 10.0F;
    }
    public boolean isStatus2Bit3b() {
      return (status2 & (1<<3)) == (1<<3);
    }
    public boolean isStatus1Bit3b() {
      return (status1 & (1<<3)) == (1<<3);
    }
    public boolean isStatus2Bit4b() {
      return (status2 & (1<<4)) == (1<<4);
    }

    /** -1: 卫星不足7颗; 1: 需GPS的模式; 0: 无需GPS的模式; -2: 其他 */
    public int getGpsLevel() {
      // Examples: 8 satellites gives 1 in MODE_2, 0 in MODE_1 and -2 in MODE_12, while 6
      // satellites gives -1 in any mode.
      boolean gotSV = numSV >= 7;
      boolean flight = false;
      switch (flightMode) {
        case MODE_2:
        case MODE_3:
        case MODE_4:
        case MODE_5:
        case MODE_6:
        case MODE_13:
        case MODE_17:
          flight = true;
          break;
      }
      boolean hover = false;
      switch (flightMode) {
        case MODE_0:
        case MODE_1:
          hover = true;
          break;
      }
      int level = gotSV ? (flight ? 1 : (hover ? 0 : -2)) : -1;
      return level;
    }

    /** 基础电压判断 */
    public int getSatelliteLevel() {
      // Status1 bit 1 gives 1; otherwise bit 0 gives 2; only with both clear does voltage decide.
      // A first reading above 9 V selects the 11.8 V threshold for good, otherwise 7.9 V applies
      // until a later reading exceeds 9 V. Example: a first call at 11.0 V returns 3, and a first
      // call at 8.0 V returns 4.
      float voltage = getVoltage();
      int level;
      if (isStatus1Bit0() || isStatus1Bit1()) {
        level = isStatus1Bit1() ? 1 : 2;
      } else {
        if (signalLevelState == 0) {
          signalLevelState = voltage > 9 ? 3 : 2;
        } else if (voltage > 9) {
          signalLevelState = 3;
        }
        level = (signalLevelState == 3 ? voltage > 11.8 : voltage >= 7.9) ? 4 : 3;
      }
      return level;
    }

    public boolean isMoving() {
      return moving;
    }
    public boolean isExtendedFrame() {
      return extended;
    }
    /** 校准模式 */
    public boolean isTrackingMode() {
      switch (flightMode) {
        case MODE_8:
        case MODE_9:
        case MODE_10:
          return true;
      }
      return false;
    }
    /**
     * False for shutdown, the three calibration modes, descending and idle (modes 7 to 12); true
     * for every other value, including unknown ones.
     */
    public boolean isNotTrackingMode() {
      switch (flightMode) {
        case MODE_7: // 关机 关闭录像
        case MODE_8: // 陀螺仪校准
        case MODE_9: // 罗盘水平校正
        case MODE_10: // 罗盘垂直校正
        case MODE_11: // 下降中
        case MODE_12: // 怠速模式
          return false;
      }
      return true;
    }
    /**
     * False only in follow, orbit, track and set-point orbit modes.
     */
    public boolean isNotLandingMode() {
      switch (flightMode) {
        case MODE_4:
        case MODE_5:
        case MODE_6:
        case MODE_17:
          return false;
      }
      return true;
    }
    /**
     * True for the two locked modes and the three calibration modes.
     */
    public boolean isLandingMode() {
      return flightMode == MODE_10 || flightMode == MODE_8 || flightMode == MODE_9 || flightMode == MODE_13 || flightMode == MODE_0;
    }
    /**
     * Lists the modes in which the craft is flying, including descending and the low-battery
     * return request. Modes 0, 7 to 10, 12, 13 and 17 are excluded.
     */
    public boolean isFlightModeActive() {
      return flightMode == MODE_1 || flightMode == MODE_2 || flightMode == MODE_3 || flightMode == MODE_4 || flightMode == MODE_5 || flightMode == MODE_11 || flightMode == MODE_6 || flightMode == MODE_14 || flightMode == MODE_15 || flightMode == MODE_16 || flightMode == MODE_18;
    }
    public boolean isHoverMode() {
      return flightMode == MODE_0 || flightMode == MODE_1;
    }
    public boolean isGroundMode() {
      return flightMode == MODE_13 || flightMode == MODE_0;
    }
    /**
     * Requires an extended frame, bit 7 of the signal byte, and a fence altitude of exactly 244,
     * which in extended frames is the unsigned byte 0xf4.
     */
    public boolean isCalibrated() {
      return isExtendedFrame() && isStatus1Bit7() && fenceAltitude == 244;
    }
    /**
     * Once more than TIMEOUT_MS has passed since the last frame, clears the live readings and
     * returns true. lastUpdateTime becomes 0, so later calls return false until a new frame
     * arrives. flightMode, coordinates, heading and the status bytes are kept.
     */
    public boolean checkTimeout() {
      boolean timeout = false;
      if (lastUpdateTime != 0 && System.currentTimeMillis() - lastUpdateTime > TIMEOUT_MS) {
        timeout = true;
      }
      if (timeout) {
        resetState();
      }
      return timeout;
    }

    /**
     * Unlike checkTimeout, this changes nothing and also treats a status that was never updated as
     * timed out.
     */
    public boolean isTimedOut() {
      return lastUpdateTime == 0 || System.currentTimeMillis() - lastUpdateTime > TIMEOUT_MS;
    }

    private void resetState() {
      lastUpdateTime = 0;
      voltage = 0;
      signal = 0;
      speed = 0;
      numSV = 0;
      altitude = 0;
      distance = 0;
      compassValid = -1;
    }

    /**
     * Six seconds without a frame.
     */
    private static final long TIMEOUT_MS = 6000;

    public byte getFlightMode() { return flightMode; }
    /**
     * Unknown values print as a signed byte, so 0xff shows as -1.
     */
    public String getModeName() {
      switch (flightMode) {
        case MODE_0: return " 0." + "上锁 模式(无GPS)";
        case MODE_1: return " 1." + "定高模式";
        case MODE_2: return " 2." + "定点模式";
        case MODE_3: return " 3." + "返航";
        case MODE_4: return " 4." + "跟随";
        case MODE_5: return " 5." + "环绕";
        case MODE_6: return " 6." + "轨迹";
        case MODE_7: return " 7." + "关机,关闭录像";
        case MODE_8: return " 8." + "陀螺仪校准";
        case MODE_9: return " 9." + "罗盘水平校正";
        case MODE_10: return "10." + "罗盘垂直校正";
        case MODE_11: return "11." + "下降中";
        case MODE_12: return "12." + "怠速模式";
        case MODE_13: return "13." + "上锁 模式(有GPS)";
        case MODE_14: return "14." + "直线前飞模式";
        case MODE_15: return "15." + "直线后飞模式";
        case MODE_16: return "16." + "一键远飞模式";
        case MODE_17: return "17." + "设点环绕模式";
        case MODE_18: return "18." + "低电返航强制降落请求";
        default: return (int)flightMode + ".未知";
      }
    }
    public boolean isStatus1Bit3Clear() {
      return (signal & (1<<3) & 0xff) == 0x00;
    }
    /**
     * Bits 4 to 6 of the signal byte as 0 to 7. getStatus1High returns bit 3 as 0 or 8, and
     * getStatus1Low returns bits 0 to 2 as 0 to 7.
     */
    public int getSignalState() {
      return (signal >> 4) & 0b111 & 0xff; // bit4 5 6
    }
    public int getStatus1High() {
      return (signal) & (1<<3) & 0xff; // bit3 - 0x08
    }
    public int getStatus1Low() {
      return (signal) & 0b111 & 0xff; // bit0 1 2
    }
    public float getAltitude() {
      return altitude;
    }

    // The meanings of the status bytes' bits, as the drone reports them:
    // status1 bit 0 headless, bit 2 home point set, bit 4 fence on, bit 5 low battery,
    // bit 6 strong wind, bit 7 alarm; status2 bit 0 fault, bit 1 drift, bit 2 degraded.
    public boolean isHeadless() { return isStatus1Bit0(); }
    public boolean isHomeSet() { return isStatus1Bit2(); }
    public boolean isHomeLost() { return !isHomeSet(); }
    public boolean hasFence() { return isStatus1Bit4(); }
    public boolean isFenceSet() { return hasFence(); }
    public boolean isLowBattery() { return isStatus1Bit5(); }
    public boolean isHighWind() { return isStatus1Bit6(); }
    public boolean isAlarm() { return isStatus1Bit7b(); }
    public boolean hasFault() { return isStatus2Bit0(); }
    public boolean hasDrift() { return isStatus2Bit1(); }
    public boolean isDegraded() { return isStatus2Bit2(); }
    /** Idling on the ground, motors unlocked, ready to take off. */
    public boolean isStandbyUnlocked() { return flightMode == MODE_12; }
    public boolean isInAir() { return isFlightModeActive(); }
    public boolean isTracking() { return isTrackingMode(); }
    /**
     * Ready only means a frame arrived within TIMEOUT_MS.
     */
    public boolean isReady() { return !isTimedOut(); }
    /**
     * These return the raw home distance and satellite count under other names.
     */
    public int getHomeDistance() { return (int) getDistance(); }
    public int getHomeCount() { return getNumSV(); }
    /** Drops the readings once no frame has come for a while. */
    public void refresh() { checkTimeout(); }
    public float getDistance() {
      return distance;
    }
    public float getFenceAltitude() {
      return fenceAltitude;
    }
    public float getFenceDistance() {
      return fenceDistance;
    }
    public float getHeading() {
      return heading;
    }
    public float getReturnAltitude() {
      return returnAltitude;
    }
    public float getCircleRadius() {
      return circleRadius;
    }
    public int getNumSV() {
      return numSV;
    }
    /**
     * Maps the GPS type bit: clear gives 2, set gives 1.
     */
    public int getGpsType() {
      return gpsType == 0 ? 2 : 1;
    }
    private int gpsType = 0;
    public boolean hasTimestamp() {
      return lastUpdateTime != 0;
    }

    /**
     * The raw value is in 1e-7 degree units, so 225000000 gives 22.5.
     */
    public double getLatitude() {
      return latRaw / COORD_SCALE;
    }

    public double getLongitude() {
      return lonRaw / COORD_SCALE;
    }

    /**
     * Tenths of a metre per second, read signed: raw 25 gives 2.5.
     */
    public float getSpeed() {
      return speed / 10.0F;
    }

    /**
     * Returns the signal byte as 0 to 255, not status1.
     */
    public int getStatus1() {
      return signal & 0xff;
    }

    @Override
    public String toString() {
      return String.format(Locale.ENGLISH, "lat:%f lon:%f" +
              "  altitude:%d" +
              "  distance:%d" +
              "  return_altitude:%d" +
              "  fence_altitude:%d" +
              "  fence_distance:%d" +
              "  circle_radius:%d" +

              ", flight_mode:%d" +
              ", voltage:%d" +
              ", numSV:%d" +
              ", status1:%d" +
              ", signal:(0x%02x)%d" +
              ", speed:%d" +
              ", status2:%02x" +
              "",
              latRaw / COORD_SCALE,
              lonRaw / COORD_SCALE,
              altitude,
              distance,
              returnAltitude,
              fenceAltitude,
              fenceDistance,
              circleRadius,

              flightMode,
              voltage,
              numSV,
              status1,
              signal, signal,
              speed,
              status2
      );
    }

    /**
     * Readable dump with voltage and speed scaled and the status bytes shown unsigned in hex.
     */
    public String toDisplayString() {
      return String.format(Locale.ENGLISH, "经纬[%f,%f] H:%d  D:%d  返航H:%d  围栏[H:%d  D:%d  R:%d], 模式:%d, 电量:%.1fv, GPS:%d, 状态1:0x%x, 信号:(0x%02x)%d, 速度:%.1fm/s, 状态2:0x%x  偏航角:%d",
              latRaw / COORD_SCALE,
              lonRaw / COORD_SCALE,
              altitude,
              distance,
              returnAltitude,
              fenceAltitude,
              fenceDistance,
              circleRadius,

              flightMode,
              getVoltage(),
              numSV,
              status1 & 0xff,
              signal,
              signal,
              getSpeed(),
              status2 & 0xff,
              heading
      );
    }

    /**
     * The mode set here lasts only until the next parsed frame carrying a mode byte replaces it.
     */
    public void setFlightMode(byte mode) {
      flightMode = mode;
    }
  }

  /**
   * Receives decoded telemetry and the replies to callback-free requests; handleFrame checks it
   * for null before each use.
   */
  public StatusListener listener = null;

  /**
   * One instance each, updated in place by handleFrame; the listener receives these same objects
   * every time.
   */
  public final FlightStatus flightStatus = new FlightStatus();
  public final RcControl rcControl = new RcControl();
  public final PtzState ptzState = new PtzState();

  public interface StatusListener {
    void onFlightStatus(FlightStatus status);

    void onPtzState(PtzState ptz);

    void onWifiChannel(byte value);

    void onPhoto(byte value);

    void onRecord(byte value);
  }

  /** 最后收到有效帧的时间 */
  private long receiveTime = 0;

  /**
   * 状态响应
   * <p>
   * 返回值:
   * 0	正常
   * -1	帧校验失败
   * -2	无效指令
   */
  public int handleFrame(byte[] data) {
    // Any frame that fails isValidFrame returns -1 before its command byte is looked at.
    if (!isValidFrame(data)) {
      return -1;
    }
    int ret = 0;
    CommandType cType = CommandType.fromValue(data[1]);
    if (cType != null) {
      switch (cType) {
        case GPSInFo:
          // The listener hears only frames that parseFrame accepts, yet a rejected frame still
          // makes this method return 0.
          if (flightStatus.parseFrame(data) == 0) {
            if (listener != null) {
              listener.onFlightStatus(flightStatus);
            }
          }
          break;
        case PtzCmd:
        case RelayPtzCmd:
          // PTZ state is parsed only when a listener is set, so without one ptzState stays as it
          // was.
          if (listener != null) {
            ptzState.parseStatus(data);
            listener.onPtzState(ptzState);
          }
          break;
        // These three pass byte 4 straight to the listener, so their replies must carry at least
        // one payload byte.
        case WiFiChannel:
          if (listener != null) {
            listener.onWifiChannel(data[4]);
          }
          break;
        case AppPhoto:
          if (listener != null) {
            listener.onPhoto(data[4]);
          }
          break;
        case AppRecord:
          if (listener != null) {
            listener.onRecord(data[4]);
          }
          break;

        // SetFollow replies count as success on payload 2; the other acknowledged commands succeed
        // on payload 1.
        case SetFollow:
          notifyCallback(cType, followCallback, data[4], (byte) 2);
          break;
        case ExitFollow:
          notifyCallback(cType, exitFollowCallback, data[4], (byte) 1);
          break;
        case SetFence:
          notifyCallback(cType, fenceCallback, data[4], (byte) 1);
          break;
        case SetRadius:
          notifyCallback(cType, radiusCallback, data[4], (byte) 1);
          break;
        case SetCircle:
          notifyCallback(cType, circleCallback, data[4], (byte) 1);
          break;
        case ExitCircle:
          notifyCallback(cType, exitCircleCallback, data[4], (byte) 1);
          break;
        case SetCruise:
          notifyCallback(cType, cruiseCallback, data[4], (byte) 1);
          break;
        case ExitCruise:
          notifyCallback(cType, exitCruiseCallback, data[4], (byte) 1);
          break;
        case UpCruise:
          notifyCallback(cType, upCruiseCallback, data[4], (byte) 1);
          break;
        case SetTurnBack:
          notifyCallback(cType, turnBackCallback, data[4], (byte) 1);
          break;
        case ExitTurnBack:
          notifyCallback(cType, exitTurnBackCallback, data[4], (byte) 1);
          break;
        // Known commands with no case here (CtrlCmd, SetCmd and GpsOnOffCmd) return 0 and do
        // nothing.
        default:
          break;
      }
    } else {
      return -2;
    }
    return ret;
  }

  /**
   * Degrees times this give the integer coordinates on the wire, both when building frames and in
   * FlightStatus. It is public, static and not final, so changing it changes every encode and
   * decode.
   */
  public static double COORD_SCALE = 1e+7;
}

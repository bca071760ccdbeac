package unnamed;

/**
 * The stick state of a remote control for drones without GPS, encoded into a control frame by a
 * subclass (DroneController): four sticks (0..1, centre 0.5) with their trims (0..trimMax),
 * the stick layout (control mode 1 or 2), a channel forced to an end (stickOverride), four 2-bit
 * mode fields and two bytes of key flags.
 */
public abstract class RemoteController {
    public float aileronStick = 0.5f, elevatorStick = 0.5f, throttleStick = 0.5f, rudderStick = 0.5f;
    public float aileronTrim, elevatorTrim, throttleTrim, rudderTrim;
    public int stickOverride = 0;
    public int modeHigh = 0, modeMidHigh = 0, modeMidLow = 0, modeLow = 0;
    public boolean keyFlag01, keyFlag02, keyFlag04, keyFlag08, keyFlag10, keyFlag20, keyFlag40, keyFlag80;
    public boolean extFlag01, extFlag02, extFlag04, extFlag08;
    protected int controlMode;
    protected final float channelMax, trimMax, trimMid;

    /** FrgmCtrl's remote: channels 0..255, trims 0..63 centred on 32, stick layout 2. */
    public RemoteController(float channelMax, float trimMax, float trimMid, int controlMode) {
        this.channelMax = channelMax;
        this.trimMax = trimMax;
        this.trimMid = trimMid;
        this.controlMode = controlMode;
        aileronTrim = elevatorTrim = throttleTrim = rudderTrim = trimMid;
    }

    public int getControlMode() {
        return controlMode;
    }

    public void setControlMode(int mode) {
        controlMode = mode;
    }

    /**
     * A stick (0..1) and its trim as a channel byte: 0..channelMax, the trim's offset from its
     * centre added;
     * with centred false the byte runs from the stick alone. The stick layout (mode) is applied by
     * the caller's choice of stick, so it does not change the value.
     */
    protected byte toChannelByte(float trim, float stick, int mode, boolean centred) {
        float value = stick * channelMax + (centred ? trim - trimMid : 0f);
        int v = Math.round(Math.max(0f, Math.min(channelMax, value)));
        return (byte) v;
    }

    public abstract byte[] buildControlFrame();

    public abstract int parseResponse(byte[] frame);
}

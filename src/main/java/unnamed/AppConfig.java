/*
 * Holds app-wide constants: opaque ARGB colour ints, compile-time feature switches, folder names
 * and one file name. It also holds two mutable static fields for session data that any code may
 * change. isFeatureEnabled ignores every switch here.
 */
package unnamed;

public class AppConfig {

    final static public int COLOR_PRIMARY = 0xff4b8aea;
    final static public int COLOR_SECONDARY = 0xff666666;
    final static public int COLOR_ACCENT = 0xff1d1f21;

    final static public boolean ENABLE_TEST_MODE = false;
    final static public boolean ENABLE_MOCK = false;
    final static public boolean ENABLE_LOG_TO_FILE = false;
    final static public boolean ENABLE_MAP = true;
    final static public boolean ENABLE_PHOTO = true;
    final static public boolean ENABLE_VIDEO = true;
    final static public boolean ENABLE_SD_CARD = true;
    final static public boolean ENABLE_RECORD = true;

    /**
     * Always returns false; it reads none of the ENABLE_ flags above.
     */
    public static boolean isFeatureEnabled(){
        return false;
    }

    /**
     * Mutable and unsynchronised; starts at 1, and lastSeenTime starts at 0.
     */
    public static int sessionCount = 1;
    public static long lastSeenTime;

    public static final String PK_FILE_NAME = "JL_ACSFC_pk.bfu";

    public static final String DRONE_FOLDER = "XDrone";
    public static final String PRIVACY_FOLDER = "Privacy";
    public static final String PIC_FOLDER = "XDronePIC";
    public static final String REC_FOLDER = "XDroneREC";
    public static final String SD_FOLDER = "XDroneSD";
    public static final String MAP_FOLDER = "Map";

}

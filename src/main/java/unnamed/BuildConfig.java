package unnamed;

/**
 * 应用构建配置。
 *
 * <p>类用途：提供构建参数，用于版本号展示与环境区分。
 *
 * <p>覆盖范围：绑定应用包名、构建类型、版本号与版本名。
 *
 * <p>数据结构：以常量字段组织稳定的构建元数据。
 *
 * <p>核心字段：
 * - VERSION_CODE：构建版本号（整型）。
 * - VERSION_NAME：显示版本（字符串）。
 *
 */

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.xdrone.app";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 46;
    public static final String VERSION_NAME = "2.1.0";
}

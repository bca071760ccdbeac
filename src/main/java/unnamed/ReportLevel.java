/*
 * Three reporting levels: ignore, warn, and deprecated strict.
 */
package unnamed;

public enum ReportLevel {
    IGNORE,
    WARN,

    @Deprecated
    STRICT
}

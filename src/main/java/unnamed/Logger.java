/*
 * Formats a printf-style message with the English locale and sends it to android.util.Log at the
 * level of the method called. Every short-named method forwards to debug or error, so each message
 * passes through the same format step, which never throws on a bad pattern.
 */
package unnamed;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Log output with printf-style messages: (tag, format, args). Debug level: a, c, d, debug, log,
 * print; info: info; warning: warn; error: e, error, printError.
 */
public class Logger {

    private static String format(String fmt, Object... args) {
        // A null format logs "null", and with no arguments the text is logged as given, so a
        // literal % in it is not treated as a format.
        if (fmt == null || args == null || args.length == 0) return String.valueOf(fmt);
        try {
            return String.format(Locale.ENGLISH, fmt, args);
        } catch (IllegalFormatException e) {
            // A pattern that does not match its arguments logs the raw pattern instead of failing
            // the call.
            return fmt;
        }
    }

    public static void debug(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void info(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void warn(String tag, String fmt, Object... args) {
        Log.w(tag, format(fmt, args));
    }

    public static void error(String tag, String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }

    /**
     * Logs at debug level, the same as c, d, log and print.
     */
    public static void a(String tag, String fmt, Object... args) {
        debug(tag, fmt, args);
    }

    public static void c(String tag, String fmt, Object... args) {
        debug(tag, fmt, args);
    }

    public static void d(String tag, String fmt, Object... args) {
        debug(tag, fmt, args);
    }

    public static void log(String tag, String fmt, Object... args) {
        debug(tag, fmt, args);
    }

    public static void print(String tag, String fmt, Object... args) {
        debug(tag, fmt, args);
    }

    /**
     * Logs at error level, the same as printError.
     */
    public static void e(String tag, String fmt, Object... args) {
        error(tag, fmt, args);
    }

    public static void printError(String tag, String fmt, Object... args) {
        error(tag, fmt, args);
    }
}

/*
 * Thin static front to Timber so the app logs through one class. The level depends on the method:
 * log with a message and debug log at debug level, warn and info at their own levels, and every
 * Throwable overload at error level. Where the lines end up depends on the Timber trees planted.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import timber.log.Timber;

/** The app's one error logger; every call goes to Timber. */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    /**
     * The message is a format string when args are given, so a literal percent sign must be
     * escaped as %%.
     */
    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void log(Throwable t) {
        Timber.e(t);
    }

    public static void log(Throwable t, String message) {
        Timber.e(t, message);
    }

    public static void logException(Throwable t) {
        Timber.e(t);
    }

    public static void error(Throwable t) {
        Timber.e(t);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }
}

/*
 * Sends messages to android.util.Log under one fixed tag so they can be filtered together. log and
 * logDebug write at debug level, and logError writes at error level.
 */
package unnamed;

import android.util.Log;

public class AppLogger {
    public static final String TAG = "AttendanceApp";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void log(String message) {
        debug(message);
    }

    public static void logDebug(String message) {
        debug(message);
    }

    public static void logError(String message) {
        error(message);
    }
}

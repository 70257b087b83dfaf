/*
 * Static logging helpers that write every message under one tag at debug, info or error level. All
 * of them except the two-argument debug pass the text through format first, so a null message or a
 * bad pattern never throws.
 */
package logging;

import android.util.Log;

import java.util.IllegalFormatException;

public class AppLogger {

    private static final String TAG = "Meviza";

    /**
     * Builds the logged text. A null message becomes "null", and with no args the message is kept
     * as is, so a lone "%" is not parsed. A pattern that String.format rejects falls back to the
     * raw message, e.g. ("%d items", "x") logs "%d items".
     */
    private static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (IllegalFormatException ex) {
            return message;
        }
    }

    public static void log(String message) {
        Log.d(TAG, format(message));
    }

    public static void log(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void logError(String message) {
        Log.e(TAG, format(message));
    }

    public static void logError(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    public static void logInfo(String message) {
        Log.i(TAG, format(message));
    }

    public static void debug(String message) {
        Log.d(TAG, format(message));
    }

    /**
     * Joins label and message directly, skipping format, so a null message prints as "null" after
     * the label.
     */
    public static void debug(String label, String message) {
        Log.d(TAG, label + ": " + message);
    }

    public static void info(String message) {
        Log.i(TAG, format(message));
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    public static void logException(Throwable throwable, String message) {
        Log.e(TAG, format(message), throwable);
    }
}

/*
 * Writes messages to Logcat and appends a timestamped copy to the shared logs list. Every method
 * ends in the three-argument log, which formats the time and stores the entry. The others differ
 * only in the level letter they pass and in whether they also call Logcat. The two-argument log
 * and a are aliases of debug, and logEvent is an alias of info.
 */
package app.subscription;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The app's one logger (the other packages' Logger imports point here). Keeps log lines in an in-memory list
 * that only grows. Each entry reads like "[14:05:09][d] tag: message".
 */
public abstract class Logger {
    public static final boolean enabled = true;
    public static final ArrayList logs = new ArrayList();

    public static void debug(String tag, String message) {
        if (Logger.enabled) {
            Log.d(tag, message);
        }
        // The entry is stored even when Logcat is skipped, as long as enabled holds.
        Logger.log(tag, "d", message);
    }

    public static void log(String tag, String level, String message) {
        try {
            if (Logger.enabled) {
                Date date = Calendar.getInstance().getTime();
                // The time is formatted in the device's default locale.
                String formatted_time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
                Logger.logs.add("[" + formatted_time + "][" + level + "] " + tag + ": " + message);
            }
        }
        catch (Exception exception) {
            // Formatting failures are printed and never reach the caller.
            exception.printStackTrace();
        }
    }

    /**
     * Both arguments go to debug, so the first one is the tag: log("v", "onMapReady") stores an
     * entry ending "[d] v: onMapReady".
     */
    public static void log(String tag, String message) {
        Logger.debug(tag, message);
    }

    public static void a(String tag, String message) {
        Logger.debug(tag, message);
    }

    /**
     * trace stores a "v" entry but never writes to Logcat.
     */
    public static void trace(String tag, String message) {
        Logger.log(tag, "v", message);
    }

    public static void info(String tag, String message) {
        // info, warn and error call Logcat whatever enabled holds; only debug checks it first.
        Log.i(tag, message);
        Logger.log(tag, "i", message);
    }

    public static void logEvent(String tag, String message) {
        Logger.info(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
        Logger.log(tag, "w", message);
    }

    public static void error(String tag, String message) {
        Logger.error(tag, message, null);
    }

    public static void error(String tag, String message, Throwable error) {
        // The throwable, which may be null, reaches Logcat only; the stored entry keeps just the
        // message.
        Log.e(tag, message, error);
        Logger.log(tag, "e", message);
    }
}

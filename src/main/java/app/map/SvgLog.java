/*
 * Static logging helpers for the SVG map layer that write to Logcat only while
 * MapBundleHelper.blacklisted is true. Error messages are also appended to entries, and script
 * messages to debugLog, whether or not Logcat output is on.
 */
package app.map;

import android.util.Log;

import app.config.MapBundleHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public abstract class SvgLog {
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
    public static final ArrayList entries = new ArrayList();
    public static final ArrayList debugLog = new ArrayList();

    public static void debug(String tag, String message) {
        if (MapBundleHelper.blacklisted) {
            Log.d("SVGLib[" + tag + "]", message);
        }
    }

    public static void error(String tag, String message) {
        // Each entry is stored as the bracketed tag followed by the message, for example
        // "[MapVersion] getRemoteFilenameFromUrl NULL".
        entries.add("[" + tag + "] " + message);
        if (MapBundleHelper.blacklisted) {
            Log.e("SVGLib[" + tag + "]", message);
        }
    }

    public static void logScript(String message) {
        // The stored line is prefixed with the current time, for example "[09:05:03.120] message".
        String t = timeFormat.format(Calendar.getInstance().getTime());
        debugLog.add("[" + t + "] " + message);
        if (MapBundleHelper.blacklisted) {
            Log.d("SVGLib JS[" + t + "]", message);
        }
    }
}

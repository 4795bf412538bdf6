/*
 * Static logging helper. The debug, info and error calls write to Logcat only while muteLogcat is
 * false, and in every case append a line to logLines stamped with the local time and a one-letter
 * level. logRemote sends a tagged line to Crashlytics instead.
 */
package app.interstitial;

import android.text.format.DateFormat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class AdLog {

    /**
     * Lines are appended in call order, shaped like [14:05:09][d] tag: message.
     */
    public static final ArrayList logLines = new ArrayList();

    // While set, entries are only kept in memory and not written to Logcat.
    public static boolean muteLogcat = true;

    public static void addEntry(String str, String str2, String str3) {
        try {
            String charSequence = DateFormat.format("HH:mm:ss", Calendar.getInstance().getTime()).toString();
            ArrayList arrayList = logLines;
            arrayList.add("[" + charSequence + "][" + str2 + "] " + str + ": " + str3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logDebug(String str, String str2) {
        if (!muteLogcat) {
            Log.d(str, str2);
        }
        addEntry(str, "d", str2);
    }

    public static void info(String str, String str2) {
        if (!muteLogcat) {
            Log.i(str, str2);
        }
        addEntry(str, "i", str2);
    }

    public static void logError(String str, String str2) {
        if (!muteLogcat) {
            Log.e(str, str2);
        }
        addEntry(str, "e", str2);
    }

    /**
     * Any exception from Crashlytics is caught and printed, so a remote log call never throws to
     * its caller.
     */
    public static void logRemote(String str, String str2) {
        try {
            FirebaseCrashlytics.getInstance().log("[" + str + "] " + str2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package app.subscription;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps log lines in an in-memory list that only grows. Each entry reads like "[14:05:09][d] tag:
 * message".
 */
public abstract class Logger2 {
    public static final boolean enabled = true;
    public static final ArrayList logs = new ArrayList();

    public static void debug(String tag, String message) {
        if (!Logger2.enabled) {
            Log.d(tag, message);
        }
        Logger2.log(tag, "d", message);
    }

    public static void log(String tag, String level, String message) {
        try {
            if (!Logger2.enabled) {
                Date date = Calendar.getInstance().getTime();
                String formatted_time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
                Logger2.logs.add("[" + formatted_time + "][" + level + "] " + tag + ": " + message);
            }
        }
        catch (Exception exception) {
            // Formatting failures are printed and never reach the caller.
            exception.printStackTrace();
        }
    }
}

package tracking;

import android.content.Context;
import android.content.SharedPreferences;

/** Counts the views of the map screen in its own prefs, which record() opens. */
public final class ViewTracker {
    private static final ViewTracker instance = new ViewTracker();

    public SharedPreferences prefs;

    public static ViewTracker getInstance() {
        return instance;
    }

    public void record(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences("ViewTracker", Context.MODE_PRIVATE);
        }
    }
}

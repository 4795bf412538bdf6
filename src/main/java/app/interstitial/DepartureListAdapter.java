package app.interstitial;

import android.app.Activity;

/**
 * Hands an interstitial action to the activity's UI thread (kind 0 blended, kind 2 campaign).
 */
public final class DepartureListAdapter implements Runnable {
    public final int kind;
    public final Activity activity;
    public final Runnable action;

    public DepartureListAdapter(int kind, Activity activity, Runnable action) {
        this.kind = kind;
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (!activity.isDestroyed()) {
            activity.runOnUiThread(action);
        }
    }
}

/*
 * Passes each screen broadcast to the listeners in its list: true for ACTION_SCREEN_ON, false for
 * any other action.
 */
package screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/** Tells its listeners when the screen turns on or off. */
public final class ScreenReceiver extends BroadcastReceiver {
    public interface Listener {
        void onScreenStateChanged(boolean on);
    }

    public static ScreenReceiver instance;
    public final ArrayList<Listener> listeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean on = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
        ArrayList<Listener> copy;
        // Listeners run on a copy taken under the receiver's lock, so a listener that changes the
        // list cannot break this loop.
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (Listener listener : copy) {
            listener.onScreenStateChanged(on);
        }
    }
}

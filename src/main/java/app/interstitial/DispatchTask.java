/*
 * Kind 0 fires onTimer on the callback held by a DeparturesTimerTask. Kind 5 applies the
 * AudioManagerPatch steps once the application's audio service resolves to an AudioManager. Kind 7
 * registers a DrawerListener with the global navigator. The meaning of target depends on kind, so
 * a task built with a mismatched pair fails with ClassCastException when run.
 */
package app.interstitial;

import android.media.AudioManager;

import com.melvovio.isubway.mexico.App;

import core.AppHolder;

import app.audiopatch.AudioManagerPatch;
import app.departures.DeparturesTimerTask;
import drawer.DrawerListener;
import app.subscription.Logger;

// Runs one of several small jobs on the target, chosen by kind.
public final class DispatchTask implements Runnable {

    /**
     * Selects the job in run(): 0, 5 or 7 (the library kinds stand in leftout/app/interstitial/DispatchTask.java).
     */
    public final int kind;

    public final Object target;

    public DispatchTask(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void run() {
        AudioManager audioManager = null;
        // Kinds other than 0, 5 and 7 match no case, and run() does nothing.
        switch (this.kind) {
            // Kind 0 expects a DeparturesTimerTask whose own target is a TimerCallback.
            case 0:
                ((TimerCallback) ((DeparturesTimerTask) this.target).target).onTimer();
                return;
            case 5:
                App app = (App) this.target;
                try {
                    // "audio" is the Context.AUDIO_SERVICE name, and stream 3 is STREAM_MUSIC.
                    Object systemService = app.getApplicationContext().getSystemService("audio");
                    if (systemService instanceof AudioManager) {
                        audioManager = (AudioManager) systemService;
                    }
                    if (audioManager != null) {
                        audioManager.getStreamMaxVolume(3);
                        // applied becomes true only after both patch calls return. An exception
                        // from either leaves it unchanged and is logged as a failure.
                        AudioManagerPatch.patchStaticService();
                        AudioManagerPatch.patchInstances();
                        AudioManagerPatch.applied = true;
                        Logger.debug("App", "[AudioManagerPatch] All patches applied");
                        return;
                    }
                    return;
                } catch (Exception e) {
                    Logger.error("App", "[AudioManagerPatch] Patch failed: " + e.getMessage(), e);
                    return;
                }
            case 7:
                DrawerListener drawerListener = (DrawerListener) this.target;
                AppHolder.Instance.navigator.listeners.add(drawerListener);
                return;
        }
    }
}

package app.interstitial;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.android.material.textfield.TextInputLayout;
import com.melvovio.isubway.mexico.App;

import java.util.ArrayDeque;

import app.audiopatch.AudioManagerPatch;
import app.audiopatch.AudioServiceProxy;
import app.deferred.DeferredTask;
import app.departures.DeparturesTimerTask;
import app.format.StringConcat;
import app.inputfield.ClearIconController;
import app.inputfield.DropdownIconController;
import app.jobs.MapRevertHelper;
import app.jobs.Station;
import app.logging.Logger;
import app.messaging.ChangeInfo;
import app.rawjson.RawJsonQueue;
import app.settings.SettingsFragment;
import app.tasks.PendingTask;

// Runs one of several small jobs on the target, chosen by kind.
public final class DispatchTask implements Runnable {

    /**
     * Selects the job in run(); any value outside 0 to 10 takes the last case.
     */
    public final int kind;

    public final Object target;

    /**
     * The target must be of the type the chosen kind casts to; otherwise run throws
     * ClassCastException.
     */
    public DispatchTask(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void run() {
        AudioManager audioManager = null;
        switch (this.kind) {
            // Expects a DeparturesTimerTask whose target is a TimerCallback.
            case 0:
                ((TimerCallback) ((DeparturesTimerTask) this.target).target).onTimer();
                return;
            case 1:
                ((ClearIconController) this.target).animateIcon(true);
                return;
            case 2:
                DropdownIconController controller = (DropdownIconController) this.target;
                boolean popupShowing = controller.autoCompleteView.isPopupShowing();
                // Updates the icon and then the stored flag to the popup's current showing state.
                controller.setIconChecked(popupShowing);
                controller.iconChecked = popupShowing;
                return;
            case 3:
                ((TextInputLayout) this.target).e.requestLayout();
                return;
            case 4:
                PendingTask.runPending((PendingTask) this.target);
                return;
            case 5:
                App app = (App) this.target;
                // Any exception during patching is logged and swallowed.
                try {
                    Object systemService = app.getApplicationContext().getSystemService("audio");
                    if (systemService instanceof AudioManager) {
                        audioManager = (AudioManager) systemService;
                    }
                    // A missing or non-AudioManager service skips patching without a log.
                    if (audioManager != null) {
                        audioManager.getStreamMaxVolume(3);
                        AudioManagerPatch.patchStaticService();
                        AudioManagerPatch.patchInstances();
                        // Set only after both patch steps returned without throwing.
                        AudioManagerPatch.applied = true;
                        Logger.instance.debug("[AudioManagerPatch] All patches applied");
                        return;
                    }
                    return;
                } catch (Exception e) {
                    Logger.instance.error(e, StringConcat.join("[AudioManagerPatch] Patch failed: ", e.getMessage()));
                    return;
                }
            case 6:
                ((AudioServiceProxy) this.target).mockActive = false;
                Logger.instance.debug("[AudioManagerPatch] sService mock window expired, delegating to real");
                return;
            case 7:
                SettingsFragment settingsFragment = (SettingsFragment) this.target;
                // The drawer listeners are the navigator's (DrawerStateListener tells them).
                core.AppHolder.Instance.navigator.listeners.add(settingsFragment);
                return;
            case 8:
                DeferredTask.runTask((DeferredTask) this.target);
                return;
            case 9:
                RawJsonQueue rawJsonQueue = (RawJsonQueue) this.target;
                // Holds the queue's lock while iterating, so other code synchronized on it cannot
                // change it mid-write.
                synchronized ((ArrayDeque) rawJsonQueue.queue) {
                    SharedPreferences.Editor edit = ((SharedPreferences) rawJsonQueue.preferences).edit();
                    String str = (String) rawJsonQueue.key;
                    StringBuilder sb = new StringBuilder();
                    for (String s : (ArrayDeque<String>) rawJsonQueue.queue) {
                        sb.append(s);
                        // Every item, including the last, is followed by the separator. For
                        // example, items a and b with "," give "a,b,", and an empty queue writes
                        // "".
                        sb.append((String) rawJsonQueue.separator);
                    }
                    // commit() writes synchronously on this thread while the lock is held.
                    edit.putString(str, sb.toString()).commit();
                }
                return;
            case 10:
                ChangeInfo changeInfo = (ChangeInfo) this.target;
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + changeInfo.intent.getAction() + " finishing.");
                // trySetResult does nothing if the task has already completed, so this late finish
                // cannot throw.
                changeInfo.taskCompletionSource.trySetResult(null);
                return;
            default:
                ((MutableLiveData) MapRevertHelper.stateLiveData.getValue()).postValue(((Station) this.target).payload);
                return;
        }
    }
}

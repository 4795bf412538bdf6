// Cut from app/interstitial/DispatchTask.java: the merged kinds no app code posts (1-3 material text-field
// icons, 4 and 8 library pending/deferred tasks, 6 the audio service proxy's mock window, 9 a JSON queue writer,
// 10 the messaging service's late finish, default a map revert post); kinds 0, 5 and 7 stay.
import android.content.SharedPreferences;
import android.util.Log;
import androidx.lifecycle.MutableLiveData;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayDeque;
import app.format.StringConcat;
import app.logging.Logger;
import app.audiopatch.AudioServiceProxy;
import app.deferred.DeferredTask;
import app.inputfield.ClearIconController;
import app.inputfield.DropdownIconController;
import app.jobs.MapRevertHelper;
import app.jobs.Station;
import app.messaging.ChangeInfo;
import app.rawjson.RawJsonQueue;
import app.tasks.PendingTask;
// Kind 7 drew the drawer listeners from here; they are AppHolder.Instance.navigator.listeners.
import app.registry.ListenerRegistry;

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
            case 6:
                ((AudioServiceProxy) this.target).mockActive = false;
                Logger.instance.debug("[AudioManagerPatch] sService mock window expired, delegating to real");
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

/*
 * Timer callback that moves the feature pager on. On each tick it posts the page-switch runnable
 * to the fragment's main-thread handler, and it stops itself once the fragment is no longer
 * attached to an activity.
 */
package app.subscription;

import java.util.TimerTask;

import app.task.ActionRunnable;

public final class AutoScrollTask extends TimerTask {
    public final ActionRunnable pageSwitchTask;
    public final PurchaseDialogFragment fragment;

    public AutoScrollTask(PurchaseDialogFragment fragment, ActionRunnable pageSwitchTask) {
        super();
        this.fragment = fragment;
        this.pageSwitchTask = pageSwitchTask;
    }

    @Override public final void run() {
        PurchaseDialogFragment fragment = this.fragment;
        if(fragment.getActivity() == null) {
            Logger.debug("w", "pager scroll cancel");
            // cancel() removes only this task from its Timer; the fragment's scrollTimer field
            // keeps its value.
            this.cancel();
            return;
        }

        // Posting moves the page change off the Timer's background thread and onto the handler's
        // looper, where view work can run.
        fragment.mainHandler.post(this.pageSwitchTask);
    }
}

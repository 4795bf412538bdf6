package app.interstitial;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.TimerTask;

/**
 * The delayed retry of a failed blended interstitial (RefreshManager.onInterstitialFailed); it was
 * kind 1 of the merged app.departures.DeparturesTimerTask.
 */
public final class InterstitialRetryTask extends TimerTask {
    public final RefreshManager refreshManager;

    public InterstitialRetryTask(RefreshManager refreshManager) {
        this.refreshManager = refreshManager;
    }

    /**
     * Runs on the Timer's own thread, so the show is handed to runOnUiThread.
     */
    @Override
    public final void run() {
        RefreshManager refreshManager = this.refreshManager;
        // Needs a live activity reference, a listener and listener.allowsShow() returning true.
        if (!(refreshManager.activityRef == null || refreshManager.activityRef.get() == null || refreshManager.listener == null || !refreshManager.listener.allowsShow())) {
            AdLog.logDebug("g", "onInterstitialFailed Timer Show ad");
            AdLog.logRemote("g", "onInterstitialFailed Timer Show ad");
            // Nothing is posted to a destroyed activity.
            if (!((FragmentActivity) refreshManager.activityRef.get()).isDestroyed()) {
                Bundle bundle = new Bundle();
                bundle.putLong("count", refreshManager.retryCount);
                bundle.putString("type", "blended");
                ((FragmentActivity) refreshManager.activityRef.get()).runOnUiThread(new ShowRetryInterstitialRunnable(this, 28));
            }
        }
    }
}

package app.departures;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import analytics.Analytics;
import app.interstitial.AdLog;
import app.interstitial.DispatchTask;
import app.interstitial.NormalAdState;
import app.interstitial.RefreshManager;
import app.runtime.DispatchRunnable;
import app.subscription.SubscriptionManager;

import java.util.TimerTask;

/** Timer task whose {@code type} selects departure refresh or a delayed interstitial retry. **/
public final class DeparturesTimerTask extends TimerTask {
    public final int type;
    public final Object target;

    public DeparturesTimerTask(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    /**
     * Runs on the Timer's own thread, so UI work is handed to runOnUiThread.
     */
    @Override
    public final void run() {
        Object obj = this.target;
        switch (this.type) {
            case 0:
                StationFragment stationFragment = (StationFragment) obj;
                // With no activity, this tick is skipped, but the task stays scheduled.
                if (stationFragment.getActivity() != null) {
                    stationFragment.getActivity().runOnUiThread(new DispatchRunnable(this, 8));
                    return;
                }
                return;
            case 1:
                RefreshManager refreshManager = (RefreshManager) obj;
                // Needs a live activity reference, a listener and listener.b() returning true.
                if (!(refreshManager.activityRef == null || refreshManager.activityRef.get() == null || refreshManager.listener == null || !refreshManager.listener.b())) {
                    AdLog.logDebug("g", "onInterstitialFailed Timer Show ad");
                    AdLog.logRemote("g", "onInterstitialFailed Timer Show ad");
                    // Nothing is posted to a destroyed activity.
                    if (!((FragmentActivity) refreshManager.activityRef.get()).isDestroyed()) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("count", refreshManager.retryCount);
                        bundle.putString("type", "blended");
                        ((FragmentActivity) refreshManager.activityRef.get()).runOnUiThread(new com.applovin.impl.communicator.b_2(this, 28));
                        return;
                    }
                    return;
                }
                return;
            default:
                NormalAdState normalAdState = (NormalAdState) obj;
                if (normalAdState.activityRef != null && normalAdState.activityRef.get() != null && normalAdState.ad != null) {
                    SubscriptionManager.getInstance();
                    // Subscribed users get no retry.
                    if (!Analytics.isSubscribed()) {
                        AdLog.logDebug("n", "onInterstitialFailed Timer Show ad");
                        AdLog.logRemote("n", "onInterstitialFailed Timer Show ad");
                        if (!((FragmentActivity) normalAdState.activityRef.get()).isDestroyed()) {
                            Bundle bundle2 = new Bundle();
                            bundle2.putLong("count", normalAdState.count);
                            bundle2.putString("type", "normal");
                            ((FragmentActivity) normalAdState.activityRef.get()).runOnUiThread(new DispatchTask(this, 0));
                            return;
                        }
                    }
                    return;
                }
                return;
        }
    }
}

/*
 * Runs on the Timer's background thread. Type 0 treats the target as a StationFragment and, when
 * the fragment has an activity, hands DispatchRunnable(this, 8) to runOnUiThread. Any other type
 * treats the target as a NormalAdState and, when the checks below pass, hands DispatchTask(this,
 * 0) to that activity's UI thread.
 */
package app.departures;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import analytics.Analytics;
import app.interstitial.AdLog;
import app.interstitial.DispatchTask;
import app.interstitial.NormalAdState;
import app.runtime.DispatchRunnable;
import app.subscription.SubscriptionManager;

import java.util.TimerTask;

/** Timer task whose {@code type} selects departure refresh or the legacy interstitial retry (the blended retry, once kind 1, is app.interstitial.InterstitialRetryTask). **/
public final class DeparturesTimerTask extends TimerTask {
    public final int type;
    public final Object target;

    public DeparturesTimerTask(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        Object obj = this.target;
        switch (this.type) {
            case 0:
                StationFragment stationFragment = (StationFragment) obj;
                // A detached fragment makes the tick do nothing, while the task itself stays
                // scheduled until it is cancelled.
                if (stationFragment.getActivity() != null) {
                    stationFragment.getActivity().runOnUiThread(new DispatchRunnable(this, 8));
                    return;
                }
                return;
            default:
                NormalAdState normalAdState = (NormalAdState) obj;
                // The activity reference, its referent and the ad must all be non-null.
                if (normalAdState.activityRef != null && normalAdState.activityRef.get() != null && normalAdState.ad != null) {
                    SubscriptionManager.getInstance();
                    // Subscribers never get the ad from this retry.
                    if (!Analytics.isSubscribed()) {
                        AdLog.logDebug("n", "onInterstitialFailed Timer Show ad");
                        AdLog.logRemote("n", "onInterstitialFailed Timer Show ad");
                        // Nothing is posted to a destroyed activity.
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

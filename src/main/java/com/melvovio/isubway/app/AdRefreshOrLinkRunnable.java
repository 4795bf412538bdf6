/*
 * Runs one deferred action picked by the kind code. Kind 10 attaches the shared blended
 * interstitial refresh manager to an activity and listener, saves the ad backoff in private
 * preferences, may run a refresh check, and resumes paused ads. Kind 11 starts an activity from an
 * intent, using the context of a network object's container view. Any other kind does nothing.
 */
package com.melvovio.isubway.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import ads.AdStateManager;
import analytics.Analytics;

import com.google.android.ump.UserMessagingPlatform;
import com.melvovio.isubway.advertising.BlendedInterstitialManager;

import app.interstitial.AdLog;
import app.interstitial.InterstitialShowCheck;
import app.interstitial.RefreshManager;
import app.metro.MetroNetwork;
import app.subscription.Logger;

import java.lang.ref.WeakReference;

/**
 * The app's runnables (the merged class's library cases are in leftout/androidx/work/impl/constraints/trackers/a_2.java),
 * chosen by b_5: 10 starts the timed interstitial refresh on the home screen, 11 opens a push
 * dialog's link. c_3 and d_2 hold the two
 * operands each call needs. Every case casts them to fixed types, so a kind paired with objects of
 * other types fails with ClassCastException when run, not when constructed.
 */
public final class AdRefreshOrLinkRunnable implements Runnable {

    /**
     * Kind code read only in run; just 10 and 11 do anything, every other value falls to the empty
     * default.
     */
    public final int b_5;
    public final Object c_3;
    public final Object d_2;

    /**
     * Stores the values without checks; a wrong type or null shows up only when run executes the
     * cast or call.
     */
    public AdRefreshOrLinkRunnable(int kind, Object target, Object threshold) {
        this.b_5 = kind;
        this.c_3 = target;
        this.d_2 = threshold;
    }

    @Override
    public final void run() {
        // For kind 10 the argument is the InterstitialShowCheck listener and the target is the
        // activity; for kind 11 they are the Intent and the MetroNetwork.
        final Object argument = this.d_2;
        final Object target = this.c_3;

        switch (b_5) {
            case 10:
                {
                    BlendedInterstitialManager m = BlendedInterstitialManager.getInstance();
                    m.getClass();

                    Logger.log("c", "initialiseBlendedRefreshManager");

                    RefreshManager currentState = m.refreshManager;
                    // With no refresh manager, the case returns at once, so no backoff is saved
                    // and paused ads stay paused.
                    if (currentState != null) {

                        final InterstitialShowCheck listener = (InterstitialShowCheck) argument;

                        FragmentActivity act = (FragmentActivity) target;

                        // Store the backoff in shared prefs
                        long backoffTimeInSeconds = RefreshManager.getAdBackoffMillis() / 1000;
                        // Integer division drops the remainder, so a backoff of 90500 ms is stored
                        // as 90 seconds under InterstitialBackoff.
                        AdLog.logRemote("g", "setBackoffSeconds [" + backoffTimeInSeconds + "]");
                        SharedPreferences prefs = act.getSharedPreferences("AdvertisingPreferencesBlended", Context.MODE_PRIVATE);
                        prefs.edit().putLong("InterstitialBackoff", backoffTimeInSeconds).apply();

                        currentState.listener = listener;
                        // A weak reference lets the activity be collected while the singleton
                        // manager still holds this state.
                        currentState.activityRef = new WeakReference<>(act);

                        Logger.log("c", "initialiseBlendedRefreshManager [" + Analytics.getNumberOfSessions(act) + "]");

                        // Refresh checks start only from the second session; with one session or
                        // none the case still goes on to resume paused ads.
                        if (Analytics.getNumberOfSessions(act) > 1) {
                            AdLog.logDebug("g", "onResume");

                            // When skipConsentCheck is false, refreshing waits until consent
                            // allows requesting ads; when it is true, the check runs directly.
                            if (!AdStateManager.getInstance().skipConsentCheck&&currentState.activityRef!=null) {
                                    // Only refresh once consent allows requesting ads
                                    if (!UserMessagingPlatform.getConsentInformation(act).canRequestAds()) {
                                        AdLog.logError("g", "onResume cannot yet request");
                                    } else {
                                        AdLog.logDebug("g", "onResume can request");
                                        currentState.checkRefreshState();
                                    }

                            } else {
                                currentState.checkRefreshState();
                            }

                        }

                        // Runs whatever the session count, resuming ads for this activity if the
                        // manager was paused.
                        if (BlendedInterstitialManager.getInstance().paused)
                            BlendedInterstitialManager.getInstance().unPauseAds(act);

                        break;
                    }
                    return;
                }
            case 11:
                {
                    Intent intent = (Intent) argument;
                    MetroNetwork n = (MetroNetwork) target;
                    n.getClass();

                    // Any exception from starting the activity, such as no activity handling the
                    // intent, is printed and swallowed, so run never throws to whoever posted it.
                    try {
                        ((View) n.container).getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            // Unknown kinds are ignored silently rather than reported.
            default:
                return;
        }
    }
}

/*
 * Runs either the decision or the show step of the "l" campaign path, chosen by mode. Mode 0
 * requires a live activity, no blocking or suppression, consent to request ads, a stored
 * last-campaign time, an elapsed backoff and no show in the last 30 seconds. When all pass, it
 * posts a mode-1 copy of itself to the UI thread. Any other mode calls
 * CampaignManager.showCampaignNow with the stored interstitial manager as the listener.
 */
package app.interstitial;


import androidx.fragment.app.FragmentActivity;
import android.content.Context;

import com.google.android.ump.UserMessagingPlatform;
import com.zipoapps.premiumhelper.PremiumHelper;
import com.zipoapps.premiumhelper.configuration.Configuration;

import java.util.Date;

import ads.AdStateManager;

public final class ShowCampaignTask implements Runnable {

    public final int mode;

    public final CampaignManager campaignManager;

    public final FragmentActivity activity;

    public final com.melvovio.isubway.advertising.BlendedInterstitialManager interstitialManager;

    public ShowCampaignTask(CampaignManager campaignManager, FragmentActivity homeActivity, com.melvovio.isubway.advertising.BlendedInterstitialManager interstitialManager, int mode) {
        this.mode = mode;
        this.campaignManager = campaignManager;
        this.activity = homeActivity;
        this.interstitialManager = interstitialManager;
    }

    @Override
    public final void run() {
        com.melvovio.isubway.advertising.BlendedInterstitialManager interstitialManager = this.interstitialManager;
        FragmentActivity homeActivity = this.activity;
        CampaignManager campaignManager = this.campaignManager;
        switch (this.mode) {
            case 0:
                AdLog.logDebug("l", "shouldShowInterstitial");
                boolean shouldShow = false;
                // Each rejection breaks out of this labelled block with shouldShow still false, so
                // a single decision point after it handles every outcome.
                check:
                {
                    if (homeActivity.isDestroyed()) {
                        AdLog.logDebug("l", "shouldShowInterstitial activity destoryed, skip");
                        break check;
                    }
                    // A block, a suppression or refused consent falls through to the end of the
                    // block. There a pending suppress flag is cleared, so suppression skips only
                    // one show.
                    if (!AdStateManager.getInstance().interstitialsBlocked && !AdStateManager.getInstance().suppressNext) {
                        if (UserMessagingPlatform.getConsentInformation(homeActivity).canRequestAds()) {
                            long lastCampaignTime = homeActivity.getSharedPreferences("l", Context.MODE_PRIVATE).getLong("LAST_CAMPAIGN_TIME", 0L);
                            String str = Configuration.INTERSTITIAL_BACKOFF.key;
                            // toIntExact throws ArithmeticException if the remote value does not
                            // fit in an int.
                            int intExact = Math.toIntExact(PremiumHelper.getInstance().remoteConfig.getLong(str, 60L));
                            AdLog.logDebug("l", "getInterstitialBackOff [" + intExact + "]");
                            // A missing stored time is treated as first launch: the current time
                            // is saved instead of showing, so the first campaign waits at least
                            // one backoff period.
                            if (lastCampaignTime == 0) {
                                AdLog.logDebug("l", "First launch, giving the user " + intExact + " minutes before showing campaign");
                                CampaignManager.saveLastInterstitialTime(homeActivity);
                                AdLog.logDebug("l", "shouldShowInterstitial, false");
                                AdLog.logRemote("l", "shouldShowInterstitial, false");
                                break check;
                            }
                            long time = new Date().getTime();
                            long time2 = new Date(lastCampaignTime).getTime();
                            // Integer division truncates. For example, a stored time 90,500 ms ago
                            // gives 90 seconds; with a backoff of 60 that counts as elapsed, with
                            // 120 it does not, and an exact match counts as elapsed.
                            long secondsSince = (time - time2) / 1000;
                            AdLog.logDebug("l", Long.toString(secondsSince) + " seconds since last campaign");
                            AdLog.logDebug("l", intExact + " second backoff is set");
                            boolean backoffElapsed = secondsSince >= intExact;
                            AdLog.logDebug("l", "shouldShowInterstitial, " + backoffElapsed);
                            // The 30-second rule overrides the backoff: with a 10-second backoff,
                            // a show 20 seconds ago still refuses.
                            if (CampaignManager.hasJustShownInterstitial(homeActivity)) {
                                AdLog.logDebug("l", "interstitial has only just been shown");
                                AdLog.logDebug("l", "shouldShowInterstitial, false");
                                AdLog.logRemote("l", "shouldShowInterstitial, false");
                                break check;
                            }
                            AdLog.logRemote("l", "shouldShowInterstitial, " + backoffElapsed);
                            shouldShow = backoffElapsed;
                            break check;
                        }
                    }
                    if (!UserMessagingPlatform.getConsentInformation(homeActivity).canRequestAds()) {
                        AdLog.logDebug("l", "interstitial blocked because no GDPR consent granted");
                    }
                    if (AdStateManager.getInstance().suppressNext) {
                        AdLog.logDebug("l", "reset suppress flag");
                        AdStateManager.getInstance().suppressNext = false;
                    }
                    AdLog.logDebug("l", "shouldShowInterstitial, false");
                    AdLog.logRemote("l", "shouldShowInterstitial, false");
                }
                if (shouldShow) {
                    AdLog.logRemote("l", "showCampaignIfAllowed true");
                    // The copy runs on the UI thread and, with mode 1, takes the default branch.
                    homeActivity.runOnUiThread(new ShowCampaignTask(campaignManager, homeActivity, interstitialManager, 1));
                    return;
                } else {
                    AdLog.logRemote("l", "showCampaignIfAllowed false");
                    return;
                }
            default:
                // The empty source string only shows up in showCampaignNow's log lines.
                campaignManager.showCampaignNow(homeActivity, interstitialManager, "");
                return;
        }
    }
}

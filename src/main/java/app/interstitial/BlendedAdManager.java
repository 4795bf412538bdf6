/*
 * Decides and starts blended interstitials in response to user interactions through one lazily
 * created instance. onUserInteraction first sets or clears the blocked flag. For minor and major
 * interactions it then forwards the interaction type to interstitialManager when one is attached.
 * If canShowBlendedModeInterstitial agrees, it calls blendedBanner, which defers a
 * ShowCampaignAction until ConfigManager reports it is ready. RefreshManager uses the same
 * instance for its timer-driven shows.
 */
package app.interstitial;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.isubway.advertising.BlendedInterstitialManager;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import app.campaign.ShowCampaignAction;
import config.ConfigManager;

public final class BlendedAdManager {

    public static final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();

    public static BlendedAdManager instance;

    /**
     * Set by a BLOCKED_MODE interaction and cleared by any other kind; while it is set,
     * canShowBlendedModeInterstitial refuses every show.
     */
    public boolean blocked;

    /**
     * May be null; in that case the interaction is not forwarded, but the show attempt still runs.
     */
    public BlendedInterstitialManager interstitialManager;

    public static BlendedAdManager getInstance() {
        if (instance == null) {
            BlendedAdManager manager = new BlendedAdManager();
            manager.blocked = false;
            new HashMap<>();
            instance = manager;
        }
        return instance;
    }

    /**
     * The blocked flag is checked before the context, so a blocked call with a null context still
     * reports blocked. Only the allowed and blocked outcomes are also sent to Crashlytics.
     */
    public final boolean canShowBlendedModeInterstitial(Context context) {
        if (this.blocked) {
            AdLog.logDebug("f", "canShowBlendedModeInterstitial - blocker in place");
            AdLog.logRemote("f", "canShowBlendedModeInterstitial - blocked");
            return false;
        }
        if (context == null) {
            AdLog.logDebug("f", "canShowBlendedModeInterstitial - context null");
            return false;
        }
        AdLog.logRemote("f", "canShowBlendedModeInterstitial - allowed");
        return true;
    }

    /**
     * Aborts for a null or destroyed activity. Otherwise it builds a ShowCampaignAction of kind 1
     * bound to this manager, wraps it in a DepartureListAdapter of kind 0, and hands it to
     * ConfigManager.whenReady, so the show only starts once configuration is available.
     */
    public final void blendedBanner(FragmentActivity fragmentActivity, InterstitialListener listenerBlendedInterstitial, String str) {
        AdLog.logDebug("f", "showCampaignNow source[" + str + "]");
        if (fragmentActivity == null || fragmentActivity.isDestroyed()) {
            AdLog.logDebug("f", "showCampaignNow activity was dead, abort");
            return;
        }
        ShowCampaignAction action = new ShowCampaignAction(this, fragmentActivity, listenerBlendedInterstitial, 1);
        AdLog.logRemote("f", "showCampaignNow interstitial blended");
        ConfigManager.getInstance().whenReady(new DepartureListAdapter(0, fragmentActivity, action));
    }

    /**
     * The flag update runs before the kind checks, so UNBLOCK, TIMER, MINOR_INTERACTION and
     * MAJOR_INTERACTION all clear the block. Only the minor and major kinds go on to forward the
     * type and attempt a show; BLOCKED_MODE, UNBLOCK and TIMER change the flag alone.
     */
    public final void onUserInteraction(FragmentActivity fragmentActivity, InteractionType interactionType, InterstitialListener listener) {
        BlendedInterstitialManager blendedInterstitialManager = null;
        if (interactionType == InteractionType.BLOCKED_MODE) {
            AdLog.logDebug("f", "userInteraction - blocker in place");
            AdLog.logRemote("f", "userInteraction - block mode triggered");
            this.blocked = true;
        } else {
            AdLog.logDebug("f", "userInteraction - blocker removed");
            AdLog.logRemote("f", "userInteraction - block mode removed");
            this.blocked = false;
        }
        InteractionType interactionType2 = InteractionType.MINOR_INTERACTION;
        if (interactionType == interactionType2) {
            AdLog.logRemote("f", "userInteraction - minor interaction");
            BlendedInterstitialManager blendedInterstitialManager2 = this.interstitialManager;
            if (blendedInterstitialManager2 == null) {
                blendedInterstitialManager2 = null;
            }
            if (blendedInterstitialManager2 != null) {
                if (blendedInterstitialManager2 == null) {
                    blendedInterstitialManager2 = null;
                }
                blendedInterstitialManager2.showInteractionType(interactionType2);
            }
            // blocked is already false at this point because the kind was not BLOCKED_MODE, so
            // only a null activity can stop the show.
            if (canShowBlendedModeInterstitial(fragmentActivity)) {
                AdLog.logDebug("f", "userInteraction - major - can show ad");
                blendedBanner(fragmentActivity, listener, "interaction");
            }
        }
        InteractionType interactionType3 = InteractionType.MAJOR_INTERACTION;
        if (interactionType == interactionType3) {
            AdLog.logRemote("f", "userInteraction - major interaction");
            BlendedInterstitialManager blendedInterstitialManager3 = this.interstitialManager;
            if (blendedInterstitialManager3 != null) {
                blendedInterstitialManager = blendedInterstitialManager3;
            }
            if (blendedInterstitialManager != null) {
                blendedInterstitialManager.showInteractionType(interactionType3);
            }
            if (canShowBlendedModeInterstitial(fragmentActivity)) {
                AdLog.logDebug("f", "userInteraction - major - can show ad");
                blendedBanner(fragmentActivity, listener, "interaction");
            }
        }
    }
}

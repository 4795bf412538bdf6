/*
 * Timer-driven refresh of blended interstitials. checkRefreshState requires a live activity and
 * the listener's permission, then a 30-second recency check against the "f" file, then a one-shot
 * skip after a shown ad, then the remote-config backoff, before showAdNow asks BlendedAdManager to
 * show with this object as listener. The callbacks feed back into that check: onInterstitialShown
 * arms the skip, onInterstitialDismissed advances the per-period count in
 * AdvertisingPreferencesBlended, and onInterstitialFailed schedules delayed retries through
 * InterstitialRetryTask on one Timer. The check, show and failure paths abort while activityRef or
 * listener is unset.
 */
package app.interstitial;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.melvovio.isubway.advertising.BlendedInterstitialManager;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;

import ads.AdStateManager;
import com.zipoapps.premiumhelper.PremiumHelper;
import com.zipoapps.premiumhelper.configuration.Configuration;

public final class RefreshManager implements InterstitialListener {

    public static RefreshManager instance;

    /**
     * A weak reference, so this singleton does not keep the activity alive. The referent must be a
     * FragmentActivity, because the resumed-state check and showAdNow cast it.
     */
    public WeakReference activityRef;

    /**
     * checkRefreshState asks it through allowsShow(). When it is null, showAdNow and
     * onInterstitialFailed stop as well.
     */
    public InterstitialShowCheck listener;

    /**
     * Counts consecutive failures from 0 to 4; the fifth failure resets it to 0. Neither the shown
     * nor the dismissed callback resets it.
     */
    public long retryCount;

    /**
     * The single pending retry; a new failure cancels it before scheduling a replacement.
     */
    public InterstitialRetryTask retryTask;

    /**
     * Created on the first retry and reused for all later ones.
     */
    public Timer retryTimer;

    /**
     * Set by onInterstitialShown. The next checkRefreshState that passes the recency check clears
     * it and skips that round.
     */
    public boolean hasShownOnResume;

    /**
     * The remote value is in seconds, with a default of 60, and is converted to milliseconds, so
     * the default gives 60,000.
     */
    public static long getAdBackoffMillis() {
        String str = Configuration.INTERSTITIAL_BACKOFF.key;
        return PremiumHelper.getInstance().remoteConfig.getLong(str, 60L) * 1000;
    }

    public static RefreshManager getInstance() {
        if (instance == null) {
            RefreshManager refreshManager = new RefreshManager();
            refreshManager.retryCount = 0L;
            refreshManager.hasShownOnResume = false;
            instance = refreshManager;
        }
        return instance;
    }

    /**
     * Written with apply(), so readers in this process see the value at once while it is saved to
     * disk asynchronously.
     */
    public static void setNumberOfAdsThisPeriod(Context context, long count) {
        AdLog.logRemote("g", "setNumberOfAdsThisPeriod [" + count + "]");
        context.getSharedPreferences("AdvertisingPreferencesBlended", Context.MODE_PRIVATE).edit().putLong("NumberOfAdsForInterstitialPeriod", count).apply();
    }

    /**
     * Each abort simply returns; nothing here reschedules, so the next attempt depends on whoever
     * calls this method again.
     */
    public final void checkRefreshState() {
        AdLog.logDebug("g", "checkRefreshState");
        WeakReference weakReference = this.activityRef;
        if (weakReference == null || weakReference.get() == null) {
            AdLog.logError("g", "checkRefreshState null activity, abort");
            return;
        }
        InterstitialShowCheck showListener = this.listener;
        if (showListener == null) {
            AdLog.logError("g", "checkRefreshState null listener, abort");
            return;
        }
        if (!showListener.allowsShow()) {
            AdLog.logError("g", "checkRefreshState permission to show declined, abort");
            return;
        }
        Context context = (Context) this.activityRef.get();
        BlendedAdManager blendedAdManager = BlendedAdManager.instance;
        AdLog.logDebug("f", "hasJustShownInterstitial check we've not just shown an interstitial");
        // Same 30,000 ms rule as CampaignManager.hasJustShownInterstitial, but read from the "f"
        // file that SaveCampaignTimeTask mode 0 writes.
        long lastCampaignTime = context.getSharedPreferences("f", Context.MODE_PRIVATE).getLong("LAST_CAMPAIGN_TIME", 0L);
        if (lastCampaignTime > 0) {
            long diff = new Date().getTime() - new Date(lastCampaignTime).getTime();
            if (diff < 30000) {
                AdLog.logDebug("f", "hasJustShownInterstitial shown in last 30 seconds");
                AdLog.logError("g", "checkRefreshState have shown one too recently, skip");
                return;
            }
            AdLog.logDebug("f", "hasJustShownInterstitial not shown recently (diff " + diff + "s)");
        }
        // This runs only after the recency check passes, so a call rejected as too recent leaves
        // the flag armed for the next call.
        if (this.hasShownOnResume) {
            AdLog.logDebug("g", "checkRefreshState has see onResume interstitial, abort");
            this.hasShownOnResume = false;
            return;
        }
        long time = new Date().getTime();
        // -1 means no backoff period has been started yet.
        long primaryAdDate = ((Context) this.activityRef.get()).getSharedPreferences("AdvertisingPreferencesBlended", Context.MODE_PRIVATE).getLong("DateOfPrimaryInterstitialForPeriod", -1L);
        Context context2 = (Context) this.activityRef.get();
        long adBackoffMillis = getAdBackoffMillis();
        AdLog.logDebug("g", "checkRefreshState adBackoff [" + adBackoffMillis + "]");
        // The first call only opens a period: it stores now minus 5 ms and a count of 1, then
        // returns without showing, so the earliest ad comes from a later check.
        if (primaryAdDate == -1) {
            AdLog.logDebug("g", "checkRefreshState First time user");
            AdLog.logDebug("g", "checkRefreshState Reset number of interstitials for backoff period");
            ((Context) this.activityRef.get()).getSharedPreferences("AdvertisingPreferencesBlended", Context.MODE_PRIVATE).edit().putLong("DateOfPrimaryInterstitialForPeriod", time - 5).apply();
            setNumberOfAdsThisPeriod((Context) this.activityRef.get(), 1L);
            AdLog.logDebug("g", "checkRefreshState, abort");
            return;
        }
        // This value is only logged; the decision below uses the time since the last shown
        // campaign.
        long timeSincePrimary = new Date().getTime() - primaryAdDate;
        AdLog.logDebug("g", "checkRefreshState timeSinceFirstAdInBackoffPeriodSeen [" + timeSincePrimary + "]");
        Context activity = (Context) this.activityRef.get();
        BlendedAdManager.getInstance();
        // A missing time reads as 0, so sinceLastShown becomes the whole current epoch time, far
        // above the 60,000 ms default.
        long lastShown = activity.getSharedPreferences("f", Context.MODE_PRIVATE).getLong("LAST_CAMPAIGN_TIME", 0L);
        // Example with the default backoff: a last show 90,000 ms ago gives 90,000 > 60,000, and a
        // show follows if the activity is resumed. At 40,000 ms, or at exactly 60,000 ms, the
        // not-elapsed branch runs.
        long sinceLastShown = new Date().getTime() - new Date(lastShown).getTime();
        StringBuilder builder = new StringBuilder("BACKOFF MILLI'S -------- ").append(sinceLastShown).append(" vs ");
        getInstance();
        builder.append(getAdBackoffMillis());
        AdLog.logDebug("f", builder.toString());
        getInstance();
        // getAdBackoffMillis() is already in milliseconds
        if (sinceLastShown > getAdBackoffMillis()) {
            AdLog.logDebug("f", "BACKOFF ----- back off has elapsed");
            // The show is attempted only while the activity is at least RESUMED; otherwise the
            // check ends with no retry.
            if (((FragmentActivity) this.activityRef.get()).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                AdLog.logDebug("g", "checkRefreshState Backoff has elapsed");
                AdLog.logDebug("g", "checkRefreshState Reset number of interstitials for backoff period");
                // Resetting the count to 1 before the show starts a new period.
                setNumberOfAdsThisPeriod((Context) this.activityRef.get(), 1L);
                AdLog.logDebug("g", "checkRefreshState Show ad now");
                showAdNow();
                return;
            }
            AdLog.logDebug("g", "checkRefreshState Activity not in resumed state even though backoff met");
            return;
        }
        AdLog.logDebug("f", "BACKOFF ----- back off has NOT elapsed");
        AdLog.logDebug("g", "checkRefreshState User has seen max number of ads for this backoff period");
    }

    /**
     * Validates activity and listener again before acting. It then requires BlendedAdManager to
     * allow the show, reports a TIMER interaction to its interstitial manager if one is attached,
     * and calls blendedBanner with this object as listener. If AdStateManager reports the app in
     * the background, it stops there.
     */
    public final void showAdNow() {
        WeakReference weakReference = this.activityRef;
        if (weakReference == null || weakReference.get() == null || this.listener == null) {
            AdLog.logDebug("g", "interstitialCountDownTimer skipped ad, null activity or listener");
            return;
        }
        if (((FragmentActivity) this.activityRef.get()).isDestroyed()) {
            AdLog.logDebug("g", "interstitialCountDownTimer skipped ad, destroyed activity");
            return;
        }
        if (BlendedAdManager.getInstance().canShowBlendedModeInterstitial((Context) this.activityRef.get())) {
            AdLog.logDebug("g", "interstitialCountDownTimer Show ad");
            BlendedInterstitialManager blendedInterstitialManager = BlendedAdManager.getInstance().interstitialManager;
            if (blendedInterstitialManager != null) {
                blendedInterstitialManager.showInteractionType(InteractionType.TIMER);
            }
            Bundle bundle = new Bundle();
            bundle.putString("trigger", "timer");
            bundle.putString("type", "blended");
            AdLog.logRemote("g", "interstitialCountDownTimer showCampaignNow");
            AdLog.logDebug("g", "refreshmanager showCampaignNow");
            if (AdStateManager.getInstance().inBackground) {
                AdLog.logDebug("g", "refreshmanager showCampaignNow - is not in foreground");
                AdLog.logRemote("g", "refreshmanager showCampaignNow - is in background, skip");
                return;
            }
            AdLog.logDebug("g", "refreshmanager showCampaignNow - is in foreground");
            AdLog.logRemote("g", "refreshmanager showCampaignNow - is in foreground");
            AdLog.logDebug("g", "refreshmanager showCampaignNow - should trigger show campaign now");
            BlendedAdManager.getInstance().blendedBanner((FragmentActivity) this.activityRef.get(), this, "Refresh");
        }
    }

    @Override
    public final void onInterstitialDismissed() {
        AdLog.logDebug("g", "onInterstitialDismissed");
        WeakReference weakReference = this.activityRef;
        if (weakReference == null || weakReference.get() == null) {
            AdLog.logDebug("g", "onInterstitialDismissed null activity, abort");
            return;
        }
        // A count of 1 means the dismissed ad was the first of the period, so the period start
        // moves to now. The count then rises by one. For example, stored 1 becomes 2 with a new
        // start time, stored 2 becomes 3 with the start left alone, and a missing count reads as 0
        // and becomes 1.
        long adsThisPeriod = ((Context) this.activityRef.get()).getSharedPreferences("AdvertisingPreferencesBlended", Context.MODE_PRIVATE).getLong("NumberOfAdsForInterstitialPeriod", 0L);
        if (adsThisPeriod == 1) {
            AdLog.logDebug("g", "onInterstitialDismissed Ad dismissed - First ad of backoff period seen, update the date of the primary ad");
            Context context = (Context) this.activityRef.get();
            long time = new Date().getTime();
            context.getSharedPreferences("AdvertisingPreferencesBlended", Context.MODE_PRIVATE).edit().putLong("DateOfPrimaryInterstitialForPeriod", time).apply();
        }
        long newCount = 1 + adsThisPeriod;
        setNumberOfAdsThisPeriod((Context) this.activityRef.get(), newCount);
    }

    @Override
    public final void onInterstitialFailed() {
        AdLog.logDebug("g", "onInterstitialFailed");
        WeakReference weakReference = this.activityRef;
        if (weakReference == null || weakReference.get() == null || this.listener == null) {
            AdLog.logDebug("g", "onInterstitialFailed null activity or listener");
            return;
        }
        AdLog.logDebug("g", "onInterstitialFailed interstitialAdRetryLimit = 5");
        this.retryCount++;
        AdLog.logDebug("g", "onInterstitialFailed retryCount [" + this.retryCount + "]");
        AdLog.logRemote("g", "onInterstitialFailed retryCount [" + this.retryCount + "]");
        // Failures 1 to 4 schedule a retry 5 s later. The fifth failure resets the count and stops
        // retrying until the next refresh check.
        if (this.retryCount < 5) {
            AdLog.logDebug("g", "onInterstitialFailed - Retry count < retry limit");
            // Cancelling the previous task first keeps at most one retry pending. A fresh task is
            // built each time because a TimerTask cannot be scheduled twice.
            InterstitialRetryTask departuresTimerTask = this.retryTask;
            if (departuresTimerTask != null) {
                departuresTimerTask.cancel();
            }
            this.retryTask = new InterstitialRetryTask(this);
            if (this.retryTimer == null) {
                this.retryTimer = new Timer();
            }
            long delay = 5000;
            // The delay is a fixed 5,000 ms, counted from this failure.
            this.retryTimer.schedule(this.retryTask, delay);
            return;
        }
        this.retryCount = 0L;
        AdLog.logDebug("g", "onInterstitialFailed Retry count is over or equal to the limit");
        AdLog.logRemote("g", "onInterstitialFailed Retry count is over or equal to the limit");
    }

    @Override
    public final void onInterstitialShown() {
        AdLog.logDebug("g", "onInterstitialShown");
        this.hasShownOnResume = true;
    }
}

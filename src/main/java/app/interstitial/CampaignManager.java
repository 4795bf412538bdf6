/*
 * Drives the campaign path that keeps its last-shown time under LAST_CAMPAIGN_TIME in the "l"
 * preferences file. showCampaignNow defers a kind-2 ShowCampaignAction until configuration is
 * ready. hasJustShownInterstitial reads the stored time, and saveLastInterstitialTime writes the
 * current time on the shared background pool.
 */
package app.interstitial;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import app.campaign.ShowCampaignAction;
import config.ConfigManager;

public final class CampaignManager {

    public static final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();

    public static CampaignManager instance;

    public final void showCampaignNow(FragmentActivity activity, InterstitialListener listener, String str) {
        AdLog.logDebug("l", "showCampaignNow source[" + str + "]");
        AdLog.logRemote("l", "showCampaignNow source[" + str + "]");
        if (activity == null || activity.isDestroyed()) {
            AdLog.logDebug("l", "showCampaignNow activity was dead, abort");
            return;
        }
        ShowCampaignAction action = new ShowCampaignAction(this, activity, listener, 2);
        ConfigManager.getInstance().whenReady(new DepartureListAdapter(2, activity, action));
    }

    /**
     * Returns true only when a time is stored and fewer than 30,000 ms have passed since it. For
     * example, 10,000 ms ago gives true, 45,000 ms ago gives false, and a missing value (0) gives
     * false. A stored time in the future gives a negative difference and therefore true.
     */
    public static boolean hasJustShownInterstitial(Context context) {
        AdLog.logDebug("l", "hasJustShownInterstitial check we've not just shown an interstitial");
        long lastCampaignTime = context.getSharedPreferences("l", Context.MODE_PRIVATE).getLong("LAST_CAMPAIGN_TIME", 0L);
        if (lastCampaignTime > 0) {
            long time = new Date().getTime() - new Date(lastCampaignTime).getTime();
            if (time < 30000) {
                AdLog.logDebug("l", "hasJustShownInterstitial shown in last 30 seconds");
                return true;
            }
            AdLog.logDebug("l", "hasJustShownInterstitial not shown recently (diff " + time + "s)");
        }
        return false;
    }

    public static void saveLastInterstitialTime(Context context) {
        AdLog.logDebug("l", "saveLastInterstitialTime");
        // Mode 1 makes the task write to the "l" file. The write happens on the executor, so this
        // returns before the time is stored.
        SaveCampaignTimeTask saveCampaignTimeTask = new SaveCampaignTimeTask(context, 1);
        executor.execute(saveCampaignTimeTask);
    }
}

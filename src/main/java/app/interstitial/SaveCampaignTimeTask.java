/*
 * Stores the current time under LAST_CAMPAIGN_TIME in one of two preference files chosen by mode.
 * Mode 0 writes the "f" file read by RefreshManager. Any other mode writes the "l" file read by
 * CampaignManager and ShowCampaignTask. A null context makes the task do nothing.
 */
package app.interstitial;

import android.content.Context;

import java.util.Date;

public final class SaveCampaignTimeTask implements Runnable {

    public final int mode;

    public final Context context;

    public SaveCampaignTimeTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        Context context = this.context;
        switch (this.mode) {
            case 0:
                if (context != null) {
                    context.getSharedPreferences("f", Context.MODE_PRIVATE).edit().putLong("LAST_CAMPAIGN_TIME", new Date().getTime()).apply();
                    return;
                }
                return;
            default:
                if (context != null) {
                    context.getSharedPreferences("l", Context.MODE_PRIVATE).edit().putLong("LAST_CAMPAIGN_TIME", new Date().getTime()).apply();
                    return;
                }
                return;
        }
    }
}

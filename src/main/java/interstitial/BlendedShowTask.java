package interstitial;

import androidx.fragment.app.FragmentActivity;

import com.google.android.ump.UserMessagingPlatform;
import com.melvovio.isubway.advertising.BlendedInterstitialManager;

import app.interstitial.AdLog;
import app.interstitial.BlendedAdManager;

/**
 * The home screen's launch interstitial in blended mode (kind 1), run on BlendedAdManager's
 * executor: with ad consent it shows a blended interstitial on the UI thread.
 */
public final class BlendedShowTask implements Runnable {
    public final int kind;
    public final BlendedAdManager manager;
    public final FragmentActivity activity;

    public BlendedShowTask(int kind, BlendedAdManager manager, FragmentActivity activity) {
        this.kind = kind;
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isDestroyed() || !UserMessagingPlatform.getConsentInformation(activity).canRequestAds()) {
            AdLog.logDebug("f", "showCampaignIfAllowed, false");
            return;
        }
        activity.runOnUiThread(() -> manager.blendedBanner(activity, BlendedInterstitialManager.getInstance(), "launch"));
    }
}

package app.campaign;

import androidx.fragment.app.FragmentActivity;

import com.zipoapps.premiumhelper.PremiumHelper;

import app.interstitial.AdLog;
import app.interstitial.CampaignManager;
import app.interstitial.InterstitialListener;
import app.interstitial.SaveCampaignTimeTask;

/**
 * Shows one interstitial through the premium-helper SDK and reports the outcome to the listener.
 * The show time is stored for the back-off: kind 1 (blended, BlendedAdManager) in "f", kind 2
 * (launch campaign, CampaignManager) in "l".
 */
public final class ShowCampaignAction implements Runnable, PremiumHelper.InterstitialCallback {
    public final Object manager;
    public final FragmentActivity activity;
    public final InterstitialListener listener;
    public final int kind;

    public ShowCampaignAction(Object manager, FragmentActivity activity, InterstitialListener listener, int kind) {
        this.manager = manager;
        this.activity = activity;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        PremiumHelper.getInstance().showInterstitialAd(activity, this);
    }

    @Override
    public void onShown() {
        AdLog.logDebug(kind == 1 ? "f" : "l", "interstitial shown");
        if (kind == 1) {
            new SaveCampaignTimeTask(activity, 0).run();
        } else {
            CampaignManager.saveLastInterstitialTime(activity);
        }
        listener.onInterstitialShown();
    }

    @Override
    public void onDismissed() {
        listener.onInterstitialDismissed();
    }

    @Override
    public void onFailed() {
        AdLog.logError(kind == 1 ? "f" : "l", "interstitial failed");
        listener.onInterstitialFailed();
    }
}

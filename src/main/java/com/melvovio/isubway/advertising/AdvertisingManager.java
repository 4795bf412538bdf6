/*
 * Spreads the ads-removed state. A static call sets a global flag and AdStateManager's purchase
 * state, then tells each registered banner host and the current HomeActivity. Each instance can
 * also attach one lazily created lifecycle observer to an activity.
 */
package com.melvovio.isubway.advertising;

import ads.AdStateManager;
import app.interstitial.AdBannerHost;
import app.interstitial.AdLog;

import com.melvovio.isubway.app.HomeActivity;

import java.util.ArrayList;

public final class AdvertisingManager {

    public static AdvertisingManager instance;
    public static boolean adsRemoved;
    public AdManager$LifecycleObserver lifecycleObserver;
    public static HomeActivity homeActivity;

    /**
     * Sets the static flag and the ad state, then notifies every banner and the current
     * HomeActivity. Null entries are skipped.
     */
    public static void notifyAdsRemoved() {
        adsRemoved = true;
        AdStateManager adStateManager = AdStateManager.getInstance();
        AdLog.logDebug("g", "setAdvertisingInAppPurchaseState data[A6h5J8ucr6]");
        adStateManager.inAppPurchaseState = true;
        AdLog.logDebug("g", "notifyListenersOfStateChange");
        for (AdBannerHost listener : (ArrayList<AdBannerHost>) adStateManager.listeners) {
            if (listener != null) {
                AdLog.logDebug("MelvovioBanner", "onRemoveAdsStateChange");
                listener.removeAds();
            }
        }
        // The static field is read once, so the null check and the call use the same reference.
        HomeActivity currentActivity = homeActivity;
        if (currentActivity != null) {
            currentActivity.onAdsRemoved();
        }
    }

    /**
     * The observer is created once per manager and reused, so each call adds that same instance to
     * the given activity's lifecycle.
     */
    public final void attachToActivity(HomeActivity activity) {
        if (this.lifecycleObserver == null) {
            this.lifecycleObserver = new AdManager$LifecycleObserver(0);
        }
        activity.getLifecycle().addObserver(this.lifecycleObserver);
    }
}

/*
 * Flow collector whose emit runs one of two handlers on the AdManager, picked by kind, and ignores
 * the emitted value. Kind 0 handles a configuration update: it reapplies the ad config, notifies
 * the interstitial and rewarded controllers, reloads banner settings, and pushes the native config
 * to its loader before reapplying it. Any other kind handles the ad SDK finishing its start-up: it
 * notifies both controllers, clears the banner cache and feeds the current screen width back into
 * the banner manager. Both handlers return at once with the unit value, so emit never suspends.
 */
package ads;

import banner.BannerManager;
import banner.WidthChangedEvent;
import base.UnitType;
import config.RemoteConfigStore;
import configsync.ConfigApplier;
import coroutines.Continuation2;
import flow.FlowCollector;
import interstitial.InterstitialController;
import logging.AppLogger;
import logging.Logger;
import nativead.NativeAdManager;
import nativeloader.NativeAdLoader;
import rewarded.RewardedController;

public final class ConfigUpdateCollector implements FlowCollector {
   /**
    * 0 selects the configuration-update handler; any other value selects the SDK-initialized
    * handler.
    */
   public final int kind;
   public final AdManager owner;

   public ConfigUpdateCollector(AdManager owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public Object emit(Object value, Continuation2 continuation) {
      switch(kind) {
         case 0:
            {
               Logger logger = AppLogger.logger;
               logger.log("[AdManager] onConfigurationUpdated");
               AdManager manager = this.owner;
               // The shared ad config is applied first, ahead of the per-format updates that
               // follow.
               new ConfigApplier(manager.getAdConfig(), 1).apply();
               ((InterstitialController) manager.interstitialController).onConfigurationUpdated();
               ((RewardedController) manager.rewardedController).onConfigurationUpdated();
               BannerManager bannerManager = (BannerManager) manager.bannerManager;
               logger.log("[BannerManager] onConfigurationUpdated");
               RemoteConfigStore bannerConfig = bannerManager.config;
               // Primary banner settings are reloaded from the banner config store; fallback
               // settings come from their own source, which takes no argument.
               bannerManager.primarySettings = bannerManager.primarySource.load(bannerConfig);
               bannerManager.fallbackSettings = bannerManager.fallbackSource.load();
               NativeAdManager nativeAdManager = (NativeAdManager) manager.nativeAdManager;
               logger.log("[NativeAdManager] onConfigurationUpdated");
               RemoteConfigStore nativeConfig = (RemoteConfigStore) nativeAdManager.config;
               ((NativeAdLoader) nativeAdManager.loader).updateConfig(nativeConfig);
               ((ConfigApplier) nativeAdManager.configApplier).apply();
               // Returning the unit value directly means the continuation is never used and the
               // collector never suspends.
               return UnitType.INSTANCE;
            }
         default:
            {
               Logger logger = AppLogger.logger;
               logger.log("[AdManager] onAdSDK initialized");
               AdManager manager = this.owner;
               ((InterstitialController) manager.interstitialController).onAdsProviderInitCompleted();
               ((RewardedController) manager.rewardedController).onAdsProviderInitCompleted();
               BannerManager bannerManager = (BannerManager) manager.bannerManager;
               logger.log("[BannerManager] onAdsProviderInitCompleted");
               // Cached banners are dropped before the width event is sent, so that event is
               // handled with an empty cache.
               bannerManager.cache.clear();
               int screenWidthDp = bannerManager.context.getResources().getConfiguration().screenWidthDp;
               // The width is read in dp from the current configuration, e.g. 411 on a typical
               // phone in portrait, and sent as a width-change event.
               bannerManager.onEvent(new WidthChangedEvent(screenWidthDp));
               // The native manager only logs here; no method is called on it.
               logger.log("[NativeAdManager] onAdsProviderInitCompleted");
               return UnitType.INSTANCE;
            }
      }
   }
}

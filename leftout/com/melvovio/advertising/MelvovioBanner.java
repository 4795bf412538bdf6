/*
 * Creates an anchored adaptive AdMob banner as wide as the screen, adds it to a caller-supplied
 * container and ties its life to the activity's lifecycle. Remote config decides the mode. With
 * refreshSeconds at 0 the banner loads once, as soon as GDPR consent is present; otherwise the
 * instance waits in the ConsentManager listener list. With a positive refreshSeconds a b_2 task is
 * posted on the main looper, and onPause, onResume and onDestroy cancel or repost it. The instance
 * also registers with AdStateManager, whose blocked and loaded flags gate both the refresh start
 * and requestAd. It unregisters from both managers in onDestroy.
 */
package com.melvovio.advertising;

import adconfig.AdIdConfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import config.ConfigManager;

import adstate.AdStateManager;

import consent.ConsentManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.applovin.impl.communicator.b_2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.interstitial.AdBannerHost;
import app.interstitial.AdLog;
import app.interstitial.ExecutorProvider;

/**
 * Serves as the banner's AdListener and lifecycle observer, and is the object added to the
 * AdStateManager and ConsentManager listener lists.
 */
public class MelvovioBanner extends AdListener implements DefaultLifecycleObserver, AdBannerHost {
    /**
     * Receives the AdView and is emptied and set to GONE when AdStateManager reports blocked.
     */
    public final ViewGroup container;
    /**
     * Stays null unless refreshSeconds is positive, and the lifecycle callbacks check for null
     * before using it.
     */
    public Handler refreshHandler;
    public b_2 refreshRunnable;
    public final AdView adView;
    /**
     * A value of 0 means one load gated on consent. A positive value is read from remote config
     * only when ad_banner_manual_refresh_enabled is true.
     */
    public int refreshSeconds = 0;
    public final ExecutorProvider eventTracker = new ExecutorProvider();

    public MelvovioBanner(FragmentActivity activity, ViewGroup bannerContainer) {
        this.container = bannerContainer;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts pixels to dp, because the adaptive size call takes a dp width. For example,
        // 1080 px at density 2.75 gives 392.7, truncated to 392.
        int adWidth = (int) (widthPixels / density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        AdStateManager adStateManager = AdStateManager.getInstance();
        adStateManager.getClass();
        // Registration with AdStateManager is undone in onDestroy, so every instance must reach
        // onDestroy or it stays in that list.
        AdLog.logDebug("g", "addStateListener");
        ((ArrayList) adStateManager.listeners).add(this);

        String ad = AdIdConfig.admobBannerId;
        if (ad == null) ((FirebaseRemoteConfig) ConfigManager.getInstance().remoteConfig).getString("ad_admob_banner_id");

        AdLog.logDebug("MelvovioBanner", "initBanner");
        if (((FirebaseRemoteConfig) ConfigManager.getInstance().remoteConfig).getBoolean("ad_banner_manual_refresh_enabled")) {
            // The remote long is narrowed to int, so a value outside int range would wrap.
            this.refreshSeconds = (int) ((FirebaseRemoteConfig) ConfigManager.getInstance().remoteConfig).getLong("ad_banner_refresh_seconds");
        } else {
            this.refreshSeconds = 0;
        }
        AdLog.logRemote("MelvovioBanner", "init");
        AdLog.logDebug("MelvovioBanner", "initialiseView");
        AdView banner = new AdView(container.getContext());
        banner.setAdSize(adSize);
        String admob = AdIdConfig.admobBannerId;
        // The ad unit id from AdIdConfig wins, and remote config is read only when that field is
        // null.
        if (admob == null) {
            admob = ((FirebaseRemoteConfig) ConfigManager.getInstance().remoteConfig).getString("ad_admob_banner_id");
        }
        banner.setAdUnitId(admob);
        // Keeps the banner's child views from taking focus.
        banner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        banner.setAdListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, RelativeLayout.TRUE);
        banner.setLayoutParams(params);
        adView = banner;
        if (adView != null && (adView.getParent() == null)) {
            container.addView(adView);
            // In single-load mode the first request waits for GDPR consent. Without consent the
            // instance joins the ConsentManager listener list, which onDestroy clears again.
            if (refreshSeconds == 0) {
                ConsentManager consentManager = ConsentManager.getInstance();
                android.content.Context context = container.getContext();
                consentManager.getClass();
                if (ConsentManager.hasGdprConsent(context)) {
                    AdLog.logDebug("MelvovioBanner", "has given GDPR consent, request first ad");
                    requestAd();
                } else {
                    ConsentManager.getInstance().listeners.add(this);
                }
            } else {
                // In refresh mode no load happens here; loads come from the refresh task posted
                // below.
                AdLog.logDebug("MelvovioBanner", "adview init complete, waiting for manual refresh");
            }
        }
        // Runs after the view is added, so a blocked state also removes the banner that was just
        // inserted.
        removeBannerIfNotNeeded();
        // The task is posted with no delay, so its first run comes on the next pass of the main
        // looper.
        if (refreshSeconds > 0 && !AdStateManager.getInstance().blocked) {
            AdLog.logDebug("MelvovioBanner", "startAdvertRefreshHandler");
            refreshHandler = new Handler(Looper.getMainLooper());
            refreshRunnable = new b_2(this, 29);
            refreshHandler.post(refreshRunnable);
        }
        // Registering last means the lifecycle callbacks see refreshHandler and refreshRunnable
        // already set, or left null.
        activity.getLifecycle().addObserver(this);
    }

    /**
     * The refreshSeconds argument is ignored; the interval still comes from remote config in the
     * two-argument constructor.
     */
    @Deprecated
    public MelvovioBanner(FragmentActivity activity, ViewGroup bannerContainer, int refreshSeconds) {
        this(activity, bannerContainer);
    }

    public final void removeBannerIfNotNeeded() {
        AdLog.logDebug("MelvovioBanner", "checkBannerShouldDisplay");
        // Does nothing unless AdStateManager is blocked; the null check below covers a container
        // that was never set.
        if (!AdStateManager.getInstance().blocked) return;
        AdLog.logDebug("MelvovioBanner", "removeBanner");
        AdLog.logRemote("MelvovioBanner", "remove banner");
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    public final void requestAd() {
        AdLog.logDebug("MelvovioBanner", "requestAdvert");
        try {
            // Single-load mode always loads. Refresh mode loads only when the state is neither
            // loaded nor blocked; for example, refreshSeconds 30 with loaded true returns without
            // a request.
            boolean canLoad = refreshSeconds == 0 ||
                    (!AdStateManager.getInstance().loaded &&
                    !AdStateManager.getInstance().blocked);
            if (!canLoad) return;

            AdLog.logDebug("MelvovioBanner", "logRequestEvent");

            Bundle bundle = new Bundle();
            String admobId = AdIdConfig.admobBannerId;
            if (admobId == null) admobId = ((FirebaseRemoteConfig) ConfigManager.getInstance().remoteConfig).getString("ad_admob_banner_id");
            bundle.putString("admob_id", admobId);

            if (adView != null) {
                AdLog.logRemote("MelvovioBanner", "loadAd");
                AdLog.logDebug("MelvovioBanner", "getDefaultAdRequest");
                // Each call sends a fresh default AdRequest; any exception from building or
                // loading is printed and swallowed by the catch below.
                adView.loadAd(new AdRequest.Builder().build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onAdClicked() {
        AdLog.logDebug("MelvovioBanner", "onAdClicked");
        AdLog.logRemote("MelvovioBanner", "ad clicked");
    }

    @Override
    public final void onAdClosed() {
        AdLog.logDebug("MelvovioBanner", "onAdClosed");
    }

    /**
     * Logs the error, then keeps a per-day failure count in SharedPreferences. The count only goes
     * into a local bundle.
     */
    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        AdLog.logDebug("MelvovioBanner", "onAdFailedToLoad reason " + error.toString());
        AdLog.logRemote("MelvovioBanner", "failed to load [" + error.getMessage() + "]");
        Bundle bundle = new Bundle();
        bundle.putString("error", error.getMessage());
        bundle.putInt("value", error.getCode());
        View view = container;
        if (view != null && (view.getContext() != null)) {
            Context context = view.getContext();
            eventTracker.getClass();
            int count = 0;
            if (context != null) {
                // Counts failed banner loads per calendar day
                try {
                    // Mode 0 is MODE_PRIVATE; the file holds the failure date and count keys.
                    SharedPreferences sP = context.getSharedPreferences("DailyCounter", 0);
                    Date today = Calendar.getInstance().getTime();
                    // Uses the default time zone, so the day changes at local midnight.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    String todayStr = sdf.format(today);
                    // The default "0" never equals an eight-digit day string, so the first failure
                    // ever recorded takes the reset branch.
                    String failedDate = sP.getString("Ads_Banner_FailedDate", "0");
                    SharedPreferences.Editor editor = sP.edit();
                    // For example, a stored count of 2 with today's date becomes 3, while a stored
                    // older date resets the count to 1 and stores today.
                    if (todayStr.equals(failedDate)) {
                        count = sP.getInt("Ads_Banner_Failed", 0);
                        count++;
                        editor.putInt("Ads_Banner_Failed", count);
                        // apply writes in the background, so rapid failures all read the in-memory
                        // value and still count one by one.
                        editor.apply();
                    } else {
                        count = 1;
                        editor.putInt("Ads_Banner_Failed", count);
                        editor.putString("Ads_Banner_FailedDate", todayStr);
                        editor.apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bundle.putInt("count", count);
        }
        error.getCode();
    }

    @Override
    public final void onAdImpression() {
        AdLog.logDebug("MelvovioBanner", "onAdImpression");
        AdLog.logRemote("MelvovioBanner", "ad impressed");
        Bundle bundle = new Bundle();
        // Response info can be null, so the mediation adapter name is read only when it is
        // present.
        if (adView != null && adView.getResponseInfo() != null) {
            AdLog.logDebug("MelvovioBanner", "mediation: [" + adView.getResponseInfo().getMediationAdapterClassName() + "]");
            bundle.putString("mediation", adView.getResponseInfo().getMediationAdapterClassName());
        }
    }

    @Override
    public final void onAdLoaded() {
        AdLog.logDebug("MelvovioBanner", "onAdLoaded");
        AdLog.logRemote("MelvovioBanner", "ad loaded");
        AdLog.logDebug("MelvovioBanner", "logBannerDisplayed");
        new Bundle();
    }

    @Override
    public final void onAdOpened() {
        AdLog.logDebug("MelvovioBanner", "onAdOpened");
        AdLog.logRemote("MelvovioBanner", "ad opened");
    }

    /**
     * Undoes every registration from the constructor and destroys the AdView. It then drops any
     * pending refresh task so the queued b_2, which holds this instance, does not run after
     * destroy.
     */
    @Override
    public final void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        AdLog.logDebug("MelvovioBanner", "notifyActivityDestroy");
        AdStateManager adStateManager = AdStateManager.getInstance();
        adStateManager.getClass();
        AdLog.logDebug("g", "removeStateListener");
        ((ArrayList) adStateManager.listeners).remove(this);
        ConsentManager.getInstance().listeners.remove(this);
        if (adView != null) {
            adView.destroy();
        }
        if (refreshHandler != null && refreshRunnable != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
        // Pausing cancels the pending refresh task, and onResume posts it again.
        if (refreshSeconds > 0 && refreshHandler != null && refreshRunnable != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        if (refreshSeconds > 0 && refreshHandler != null && refreshRunnable != null) {
            // Removing before posting keeps at most one copy of the task queued, which then runs
            // 500 ms after resume.
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler.postDelayed(refreshRunnable, 500L);
        } else if (refreshSeconds > 0) {
            AdLog.logDebug("MelvovioBanner", "startAdvertRefreshHandler");
            refreshHandler = new Handler(Looper.getMainLooper());
            refreshRunnable = new b_2(this, 29);
            refreshHandler.post(refreshRunnable);
        }
    }
}

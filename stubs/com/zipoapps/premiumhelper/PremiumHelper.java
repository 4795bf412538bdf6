// Stand-in for the premium-helper SDK (com.zipoapps.premiumhelper.PremiumHelper): holds the app's
// configuration and the SDK's own preferences. There is no billing here: no purchase is active unless a
// test sets one.
package com.zipoapps.premiumhelper;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.content.Context;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.android.billingclient.api.Purchase;
import com.zipoapps.premiumhelper.configuration.Configuration;
import com.zipoapps.premiumhelper.util.PHResult;
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import java.util.ArrayList;
import java.util.List;

public final class PremiumHelper {
    private static PremiumHelper instance;
    public final Application application;
    public final PremiumHelperConfiguration configuration;
    public final SharedPreferences preferences;
    public boolean activePurchase;
    /** The SDK's remote configuration (defaults unless set). */
    public final Configuration remoteConfig = new Configuration();
    /** Whether the user is in a region where the consent form applies (set by tests, off otherwise). */
    public boolean consentRegion;
    /** Emits the purchase state whenever a test sets it. */
    public final MutableStateFlow<Boolean> purchaseState = StateFlowKt.MutableStateFlow(false);
    /** Offers and the purchase flow. */
    public final com.zipoapps.premiumhelper.toto.TotoFeature toto = new com.zipoapps.premiumhelper.toto.TotoFeature(this);
    /** Where the purchase now running started (the paywall's source). */
    public String purchaseSource;

    private PremiumHelper(Application application, PremiumHelperConfiguration configuration) {
        this.application = application;
        this.configuration = configuration;
        this.preferences = application.getSharedPreferences("premium_helper_data", Context.MODE_PRIVATE);
    }

    public static synchronized void initialize(Application application, PremiumHelperConfiguration configuration) {
        // Once per application; a test's new application gets a new instance.
        if (instance == null || instance.application != application) instance = new PremiumHelper(application, configuration);
    }

    public static synchronized PremiumHelper getInstance() {
        if (instance == null) throw new IllegalStateException("PremiumHelper is not initialized");
        return instance;
    }

    public boolean hasActivePurchase() {
        return activePurchase;
    }

    public boolean isIntroComplete() {
        return preferences.getBoolean("intro_complete", false);
    }

    public void setIntroComplete(boolean complete) {
        preferences.edit().putBoolean("intro_complete", complete).apply();
    }

    /** The SDK's analytics: events and user properties go on to Firebase Analytics. */
    public void sendEvent(String name, Bundle params) {
        FirebaseAnalytics.getInstance(null).logEvent(name, params);
    }

    /** Paywall analytics of the SDK (onboarding start, paywall shown); nothing is recorded here. */
    public void sendOnboardingStart() {
    }

    public void onPaywallShown(String sku, String source) {
    }

    public void onRelaunchPaywallShown(String sku) {
    }

    public void setUserProperty(String name, String value) {
        FirebaseAnalytics.getInstance(null).setUserProperty(name, value);
    }

    /** What an interstitial tells its caller. */
    public interface InterstitialCallback {
        void onShown();
        void onDismissed();
        void onFailed();
    }

    /**
     * Shows an interstitial: no ad network is reachable, so the "ad" is a plain full-screen view over the
     * activity (tag "interstitial_ad") that a tap closes.
     */
    private long lastInterstitialTime;

    public void showInterstitialAd(Activity activity, InterstitialCallback callback) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        long cappingMillis = remoteConfig.getLong(Configuration.INTERSTITIAL_BACKOFF.key, 60L) * 1000;
        // Like the SDK, no ad for premium users and none within the capping time of the last one.
        if (hasActivePurchase() || content == null || System.currentTimeMillis() - lastInterstitialTime < cappingMillis) {
            callback.onFailed();
            return;
        }
        TextView ad = new TextView(activity);
        ad.setText("Advertisement");
        ad.setTag("interstitial_ad");
        ad.setBackgroundColor(0xFF000000);
        ad.setTextColor(0xFFFFFFFF);
        ad.setOnClickListener(view -> {
            content.removeView(view);
            callback.onDismissed();
        });
        content.addView(ad, new ViewGroup.LayoutParams(-1, -1));
        lastInterstitialTime = System.currentTimeMillis();
        callback.onShown();
    }

    /** Purchases the store reports as owned: none, unless a test adds one. */
    public final List<Purchase> ownedPurchases = new ArrayList<>();

    public PHResult<List<Purchase>> queryPurchases() {
        return new PHResult.Success<>(new ArrayList<>(ownedPurchases));
    }

    /** Opens the app's premium screen (the activity that answers "com.premiumhelper.PREMIUM_ACTIVITY"). */
    public void showPremiumOffering(Activity activity, String source) {
        activity.startActivity(premiumScreen(activity, source));
    }

    private static Intent premiumScreen(Activity activity, String source) {
        return new Intent("com.premiumhelper.PREMIUM_ACTIVITY").setPackage(activity.getPackageName()).putExtra("source", source);
    }

    /** The SDK's start-like-pro screen: here the app's own premium screen (billing answers unpaid, nothing is sold). */
    public Intent startLikeProIntent(Activity activity) {
        return premiumScreen(activity, "start_like_pro");
    }

    /** The SDK's contact form: an email to the support address (the premium users' one, when given, for them). */
    public void contactSupport(Activity activity, String email, String vipEmail) {
        String address = vipEmail != null && hasActivePurchase() ? vipEmail : email;
        try {
            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /** The SDK's privacy policy page: the configured privacy url, opened in a browser. */
    public void showPrivacyPolicy(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) remoteConfig.get(Configuration.PH_PRIVACY_URL))));
    }
}

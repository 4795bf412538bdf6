// Stand-in for the premium-helper SDK (com.zipoapps.premiumhelper.PremiumHelper): holds the app's
// configuration and the SDK's own preferences. There is no billing here: no purchase is active unless a
// test sets one.
package com.zipoapps.premiumhelper;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class PremiumHelper {
    private static PremiumHelper instance;
    public final Application application;
    public final PremiumHelperConfiguration configuration;
    public final SharedPreferences preferences;
    public boolean activePurchase;
    /** Whether the user is in a region where the consent form applies (set by tests, off otherwise). */
    public boolean consentRegion;
    /** Emits the purchase state whenever a test sets it. */
    public final MutableStateFlow<Boolean> purchaseState = StateFlowKt.MutableStateFlow(false);

    private PremiumHelper(Application application, PremiumHelperConfiguration configuration) {
        this.application = application;
        this.configuration = configuration;
        this.preferences = application.getSharedPreferences("premium_helper_data", 0);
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

    public void setUserProperty(String name, String value) {
        FirebaseAnalytics.getInstance(null).setUserProperty(name, value);
    }
}

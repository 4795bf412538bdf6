package app.analytics;

import android.os.Bundle;

import com.melvovio.analytics.AnalyticsManager;
import com.zipoapps.premiumhelper.PremiumHelper;

/** The app's view of the premium-helper SDK: purchase state, consent region and analytics events. */
public final class Analytics {
    private Analytics() {
    }

    public static boolean isPremium() {
        return PremiumHelper.getInstance().hasActivePurchase();
    }

    public static boolean isEeaRegion() {
        return PremiumHelper.getInstance().consentRegion;
    }

    public static void logEvent(String name) {
        AnalyticsManager.getInstance().logEvent(name, new Bundle());
    }
}

package analytics;

import com.melvovio.analytics.AnalyticsManager;
import com.zipoapps.premiumhelper.PremiumHelper;

/** The screens' way to the analytics events and to the user's subscription state. */
public final class Analytics {
    private Analytics() {
    }

    /** Whether the user holds an active purchase, which removes the ads. */
    public static boolean isSubscribed() {
        return PremiumHelper.getInstance().hasActivePurchase();
    }

    public static void logEvent(String name) {
        AnalyticsManager.getInstance().logEvent(name);
    }
}

package app.analytics;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovio.analytics.AnalyticsManager;
import com.zipoapps.premiumhelper.PremiumHelper;

import utils.Utils;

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

    /** The SDK's rating prompt; here it leads straight to the store page. */
    public static void showRateDialog(AppCompatActivity activity) {
        Utils.rateApp(activity);
    }

    public static void logEvent(String name) {
        AnalyticsManager.getInstance().logEvent(name, new Bundle());
    }
}

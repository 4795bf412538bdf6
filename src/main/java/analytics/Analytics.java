package analytics;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Context;

import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.isubway.subscription.SubscriptionTermsActivity;
import com.zipoapps.premiumhelper.PremiumHelper;

import utils.Utils;

/** The screens' way to the analytics events and to the user's subscription state. */
public final class Analytics {
    private Analytics() {
    }

    /** Whether the user holds an active purchase, which removes the ads. */
    public static boolean isSubscribed() {
        return PremiumHelper.getInstance().hasActivePurchase();
    }

    /** Whether the consent form applies where the user is. */
    public static boolean isEeaRegion() {
        return PremiumHelper.getInstance().consentRegion;
    }

    /** The SDK's rating prompt; here it leads straight to the store page. */
    public static void showRateDialog(AppCompatActivity activity) {
        Utils.rateApp(activity);
    }

    public static void logEvent(String name) {
        AnalyticsManager.getInstance().logEvent(name);
    }

    /** App starts counted by HomeActivity.onStart in prefs "firebasecounters". */
    public static long getNumberOfSessions(android.content.Context context) {
        return context.getSharedPreferences("firebasecounters", Context.MODE_PRIVATE).getLong("numberOfSessions", 0L);
    }

    /** Opens the subscription terms screen (the paywall's terms link). */
    public static void openTerms(AppCompatActivity activity) {
        activity.startActivity(new Intent(activity, SubscriptionTermsActivity.class));
    }

    /** The store's subscription page is being opened (side menu "manage subscription"). */
    public static void onManageSubscriptionsOpened() {
        logEvent("Sub_Manage_Subscriptions_Opened");
    }

    /** The map's location button was tapped. */
    public static void logFabState(android.view.View fab, boolean fromSheet) {
        logEvent("location_button_tapped");
    }

    /** A route shown on the map was confirmed from its card. */
    public static void logRouteOption(Object option, Boolean online) {
        logEvent("route_option_confirmed");
    }
}
